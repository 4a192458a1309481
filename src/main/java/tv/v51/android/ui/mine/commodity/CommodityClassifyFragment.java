/*
 * Lets the user pick a large category and then a small category from lists supplied by the caller,
 * and shows both choices in two text views. addLargeClasses and addSmallClasses fill the lists.
 * Both text views open one shared dialog, and selectMode decides whether it lists the large
 * categories or the small ones whose parentid matches the chosen large id. Tapping a row in
 * CateAdapter writes the chosen id and name back. Picking a large category resets the small
 * choice, and the small list opens only once a large id is set.
 */
package tv.v51.android.ui.mine.commodity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import tv.v51.android.base.BaseActivity2;
import tv.v51.android.model.CateBean;
import tv.v51.android.view.BaseRecyclerAdapter;

import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class CommodityClassifyFragment extends BaseActivity2 implements View.OnClickListener {
    private TextView classifyText;
    private TextView otherText;
    private TextView dialogTitle;
    private Dialog classifyDialog;
    private CateAdapter classifyAdapter;

    /**
     * An empty string means nothing is chosen; the ids are compared with equals both to filter
     * small categories and to highlight rows in the adapter.
     */
    private String largeClassId = "";
    private String smallClassId = "";
    /**
     * 0 makes the dialog list large categories and 1 small ones; onClick sets it before the dialog
     * opens, and the row tap handler reads it again to decide which id to write.
     */
    private int selectMode = 0;
    private String userId = "";

    /**
     * Filled only through the add methods, which append, so adding the same list twice shows every
     * entry twice.
     */
    private List<CateBean> largeClasses = new ArrayList<>();
    private List<CateBean> smallClasses = new ArrayList<>();
    /**
     * Rebuilt on every small-category opening: a synthetic "other" entry first, then the children
     * of the current large category.
     */
    private List<CateBean> dialogItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks views up through activity, so without it no listeners are attached and
        // the setters would find no text views.
        if (null != activity)
            initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_commodity_classify:
                selectMode = 0;
                showClassifyDialog(activity.getString(R.string.mine_add_commodity_sel_classify1));
                break;
            case R.id.tv_add_commodity_other:
                selectMode = 1;
                // Small categories are filtered by largeClassId, so with no large choice only a
                // toast is shown and no dialog opens.
                if ("".equals(largeClassId))
                    ToastUtils.showLong(activity, "请选择大分类");
                else
                    showClassifyDialog(null);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        userId = UserSession.getInstance().getUserId(activity);
        classifyText = ViewFinder.find(activity, R.id.tv_add_commodity_classify);
        otherText = ViewFinder.find(activity, R.id.tv_add_commodity_other);
        classifyText.setOnClickListener(this);
        otherText.setOnClickListener(this);
    }

    private void showClassifyDialog(String title) {
        View dialogClassify = LayoutInflater.from(activity).inflate(R.layout.dialog_add_commodity, null);
        // The dialog, adapter, list and title view are built on the first call and reused, so
        // later calls only swap the adapter data and the title.
        if (null == classifyDialog) {
            classifyDialog = new Dialog(activity, R.style.CommonDialog);
            classifyDialog.setContentView(dialogClassify);
            classifyDialog.setCanceledOnTouchOutside(false);
            classifyAdapter = new CateAdapter(activity);
            RecyclerView recyclerView = ViewFinder.find(dialogClassify, R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(classifyAdapter);
            dialogTitle = ViewFinder.find(dialogClassify, R.id.tv_sel_city_item);
        }

        if (selectMode == 0)
            classifyAdapter.setData(largeClasses);
        else {
            // Same guard as in onClick, for any path that reaches small mode without a large id.
            if (largeClassId.length() == 0) {
                ToastUtils.showLong(activity, R.string.mine_add_commodity_sel_large_classify);
                return;
            }
            dialogItems.clear();
            // This entry has no id, which bindItem turns into "", so choosing it sets smallClassId
            // back to empty.
            CateBean other = new CateBean();
            other.classifyname = activity.getString(R.string.mine_custom_feedback_other);
            dialogItems.add(other);
            // Example: with largeClassId "3", entries whose parentid is "3" are kept and one with
            // parentid "5" is dropped; order follows smallClasses.
            for (int i = 0; i < smallClasses.size(); i++) {
                CateBean cateBean = smallClasses.get(i);
                String parentId = cateBean.parentid;
                if (largeClassId.equals(parentId)) {
                    dialogItems.add(cateBean);
                }
            }
            classifyAdapter.setData(dialogItems);
        }

        TextView dialogClassifyCancel = ViewFinder.find(dialogClassify, R.id.tv_dialog_single_choice_cancel);
        dialogClassifyCancel.setTextColor(ContextCompat.getColor(activity, R.color.red_e84064));
        dialogClassifyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classifyDialog.dismiss();
            }
        });

        // Small mode passes null, so its title is hidden; large mode shows the prompt string.
        if (TextUtils.isEmpty(title)) {
            dialogTitle.setVisibility(View.GONE);
        } else {
            dialogTitle.setText(title);
            dialogTitle.setVisibility(View.VISIBLE);
        }

        classifyDialog.show();
    }

    public String getLargeClassId() {
        return largeClassId;
    }

    public String getSmallClassId() {
        return smallClassId;
    }

    public void addLargeClasses(List<CateBean> largeClasses) {
        this.largeClasses.addAll(largeClasses);
    }

    public void addSmallClasses(List<CateBean> smallClasses) {
        this.smallClasses.addAll(smallClasses);
    }

    /**
     * Restores a saved large id: the id is stored even if no entry matches, and the label shows
     * the first match's name, blank if that name is null. A name only appears if largeClasses was
     * filled first.
     */
    public void setLargeClassId(String id) {
        this.largeClassId = id;
        for (int i = 0; i < largeClasses.size(); i++) {
            if (id.equals(largeClasses.get(i).id)) {
                String classifyName = null == largeClasses.get(i).classifyname ? "" :
                    largeClasses.get(i).classifyname;
                classifyText.setText(classifyName);
                break;
            }
        }
    }

    /**
     * Same as setLargeClassId for the small list and its label; it does not check that the entry's
     * parentid matches the large id.
     */
    public void setSmallClassId(String id) {
        this.smallClassId = id;
        for (int i = 0; i < smallClasses.size(); i++) {
            if (id.equals(smallClasses.get(i).id)) {
                String classifyName = null == smallClasses.get(i).classifyname ? "" :
                    smallClasses.get(i).classifyname;
                otherText.setText(classifyName);
                break;
            }
        }
    }

    /**
     * One adapter serves both modes; the tap handler reads selectMode at click time, not at bind
     * time.
     */
    private class CateAdapter extends BaseRecyclerAdapter<CateBean> {

        private Context context;

        public CateAdapter(Context context) {
            super(context, R.layout.item_activity_sel_city);
            this.context = context;
        }

        @Override
        protected void bindItem(ViewHolder holder, CateBean entity, int position) {
            LinearLayout linearLayout = holder.getView(R.id.ll_sel_city_item);
            TextView textView = holder.getView(R.id.tv_sel_city_item);
            final String name = null == entity.classifyname ? "" : entity.classifyname;
            final String id = null == entity.id ? "" : entity.id;
            textView.setText(name);
            // A row is red if its id matches either selection. Because the "other" entry's id is
            // "", it shows red while no small category is chosen.
            if (largeClassId.equals(id) || smallClassId.equals(id)) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.red_e84064));
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.black_646464));
            }
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new large category clears smallClassId and resets the small label to a
                    // fixed string, because the old small choice may belong to another parent.
                    if (selectMode == 0) {
                        largeClassId = id;
                        classifyText.setText(name);
                        smallClassId = "";
                        otherText.setText(context.getString(R.string.report_reason8));
                    } else {
                        smallClassId = id;
                        otherText.setText(name);
                    }
                    classifyDialog.dismiss();
                }
            });
        }
    }
}
