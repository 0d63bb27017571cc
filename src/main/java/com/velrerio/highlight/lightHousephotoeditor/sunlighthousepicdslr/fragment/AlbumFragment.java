/*
 * Shows an album whose name matches one of four editor titles as a two-column grid of image cards,
 * each with share, wallpaper and delete actions. Every time the fragment starts, LoadAlbumTask
 * picks the album's folder on the UI thread, queries MediaStore for it in the background, and
 * swaps the result into images before binding a new AlbumAdapter. The adapter, both tasks and the
 * menu listeners all share the images list and the activity field that onStart sets. An empty
 * album, or one emptied by deletion, hides the grid and shows a layout whose tap opens the picker
 * in that album's edit mode.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageEditingActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageViewActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.PicsSelectActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ViewAlbumActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.PermissionHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AlbumImage;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.utils.ScreenUtils;

import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;

public class AlbumFragment extends Fragment {
    /**
     * Static hand-off of the current list to ImageViewActivity: a card click stores images here
     * just before starting the viewer, together with the clicked position.
     */
    public static ArrayList<AlbumImage> sharedImages;
    private ViewAlbumActivity activity;
    private String albumName;
    private boolean openedFromEditor;
    /**
     * The list the adapter reads; each load replaces the whole list, and a delete removes single
     * entries from it.
     */
    private ArrayList<AlbumImage> images;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    /**
     * Filled in onStart from ScreenUtils and passed to the wallpaper manager as the desired size.
     */
    private int screenWidth, screenHeight;
    private RelativeLayout noImageLayout, snackBarLayout;

    /**
     * For the framework when it recreates the fragment; onCreateView reads the album name and the
     * editor flag back from the arguments.
     */
    public AlbumFragment() {
    }

    /**
     * The values go into the arguments bundle rather than fields, so they survive when the
     * framework recreates the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public AlbumFragment(String album, boolean openedFromEditor) {
        Bundle arguments = new Bundle();
        arguments.putString("album", album);
        arguments.putBoolean("openedFromEditor", openedFromEditor);
        setArguments(arguments);
    }

    /**
     * Everything runs only once storage permission is granted; any exception inside the callback
     * is swallowed, so a failure leaves the user on this screen.
     */
    private void openEditor() {
        PermissionHelper.requestStoragePermission(activity, snackBarLayout, getString(R.string.permission_read_external_storage_rationale), () -> {
            try {
                // String.matches treats the resource text as a pattern that must cover the whole
                // album name; a name matching none of the four leaves the static edit mode as it
                // was.
                if (albumName.matches(activity.getString(R.string.photo_editor))) {
                    MainActivity.editMode = MainActivity.EditMode.PHOTO_EDIT;
                } else if (albumName.matches(activity.getString(R.string.blur_3d))) {
                    MainActivity.editMode = MainActivity.EditMode.BLUR_3D;
                } else if (albumName.matches(activity.getString(R.string.txt_shape))) {
                    MainActivity.editMode = MainActivity.EditMode.BLUR_SHAPE;
                } else if (albumName.matches(activity.getString(R.string.pencil_sketch))) {
                    MainActivity.editMode = MainActivity.EditMode.PENCIL_SKETCH;
                }

                // When the album was reached from the editor, that editor is closed first so the
                // picker does not stack on top of it.
                if (openedFromEditor && ImageEditingActivity.activityInstance != null) {
                    ImageEditingActivity.activityInstance.finish();
                }

                // The shared image list is refreshed before the picker starts, so that the picker
                // sees current files.
                AppController.getInstance().loadImages();
                // CLEAR_TOP with NEW_TASK, followed by finishing this activity, leaves the picker
                // in place of the album screen rather than above it.
                startActivity(new Intent(activity, PicsSelectActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                activity.finish();
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Reads the folder's images from MediaStore, newest first by DATE_TAKEN. A null or empty cursor
     * leaves the list empty; an exception keeps whatever rows were added before it.
     */
    private ArrayList<AlbumImage> loadImages(File folder) {
        // A fresh list on every load, since onStart loads again each time the fragment starts. It
        // is built apart from the one the grid shows, and onPostExecute puts it in its place.
        ArrayList<AlbumImage> images = new ArrayList<>();
        Cursor imagecursor = null;
        try {
            final String[] columns = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.DATE_TAKEN,
            };

            final String orderBy = MediaStore.Images.Media.DATE_TAKEN;
            final String selection = MediaStore.Images.ImageColumns.DATA + " like ?";
            // The LIKE pattern wraps the folder path in wildcards, so any row whose path contains
            // it matches, including rows in subfolders; for a folder /x/Blur the pattern is
            // %/x/Blur%.
            final String[] selectionArgs = new String[]{"%" + folder + "%"};
            // Sorting on DATE_TAKEN DESC puts the newest photos first, which is the order both the
            // grid and the viewer's positions use.
            imagecursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, orderBy + " DESC");

            if (imagecursor != null && imagecursor.moveToFirst()) {
                // Column indexes are looked up once, outside the loop, and reused for every row.
                final int sizeColumn = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                final int dataColumn = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                final int titleColumn = imagecursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                final int dateColumn = imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

                do {
                    final AlbumImage image = new AlbumImage();
                    image.setSize(imagecursor.getInt(sizeColumn));
                    image.setPath(imagecursor.getString(dataColumn));
                    image.setTitle(imagecursor.getString(titleColumn));
                    image.setDateTaken(imagecursor.getLong(dateColumn));

                    // MediaStore can still list files that are gone from disk; only rows whose
                    // file exists are kept, so the grid and the viewer never get a dead path.
                    if (new File(image.getPath()).exists()) {
                        images.add(image);
                    }
                } while (imagecursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            // The cursor is closed in finally, so it is released whether the loop ends, throws or
            // never starts.
            if (imagecursor != null) imagecursor.close();
        }
        return images;
    }

    private void notifyAlbumChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Decodes the full image into a bitmap and hands it to the system wallpaper; an IOException
     * from setBitmap shows an error toast instead of the success one.
     */
    private void setAsWallpaper(final AlbumImage image) {
        Bitmap bitmap;
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
            bitmap = BitmapFactory.decodeFile(image.getPath());
            wallpaperManager.setBitmap(bitmap);
            // The screen size measured in onStart is suggested as the wallpaper size, so the
            // launcher can scale to the display.
            wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
            Toast.makeText(activity, activity.getResources().getString(R.string.set_wall_msg), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(activity, "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 103 from the viewer acts here: it hides the grid and shows the empty
        // layout, without touching the images list.
        if (resultCode == 103) {
            noImageLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments on every view creation, so the values are restored after the
        // framework recreates the fragment.
        albumName = getArguments().getString("album");
        openedFromEditor = getArguments().getBoolean("openedFromEditor");
        return inflater.inflate(R.layout.fragment_view_album, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity reference comes from ViewAlbumActivity's static active instance, not from
        // getActivity, and is refreshed on each start.
        activity = ViewAlbumActivity.activeInstance;
        screenWidth = ScreenUtils.getScreenWidth(activity);
        screenHeight = ScreenUtils.getScreenHeight(activity);
        // A new load on every start picks up files added or removed while another screen was in
        // front.
        new LoadAlbumTask().execute();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.image_recyclerview);
        snackBarLayout = view.findViewById(R.id.relSnackBar);
        noImageLayout = view.findViewById(R.id.relNoImage);
        // The empty layout doubles as the way out, sending the user to create images for this
        // album.
        noImageLayout.setOnClickListener(v -> {
            openEditor();
        });
        noImageLayout.setVisibility(View.GONE);
        // Two columns, scrolling vertically and not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * An inner AsyncTask keeps a reference to the fragment for its whole run; the lint warning is
     * silenced.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadAlbumTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created and shown in onPreExecute, dismissed in onPostExecute; it cannot be cancelled,
         * so the screen is blocked until the load finishes.
         */
        private ProgressDialog progressDialog;
        /**
         * Set in onPreExecute from the album name; a name matching no branch leaves it null.
         */
        private File folder;
        private ArrayList<AlbumImage> loaded;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and writes only to the task's own field, so the shown list is
            // not changed mid-scroll.
            loaded = loadImages(folder);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The list built in doInBackground replaces the shown one only here, on the UI
                // thread, just before the new adapter is bound to it.
                images = loaded;
                // A non-empty result gets a brand-new adapter rather than a notify call, because
                // the list object the old adapter saw has just been replaced.
                if (images.size() != 0) {
                    noImageLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter = new AlbumAdapter();
                    recyclerView.setAdapter(adapter);
                } else {
                    noImageLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // The dismiss sits inside the try, after the view updates.
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading Pl's Wait ...");
            progressDialog.show();

            // Each album title maps to a storage folder named from the same title through
            // StorageUtils.prefixedName, and the same four titles choose the edit mode in
            // openEditor.
            if (albumName.matches(activity.getString(R.string.photo_editor))) {
                folder = StorageUtils.getStorageFile(activity, StorageUtils.prefixedName(activity.getString(R.string.photo_editor)));
            } else if (albumName.matches(activity.getString(R.string.blur_3d))) {
                folder = StorageUtils.getStorageFile(activity, StorageUtils.prefixedName(activity.getString(R.string.blur_3d)));
            } else if (albumName.matches(activity.getString(R.string.txt_shape))) {
                folder = StorageUtils.getStorageFile(activity, StorageUtils.prefixedName(activity.getString(R.string.txt_shape)));
            } else if (albumName.matches(activity.getString(R.string.pencil_sketch))) {
                folder = StorageUtils.getStorageFile(activity, StorageUtils.prefixedName(activity.getString(R.string.pencil_sketch)));
            }
        }
    }

    /**
     * Reads the outer images list directly on every call, so it always reflects the list in place
     * at that moment.
     */
    public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

        private void populateMenu(Toolbar toolbar, MenuItemClickListener listener) {
            // Clearing first matters because views are recycled: inflating again without it would
            // add a second set of menu items to a reused card.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.view_album);
            toolbar.setOnMenuItemClickListener(listener);
        }

        @Override
        public int getItemCount() {
            // Counts the outer list at call time, which is why a delete only needs to notify after
            // removing an entry.
            return images.size();
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @NonNull
        @Override
        public AlbumAdapter.AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_item_album, parent, false));
        }

        void bindItem(AlbumViewHolder holder, int position) {
            String path;

            try {
                // The holder's adapter position can be invalid during layout changes; then the
                // lookup throws, the trace is printed, and the path falls back to an empty string.
                path = images.get(holder.getAdapterPosition()).getPath();
            } catch (Exception e) {
                e.printStackTrace();
                path = "";
            }

            // Recycled cards may carry a background from an earlier bind, so it is reset to
            // transparent each time.
            holder.thumbnailFrame.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
            // Glide loads the file as a bitmap, center-cropped into the square thumbnail view, off
            // the UI thread.
            RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(activity).asBitmap();
            requestBuilder.load(path);
            requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().centerCrop());
            requestBuilder.into(holder.thumbnail);

            holder.clickArea.setOnClickListener(v -> {
                // The viewer gets the full list through the static field and the bound position
                // through the extra, so the two must describe the same list order.
                sharedImages = images;
                // Request code 103 ties this launch to onActivityResult.
                startActivityForResult(new Intent(activity, ImageViewActivity.class).putExtra("orientation", 1).putExtra("mPosition", position), 103);
            });

            try {
                // A failure here skips the rest of the texts, and a recycled card then keeps
                // whatever texts its earlier item set.
                holder.titleText.setText(images.get(holder.getAdapterPosition()).getTitle());
                // DATE_TAKEN holds milliseconds since the epoch, which DateFormat accepts as a
                // number and formats as a date in the default locale.
                holder.dateText.setText(DateFormat.getDateInstance().format(images.get(holder.getAdapterPosition()).getDateTaken()));
                holder.sizeText.setText(StorageUtils.formatSize(images.get(holder.getAdapterPosition()).getSize()));
            } catch (Exception ignored) {
            }
            // Each bind makes a new listener that holds the AlbumImage itself, so a menu action
            // still targets the right image even if positions shift before the click.
            populateMenu(holder.toolbar, new MenuItemClickListener(images.get(position)));
        }

        public class AlbumViewHolder extends RecyclerView.ViewHolder {
            private final ImageView thumbnail;
            private final View clickArea;
            private final TextView titleText;
            private final TextView sizeText;
            private final TextView dateText;
            private final Toolbar toolbar;
            private final FrameLayout thumbnailFrame;

            AlbumViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.squareImageView);
                thumbnailFrame = itemView.findViewById(R.id.frameLayout);
                clickArea = itemView.findViewById(R.id.viewClick);
                titleText = itemView.findViewById(R.id.list_item_image_title);
                sizeText = itemView.findViewById(R.id.list_item_image_size);
                dateText = itemView.findViewById(R.id.list_item_image_date);
                toolbar = itemView.findViewById(R.id.list_item_video_toolbar);
            }
        }

        /**
         * Holds one image and runs the share, wallpaper or delete flow for it.
         */
        private class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
            private final AlbumImage image;

            MenuItemClickListener(AlbumImage image) {
                this.image = image;
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey!\nTry this small but powerful photo editing application and create some mesmerising photo with '" + activity.getString(R.string.app_name) + "' at\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName() + "\nThis photo has been shared with you...\n");
                        Uri uri;
                        // From Android N on, file URIs may not be passed to other apps, so a
                        // FileProvider content URI with a read grant is used there; older versions
                        // take a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The authority string must match the provider declared in the
                            // manifest, or getUriForFile throws.
                            uri = FileProvider.getUriForFile(activity, "com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fileprovider", new File(image.getPath()));
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(new File(image.getPath()));
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        activity.startActivity(Intent.createChooser(shareIntent, "Share Via"));

                        break;
                    case R.id.action_set_wallpaper:
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Do You Want to Set Image As Wallpaper?");
                        // The wallpaper is set only from the dialog's Yes button; No just closes
                        // the dialog.
                        builder.setPositiveButton("Yes", (dialogInterface, i) -> setAsWallpaper(image));
                        builder.setNegativeButton("No", (dialogInterface, i) -> dialogInterface.dismiss());
                        builder.show();
                        break;
                    case R.id.action_delete:
                        ConfirmDialogs.showSimpleConfirmDialog(activity, activity.getString(R.string.delete_file), new ResultCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure() {
                                new DeleteImageTask(image).execute();
                            }
                        });
                        break;
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        }
    }

    /**
     * Like the load task, this inner task holds the fragment until it ends.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeleteImageTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private final AlbumImage image;

        DeleteImageTask(AlbumImage image) {
            this.image = image;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The file object is built from the image's stored path, and its absolute path is the
            // key used to find the MediaStore row.
            final File fDelete = new File(image.getPath());
            progressDialog.dismiss();
            final ContentResolver contentResolver = AppController.getInstance().getContentResolver();
            final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The row is removed by exact path equality, unlike the LIKE search used when loading,
            // and is removed before the file itself.
            contentResolver.delete(uri, MediaStore.Images.Media.DATA + "=?", new String[]{fDelete.getAbsolutePath()});
            //noinspection ResultOfMethodCallIgnored
            fDelete.delete();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The entry is removed by equality against the list, then the adapter is told the
            // whole data set changed.
            images.remove(image);
            notifyAlbumChanged();
            // Clears the static back-press flag on ViewAlbumActivity once the delete has finished.
            ViewAlbumActivity.backPressLocked = false;
            // When the last image is deleted, the grid is swapped for the empty layout, matching
            // the load task's handling of an empty album.
            if (images.size() == 0) {
                noImageLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog is built and shown on the UI thread before the background work starts.
            progressDialog = new ProgressDialog(activity);
            progressDialog.isIndeterminate();
            progressDialog.setMessage("Pl's Wait");
            progressDialog.show();
        }
    }
}
