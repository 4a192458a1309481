/*
 * Builds a full-width bottom dialog that shares one item, named by contentType and contentId,
 * through the social sharing SDK. The dialog also offers report, collect, edit and delete actions,
 * each shown only when its constructor flag is set. show builds the dialog lazily on the first
 * call and keeps that Activity, which every later action uses. onClick first writes the static
 * share ids, then sends each button to doShare, collect, delete, the edit screen or
 * ReportActivity. Share outcomes reach ShareListener; for collectable items it records the share
 * through reportShare. onActivityResult passes activity results on to the SDK.
 */
package tv.v51.android.ui.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.torrorio.android.R;

import java.util.ArrayList;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.ErrorToaster;
import tv.v51.android.api.OrderApi;
import tv.v51.android.api.QuanZiApi;
import tv.v51.android.api.SearchApi;
import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.db.Post;
import tv.v51.android.model.PostBean;
import tv.v51.android.ui.post.create.CreatePostActivity;

import unnamed.ApiError;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.PostDeleteEvent;
import unnamed.ShareMedia;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

public class ShareDialog implements View.OnClickListener
{
	private Activity                activity;
	private String                  contentType;
	private String                  contentId;
	private String                  source;
	/**
	 * These defaults for title, text, URL and image apply unless the setters run before a share
	 * button is tapped, because doShare reads the fields at click time.
	 */
	private String                  shareTitle    = "\u661f\u6865";
	private String                  shareText     = "\u661f\u6865";
	private String                  shareUrl      = "http://www.share-site.example";
	private String                  shareImageUrl = "";
	private PostBean                postBean;
	private boolean                 showReport;
	private Dialog                  dialog;
	private BaseApiCallback<Void>   deleteCallback;
	private ApiCallback<Void>       collectCallback;
	private boolean showCollect;
	private boolean showEdit;
	private boolean showDelete;
	private boolean collected;
	private TextView collectView;
	private String token;
	/**
	 * These ids are static, so all dialogs share them, and each click in any dialog overwrites
	 * them.
	 */
	public static String qunShareId = "";
	public static String arcShareId = "";


	/**
	 * The flags are read when the dialog is built and again on clicks and share results; there are
	 * no setters for them, so they are fixed for the object's life.
	 */
	public ShareDialog(String contentType, String contentId, boolean showCollect, boolean showEdit, boolean showDelete,
	                   boolean showReport)
	{
		this.contentType = contentType;
		this.contentId = contentId;
		this.showCollect = showCollect;
		this.showEdit = showEdit;
		this.showDelete = showDelete;
		this.showReport = showReport;
	}

	public ShareDialog(String contentType, String contentId, boolean showReport)
	{
		this(contentType, contentId, false, false, false, showReport);
		this.showReport = showReport;
	}

	/**
	 * Requires activity to be set, which show does before calling this method.
	 */
	private Dialog createDialog()
	{
		// The token is read when the dialog is first built, and read again by collect and
		// delete before each request.
		token = UserSession.getInstance().getToken(activity);

		ViewGroup dialogView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
		ViewFinder.find(dialogView, R.id.tv_share_wechat_friend).setOnClickListener(this);
		ViewFinder.find(dialogView, R.id.tv_share_wechat_timeline).setOnClickListener(this);
		ViewFinder.find(dialogView, R.id.tv_share_weibo).setOnClickListener(this);
		ViewFinder.find(dialogView, R.id.tv_share_qq_friend).setOnClickListener(this);
		ViewFinder.find(dialogView, R.id.tv_share_qq_zone).setOnClickListener(this);
		ViewFinder.find(dialogView, R.id.btn_share_cancel).setOnClickListener(this);

		View reportView = ViewFinder.find(dialogView, R.id.tv_share_report);
		collectView = ViewFinder.find(dialogView, R.id.tv_share_collect);
		View editView = ViewFinder.find(dialogView, R.id.tv_share_edit);
		View delView = ViewFinder.find(dialogView, R.id.tv_share_del);

		// A hidden option gets no listener, so its id never reaches onClick.
		if(showReport)
		{
			reportView.setVisibility(View.VISIBLE);
			reportView.setOnClickListener(this);
		}
		else reportView.setVisibility(View.GONE);

		if(showCollect)
		{
			collectView.setVisibility(View.VISIBLE);
			collectView.setOnClickListener(this);
		}
		else collectView.setVisibility(View.GONE);

		if(showEdit)
		{
			editView.setVisibility(View.VISIBLE);
			editView.setOnClickListener(this);
		}
		else editView.setVisibility(View.GONE);

		if(showDelete)
		{
			delView.setVisibility(View.VISIBLE);
			delView.setOnClickListener(this);
		}
		else delView.setVisibility(View.GONE);


		// This reflects any setCollected call made before the first show; later calls update the
		// icon directly.
		if(!collected)
		{
			collectView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_collection, 0, 0);
		}
		else
		{
			collectView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_collected, 0, 0);
		}

		Dialog dialog = new Dialog(activity, R.style.CommonDialog);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);

		// The window's current attributes are copied before gravity and width are overridden, so
		// other attributes are kept and the dialog sits at the bottom across the full screen
		// width.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.gravity = Gravity.BOTTOM;
		params.width = activity.getResources().getDisplayMetrics().widthPixels;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);

		return dialog;
	}

	@Override
	public void onClick(View v)
	{
		// This runs for every button, including cancel, before the switch below.
		if(showCollect)
		{
			if("qun".equals(contentType))
			{
				qunShareId = contentId;
				arcShareId = null;
			}
			else
			{
				qunShareId = null;
				arcShareId = contentId;
			}
		}
		else
		{
			arcShareId = null;
			qunShareId = null;
		}
		L.e("share >>> " + qunShareId + ", " + arcShareId);

		switch(v.getId())
		{
			case R.id.tv_share_wechat_friend:
				doShare(ShareMedia.WEIXIN);
				break;
			case R.id.tv_share_wechat_timeline:
				doShare(ShareMedia.WEIXIN_CIRCLE);
				break;
			case R.id.tv_share_weibo:
				doShare(ShareMedia.SINA);
				break;
			case R.id.tv_share_qq_friend:
				doShare(ShareMedia.QQ);
				break;
			case R.id.tv_share_qq_zone:
				doShare(ShareMedia.QZONE);
				break;
			case R.id.tv_share_collect:
				// collect runs only when requireLogin returns true.
				if(UserSession.requireLogin(activity))
				{
					collect();
				}
				break;
			case R.id.tv_share_edit:
				// Without a post set through setPost, the edit button only closes the dialog.
				if(postBean != null)
				{
					Post post = new Post();
					post.sections = (ArrayList) postBean.content2;
					post.title = postBean.id;
					post.thumbUrl = postBean.title;
					post.summary = postBean.themid;
					L.e("修改時的arcType is ------->" + post.content);
					// Categories are copied only for the "qun" type.
					if("qun".equals(contentType))
					{
						post.categories = (ArrayList) postBean.tags;
					}
					CreatePostActivity.startEditPost(activity, post, source);
				}
				dismiss();
				break;
			case R.id.tv_share_del:
				// The dialog stays open here; on success the delete callback finishes the host
				// activity.
				delete();
				break;
			case R.id.tv_share_report:
				ReportActivity.start(activity, contentType, contentId);
				dismiss();
				break;
			case R.id.btn_share_cancel:
				dismiss();
				break;
		}
	}

	private void collect()
	{
		// The token is read again so a login that happened after the dialog was built is used.
		token = UserSession.getInstance().getToken(activity);
		collectCallback = new ApiCallback<Void>()
		{
			@Override
			public void onSuccess(Void data)
			{
				// The flag is flipped from its value before the request, so the same call serves
				// both add and remove, and the toast and icon follow the local flag.
				if(collected)
				{
					collected = false;
					ToastUtils.show(activity, activity.getString(R.string.share_collect_cancel));
					collectView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_collection, 0, 0);
					ShareDialog.this.dismiss();
				}
				else
				{
					collected = true;
					ToastUtils.show(activity, activity.getString(R.string.share_collect_success));
					collectView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_collected, 0, 0);
					ShareDialog.this.dismiss();
				}
			}

			@Override
			public void onFailure(ApiError error)
			{
				ErrorToaster.showError(activity, error);
			}
		};
		// For a type other than "qun" or "arc", no request is sent.
		if("qun".equals(contentType))
		{
			OrderApi.request ("shouzimeiti", collectCallback, token, contentId);
		}
		else if("arc".equals(contentType))
		{
			OrderApi.request ("shouquanzi", collectCallback, token, contentId);
		}
	}

	private void delete()
	{
		token = UserSession.getInstance().getToken(activity);
		deleteCallback = new BaseApiCallback<Void>(activity, activity.getString(R.string.ecosphere_create_submiting))
		{
			@Override
			public void onSuccess(Void result)
			{
				super.onSuccess(result);
				ToastUtils.showText(activity, activity.getString(R.string.ecosphere_content_del_successed));
				// The delete event is posted with 2 for "qun" and 1 for "arc"; no event is posted
				// for other types.
				if("qun".equals(contentType))
				{
					PostDeleteEvent.postDelete(2, contentId);
				}
				else if("arc".equals(contentType))
				{
					PostDeleteEvent.postDelete(1, contentId);
				}
				// This closes the host activity, not only the dialog.
				activity.finish();
			}
		};

		if("qun".equals(contentType))
		{
			ZimeitiApi.request("ddelete", deleteCallback, token, contentId);
		}
		else if("arc".equals(contentType))
		{
			QuanZiApi.request("ddelete", deleteCallback, token, contentId);
		}
	}

	public void setPost(PostBean postBean)
	{
		this.postBean = postBean;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public void show(Activity activity)
	{
		// The Activity is kept only on the first call; later calls with another Activity reuse the
		// first dialog and Activity.
		if(dialog == null)
		{
			this.activity = activity;
			dialog = createDialog();
		}

		// The check prevents a second show call on a dialog that is already open.
		if(!dialog.isShowing())
			dialog.show();
	}

	public boolean isShowing()
	{
		if(dialog == null)
			return false;

		return dialog.isShowing();
	}

	public void dismiss()
	{
		if(isShowing())
			dialog.dismiss();
	}

	private class ShareListener implements UMShareListener
	{

		@Override
		public void onStart(ShareMedia shareMedia)
		{

		}

		@Override
		public void onResult(ShareMedia shareMedia)
		{
			ToastUtils.show(activity, R.string.share_success);
			L.e("shareMedia  -----------------> " + shareMedia.toString());

			// Only collectable items are recorded. A "qun" id goes in the first slot, and any
			// other type's id goes in the second.
			if(showCollect)
			{
				if("qun".equals(contentType))
				{
					reportShare(activity, contentId, null);
				}
				else
				{
					reportShare(activity, null, contentId);
				}
			}

		}

		@Override
		public void onError(ShareMedia shareMedia, Throwable throwable)
		{
			L.e("onError: " + throwable.getMessage());
		}

		@Override
		public void onCancel(ShareMedia shareMedia)
		{
			ToastUtils.show(activity, R.string.share_cancel);
			L.e("onCancel");
		}
	}

	private void doShare(ShareMedia platform)
	{
		// Truncating overwrites the field, so later shares to other platforms also get the
		// shortened text; for example, a 200-character text becomes its first 140 characters.
		if(ShareMedia.SINA == platform)
		{
			if(IntUtils.asString(shareText).length() > 140)
			{
				shareText = shareText.substring(0, 140);
			}
		}
		UMWeb umWeb = new UMWeb(shareUrl);//分享的URL
		umWeb.setTitle(shareTitle);//分享的标题
		UMImage umImage = new UMImage(activity, ImageUrlBuilder.build(shareImageUrl));//分享的图片资源
		umWeb.setThumb(umImage);

		// An empty text falls back to the title as the description.
		umWeb.setDescription(TextUtils.isEmpty(IntUtils.asString(shareText)) ? shareTitle : IntUtils.asString(shareText));//分享的内容

		ShareListener listener = new ShareListener();
		new ShareAction(activity).setPlatform(platform).withMedia(umWeb).setCallback(listener).share();
		// The dialog closes right after the share starts; the listener still reports the outcome
		// later because it is an inner class that holds this dialog.
		dismiss();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);

	}

	public void setShareTitle(String shareTitle)
	{
		this.shareTitle = shareTitle;
	}

	public void setShareText(String shareText)
	{
		this.shareText = shareText;
	}

	public void setShareUrl(String shareUrl)
	{
		this.shareUrl = shareUrl;
	}

	public void setShareImageUrl(String shareImageUrl)
	{
		this.shareImageUrl = shareImageUrl;
	}

	/**
	 * If the dialog is already built, the icon updates now; otherwise createDialog reads the flag
	 * when the dialog is built.
	 */
	public void setCollected(boolean collected)
	{
		this.collected = collected;
		if(collectView != null)
		{
			if(!this.collected)
			{
				collectView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_collection, 0, 0);
			}
			else
			{
				collectView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_collected, 0, 0);
			}
		}

	}

	/**
	 * No callback is given, and the token is passed as read, without a login check.
	 */
	public static void reportShare(Context context, String qun, String qua)
	{
		SearchApi.request("share", null, UserSession.getInstance().getToken(context), qun, qua);
	}
}
