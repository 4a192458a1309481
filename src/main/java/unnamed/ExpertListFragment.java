/*
 * Shows a searchable, pull-to-refresh list of experts, loaded page by page through a ListPresenter
 * that sends the "zhuanlist" request via WendaApi. Each page request reads the keyword field, so
 * search and refresh change that field before asking the presenter to reload or reset. Loading
 * starts only when the lazy fragment's initData runs, and it is cancelled when the view is
 * destroyed. Each row shows question and income figures with a highlighted span and a status
 * badge, and it opens the expert's detail screen after a login check.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.WendaApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ExpertBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.ui.Qa.QaExpertDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

public class ExpertListFragment extends LazyFragment implements View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    private CommonLayout commonLayout;
    private RecyclerView recyclerView;
    private ExpertListAdapter expertAdapter;
    private EditText searchEdit;
    private String keyword = "";
    private TextView titleView;
    /**
     * pagesize is sent as 10, the same number given to the ListPresenter constructor, and
     * pageIndex is tracked by ListPresenter.
     */
    private ListPresenter<ExpertBean> expertPresenter = new ListPresenter<ExpertBean>(10) {
        @Override
        public void onLoadMore() {
            WendaApi.ExpertListParams params = new WendaApi.ExpertListParams();
            params.page = String.valueOf(pageIndex);
            params.pagesize = String.valueOf(10);
            params.keyword = ExpertListFragment.this.keyword;
            WendaApi.request("zhuanlist", this, params);
        }

        @Override
        public void onSuccess(List<ExpertBean> list) {
            super.onSuccess(list);
            // Success and failure both stop the swipe spinner after the base handling has run.
            finishRefresh();
        }

        @Override
        public void onFailure(ApiError error) {
            super.onFailure(error);
            finishRefresh();
        }

        private void finishRefresh() {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_qa_fragment, container, false);
        // On API 19 and up, the v19 layout replaces the view inflated first, which is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view = inflater.inflate(R.layout.main_qa_fragment_v19, container, false);
        }

        titleView = ViewFinder.find(view, R.id.tv_title);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending page request once the views are gone.
        expertPresenter.cancelLoad();
    }

    private void initViews(View view) {
        commonLayout = ViewFinder.find(view, R.id.common_layout);
        refreshLayout = ViewFinder.find(view, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh drops the search term before resetState, so a refresh lists
                // experts without a keyword even if the search box still holds text.
                keyword = "";
                expertPresenter.resetState();
            }
        });
        recyclerView = ViewFinder.find(view, R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        expertAdapter = new ExpertListAdapter(getActivity());
        recyclerView.setAdapter(expertAdapter);

        searchEdit = ViewFinder.find(view, R.id.et_ecosphere_list);
        searchEdit.setHint(getString(R.string.expert_search_hint));
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search or send action, or a hardware Enter key-down.
                // Returning true consumes the event; any other action falls through to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    keyword = searchEdit.getText().toString().trim();
                    expertPresenter.reload();

                    return true;
                }
                return false;
            }
        });
        ViewFinder.find(view, R.id.iv_ecosphere_list_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = searchEdit.getText().toString().trim();
                expertPresenter.reload();
            }
        });
    }

    @Override
    public void initData() {
        setDataInitialized(true);
        // The first load happens here: the presenter drives commonLayout, recyclerView and the
        // adapter from this point on.
        expertPresenter.load(commonLayout, recyclerView, expertAdapter);
    }

    @Override
    public void cancelInit() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private class ExpertListAdapter extends BaseRecyclerAdapter<ExpertBean> {
        public ExpertListAdapter(Context context) {
            super(context, R.layout.item_expert_list);
        }

        @Override
        protected void bindItem(ViewHolder holder, final ExpertBean item, int position) {
            CircularImageView ivAvatar = holder.getView(R.id.iv_expert_avatar);
            ImageView masterLevel = holder.getView(R.id.iv_expert_vip_level);
            TextView tvName = holder.getView(R.id.tv_expert_name);
            TextView tvTitle = holder.getView(R.id.tv_expert_title);
            TextView tvChat = holder.getView(R.id.tv_qa_count);
            TextView tvEarn = holder.getView(R.id.tv_qa_earn);
            tvName.setText(item.username == null ? "" : item.username);
            tvTitle.setText(item.touxian == null ? "" : item.touxian);
            String wenti = item.wenti == null ? "" : item.wenti;
            SpannableString ss1 = new SpannableString(getString(R.string.answer_qa_num, wenti));
            ForegroundColorSpan span1 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.red_e84064));
            // Colours from index 3 up to three characters before the end. For example, a
            // 12-character string gets indices 3 to 8 coloured, because the end bound 9 is
            // exclusive.
            ss1.setSpan(span1, 3, ss1.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvChat.setText(ss1);

            String income = item.damoney == null ? "" : item.damoney;
            SpannableString ss2 = new SpannableString(getString(R.string.earnr_qa_num, income));
            ForegroundColorSpan span2 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.red_e84064));
            // Colours from index 3 to the end of the string, with no plain suffix.
            ss2.setSpan(span2, 3, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvEarn.setText(ss2);

            ImageLoader.getInstance().loadImage(ivAvatar, ImageUrlBuilder.buildUrl(item.faceimg));

            int ifguan = IntUtils.toInt(item.ifguan); //官登标示
            String ifmaster = item.ifmaster == null ? "0" : item.ifmaster;
            String ifzhuan = item.ifzhuan == null ? "0" : item.ifzhuan; //认证专家标示
            int ifvip = IntUtils.toInt(item.ifvip); //vip

            // Badges are checked in priority order: ifguan equal to 1 first, then ifzhuan "1" or
            // "2", then any ifmaster other than "0" (blue), then ifvip equal to 1 (yellow). With
            // none of these, the badge is hidden. A null ifmaster or ifzhuan counts as "0".
            if (ifguan == 1) {
                masterLevel.setVisibility(View.VISIBLE);
                masterLevel.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(ifzhuan)) {
                masterLevel.setVisibility(View.VISIBLE);
                masterLevel.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifzhuan)) {
                masterLevel.setVisibility(View.VISIBLE);
                masterLevel.setImageResource(R.drawable.vip_zhuan_2);
            } else {
                if ("0".equals(ifmaster)) {
                    if (ifvip == 1) {
                        masterLevel.setVisibility(View.VISIBLE);
                        masterLevel.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        masterLevel.setVisibility(View.GONE);
                    }
                } else {
                    masterLevel.setVisibility(View.VISIBLE);
                    masterLevel.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }
            holder.getView(R.id.rl_expert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen opens only when UserSession.requireLogin returns true.
                    if (UserSession.requireLogin(getActivity())) {
                        QaExpertDetailActivity.start(getActivity(), item.id, item.username);
                    }
                }
            });
        }
    }
}
