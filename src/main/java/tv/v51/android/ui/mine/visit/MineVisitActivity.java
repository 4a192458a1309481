/*
 * Shows the signed-in user's visitors as a list, with today's count and the total visit count in a
 * header above it. initViews reads the user id, sets up the header texts and the RecyclerView,
 * then passes the layout, list and adapter to an anonymous VisitListBase, whose bindViews sends
 * the first request. VisitListBase appends each successful page to VisitAdapter, and the override
 * here also updates the two counters from the same response. onDestroy releases the loader's
 * load-more helper.
 */
package tv.v51.android.ui.mine.visit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.VisitBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.eco.EcoerDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class MineVisitActivity extends BaseActivity {

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();
    private TextView remindText;
    private TextView scanNumText;
    private VisitAdapter adapter;
    /**
     * The loader builds each request through UserApi "visitors" with itself as the callback. page
     * belongs to VisitListBase and is advanced there after each success, so each load-more asks
     * for the next page.
     */
    private VisitListBase visitLoader = new VisitListBase() {

        @Override
        public void requestData() {
            // userId is read when the request is sent, so it already holds the session value that
            // initViews sets before bindViews makes the first call.
            UserApi.request("visitors", this, userId, page, 1);
        }

        @Override
        public void onSuccess(VisitBean data) {
            // super.onSuccess appends the rows and advances paging first. The counts are then read
            // from the same response, and a missing today or count value is shown as "0". A null
            // response leaves the counters unchanged.
            super.onSuccess(data);
            if (data != null) {
                String todayNum;
                if (data.today != null) {
                    todayNum = data.today;
                } else {
                    todayNum = "0";
                }
                String visitNum;
                if (data.count != null) {
                    visitNum = data.count;
                } else {
                    visitNum = "0";
                }
                setCounts(todayNum, visitNum);
            }
        }
    };
    /**
     * Empty until initViews replaces it with the session user id. It must be set before bindViews,
     * because binding sends the first request.
     */
    private String userId = "";

    /**
     * NEW_TASK is added only when the caller is not an Activity, such as an application or service
     * context, because Android requires it to start an activity from there. CLEAR_TOP clears any
     * activities above an existing instance in the task.
     */
    public static void launch(Context from) {
        Intent starter = new Intent(from, MineVisitActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(from instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release checks for a null helper, so this call does no harm if bindViews never ran.
        visitLoader.release();
    }

    private void initViews() {
        userId = UserSession.getInstance().getUserId(this);
        titleBar.setLeftIconRes(R.drawable.ic_back);
        titleBar.setTitleRes(R.string.mine_visit);
        titleBar.setToolbarBackgroundColor(Color.WHITE);

        RelativeLayout remindLayout = ViewFinder.findView(this, R.id.rl_message_remind);
        remindText = ViewFinder.findView(this, R.id.tv_message_remind);
        scanNumText = ViewFinder.findView(this, R.id.tv_message_scan_num);
        // The remind row and the scan-count text are made visible here, so the header appears only
        // on this screen's use of the layout.
        remindLayout.setVisibility(View.VISIBLE);
        scanNumText.setVisibility(View.VISIBLE);
        remindText.setTextColor(ContextCompat.getColor(this, R.color.black_636363));
        // Shows zero for both counts until the first response arrives.
        setCounts("0", "0");
        CommonLayout layout = ViewFinder.findView(this, R.id.common_layout);
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_ededed));
        RecyclerView recyclerView = ViewFinder.findView(this, R.id.common_content);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VisitAdapter(this);
        recyclerView.setAdapter(adapter);
        // This must be the last step: bindViews calls refresh, which clears the adapter, shows
        // loading and sends the first request using the userId set above.
        visitLoader.bindViews(layout, recyclerView, adapter);
    }

    /**
     * Formats the two header lines from string resources and colours the number part red. The
     * total span runs from index 1 to two characters before the end, and the today span runs from
     * index 4 to the end, so the offsets depend on fixed wording around the number. For example, a
     * formatted total text of length 10 colours characters 1 to 7. A null todayScanNum becomes
     * "0", while visitNum is used as given.
     */
    private void setCounts(String todayScanNum, String visitNum) {
        if (todayScanNum == null) {
            todayScanNum = "0";
        }
        SpannableString remindNumTxt = new SpannableString(getString(R.string.mine_visit_total_num, visitNum));
        remindNumTxt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_e84064)), 1, remindNumTxt.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString scanNumTxt = new SpannableString(getString(R.string.mine_visit_today_scan_num, todayScanNum));
        scanNumTxt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_e84064)), 4, scanNumTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        remindText.setText(remindNumTxt);
        scanNumText.setText(scanNumTxt);
    }

    /**
     * Binds each visitor into a row with an avatar, a badge, the name and the visit time. Tapping
     * the row opens the visitor's detail screen.
     */
    private class VisitAdapter extends BaseRecyclerAdapter<VisitBean.VisitDetailBean> {

        public VisitAdapter(Context context) {
            super(context, R.layout.item_activity_select_people);
        }

        @Override
        protected void bindItem(ViewHolder holder, final VisitBean.VisitDetailBean item, int position) {
            CircularImageView head = holder.getView(R.id.civ_sel_people_head);
            ImageView mark = holder.getView(R.id.ic_sel_people_vip);
            ImageView selected = holder.getView(R.id.iv_sel_people_sel);
            TextView name = holder.getView(R.id.tv_sel_people_name);
            TextView intro = holder.getView(R.id.tv_sel_people_intro);

            // The row layout has a selection icon that this list does not use, so it is hidden on
            // every bind.
            selected.setVisibility(View.GONE);
            ImageLoader.getInstance().loadImage(head, ImageUrlBuilder.build(item.faceimg));

            String nameTxt = item.username == null ? "" : item.username;
            // The second text line holds ctime, the visit time, and a null value is replaced with
            // empty text.
            String introTxt = item.ctime == null ? "" : item.ctime;
            name.setText(nameTxt);
            intro.setText(introTxt);

            // pick the badge from the visitor's flags, first match wins
            int ifguan = IntUtils.parseInt(item.ifguan);
            // The checks run in this order: ifguan 1 shows the red badge, then ifzhuan "1" or "2",
            // then any ifmaster other than "0" shows the blue badge. Only when ifmaster is "0" can
            // ifvip 1 show the yellow badge, and otherwise the mark is hidden. A null ifmaster or
            // ifzhuan counts as "0". For example, ifguan 0, ifzhuan null, ifmaster "0" and ifvip 1
            // shows the yellow badge.
            String ifmaster = item.ifmaster == null ? "0" : item.ifmaster;
            String ifzhuan = item.ifzhuan == null ? "0" : item.ifzhuan;
            int ifvip = IntUtils.parseInt(item.ifvip);
            if (ifguan == 1) {
                mark.setVisibility(View.VISIBLE);
                mark.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(ifzhuan)) {
                mark.setVisibility(View.VISIBLE);
                mark.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifzhuan)) {
                mark.setVisibility(View.VISIBLE);
                mark.setImageResource(R.drawable.vip_zhuan_2);
            } else {
                if ("0".equals(ifmaster)) {
                    if (ifvip == 1) {
                        mark.setVisibility(View.VISIBLE);
                        mark.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        // Each branch sets the mark's visibility explicitly because recycled
                        // holders keep the previous row's state.
                        mark.setVisibility(View.GONE);
                    }
                } else {
                    mark.setVisibility(View.VISIBLE);
                    mark.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }

            holder.getView(R.id.rl_sel_people_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is captured as final, so each row's listener opens the detail screen
                    // for that row's vid.
                    EcoerDetailActivity.start(context, item.vid);
                }
            });
        }
    }

}
