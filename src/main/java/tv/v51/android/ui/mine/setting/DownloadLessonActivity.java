/*
 * Lists downloaded lessons from CourseHelper, grouped by course name in an expandable list. An
 * edit mode lets the user select lessons and delete both their database rows and their video
 * files. loadCourses turns the flat course list into DownloadLessonBean groups, and LessonAdapter
 * reads them by group and child position. Selection is held in two places: each child's isCheck
 * flag, which the adapter draws, and selectedLessons, which the delete action walks, so both must
 * always change together. isNormalMode, toggled by the toolbar's right button, controls the bottom
 * bar, the check boxes and whether child clicks change the selection.
 */
package tv.v51.android.ui.mine.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.db.Course;
import tv.v51.android.db.CourseHelper;
import tv.v51.android.model.DownloadLessonBean;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ViewFinder;

public class DownloadLessonActivity extends BaseActivity implements View.OnClickListener {

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();
    /**
     * True while browsing. False in edit mode, where child clicks toggle selection and the check
     * boxes are drawn.
     */
    private boolean isNormalMode = true;
    /**
     * Tracks whether every child is selected; it decides both the select-all button's label and
     * what the next press of that button does.
     */
    private boolean isAllSelected = false;
    private LinearLayout bottomBar;
    private TextView selectAllButton;
    private TextView deleteButton;
    private LessonAdapter adapter;
    private List<DownloadLessonBean> groups = new ArrayList<>();
    /**
     * Holds the same bean objects as groups, not copies, so clearing a bean's isCheck and removing
     * it from this list must happen together.
     */
    private List<DownloadLessonBean.CourseDownloadBean> selectedLessons = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, DownloadLessonActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadCourses must run before initViews, because initViews hands groups to the adapter and
        // expands every group by index.
        loadCourses();

        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_lesson;
    }

    private void loadCourses() {
        // groups is cleared in place. The adapter keeps this same list object, so it sees the
        // rebuilt contents.
        groups.clear();
        DownloadLessonBean downloadLessonBean = null;
        List<DownloadLessonBean.CourseDownloadBean> courseDownloadBeanList = null;
        List<Course> allCourses = CourseHelper.getInstance().getAllCourses();
        Course course = null;

        int alCsCount = allCourses.size();

        // Grouping only joins consecutive rows: a new group starts whenever a course name differs
        // from the previous row's. Names A, A, B, A give three groups: A with 2 lessons, B with 1
        // and A with 1. Merged groups therefore depend on the query returning rows ordered by
        // name. An empty result leaves groups empty.
        for (int i = 0; i < alCsCount; i++) {
            course = allCourses.get(i);
            String groupTitle = course.courseTitle;
            if (i == 0) {
                downloadLessonBean = new DownloadLessonBean();
                downloadLessonBean.title = groupTitle;
                courseDownloadBeanList = new ArrayList<>();
                addCourseToGroup(course, courseDownloadBeanList, downloadLessonBean);
                groups.add(downloadLessonBean);
            } else {
                String preGroupTitle = allCourses.get(i - 1).courseTitle;
                if (groupTitle.equals(preGroupTitle)) {
                    // courseDownloadBeanList and downloadLessonBean still refer to the group
                    // opened for an earlier row, so this lesson is appended to that group.
                    addCourseToGroup(course, courseDownloadBeanList, downloadLessonBean);
                } else {
                    downloadLessonBean = new DownloadLessonBean();
                    downloadLessonBean.title = groupTitle;
                    courseDownloadBeanList = new ArrayList<>();
                    addCourseToGroup(course, courseDownloadBeanList, downloadLessonBean);
                    groups.add(downloadLessonBean);
                }
            }
        }
    }

    /**
     * Copies the course fields into a new unchecked bean and appends it. The group's list field is
     * assigned on every call, so it already holds the list after the group's first child.
     */
    private void addCourseToGroup(Course course, List<DownloadLessonBean.CourseDownloadBean> courseDownloadBeenList, DownloadLessonBean downloadLessonBean) {
        DownloadLessonBean.CourseDownloadBean courseDownloadBean = new DownloadLessonBean.CourseDownloadBean();
        courseDownloadBean.isCheck = false;
        courseDownloadBean.id = course.id;
        courseDownloadBean.cId = course.chapterId;
        courseDownloadBean.title = course.chapterTitle;
        courseDownloadBean.path = course.localPath;
        courseDownloadBean.duration = course.duration;
        courseDownloadBean.fileSize = course.fileSize;
        courseDownloadBeenList.add(courseDownloadBean);
        downloadLessonBean.courseDownloadBeanList = courseDownloadBeenList;
    }

    private void initViews() {
        bottomBar = ViewFinder.findView(this, R.id.ll_download_lesson_bottom);
        selectAllButton = ViewFinder.findView(this, R.id.tv_download_lesson_sel_all);
        deleteButton = ViewFinder.findView(this, R.id.tv_download_lesson_del);

        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        ExpandableListView lessonListView = ViewFinder.findView(this, R.id.common_content);
        adapter = new LessonAdapter(this, groups);
        lessonListView.setAdapter(adapter);

        lessonListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Outside edit mode the click changes nothing. Returning false lets the list carry
                // on with its default click handling.
                if (!isNormalMode) {
                    DownloadLessonBean.CourseDownloadBean childBean = groups.get(groupPosition).courseDownloadBeanList.get(childPosition);
                    if (childBean.isCheck) {
                        childBean.isCheck = false;
                        // Removes the entry whose id matches rather than relying on object
                        // identity, and stops after the first match.
                        for (int i = 0; i < selectedLessons.size(); i++) {
                            Long id1 = childBean.id;
                            if (id1.equals(selectedLessons.get(i).id)) {
                                selectedLessons.remove(i);
                                break;
                            }
                        }
                        // Unchecking any lesson means not everything is selected, so select-all
                        // goes back to its select label. The delete button greys out only when no
                        // selection is left.
                        isAllSelected = false;
                        selectAllButton.setText(getString(R.string.mine_setting_download_lesson_sel_all));
                        if (selectedLessons.size() == 0) {
                            disableDeleteButton();
                        }
                    } else {
                        childBean.isCheck = true;
                        selectedLessons.add(childBean);
                        deleteButton.setBackgroundResource(R.drawable.bg_btn_red_line);
                        deleteButton.setTextColor(ContextCompat.getColor(DownloadLessonActivity.this, R.color.red_e84064));
                        deleteButton.setClickable(true);

                        // Counts every child across all groups. For example, with 2 groups of 3
                        // lessons, the sixth checked lesson makes 6 equal 6, and the button
                        // switches to its cancel label.
                        int count = 0;
                        for (int i = 0; i < groups.size(); i++) {
                            count += groups.get(i).courseDownloadBeanList.size();
                        }

                        if (count == selectedLessons.size()) {
                            isAllSelected = true;
                            selectAllButton.setText(getString(R.string.mine_setting_download_lesson_cancel_sel_all));
                        }

                    }
                    // Redraws so the child views show the changed isCheck icons.
                    adapter.notifyDataSetChanged();

                }
                return false;
            }
        });

        // Removes the default expand/collapse arrow.
        lessonListView.setGroupIndicator(null);

        // Every group starts expanded.
        for (int i = 0; i < groups.size(); i++) {
            lessonListView.expandGroup(i);
        }

        presenter.setTitle(getString(R.string.mine_setting_download_lesson));
        presenter.setToolbarBackgroundColor(Color.WHITE);
        presenter.setLeftIconRes(R.drawable.ic_back);

        presenter.setRightText(getString(R.string.mine_setting_download_lesson_edit));
        presenter.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only the mode flag, the toolbar text and the bottom bar; isCheck flags
                // and selectedLessons keep their values. Check-box visibility is read from
                // isNormalMode in getChildView when children are bound.
                if (isNormalMode) {
                    presenter.setRightText(getString(R.string.common_finish));
                    bottomBar.setVisibility(View.VISIBLE);
                    isNormalMode = false;
                } else {
                    presenter.setRightText(getString(R.string.mine_setting_download_lesson_edit));
                    bottomBar.setVisibility(View.GONE);
                    isNormalMode = true;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_download_lesson_sel_all:
                // The selection is rebuilt from scratch, so select-all leaves exactly one entry
                // per lesson and cancel-all leaves it empty.
                selectedLessons.clear();
                if (!isAllSelected) {
                    isAllSelected = true;
                    selectAllButton.setText(getString(R.string.mine_setting_download_lesson_cancel_sel_all));

                    deleteButton.setBackgroundResource(R.drawable.bg_btn_red_line);
                    deleteButton.setTextColor(ContextCompat.getColor(this, R.color.red_e84064));
                    deleteButton.setClickable(true);

                    for (int i = 0; i < groups.size(); i++) {
                        List<DownloadLessonBean.CourseDownloadBean> childBeanList = groups.get(i).courseDownloadBeanList;
                        for (int j = 0; j < childBeanList.size(); j++) {
                            DownloadLessonBean.CourseDownloadBean childBean = childBeanList.get(j);
                            childBean.isCheck = true;
                            selectedLessons.add(childBean);
                        }
                    }

                } else {
                    isAllSelected = false;
                    selectAllButton.setText(getString(R.string.mine_setting_download_lesson_sel_all));
                    disableDeleteButton();
                    for (int i = 0; i < groups.size(); i++) {
                        List<DownloadLessonBean.CourseDownloadBean> childBeanList = groups.get(i).courseDownloadBeanList;
                        for (int j = 0; j < childBeanList.size(); j++) {
                            DownloadLessonBean.CourseDownloadBean childBean = childBeanList.get(j);
                            childBean.isCheck = false;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;

            case R.id.tv_download_lesson_del:
                // For each selected lesson, deletes its database row by id and then the video file
                // at its path if that file exists.
                for (DownloadLessonBean.CourseDownloadBean childBean : selectedLessons) {
                    Long id = childBean.id;

                    CourseHelper.getInstance().deleteCourse(id);

                    String path = childBean.path;
                    File deleteVideo = new File(path);
                    if (deleteVideo.exists()) {
                        deleteVideo.delete();
                    }
                }
                selectedLessons.clear();
                isAllSelected = false;
                selectAllButton.setText(getString(R.string.mine_setting_download_lesson_sel_all));
                disableDeleteButton();

                // Rebuilds groups from the database after deletion, so every bean is new and
                // unchecked. setGroups receives the same list object and triggers a redraw.
                loadCourses();

                adapter.setGroups(groups);

                break;

            default:
                break;
        }


    }

    /**
     * setClickable(false) stops presses on the delete button until a selection makes it clickable
     * again.
     */
    private void disableDeleteButton() {
        deleteButton.setBackgroundResource(R.drawable.bg_ecosphere_search);
        deleteButton.setTextColor(ContextCompat.getColor(this, R.color.grey_cccccc));
        deleteButton.setClickable(false);
    }

    private class LessonAdapter extends BaseExpandableListAdapter {

        /**
         * This is the outer activity's groups list object, so changes made to that list in place
         * show up here.
         */
        private List<DownloadLessonBean> groups;
        private Context context;

        public LessonAdapter(Context context, List<DownloadLessonBean> groups) {
            this.context = context;
            this.groups = groups;
        }

        public void setGroups(List<DownloadLessonBean> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).courseDownloadBeanList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).courseDownloadBeanList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds returns false, so the list does not track
            // rows by id across changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // Inflates only when no recycled view is offered and keeps the holder in the view's
            // tag for later reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_sel_city, parent, false);

                holder = new GroupViewHolder();

                holder.titleView = (TextView) convertView.findViewById(R.id.tv_sel_city_item);

                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            String title = groups.get(groupPosition).title;

            // Splits the title at the first "《". The text before it is coloured #E84064 and the
            // rest, including the mark, #646464. For "X《Y》", title1 is "X" and title2 is "《Y》".
            // With no mark, title1 is the whole title and title2 is empty. A title that starts
            // with the mark gets an empty first part.
            String title1 = title.split("《")[0];
            String title2 = title.substring(title1.length(), title.length());
            String finalTitle = "<font color='#E84064'>" + title1 + "</font>" + "<font color='#646464'>" + title2 + "</font>";

            holder.titleView.setText(Html.fromHtml(finalTitle));

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_download_lesson, parent, false);

                holder = new ChildViewHolder();

                holder.checkBox = (TextView) convertView.findViewById(R.id.tv_download_lesson_sel);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_download_lesson_sel_name);
                holder.sizeView = (TextView) convertView.findViewById(R.id.tv_download_lesson_size);

                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            DownloadLessonBean.CourseDownloadBean childBean = groups.get(groupPosition).courseDownloadBeanList.get(childPosition);

            holder.titleView.setText(childBean.title);
            holder.sizeView.setText(childBean.fileSize);
            // Both the icon and the visibility are set on every bind, because a recycled view may
            // still carry another child's state.
            if (childBean.isCheck) {
                holder.checkBox.setBackgroundResource(R.drawable.ic_download_lesson_seled);
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.ic_download_lesson_sel);
            }

            if (!isNormalMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            return convertView;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true keeps child rows enabled, so child clicks reach the
            // OnChildClickListener.
            return true;
        }

        class GroupViewHolder {
            public TextView titleView;
        }

        class ChildViewHolder {
            public TextView checkBox;
            public TextView titleView;
            public TextView sizeView;
        }

    }
}
