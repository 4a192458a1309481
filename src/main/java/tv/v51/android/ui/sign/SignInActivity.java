/*
 * Hosts the sign-in screen: a white toolbar with a back icon and title, and a SignCalendarFragment
 * held as a field that runs the calendar, the streak and the sign button.
 */
package tv.v51.android.ui.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

public class SignInActivity extends BaseActivity {
    @InjectView
    private ToolbarPage presenter = new ToolbarPage();
    @InjectView
    private SignCalendarFragment signFragment = new SignCalendarFragment();

    /**
     * CLEAR_TOP finishes the activities above an existing SignInActivity in the task. NEW_TASK is
     * added only for non-Activity contexts, where the platform requires it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.setTitleRes(R.string.main_home_sign);
        presenter.setToolbarBackgroundColor(Color.WHITE);
        presenter.setLeftIconRes(R.drawable.ic_back);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_in;
    }


}
