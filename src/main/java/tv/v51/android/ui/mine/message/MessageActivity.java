package tv.v51.android.ui.mine.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.MessageApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.MessageBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.eco.FollowOrFanListActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.DividerDecoration;

import unnamed.ApiError;
import unnamed.IntUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 消息中心: one row per message type with its unread count from numberOfUnreadMessages. Tapping a
 * row marks that type read and opens its list: order messages in MessageOrderActivity, new fans in
 * the fan list, every other type in MessageCommonActivity. A push for one type opens this screen
 * with the type's title and type extras, and that type's list is opened on top of it.
 */
public class MessageActivity extends BaseActivity {
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TYPE = "type";

    /**
     * The message types in list order, and the title of each at the same index. The push handlers
     * title types 1 and 3 to 8 and 10 with the same strings, and MessageSettingActivity lists its
     * switches from these two arrays.
     */
    static final String[] TYPES = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    static final int[] TITLES = {R.string.mine_message_at_mine, R.string.message_center_fans,
            R.string.mine_message_system_notice, R.string.post_detail_reward, R.string.mine_message_zan,
            R.string.mine_message_share, R.string.comment, R.string.mine_message_join,
            R.string.message_center_order, R.string.mine_message_wenda};

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    private MessageTypeAdapter adapter;
    /**
     * Unread count by message type, as the last numberOfUnreadMessages reply gave it.
     */
    private Map<String, String> unreadCounts = new HashMap<>();

    private ApiCallback<List<MessageBean>> unreadCallback = new ApiCallback<List<MessageBean>>() {
        @Override
        public void onSuccess(List<MessageBean> messages) {
            unreadCounts.clear();
            if (messages != null) {
                for (MessageBean message : messages) {
                    unreadCounts.put(message.type, message.count);
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(ApiError error) {
        }
    };

    public static void launch(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.showBackTitleRes(R.string.message_center_title);

        RecyclerView recyclerView = ViewFinder.find(this, R.id.common_content);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageTypeAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setData(Arrays.asList(TYPES));

        // Only a fresh start from a push opens the pushed type; after a recreate the list is
        // already on top.
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        if (savedInstanceState == null && type != null) {
            openType(type, getIntent().getStringExtra(EXTRA_TITLE));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    /**
     * The counts are asked again each time the screen shows, so a list read in between no longer
     * shows its count.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MessageApi.request("numberOfUnreadMessages", unreadCallback, UserSession.getInstance().getToken(this));
    }

    private void openType(final String type, String title) {
        MessageApi.request("setTypeToRead", new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                unreadCounts.remove(type);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ApiError error) {
            }
        }, UserSession.getInstance().getToken(this), type);

        if ("9".equals(type)) {
            MessageOrderActivity.launch(this);
        } else if ("2".equals(type)) {
            FollowOrFanListActivity.start(this, UserSession.getInstance().getUserId(this), 0, false);
        } else {
            MessageCommonActivity.launch(this, title, type);
        }
    }

    private class MessageTypeAdapter extends BaseRecyclerAdapter<String> {

        public MessageTypeAdapter(Context context) {
            super(context, R.layout.item_message_center);
        }

        @Override
        protected void bindItem(ViewHolder holder, final String type, final int position) {
            TextView titleView = holder.getView(R.id.tv_message_title);
            TextView countView = holder.getView(R.id.tv_message_num);

            final String title = getString(TITLES[position]);
            titleView.setText(title);
            int count = IntUtils.parseInt(unreadCounts.get(type));
            if (count > 0) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(String.valueOf(count));
            } else {
                countView.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openType(type, title);
                }
            });
        }
    }
}
