/*
 * Shows a list of cities handed over by the caller and returns the one the user taps. The caller
 * passes the list through start(), initViews reads it back from the intent into a CityAdapter, and
 * a tap on a row sets RESULT_OK with the city name under CITY_NAME_KEY and finishes.
 */
package tv.v51.android.ui.mine.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.CityBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

import unnamed.ViewFinder;

public class SelectCityActivity extends BaseActivity {

    private static final String CITY_LIST_KEY = "citylist";

    /**
     * Public so the caller can read the chosen name from the result intent with the same key.
     */
    public static final String CITY_NAME_KEY = "cityname";

    public static void start(Activity activity, int requestCode,
            ArrayList<CityBean.CityDetailBean> list) {
        Intent intent = new Intent(activity, SelectCityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The city entries travel as a Parcelable list extra and are read back under CITY_LIST_KEY
        // in initViews.
        intent.putParcelableArrayListExtra(CITY_LIST_KEY, list);
        activity.startActivityForResult(intent, requestCode);
    }

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        // Reuses the message layout, whose common_layout and common_content RecyclerView hold the
        // list.
        return R.layout.activity_message;
    }

    private void initViews() {
        presenter.setLeftIconRes(R.drawable.ic_back);
        presenter.setTitleRes(R.string.mine_edit_info_area);
        presenter.setToolbarBackgroundColor(Color.WHITE);
        CommonLayout commonLayout = ViewFinder.find(this, R.id.common_layout);
        commonLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_ededed));

        RecyclerView recyclerView = ViewFinder.find(this, R.id.common_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        CityAdapter adapter = new CityAdapter(this);
        recyclerView.setAdapter(adapter);

        // The list comes from the intent extras, so it holds whatever start() was given, for
        // example only the cities of one province.
        ArrayList<CityBean.CityDetailBean> list = getIntent()
                .getParcelableArrayListExtra(CITY_LIST_KEY);
        adapter.setData(list);
    }

    private class CityAdapter extends BaseRecyclerAdapter<CityBean.CityDetailBean> {

        public CityAdapter(Context context) {
            super(context, R.layout.item_activity_sel_city);
        }

        @Override
        protected void bindItem(BaseRecyclerAdapter.ViewHolder holder,
                CityBean.CityDetailBean item, int position) {

            final LinearLayout layout = holder.getView(R.id.ll_sel_city_item);
            TextView textView = holder.getView(R.id.tv_sel_city_item);

            // A null name shows as blank, and that same empty string is what gets returned if the
            // row is tapped.
            String cityName = item.name == null ? "" : item.name;
            textView.setText(cityName);

            // Final copy so the click listener can capture the name bound to this row.
            final String name = cityName;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(CITY_NAME_KEY, name);
                    // The result goes back to the activity that called startActivityForResult,
                    // which reads CITY_NAME_KEY from it.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

        }
    }
}
