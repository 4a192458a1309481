/*
 * Builds one switch per message type at runtime and keeps each switch in step with a stored flag.
 * Each switch starts from BooleanPrefs and writes back on every change, so there is no separate
 * save step.
 */
package tv.v51.android.ui.mine.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.BooleanPrefs;
import unnamed.ViewFinder;

/**
 * 新消息提醒: one switch per message type. Each switch is the BooleanPrefs value under the type,
 * which the push service and receiver read before they show a notification of that type.
 */
public class MessageSettingActivity extends BaseActivity {

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    public static void launch(Context context) {
        Intent intent = new Intent(context, MessageSettingActivity.class);
        // CLEAR_TOP finishes the screens above an instance already in the back stack, so only one
        // settings screen stays there.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.showBackTitleRes(R.string.mine_setting_new_msg_remind);

        LinearLayout switchLayout = ViewFinder.find(this, R.id.ll_message_setting);
        // TYPES and TITLES are paired by index: TITLES[i] labels the switch for TYPES[i], so
        // TITLES needs at least as many entries as TYPES.
        for (int i = 0; i < MessageActivity.TYPES.length; i++) {
            // Copied to a final local so that each listener writes under its own type key.
            final String type = MessageActivity.TYPES[i];
            SwitchCompat typeSwitch = new SwitchCompat(this);
            typeSwitch.setText(MessageActivity.TITLES[i]);
            typeSwitch.setChecked(BooleanPrefs.getBoolean(this, type));
            typeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    BooleanPrefs.setBoolean(MessageSettingActivity.this, type, isChecked);
                }
            });
            switchLayout.addView(typeSwitch);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_setting;
    }
}
