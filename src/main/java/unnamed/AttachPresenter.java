package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.base.BaseActivity2;

/**
 * The place attached to the post on the create-post page (the post's link, sent as its location).
 * Tapping the row locates the device and attaches its city and district; tapping it while a place
 * is attached takes the place off.
 */
public class AttachPresenter extends BaseActivity2 implements View.OnClickListener {
    private TextView locationText;
    private LocationService locationService;
    private boolean locating;
    private String link;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationText = ViewFinder.find(activity, R.id.tv_create_post_location);
        locationText.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    public void setLink(String link) {
        this.link = link;
        showLink();
    }

    public String getLink() {
        return link;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(link)) {
            if (locationService == null) {
                locationService = new LocationService(activity);
            }
            locating = true;
            locationText.setText(R.string.create_post_locating);
            locationService.start();
        } else {
            link = null;
            showLink();
        }
    }

    /**
     * One fix is enough, so locating stops with the first one. Fixes that this page did not ask
     * for (other screens locate too) are not taken.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationService.LocationEvent event) {
        if (!locating) {
            return;
        }
        locating = false;
        locationService.stop();
        LocationInfo location = event.location;
        link = (location.city == null ? "" : location.city) + (location.district == null ? "" : location.district);
        showLink();
    }

    private void showLink() {
        if (TextUtils.isEmpty(link)) {
            locationText.setText(R.string.create_post_location);
        } else {
            locationText.setText(link);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (locationService != null) {
            locationService.stop();
        }
    }
}
