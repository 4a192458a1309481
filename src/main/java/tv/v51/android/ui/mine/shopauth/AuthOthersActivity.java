/*
 * Shows a screen with a back toolbar titled from the launching intent, using a fixed layout.
 */
package tv.v51.android.ui.mine.shopauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

public class AuthOthersActivity extends BaseActivity {

    private static final String TITLE_EXTRA = "title";
    private static final String authTypeExtra = "auth_type";
    
    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    /**
     * Puts the title and an auth type into the extras. CLEAR_TOP reuses an existing instance, and
     * NEW_TASK is added when the starter is not an Activity. onCreate here reads only the title
     * extra.
     */
    public static void start(Context starter, String title, int authType) {
        Intent intent = new Intent(starter, AuthOthersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(starter instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(TITLE_EXTRA, title);
        intent.putExtra(authTypeExtra, authType);
        starter.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra(TITLE_EXTRA);
        presenter.showBackTitle(title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_auth_others;
    }
}
