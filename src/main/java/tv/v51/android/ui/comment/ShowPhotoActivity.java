/*
 * Shows a list of image URLs in a swipeable pager, opening at a given index with "current/total"
 * in the toolbar. A trailing empty entry is dropped before counting, so a list that ends with an
 * empty placeholder shows only the real photos. Each page is a PhotoView created when the pager
 * asks for it and removed when the pager destroys it.
 */
package tv.v51.android.ui.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.ShowPhotoPager;

import uk.co.senab.photoview.PhotoView;

import unnamed.ImageLoader;

import wxc.android.logwriter.L;

public class ShowPhotoActivity extends BaseActivity {

    private static final String EXTRA_LIST = "list";
    private static final String EXTRA_POSITION = "position";
    @InjectView
    private ToolbarPage presenter = new ToolbarPage();
    /**
     * Number of real photos after the placeholder is dropped; the page listener reads it to build
     * the title.
     */
    private int photoCount;

    /**
     * A context that is not an Activity must start the screen in a new task, so NEW_TASK is added
     * only in that case.
     */
    public static void start(Context context, ArrayList<String> images, int position) {
        Intent intent = new Intent(context, ShowPhotoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putStringArrayListExtra(EXTRA_LIST, images);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_photo;
    }

    /**
     * Expects a non-null list with at least one entry. Only the last entry is checked for "", so
     * for ["a","b",""] the title reads "1/2" at position 0.
     */
    private void initViews() {
        ArrayList<String> photoLists = getIntent().getStringArrayListExtra(EXTRA_LIST);
        photoCount = photoLists.size();
        // Drop the trailing empty placeholder entry
        if("".equals(photoLists.get(photoCount - 1))) {
            photoLists.remove(photoCount - 1);
            photoCount--;
        }
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // The index is zero-based, so position 2 of 4 photos shows "3/4".
        presenter.setTitle((position + 1) + "/" + photoCount);
        presenter.setLeftIconRes(R.drawable.ic_back);
        ShowPhotoPager photos = (ShowPhotoPager) findViewById(R.id.viewpager_showphoto);
        photos.setAdapter(new PhotoPagerAdapter(photoLists));
        photos.setCurrentItem(position);
        photos.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                presenter.setTitle((position + 1) + "/" + photoCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        private List<String> photoUrls;

        public PhotoPagerAdapter(ArrayList<String> photoUrls) {
            this.photoUrls = photoUrls;
        }

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * The page view itself is the key object, which is why isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        public View createPage(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.CENTER);
            container.addView(photoView);
            String url = photoUrls.get(position);
            L.e(">>> " + url);
            ImageLoader.getInstance().loadImageFromEmpty(photoView, url);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * POSITION_NONE makes the pager rebuild every page whenever the data set changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
