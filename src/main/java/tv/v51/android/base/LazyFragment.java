/*
 * initData is triggered by onActivityCreated or by a later setUserVisibleHint(true), whichever
 * finds the view created and the fragment visible. A hint that arrives before the view exists is
 * picked up through getUserVisibleHint in onActivityCreated.
 */
package tv.v51.android.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import wxc.android.logwriter.L;

/**
 * Defers data loading until the fragment's view exists and it is visible to the user.
 */
public abstract class LazyFragment extends BaseFragment {

    protected boolean viewCreated;
    /**
     * Nothing here sets this to true; subclasses must call setDataInitialized(true), or every
     * visibility change repeats initData.
     */
    protected boolean dataInitialized;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is set before the check, so hints arriving from now on can trigger loading
        // directly.
        viewCreated = true;
        L.e(this + ", " + getUserVisibleHint() + ", "+ dataInitialized);
        if (getUserVisibleHint() && !dataInitialized) {
            initData();
        }
        L.e("当前Fragment为------------->" + getClass().getCanonicalName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        L.e(this + ":setUserVisibleHint >>> " + isVisibleToUser + ", " + dataInitialized + ", " + viewCreated);
        // Before the view exists this does nothing, and onActivityCreated handles the case
        // instead.
        if (!dataInitialized && viewCreated) {
            if (isVisibleToUser) {
                L.e(this + ":initData");
                initData();
            } else {
                L.e(this + ":cancelInit");
                // Hiding the fragment before its data is initialized calls cancelInit, so a
                // subclass can stop a pending load.
                cancelInit();
            }
        }
    }

    public abstract void initData();

    public abstract void cancelInit();

    public void setDataInitialized(boolean dataInitialized) {
        this.dataInitialized = dataInitialized;
    }
}
