/*
 * Shown when a user has no shop. It can display a VIP deadline and, on the viewer's own profile,
 * offers a button that buys the upgrade for 120. onActivityCreated hides the button for other
 * viewers and starts a balance request for the owner. onClick checks that cached balance before
 * sending the purchase, and the buying flag blocks repeat taps until the request finishes.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseFragment;
import tv.v51.android.model.CreditsExchangeResultBean;

public class NoShopFragment extends BaseFragment implements View.OnClickListener {

    public static NoShopFragment newInstance(String userId, String vipTime) {
        NoShopFragment fragment = new NoShopFragment();
        Bundle b = new Bundle();
        b.putString(userIdKey, userId);
        b.putString(vipTimeKey, vipTime);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ecoer_detail_no_shop, container, false);
        openShopButton = ViewFinder.find(view, R.id.btn_ecoer_detail_shop_open_shop);
        openShopButton.setOnClickListener(this);

        // Only a non-empty vip time shows the deadline row and its divider. ShopInfoFragment
        // passes null, which leaves both as the layout defines them.
        String vipTime = getArguments().getString(vipTimeKey);
        if (!TextUtils.isEmpty(vipTime)) {
            View deadlineLayout = ViewFinder.find(view, R.id.ll_vip_deadline);
            View line = ViewFinder.find(view, R.id.line);
            TextView deadline = ViewFinder.find(view, R.id.tv_vip_deadline);
            deadlineLayout.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            // The value is read as seconds and scaled to milliseconds before formatting, so "60"
            // becomes 60000L.
            deadline.setText(IntUtils.formatDate(IntUtils.parseLong(vipTime) * 1000L));
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userId = getArguments().getString(userIdKey);

        String myId = UserSession.getInstance().getUserId(getContext());
        // A null id from the session also hides the button, so only a signed-in viewer whose id
        // matches the profile can buy.
        if (myId == null || !myId.equals(userId)) {
            openShopButton.setVisibility(View.GONE);
        } else {
            // The balance is fetched only for the owner. Until the response arrives, balance stays
            // 0f, so an early tap gets the low-balance toast.
            loadCredits();
        }
    }

    private void loadCredits() {
        creditsCallback = new BaseApiCallback<CreditsExchangeResultBean>(getActivity(), "") {
            @Override
            public void onSuccess(CreditsExchangeResultBean data) {
                super.onSuccess(data);
                // The money string is parsed to a float and cached for the 120 check in onClick.
                balance = IntUtils.parseFloat(data.money);
            }
        };

        String token = UserSession.getInstance().getToken(getContext());
        UserApi.request("creditsExchange", creditsCallback, token, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ecoer_detail_shop_open_shop) {
            // Taps are ignored while a purchase request is in flight.
            if (buying) {
                return;
            }

            buying = true;
            // The threshold equals the amount sent below. Every path out of this branch clears
            // buying, either right here or in the callback's success or failure.
            if (balance < 120) {
                ToastUtils.showLowBalanceToast(getContext());
                buying = false;
            } else {
                buyCallback = new BaseApiCallback<Void>(getActivity(), "") {
                    @Override
                    public void onSuccess(Void data) {
                        super.onSuccess(data);
                        ToastUtils.showToast(getContext(), getString(R.string.ecoer_detail_shop_open_success));
                        buying = false;
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        super.onFailure(error);
                        buying = false;
                    }
                };
                String token = UserSession.getInstance().getToken(getContext());
                OrderApi.request("buyvip", buyCallback, token, "120");
            }
        }
    }

    private static final String userIdKey = "user_id";
    private static final String vipTimeKey = "vip_time";

    private String userId;
    private float balance;
    private BaseApiCallback<CreditsExchangeResultBean> creditsCallback;
    private BaseApiCallback<Void> buyCallback;
    private boolean buying;

    private Button openShopButton;
}
