package tv.v51.android.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * A part of a BaseActivity screen (toolbar, presenter, panel) that receives the activity's
 * lifecycle. Fields annotated with InjectView are attached and registered by ComponentDispatcher;
 * others are handed to BaseActivity.registerComponent. Each callback is empty here.
 */
public class BaseActivity2 {

    /**
     * The activity this component was attached to; null until attach.
     */
    protected BaseActivity activity;

    public void attach(BaseActivity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * @return true if the item was handled
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
