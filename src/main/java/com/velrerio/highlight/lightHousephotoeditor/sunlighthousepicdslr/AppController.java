/*
 * Acts as the process-wide Application: on creation it publishes itself through a static instance,
 * sets up ad state, the image loader and shapes, then asks a remote endpoint for a version number
 * when the network is up. It also indexes the device's external images by MediaStore bucket into a
 * map that callers read through getBucketImages and getImagesForBucket, rebuilt by loadImages or
 * reset. The selected bucket id and a separate list of added images are shared state held here for
 * the rest of the app.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatDelegate;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.ApiInterface;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RetrofitClient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AppState;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ImageItem;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import okhttp3.ResponseBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppController extends MultiDexApplication {

  /**
   * Filled in onCreate as the app name, an underscore, then the dev code; empty until then.
   */
  public static String appKey = "";
  private static AppController instance;
  private final ArrayList<ImageItem> imageList = new ArrayList<>();
  /**
   * Maps a bucket id to that bucket's non-GIF images; null until loadImages runs, and set to null
   * again at the start of reset.
   */
  private HashMap<String, ArrayList<ImageItem>> bucketImages;
  /**
   * Set by loadImages to the bucket id of the first cursor row.
   */
  private String currentBucketId = "";

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installs the secondary dex files before onCreate runs, so classes held in them can load.
    MultiDex.install(this);
  }

  private void checkForUpdate() {
    // The version check is skipped entirely when offline, and no retry is scheduled here.
    if (NetworkUtils.isNetworkAvailable()) {
      fetchVersionFromServer();
    }
  }

  /**
   * Returns null until onCreate has run, since the field is only assigned there.
   */
  public static synchronized AppController getInstance() {
    return instance;
  }

  private ArrayList<ImageItem> getImageList() {
    return imageList;
  }

  private void fetchVersionFromServer() {
    ApiInterface apiService =
        RetrofitClient.getClient().create(ApiInterface.class);
    Call<ResponseBody> call = apiService.getVersionDataFromServer("http://apps.example/api/public/" + getPackageName() + "/Version");
    call.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          // Gson maps the body onto AppState and only the first version entry is read; any parse
          // or read error is swallowed by the catch, leaving the ad flags as they were.
          if (response.body() != null) {
            String json = response.body().string();
            ArrayList<AppState.VersionInfo> versionList = new Gson().fromJson(json, AppState.class).getVersionList();
            AdManager.serverVersion = versionList.get(0).getVersion();
            if (versionList.size() != 0) {
              int currentVersion = versionList.get(0).getVersion();
              // Ads are switched on once the server reports a version above 3
              if (currentVersion > 3)
                AdManager.adsEnabled = true;
            }
          }
        } catch (Exception e) {
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
      }
    });
  }

  private static void initImageLoader(Context context) {
    File cacheDir = StorageUtils.getCacheDirectory(context);
    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
    config.threadPriority(3);
    config.denyCacheImageMultipleSizesInMemory();
    config.diskCache(new UnlimitedDiskCache(cacheDir));
    // 52428800 bytes is 50 × 1024 × 1024, that is 50 MiB.
    config.diskCacheSize(52428800);
    config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
    // LIFO means the most recently queued display request is loaded first.
    config.tasksProcessingOrder(QueueProcessingType.LIFO);
    config.writeDebugLogs();
    ImageLoader.getInstance().init(config.build());
  }

  /**
   * Each add also bumps the item's own count, so adding the same item twice lists it twice and
   * raises its count by two.
   */
  public void addImage(ImageItem image) {
    imageList.add(image);
    image.count++;
  }

  /**
   * Drops the bucket map and the added images, then rebuilds the map from MediaStore; an exception
   * leaves whatever state was reached.
   */
  public void reset() {
    try {
      bucketImages = null;
      getImageList().clear();
      System.gc();
      loadImages();
    } catch (Exception e) {

    }
  }

  public HashMap<String, ArrayList<ImageItem>> getBucketImages() {
    return bucketImages;
  }

  public void loadImages() {
    Cursor imageCursor = null;
    try {
      ArrayList<String> bucketOrder = new ArrayList<>();
      // A fresh map replaces the old one on each call, so results never accumulate across loads.
      bucketImages = new HashMap<>();
      String[] projection = {
          MediaStore.Images.Media.DATA,
          MediaStore.Images.Media._ID,
          MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
          MediaStore.Images.Media.BUCKET_ID,
          MediaStore.Images.Media.DATE_TAKEN
      };
      // Sorting by bucket name descending puts, for example, "Screenshots" rows before "Camera"
      // rows, so the first row, and with it currentBucketId, belongs to the bucket whose name
      // sorts last.
      final String orderBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC";
      imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy);
      // An empty result skips the loop, leaving an empty map and the previous currentBucketId.
      if (imageCursor.moveToFirst()) {
        int bucketColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int bucketIdColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        setCurrentBucketId(imageCursor.getString(bucketIdColumn));
        do {
          ImageItem item = new ImageItem();
          item.setPath(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
          // GIF paths are dropped before bucketing, so a bucket holding only GIFs never appears in
          // the map.
          if (!item.getPath().endsWith(".gif")) {
            String bucket = imageCursor.getString(bucketColumn);
            String bucketId = imageCursor.getString(bucketIdColumn);
            if (!bucketOrder.contains(bucketId)) {
              bucketOrder.add(bucketId);
            }
            // Get-or-create: an unseen bucket id gets a new list, which is then put into the map;
            // re-putting an existing list changes nothing.
            ArrayList<ImageItem> bucketImageList = bucketImages.get(bucketId);
            if (bucketImageList == null) {
              bucketImageList = new ArrayList<ImageItem>();
            }
            item.setBucketName(bucket);
            bucketImageList.add(item);
            bucketImages.put(bucketId, bucketImageList);
          }
        } while (imageCursor.moveToNext());
      }
    } catch (Exception e) {
    } finally {
      // The cursor is closed on every path, including after a swallowed exception.
      if (imageCursor != null) {
        imageCursor.close();
      }
    }
  }

  public ArrayList<ImageItem> getImagesForBucket(String bucketId) {
    // A missing bucket id yields a new empty list rather than null; for a known bucket the map's
    // own list is returned, so changes to it show up in the map.
    ArrayList<ImageItem> images = getBucketImages().get(bucketId);
    if (images == null) {
      images = new ArrayList<ImageItem>();
    }
    return images;
  }

  public String getCurrentBucketId() {
    return currentBucketId;
  }

  public void setCurrentBucketId(String currentBucketId) {
    this.currentBucketId = currentBucketId;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned first, so getInstance already works for anything the following setup calls.
    instance = this;

    // AdManager is constructed only for its side effects; the reference is not kept.
    new AdManager(this);
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    appKey = getResources().getString(R.string.app_name) + "_" + getString(R.string.dev_code);
    ShapeConstants.init();
    initImageLoader(getApplicationContext());
    // Runs last, after the image loader is ready; its result arrives later through the Retrofit
    // callback.
    checkForUpdate();
  }
}
