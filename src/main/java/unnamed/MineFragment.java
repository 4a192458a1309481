/*
 * Builds the signed-in user's profile screen: it inflates the layout, makes this fragment the
 * click listener of every header block and menu row, and, when initData runs, fills the counts
 * from the local draft store and from three API requests. The profile callback stores user, which
 * onClick needs before it opens the score, order and shop entries. The shop entries also require
 * ifvip to be "1". The fragment stays registered on the default EventBus while its view exists, so
 * a RefreshMineInfoEvent re-requests the profile with the userId and callback kept from the last
 * initData. onStart repeats initData once data has loaded before and the page is visible with a
 * view.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.api.MessageApi;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.db.Post;
import tv.v51.android.db.DatabaseManager;
import tv.v51.android.model.MessageBean;
import tv.v51.android.model.MineCountBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.ui.common.WebViewActivity;
import tv.v51.android.ui.eco.EcoerDetailActivity;
import tv.v51.android.ui.eco.FollowOrFanListActivity;
import tv.v51.android.ui.mine.FactoryDistributionActivity;
import tv.v51.android.ui.mine.FavoriteProductActivity;
import tv.v51.android.ui.mine.InvitationCodeActivity;
import tv.v51.android.ui.mine.MineIntegralActivity;
import tv.v51.android.ui.mine.MineMoneyActivity;
import tv.v51.android.ui.mine.OrderManageActivity;
import tv.v51.android.ui.mine.ShopAuthActivity;
import tv.v51.android.ui.mine.ShopCartActivity;
import tv.v51.android.ui.mine.ShopManageActivity;
import tv.v51.android.ui.mine.ShopPrivilegeActivity;
import tv.v51.android.ui.mine.VisitedAudioListActivity;
import tv.v51.android.ui.mine.commodity.AddCommodityActivity;
import tv.v51.android.ui.mine.edit.EditInformationActivity;
import tv.v51.android.ui.mine.message.MessageActivity;
import tv.v51.android.ui.mine.post.MinePostActivity;
import tv.v51.android.ui.mine.post.PostDraftActivity;
import tv.v51.android.ui.mine.setting.SettingActivity;
import tv.v51.android.ui.mine.visit.MineVisitActivity;
import tv.v51.android.ui.mine.wenda.MineWendaActivity;
import tv.v51.android.ui.mine.workrecord.MineWorkRecordActivity;
import tv.v51.android.ui.shop.activity.EcoerShopDetailActivity;
import tv.v51.android.view.CommonLayout;

/**
 * One instance listens to every clickable row and block, so onClick tells them apart by view id
 * alone.
 */
public class MineFragment extends LazyFragment implements View.OnClickListener {

    /**
     * Filled through the mine_zan_num format string, with "0" substituted when the like count is
     * null.
     */
    private TextView zanNumView;
    private CircularImageView headImage;
    private TextView nameView;
    /**
     * scoreView through fansView are the number TextViews inside the five header blocks, found by
     * initViews inside each block's own layout.
     */
    private TextView scoreView;
    private TextView smallChangeView;
    private TextView visitView;
    private TextView focusView;
    private TextView fansView;
    /**
     * Unread badge; hidden when the summed count is zero or the message request fails.
     */
    private TextView messageCountView;

    /**
     * Menu rows that all share the same inner ids for title, icon and count, so their children
     * must be looked up within each row.
     */
    private LinearLayout publishPostLayout;
    private LinearLayout attPostLayout;
    private LinearLayout wendaLayout;
    private LinearLayout draftsLayout;
    private LinearLayout orderManagerLayout;
    private LinearLayout shoppingCartLayout;
    private LinearLayout shopManagerLayout;
    private LinearLayout addCommodityLayout;
    private LinearLayout shopApproveLayout;
    private LinearLayout shopLayout;
    private LinearLayout likeCommodityLayout;
    private LinearLayout shopPrivilegeLayout;
    private LinearLayout toolboxLayout;
    private LinearLayout settingLayout;
    private LinearLayout inviteLayout;
    private LinearLayout workRecordLayout;
    private LinearLayout visitedAudioLayout;
    private LinearLayout factoryDistributionLayout;

    /**
     * Count TextViews inside their menu rows; draftCountView is filled from the local database,
     * the rest from the count API.
     */
    private TextView publishPostCountView;
    private TextView attPostCountView;
    private TextView cartCountView;
    private TextView wendaCountView;
    private TextView likeCountView;
    private TextView draftCountView;

    /**
     * Switches between the loading and content states; content is shown after every profile result
     * and whenever no one is logged in.
     */
    private CommonLayout commonLayout;
    /**
     * Image and visibility are chosen by the profile callback from ifguan, ifzhuan, ifmaster and
     * ifvip.
     */
    private ImageView vipBadge;

    /**
     * Null until the first successful profile response; onClick uses it to ignore targets that
     * read the profile.
     */
    private UserBean user;

    /**
     * All three callbacks are created anew on each initData and are referenced here so the refresh
     * event can reuse the profile callback.
     */
    private ApiCallback<UserBean> userCallback;
    private ApiCallback<List<MessageBean>> messageListCallback;
    private ApiCallback<MineCountBean> mineCountCallback;
    /**
     * Saved by initData and reused by onRefreshMineInfoEvent, so a refresh asks for the same user
     * as the last full load.
     */
    private String userId;

    /**
     * Set on the first initData; onStart reloads only after this has happened once.
     */
    private boolean dataLoaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here is paired with the unregister in onDestroyView, so each recreated view
        // registers once again.
        EventBus.getDefault().register(this);
        View main = inflater.inflate(R.layout.activity_mine, container, false);
        // On API 19 and later the v19 layout is the one kept and returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            main = inflater.inflate(R.layout.activity_mine_v19, container, false);
        }
        // Both lookups must finish before initData, because its callbacks write straight into the
        // views they assign.
        initViews(main);
        initMenuViews(main);
        return main;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads when the fragment comes back to the foreground, but only if it was loaded
        // before, is the visible page and has a view, so an unseen page does not fire requests.
        if (dataLoaded && getUserVisibleHint() && viewCreated) {
            initData();
        }
    }

    @Override
    public void initData() {
        // Marks that a load has run, which enables the reload in onStart.
        dataLoaded = true;
        // Cleared at the start of every load and cleared again on a profile failure.
        setDataInitialized(false);
        // The draft count is read from the local database off the main thread; onPostExecute then
        // updates the view on the main thread.
        new AsyncTask<Void, Void, List<Post>>() {
            @Override
            protected List<Post> doInBackground(Void... params) {
                return DatabaseManager.getInstance().getDraftPosts(getContext());
            }

            @Override
            protected void onPostExecute(List<Post> posts) {
                super.onPostExecute(posts);
                // A null or empty draft list leaves the count blank rather than showing "0"; three
                // drafts show "3".
                if (posts != null && !posts.isEmpty()) {
                    draftCountView.setText(String.valueOf(posts.size()));
                } else {
                    draftCountView.setText("");
                }
            }
        }.execute();
        userCallback = new ApiCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                // Content is shown before the fields are filled, so the screen leaves the loading
                // state even if a later line fails.
                commonLayout.showContent();
                user = userBean;
                ImageLoader.getInstance().loadImage(headImage, ImageUrlBuilder.build(user.faceimg));
                nameView.setText(user.username);
                // ifguan and ifvip are parsed as ints, while ifzhuan and ifmaster are compared as
                // strings with null treated as "0".
                int ifguan = IntUtils.parseInt(userBean.ifguan);
                String ifmaster = userBean.ifmaster == null ? "0" : userBean.ifmaster;
                String ifzhuan = userBean.ifzhuan == null ? "0" : userBean.ifzhuan;
                int ifvip = IntUtils.parseInt(userBean.ifvip);
                // Badge priority runs ifguan, then ifzhuan, then ifmaster/ifvip; e.g. ifguan "0",
                // ifzhuan null, ifmaster null, ifvip "1" falls through to the ifmaster "0" branch
                // and shows the yellow badge.
                if (ifguan == 1) {
                    vipBadge.setVisibility(View.VISIBLE);
                    vipBadge.setImageResource(R.drawable.ic_ecoer_vip_red);
                } else if ("1".equals(ifzhuan)) {
                    vipBadge.setVisibility(View.VISIBLE);
                    vipBadge.setImageResource(R.drawable.vip_zhuan);
                } else if ("2".equals(ifzhuan)) {
                    vipBadge.setVisibility(View.VISIBLE);
                    vipBadge.setImageResource(R.drawable.vip_zhuan_2);
                } else if ("0".equals(ifmaster)) {
                    if (ifvip == 1) {
                        vipBadge.setVisibility(View.VISIBLE);
                        vipBadge.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        vipBadge.setVisibility(View.GONE);
                    }
                } else {
                    vipBadge.setVisibility(View.VISIBLE);
                    vipBadge.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                commonLayout.showContent();
                // Resets the same flag initData cleared at its start, so a failed profile load
                // does not count as initialized.
                setDataInitialized(false);
                // Code 400 is reported as a need to log in again; every other code as a connection
                // error.
                if (error.code != 400) {
                    ToastUtils.show(getContext(), R.string.common_connection_error);
                } else {
                    ToastUtils.show(getContext(), R.string.common_please_login_again);
                }
            }
        };
        messageListCallback = new ApiCallback<List<MessageBean>>() {
            @Override
            public void onSuccess(List<MessageBean> messageBeen) {
                // Sums the counts of all messages whose type is not "2", with a null count taken
                // as 0; e.g. types "1" count "3", "2" count "5", "3" count null give 3.
                int count = 0;
                if (messageBeen != null && messageBeen.size() > 0) {
                    for (MessageBean messageBean : messageBeen) {
                        if (!"2".equals(messageBean.type)) {
                            count += Integer.parseInt(messageBean.count == null ? "0" : messageBean.count);
                        }
                    }
                }
                // A zero total hides the badge instead of showing "0".
                if (count == 0) {
                    messageCountView.setVisibility(View.GONE);
                } else {
                    messageCountView.setVisibility(View.VISIBLE);
                    messageCountView.setText(String.valueOf(count));
                }
            }

            @Override
            public void onFailure(ApiError error) {
                messageCountView.setVisibility(View.GONE);
            }
        };
        mineCountCallback = new ApiCallback<MineCountBean>() {
            @Override
            public void onSuccess(MineCountBean mineCountBean) {
                // Skips the update once the fragment has no activity or is detached, since
                // getString needs an attached fragment.
                if (getActivity() == null || isDetached()) {
                    return;
                }
                // Each null count field is shown as "0" instead of being left unset.
                zanNumView.setText(getString(R.string.mine_zan_num, mineCountBean.like == null ? "0" : mineCountBean.like));
                visitView.setText(mineCountBean.visitors == null ? "0" : mineCountBean.visitors);
                publishPostCountView.setText(mineCountBean.post == null ? "0" : mineCountBean.post);
                attPostCountView.setText(mineCountBean.lovepost == null ? "0" : mineCountBean.lovepost);
                cartCountView.setText(mineCountBean.shopingcart == null ? "0" : mineCountBean.shopingcart);
                likeCountView.setText(mineCountBean.productlove == null ? "0" : mineCountBean.productlove);
                // The money value is parsed to a float and shown with two decimals in English
                // locale, so a period is the separator; "12.5" shows "12.50".
                float money = IntUtils.parseFloat(mineCountBean.money);
                scoreView.setText(mineCountBean.credits == null ? "0" : mineCountBean.credits);
                smallChangeView.setText(String.format(Locale.ENGLISH, "%.2f", money));
                focusView.setText(mineCountBean.focus == null ? "0" : mineCountBean.focus);
                fansView.setText(mineCountBean.fans == null ? "0" : mineCountBean.fans);
            }

            @Override
            public void onFailure(ApiError error) {
                if (error.code != 400) {
                    ToastUtils.show(getContext(), R.string.common_connection_error);
                } else {
                    ToastUtils.show(getContext(), R.string.common_please_login_again);
                }
            }
        };
        // The token is read before the login test and is sent with all three requests below.
        UserSession session = UserSession.getInstance();
        String token = session.getToken(getContext());
        if (session.isLoggedIn(getContext())) {
            // The loading state is shown only when the view exists.
            if (viewCreated) {
                commonLayout.showLoading();
            }
            // Kept in the field so that onRefreshMineInfoEvent can repeat the same profile
            // request.
            userId = session.getUserId(getActivity());
            // The three requests are independent, and their callbacks may finish in any order,
            // each touching only its own views.
            CommonApi.request("getinfobyid", userCallback, token, userId, "1");
            MessageApi.request("numberOfUnreadMessages", messageListCallback, token);
            UserApi.request("count", mineCountCallback, token);
        } else {
            // When no one is logged in, no request is sent and user stays null, so onClick ignores
            // the profile-dependent targets.
            commonLayout.showContent();
        }
    }

    @Override
    public void cancelInit() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering with the view stops refresh events from reaching callbacks that write to
        // destroyed views.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; it repeats only the profile request and relies on initData having
     * already set userCallback and userId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMineInfoEvent(RefreshMineInfoEvent event) {
        String token = UserSession.getInstance().getToken(getContext());
        CommonApi.request("getinfobyid", userCallback, token, userId, "1");
    }

    /**
     * Finds the header views and labels the five info blocks; the number views are kept for the
     * count callback.
     */
    private void initViews(View view) {
        commonLayout = ViewFinder.find(view, R.id.common_layout);
        headImage = ViewFinder.find(view, R.id.iv_mine_head);
        nameView = ViewFinder.find(view, R.id.tv_mine_name);
        zanNumView = ViewFinder.find(view, R.id.tv_mine_zan_num);
        // The five blocks reuse the same child ids for name and number, so each child is found
        // inside its own block rather than in the root.
        LinearLayout scoreLayout = ViewFinder.find(view, R.id.ll_mine_score);
        LinearLayout smallChangeLayout = ViewFinder.find(view, R.id.ll_mine_small_change);
        LinearLayout visitLayout = ViewFinder.find(view, R.id.ll_mine_visit);
        LinearLayout attLayout = ViewFinder.find(view, R.id.ll_mine_att);
        LinearLayout fansLayout = ViewFinder.find(view, R.id.ll_mine_fans);
        TextView scoreNameView = ViewFinder.find(scoreLayout, R.id.tv_mine_base_msg_name);
        TextView smallChangeNameView = ViewFinder.find(smallChangeLayout, R.id.tv_mine_base_msg_name);
        TextView visitNameView = ViewFinder.find(visitLayout, R.id.tv_mine_base_msg_name);
        TextView attNameView = ViewFinder.find(attLayout, R.id.tv_mine_base_msg_name);
        TextView fansNameView = ViewFinder.find(fansLayout, R.id.tv_mine_base_msg_name);
        scoreView = ViewFinder.find(scoreLayout, R.id.tv_mine_base_msg_num);
        smallChangeView = ViewFinder.find(smallChangeLayout, R.id.tv_mine_base_msg_num);
        visitView = ViewFinder.find(visitLayout, R.id.tv_mine_base_msg_num);
        // The number inside the att block is the one the count callback fills with the focus
        // count.
        focusView = ViewFinder.find(attLayout, R.id.tv_mine_base_msg_num);
        fansView = ViewFinder.find(fansLayout, R.id.tv_mine_base_msg_num);
        messageCountView = ViewFinder.find(view, R.id.tv_message_count);
        vipBadge = ViewFinder.find(view, R.id.tv_ecoer_detail_head_vip);

        // Only the head image and the five blocks get click handling here; the menu rows are wired
        // in initMenuViews.
        headImage.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        smallChangeLayout.setOnClickListener(this);
        visitLayout.setOnClickListener(this);
        attLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);

        // Labels come from getActivity(), so this runs only while the fragment is attached, as it
        // is during onCreateView.
        scoreNameView.setText(getActivity().getString(R.string.mine_score));
        smallChangeNameView.setText(getActivity().getString(R.string.mine_small_change));
        visitNameView.setText(getActivity().getString(R.string.mine_visit));
        attNameView.setText(getActivity().getString(R.string.media_main_att));
        fansNameView.setText(getActivity().getString(R.string.mine_fans));
    }

    /**
     * Finds each menu row, fills its title and icon, finds the count views in the rows that show
     * one, and makes this fragment the click listener.
     */
    private void initMenuViews(View view) {
        publishPostLayout = ViewFinder.find(view, R.id.ll_mine_publish_post);
        attPostLayout = ViewFinder.find(view, R.id.ll_mine_att_post);
        wendaLayout = ViewFinder.find(view, R.id.ll_mine_wenda);
        orderManagerLayout = ViewFinder.find(view, R.id.ll_mine_order_manager);
        shoppingCartLayout = ViewFinder.find(view, R.id.ll_mine_shopping_cart);
        shopManagerLayout = ViewFinder.find(view, R.id.ll_mine_shop_manager);
        addCommodityLayout = ViewFinder.find(view, R.id.ll_mine_add_commodity);
        shopApproveLayout = ViewFinder.find(view, R.id.ll_mine_shop_approve);
        shopLayout = ViewFinder.find(view, R.id.ll_mine_shop);
        likeCommodityLayout = ViewFinder.find(view, R.id.ll_mine_like_commodity);
        draftsLayout = ViewFinder.find(view, R.id.ll_mine_drafts);
        settingLayout = ViewFinder.find(view, R.id.ll_mine_setting);
        toolboxLayout = ViewFinder.find(view, R.id.ll_mine_toolbox);
        shopPrivilegeLayout = ViewFinder.find(view, R.id.ll_mine_shop_privilege);
        inviteLayout = ViewFinder.find(view, R.id.ll_mine_invite);
        workRecordLayout = ViewFinder.find(view, R.id.ll_mine_work_record);
        visitedAudioLayout = ViewFinder.find(view, R.id.ll_mine_visited_audio);
        factoryDistributionLayout = ViewFinder.find(view, R.id.ll_mine_factory_distribution);
        // Every row uses the same count id, so each count view is found inside its own row.
        publishPostCountView = ViewFinder.find(publishPostLayout, R.id.tv_mine_item_num);
        attPostCountView = ViewFinder.find(attPostLayout, R.id.tv_mine_item_num);
        cartCountView = ViewFinder.find(shoppingCartLayout, R.id.tv_mine_item_num);
        wendaCountView = ViewFinder.find(wendaLayout, R.id.tv_mine_item_num);
        likeCountView = ViewFinder.find(likeCommodityLayout, R.id.tv_mine_item_num);
        draftCountView = ViewFinder.find(draftsLayout, R.id.tv_mine_item_num);

        // Each row gets a title string and an icon resource in one call, which sets both children
        // of that row.
        setMenuItem(publishPostLayout, getActivity().getString(R.string.mine_publish_post), R.drawable.ic_mine_publish_post);
        setMenuItem(attPostLayout, getActivity().getString(R.string.mine_att_post), R.drawable.ic_mine_att_post);
        setMenuItem(wendaLayout, getActivity().getString(R.string.mine_wenda), R.drawable.ic_mine_wenda);
        setMenuItem(draftsLayout, getActivity().getString(R.string.mine_drafts), R.drawable.ic_mine_drafts);
        setMenuItem(orderManagerLayout, getActivity().getString(R.string.mine_order_manager), R.drawable.ic_mine_order_manager);
        setMenuItem(shoppingCartLayout, getActivity().getString(R.string.mine_shopping_cart), R.drawable.ic_mine_shopping_cart);
        setMenuItem(shopManagerLayout, getActivity().getString(R.string.mine_shop_manager), R.drawable.ic_mine_shop_manager);
        setMenuItem(addCommodityLayout, getActivity().getString(R.string.mine_add_commodity), R.drawable.ic_mine_add_commodity);
        setMenuItem(shopApproveLayout, getActivity().getString(R.string.mine_shop_approve), R.drawable.ic_mine_shop_approve);
        setMenuItem(shopLayout, getActivity().getString(R.string.mine_shop), R.drawable.ic_mine_shop);
        setMenuItem(likeCommodityLayout, getActivity().getString(R.string.mine_like_commodity), R.drawable.ic_mine_like_commodity);
        setMenuItem(settingLayout, getActivity().getString(R.string.mine_setting), R.drawable.ic_mine_setting);
        setMenuItem(shopPrivilegeLayout, getActivity().getString(R.string.mine_shop_privilege), R.drawable.ic_mine_shop_privilege);
        setMenuItem(toolboxLayout, getActivity().getString(R.string.mine_shop_tool_box), R.drawable.ic_mine_tool_box);
        setMenuItem(inviteLayout, getActivity().getString(R.string.mine_invite_code), R.drawable.ic_mine_invite_code);
        setMenuItem(workRecordLayout, getActivity().getString(R.string.mine_work_record), R.drawable.ic_mine_work_record);
        setMenuItem(visitedAudioLayout, getActivity().getString(R.string.mine_visited_audio), R.drawable.ic_mine_visited_audio);
        setMenuItem(factoryDistributionLayout, getActivity().getString(R.string.mine_factory_distribution), R.drawable.ic_mine_factory_distribution);

        publishPostLayout.setOnClickListener(this);
        attPostLayout.setOnClickListener(this);
        wendaLayout.setOnClickListener(this);
        orderManagerLayout.setOnClickListener(this);
        shoppingCartLayout.setOnClickListener(this);
        shopManagerLayout.setOnClickListener(this);
        addCommodityLayout.setOnClickListener(this);
        shopApproveLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        likeCommodityLayout.setOnClickListener(this);
        draftsLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        toolboxLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        shopPrivilegeLayout.setOnClickListener(this);
        workRecordLayout.setOnClickListener(this);
        visitedAudioLayout.setOnClickListener(this);
        factoryDistributionLayout.setOnClickListener(this);

        // The title bar's left area and right text are also routed to onClick, where they open
        // messages and profile editing.
        ViewFinder.find(view, R.id.rl_title_left).setOnClickListener(this);
        ViewFinder.find(view, R.id.tv_toolbar_right).setOnClickListener(this);
    }

    /**
     * Fills the title and icon children of one menu row; the layout must contain both ids.
     */
    private void setMenuItem(LinearLayout layout, String title, int resId) {
        TextView menuText = ViewFinder.find(layout, R.id.tv_mine_item_title);
        ImageView menuIc = ViewFinder.find(layout, R.id.iv_mine_item_ic);
        menuText.setText(title);
        menuIc.setImageResource(resId);
    }

    /**
     * Checks run in order: login first, then whether the target needs the loaded profile, and only
     * then the dispatch by view id.
     */
    @Override
    public void onClick(View view) {
        // When requireLogin returns false, the click is dropped.
        if (!UserSession.requireLogin(getActivity())) {
            return;
        }
        // Targets that read user are ignored until the profile has loaded at least once.
        if (user == null && needsUser(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.rl_title_left:
                MessageActivity.launch(getActivity());
                break;
            case R.id.tv_toolbar_right:
                EditInformationActivity.start(getActivity());
                break;
            // The head image is not in needsUser, so it checks user itself and does nothing until
            // the profile has loaded.
            case R.id.iv_mine_head:
                if (user != null) {
                    EcoerDetailActivity.start(getActivity(), user.id);
                }
                break;
            case R.id.ll_mine_score:
                MineIntegralActivity.start(getActivity(), user);
                break;
            case R.id.ll_mine_small_change:
                MineMoneyActivity.start(getActivity());
                break;
            case R.id.ll_mine_visit:
                MineVisitActivity.launch(getActivity());
                break;
            // Follow and fan lists both use the session's user id; the boolean picks the follow
            // list (true) or the fan list (false).
            case R.id.ll_mine_att:
                String currentUserId = UserSession.getInstance().getUserId(getContext());
                FollowOrFanListActivity.start(getActivity(), currentUserId, 0, true);
                break;
            case R.id.ll_mine_fans:
                currentUserId = UserSession.getInstance().getUserId(getContext());
                FollowOrFanListActivity.start(getActivity(), currentUserId, 0, false);
                break;
            // The same activity serves both post rows; the publish row passes 0 and the att-post
            // row passes 1.
            case R.id.ll_mine_publish_post:
                MinePostActivity.start(getActivity(), 0);
                break;
            case R.id.ll_mine_att_post:
                MinePostActivity.start(getActivity(), 1);
                break;
            case R.id.ll_mine_wenda:
                MineWendaActivity.launch(getActivity());
                break;
            case R.id.ll_mine_drafts:
                PostDraftActivity.start(getActivity());
                break;
            case R.id.ll_mine_order_manager:
                OrderManageActivity.start(getContext(), user);
                break;
            case R.id.ll_mine_shopping_cart:
                ShopCartActivity.start(getContext());
                break;
            // The four shop entries are in needsUser, so user is non-null here and isVipUser can
            // read its ifvip.
            case R.id.ll_mine_shop_manager:
                if (!isVipUser()) {
                    break;
                }
                ShopManageActivity.start(getActivity(), user);
                break;
            case R.id.ll_mine_add_commodity:
                if (!isVipUser()) {
                    break;
                }
                AddCommodityActivity.start(getActivity(), null);
                break;
            case R.id.ll_mine_shop_approve:
                if (!isVipUser()) {
                    break;
                }
                ShopAuthActivity.start(getActivity());
                break;
            case R.id.ll_mine_shop:
                if (!isVipUser()) {
                    break;
                }
                EcoerShopDetailActivity.startShopDetail(getActivity(), null, user.id);
                break;
            case R.id.ll_mine_like_commodity:
                FavoriteProductActivity.start(getActivity());
                break;
            // Not gated by needsUser, so user may be null and null is passed in its place.
            case R.id.ll_mine_shop_privilege:
                ShopPrivilegeActivity.start(getActivity(), user != null ? user.vipshijian : null);
                break;
            // Opens a fixed web page with the extra argument "2".
            case R.id.ll_mine_toolbox:
                WebViewActivity.start(getActivity(), "http://www.app-portal.example/treasure/index.html", "2");
                break;
            case R.id.ll_mine_setting:
                SettingActivity.start(getActivity());
                break;
            case R.id.ll_mine_invite:
                InvitationCodeActivity.start(getActivity());
                break;
            case R.id.ll_mine_work_record:
                MineWorkRecordActivity.start(getActivity());
                break;
            case R.id.ll_mine_visited_audio:
                VisitedAudioListActivity.start(getActivity());
                break;
            case R.id.ll_mine_factory_distribution:
                FactoryDistributionActivity.start(getActivity());
                break;
            // Ids not handled above do nothing.
            default:
                break;
        }
    }

    /**
     * Only the exact string "1" counts as VIP; any other value, null included, shows the
     * VIP-required toast and returns false. Callers must ensure user is non-null.
     */
    private boolean isVipUser() {
        if (!"1".equals(user.ifvip)) {
            ToastUtils.showVipRequired(getContext());
            return false;
        }
        return true;
    }

    /**
     * Lists the targets whose handlers read user, so onClick can ignore them while user is null;
     * any new handler that reads user must be added here.
     */
    private static boolean needsUser(int id) {
        return id == R.id.ll_mine_score || id == R.id.ll_mine_order_manager
                || id == R.id.ll_mine_shop_manager || id == R.id.ll_mine_add_commodity
                || id == R.id.ll_mine_shop_approve || id == R.id.ll_mine_shop;
    }

    /**
     * Carries no data; posting one makes onRefreshMineInfoEvent reload the profile.
     */
    public static class RefreshMineInfoEvent {

    }
}
