/*
 * Shows one chapter's detail screen. onCreate sets up a white toolbar with back and share icons
 * and a two-page tab pager, then requests the chapter's detail list from the index API using the
 * chapter from the launching intent and the current user id. The first result's title is kept for
 * sharing, and the result is handed to the detail presenter. If that result has no cate2pic, the
 * pic from the intent's tutorial extra is used instead. The share dialog is built on the first
 * share tap, is forwarded activity results, and is dismissed when the activity is destroyed.
 */
package tv.v51.android.ui.chapterdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torrorio.android.R;

import java.util.List;
import java.util.Locale;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.ChapterDetailBean;
import tv.v51.android.model.ChapterListBean;
import tv.v51.android.model.ThirdlyClassificationTutorialBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.eco.view.EcoerDetailTab;
import tv.v51.android.ui.share.ShareDialog;

import unnamed.ChapterDetailPresenter;
import unnamed.ExceptionalFragment;
import unnamed.TrainingDynamicFragment;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class ChapterDetailActivity extends BaseActivity {
  /**
   * Intent extra keys that start fills.
   */
  public static final String EXTRA_CHAPTER_TITLE = "chapter_detail_title";
  public static final String EXTRA_THIRDLY_DETAIL_DATA = "thirdly_detail_data";
  public static final String EXTRA_CHAPTER_DETAIL_DATA = "chapter_detail_data";
  public static final String EXTRA_POSITION = "position";
  /**
   * Both presenters carry the view-injection annotation: the toolbar presenter is configured in
   * onCreate, and the detail presenter receives the loaded chapter in the request callback.
   */
  @InjectView
  private ToolbarPage titleBarPresenter = new ToolbarPage();
  @InjectView
  private ChapterDetailPresenter detailPresenter = new ChapterDetailPresenter();
  /**
   * Tab title order must match DetailPagerAdapter.getItem: index 0 is the exceptional page and
   * index 1 the training dynamic page.
   */
  private int[] tabTitleIds = {R.string.chapter_detail_exceptional,
      R.string.chapter_detail_training_dynamic};
  /**
   * Assigned from the intent in loadChapterDetail. The share listener and both pager fragments
   * read it.
   */
  private ChapterListBean chapter;
  /**
   * Stays null until a detail request returns a non-empty list, so an early share tap keeps the
   * dialog's existing title.
   */
  private String chapterTitle;
  private ShareDialog shareHelper;
  private ApiCallback<List<ChapterDetailBean>> detailCallback;

  public ChapterDetailActivity() {
  }

  /**
   * Bundles the title, tutorial data, chapter data and position as extras. CLEAR_TOP reuses an
   * existing instance in the task by clearing the activities above it.
   */
  public static void start(Context context, String title,
                           ThirdlyClassificationTutorialBean detailData, ChapterListBean chapterData, int position) {
    Intent intent = new Intent(context, ChapterDetailActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is not
    // an Activity, such as a service or the application.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra(EXTRA_CHAPTER_TITLE, title);
    intent.putExtra(EXTRA_THIRDLY_DETAIL_DATA, detailData);
    intent.putExtra(EXTRA_CHAPTER_DETAIL_DATA, chapterData);
    intent.putExtra(EXTRA_POSITION, position);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    titleBarPresenter.setTitle(getString(R.string.chapter_detail_training_plan));
    titleBarPresenter.setTitleColor(ContextCompat.getColor(this, R.color.black_646464));
    titleBarPresenter.setToolbarBackgroundColor(Color.WHITE);
    titleBarPresenter.setLeftIconRes(R.drawable.ic_back);
    titleBarPresenter.setRightIconRes(R.drawable.ic_share_grey);
    titleBarPresenter.setRightClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is created once with the chapter id and reused. Title and URL are set again
        // on each tap, so a title loaded after the first tap is still picked up.
        if (shareHelper == null) {
          shareHelper = new ShareDialog("sheng", chapter.id, false, false, false, false);
        }
        if (chapterTitle != null) {
          shareHelper.setShareTitle(chapterTitle);
        }
        // Locale.ENGLISH keeps the formatted URL the same whatever the device locale is.
        shareHelper.setShareUrl(String.format(Locale.ENGLISH, "http://www.training.example/Index/xunlian/id/%s.html",
            chapter.id));
        shareHelper.show(ChapterDetailActivity.this);
      }
    });
    // The pager is set up before the request, and its fragments read the chapter field, which
    // loadChapterDetail assigns from the intent.
    initTabs();
    loadChapterDetail();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_chapter_detail;
  }

  /**
   * The tab widget receives the titles first, and its tab count then sets the page count. The
   * offscreen limit equals that count, so with two tabs both pages stay alive while swiping.
   */
  private void initTabs() {
    EcoerDetailTab tab = ViewFinder.find(this, R.id.tab);
    tab.setItems(tabTitleIds);
    ViewPager vp = ViewFinder.find(this, R.id.vp_chapter_detail);
    vp.setOffscreenPageLimit(tab.getTabCount());
    vp.setAdapter(new DetailPagerAdapter(getSupportFragmentManager(), tab.getTabCount()));
    tab.setViewPager(vp);
  }

  private void loadChapterDetail() {
    detailCallback = new BaseApiCallback<List<ChapterDetailBean>>(this, "") {
      @Override
      public void onSuccess(List<ChapterDetailBean> result) {
        super.onSuccess(result);
        // An empty list binds nothing and leaves chapterTitle unchanged.
        if (result.size() > 0) {
          ChapterDetailBean chapter = result.get(0);
          chapterTitle = chapter.title;
          // If the server gave no cate2pic, it falls back to the tutorial extra's pic. If that
          // extra is absent, the field stays null.
          if (chapter.cate2pic == null) {
            ThirdlyClassificationTutorialBean detailData = getIntent()
                .getParcelableExtra(EXTRA_THIRDLY_DETAIL_DATA);
            if (detailData != null) {
              chapter.cate2pic = detailData.pic;
            }
          }
          detailPresenter.bindChapter(chapter);
        }
      }
    };
    // The request below uses chapter.id, so the chapter must be read from the intent before the
    // call.
    chapter = getIntent().getParcelableExtra(EXTRA_CHAPTER_DETAIL_DATA);
    String uid = UserSession.getInstance().getUserId(this);
    IndexApi.request("jiaocbyid", detailCallback, chapter.id, uid);
  }

  /**
   * Builds one fragment per position from the activity's current chapter.
   */
  private class DetailPagerAdapter extends FragmentPagerAdapter {
    private int count;

    public DetailPagerAdapter(FragmentManager fm, int count) {
      super(fm);
      this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
      Fragment fragment;
      switch (position) {
        case 0:
          fragment = ExceptionalFragment.newInstance(chapter);
          break;
        case 1:
          fragment = TrainingDynamicFragment.newInstance(chapter);
          break;
        // Positions past 1 get a blank fragment, which only happens if the tab widget reports more
        // than two tabs.
        default:
          fragment = new Fragment();
          break;
      }
      return fragment;
    }

    @Override
    public int getCount() {
      return count;
    }

    /**
     * POSITION_NONE makes the ViewPager treat every page as changed each time the adapter is
     * notified.
     */
    @Override
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results go to the share dialog only once it has been created by a share tap.
    if (shareHelper != null) {
      shareHelper.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (shareHelper != null) {
      shareHelper.dismiss();
    }
  }

}
