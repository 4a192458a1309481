/*
 * Lists the users who gave a reward as a nine-column grid of avatars, each with an optional badge.
 * A header above the grid shows the title and name passed in the intent. initViews shows a loading
 * state, wires up the grid and adapter, and requests the "shanglist" data with the type and id.
 * The callback then reveals the content on success, on an empty result and on failure alike.
 * Tapping the header row goes back.
 */
package tv.v51.android.ui.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.CommentBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.GridSpacingDecoration;
import tv.v51.android.view.SquareImageView;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.IntUtils;
import unnamed.ViewFinder;

public class RewardPeopleActivity extends BaseActivity {

    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_TITLE = "title";
    private static final String KEY_NAME = "name";

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();
    private ApiCallback<List<CommentBean>> listCallback;

    /**
     * Works from any Context; NEW_TASK is added when the caller is not an Activity.
     */
    public static void start(Context context, String id, String type, String content, String title, String name) {
        Intent intent = new Intent(context, RewardPeopleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_CONTENT, content);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reward_people;
    }

    private void initViews() {
        CommonLayout commonLayout = ViewFinder.findView(this, R.id.common_layout);
        // The loading state stays visible until the callback calls showContent.
        commonLayout.showLoading();

        final String id = getIntent().getStringExtra(KEY_ID);
        final String type = getIntent().getStringExtra(KEY_TYPE);
        String title = getIntent().getStringExtra(KEY_TITLE);
        String name = getIntent().getStringExtra(KEY_NAME);
        presenter.setTitleRes(R.string.post_detail_reward);
        presenter.setLeftIconRes(R.drawable.ic_back);
        presenter.setToolbarBackgroundColor(Color.WHITE);

        TextView articleName = ViewFinder.findView(this, R.id.tv_reward_article_name);
        TextView originalName = ViewFinder.findView(this, R.id.tv_reward_original_name);
        articleName.setText(title);
        originalName.setText(name);
        // The header row acts as a back button.
        ViewFinder.findView(this, R.id.rl_chapter_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView recyclerView = ViewFinder.findView(this, R.id.common_content);
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 5, 10));
        // Nine avatars per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 9));
        RewardPeopleAdapter adapter = new RewardPeopleAdapter(this);
        recyclerView.setAdapter(adapter);

        // Captures the local commonLayout and adapter. A null or empty list leaves the adapter
        // untouched.
        listCallback = new ApiCallback<List<CommentBean>>() {

            @Override
            public void onSuccess(List<CommentBean> list) {
                if (list != null && list.size() > 0) {
                    adapter.setData(list);
                    commonLayout.showContent();
                } else {
                    commonLayout.showContent();
                }
            }

            @Override
            public void onFailure(ApiError error) {
                // Failure also just reveals the content area, leaving the grid empty.
                commonLayout.showContent();
            }
        };

        IndexApi.request("shanglist", listCallback, type, null, id, 10000);
    }

    /**
     * Binds each CommentBean to an avatar cell with a badge.
     */
    private static class RewardPeopleAdapter extends BaseRecyclerAdapter<CommentBean> {

        public RewardPeopleAdapter(Context context) {
            super(context, R.layout.item_activity_select_pic);
        }

        @Override
        protected void bindItem(ViewHolder helper, CommentBean commentBean, int position) {
            RelativeLayout imageRelative = helper.getView(R.id.reward_people_relative);
            SquareImageView avatarView = helper.getView(R.id.reward_people_pic_item);
            ImageView avatarMark = helper.getView(R.id.reward_people_vip);
            // A null headpic gives an empty path; otherwise the relative path is appended to a
            // fixed host.
            String path = commentBean.headpic == null ? "" : "http://www.media-host.example" + commentBean.headpic;
            ImageLoader.getInstance().loadImage(avatarView, path);
            // Set on every bind because rows are recycled.
            imageRelative.setVisibility(View.VISIBLE);
            // Badge order: ifguan equal to 1 shows the red VIP mark first. Next, ifzhuan "1" or
            // "2" shows its own badge. Only then does ifmaster decide, with a null ifmaster
            // counted as "0". For example, ifguan 0, ifzhuan null, ifmaster "0" and ifvip 1 show
            // the yellow mark.
            int vipMark = IntUtils.toInt(commentBean.ifguan);
            String masterMark = commentBean.ifmaster == null ? "0" : commentBean.ifmaster;
            String magazineMark = commentBean.ifzhuan == null ? "0" : commentBean.ifzhuan;
            int ifvip = IntUtils.toInt(commentBean.ifvip);
            if (vipMark == 1) {
                avatarMark.setVisibility(View.VISIBLE);
                avatarMark.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(magazineMark)) {
                avatarMark.setVisibility(View.VISIBLE);
                avatarMark.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(magazineMark)) {
                avatarMark.setVisibility(View.VISIBLE);
                avatarMark.setImageResource(R.drawable.vip_zhuan_2);
            } else {
                if ("0".equals(masterMark)) {
                    if (ifvip == 1) {
                        avatarMark.setVisibility(View.VISIBLE);
                        avatarMark.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        // Hidden explicitly so a recycled cell does not keep a previous user's
                        // badge.
                        avatarMark.setVisibility(View.GONE);
                    }
                } else {
                    avatarMark.setVisibility(View.VISIBLE);
                    // Any ifmaster value other than "0" shows the blue master mark, whatever ifvip
                    // is.
                    avatarMark.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }
        }
    }

}
