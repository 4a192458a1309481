/*
 * Fills a user detail screen from a UserBean and reacts to taps on it. bindUser must run before
 * any tap is handled: it stores the user, decides whether the viewed user is the logged-in one,
 * caches the follow button and count views, and registers this object as their click listener.
 * onClick then works from that stored state. The follow button sends one toggle request, and the
 * reply text decides whether the screen shows followed or unfollowed. The count views open
 * FollowOrFanListActivity, and the fan count kept in user.fensinum is edited locally after each
 * reply so its label stays current without a reload.
 */
package tv.v51.android.ui.eco;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.base.BaseActivity2;
import tv.v51.android.model.StringResultBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.ui.eco.view.TabPopup;
import tv.v51.android.ui.mine.edit.EditInformationActivity;

import unnamed.ImageLoader;
import unnamed.UserSession;
import unnamed.ScreenUtils;
import unnamed.ImageUrlBuilder;
import unnamed.ViewFinder;
import unnamed.IntUtils;

/**
 * 主播详情(包含自己的信息)
 */
public class EcoerDetailFragment extends BaseActivity2 implements View.OnClickListener {

    private UserBean user;
    private boolean isSelf;
    /**
     * Holds the ifguanshop value captured in bindUser; the follow callback reads it to choose
     * between the mutual label and the plain followed label.
     */
    private String followStatus; // 标记关注状态
    private Button followButton; // 关注按钮
    /**
     * A new callback is built and stored here on every follow tap, replacing the previous one.
     */
    private BaseApiCallback<StringResultBean> followRequest; // 关注请求
    /**
     * Only created for another user's page whose erweima is non-empty; in every other case the
     * wechat button is hidden, so onClick only reaches tabPopup.show when this was set.
     */
    private TabPopup tabPopup; // 微信二维码对话框
    private TextView fanCountView; // 粉丝数量
    private TextView followCountView; // 关注数量

    public void bindUser(UserBean userBean) {
        user = userBean;
        // Compares the shown user's id with the logged-in id; the result picks between the edit
        // button and the follow and wechat buttons further down.
        isSelf = user.id.equals(UserSession.getInstance().getUserId(activity));
        ViewGroup avatarLayout = ViewFinder.find(activity, R.id.ctl_ecoer_detail_avatar);
        int[] result = ScreenUtils.getScreenSize();
        avatarLayout.getLayoutParams().height = result[1]; // 设置ctl的高为屏幕高

        CircularImageView faceImg = ViewFinder.find(activity, R.id.iv_ecoer_detail_avatar);
        ImageLoader.getInstance().loadUserAvatar(faceImg, ImageUrlBuilder.build(user.faceimg));

        TextView usernameTxt = ViewFinder.find(activity, R.id.user_name);
        ImageView vipLevelImg = ViewFinder.find(activity, R.id.tv_ecoer_detail_vip);
        TextView cityTxt = ViewFinder.find(activity, R.id.tv_ecoer_detail_city);
        TextView introTxt = ViewFinder.find(activity, R.id.tv_ecoer_detail_intro);
        followCountView = ViewFinder.find(activity, R.id.tv_ecoer_detail_follow_count);
        fanCountView = ViewFinder.find(activity, R.id.tv_ecoer_detail_fan_count);
        // Both count labels take taps on the owner's page and on other users' pages.
        followCountView.setOnClickListener(this);
        fanCountView.setOnClickListener(this);

        followButton = ViewFinder.find(activity, R.id.btn_ecoer_detail_follow);
        Button wechatButton = ViewFinder.find(activity, R.id.btn_ecoer_detail_wechat);
        Button editButton = ViewFinder.find(activity, R.id.btn_ecoer_edit_data);
        if (isSelf) { // 自己
            followButton.setVisibility(View.GONE);
            wechatButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(this);
        } else { // 主播
            editButton.setVisibility(View.GONE);
            followButton.setOnClickListener(this);
            wechatButton.setOnClickListener(this);
            // The wechat button stays visible only when a code value exists to put in the popup.
            if (!TextUtils.isEmpty(user.erweima)) {
                tabPopup = new TabPopup(activity, user.erweima);
            } else {
                wechatButton.setVisibility(View.GONE);
            }
        }

        //ifguan为1时显示红色vip图标
        int ifguan = IntUtils.parseInt(userBean.ifguan);
        //ifmaster不为0时显示蓝色图标，为空时按0处理
        String ifmaster = userBean.ifmaster == null ? "0" : userBean.ifmaster;
        //ifzhuan为1或2时显示对应的vip_zhuan图标，为空时按0处理
        String ifzhuan = userBean.ifzhuan == null ? "0" : userBean.ifzhuan;
        //ifvip为1时显示黄色vip图标
        int ifvip = IntUtils.parseInt(userBean.ifvip);
        // Badge priority: ifguan 1 wins over ifzhuan, ifzhuan "1" or "2" wins over ifmaster, and
        // ifvip is only checked when ifmaster is "0". For example, ifguan "1" with ifvip "1" shows
        // the red icon, not the yellow one.
        if (ifguan == 1) {
            vipLevelImg.setVisibility(View.VISIBLE);
            vipLevelImg.setImageResource(R.drawable.ic_ecoer_vip_red);
        } else if ("1".equals(ifzhuan)) {
            vipLevelImg.setVisibility(View.VISIBLE);
            vipLevelImg.setImageResource(R.drawable.vip_zhuan);
        } else if ("2".equals(ifzhuan)) {
            vipLevelImg.setVisibility(View.VISIBLE);
            vipLevelImg.setImageResource(R.drawable.vip_zhuan_2);
        } else {
            // For example, ifzhuan null becomes "0" and falls through to here; with ifmaster "3"
            // the blue icon shows, and with ifmaster null ("0") and ifvip "0" the badge is hidden.
            if ("0".equals(ifmaster)) {
                if (ifvip == 1) {
                    vipLevelImg.setVisibility(View.VISIBLE);
                    vipLevelImg.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                } else {
                    vipLevelImg.setVisibility(View.GONE);
                }
            } else {
                vipLevelImg.setVisibility(View.VISIBLE);
                vipLevelImg.setImageResource(R.drawable.ic_ecoer_master_blue);
            }
        }

        introTxt.setText(user.intro); // 签名
        usernameTxt.setText(user.username); // 用户名称
        // Any value other than "1" or "2" leaves the name's drawables untouched.
        if ("1".equals(user.sex)) { // 女
            usernameTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ecoer_detail_women, 0);
        } else if ("2".equals(user.sex)) { // 男
            usernameTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ecoer_detail_man, 0);
        }

        cityTxt.setText(user.address); // 城市

        // Both labels are first set to "0" and then replaced only when the field is non-empty, so
        // guanzhunum "12" shows 12, while a null or empty value keeps 0.
        followCountView.setText(activity.getString(R.string.ecoer_detail_follow_count, "0"));
        fanCountView.setText(activity.getString(R.string.ecoer_detail_fan_count, "0"));
        if (!TextUtils.isEmpty(user.guanzhunum)) {
            followCountView.setText(activity.getString(R.string.ecoer_detail_follow_count, user.guanzhunum));
        }
        if (!TextUtils.isEmpty(user.fensinum)) {
            fanCountView.setText(activity.getString(R.string.ecoer_detail_fan_count, user.fensinum));
        }

        // 1是已经关注、2是相互关注，其余为没有关注
        followStatus = user.ifguanshop;
        // The button's starting state comes from the same value that was saved in followStatus.
        if ("1".equals(user.ifguanshop)) {
            followButton.setText(R.string.ecoer_detail_followed);
            followButton.setBackgroundResource(R.drawable.bg_btn_white_border);
        } else if ("2".equals(user.ifguanshop)) {
            followButton.setText(R.string.ecoer_detail_follow_each);
            followButton.setBackgroundResource(R.drawable.bg_btn_white_border);
        } else {
            followButton.setText(R.string.ecoer_detail_follow);
            followButton.setBackgroundResource(R.drawable.bg_btn_red_white_border);
        }
    }


    @Override
    public void onClick(View v) {
        // Does nothing when no one is logged in; otherwise it sends the toggle request for the
        // shown user.
        if (v.getId() == R.id.btn_ecoer_detail_follow) { // 关注
            if (!UserSession.getInstance().isLoggedIn(activity)) {
                return; // 没有登录时不执行关注操作
            }
            followRequest = new BaseApiCallback<StringResultBean>(activity, "") {
                @Override
                public void onSuccess(StringResultBean stringResultBean) {
                    super.onSuccess(stringResultBean);
                    // The same request both follows and unfollows; only this notice text tells the
                    // callback which one happened.
                    if ("取消关注成功".equals(stringResultBean.notice)) { // 取消关注
                        followButton.setText(R.string.ecoer_detail_follow);
                        followButton.setBackgroundResource(R.drawable.bg_btn_red_white_border);
                        // Unfollow lowers the local fan count and clamps it at zero: "5" becomes
                        // 4, and "0" would give -1, which becomes 0.
                        int fan = user != null ? IntUtils.parseInt(user.fensinum) - 1 : 0;
                        fan = fan < 0 ? 0 : fan;
                        user.fensinum = String.valueOf(fan);
                        fanCountView.setText(activity.getString(R.string.ecoer_detail_fan_count, user.fensinum));
                    } else { // 关注
                        // followStatus still holds the value from bindUser, so a user who was
                        // mutual before the tap is shown as mutual again.
                        if ("2".equals(followStatus)) { // 相互关注
                            followButton.setText(R.string.ecoer_detail_follow_each);
                            followButton.setBackgroundResource(R.drawable.bg_btn_white_border);
                        } else { // 单纯关注
                            followButton.setText(R.string.ecoer_detail_followed);
                            followButton.setBackgroundResource(R.drawable.bg_btn_white_border);
                        }
                        // Follow adds one to the stored count: "5" becomes "6".
                        String fan = user != null ? String.valueOf(IntUtils.parseInt(user.fensinum) + 1) : "1";
                        user.fensinum = fan;
                        fanCountView.setText(activity.getString(R.string.ecoer_detail_fan_count, fan));
                    }
                }
            };
            String token = UserSession.getInstance().getToken(activity);
            // Sends the toggle request with the login token and the viewed user's id; the button's
            // new look is only set in onSuccess.
            OrderApi.request("guanzhu", followRequest, token, user.id);
        } else if (v.getId() == R.id.btn_ecoer_detail_wechat) { // 微聊
            tabPopup.show(v);
        } else if (v.getId() == R.id.tv_ecoer_detail_follow_count) { // 关注数量
            // A negative parsed count is clamped to 0 before being passed on as the list page's
            // initial title number.
            int count = 0;
            if (user != null) {
                count = IntUtils.parseInt(user.guanzhunum);
                count = count < 0 ? 0 : count;
            }
            // true opens the follow list, false opens the fan list; both use the viewed user's id.
            FollowOrFanListActivity.start(activity, user.id, count, true);
        } else if (v.getId() == R.id.tv_ecoer_detail_fan_count) { // 粉丝数量
            int count = 0;
            if (user != null) {
                count = IntUtils.parseInt(user.fensinum);
                count = count < 0 ? 0 : count;
            }
            FollowOrFanListActivity.start(activity, user.id, count, false);
        } else if (v.getId() == R.id.btn_ecoer_edit_data) { // 编辑资料
            EditInformationActivity.start(activity);
        }
    }
}
