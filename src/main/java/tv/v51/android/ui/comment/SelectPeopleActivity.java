/*
 * Lets the user pick people from two lists, recently mentioned users and followed users, or from a
 * paged keyword search, and returns the picks to the caller. Both lists and the search results
 * share one selection map keyed by user id. Tapping a row flips that user's entry and redraws both
 * lists. The grouped list is filled by two parallel requests and stays in its loading state until
 * both have answered. A search hides the grouped list and shows the paged results in its place.
 * The finish button returns the map's values as a parcelable list under EXTRA_LIST.
 */
package tv.v51.android.ui.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.api.OrderApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.ListProductBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.IntUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

/**
 * 选择用户
 */
public class SelectPeopleActivity extends BaseActivity implements OnClickListener {
  /**
   * Key for the user list in the starting intent, where it holds the initial picks, and in the
   * result intent, where it holds the final picks.
   */
  public static final String EXTRA_LIST = "list";

  private CommonLayout stateLayout;
  private ExpandableListView peopleList;
  private PeopleListAdapter peopleAdapter;

  private CommonLayout searchLayout;
  private RecyclerView searchList;
  private PeopleRecyclerAdapter searchAdapter;
  private EditText searchEdit;
  private ImageView clearButton;

  private ApiCallback<List<UserBean>> followListCallback;
  private ApiCallback<List<UserBean>> atListCallback;

  @InjectView
  private ToolbarPage titleBar = new ToolbarPage();

  /**
   * The recent-mention request is sent with the token, while the followed-user request and the
   * search pager use the user id.
   */
  private String userToken;
  private String userId;
  /**
   * True until the first search. The first search binds the pager to its views, and later searches
   * only reload.
   */
  private boolean firstSearch = true;
  /**
   * The pager reads this on every page request, so it must be set before search() runs.
   */
  private String keyword = "";

  /**
   * Index 0 is the recent group and index 1 the followed group. The request callbacks and
   * getChildView both rely on this order.
   */
  private List<ListProductBean> groups = new ArrayList<>();

  /**
   * Selected users keyed by UserBean.id. A user counts as selected when its id is present, so
   * picking the same id twice leaves only one entry.
   */
  private HashMap<String, UserBean> selectedUsers = new HashMap<String, UserBean>();

  /**
   * Paged search source. Each page request asks for 21 rows of the pager's current page, filtered
   * by whatever the keyword field holds at that moment.
   */
  private ListPresenter<UserBean> searchPager = new ListPresenter<UserBean>() {
    @Override
    public void onLoadMore() {
      IndexApi.ListproductParams params = new IndexApi.ListproductParams();
      params.uid = userId;
      params.pagesize = String.valueOf(21);
      params.page = String.valueOf(pageIndex);
      params.keyword = keyword;
      IndexApi.request("shenglist", searchPager, params);
    }
  };
  /**
   * Number of grouped-list requests still outstanding. It must equal the number of requests
   * started in loadData, because the content only appears when it reaches zero.
   */
  private int pendingRequests = 2;

  /**
   * Opens the picker for a result. Pass the current picks so they show as already checked. The
   * final list comes back under EXTRA_LIST with RESULT_OK.
   */
  public static void start(Activity activity, int reqCode, ArrayList<UserBean> selectedUsers) {
    Intent intent = new Intent(activity, SelectPeopleActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putParcelableArrayListExtra(EXTRA_LIST, selectedUsers);
    activity.startActivityForResult(intent, reqCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_select_people;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels any search page still being loaded when the screen is destroyed.
    searchPager.cancelLoad();
  }

  private void initViews() {
    stateLayout = ViewFinder.find(this, R.id.common_layout);
    // Shows the loading state until both grouped-list requests have reported back through
    // onRequestDone.
    stateLayout.showLoading();
    userToken = UserSession.getInstance().getToken(this);
    userId = UserSession.getInstance().getUserId(this);

    // Seeds the selection from the caller's list, keyed by each user's id as given. A null or
    // empty extra leaves the map empty.
    ArrayList<UserBean> selList = getIntent().getParcelableArrayListExtra(EXTRA_LIST);
    if (selList != null && selList.size() > 0) {
      selectedUsers.clear();
      for (UserBean eachUser : selList) {
        L.e(">>> " + eachUser.id + ", " + eachUser.shopuserid + ", " + eachUser.touserid);
        selectedUsers.put(eachUser.id, eachUser);
      }
    }

    titleBar.setTitleRes(R.string.comment_sel_person_user);
    titleBar.setToolbarBackgroundColor(Color.WHITE);
    titleBar.setLeftTextRes(R.string.ecosphere_content_cancel);
    titleBar.setRightTextRes(R.string.common_finish);
    titleBar.setRightClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Builds the result from the map's values, so the order follows HashMap iteration rather
        // than the order in which users were tapped.
        Intent intent = new Intent();
        ArrayList<UserBean> userList = new ArrayList<UserBean>();
        Collection<UserBean> users = selectedUsers.values();
        for (UserBean eachUser : users) {
          userList.add(eachUser);
        }

        intent.putParcelableArrayListExtra(EXTRA_LIST, userList);
        setResult(RESULT_OK, intent);
        finish();
      }
    });

    searchLayout = ViewFinder.find(this, R.id.common_search);
    searchList = ViewFinder.find(searchLayout, R.id.common_content);
    searchList.addItemDecoration(new DividerDecoration(this));
    searchList.setLayoutManager(new LinearLayoutManager(this));
    searchAdapter = new PeopleRecyclerAdapter(this);
    searchList.setAdapter(searchAdapter);

    initList();

    searchEdit = ViewFinder.find(this, R.id.et_sel_person_search);
    clearButton = ViewFinder.find(this, R.id.iv_sel_people_clear_et);
    searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        return;
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        return;
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The clear button is shown only when the box holds non-blank text. Whitespace alone keeps
        // it hidden.
        if ("".equals(searchEdit.getText().toString().trim())) {
          clearButton.setVisibility(View.GONE);
        } else {
          clearButton.setVisibility(View.VISIBLE);
        }
      }
    });
    searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the action unconsumed, so the editor still runs its default
        // handling after the search starts.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          keyword = searchEdit.getText().toString().trim();
          search();
        }
        return false;
      }
    });

    ViewFinder.find(this, R.id.iv_sel_person_search).setOnClickListener(this);
    clearButton.setOnClickListener(this);
  }

  private void initList() {
    peopleList = ViewFinder.find(stateLayout, R.id.common_content);
    peopleAdapter = new PeopleListAdapter(this, groups);
    peopleList.setAdapter(peopleAdapter);
    peopleList.setGroupIndicator(null);

    loadData();
  }

  /**
   * Adds the two empty groups first so their headers show while loading, then fires both requests.
   * Each callback fills its own group by index and expands it. Each callback also counts down
   * pendingRequests, on success or failure.
   */
  private void loadData() {
    ListProductBean recentGroup = new ListProductBean();
    recentGroup.total = getString(R.string.comment_sel_person_recent);
    recentGroup.userList = new ArrayList<>();

    ListProductBean attGroup = new ListProductBean();
    // The followed header starts with a count of 0. It is reformatted with the real size when the
    // list arrives, e.g. 12 users gives the same string formatted with 12.
    attGroup.total = getString(R.string.comment_sel_person_att, 0);
    attGroup.userList = new ArrayList<>();

    groups.add(recentGroup);
    groups.add(attGroup);
    peopleAdapter.notifyDataSetChanged();

    atListCallback = new ApiCallback<List<UserBean>>() {
      @Override
      public void onSuccess(List<UserBean> result) {
        // A null result leaves the group empty and collapsed, but it still counts as a finished
        // request.
        if (result != null) {
          groups.get(0).userList.addAll(result);
          peopleAdapter.notifyDataSetChanged();
          peopleList.expandGroup(0);
        }

        onRequestDone();
      }

      @Override
      public void onFailure(ApiError error) {
        onRequestDone();
      }
    };

    followListCallback = new ApiCallback<List<UserBean>>() {
      @Override
      public void onSuccess(List<UserBean> result) {
        if (result != null) {
          groups.get(1).userList.addAll(result);
          groups.get(1).total = getString(R.string.comment_sel_person_att, result.size());
          peopleAdapter.notifyDataSetChanged();
          peopleList.expandGroup(1);
        }

        onRequestDone();
      }

      @Override
      public void onFailure(ApiError error) {
        onRequestDone();
      }
    };

    OrderApi.request("atlist", atListCallback, userToken, "");
    OrderApi.request("guanzhulist", followListCallback, userId, null);
  }

  /**
   * Called once per request, from both the success and error paths. With two requests, the first
   * call drops the count from 2 to 1 and loading stays visible. The second call drops it from 1 to
   * 0 and shows the list.
   */
  private void onRequestDone() {
    pendingRequests -= 1;
    if (pendingRequests == 0) {
      stateLayout.showContent();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_sel_person_search:
        keyword = searchEdit.getText().toString().trim();
        search();
        break;
      case R.id.iv_sel_people_clear_et:
        // Clearing the text only hides the clear button through the text watcher. It neither
        // reruns a search nor brings back the grouped list.
        searchEdit.setText("");
        break;
      default:
        break;
    }

  }

  /**
   * Swaps the grouped list for the search results. The grouped list is not made visible again
   * anywhere in this class.
   */
  private void search() {
    searchLayout.setVisibility(View.VISIBLE);
    peopleList.setVisibility(View.GONE);

    if (firstSearch) {
      // The first search binds the pager to the search layout, list and adapter. Later searches
      // call reload on that binding, which uses the updated keyword.
      searchPager.load(searchLayout, searchList, searchAdapter);
      firstSearch = false;
    } else {
      searchPager.reload();
    }
  }

  /**
   * Fills one row from a user. Both the grouped list and the search results use it, so both show
   * badges and the check mark the same way.
   */
  private void bindUserItem(UserBean user, CircularImageView avatar, ImageView vipIcon,
      TextView nameText, TextView introText, ImageView selectIcon) {
    String userName = user.username == null ? "" : user.username;
    String userIntro = user.intro == null ? "" : user.intro;
    introText.setText(userIntro);
    nameText.setText(userName);

    if (user.faceimg != null) {
      ImageLoader.getInstance().loadImage(avatar, "http://www.app.example" + user.faceimg);
    } else {
      avatar.setImageDrawable(null);
    }

    // Badge priority is ifguan equal to 1 first, then ifzhuan "1" or "2", then ifmaster. A missing
    // ifmaster or ifzhuan counts as "0". E.g. ifguan 0, ifzhuan null, ifmaster null and ifvip 1
    // gives the yellow icon, and the same with ifvip 0 hides the badge.
    int ifguan = IntUtils.parseInt(user.ifguan);
    String ifmaster = user.ifmaster == null ? "0" : user.ifmaster;
    String ifzhuan = user.ifzhuan == null ? "0" : user.ifzhuan;
    int ifvip = IntUtils.parseInt(user.ifvip);

    if (ifguan == 1) {
      vipIcon.setVisibility(View.VISIBLE);
      vipIcon.setImageResource(R.drawable.ic_ecoer_vip_red);
    } else if ("1".equals(ifzhuan)) {
      vipIcon.setVisibility(View.VISIBLE);
      vipIcon.setImageResource(R.drawable.vip_zhuan);
    } else if ("2".equals(ifzhuan)) {
      vipIcon.setVisibility(View.VISIBLE);
      vipIcon.setImageResource(R.drawable.vip_zhuan_2);
    } else if ("0".equals(ifmaster)) {
      if (ifvip == 1) { // VIP
        vipIcon.setVisibility(View.VISIBLE);
        vipIcon.setImageResource(R.drawable.ic_ecoer_vip_yellow);
      } else {
        vipIcon.setVisibility(View.GONE);
      }
    } else {
      vipIcon.setVisibility(View.VISIBLE);
      vipIcon.setImageResource(R.drawable.ic_ecoer_master_blue);
    }

    // The check mark reflects the shared map. A user picked in one list therefore shows as picked
    // in the other whenever the ids match.
    if (selectedUsers.containsKey(user.id)) {
      selectIcon.setImageResource(R.drawable.ic_comment_pic_seled);
    } else {
      selectIcon.setImageResource(R.drawable.ic_comment_pic_unseled);
    }
  }

  /**
   * Flips the user's presence in the map by id, then redraws both adapters. The check icon changes
   * through rebinding rather than being set here.
   */
  private void toggleUser(UserBean user, ImageView selectIcon) {
    L.e(">>> " + user.id + ", " + user.shopuserid + ", " + user.touserid);

    if (selectedUsers.containsKey(user.id)) {
      selectedUsers.remove(user.id);
    } else {
      selectedUsers.put(user.id, user);
    }

    peopleAdapter.notifyDataSetChanged();
    searchAdapter.notifyDataSetChanged();
  }

  /**
   * Adapter for search results. Its rows keep the ids the search returned, whereas the grouped
   * list rewrites ids per group before binding.
   */
  private class PeopleRecyclerAdapter extends BaseRecyclerAdapter<UserBean> {
    public PeopleRecyclerAdapter(Context context) {
      super(context, R.layout.item_activity_select_people);
    }

    @Override
    protected void bindItem(ViewHolder hd, final UserBean user, int position) {
      final CircularImageView avatar = hd.getView(R.id.civ_sel_people_head);
      final ImageView vipIcon = hd.getView(R.id.ic_sel_people_vip);
      final ImageView selectIcon = hd.getView(R.id.iv_sel_people_sel);
      final TextView nameText = hd.getView(R.id.tv_sel_people_name);
      final TextView introText = hd.getView(R.id.tv_sel_people_intro);
      RelativeLayout container = hd.getView(R.id.rl_sel_people_item);

      bindUserItem(user, avatar, vipIcon, nameText, introText, selectIcon);
      container.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          toggleUser(user, selectIcon);
        }
      });
    }
  }

  /**
   * Two-level adapter over the shared groups list. Groups are the recent and followed sections,
   * and children are their users.
   */
  private class PeopleListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<ListProductBean> groups;

    public PeopleListAdapter(Context context, List<ListProductBean> groups) {
      this.context = context;
      this.groups = groups;
    }

    @Override
    public int getGroupCount() {
      return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      return groups.get(groupPosition).userList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
      return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
      return groups.get(groupPosition).userList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      // Packs group and position into one id, e.g. group 1, child 5 gives 1005. The ids stay
      // unique only while a group has fewer than 1000 children, which hasStableIds relies on.
      return groupPosition * 1000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
        ViewGroup parent) {
      GroupViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_sel_city, parent, false);
        holder = new GroupViewHolder();
        // 初始化条目控件
        holder.titleText = (TextView) convertView.findViewById(R.id.tv_sel_city_item);

        convertView.setTag(holder);
      } else {
        holder = (GroupViewHolder) convertView.getTag();
      }

      // Skips setting the title while the groups list is empty.
      if (groups.size() > 0) {
        ListProductBean group = groups.get(groupPosition);
        holder.titleText.setText(group.total);
      }

      return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent) {
      ChildViewHolder holder;

      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_select_people,
            parent, false);
        holder = new ChildViewHolder();
        // 初始化条目控件
        holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_sel_people_item);
        holder.avatar = (CircularImageView) convertView.findViewById(R.id.civ_sel_people_head);
        holder.vipIcon = (ImageView) convertView.findViewById(R.id.ic_sel_people_vip);
        holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_sel_people_sel);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_sel_people_name);
        holder.introText = (TextView) convertView.findViewById(R.id.tv_sel_people_intro);

        convertView.setTag(holder);
      } else {
        holder = (ChildViewHolder) convertView.getTag();
      }

      // Before binding, the user's id is overwritten with touserid in the recent group and with
      // shopuserid in the followed group. The selection key, and the id returned to the caller,
      // therefore depend on the section the user came from.
      final UserBean user = groups.get(groupPosition).userList.get(childPosition);
      final ChildViewHolder viewHolder = holder;
      if (groupPosition == 0) {
        user.id = user.touserid;
      } else if (groupPosition == 1) {
        user.id = user.shopuserid;
      }

      bindUserItem(user, holder.avatar, holder.vipIcon, holder.nameText, holder.introText,
          holder.selectIcon);

      holder.container.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          toggleUser(user, viewHolder.selectIcon);
        }
      });

      return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }

  }

  /**
   * Holds the header's title view so a recycled header skips the view lookup.
   */
  static class GroupViewHolder {

    public TextView titleText;

  }

  /**
   * Caches a child row's views so a recycled row skips the view lookups.
   */
  static class ChildViewHolder {

    public RelativeLayout container;
    public CircularImageView avatar;
    public ImageView vipIcon;
    public ImageView selectIcon;
    public TextView nameText;
    public TextView introText;

  }
}
