/*
 * Shows device images newest first in a grid, with a camera tile in front, and returns the chosen
 * image paths. The user can toggle images up to a maximum count. A cursor loader queries the media
 * store, and each result is merged behind a one-row cursor so grid position 0 is always the camera
 * tile. Picks live in the caller's path list, and the done button shows the count against the
 * maximum. A photo taken from the camera tile is written to a file, then added to the media store
 * so it reaches the grid.
 */
package tv.v51.android.ui.comment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.torrorio.android.R;

import java.io.File;
import java.util.ArrayList;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.download.internal.StoragePaths;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.SquareImageView;

import unnamed.ImageLoader;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

public class SelectPicActivity extends BaseActivity implements LoaderCallbacks<Cursor> {
  /**
   * Key for the path list passed in as the current picks and returned as the final picks.
   */
  public static final String EXTRA_LIST = "list";

  /**
   * The camera row built in updateCursor uses these same columns so the two cursors can be merged.
   */
  private static final String[] PROJECTION = new String[] { Media.DATA, Media._ID };
  private static final String EXTRA_NUM = "num";
  @InjectView
  private ToolbarPage titleBar = new ToolbarPage();
  
  private PicCursorAdapter picAdapter;

  /**
   * Taken straight from the intent and changed in place. Callers must pass a non-null list, since
   * initViews reads its size directly.
   */
  private ArrayList<String> selectedPaths;
  /**
   * Upper limit of picks. When the extra is missing it stays 0, and every tap on an image then
   * hits the limit.
   */
  private int maxCount = 0;
  /**
   * Target file of the pending camera shot. onCreate restores it after recreation so
   * onActivityResult can still register the file.
   */
  private File cameraFile;
  /**
   * Raw loader cursor, kept so it can be closed when the next result or a reset arrives.
   */
  private Cursor dataCursor;

  
  public static void startForActivity(Activity activity, int reqCode, int maxCount,
      ArrayList<String> selectedPaths) {
    Intent intent = new Intent(activity, SelectPicActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra(EXTRA_NUM, maxCount);
    intent.putStringArrayListExtra(EXTRA_LIST, selectedPaths);
    activity.startActivityForResult(intent, reqCode);
  }
  
  /**
   * Passes the same extras as startForActivity. Only the component that receives the result
   * differs.
   */
  public static void startForFragment(Fragment fragment, int reqCode, int maxCount, ArrayList<String> selectedPaths) {
    Intent intent = new Intent(fragment.getActivity(), SelectPicActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra(EXTRA_NUM, maxCount);
    intent.putStringArrayListExtra(EXTRA_LIST, selectedPaths);
    fragment.startActivityForResult(intent, reqCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This restore runs before onActivityResult is delivered, so the camera file survives a
    // rebuild that happened while the camera was open.
    if (savedInstanceState != null) {
      String filePath = savedInstanceState.getString("take_photo_path", "");
      if (!TextUtils.isEmpty(filePath)) {
        cameraFile = new File(filePath);
      }
    }
    initViews();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_select_pic;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getSupportLoaderManager().destroyLoader(0);
  }

  private void initViews() {
    maxCount = getIntent().getIntExtra(EXTRA_NUM, 0);
    selectedPaths = getIntent().getStringArrayListExtra(EXTRA_LIST);

    titleBar.setLeftTextRes(R.string.ecosphere_content_cancel);
    
    // The label is formatted with the current count and maxCount, e.g. 2 and 9 when two paths came
    // in and the limit is 9.
    titleBar.setRightText(getString(R.string.ecosphere_create_done, selectedPaths.size(), maxCount));
    titleBar.setRightClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Pressing done with nothing picked only shows a toast and keeps the screen open.
        if (selectedPaths.size() == 0) {
          ToastUtils.show(SelectPicActivity.this, R.string.comment_sel_pic);
        } else {
          Intent intent = new Intent();
          intent.putStringArrayListExtra(EXTRA_LIST, selectedPaths);
          setResult(RESULT_OK, intent);
          finish();
        }
      }
    });
    
    GridView picGrid = ViewFinder.find(this, R.id.gv_sel_pic);
    picAdapter = new PicCursorAdapter(this);
    picGrid.setAdapter(picAdapter);

    getSupportLoaderManager().initLoader(0, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Uri uri = Media.EXTERNAL_CONTENT_URI;
    // Sorted by DATE_TAKEN descending, so the newest image comes right after the camera tile.
    return new CursorLoader(this, uri, PROJECTION, null, null, Media.DATE_TAKEN + " DESC ");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    updateCursor(loader, data);
  }

  /**
   * Each load replaces the adapter cursor with a merge of the camera row and the new data. Adapter
   * position n then maps to media row n-1, e.g. position 1 is the newest image.
   */
  public void updateCursor(Loader<Cursor> loader, Cursor data) {
    if (dataCursor != null) {
      dataCursor.close();
    }

    dataCursor = data;
    
    // Adds an empty first row for the camera item
    
    
    final MatrixCursor cameraCursor = new MatrixCursor(PROJECTION, 1);
    Object[] cameraRow = { null, null };
    cameraCursor.addRow(cameraRow);

    Cursor extendedCursor = new MergeCursor(new Cursor[]{
      cameraCursor,
      data
    });

    picAdapter.changeCursor(extendedCursor);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    if (dataCursor != null) {
      dataCursor.close();
    }
    picAdapter.changeCursor(null);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    
    // 11 is the request code that takePhoto uses.
    if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
      L.e("onActivityResult: " + data);
      // When the camera returns no data URI, the image is assumed to be in cameraFile, the file
      // named in the output extra.
      if (data == null || data.getDataString() == null) {
        //拍照完毕后，写入内容提供者，自动刷新
        insertImage(getContentResolver(), cameraFile);
      }
    }
  }

  // 保存到媒体库
  private static void insertImage(ContentResolver cr, File file) {
    ContentValues values = new ContentValues();
    values.put(Images.Media.MIME_TYPE, "image/jpeg");
    values.put(Images.Media.TITLE, "");
    values.put(Images.Media.DESCRIPTION, "");
    // Stamps the current time as DATE_TAKEN, so the descending sort places the new photo first.
    values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
    values.put(Images.ImageColumns.SIZE, file.length());
    values.put(Images.ImageColumns.DATA, file.getPath());

    Uri url = null;
    // Failures are logged and not rethrown.
    try {
      url = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
      L.e("insert: " + url);
    } catch (Exception e) {
      Log.e("SelectPic", "Failed to insert image", e);

      if (url != null) {
        cr.delete(url, null, null);
      }
    }
  }
  
  private class PicCursorAdapter extends CursorAdapter {
    
    public PicCursorAdapter(Context context) {
      super(context, null, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      final LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      return inflater.inflate(R.layout.item_activity_select_pic, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
      SquareImageView picImage = (SquareImageView) view.findViewById(R.id.siv_sel_pic_item);
      final ImageView selectImage = (ImageView) view.findViewById(R.id.iv_pic_sel_icon);
      // Both the camera row and any media row without DATA give a null path here.
      final String path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
      // Position and path are captured per bind, so a recycled view's listener always refers to
      // the row it currently shows.
      final int pos = cursor.getPosition();
      picImage.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // A tapped path that is already picked is removed. Otherwise it is added unless the list
          // is full, e.g. with maxCount 3 and three picks a fourth tap only shows a toast. The
          // title count and the check icon are updated directly, without rebinding.
          if (pos == 0) {
            takePhoto();
          } else {
            if(null != path){
              boolean selected = false;
              for (int i = 0; i < selectedPaths.size(); i++) {
                String eachPath = selectedPaths.get(i);
                if (path.equals(eachPath)) {
                  selectedPaths.remove(i);
                  selected = true;
                  break;
                }
              }
              if (selected) {
                titleBar.setRightText(getString(R.string.ecosphere_create_done, selectedPaths.size(), maxCount));
                selectImage.setImageResource(R.drawable.ic_comment_pic_unseled);
              } else {
                if (selectedPaths.size() == maxCount) {
                  ToastUtils.show(context, R.string.comment_sel_pic_max);
                  return;
                }
                selectedPaths.add(path);
                titleBar.setRightText(getString(R.string.ecosphere_create_done, selectedPaths.size(), maxCount));
                selectImage.setImageResource(R.drawable.ic_comment_pic_seled);
              }
            }else{
              ToastUtils.show(context, R.string.comment_sel_pic_unexist);
            }
          }
        }
      });
      
      // The camera tile hides the check icon and shows a fixed image instead of a thumbnail.
      if (pos == 0) {
        selectImage.setVisibility(View.GONE);
        picImage.setImageResource(R.drawable.bg_comment_camera);
      } else {  
        selectImage.setVisibility(View.VISIBLE);
        if(null != path){
          ImageLoader.getInstance().loadImage(picImage, path);
          boolean selected = false;
          // A linear scan of the picks decides the check icon for each bound image.
          for (String eachPath : selectedPaths) {
            if (path.equals(eachPath)) {
              selected = true;
              break;
            }
          }
          if (selected) {
            selectImage.setImageResource(R.drawable.ic_comment_pic_seled);
          } else {
            selectImage.setImageResource(R.drawable.ic_comment_pic_unseled);
          }
        }else{
          selectImage.setImageResource(R.drawable.ic_comment_pic_unseled);
        }
      }

    }
  }
  
  private void takePhoto(){
    try {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      String dirPath = StoragePaths.getDirectory(this, Environment.DIRECTORY_PICTURES);
      
      // Names the file after the current time in milliseconds, inside the pictures directory.
      cameraFile = new File(dirPath, System.currentTimeMillis() + ".jpg");
      Uri uri2 = Uri.fromFile(cameraFile);
      
      
      // "output" is the key of MediaStore.EXTRA_OUTPUT and tells the camera where to write the
      // full image.
      intent.putExtra("output", uri2);
      startActivityForResult(intent, 11);
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtils.show(this, R.string.comment_sel_pic_camera_failed);
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so onCreate can rebuild cameraFile if the activity is recreated while the camera is in
    // front.
    if (cameraFile != null) {
      outState.putString("take_photo_path", cameraFile.getAbsolutePath());
    }
  }

}
