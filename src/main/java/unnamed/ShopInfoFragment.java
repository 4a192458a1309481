/*
 * Decides which shop view a profile shows. initData requests the user's shop. On success, the
 * content container is replaced with a ShopFragment for the returned shop, and an error with code
 * 400 shows a NoShopFragment instead. Any other error shows the error state and clears the
 * initialized flag, so the load can be attempted again.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorio.android.R;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.base.BaseFragment;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ShopBean;
import tv.v51.android.view.CommonLayout;

public class ShopInfoFragment extends LazyFragment implements ApiCallback<ShopBean> {

    public static ShopInfoFragment newInstance(String userId) {
        ShopInfoFragment fragment = new ShopInfoFragment();
        Bundle b = new Bundle();
        b.putString(userIdKey, userId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // userId is read in onCreate so that it exists before both initData and onFailure, which
        // passes it on to NoShopFragment.
        userId = getArguments().getString(userIdKey);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ecoer_detail_shop_info, container, false);
        layout = ViewFinder.find(view, R.id.common_layout);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));

        return view;
    }

    @Override
    public void initData() {
        setDataInitialized(true);
        // The loading state stays until one of the two callbacks switches it to content or error.
        layout.showLoading();
        CommonApi.request("getShopById", this, userId, "1");
    }

    @Override
    public void cancelInit() {

    }

    @Override
    public void onSuccess(ShopBean data) {
        layout.showContent();
        showContent(ShopFragment.newInstance(data));
    }

    @Override
    public void onFailure(ApiError error) {
        if (error.code == 400) {
            layout.showContent();
            // A null vip time means NoShopFragment does not show its deadline row.
            showContent(NoShopFragment.newInstance(userId, null));
        } else {
            layout.showError();
            setDataInitialized(false);
        }
    }

    private void showContent(BaseFragment fragment) {
        // commitAllowingStateLoss lets the replace go through even when the API answer arrives
        // after the state was saved, where a plain commit would throw.
        getChildFragmentManager().beginTransaction().replace(R.id.common_content, fragment).commitAllowingStateLoss();
    }

    private static final String userIdKey = "user_id";

    private String userId;

    private CommonLayout layout;
}
