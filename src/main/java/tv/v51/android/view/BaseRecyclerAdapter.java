package tv.v51.android.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list of T shown with one item layout. Header views come before the items and
 * footer views after them; a LoadMoreHelper adds one more row at the very end while a next page
 * is on its way or failed. Positions handed to bindItem, getItem and removeItem are positions in
 * the data list, without the headers.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {

    // Items are view type 0; decorations such as GridSpacingItemDecoration rely on that.
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_LOAD_MORE = 3;

    protected Context context;
    protected List<T> data;
    private int layoutId;

    private List<View> headerViews = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();
    private LoadMoreHelper<T> loadMoreHelper;

    public BaseRecyclerAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /**
     * Binds one data item into the views of its row.
     */
    protected abstract void bindItem(ViewHolder holder, T item, int position);

    /**
     * Shows the given list; the adapter keeps this list (null means empty).
     */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public void addAll(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItem(int position, T item) {
        data.add(position, item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void addHeaderView(View header) {
        headerViews.add(header);
        notifyDataSetChanged();
    }

    /**
     * Replaces every header with this one; null removes the headers.
     */
    public void setHeaderView(View header) {
        headerViews.clear();
        if (header != null) {
            headerViews.add(header);
        }
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        footerViews.add(footer);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    @Override
    public int getItemCount() {
        int loadMoreCount = loadMoreHelper != null && loadMoreHelper.isFooterShown() ? 1 : 0;
        return headerViews.size() + data.size() + footerViews.size() + loadMoreCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return TYPE_HEADER;
        }
        position -= headerViews.size();
        if (position < data.size()) {
            return TYPE_ITEM;
        }
        position -= data.size();
        return position < footerViews.size() ? TYPE_FOOTER : TYPE_LOAD_MORE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        View view;
        if (viewType == TYPE_LOAD_MORE) {
            TextView text = new TextView(parent.getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            text.setTextColor(0xff999999);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    parent.getResources().getDisplayMetrics());
            text.setPadding(padding, padding, padding, padding);
            view = text;
        } else {
            // Header and footer views are put into a holder's frame when bound, so a view can
            // move to another holder and a replaced header is never shown by a stale holder.
            view = new FrameLayout(parent.getContext());
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ITEM) {
            int dataPosition = position - headerViews.size();
            bindItem(holder, data.get(dataPosition), dataPosition);
        } else if (viewType == TYPE_LOAD_MORE) {
            loadMoreHelper.bindFooter((TextView) holder.itemView);
        } else {
            View view = viewType == TYPE_HEADER ? headerViews.get(position)
                    : footerViews.get(position - headerViews.size() - data.size());
            FrameLayout frame = (FrameLayout) holder.itemView;
            if (view.getParent() != frame) {
                frame.removeAllViews();
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                frame.addView(view);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // In a grid, headers, footers and the load-more row take a whole row; items keep the
        // span sizes the screen gave them.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager
                && !(((GridLayoutManager) manager).getSpanSizeLookup() instanceof FullRowLookup)) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new FullRowLookup(this, grid, grid.getSpanSizeLookup()));
        }
    }

    private static class FullRowLookup extends GridLayoutManager.SpanSizeLookup {
        private final BaseRecyclerAdapter<?> adapter;
        private final GridLayoutManager manager;
        private final GridLayoutManager.SpanSizeLookup itemLookup;

        FullRowLookup(BaseRecyclerAdapter<?> adapter, GridLayoutManager manager,
                GridLayoutManager.SpanSizeLookup itemLookup) {
            this.adapter = adapter;
            this.manager = manager;
            this.itemLookup = itemLookup;
        }

        @Override
        public int getSpanSize(int position) {
            if (manager.getSpanSizeLookup() == this && adapter.getItemViewType(position) != TYPE_ITEM) {
                return manager.getSpanCount();
            }
            return itemLookup.getSpanSize(position);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Finds a view of the row by id, once; later calls return the cached view.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }

    public interface OnLoadMoreListener {
        /**
         * The end of the list came into view while a next page is expected: request it.
         */
        void onLoadMore();
    }

    /**
     * Paging for a BaseRecyclerAdapter. After showHasMore the adapter ends with a loading row;
     * when that row comes into view the listener is asked once for the next page. showNoMore
     * removes the row, showError turns it into a retry row that asks again when tapped. Before
     * the first page (attach, reset) there is no row.
     */
    public static class LoadMoreHelper<T> {

        private static final int STATE_NONE = 0;
        private static final int STATE_HAS_MORE = 1;
        private static final int STATE_LOADING = 2;
        private static final int STATE_ERROR = 3;

        private RecyclerView recyclerView;
        private BaseRecyclerAdapter<T> adapter;
        private OnLoadMoreListener listener;
        private int state = STATE_NONE;
        private String errorMessage;

        public void attach(RecyclerView recyclerView, BaseRecyclerAdapter<T> adapter) {
            if (this.adapter != null && this.adapter != adapter && this.adapter.loadMoreHelper == this) {
                this.adapter.loadMoreHelper = null;
                this.adapter.notifyDataSetChanged();
            }
            this.recyclerView = recyclerView;
            this.adapter = adapter;
            adapter.loadMoreHelper = this;
            setState(STATE_NONE);
        }

        /**
         * Back to the state before the first page, e.g. for a reload.
         */
        public void reset(RecyclerView recyclerView, BaseRecyclerAdapter<T> adapter) {
            attach(recyclerView, adapter);
        }

        /**
         * Detaches from the adapter: no more rows are shown and the listener is not called again.
         */
        public void release() {
            if (adapter != null && adapter.loadMoreHelper == this) {
                adapter.loadMoreHelper = null;
                adapter.notifyDataSetChanged();
            }
            state = STATE_NONE;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener listener) {
            this.listener = listener;
        }

        /**
         * A page came in and a next one may follow.
         */
        public void showHasMore() {
            setState(STATE_HAS_MORE);
        }

        /**
         * The last page came in.
         */
        public void showNoMore() {
            setState(STATE_NONE);
        }

        /**
         * Loading a next page failed; message may be null for the default text.
         */
        public void showError(String message) {
            errorMessage = message;
            setState(STATE_ERROR);
        }

        private void setState(int state) {
            this.state = state;
            if (adapter != null && adapter.loadMoreHelper == this) {
                adapter.notifyDataSetChanged();
            }
        }

        private boolean isFooterShown() {
            return state != STATE_NONE;
        }

        private void bindFooter(TextView footer) {
            if (state == STATE_ERROR) {
                footer.setText(errorMessage != null ? errorMessage
                        : footer.getContext().getString(R.string.view_load_more_error));
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (state == STATE_ERROR) {
                            setState(STATE_HAS_MORE);
                        }
                    }
                });
            } else {
                footer.setText(R.string.view_load_more_loading);
                footer.setOnClickListener(null);
                footer.setClickable(false);
                if (state == STATE_HAS_MORE) {
                    state = STATE_LOADING;
                    // Asked after the layout pass, as the listener may change the adapter.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null && adapter != null && adapter.loadMoreHelper == LoadMoreHelper.this) {
                                listener.onLoadMore();
                            }
                        }
                    });
                }
            }
        }
    }
}
