/*
 * Lets the user choose a region in two ways: the current city from device location, or a province
 * and then one of its cities. It registers on EventBus and starts a LocationService, whose
 * LocationEvent fills a row the user can tap. Meanwhile it requests the full region list, keeps
 * every entry and shows only type "1" entries as provinces. Tapping a province collects the
 * entries whose pid equals its id and opens SelectCityActivity. That result, or a tap on the
 * location row, goes through returnCity, which finishes with the city under the "city" extra.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.CityBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;
import unnamed.LocationService;
import unnamed.ViewFinder;

public class SelectProvinceActivity extends BaseActivity {

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectProvinceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Must equal the key EditInformationActivity reads from this activity's result.
     */
    private static final String CITY_KEY = "city";
    private LocationService provinceLoader;

    private ApiCallback<CityBean> cityCallback;
    private TextView scanNumText;
    // all regions from the server, used to find the cities of a province
    private List<CityBean.CityDetailBean> cities = new ArrayList<>();
    /**
     * Request code for SelectCityActivity; its result is handled in onActivityResult.
     */
    private static final int REQUEST_CODE_CITY = 100;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initViews starts the location service, so an early LocationEvent still
        // finds this subscriber; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The service is started only in initViews, so after it is stopped here it does not start
        // again when the activity returns to the front.
        provinceLoader.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Any OK result with data is forwarded, and only SelectCityActivity is started for a
            // result here; its city name becomes this activity's result, so both screens close in
            // turn.
            returnCity(data.getStringExtra(SelectCityActivity.CITY_NAME_KEY));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentProvinceClickEvent(LocationService.LocationEvent event) {
        // An event without a location is ignored and the service keeps running; the first event
        // with a location fills the row and stops it.
        if (event.location != null) {
            scanNumText.setText(event.location.city);
            provinceLoader.stop();
        }
    }

    private void initViews() {
        final CommonLayout commonLayout = ViewFinder.find(this, R.id.common_layout);
        commonLayout.showLoading();

        scanNumText = ViewFinder.find(this, R.id.tv_message_scan_num);
        // Starts blank, so the location row shows no city until a location event arrives.
        scanNumText.setText("");
        scanNumText.setVisibility(View.VISIBLE);
        scanNumText.setTextColor(ContextCompat.getColor(this, R.color.grey_999999));

        provinceLoader = new LocationService(this);
        provinceLoader.start();

        presenter.setLeftIconRes(R.drawable.ic_back);
        presenter.setTitleRes(R.string.mine_edit_info_area);
        presenter.setToolbarBackgroundColor(Color.WHITE);

        RelativeLayout remindLayout = ViewFinder.find(this, R.id.rl_message_remind);
        TextView remindText = ViewFinder.find(this, R.id.tv_message_remind);
        remindLayout.setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) remindLayout.getLayoutParams()).bottomMargin = 14;
        remindLayout.setBackgroundResource(R.drawable.bg_common_white);
        remindText.setText(getString(R.string.mine_edit_info_current_city));
        remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no location has arrived yet, the text is empty and an empty city is returned.
                returnCity(scanNumText.getText().toString().trim());
            }
        });

        commonLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_ededed));
        RecyclerView recyclerView = ViewFinder.find(this, R.id.common_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        final CityAdapter adapter = new CityAdapter(this);
        recyclerView.setAdapter(adapter);

        cityCallback = new ApiCallback<CityBean>() {
            @Override
            public void onSuccess(CityBean response) {
                // A null or empty region list shows the empty state, and a failed request shows
                // the error state.
                if (response.list != null && response.list.size() > 0) {
                    // Every entry is kept, not only provinces, because the city lookup in
                    // CityAdapter searches this full list.
                    cities.addAll(response.list);
                    List<CityBean.CityDetailBean> list = new ArrayList<>();
                    for (CityBean.CityDetailBean city : response.list) {
                        // A missing type counts as "1", so an entry with type null is listed as a
                        // province and an entry with type "2" is not.
                        String typeId = city.type == null ? "1" : city.type;
                        if ("1".equals(typeId)) {
                            list.add(city);
                        }
                    }
                    adapter.setData(list);
                    commonLayout.showContent();
                } else {
                    commonLayout.showEmpty();
                }
            }

            @Override
            public void onFailure(ApiError error) {
                commonLayout.showError();
            }
        };

        UserApi.request("region", cityCallback);
    }

    private void returnCity(String city) {
        Intent intent = new Intent();
        intent.putExtra(CITY_KEY, city);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class CityAdapter extends BaseRecyclerAdapter<CityBean.CityDetailBean> {

        public CityAdapter(Context context) {
            super(context, R.layout.item_activity_sel_city);
        }

        @Override
        protected void bindItem(BaseRecyclerAdapter.ViewHolder holder,
                final CityBean.CityDetailBean city, int position) {

            final LinearLayout layout = holder.getView(R.id.ll_sel_city_item);
            final TextView textView = holder.getView(R.id.tv_sel_city_item);

            textView.setText((city.name == null) ? "" : city.name);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<CityBean.CityDetailBean> list = new ArrayList<>();
                    // A null id becomes "", which then matches the entries whose pid is null,
                    // because a null pid also becomes "".
                    String id = city.id == null ? "" : city.id;
                    // For a province with id "5", every kept entry with pid "5" is collected; a
                    // province with no such entries opens the city screen with an empty list.
                    for (CityBean.CityDetailBean item : cities) {
                        String typeId = item.pid == null ? "" : item.pid;
                        if (id.equals(typeId)) {
                            list.add(item);
                        }
                    }
                    SelectCityActivity.start(SelectProvinceActivity.this, REQUEST_CODE_CITY, list);
                }
            });
        }
    }
}
