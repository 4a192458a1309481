package tv.v51.android.base;

/**
 * A presenter made at run time (not an InjectView field) that follows its activity's lifecycle
 * once handed to BaseActivity.registerComponent; it sets {@link #activity} itself when bound.
 */
public abstract class LifecyclePresenter extends BaseActivity2 {
}
