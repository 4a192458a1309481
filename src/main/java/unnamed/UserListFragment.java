/*
 * Lists users handed in through the fragment arguments, one row each with avatar, status badge,
 * ecosphere type label, name, intro and follow state. newInstance stores the users in a bundle,
 * and onCreateView builds the RecyclerView, adapter and empty or content state from that bundle in
 * one pass. A row tap opens the user's detail screen, the musician or podcast label opens a fixed
 * post through MusicFragment, and the follow icon sends a "guanzhu" request through OrderApi,
 * updating the bean and icon when it succeeds. The current user id is read from UserSession at
 * view creation and given to the adapter.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.base.BaseFragment;
import tv.v51.android.model.StringResultBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.ui.eco.EcoerDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

/**
 * Ecoer list fragment.<p/>
 */
public class UserListFragment extends BaseFragment {
    /**
     * Arguments are stored under this key, the one onCreateView reads.
     */
    private static final String USERS_KEY = "argument";

    /**
     * The list is stored as parcelables in the arguments bundle, so the fragment can be recreated
     * from it.
     */
    public static UserListFragment newInstance(ArrayList<UserBean> users) {
        UserListFragment fragment = new UserListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(USERS_KEY, users);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.common_recycle_view, container, false);
        CommonLayout layout = ViewFinder.find(root, R.id.common_layout);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_00ffffff));
        RecyclerView listView = ViewFinder.find(root, R.id.common_content);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setScrollBarStyle(RecyclerView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.addItemDecoration(new DividerDecoration(getContext()));
        // Read once here; the adapter compares it with the session id on every bind to decide
        // whether the follow icon gets a click listener.
        String currentUserId = UserSession.getInstance().getUserId(getContext());
        UserAdapter adapter = new UserAdapter(getActivity(), currentUserId);
        listView.setAdapter(adapter);

        // parse data
        Bundle arguments = getArguments();
        // Same key as USERS_KEY; a null or empty list shows the empty state.
        ArrayList<UserBean> users = arguments.getParcelableArrayList("argument");

        // display
        if (users == null || users.isEmpty()) {
            layout.showEmpty();
        } else {
            adapter.setData(users);
            listView.scrollToPosition(0);
            layout.showContent();
        }

        return root;
    }

    /**
     * Static nested class with no fragment reference; the context used in bindItem and followUser
     * is inherited from BaseRecyclerAdapter, to which the constructor passes the activity.
     */
    private static class UserAdapter extends BaseRecyclerAdapter<UserBean> {

        public UserAdapter(Activity activity, String currentUserId) {
            super(activity, R.layout.item_follow_or_fan_list);
            this.currentUserId = currentUserId;
        }

        @Override
        protected void bindItem(ViewHolder vh, final UserBean user, int position) {
            final ImageView headIv = vh.getView(R.id.iv_ecoer_avatar);
            ImageView vipV = vh.getView(R.id.iv_ecoer_vip_level);
            TextView titleTv = vh.getView(R.id.tv_ecoer_name);
            TextView descTv = vh.getView(R.id.tv_ecoer_intro);
            final ImageView followStatusIv = vh.getView(R.id.iv_ecoer_follow_status);
            TextView ecoerTypeTv = vh.getView(R.id.tv_ecoer_type);

            // ImageUrlBuilder turns the stored avatar path into the URL the loader fetches.
            String faceImg = ImageUrlBuilder.build(user.faceimg);
            ImageLoader.getInstance().loadImage(headIv, faceImg);

            // Same badge precedence as the post list: red when ifguan is 1, then the two ifzhuan
            // icons, then the master icon for any ifmaster other than "0", then yellow for ifvip
            // 1, else hidden; null ifmaster or ifzhuan count as "0".
            String ifMaster = user.ifmaster == null ? "0" : user.ifmaster;
            String ifZhuan = user.ifzhuan == null ? "0" : user.ifzhuan;
            String if2 = user.if2;
            String if32 = user.if32;
            int ifGuanInt = IntUtils.toInt(user.ifguan);
            int ifVip = IntUtils.toInt(user.ifvip);

            if (ifGuanInt == 1) {
                vipV.setVisibility(View.VISIBLE);
                vipV.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(ifZhuan)) {
                vipV.setVisibility(View.VISIBLE);
                vipV.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifZhuan)) {
                vipV.setVisibility(View.VISIBLE);
                vipV.setImageResource(R.drawable.vip_zhuan_2);
            } else {
                if ("0".equals(ifMaster)) {
                    if (ifVip == 1) {
                        vipV.setVisibility(View.VISIBLE);
                        vipV.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        vipV.setVisibility(View.GONE);
                    }
                } else {
                    vipV.setVisibility(View.VISIBLE);
                    vipV.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }

            // 生态圈类型展示
            boolean ecoTypeShown = false;
            if ("1".equals(if2)) {
                ecoTypeShown = true;
                ecoerTypeTv.setText(R.string.ecoer_list_musician);
                ecoerTypeTv.setTextColor(ContextCompat.getColor(context, R.color.blue_51b6f6));
                ecoerTypeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_musician, 0, 0, 0);
                ecoerTypeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicFragment.openMusicianPost(context);
                    }
                });
            } else if ("1".equals(if32)) {
                ecoTypeShown = true;
                ecoerTypeTv.setText(R.string.ecoer_list_podcasts);
                ecoerTypeTv.setTextColor(ContextCompat.getColor(context, R.color.yellow_f3ca24));
                ecoerTypeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_podcasts, 0, 0, 0);
                ecoerTypeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicFragment.openPodcastPost(context);
                    }
                });
            }
            ecoerTypeTv.setVisibility(ecoTypeShown ? View.VISIBLE : View.GONE);

            titleTv.setText(user.username);
            titleTv.requestLayout();
            if (!TextUtils.isEmpty(user.intro)) {
                descTv.setVisibility(View.VISIBLE);
                descTv.setText(user.intro);
            } else {
                descTv.setVisibility(View.GONE);
            }

            // guanzhu "1" shows the followed icon, "2" the mutual-follow icon, and anything else,
            // including null, the follow prompt.
            if ("1".equals(user.guanzhu)) {
                followStatusIv.setImageResource(R.drawable.ic_ecoer_followed);
            } else if ("2".equals(user.guanzhu)) {
                followStatusIv.setImageResource(R.drawable.ic_ecoer_follow_each);
            } else {
                followStatusIv.setImageResource(R.drawable.ic_ecoer_follow);
            }

            String userId = UserSession.getInstance().getUserId(context);
            // The follow listener is attached only when the id captured at creation matches the
            // session id read now; otherwise no listener is set here.
            if (currentUserId != null && currentUserId.equals(userId)) {
                followStatusIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUser(user, followStatusIv);
                    }
                });
            }

            vh.getView(R.id.rl_ecoer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty id is replaced with shopuserid in the bean itself before the detail
                    // screen opens, so the substitute also applies to later clicks.
                    if (TextUtils.isEmpty(user.id)) {
                        user.id = user.shopuserid;
                    }
                    EcoerDetailActivity.start(context, user.id);
                }
            });
        }

        /**
         * Toggles follow state from a snapshot taken before the request. Example: a mutual
         * follower with guanzhu "2" becomes "0" on success while oldGuanzhu keeps "2"; the next
         * tap sends the request again and, with the snapshot now "0", restores "2" and the mutual
         * icon instead of plain "1".
         */
        private void followUser(final UserBean user, final ImageView followStatusIv) {
            final String status = user.guanzhu;

            // Only the first status seen is remembered, so repeated toggles return to the original
            // relation.
            if (user.oldGuanzhu == null) {
                user.oldGuanzhu = user.guanzhu;
            }

            // The adapter's context is cast to Activity for BaseApiCallback; guanzhu and the icon
            // change only in onSuccess, so a failed request leaves both as they were.
            request = new BaseApiCallback<StringResultBean>((Activity) context, "") {
                @Override
                public void onSuccess(StringResultBean data) {
                    super.onSuccess(data);
                    if ("1".equals(status)) {
                        user.guanzhu = "0";
                        followStatusIv.setImageResource(R.drawable.ic_ecoer_follow);
                    } else if ("2".equals(status)) {
                        user.guanzhu = "0";
                        followStatusIv.setImageResource(R.drawable.ic_ecoer_follow);
                    } else {
                        if ("2".equals(user.oldGuanzhu)) {
                            user.guanzhu = "2";
                            followStatusIv.setImageResource(R.drawable.ic_ecoer_follow_each);
                        } else {
                            user.guanzhu = "1";
                            followStatusIv.setImageResource(R.drawable.ic_ecoer_followed);
                        }
                    }
                }
            };
            // Follow and unfollow both send the same "guanzhu" action with the token and target
            // user id; the resulting state is decided from the snapshot status.
            String token = UserSession.getInstance().getToken(context);
            OrderApi.request("guanzhu", request, token, user.id);
        }

        /**
         * Holds the most recent follow callback; each tap replaces it.
         */
        private BaseApiCallback<StringResultBean> request;
        private String currentUserId;
    }
}
