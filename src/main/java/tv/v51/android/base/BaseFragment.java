/*
 * Empty support-library Fragment base, which LazyFragment extends.
 */
package tv.v51.android.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
