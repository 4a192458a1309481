/*
 * Lists the ways a shop can be authenticated, built from string and icon resources, and opens the
 * matching authentication screen when a row is tapped. onCreate sets up the list and starts a
 * myShopInfo request, whose success sets realNameAuthed and offlineAuthed. The adapter's click
 * handlers read those flags at tap time, so a way that is already authenticated shows a toast
 * instead of opening its form. Rows beyond the first two open AuthOthersActivity with their
 * position.
 */
package tv.v51.android.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.Arrays;

import tv.v51.android.api.UserApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.ShopBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.mine.shopauth.AuthOfflineShopActivity;
import tv.v51.android.ui.mine.shopauth.AuthOthersActivity;
import tv.v51.android.ui.mine.shopauth.AuthRealNameActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

public class ShopAuthActivity extends BaseActivity {

    /**
     * Row positions of the two ways whose authentication state is tracked; they must match the
     * order of mine_shop_auth_ways.
     */
    public static final int AUTH_REAL_NAME = 0;
    public static final int AUTH_OFFLINE = 1;

    /**
     * Both start false and become true only after a successful response with status "2". Until
     * that response arrives, taps open the forms.
     */
    private boolean realNameAuthed;
    private boolean offlineAuthed;

    private BaseApiCallback<ShopBean> shopRequest;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    public static void start(Context context) {
        Intent intent = new Intent(context, ShopAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.showBackTitleRes(R.string.mine_shop_approve);

        CommonLayout commonLayout = ViewFinder.find(this, R.id.common_layout);
        commonLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_ededed));
        commonLayout.showContent();
        RecyclerView recyclerView = ViewFinder.find(this, R.id.common_content);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set before the shop info loads and needs no refresh, because the flags
        // are read on click, not at bind time.
        recyclerView.setAdapter(new AuthWayAdapter(this));

        loadShopInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }

    /**
     * Called only from onCreate, so the flags reflect the state when the screen was created.
     */
    private void loadShopInfo() {
        // Resetting first means a failed or empty response leaves both ways open.
        realNameAuthed = false;
        offlineAuthed = false;
        shopRequest = new BaseApiCallback<ShopBean>(this, "") {
            @Override
            public void onSuccess(ShopBean shopBean) {
                super.onSuccess(shopBean);
                // A null body keeps both flags false.
                if (shopBean != null) {
                    // status "2" marks an already authenticated way
                    if ("2".equals(shopBean.sfstatus)) {
                        realNameAuthed = true;
                    }
                    if ("2".equals(shopBean.shitistatus)) {
                        offlineAuthed = true;
                    }
                }
            }
        };
        String token = UserSession.getInstance().getToken(this);
        UserApi.request("myShopInfo", shopRequest, token);
    }

    /**
     * An inner class rather than a static one, so its click handlers can read the activity's
     * flags.
     */
    private class AuthWayAdapter extends BaseRecyclerAdapter<String> {

        private int[] iconIds;

        public AuthWayAdapter(Context context) {
            super(context, R.layout.item_shop_auth);
            // Icon resource ids are copied into an int array so the TypedArray can be recycled at
            // once; a missing entry yields 0. The icon array must be at least as long as the ways
            // array, since bindItem indexes it by position.
            TypedArray iconsArray = context.getResources().obtainTypedArray(R.array.mine_shop_auth_ways_icons);
            iconIds = new int[iconsArray.length()];
            for (int i = 0; i < iconIds.length; i++) {
                iconIds[i] = iconsArray.getResourceId(i, 0);
            }
            iconsArray.recycle();
            String[] wayArray = context.getResources().getStringArray(R.array.mine_shop_auth_ways);
            setData(Arrays.asList(wayArray));
        }

        @Override
        protected void bindItem(ViewHolder holder, final String data, final int position) {
            ImageView iconView = holder.getView(R.id.iv_shop_auth);
            TextView titleView = holder.getView(R.id.tv_shop_auth_title);
            TextView messageView = holder.getView(R.id.tv_shop_auth_message);
            // Each entry has the form "title|message". The pipe is escaped because split takes a
            // regular expression, where a bare | means alternation. Every entry needs both parts,
            // since contents[1] is read unconditionally.
            final String[] contents = data.split("\\|");
            iconView.setImageResource(iconIds[position]);
            titleView.setText(contents[0]);
            messageView.setText(contents[1]);
            holder.getView(R.id.rl_shop_auth).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position and contents are final captures, so each row's listener uses its
                    // own values. For example, a tap on the row at position 2 opens
                    // AuthOthersActivity with that row's title and 2.
                    if (position == AUTH_REAL_NAME) {
                        if (!realNameAuthed) {
                            AuthRealNameActivity.start(context, contents[0]);
                        } else {
                            ToastUtils.show(context, R.string.common_authenticated);
                        }
                    } else if (position == AUTH_OFFLINE) {
                        if (!offlineAuthed) {
                            AuthOfflineShopActivity.start(context, contents[0]);
                        } else {
                            ToastUtils.show(context, R.string.common_authenticated);
                        }
                    } else  {
                        AuthOthersActivity.start(context, contents[0], position);
                    }
                }
            });
        }
    }
}
