/*
 * Shows a single ranked list of posts from the voice category that ActivityUtils returns,
 * requested with limit "10" and ifpai "1". The ListPresenter is built with Integer.MAX_VALUE as
 * its constructor argument, and onCreate wires it to a divider-separated vertical list. Each row
 * shows a preview image, the title, a formatted creation time and a rank number taken from its
 * adapter position, and opens the media detail screen when tapped.
 */
package tv.v51.android.ui.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ActivityUtils;
import unnamed.IntUtils;
import unnamed.PopularMediaFragment;
import unnamed.ViewFinder;

public class V51VoiceTopActivity extends BaseActivity {

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    private ListPresenter<PostBean> listPresenter = new ListPresenter<PostBean>(Integer.MAX_VALUE) {
        @Override
        public void onLoadMore() {
            // No page index is set, so every call builds the same request parameters.
            ZimeitiApi.ListParams params = new ZimeitiApi.ListParams();
            params.needcut = "1";
            params.cate1 = ActivityUtils.getVoiceCate();
            params.limit = "10";
            params.ifpai = "1";
            ZimeitiApi.request("list", this, params);
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, V51VoiceTopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar.showBackTitleRes(R.string.v51_voice_top);
        CommonLayout layout = ViewFinder.findView(this, R.id.common_layout);

        RecyclerView recyclerView = ViewFinder.findView(this, R.id.common_content);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        VoiceTopAdapter adapter = new VoiceTopAdapter(this);
        recyclerView.setAdapter(adapter);

        listPresenter.load(layout, recyclerView, adapter);
    }


    private static class VoiceTopAdapter extends BaseRecyclerAdapter<PostBean> {

        public VoiceTopAdapter(Context context) {
            super(context, R.layout.item_v51_voice_top);
        }

        @Override
        protected void bindItem(ViewHolder holder, final PostBean post, int position) {
            ImageView iv_voice_avatar = holder.getView(R.id.iv_voice_avatar);
            ImageView iv_voice_type = holder.getView(R.id.iv_voice_type);
            TextView tv_voice_name = holder.getView(R.id.tv_voice_name);
            TextView tv_voice_time = holder.getView(R.id.tv_voice_time);
            TextView tv_voice_medal = holder.getView(R.id.tv_voice_medal);

            PopularMediaFragment.bindMediaPreview(post, iv_voice_avatar, iv_voice_type);
            tv_voice_name.setText(post.title);
            // Mutates the model itself, so anything that later reads content2 from this post sees
            // content1 when content2 was null.
            if (post.content2 == null) {
                post.content2 = post.content1;
            }

            if (!TextUtils.isEmpty(post.create_time)) {
                // create_time is in seconds
                long create_time = IntUtils.parseLong(post.create_time);
                if (create_time > 0) {
                    // Example: a create_time of "1500000000" seconds is multiplied to
                    // 1500000000000 milliseconds before formatting.
                    tv_voice_time.setText(IntUtils.formatTime(create_time * 1000));
                }
            }

            // The rank is one-based, so the item at position 0 shows "1".
            tv_voice_medal.setText(String.valueOf(position + 1));

            // Positions 0 to 3 (ranks 1 to 4) get the high medal background; position 4 (rank 5)
            // and later get the low one.
            if (position > 3) {
                tv_voice_medal.setBackgroundResource(R.drawable.bg_voice_top_medal_low);
            } else {
                tv_voice_medal.setBackgroundResource(R.drawable.bg_voice_top_medal_high);
            }

            holder.getView(R.id.rl_voice_top).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the detail screen for this post, passing 0, the post itself
                            // and its id.
                            MediaDetailActivity.start(context, 0, post, post.id);
                        }
                    });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }
}
