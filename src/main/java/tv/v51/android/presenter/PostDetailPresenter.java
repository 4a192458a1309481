/*
 * Loads one post's detail from one of two endpoints, chosen by the post type "arc" or "qun", and
 * renders it into a detail screen: author header and badges, follow and like controls, a grid of
 * selectable music tracks, and a vertical list with one view per content section. bindView must
 * run first. It wires the fixed click targets, builds the shared callbacks and sends the first
 * request, and reload later reuses those callbacks. When the post arrives, fillPost, setupMusic
 * and fillContent run in that order, and fillPost sends a second request for the author whose
 * answer sets badges, the shop button and the follow label. Audio players created along the way
 * are held in fields so release and reload can stop them.
 */
package tv.v51.android.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.api.OrderApi;
import tv.v51.android.api.QuanZiApi;
import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.model.NoticeBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.model.StringResultBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.ui.comment.CommentActivity;
import tv.v51.android.ui.common.WebViewActivity;
import tv.v51.android.ui.eco.EcoerDetailActivity;
import tv.v51.android.ui.ecosphere.EcosphereContentListActivity;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.ui.post.PostDetailActivity;
import tv.v51.android.ui.reward.RewardMoneyActivity;
import tv.v51.android.ui.reward.RewardPeopleActivity;
import tv.v51.android.ui.shop.activity.EcoerShopDetailActivity;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.GridSpacingDecoration;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.MediaListFragment;
import unnamed.ScreenUtils;
import unnamed.StringUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

/**
 * Serves as the click listener for the fixed buttons wired in bindView; cards built per section
 * use their own anonymous listeners instead.
 */
public class PostDetailPresenter implements OnClickListener {
	/**
	 * Passed to CommentActivity.launch as the request code, so the host activity can match the
	 * result that comes back.
	 */
	public static final int COMMENT_REQUEST_CODE = 200;

	private BaseActivity activity;
	private String postId;
	private String postType;
	/**
	 * Author's user id, copied from the post in fillPost and defaulted to an empty string. It
	 * feeds the author lookup, the follow request, the shop button and the head click.
	 */
	private String useId;
	private RecyclerView musicRecycler;
	private TextView attView;
	private TextView zanNumView;
	private TextView likeNumView;
	/**
	 * All text sections of the current post joined together. fillContent appends to it and reload
	 * empties it; the reward-people screen receives it.
	 */
	private String contentText = "";
	private LinearLayout contentLayout;
	/**
	 * Both come only from the constructor. For "qun" posts a subType of 0 or 2 enables the follow
	 * button, and rewardTarget is forwarded unchanged to the reward screen.
	 */
	private int rewardTarget, subType;
	private LinearLayout musicLayout;
	private MusicAdapter musicAdapter;
	private View rootView;
	private String title;
	private String shareText;
	private String sharePic;
	private String username;


	/**
	 * Looked up in fillPost just before the author request is sent, so it is already set when
	 * userCallback runs.
	 */
	private TextView shopView;
	private TextView locationView;
	/**
	 * The initial follow action for circle cards. Each card keeps its own copy, set to 2 when the
	 * circle is not followed and 3 when it is, and each response updates that copy.
	 */
	private int followStatus = 1;
	/**
	 * Loaded once in bindView and shared by every "chain" section; its bounds are set again each
	 * time it is placed.
	 */
	private Drawable externalLinkIcon;
	private ApiCallback<UserBean> userCallback;
	/**
	 * Last post that loaded successfully. A failed load leaves it unchanged, and it is null until
	 * the first success.
	 */
	private PostBean post;
	private ApiCallback<List<PostBean>> postCallback;
	private ApiCallback<StringResultBean> attCallback;
	private ThumbUpPresenter zanHelper;
	/**
	 * Track currently bound to musicPlayer. playMusic compares it by reference, reload resets it
	 * to null, and its id goes to the reward screen.
	 */
	private SectionBean selectedMusic;
	/**
	 * One player shared by every track in the music grid. It is created lazily and registered with
	 * the activity only once.
	 */
	private AudioPlayPresenter musicPlayer;
	private ViewGroup musicHintLayout;
	/**
	 * Most recent content audio player; the list below holds every one created since the last
	 * reload.
	 */
	private AudioPlayPresenter detailAudioPlayer;
	private List<AudioPlayPresenter> detailAudioPlayers = new ArrayList<AudioPlayPresenter>();


	/**
	 * Only stores its arguments; no view is touched and no request is sent until bindView.
	 */
	public PostDetailPresenter(BaseActivity activity, String postId, String postType, int rewardTarget,
			int subType) {
		this.activity = activity;
		this.postId = postId;
		this.postType = postType;
		this.rewardTarget = rewardTarget;
		this.subType = subType;
	}

	/**
	 * zanNumView and the comment button are found through the activity instead of the passed view,
	 * so they may sit outside this root. The callbacks are created here because both requests
	 * depend on them.
	 */
	public void bindView(View view) {
		rootView = view;
		externalLinkIcon = activity.getResources().getDrawable(R.drawable.ic_comment_external_link);
		//会员标志
		ImageView vipView = ViewFinder.find(view, R.id.iv_post_detail_vip);
		zanNumView = ViewFinder.findInActivity(activity, R.id.tv_post_detail_zan_num);
		likeNumView = ViewFinder.find(view, R.id.tv_post_detail_like_num);
		ViewFinder.find(view, R.id.tv_post_detail_reward).setOnClickListener(this);

		ViewFinder.findInActivity(activity, R.id.tv_post_detail_comment).setOnClickListener(this);
		ViewFinder.find(view, R.id.tv_post_detail_reward_num).setOnClickListener(this);
		likeNumView.setOnClickListener(this);
		zanNumView.setOnClickListener(this);
		ViewFinder.find(view, R.id.tv_media_detail_go_shop).setOnClickListener(this);

		locationView = ViewFinder.find(rootView, R.id.tv_post_location);

		attView = ViewFinder.find(view, R.id.tv_post_detail_att);

		// The follow button is shown and made clickable only for "qun" posts with subType 0 or 2;
		// otherwise it keeps its layout state and has no listener.
		if ("qun".equals(postType)) {
			//只有查看的是自媒体才要判断用户类型
			if (subType == 0 || subType == 2) {
				//只有自媒体才显示关注
				attView.setVisibility(View.VISIBLE);
				attView.setOnClickListener(this);
			}
		}

		// A result counts only if the list is non-empty and its first element is not null. Only
		// then is post replaced and are the three fill steps run, in that order. The load-finished
		// event is posted either way.
		postCallback = new ApiCallback<List<PostBean>>() {
			@Override
			public void onSuccess(List<PostBean> result) {
				boolean success = result != null && result.size() > 0;
				if (success) {
					final PostBean p = result.get(0);
					if (p != null) {
						post = p;
						fillPost(p);
						setupMusic(p);
						fillContent(p);
					}
				}
				EventBus.getDefault().post(new PostDetailActivity.PostLoadFinishEvent());
				L.e("ACTION_ZIMEITDETAIL API onApiResult 发送Eventbus成功");
			}

			@Override
			public void onFailure(ApiError error) {
				// On failure each step receives an empty PostBean, so text fields fall back to
				// empty strings and counts to "0", while music and content are left empty. The
				// post field keeps its previous value.
				fillPost(new PostBean());
				setupMusic(new PostBean());
				fillContent(new PostBean());

				EventBus.getDefault().post(new PostDetailActivity.PostLoadFinishEvent());
				L.e("ACTION_ZIMEITDETAIL API onApiError 发送Eventbus成功 \n " + error.message + "\n" + error.code);
			}
		};
		// Badge precedence: ifguan 1 first, then ifzhuan "1", then ifzhuan "2", then the ifmaster
		// and ifvip check. Example: ifguan "0", ifzhuan null, ifmaster "1" and ifvip 1 give the
		// blue master badge and a visible shop button.
		userCallback = new ApiCallback<UserBean>() {
			@Override
			public void onSuccess(UserBean result) {
				int ifguan = IntUtils.toInt(result.ifguan);//是否是七彩天下会员（1代表是）
				String ifmaster = "0";//是否是生态大师（1代表是）
				if (result.ifmaster != null) {
					ifmaster = result.ifmaster;
				}
				String ifzhuan = "0";//是否是专家（1或者2代表是专家）
				if (result.ifzhuan != null) {
					ifzhuan = result.ifzhuan;
				}

				int ifvip = IntUtils.toInt(result.ifvip);//是否开通了电商 1开通

				if (ifguan == 1) {//七彩天下
					vipView.setVisibility(View.VISIBLE);
					vipView.setImageResource(R.drawable.ic_ecoer_vip_red);
				} else if ("1".equals(ifzhuan)) {
					vipView.setVisibility(View.VISIBLE);
					vipView.setImageResource(R.drawable.vip_zhuan);

				} else if ("2".equals(ifzhuan)) {
					vipView.setVisibility(View.VISIBLE);
					vipView.setImageResource(R.drawable.vip_zhuan_2);

				} else if ("0".equals(ifmaster)) {
					if (ifvip == 1) {
						vipView.setVisibility(View.VISIBLE);
						vipView.setImageResource(R.drawable.ic_ecoer_vip_yellow);

					} else {
						vipView.setVisibility(View.GONE);
					}
				} else {
					vipView.setVisibility(View.VISIBLE);
					vipView.setImageResource(R.drawable.ic_ecoer_master_blue);
				}

				//是否开启了商店功能(0否，1是)
				if (ifvip == 1) {
					shopView.setVisibility(View.VISIBLE);
				} else {
					shopView.setVisibility(View.GONE);
				}

				// The author counts as followed when ifguanshop is "1" or "2"; any other value,
				// null included, shows the follow label.
				if ("1".equals(result.ifguanshop) || "2".equals(result.ifguanshop)) {
					updateAttention(true);
				} else {
					updateAttention(false);
				}
			}

			@Override
			public void onFailure(ApiError error) {
				//未加载到会员信息先不显示标志
				vipView.setVisibility(View.GONE);
			}
		};
		// For a postType other than "arc" or "qun" no request is sent, so neither callback fires
		// and the load-finished event is never posted.
		String token = UserSession.getInstance().getToken(activity);
		if ("arc".equals(postType)) {
			QuanZiApi.request("quanzidetail", postCallback, token, postId);
		} else if ("qun".equals(postType)) {
			ZimeitiApi.request("zimeitdetail", postCallback, token, postId);
		}
	}

	/**
	 * Stops videos, every content audio player and the music player. This method does not clear
	 * the list.
	 */
	public void release() {
		JCVideoPlayer.releaseAllVideos();
		for (AudioPlayPresenter player : detailAudioPlayers) {
			player.stop();
			player.release();
		}
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
		}
	}

	public void reload(String postId) {
		// postCallback is set in bindView, so reload does nothing before that. contentLayout is
		// set only after a post with content has been filled.
		if (postCallback == null)
			return;
		this.postId = postId;
		if (contentLayout != null)
			contentLayout.removeAllViews();
		// fillContent only appends to contentText, so it must be emptied before the new post is
		// filled.
		contentText = "";
		selectedMusic = null;
		// Every bound content audio player is stopped here before the new content creates others.
		for (AudioPlayPresenter player : detailAudioPlayers) {
			player.stop();
			player.release();
		}
		// Cleared after release so the players the new content creates do not mix with the stopped
		// ones.
		detailAudioPlayers.clear();
		String token = UserSession.getInstance().getToken(activity);
		if ("arc".equals(postType)) {
			QuanZiApi.request("quanzidetail", postCallback, token, this.postId);
		} else if ("qun".equals(postType)) {
			ZimeitiApi.request("zimeitdetail", postCallback, token, this.postId);
		}
	}

	public PostBean getPost() {
		return post;
	}

	/**
	 * Null fields become empty strings, so the equals calls and setText calls that follow always
	 * get a string. The first title view shows the author name and the second shows the post
	 * title.
	 */
	private void fillPost(PostBean post) {
		title = post.title == null ? "" : post.title;
		shareText = post.fentext == null ? "" : post.fentext;
		sharePic = post.fenpic == null ? "" : post.fenpic;
		useId = post.useid == null ? "" : post.useid;
		username = post.username == null ? "" : post.username;
		shopView = ViewFinder.find(rootView, R.id.tv_media_detail_go_shop);

		TextView titleText = ViewFinder.find(rootView, R.id.tv_post_detail_title);
		TextView titleText1 = ViewFinder.find(rootView, R.id.tv_post_detail_title1);
		titleText.setText(username);
		titleText1.setText(title);

		// The location row is hidden when the location is null or equals the literal 不详.
		if (post.location == null || "不详".equals(post.location)) {
			locationView.setVisibility(View.GONE);
		} else {
			locationView.setText(post.location);
			locationView.setVisibility(View.VISIBLE);
		}

		String token = UserSession.getInstance().getToken(activity);
		// The author request is sent on every fill, and its callback uses shopView, which must be
		// found before this line.
		CommonApi.request("getinfobyid", userCallback, token, useId, "1");
		CircularImageView headView = ViewFinder.find(rootView, R.id.civ_post_detail_head);
		String url = ImageUrlBuilder.build(post.faceimg);
		ImageLoader.getInstance().loadImage(headView, url);
		headView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EcoerDetailActivity.start(activity, useId);
			}
		});

		// "qun" posts hide the count row, show the type row and the publish time, and use only
		// zanNumView for likes.
		if ("qun".equals(postType)) {//自媒体才如下处理

			RelativeLayout infoLayout = ViewFinder.find(rootView, R.id.rl_post_detail_num);
			RelativeLayout mediaAtlas_layout = ViewFinder.find(rootView, R.id.rl_medai_detail_type);
			infoLayout.setVisibility(View.GONE);
			mediaAtlas_layout.setVisibility(View.VISIBLE);

			TextView time = ViewFinder.find(rootView, R.id.tv_post_detail_time);
			// create_time is a string of seconds turned into milliseconds; for example "1500"
			// gives 1500000. A null value gives 0.
			long create_time = Long.valueOf(post.create_time == null ? "0" : post.create_time) * 1000;
			String timeDiff = IntUtils.formatTime(create_time);
			time.setVisibility(View.VISIBLE);
			time.setText(activity.getString(R.string.media_detail_time, timeDiff));

			String my_useId = UserSession.getInstance().getUserId(activity);
			// useId is never null here because of the defaulting above, so the follow button is
			// hidden whenever the viewer is the author.
			if (useId.equals(my_useId)) {
				//自己发布的也要隐藏档
				attView.setVisibility(View.GONE);
			}
			String zangCount = post.ding == null ? "0" : post.ding;
			zanNumView.setText(zangCount);
			// A new ThumbUpPresenter is seeded with the current count on every fill, so later like
			// clicks start from the newest count.
			zanHelper = new ThumbUpPresenter(zangCount);
			zanHelper.updateLikeViews(activity, zanNumView, null, "1".equals(post.ifzan));

			TextView tv_zmt_label1 = ViewFinder.find(rootView, R.id.tv_medai_att_item_label1);
			TextView tv_zmt_label2 = ViewFinder.find(rootView, R.id.tv_medai_att_item_label2);
			TextView tv_zmt_label3 = ViewFinder.find(rootView, R.id.tv_medai_att_item_label3);
			MediaListFragment.bindCategoryLabels(activity, post.tags, tv_zmt_label1, tv_zmt_label2, tv_zmt_label3);
		} else if ("arc".equals(postType)) {
			//此处判断圈子类型
			setCommentNum(post.pinglunnum == null ? "0" : post.pinglunnum);
			TextView view_number = ViewFinder.find(rootView, R.id.tv_post_detail_scan_num);
			view_number.setText(post.view == null ? "0" : post.view);
			String zangCount = post.count == null ? "0" : post.count;
			zanHelper = new ThumbUpPresenter(zangCount);
			zanHelper.updateLikeViews(activity, zanNumView, likeNumView, "1".equals(post.ifzan));
		}
	}

	/**
	 * Public so the host can refresh the count, for example after a comment is posted.
	 */
	public void setCommentNum(String comentnum) {
		TextView comment_number = ViewFinder.find(rootView, R.id.tv_post_detail_comment_num);
		comment_number.setText(activity.getString(R.string.ecosphere_content_common, comentnum));
	}

	/**
	 * With no audio the grid is emptied but the music layout's visibility is left as it is. The
	 * hint text swaps its "￥" character for a pay icon through an ImageSpan.
	 */
	private void setupMusic(final PostBean post) {
		if (post.audio == null || post.audio.size() <= 0) {
			if (musicAdapter != null) {
				musicAdapter.setData(new ArrayList<SectionBean>());
			}
			return;
		}
		musicLayout = ViewFinder.find(rootView, R.id.ll_post_play_music);
		musicLayout.setVisibility(View.VISIBLE);
		musicHintLayout = ViewFinder.find(rootView, R.id.ll_pay_music_hint);
		TextView hintView = ViewFinder.find(musicHintLayout, R.id.tv_pay_music_hint);
		String hint = activity.getString(R.string.post_detail_pay_music_hint2);
		SpannableString sp = new SpannableString(hint);
		int index = hint.indexOf("￥");
		sp.setSpan(new ImageSpan(activity, R.drawable.ic_music_pay), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		hintView.setText(sp);
		// The RecyclerView is set up only the first time, so a reload does not add the spacing
		// decoration twice.
		if (musicRecycler == null) {
			musicRecycler = ViewFinder.find(rootView, R.id.rv_post_detail_music);
			musicRecycler.addItemDecoration(new GridSpacingDecoration(activity, 12, 15));
			GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
			musicRecycler.setLayoutManager(layoutManager);
			musicAdapter = new MusicAdapter(activity);
			musicRecycler.setAdapter(musicAdapter);
		}
		musicAdapter.setData(post.audio);
		// The shared player is stopped before it is bound to the new first track, so the old track
		// does not keep playing.
		if (musicPlayer != null) {
			musicPlayer.stop();
		}
		if (musicPlayer == null) {
			musicPlayer = new AudioPlayPresenter();
			activity.registerComponent(musicPlayer);
		}
		// Binds the first track straight away. Later, when the grid binds the row at
		// selectedIndex, playMusic binds again only if selectedMusic refers to another section.
		musicPlayer.bind(activity, musicLayout, post.audio.get(0), false);
	}

	/**
	 * content1 is used as a fallback when content2 is absent. Each known section type adds one
	 * view with an 8dp top margin, set after addView on the params the view then holds; sections
	 * of any other type are skipped.
	 */
	private void fillContent(PostBean post) {
		L.e("PostBean to string is : " + new Gson().toJson(post.content2));
		if (post.content2 == null) {//先将content1列表放置content2列表中
			post.content2 = post.content1;
		}
		// A post with no sections leaves contentLayout unset, so later reload calls have no views
		// to clear.
		if (post.content2 == null || post.content2.size() <= 0)
			return;
		contentLayout = ViewFinder.find(rootView, R.id.ll_post_content);
		LayoutInflater inflater = LayoutInflater.from(contentLayout.getContext());
		final int margin_8dp = IntUtils.dpToPx(activity, 8);
		for (final SectionBean sectionBean : post.content2) {
			if ("text".equals(sectionBean.type)) {
				TextView textView = (TextView) inflater.inflate(R.layout.item_common_detail_text, contentLayout, false);
				String text = sectionBean.text;
				textView.setText(text);
				textView.setTextColor(ContextCompat.getColor(activity, R.color.grey_999999));
				contentLayout.addView(textView);
				{
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
					params.topMargin = margin_8dp;
				}
				// Only text sections add to contentText, and null text adds nothing.
				contentText += (sectionBean.text == null ? "" : sectionBean.text);
			} else if ("image".equals(sectionBean.type)) {
				ImageView imageView = (ImageView) inflater.inflate(R.layout.item_common_detail_image, contentLayout, false);
				contentLayout.addView(imageView);
				{
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
					params.topMargin = margin_8dp;
				}
				String url = ImageUrlBuilder.build(sectionBean.url);
				ImageLoader.getInstance().loadFitWidthImage(imageView, url);
			} else if ("audio".equals(sectionBean.type)) {
				View audioView = inflater.inflate(R.layout.item_common_detail_audio, contentLayout, false);
				if (sectionBean.thumb != null) {
					ImageView imageView = ViewFinder.find(audioView, R.id.ic_post_detail_audio);
					String url = ImageUrlBuilder.build(sectionBean.thumb);
					ImageLoader.getInstance().loadImageWithColorPlaceholder(imageView, url);
				}
				// Each audio section gets its own player. The field keeps only the last one, and
				// the list keeps all of them for release and reload.
				detailAudioPlayer = new AudioPlayPresenter();
				detailAudioPlayers.add(detailAudioPlayer);
				detailAudioPlayer.bind(activity, audioView, sectionBean, false);
				activity.registerComponent(detailAudioPlayer);
				contentLayout.addView(audioView);
				{
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) audioView.getLayoutParams();
					params.topMargin = margin_8dp;
				}
			} else if ("video".equals(sectionBean.type)) {
				// Video sections without a url are skipped. Both branches below build the url
				// through ImageUrlBuilder and size the player the same way, with the aspect ratio
				// never below 5/6.
				if (sectionBean.url == null)
					continue;//没有即跳过
				if (sectionBean.url.startsWith("http://")) {
					String videoUrl = ImageUrlBuilder.build(sectionBean.url);

					JCVideoPlayerStandard jcVideoPlayer = (JCVideoPlayerStandard) inflater.inflate(R.layout.item_common_detail_video, contentLayout, false);

					if (!StringUtils.isEmpty(sectionBean.width) && !StringUtils.isEmpty(sectionBean.height)) {
						// The float cast comes before the division so the ratio keeps its
						// fraction. Width "1080" and height "1920" give 0.5625, which is raised to
						// 5/6; width "1920" and height "1080" give about 1.78, which is used as
						// is. Only the height is changed.
						float ratio = (float) Integer.parseInt(sectionBean.width) / Integer.parseInt(sectionBean.height);
						L.e("-----ratio-------", ratio);
						if (ratio < 5f / 6f) {
							ratio = 5f / 6f;
						}
						int[] widthAndHeight = ScreenUtils.getSizeByRatio(ratio);
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) jcVideoPlayer.getLayoutParams();
						params.height = widthAndHeight[1];
					}

					// The player is set up with an empty title; its thumbnail is loaded only when
					// the section has one.
					jcVideoPlayer.setUp(videoUrl, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
					if (sectionBean.thumb != null) {
						String thumbUrl = ImageUrlBuilder.build(sectionBean.thumb);
						ImageLoader.getInstance().loadImageFromEmpty(jcVideoPlayer.thumbImageView, thumbUrl);
					}
					contentLayout.addView(jcVideoPlayer);
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) jcVideoPlayer.getLayoutParams();
					params.topMargin = margin_8dp;
				} else {
					String videoUrl = ImageUrlBuilder.build(sectionBean.url);

					JCVideoPlayerStandard jcVideoPlayer = (JCVideoPlayerStandard) inflater.inflate(R.layout.item_common_detail_video, contentLayout, false);
					if (!StringUtils.isEmpty(sectionBean.width) && !StringUtils.isEmpty(sectionBean.height)) {
						// Same clamping as the other branch, except the clamped value goes
						// straight into the size call instead of back into ratio.
						float ratio = (float) Integer.parseInt(sectionBean.width) / Integer.parseInt(sectionBean.height);
						L.e("-----ratio-------", ratio);
						int[] widthAndHeight;
						if (ratio < 5f / 6f) {
							widthAndHeight = ScreenUtils.getSizeByRatio(5f / 6f);
						} else {
							widthAndHeight = ScreenUtils.getSizeByRatio(ratio);
						}
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) jcVideoPlayer.getLayoutParams();
						params.height = widthAndHeight[1];
					}
					jcVideoPlayer.setUp(videoUrl, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
					if (sectionBean.thumb != null) {
						String thumbUrl = ImageUrlBuilder.build(sectionBean.thumb);
						ImageLoader.getInstance().loadImageFromEmpty(jcVideoPlayer.thumbImageView, thumbUrl);
					}
					contentLayout.addView(jcVideoPlayer);
					{
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) jcVideoPlayer.getLayoutParams();
						params.topMargin = margin_8dp;
					}
				}
			} else if ("zimeiti".equals(sectionBean.type)) {
				// The cover comes from the first nested section that is an image (its url), an
				// audio or a video (their thumb), whichever comes first. The description is the
				// text of the last nested text section, because the second loop overwrites it each
				// time. Both stay empty when there are no nested sections.
				String img_url = "";
				String discription = "";
				if (sectionBean.content2 != null) {
					L.e("-----------content2----------" + new Gson().toJson(sectionBean.content2));

					for (SectionBean i_sectionBean : sectionBean.content2) {
						if (IntUtils.toSafeString(i_sectionBean.type).equals("image")) {
							img_url = i_sectionBean.url;
							break;
						} else if (IntUtils.toSafeString(i_sectionBean.type).equals("audio")) {
							img_url = i_sectionBean.thumb;
							break;
						} else if (IntUtils.toSafeString(i_sectionBean.type).equals("video")) {
							img_url = i_sectionBean.thumb;
							break;
						}
					}

					for (SectionBean i_sectionBean : sectionBean.content2) {
						discription = IntUtils.toSafeString(i_sectionBean.type).equals("text") ? IntUtils.toSafeString(i_sectionBean.text) : discription;
					}
				}
				RelativeLayout Eco = (RelativeLayout) inflater.inflate(R.layout.item_search_result, contentLayout, false);
				ImageView cover = (ImageView) Eco.findViewById(R.id.search_result_cover);

				LinearLayout context_layout = (LinearLayout) Eco.findViewById(R.id.search_result_context_layout);
				LinearLayout context_layout_at = (LinearLayout) Eco.findViewById(R.id.search_result_context_layout_at);
				LinearLayout context_layout_product = (LinearLayout) Eco.findViewById(R.id.search_result_context_layout_product);
				TextView title_tv = (TextView) Eco.findViewById(R.id.search_result_title);
				TextView context = (TextView) Eco.findViewById(R.id.search_result_context);
				TextView attention = (TextView) Eco.findViewById(R.id.search_result_attention);

				title_tv.setText(sectionBean.title);
				L.e("-----------img_url----------", img_url);

				// The cover path is appended to a fixed host prefix, so an empty img_url asks for
				// the bare prefix.
				ImageLoader.getInstance().loadImage(cover, "http://www.media.example" + img_url);
				context.setText(discription);
				attention.setVisibility(View.GONE);
				context_layout.setVisibility(View.VISIBLE);
				context_layout_at.setVisibility(View.GONE);
				context_layout_product.setVisibility(View.GONE);

				contentLayout.addView(Eco);

				{
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) Eco.getLayoutParams();
					params.topMargin = margin_8dp;
				}
				Eco.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens media detail with the outer post and this section's zid.
						MediaDetailActivity.start(activity, 0, post, sectionBean.zid, "1");
					}
				});
			} else if ("quanzi".equals(sectionBean.type)) {//查看生态圈
				// A circle card shows the circle name, notice and image, and its follow button
				// toggles the follow state of that circle only.
				RelativeLayout Eco = (RelativeLayout) inflater.inflate(R.layout.item_search_result, contentLayout, false);
				ImageView cover = (ImageView) Eco.findViewById(R.id.search_result_cover);

				LinearLayout context_layout = (LinearLayout) Eco.findViewById(R.id.search_result_context_layout);
				LinearLayout context_layout_at = (LinearLayout) Eco.findViewById(R.id.search_result_context_layout_at);

				TextView title_tv = (TextView) Eco.findViewById(R.id.search_result_title_at);
				TextView context = (TextView) Eco.findViewById(R.id.search_result_context_at);
				TextView attention = (TextView) Eco.findViewById(R.id.search_result_attention);
				LinearLayout context_layout_product = (LinearLayout) Eco.findViewById(R.id.search_result_context_layout_product);

				// A one-element array lets the listener and its callback change the card's status.
				// It starts at followStatus and is overwritten below from ifguan; it stays at the
				// initial value when ifguan is neither "1" nor "0".
				final int[] cardFollowStatus = {followStatus};
				attention.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String token = UserSession.getInstance().getToken(activity);
						// The request sends the card's current follow status. The reply notice
						// decides the new label: "取消圈子关注" means the user unfollowed.
						QuanZiApi.request("guanzhucate", new ApiCallback<NoticeBean>() {

							@Override
							public void onSuccess(NoticeBean result) {
								if (result.notice.equals("取消圈子关注")) {
									attention.setText(R.string.ecoer_detail_follow);

									attention.setBackgroundResource(R.drawable.bg_btn_red_selector);
									cardFollowStatus[0] = 2;
								} else {
									attention.setText(R.string.ecoer_detail_followed);
									attention.setBackgroundResource(R.drawable.bg_ecosphere_search);
									cardFollowStatus[0] = 3;
								}

							}

							@Override
							public void onFailure(ApiError error) {

							}
						}, token, sectionBean.id, cardFollowStatus[0]);
					}
				});


				title_tv.setText(sectionBean.quanname);

				ImageLoader.getInstance().loadImage(cover, "http://www.media.example" + sectionBean.quanimg);
				context.setText(sectionBean.quannotice);
				// ifguan "1" starts the card as followed with status 3, and "0" starts it as not
				// followed with status 2.
				if (sectionBean.ifguan.equals("1")) {
					attention.setText(R.string.ecoer_detail_followed);
					attention.setBackgroundResource(R.drawable.bg_ecosphere_search);
					cardFollowStatus[0] = 3;
				} else if (sectionBean.ifguan.equals("0")) {
					attention.setText(R.string.ecoer_detail_follow);
					attention.setBackgroundResource(R.drawable.bg_btn_red_selector);
					cardFollowStatus[0] = 2;
				}
				attention.setVisibility(View.VISIBLE);
				context_layout.setVisibility(View.GONE);
				context_layout_product.setVisibility(View.GONE);
				context_layout_at.setVisibility(View.VISIBLE);

				contentLayout.addView(Eco);
				{
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) Eco.getLayoutParams();
					params.topMargin = margin_8dp;
				}

				Eco.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// This local post hides the outer one; it carries only the circle's fields
						// needed by the list screen.
						PostBean post = new PostBean();
						post.id = sectionBean.id;
						post.quanimg = sectionBean.quanimg;
						post.quanname = sectionBean.quanname;
						post.quannotice = sectionBean.quannotice;
						post.creatid = sectionBean.creatid;
						EcosphereContentListActivity.launch(activity, post, false);
					}
				});
			} else if ("product".equals(sectionBean.type)) {
				// Product card: shows the product name, image and price, and opens the product by
				// id when tapped.
				RelativeLayout Eco = (RelativeLayout) inflater.inflate(R.layout.item_search_result, contentLayout, false);

				ImageView cover = (ImageView) Eco.findViewById(R.id.search_result_cover);

				LinearLayout context_layout = (LinearLayout) Eco.findViewById(R.id.search_result_context_layout);
				LinearLayout context_layout_at = (LinearLayout) Eco.findViewById(R.id.search_result_context_layout_at);

				TextView attention = (TextView) Eco.findViewById(R.id.search_result_attention);
				LinearLayout context_layout_product = (LinearLayout) Eco.findViewById(R.id.search_result_context_layout_product);

				TextView title_tv = (TextView) Eco.findViewById(R.id.search_result_title_product);
				TextView context = (TextView) Eco.findViewById(R.id.search_result_context_product);

				title_tv.setText(sectionBean.proname);

				ImageLoader.getInstance().loadImage(cover, "http://www.media.example" + sectionBean.proimg);
				// The price is shown after a "￥ " prefix; a null price shows as the text null.
				context.setText("￥ " + sectionBean.price);

				attention.setVisibility(View.GONE);
				context_layout.setVisibility(View.GONE);
				context_layout_at.setVisibility(View.GONE);
				context_layout_product.setVisibility(View.VISIBLE);

				contentLayout.addView(Eco);
				{
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) Eco.getLayoutParams();
					params.topMargin = margin_8dp;
				}

				Eco.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ProductDetailActivity.startById(activity, sectionBean.id, null);

					}
				});
			} else if ("chain".equals(sectionBean.type)) {
				// The label is fixed text, and the link itself, taken from the section's text,
				// opens in WebViewActivity on tap.
				TextView textView = (TextView) inflater.inflate(R.layout.item_common_detail_text, contentLayout, false);
				externalLinkIcon.setBounds(0, 0, externalLinkIcon.getMinimumWidth(), externalLinkIcon.getMinimumHeight());
				textView.setText("外部链接");
				int r = 231, g = 165, b = 25;
				textView.setTextColor(Color.rgb(r, g, b));
				textView.setCompoundDrawables(externalLinkIcon, null, null, null);
				contentLayout.addView(textView);
				{
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
					params.topMargin = margin_8dp;
				}

				textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						WebViewActivity.start(activity, sectionBean.text, "1");

					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_post_detail_att:
				String token = UserSession.getInstance().getToken(activity);
				// The token is read before the login check; nothing is sent unless requireLogin
				// returns true.
				boolean hasUserId = UserSession.requireLogin(activity);
				if (!hasUserId) {
					return;
				}
				attCallback = new ApiCallback<StringResultBean>() {
					@Override
					public void onSuccess(StringResultBean result) {
						// A notice equal to 取消关注成功 means the author is now unfollowed; any other
						// notice shows the followed label. Failures change nothing.
						boolean att = !"取消关注成功".equals(result.notice);
						updateAttention(att);
					}

					@Override
					public void onFailure(ApiError error) {
					}
				};
				OrderApi.request("guanzhu", attCallback, token, useId);
				break;

			case R.id.tv_media_detail_go_shop:
				EcoerShopDetailActivity.startShopDetail(activity, null, useId);
				break;
			case R.id.tv_post_detail_reward:
				// The selected track's id is sent when one is selected, otherwise null.
				RewardMoneyActivity.start(activity, rewardTarget, postId, selectedMusic == null ? null
						: selectedMusic.id, postType);
				break;
			case R.id.tv_post_detail_reward_num:
				RewardPeopleActivity.start(activity, postId, postType, contentText, title, username);
				break;
			case R.id.tv_post_detail_zan_num:
				// zanHelper is null until fillPost has run, so taps before the first load do
				// nothing. "arc" posts update both like views; other posts update only the count.
				if (zanHelper != null) {
					if ("arc".equals(postType)) {
						zanHelper.likeCircle(activity, postId, zanNumView, likeNumView);
					} else {
						zanHelper.likeSelf(activity, postId, zanNumView);
					}

				}
				break;
			case R.id.tv_post_detail_like_num:
				if (zanHelper != null) {
					// This view always uses the circle like, whatever the post type.
					zanHelper.likeCircle(activity, postId, zanNumView, likeNumView);
				}
				break;
			case R.id.tv_post_detail_comment:
				if (UserSession.requireLogin(activity)) {
					// The comment screen gets 0 for "arc" posts and 1 for any other type, and only
					// after a successful login check.
					if ("arc".equals(postType)) {
						CommentActivity.launch(activity, 0, postId, COMMENT_REQUEST_CODE);
					} else {
						CommentActivity.launch(activity, 1, postId, COMMENT_REQUEST_CODE);
					}

				}
				break;
		}
	}

	public String getTitle() {

		return title;
	}


	public String getShareText() {
		return shareText;
	}

	public String getSharePic() {
		return sharePic;
	}

	/**
	 * Called after a payment succeeds. It marks the selected track as paid, so its pay icon
	 * disappears on the redraw, and shows the player instead of the pay hint. It does nothing if
	 * no track is selected or the grid was never built.
	 */
	public void onMusicPaid() {
		if (selectedMusic != null && musicAdapter != null) {
			selectedMusic.ifshang = "1";
			musicAdapter.notifyDataSetChanged();
			musicLayout.setVisibility(View.VISIBLE);
			musicHintLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches the author follow button between its followed and not-followed text, background and
	 * color.
	 */
	private void updateAttention(boolean att) {
		if (att) {
			attView.setText(activity.getString(R.string.ecoer_detail_followed));
			attView.setBackgroundResource(R.drawable.bg_ecosphere_search);
			attView.setTextColor(ContextCompat.getColor(activity, R.color.grey_b3b3b3));
		} else {
			attView.setText(activity.getString(R.string.common_attention));
			attView.setBackgroundResource(R.drawable.bg_btn_red_line);
			attView.setTextColor(ContextCompat.getColor(activity, R.color.red_e84064));
		}
	}

	/**
	 * selectedIndex is the highlighted row, starting at 0. Binding that row also calls playMusic,
	 * which is how the first track becomes selectedMusic.
	 */
	private class MusicAdapter extends BaseRecyclerAdapter<SectionBean> {

		private int selectedIndex = 0;

		public MusicAdapter(Context context) {
			super(context, R.layout.item_post_music);
		}

		@Override
		protected void bindItem(ViewHolder holder, final SectionBean section, final int position) {
			RelativeLayout layout = holder.getView(R.id.rl_music_item);
			final TextView nameView = holder.getView(R.id.tv_music_name);
			ImageView iv_music_pay = holder.getView(R.id.iv_music_pay);
			String name = section.yinname == null ? "" : section.yinname;
			// A null type counts as "1", a free track. Other types show the pay icon unless
			// ifshang is "1".
			final String type = section.type == null ? "1" : section.type;
			nameView.setText(name);

			if ("1".equals(type)) {
				iv_music_pay.setVisibility(View.GONE);
			} else {
				if ("1".equals(section.ifshang)) {
					iv_music_pay.setVisibility(View.GONE);

				} else {
					iv_music_pay.setVisibility(View.VISIBLE);
				}

			}
			L.e(">>> " + selectedIndex + ", " + position);
			if (selectedIndex == position) {//代表为已选歌曲
				nameView.setTextColor(Color.WHITE);
				layout.setBackgroundResource(R.drawable.bg_btn_red);
				playMusic(type, section, position);
			} else {
				nameView.setTextColor(ContextCompat.getColor(context, R.color.black_808080));
				layout.setBackgroundResource(R.drawable.bg_btn_grey_e5e5e5_with_border);
			}

			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plays the tapped track, then redraws every row so the highlight moves to it.
					playMusic(type, section, position);
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * Acts only when a different section is chosen, so re-binding the selected row does not
		 * restart it. Example: tapping row 2 binds that track, sets selectedIndex to 2, and the
		 * redraw calls this again for row 2 as a no-op.
		 */
		private void playMusic(String type, SectionBean section, int position) {
			if (selectedMusic != section) {
				selectedMusic = section;
				if (musicPlayer != null) {
					musicPlayer.stop();
				}
				if (musicPlayer == null) {
					musicPlayer = new AudioPlayPresenter();
					activity.registerComponent(musicPlayer);
				}
				musicPlayer.bind(activity, musicLayout, section, false);
				//把支付跟不支付的歌曲页面区别开来，音乐种类支付和不支付都要显示
				if ("1".equals(type)) {
					musicHintLayout.setVisibility(View.GONE);
					musicLayout.setVisibility(View.VISIBLE);
				} else {
					if ("1".equals(section.ifshang)) {
						musicHintLayout.setVisibility(View.GONE);
						musicLayout.setVisibility(View.VISIBLE);
					} else {
						musicHintLayout.setVisibility(View.VISIBLE);
						musicLayout.setVisibility(View.GONE);
					}
				}

				// Updated last so the next redraw highlights this row.
				selectedIndex = position;
			}
		}
	}
}
