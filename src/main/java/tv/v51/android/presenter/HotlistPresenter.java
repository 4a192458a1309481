/*
 * Loads the paged hot list through SearchApi and fills two areas from it. Up to four featured
 * posts (guanfang) go into four fixed item layouts, and the regular posts (putong) are appended to
 * a recycler adapter with a load-more footer. init wires the load-more helper and registers on
 * EventBus, and destroy undoes both. initPopularViews must run before the first response, because
 * bindPopular writes into itemLayouts and bindItem uses dingPresenter. page starts at 1, grows
 * after each success and is reset by refresh; the first page also posts MediaLoadedEvent. Like and
 * comment updates come back through PostUpdateEvent, routed by the static selectedPosition that
 * clicks set.
 */
package tv.v51.android.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.model.HotlistBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.ui.eco.EcoerListActivity;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.SquareImageView;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.PopularMediaFragment;
import unnamed.PostUpdateEvent;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class HotlistPresenter implements View.OnClickListener, ApiCallback<HotlistBean> {

  private CommonLayout layout;
  private RecyclerView recyclerView;
  private BaseRecyclerAdapter<PostBean> adapter;
  private BaseRecyclerAdapter.LoadMoreHelper<PostBean> loadMoreAdapter;

  /**
   * These are the four slot layouts, and index i shows popularPosts.get(i).
   */
  private LinearLayout[] itemLayouts;
  private List<PostBean> popularPosts;
  private PostDingPresenter dingPresenter;

  /**
   * This is the next page to request; it grows after every successful response, even one that
   * added nothing.
   */
  protected int page = 1;
  /**
   * Defaults to 21; a value of zero or less means it is derived from the first page's regular
   * posts.
   */
  protected int pageSize = 21;

  public HotlistPresenter() {

  }

  public HotlistPresenter(int pageSize) {
    this.pageSize = pageSize;
  }

  public void init(CommonLayout layout, RecyclerView recyclerView,
      BaseRecyclerAdapter<PostBean> adapter) {
    this.layout = layout;
    this.recyclerView = recyclerView;
    this.adapter = adapter;
    loadMoreAdapter = new BaseRecyclerAdapter.LoadMoreHelper<PostBean>();
    loadMoreAdapter.attach(recyclerView, this.adapter);
    loadMoreAdapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        requestHotlist();
      }
    });
    this.layout.setContentView(recyclerView);
    // Registration is needed for onLikeHotEvent to receive updates; destroy unregisters.
    EventBus.getDefault().register(this);
  }

  public void destroy() {
    if (loadMoreAdapter != null) {
      loadMoreAdapter.release();
    }
    EventBus.getDefault().unregister(this);
  }

  public void refresh() {
    // The adapter and the footer state are cleared and page is reset before the first page is
    // fetched again.
    loadMoreAdapter.reset(recyclerView, adapter);
    adapter.setData(new ArrayList<PostBean>());
    page = 1;
    requestHotlist();
  }

  public void requestHotlist() {
    SearchApi.request("hotlist", this,
        UserSession.getInstance().getUserId(layout.getContext()), null, "1", page, pageSize);
  }

  @Override
  public void onSuccess(HotlistBean response) {
    if (page == 1) {
      bindPopular(response);
      // For example, 6 regular posts on the first page give a pageSize of 10 (the minimum), while
      // 15 give 15.
      if (response != null && pageSize <= 0) {
        pageSize = response.putong.size();
        if (pageSize < 10) {
          pageSize = 10;
        }
      }
      EventBus.getDefault().post(new PopularMediaFragment.MediaLoadedEvent());
    }
    // A batch is added only if it is no larger than pageSize. A full batch shows "has more" and a
    // shorter one "no more"; with 21, a batch of 21 means more and a batch of 12 means none.
    if (response != null && response.putong.size() <= pageSize) {
      adapter.addAll(response.putong);
      if (response.putong.size() >= pageSize) {
        loadMoreAdapter.showHasMore();
      } else {
        loadMoreAdapter.showNoMore();
      }
    }
    page++;
  }

  @Override
  public void onFailure(ApiError error) {
    // A failed first page hides every featured slot and still posts the loaded event. On later
    // pages, error code 400 ends paging and any other code shows the error footer.
    if (page == 1) {
      bindPopular(null);
      EventBus.getDefault().post(new PopularMediaFragment.MediaLoadedEvent());
    } else {
      if (error.code == 400) {
        loadMoreAdapter.showNoMore();
      } else {
        loadMoreAdapter.showError(null);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLikeHotEvent(final PostUpdateEvent event) {
    // Only featured slots 0 to 3 are updated. Type 1 copies the like flag and count, type 2 copies
    // the comment count, and the slot is then rebound.
    int position = PostUpdateEvent.selectedPosition;
    if (position >= 4 || position < 0) {
      return;
    }
    PostBean bean = popularPosts.get(position);
    if (event.type == 1) {
      bean.ifzan = event.post.ifzan;
      bean.ding = event.post.ding;
      bindItem(itemLayouts[position], bean);
    } else if (event.type == 2) {
      bean.pinglunnum = event.post.commentnum;
      bindItem(itemLayouts[position], bean);
    }
  }

  public void initPopularViews(View layout) {
    itemLayouts = new LinearLayout[4];
    itemLayouts[0] = ViewFinder.find(layout, R.id.layout_media_popular_item1);
    itemLayouts[1] = ViewFinder.find(layout, R.id.layout_media_popular_item2);
    itemLayouts[2] = ViewFinder.find(layout, R.id.layout_media_popular_item3);
    itemLayouts[3] = ViewFinder.find(layout, R.id.layout_media_popular_item4);

    itemLayouts[0].setOnClickListener(this);
    itemLayouts[1].setOnClickListener(this);
    itemLayouts[2].setOnClickListener(this);
    itemLayouts[3].setOnClickListener(this);
    // bindItem uses this presenter to show and toggle likes, so it must exist before any post is
    // bound.
    dingPresenter = new PostDingPresenter(layout.getContext());
  }

  private void bindPopular(HotlistBean hotlistBean) {
    if (hotlistBean != null && hotlistBean.guanfang != null && hotlistBean.guanfang.size() > 0) {
      popularPosts = hotlistBean.guanfang;
      int i = 0;
      // Only the first four featured posts are bound, one per slot.
      for (; i < hotlistBean.guanfang.size() && i < 4; i++) {
        itemLayouts[i].setVisibility(View.VISIBLE);
        bindItem(itemLayouts[i], hotlistBean.guanfang.get(i));
      }
      // Slots past the end are hidden; with 2 featured posts, slots 2 and 3 are gone.
      for (; i < 4; i++) {
        itemLayouts[i].setVisibility(View.GONE);
      }
    } else {
      for (LinearLayout itemLayout : itemLayouts) {
        itemLayout.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onClick(View v) {
    Context context = layout.getContext().getApplicationContext();
    switch (v.getId()) {
      case R.id.layout_media_popular_item1:
        // Each slot checks the list length before opening. It stores its index in
        // PostUpdateEvent.selectedPosition so that the detail screen's updates return to this
        // slot.
        if (popularPosts == null || popularPosts.size() < 1) {
          break;
        }
        PostUpdateEvent.selectedPosition = 0;
        MediaDetailActivity.start(context, 0, popularPosts.get(0), popularPosts.get(0).id);
        break;
      case R.id.layout_media_popular_item2:
        if (popularPosts == null || popularPosts.size() < 2) {
          break;
        }
        PostUpdateEvent.selectedPosition = 1;
        MediaDetailActivity.start(context, 0, popularPosts.get(1), popularPosts.get(1).id);
        break;
      case R.id.layout_media_popular_item3:
        if (popularPosts == null || popularPosts.size() < 3) {
          break;
        }
        PostUpdateEvent.selectedPosition = 2;
        MediaDetailActivity.start(context, 0, popularPosts.get(2), popularPosts.get(2).id);
        break;
      case R.id.layout_media_popular_item4:
        if (popularPosts == null || popularPosts.size() < 4) {
          break;
        }
        PostUpdateEvent.selectedPosition = 3;
        MediaDetailActivity.start(context, 0, popularPosts.get(3), popularPosts.get(3).id);
        break;
      case R.id.iv_more_head:
        EcoerListActivity.start(context, context.getString(R.string.main_home_ecoer), null);
        break;
      default:
        break;
    }

  }

  private void bindItem(LinearLayout layout, final PostBean post) {
    CircularImageView headImage = ViewFinder.find(layout, R.id.civ_media_popular_head);
    ImageView vipIcon = ViewFinder.find(layout, R.id.iv_media_popular_vip);
    TextView nameText = ViewFinder.find(layout, R.id.tv_media_popular_name);
    SquareImageView picView = ViewFinder.find(layout, R.id.siv_media_popular_pic);
    ImageView typeIcon = ViewFinder.find(layout, R.id.iv_media_popular_type);
    TextView contentText = ViewFinder.find(layout, R.id.tv_media_popular_content);
    final TextView zanNumView = ViewFinder.find(layout, R.id.tv_media_popular_zan_num);
    TextView msgNumText = ViewFinder.find(layout, R.id.tv_media_popular_msg_num);

    // A null name shows as empty and a null comment count as "0".
    String name = post.username == null ? "" : post.username;
    String msgNum = post.pinglunnum == null ? "0" : post.pinglunnum;

    nameText.setText(name);
    msgNumText.setText(msgNum);
    dingPresenter.updateDingView(zanNumView, post);
    zanNumView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The like view and its click both go through dingPresenter with the same post object.
        dingPresenter.clickDing(zanNumView, post);
      }
    });

    ImageLoader.getInstance().loadImage(headImage, ImageUrlBuilder.build(post.faceimg));
    PopularMediaFragment.bindMediaPreview(post, picView, typeIcon);

    int ifguan = IntUtils.parseInt(post.ifguan);
    String ifmaster = post.ifmaster == null ? "0" : post.ifmaster;
    String ifzhuan = post.ifzhuan == null ? "0" : post.ifzhuan;
    int ifvip = IntUtils.parseInt(post.ifvip);

    // The badge is chosen in order. If ifguan is 1 the badge is red vip. Otherwise ifzhuan "1" or
    // "2" gives a zhuan badge. Otherwise an ifmaster of "0" (or null) shows yellow vip only when
    // ifvip is 1, and any other ifmaster shows blue master. For example, ifguan 0, ifzhuan null
    // and ifmaster "1" give blue.
    if (ifguan == 1) {
      vipIcon.setVisibility(View.VISIBLE);
      vipIcon.setImageResource(R.drawable.ic_ecoer_vip_red);
    } else {
      if ("1".equals(ifzhuan)) {
        vipIcon.setVisibility(View.VISIBLE);
        vipIcon.setImageResource(R.drawable.vip_zhuan);
      } else if ("2".equals(ifzhuan)) {
        vipIcon.setVisibility(View.VISIBLE);
        vipIcon.setImageResource(R.drawable.vip_zhuan_2);
      } else if ("0".equals(ifmaster)) {
        if (ifvip == 1) {
          vipIcon.setVisibility(View.VISIBLE);
          vipIcon.setImageResource(R.drawable.ic_ecoer_vip_yellow);
        } else {
          vipIcon.setVisibility(View.GONE);
        }
      } else {
        vipIcon.setVisibility(View.VISIBLE);
        vipIcon.setImageResource(R.drawable.ic_ecoer_master_blue);
      }
    }
    contentText.setText(post.title);
  }
}
