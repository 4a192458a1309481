/*
 * Hosts one NoShopFragment built from the signed-in user id and the vip_time string passed to
 * start. The activity itself only sets the toolbar title. The fragment fills fl_content in the
 * shared single-fragment layout.
 */
package tv.v51.android.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.UserSession;
import unnamed.NoShopFragment;

/**
 * 店铺特权
 */
public class ShopPrivilegeActivity extends BaseActivity {

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    public static void start(Context ctx, String vipTime) {
        Intent starter = new Intent(ctx, ShopPrivilegeActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!(ctx instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Read back in onCreate under the same key and handed to the fragment.
        starter.putExtra("vip_time", vipTime);

        ctx.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.showBackTitleRes(R.string.mine_shop_privilege);

        String uid = UserSession.getInstance().getUserId(this);
        String vipTime = getIntent().getStringExtra("vip_time");

        // replace swaps out any fragment already in fl_content instead of adding a second one on
        // top.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_content, NoShopFragment.newInstance(uid, vipTime))
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_fragment;
    }
}
