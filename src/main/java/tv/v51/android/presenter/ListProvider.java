/*
 * Declares a source that hands back a list of items of type T.
 */
package tv.v51.android.presenter;

import java.util.List;

public interface ListProvider<T> {
  List<T> getList();
}
