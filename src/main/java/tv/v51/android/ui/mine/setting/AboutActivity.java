/*
 * Shows an About page with a white toolbar, a back icon and a title from resources, the installed
 * app's version name, and a control that opens UserAgreementActivity.
 */
package tv.v51.android.ui.mine.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.mine.UserAgreementActivity;

import unnamed.ViewFinder;

public class AboutActivity extends BaseActivity {

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_about;
    }

    private void initViews() {
        presenter.setTitle(getString(R.string.mine_setting_about_torrorio));
        presenter.setToolbarBackgroundColor(Color.WHITE);
        presenter.setLeftIconRes(R.drawable.ic_back);

        TextView version = ViewFinder.findView(this, R.id.tv_about_version);
        try {
            // Looks up this app's own package with flags 0, meaning no extra package details. The
            // lookup can throw NameNotFoundException, and that or any other exception is caught
            // and printed, so the version text stays as the layout defines it.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            version.setText(getString(R.string.mine_setting_about_version, versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewFinder.findView(this, R.id.tv_about_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens UserAgreementActivity through the base-class helper startActivityClearTop.
                startActivityClearTop(UserAgreementActivity.class);
            }
        });
    }
}
