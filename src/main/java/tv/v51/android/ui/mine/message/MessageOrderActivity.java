/*
 * Shows the user's order messages as a paged list, and opens an order's detail screen when a row
 * is tapped. onCreate builds the list views and hands the CommonLayout, the RecyclerView and an
 * OrderMessageAdapter to the ListPresenter. Each page request goes out from the presenter's
 * onLoadMore with the current pageIndex, and onDestroy ends that loading.
 */
package tv.v51.android.ui.mine.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.MessageApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.MessageBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.mine.order.OrderDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 订单消息: the paged messages of type 9. Each shows the product's picture and name, the message
 * and its time, and opens the order it is about.
 */
public class MessageOrderActivity extends BaseActivity {
    /**
     * Message type sent with every page request; the screen layout itself is the same one
     * MessageCommonActivity uses.
     */
    private static final String TYPE_ORDER = "9";

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    /**
     * Like MessageListHelper, the page request carries the user id in the token place.
     */
    private ListPresenter<MessageBean> listPresenter = new ListPresenter<MessageBean>(Integer.MIN_VALUE) {
        @Override
        public void onLoadMore() {
            // pageIndex is the presenter's own field and this screen never sets it. The user id is
            // read again on each request, so it follows the current UserSession.
            MessageApi.request("page", this, UserSession.getInstance().getUserId(MessageOrderActivity.this),
                    TYPE_ORDER, pageIndex);
        }
    };

    public static void launch(Context context) {
        Intent intent = new Intent(context, MessageOrderActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application or
        // a service, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.showBackTitleRes(R.string.message_center_order);

        CommonLayout layout = ViewFinder.find(this, R.id.common_layout);
        RecyclerView recyclerView = ViewFinder.find(this, R.id.common_content);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this activity as its context, and the row click uses it to start the
        // order screen.
        OrderMessageAdapter adapter = new OrderMessageAdapter(this);
        recyclerView.setAdapter(adapter);
        listPresenter.load(layout, recyclerView, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is an anonymous class that holds this activity, so its loading is ended
        // together with the screen.
        listPresenter.cancelLoad();
    }

    /**
     * Uses the common message row; the sender's avatar, badge and count are not part of an order
     * message and stay hidden.
     */
    private static class OrderMessageAdapter extends BaseRecyclerAdapter<MessageBean> {

        public OrderMessageAdapter(Context context) {
            super(context, R.layout.item_activity_message_common);
        }

        @Override
        protected void bindItem(ViewHolder holder, final MessageBean message, int position) {
            holder.getView(R.id.civ_message_common_head1).setVisibility(View.GONE);
            holder.getView(R.id.head_vip1).setVisibility(View.GONE);
            holder.getView(R.id.tv_record_done_num).setVisibility(View.GONE);
            ImageView themeView = holder.getView(R.id.iv_message_common_theme);
            TextView nameView = holder.getView(R.id.tv_message_common_name);
            TextView contentView = holder.getView(R.id.tv_message_common_content);
            TextView timeView = holder.getView(R.id.tv_message_common_time);

            // Null fields show as empty text. The picture path goes through ImageUrlBuilder before
            // it is loaded.
            ImageLoader.getInstance().loadImage(themeView, ImageUrlBuilder.build(message.cimg));
            nameView.setText(message.ctitle == null ? "" : message.ctitle);
            contentView.setText(message.message == null ? "" : message.message);
            timeView.setText(message.creat_time == null ? "" : message.creat_time);
            // The listener is replaced on each bind, so a recycled row opens the order of the
            // message bound to it now, not an earlier one.
            holder.getView(R.id.ll_message_common_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderDetailActivity.start(context, message.cid, false);
                }
            });
        }
    }
}
