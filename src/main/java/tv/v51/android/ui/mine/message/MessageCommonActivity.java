package tv.v51.android.ui.mine.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.MessageListHelper;

/**
 * The messages of one type, titled as the caller names the type. MessageListHelper fills the list
 * page by page and opens each message's target.
 */
public class MessageCommonActivity extends BaseActivity {

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    private MessageListHelper listHelper;

    public static void launch(Context context, String title, String type) {
        Intent intent = new Intent(context, MessageCommonActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(MessageActivity.EXTRA_TITLE, title);
        intent.putExtra(MessageActivity.EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title doubles as the helper's tab title, which decides whether comment messages
        // offer their menu.
        String title = getIntent().getStringExtra(MessageActivity.EXTRA_TITLE);
        titleBar.showBackTitle(title);
        listHelper = new MessageListHelper(this, title, getIntent().getStringExtra(MessageActivity.EXTRA_TYPE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listHelper.release();
    }
}
