package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAdListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.FrameAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.FrameAdapter2;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.FrameListAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.PaintAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.PaintAdapter2;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.ShapeAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.TemplateAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.AdjustFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.EffectFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.FrameFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.FrameGridFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.ShapeFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.StickerFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.StickerGridFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.StickerGridFragment3;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.StickerTabFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.TextFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.action.ActionHost;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.BgBorderSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.FrameSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.ImageSaveListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.ImageClickListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.FrameClickListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.StickerSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AppLinks;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.PermissionHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AdListenerHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.ApiInterface;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RetrofitClient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BgBorderDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.FrameDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.OverlayDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PaintDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PhotoBorderDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.StickerDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.CategoryService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BlurService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BorderService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.StickerResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker.DrawableSticker;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker.Sticker;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker.StickerView;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker.TextSticker;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.utils.ScreenUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.CustomImageView;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.CustomViewPager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.PaintView;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.wysaid.nativePort.CGENativeLibrary;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageEditingActivity extends BaseActivity implements View.OnClickListener, AdjustFragment.OnAdjustListener, ShapeFragment.ShapeActionListener, EffectFragment.OnEffectFragmentListener, AdListenerHelper.ImageSaveListener {

    /**
     * Set to the newest instance in onCreate and used as the Context for dialogs, ad calls, toasts
     * and network callbacks that run after the creating call has returned.
     */
    public static ImageEditingActivity activityInstance;

    /**
     * When true, previews run the blurred image through BitmapUtils.applyMask with overlayBitmap,
     * and shapeLayout is kept hidden wherever its visibility is restored. resetEditor and
     * onShapeCleared set it back to false.
     */
    public static boolean overlayEnabled;
    /**
     * Mask bitmap used by BitmapUtils.applyMask; onShapeApplied does nothing while it is null.
     */
    public static Bitmap overlayBitmap;

    /**
     * Static mode flag that makes the release of imageOpacitySeek re-blur the background frame;
     * resetFlags clears it.
     */
    public static boolean eraseEnabled;
    /**
     * Bound in onCreate, where its progress is set to 25 and its change listener is set to null.
     */
    public static SeekBar eraseSizeSeekBar;

    /**
     * Static blur radius applied to BitmapHolder.cachedBitmap for every preview. It starts at 150,
     * is reset to 150 by the reset paths, and the blur slider sets it to 1 to 255, with 0 raised
     * to 1.
     */
    public static int blurRadius = 150;
    ImageView backButton;
    RelativeLayout textFullLayout;
    TextView donetext;
    private LinearLayout photoBorderLayout;
    private InputMethodManager inputMethodManager;
    private LinearLayout bgBorderLayout;
    private CustomViewPager textStickerViewPager;
    private LinearLayout bgLayout;
    private LinearLayout stickerLayout;
    private EffectFragment effectFragment;
    private LinearLayout opacityLayout;
    private ShapeFragment shapeFragment;
    private RecyclerView recyclerBottom;
    private AdjustFragment adjustFragment;
    private RecyclerView recyclerOverlay;
    private int screenWidth;
    private int screenHeight;
    private RecyclerView recyclerPaint;
    private LinearLayout imageOpacityLayout;
    /**
     * Set by setMainImage; the image tools in onToolSelected and the Done button only act when it
     * is true.
     */
    private boolean hasImageSelected;
    private LinearLayout shapeLayout;
    private SeekBar seekImgOpacity;
    private SeekBar seekShapeBlur;
    private LinearLayout layoutSeekBars;
    private StickerView stickerView;
    /**
     * Last overlay bitmap loaded; the opacity slider re-assigns it to imgViewOverlay before
     * changing that view's alpha.
     */
    private Bitmap overlayImage;
    private ProgressBar progressBar;
    /**
     * Border drawn over bgBitmap by blendBitmap while isBgBorderSet is true.
     */
    private Bitmap bgBorderBitmap;
    private ImageView imgViewOverlay;
    /**
     * Border drawn over the blurred photo by blendBitmap while isPhotoBorderSet is true.
     */
    private Bitmap photoBorderBitmap;
    private RelativeLayout relNoImage;
    /**
     * Background image shown in imgViewFrame. It is filled asynchronously in onCreate, replaced by
     * frameListener and resetEditor, and set to null by the "no background" button, after which
     * bgBorderListener refuses new BG borders.
     */
    private Bitmap bgBitmap;
    private SeekBar imageOpacitySeek;
    /**
     * One of the four mode flags cleared by resetFlags; frameListener sets it so imageOpacitySeek
     * changes the alpha of imgViewFrame.
     */
    private boolean isBgSet;
    private LinearLayout layoutPenSize;
    /**
     * Set by overlayListener so the release of imageOpacitySeek changes the overlay view's alpha.
     */
    private boolean isOverlaySet;
    private LinearLayout layoutPenOpacity;
    /**
     * Set by both border listeners; with it, the release of imageOpacitySeek re-blends whichever
     * of the photo or BG border is active.
     */
    private boolean isBorderSet;
    private ImageView imgViewFrame;
    private LinearLayoutManager linearLayoutManagerBottom;
    private CustomImageView mainImageView;
    private StickerFragment stickerFragment;
    private RecyclerView recyclerBg;
    private StickerTabFragment overlayFragment;
    private RecyclerView recyclerSticker;
    private FrameGridFragment photoBorderFragment;
    private RecyclerView recyclerPhotoBorder;
    private RecyclerView recyclerBgBorder;
    private StickerGridFragment bgBorderFragment;
    private ImageView opacityIcon;
    /**
     * Becomes true once a paint is picked and false after "no paint"; the eraser button only opens
     * the erase panel while it is true.
     */
    private boolean isPaintReady;
    private TextView txtViewBlur;
    private FrameFragment frameFragment;
    private RelativeLayout relSnackBar;
    private StickerGridFragment3 paintFragment;
    private RelativeLayout adView;
    /**
     * This and the other is...Loading flags keep a second tap on a "more" button from starting
     * another fetch. Each is cleared on a failed or empty fetch, when an item is picked from its
     * fragment, or when Back closes that fragment.
     */
    private boolean isFrameLoading;
    /**
     * Promo entry currently shown in the house banner; banner taps open its package page only when
     * it and its package name are non-null.
     */
    private AdResponse.BannerItem bannerItem;
    private boolean isPaintLoading;
    private RelativeLayout promoBanner;
    private boolean isStickerLoading;
    private ImageView imgAppIconbanner;
    private boolean isOverlayLoading;
    private Button btnInstall;
    private boolean isPhotoBorderLoading;
    private TextView txtAppNamebanner;
    private boolean isBgBorderLoading;
    private TextView txtDescriptionbanner;
    /**
     * Blocks a second save while one is running. It is cleared on error, in onImageSaved, and in
     * onStart.
     */
    private boolean isSaving;
    private TextView txtRatingbanner;
    private TextView txtInstallsbanner;
    /**
     * Non-cancelable "Saving Image" dialog created in onCreate; only the Done path shows it, and
     * the save callbacks and error paths dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * The selection listeners below are all assigned in onCreate and handed to the list adapters
     * and catalogue fragments, so a pick from either source runs the same code.
     */
    private ImageSaveListener overlayListener;
    private ImageClickListener paintListener;
    private FrameSelectListener frameListener;
    private FrameClickListener photoBorderListener;
    private BgBorderSelectListener bgBorderListener;
    private StickerSelectListener showStickerListener;
    private EditText addTxtEditText;
    /**
     * Only one of isPhotoBorderSet and isBgBorderSet is set at a time. The border listeners set one
     * and clear the other.
     */
    private boolean isPhotoBorderSet;
    private boolean isBgBorderSet;
    private LinearLayout layoutOverlay;
    private LinearLayout layoutPaint;
    private RelativeLayout layErase;
    private PaintView paintView;

    // Drawable icons for each tool
    private final int[] toolImages = new int[]{
            R.drawable.ic_action_change,
            R.drawable.ic_action_reset,
            R.drawable.ic_action_adjust,
            R.drawable.ic_action_bg,
            R.drawable.ic_action_shape_white2,
            R.drawable.ic_action_paint2,
            R.drawable.ic_action_overlay,
            R.drawable.ic_action_effect,

            R.drawable.ic_action_pic_border,
            R.drawable.ic_action_bg_border,
            R.drawable.ic_action_sticker,
            R.drawable.ic_action_text,
            R.drawable.ic_action_share,
            R.drawable.ic_action_wall_up,
            R.drawable.ic_action_album
    };

    // String labels for each tool
    private final int[] toolStrings = new int[]{
            R.string.txt_change,
            R.string.txt_reset,
            R.string.txt_adjust,
            R.string.txt_frame,
            R.string.txt_shape2,
            R.string.txt_paint,
            R.string.txt_overlay,
            R.string.txt_effect,

            R.string.txt_photo_border,
            R.string.txt_bg_border,
            R.string.txt_sticker,
            R.string.txt_text,
            R.string.share,
            R.string.txt_set_wall,
            R.string.txt_album
    };
    /**
     * Paint bitmaps currently handed to paintView; paintListener clears it and refills it for each
     * new paint.
     */
    private final ArrayList<Bitmap> paintBitmapList = new ArrayList<>();
    /**
     * Universal Image Loader options built in the instance initializer, used when onCreate loads
     * the starting background.
     */
    private final com.nostra13.universalimageloader.core.DisplayImageOptions options;
    /**
     * Registered with CGENativeLibrary in onCreate so the native filter library can ask this
     * activity for images by asset name.
     */
    private final CGENativeLibrary.LoadImageCallback mLoadImageCallback;
    private TextSticker selectedSticker;
    /**
     * Alpha from 0 to 255 used when blending the photo border; 255 is fully opaque.
     */
    private int photoBorderAlpha;
    private int bgBorderAlpha;
    /**
     * Alpha of the overlay image view. 191 of 255 is about 75 %, the value each new overlay starts
     * at.
     */
    private int overlayImageAlpha;
    /**
     * Radius used when the erase mode slider re-blurs the background frame.
     */
    private int eraseBlurRadius;
    /**
     * Absolute path of the file written by the latest save. onImageSaved and openPhotoSave read
     * it, so it must be set before either runs.
     */
    private String imgFilePath;
    /**
     * Alpha given to mainImageView through setImageOpacity, in the range 0 to 255.
     */
    private int imageAlpha;

    {
        // Instance initializer blocks run before the constructor body, which lets these two final
        // fields be assigned here. The options show placeholders while loading and on empty or
        // failed URIs, cache in memory and on disk, honour EXIF orientation and decode to
        // ARGB_8888.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.img_loading);
        builder.showImageForEmptyUri(R.drawable.no_image);
        builder.showImageOnFail(R.drawable.no_image);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        options = builder.build();

        mLoadImageCallback = new CGENativeLibrary.LoadImageCallback()
        {
            @Override
            public Bitmap loadImage(String name, Object arg)
            {

                // Resolves the requested name as a path inside the app's assets.
                AssetManager am = getAssets() ;
                InputStream is = null;

                try{
                    is = am.open(name);
                }catch(final IOException e){
                    // A missing asset returns null, so the native side receives no image rather
                    // than an exception.
                    return null;
                }

                // Decodes the whole asset at full size into a new bitmap.
                return BitmapFactory.decodeStream(is);
            }

            @Override
            public void loadImageOK(Bitmap bmp, Object arg)
            {
                // Recycles the bitmap once the native library reports it has used it, so the
                // bitmap cannot be drawn or read afterwards.
                bmp.recycle();
            }
        };
    }

    /**
     * Default values: both borders start fully opaque (0xFF equals 255), the overlay at 191, the
     * erase blur at 16 and the image alpha at 110. onCreate later overwrites imgFilePath with
     * null.
     */
    public ImageEditingActivity() {
        selectedSticker = null;
        photoBorderAlpha = 0xFF;
        bgBorderAlpha = 255;
        overlayImageAlpha = 191;
        eraseBlurRadius = 16;
        imgFilePath = "";
        imageAlpha = 110;
    }

    /**
     * Fills adView with one banner. With true it asks AdManager for the com.facebook.ads banner,
     * and that banner's onError calls this method again with false to add the other banner that
     * AdManager builds. Any exception while adding hides adView entirely.
     */
    private void addAdView(boolean facebookBanner){
        try{
            if(facebookBanner) {
                adView.addView(AdManager.loadBannerAd(activityInstance,new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        addAdView(false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                }));
            }
            else
                adView.addView(AdManager.createStartAppBanner(activityInstance));

        }catch(Exception e){
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws bitmapToBlend over sourceBitmap into a new ARGB_8888 bitmap the size of the source.
     * Both layers take the full bounds, so the top image is stretched to fit: a 500×500 border
     * over a 1080×1920 photo is drawn at 1080×1920. Only the top layer gets alpha; at 128 it shows
     * at about 50 %. Each call allocates a new bitmap, and neither input is changed.
     */
    private Bitmap blendBitmap(Bitmap sourceBitmap, Bitmap bitmapToBlend, int alpha) {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Drawable[] layers = new Drawable[2];
        layers[0] = new BitmapDrawable(getResources(), sourceBitmap);
        layers[1] = new BitmapDrawable(getResources(), bitmapToBlend);

        layers[1].setAlpha(alpha);

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        Canvas canvas = new Canvas(resultBitmap);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        return resultBitmap;
    }

    /**
     * Clears the mode flags so the tool just picked owns imageOpacitySeek. isPhotoBorderSet and
     * isBgBorderSet are not touched here; the border listeners set those themselves.
     */
    private void resetFlags() {
        isBgSet = false;
        eraseEnabled = false;
        isOverlaySet = false;
        isBorderSet = false;
    }

    /**
     * Applies the text box to a text sticker. When selectedSticker is set it is updated in place;
     * otherwise a new TextSticker is added and becomes selectedSticker. viewBG is first sized to
     * the measured text box so any background can be rendered at that size. Empty text skips the
     * sticker work but still closes the text panel.
     */
    @SuppressLint("NewApi")
    private void applyTextToSticker() {
        View viewBG = findViewById(R.id.viewBG);
        String opString = addTxtEditText.getText().toString();
        int width = addTxtEditText.getMeasuredWidth();
        int height = addTxtEditText.getMeasuredHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewBG.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        viewBG.setLayoutParams(layoutParams);
        viewBG.requestLayout();
        if (!addTxtEditText.getText().toString().equals("")) {
            Drawable backgroundDrawable;
            if (selectedSticker != null) {
                selectedSticker.setText(opString);
                selectedSticker.setTypeface(addTxtEditText.getTypeface());
                selectedSticker.setTextColor(addTxtEditText.getCurrentTextColor());
                Drawable drawable = androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);
                // Background type 0 treats backgroundValue as a colour used to tint the
                // stroke_rect drawable; any other type treats it as a drawable resource id that is
                // tiled.
                if (TextFragment.backgroundEnabled) {
                    if (TextFragment.backgroundType == 0) {
                        Drawable strokeDrawable = activityInstance.getResources().getDrawable(R.drawable.stroke_rect);
                        // LightingColorFilter with the same value as multiplier and addend pushes
                        // the stroke's pixels toward that colour.
                        strokeDrawable.setColorFilter(new LightingColorFilter(TextFragment.backgroundValue, TextFragment.backgroundValue));
                        // A drawable with no intrinsic size reports -1 or 0, and
                        // Bitmap.createBitmap rejects a size below 1, so 1 pixel is used before
                        // the result is scaled to the text box.
                        Bitmap bmp = Bitmap.createBitmap(strokeDrawable.getIntrinsicWidth() <= 0 ? 1 : strokeDrawable.getIntrinsicWidth(), strokeDrawable.getIntrinsicHeight() <= 0 ? 1 : strokeDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmp);
                        strokeDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        strokeDrawable.draw(canvas);
                        backgroundDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bmp, width, height, true));
                        // backgroundOpacity is a percentage converted to 0-255: 40 gives
                        // round(0.40 × 255) = 102.
                        backgroundDrawable.setAlpha(Math.round((TextFragment.backgroundOpacity / 100.0f) * 255.0f));

                    } else {
                        // The tiled resource is set as viewBG's background, and viewBG is then
                        // drawn into a bitmap the size of the text box, which captures the repeat
                        // pattern at exactly that size.
                        backgroundDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), TextFragment.backgroundValue));
                        ((BitmapDrawable) backgroundDrawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        viewBG.setBackground(backgroundDrawable);
                        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmp);
                        // layout is called with the view's current bounds before drawing so the
                        // view is laid out at the size just set on its parameters.
                        viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                        viewBG.draw(canvas);
                        backgroundDrawable = new BitmapDrawable(getResources(), bmp);
                        backgroundDrawable.setAlpha(Math.round((TextFragment.backgroundOpacity / 100.0f) * 255.0f));
                    }

                    drawable = backgroundDrawable;

                }
                // The text colour, font and alpha come from the edit box, which holds what the
                // user changed; the shadow comes from the static TextFragment settings.
                selectedSticker.setDrawable(drawable);
                selectedSticker.setShadowLayer(TextFragment.shadowRadius, TextFragment.shadowDx, TextFragment.shadowDy, TextFragment.shadowColor);
                selectedSticker.setTextAlpha(addTxtEditText.getPaint().getAlpha());
                // resizeText runs after the text and drawable change so the sticker's bounds match
                // the new content.
                selectedSticker.resizeText();
                stickerView.invalidate();
            } else {
                // New sticker: the background is built the same way as for an existing one, but
                // stored straight into drawable.
                Drawable drawable = androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);
                if (TextFragment.backgroundEnabled) {
                    if (TextFragment.backgroundType == 0) {
                        Drawable strokeDrawable = activityInstance.getResources().getDrawable(R.drawable.stroke_rect);
                        strokeDrawable.setColorFilter(new LightingColorFilter(TextFragment.backgroundValue, TextFragment.backgroundValue));
                        Bitmap bmp = Bitmap.createBitmap(strokeDrawable.getIntrinsicWidth() <= 0 ? 1 : strokeDrawable.getIntrinsicWidth(), strokeDrawable.getIntrinsicHeight() <= 0 ? 1 : strokeDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmp);
                        strokeDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        strokeDrawable.draw(canvas);
                        drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bmp, width, height, true));
                        drawable.setAlpha(Math.round((TextFragment.backgroundOpacity / 100.0f) * 255.0f));
                    } else {
                        backgroundDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), TextFragment.backgroundValue));
                        ((BitmapDrawable) backgroundDrawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        viewBG.setBackground(backgroundDrawable);
                        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmp);
                        viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                        viewBG.draw(canvas);
                        drawable = new BitmapDrawable(getResources(), bmp);
                        drawable.setAlpha(Math.round((TextFragment.backgroundOpacity / 100.0f) * 255.0f));
                    }
                }

                TextSticker sticker = new TextSticker(getApplicationContext());
                sticker.setDrawable(drawable);
                sticker.setText(opString);
                // The text is sized before addSticker so the sticker enters the view with its
                // final bounds.
                sticker.resizeText();
                stickerView.addSticker(sticker);
                // Keeping the new sticker selected makes a later apply from the same panel edit it
                // rather than add another.
                selectedSticker = sticker;
                Typeface typeface = TextFragment.typeface;
                if (typeface != null) {
                    sticker.setTypeface(typeface);
                }
                selectedSticker.setShadowLayer(TextFragment.shadowRadius, TextFragment.shadowDx, TextFragment.shadowDy, TextFragment.shadowColor);
                // The text colour is applied only in colour mode 0; otherwise the sticker keeps
                // its default colour.
                if (TextFragment.colorMode == 0)
                    selectedSticker.setTextColor(TextFragment.textColor);
                // textOpacity is a percentage: 80 gives round(0.80 × 255) = 204.
                selectedSticker.setTextAlpha(Math.round((TextFragment.textOpacity / 100.0f) * 255.0f));
                stickerView.invalidate();
            }
            // This undoes the temporary sizing from the top
            // of the method.
            viewBG.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            viewBG.requestLayout();
        }
        // Closes the panel and hides the keyboard only when the keyboard tab, position 0, is
        // showing. The pager is then moved to tab 1 so the next opening starts on the font tab.
        if (textFullLayout.getVisibility() == View.VISIBLE) {
            textFullLayout.setVisibility(View.GONE);
            if (textStickerViewPager.getCurrentItem() == 0) {
                TextFragment.hideKeyboard(inputMethodManager, addTxtEditText);
            }
            textStickerViewPager.setCurrentItem(1);
        }
    }

    /**
     * Renders the sticker view, which holds the edited layers, and writes it to a new image file.
     * The result reaches this activity through onImageSaved or onImageSaveFailed, since it
     * implements that listener. No file means nothing happens, and a save already running blocks a
     * second one through isSaving.
     */
    private void saveImage(boolean isShareAction, boolean isSetWallAction) {

        // hideAllPanels also clears the sticker selection, so no sticker is in the selected state
        // when stickerView is rendered.
        hideAllPanels();

        File imageFile = StorageUtils.createImageFile(this);

        if (imageFile != null) {
            if (!isSaving) {

                isSaving = true;
                Bitmap imageBitmap = stickerView.createBitmap();
                progressBar.setVisibility(View.VISIBLE);

                if (imageBitmap != null) {
                    // BitmapUtils.currentBitmap keeps the prepared copy for PhotoSaveActivity; saveBitmap writes the
                    // bitmap as rendered. The two flags passed here choose the branch taken in
                    // onImageSaved.
                    BitmapUtils.currentBitmap = BitmapUtils.prepareForSave(imageBitmap);
                    BitmapUtils.saveBitmap(this, imageFile, imageBitmap, isShareAction, isSetWallAction);
                    imgFilePath = imageFile.getAbsolutePath();
                } else {

                    // A null render ends the save at once: the dialog and progress bar are closed
                    // and isSaving is cleared so Done can be tried again.
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    progressBar.setVisibility(View.GONE);
                    isSaving = false;
                }

                // Removes the bichooser folder under external storage after each attempt, whether
                // or not a bitmap was rendered.
                BitmapUtils.deleteDirectory(new File(Environment.getExternalStorageDirectory().toString() + "/bichooser"));
            }
        }
    }

    /**
     * A new EffectFragment is created on each call and added over the editor; onEffectUpdate or
     * Back removes it.
     */
    private void showEffectFragment() {
        effectFragment = EffectFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.source_fragment, effectFragment);
        fragmentTransaction.commit();
    }

    /**
     * The flags (false, true) send the finished save to the wallpaper branch of onImageSaved. The
     * catch only sees exceptions thrown before saveImage returns and resets the save state so
     * another try is possible.
     */
    private void setAsWallpaper() {
        try {
            saveImage(false, true);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            isSaving = false;
            Toast.makeText(getApplicationContext(),"Sorry! An error occurred.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The flags (true, false) send the finished save to the share branch of onImageSaved; the
     * error handling matches setAsWallpaper.
     */
    private void saveAndShare() {
        try {
            saveImage(true, false);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            isSaving = false;
            Toast.makeText(getApplicationContext(),"Sorry! An error occurred.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the whole list to paintView after each addition, so picking a paint of n bitmaps calls
     * setBitmap n times, the last with the full list.
     */
    private void addPaintBitmap(Bitmap bitmap) {
        paintBitmapList.add(bitmap);
        paintView.setBitmap(paintBitmapList);
    }

    /**
     * ToolAdapter positions are passed to onToolSelected, so the order of toolImages and
     * toolStrings must match its switch: 15 entries map to cases 0 through 14.
     */
    private void setupBottomToolbar() {
        recyclerBottom.setAdapter(new ToolAdapter(this, toolImages, toolStrings));
    }

    /**
     * alpha is a value from 0 to 255 on both paths.
     */
    private void setImageOpacity(ImageView imageView, int alpha) {
        // setImageAlpha exists from API 16 (JELLY_BEAN); older devices use the int setAlpha
        // overload. Both change only the image drawable, not the view's own alpha.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setAlpha(alpha);
        } else {
            imageView.setImageAlpha(alpha);
        }
    }

    /**
     * Configures the sticker view and links sticker selection to the bottom UI: selecting a
     * sticker swaps the tool bar and image sliders for the per-sticker colour and opacity bars,
     * and deselecting restores them.
     */
    private void setupStickerView() {
        stickerView.setup(this, false, true, true, true);
        stickerView.setStickerListener(new StickerView.StickerListener() {
            @Override
            public void onStickerDeselected(Sticker imageSticker) {
                layoutSeekBars.setVisibility(View.GONE);
                recyclerBottom.setVisibility(View.VISIBLE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                // The shape slider stays hidden while an overlay mask is active.
                if(!overlayEnabled)
                    shapeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStickerSelected(Sticker imageSticker) {
                ColorSeekBar seekBar = findViewById(R.id.sticker_seekBar1);
                // Restores the colour bar to the position stored on this sticker before a new
                // listener is attached.
                seekBar.setColorBarPosition(imageSticker.getColorPosition());

                // A new listener is installed on every selection and acts on whatever sticker is
                // being handled. SRC_ATOP paints the colour only over the sticker's opaque pixels,
                // and the bar position is saved on the sticker for the next selection.
                seekBar.setOnColorChangeListener((int position, int value, int color) -> {
                    Sticker handlingSticker = stickerView.getHandlingSticker();
                    handlingSticker.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    handlingSticker.setColorPosition((int) seekBar.getColorBarValue());
                    stickerView.invalidate();
                });
                DiscreteSeekBar opacitySeek = findViewById(R.id.sticker_seekBar2);
                opacitySeek.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        Sticker handlingSticker = stickerView.getHandlingSticker();
                        // The progress becomes both the drawable's alpha and the sticker's stored
                        // opacity, which is read back when the sticker is selected again.
                        handlingSticker.getDrawable().setAlpha(seekBar.getProgress());
                        handlingSticker.setOpacity(seekBar.getProgress());
                        stickerView.invalidate();
                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });

                opacitySeek.setProgress(imageSticker.getOpacity());

                recyclerBottom.setVisibility(View.GONE);
                layoutSeekBars.setVisibility(View.VISIBLE);
                imageOpacityLayout.setVisibility(View.GONE);
                shapeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStickerDragStarted(Sticker imageSticker) {
                layoutSeekBars.setVisibility(View.GONE);
            }

            @Override
            @SuppressLint("NewApi")
            public void onStickerDoubleTapped(Sticker imageSticker) {
                // Only text stickers react: the edit box is loaded with the sticker's text, font,
                // colour, text alpha and background, and selectedSticker makes the next apply
                // update this sticker rather than add one.
                if (imageSticker instanceof TextSticker) {
                    selectedSticker = (TextSticker) imageSticker;
                    textFullLayout.setVisibility(View.VISIBLE);
                    addTxtEditText.setText(selectedSticker.getText());
                    addTxtEditText.setTypeface(selectedSticker.getTypeface());
                    addTxtEditText.setTextColor(selectedSticker.getTextColor());
                    addTxtEditText.getPaint().setAlpha(selectedSticker.getTextAlpha());
                    addTxtEditText.setBackground(selectedSticker.getDrawable());
                    // The background alpha comes from TextFragment.backgroundOpacity, not from the
                    // sticker.
                    addTxtEditText.getBackground().setAlpha(Math.round((TextFragment.backgroundOpacity / 100.0f) * 255.0f));
                    textStickerViewPager.setCurrentItem(1, true);
                }
            }

            @Override
            public void onStickerMoved(Sticker imageSticker) {
                layoutSeekBars.setVisibility(View.GONE);
            }

            @Override
            public void onStickerAdded(Sticker imageSticker) {

            }

            @Override
            public void onStickerRemoved(Sticker imageSticker) {

            }

            @Override
            public void onStickerTouched(Sticker imageSticker) {

            }

            @Override
            public void onStickerRotated(Sticker imageSticker) {

            }

        });
    }

    /**
     * Replaces the tool bar with the background list stored on the device and scrolls to position;
     * grid picks call it with the picked position so the list lines up with that item.
     */
    private void showFrames(int position) {
        imageOpacityLayout.setVisibility(View.GONE);
        shapeLayout.setVisibility(View.GONE);
        recyclerBottom.setVisibility(View.GONE);
        bgLayout.setVisibility(View.VISIBLE);

        // The list is reloaded from FrameDao on each call, so items saved by a recent fetch appear
        // the next time the list opens.
        ArrayList<BlurService.FrameItem> frameList = new FrameDao().loadFrames(this);

        recyclerBg.setAdapter(new FrameAdapter(this, frameList, frameListener));

        recyclerBg.scrollToPosition(position);
    }

    /**
     * Same panel swap for BG borders, read from BgBorderDao and bound with bgBorderListener.
     */
    private void showBgBorders(int position) {
        imageOpacityLayout.setVisibility(View.GONE);
        shapeLayout.setVisibility(View.GONE);
        recyclerBottom.setVisibility(View.GONE);
        bgBorderLayout.setVisibility(View.VISIBLE);

        ArrayList<AdService.BorderItem> borderList = new BgBorderDao().loadBgBorders(this);
        recyclerBgBorder.setAdapter(new TemplateAdapter(this, borderList, bgBorderListener));

        recyclerBgBorder.scrollToPosition(position);
    }

    /**
     * Builds the four-tab text panel: keyboard, font, colour and adjust icons, each page backed by
     * TextFragment. Swiping is disabled, so pages change only through the tabs or code. The tab
     * factory throws for any position outside 0 to 3, so the page count must stay at four.
     */
    private void initTextSticker() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        addTxtEditText = findViewById(R.id.addTxtEditText2);
        textFullLayout = findViewById(R.id.textFullLayout2);
        ViewGroup tabContainer = findViewById(R.id.tabTextSticker2);
        tabContainer.addView(LayoutInflater.from(this).inflate(R.layout.viewpager_text_sticker, tabContainer, false));
        textStickerViewPager = findViewById(R.id.viewPagerTextSticker2);
        SmartTabLayout viewpagerSmartTabLayout = findViewById(R.id.view_pager_text_sticker);
        textStickerViewPager.setPagingEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(viewpagerSmartTabLayout.getContext());
        viewpagerSmartTabLayout.setCustomTabView((viewGroup, position, viewPagerAdapter) -> {
            ImageView imageView = (ImageView) inflater.inflate(R.layout.custom_tab_text_sticker_layout, viewGroup, false);
            switch (position) {
                case 0:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.keyboard_btn));
                    break;
                case 1:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.font_style_btn));
                    break;
                case 2:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.font_color_btn));
                    break;
                case 3:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.adjust_btn));
                    break;
                default:
                    throw new IllegalStateException("Invalid imagePosition: " + position);
            }
            return imageView;
        });
        FragmentPagerItems pages = new FragmentPagerItems(activityInstance);
        pages.add(FragmentPagerItem.of("Fragment_Text", TextFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", TextFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", TextFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", TextFragment.class));
        textStickerViewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), pages));
        viewpagerSmartTabLayout.setViewPager(textStickerViewPager);
        // Tab 1 is the starting page, matching what applyTextToSticker and moveToTextTab leave it
        // on.
        textStickerViewPager.setCurrentItem(1, true);
        textStickerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // the first tab is the keyboard tab
                if (position == 0) {
                    TextFragment.showKeyboard(inputMethodManager, addTxtEditText);
                } else {
                    TextFragment.hideKeyboard(inputMethodManager, addTxtEditText);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Puts paintView in erase mode and shows the erase panel in place of the pen size and opacity
     * controls; onClick reaches it only when a paint has been picked.
     */
    private void selectEraser(){
        paintView.mode = PaintView.Mode.ERASE;
        layErase.setVisibility(View.VISIBLE);
        layoutPenOpacity.setVisibility(View.GONE);
        layoutPenSize.setVisibility(View.GONE);
    }

    /**
     * Done and Back are routed to onClick through their view ids.
     */
    private void setupToolbar() {
        RelativeLayout root = findViewById(R.id.toolbar);
        TextView titleText = root.findViewById(R.id.toolbar_title);
        titleText.setText(getResources().getString(R.string.Home_app_name));
        donetext = root.findViewById(R.id.donetext);
        donetext.setOnClickListener(this);
        backButton = root.findViewById(R.id.backbutton);
        backButton.setOnClickListener(this);
    }

    /**
     * Replaces the tool bar with the overlay list from OverlayDao and scrolls to position.
     */
    private void showOverlays(int position) {
        imageOpacityLayout.setVisibility(View.GONE);
        shapeLayout.setVisibility(View.GONE);
        recyclerBottom.setVisibility(View.GONE);
        layoutOverlay.setVisibility(View.VISIBLE);

        ArrayList<StickerResponse.OverlayGroup.OverlayItem> overlayList = new OverlayDao().loadOverlays(this);
        recyclerOverlay.setAdapter(new FrameListAdapter(this, overlayList, overlayListener));

        recyclerOverlay.scrollToPosition(position);
    }

    /**
     * After storage permission is granted, switches MainActivity to photo-edit mode, reloads the
     * gallery list and opens the picker with NEW_TASK and CLEAR_TOP, then finishes this editor.
     * Any exception in those steps is swallowed.
     */
    private void requestImagePick() {
        PermissionHelper.requestStoragePermission(activityInstance, relSnackBar,
                getString(R.string.permission_read_external_storage_rationale),
                () -> {
                    try {
                        MainActivity.editMode = MainActivity.EditMode.PHOTO_EDIT;
                        AppController.getInstance().loadImages();
                        startActivity(new Intent(activityInstance, PicsSelectActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } catch (Exception e) {
                    }
                });
    }

    /**
     * Also hides the pen controls; paintListener shows them again after a paint is picked.
     */
    private void showPaints(int position) {
        imageOpacityLayout.setVisibility(View.GONE);
        shapeLayout.setVisibility(View.GONE);
        recyclerBottom.setVisibility(View.GONE);
        layoutPaint.setVisibility(View.VISIBLE);
        layoutPenSize.setVisibility(View.GONE);
        layoutPenOpacity.setVisibility(View.GONE);

        ArrayList<BorderService.FrameItem> paintList = new PaintDao().loadPaints(this);
        recyclerPaint.setAdapter(new PaintAdapter2(this, paintList, paintListener));

        recyclerPaint.scrollToPosition(position);
    }

    /**
     * Returns the layers to their starting state: shape preview, border flags, overlay view, paint
     * strokes, paint mode, overlay mask and saved effect settings are cleared. The background is
     * reloaded from entry 0 of ShapeConstants.frameList with loadImageSync, which blocks the
     * calling thread until it is decoded.
     */
    private void resetEditor() {
        ShapeFragment.sharedPreviewView = null;
        isPhotoBorderSet = false;
        isBgBorderSet = false;
        imgViewOverlay.setVisibility(View.GONE);
        paintView.clear();
        paintView.mode = PaintView.Mode.FALSE;
        shapeLayout.setVisibility(View.VISIBLE);
        overlayEnabled = false;
        EffectFragment.savedEffectView = null;
        EffectFragment.savedFilterConfig = null;
        bgBitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(ShapeConstants.frameList.get(0));
        imgViewFrame.setImageBitmap(bgBitmap);
        imgViewFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the tool bar with the photo border list from PhotoBorderDao and scrolls to
     * position.
     */
    private void showPhotoBorders(int position) {
        imageOpacityLayout.setVisibility(View.GONE);
        shapeLayout.setVisibility(View.GONE);
        recyclerBottom.setVisibility(View.GONE);
        photoBorderLayout.setVisibility(View.VISIBLE);

        ArrayList<AdService.BorderItem> borderList = new PhotoBorderDao().loadPhotoBorders(this);
        recyclerPhotoBorder.setAdapter(new FrameAdapter2(this, borderList, photoBorderListener));

        recyclerPhotoBorder.scrollToPosition(position);
    }

    /**
     * With a network the interstitial is tried first, and the frame fragment opens when the ad is
     * dismissed or fails. Offline the fragment opens at once.
     */
    private void showFrameAd()
    {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitialWithPriority(this,
                    new InterstitialAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            showFrameFragment();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            showFrameFragment();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
        } else {
            showFrameFragment();
        }
    }

    /**
     * Shows promo entries in rotation, one per call, using sharedBannerIndex as the shared index.
     * With 3 items the order is 0, 1, 2, 0. ApiHolder.houseAdBanners must hold at least one entry, or
     * get throws.
     */
    private void loadBannerAd() {

        // Reads the entry at the shared index, then advances the index and wraps it to 0 at the
        // list size.
        bannerItem = ApiHolder.houseAdBanners.get(AdManager.sharedBannerIndex);

        AdManager.sharedBannerIndex = AdManager.sharedBannerIndex + 1;

        if (AdManager.sharedBannerIndex == ApiHolder.houseAdBanners.size()) {
            AdManager.sharedBannerIndex = 0;
        }

        // An empty icon name hides the whole promo banner; the text fields below are still filled.
        if (!bannerItem.getIcon().isEmpty()) {

            // The icon name is appended to a fixed base path and Glide loads it into the icon
            // view, tied to the application context.
            String newUrl = "http://assets.example/" + bannerItem.getIcon();

            com.bumptech.glide.Glide.with(getApplicationContext()).load(newUrl).into(imgAppIconbanner);

        } else {

            promoBanner.setVisibility(View.GONE);

        }

        if (!bannerItem.getAppName().isEmpty()) {

            txtAppNamebanner.setText(bannerItem.getAppName());

        }

        // Rating and installs are set as given, even when empty.
        txtRatingbanner.setText(bannerItem.getRating());

        txtInstallsbanner.setText(bannerItem.getInstalls());

        if (!bannerItem.getDescription().isEmpty()) {

            // Only the text before the first period is shown: "Edit photos fast. Free." shows
            // "Edit photos fast". A description that starts with a period leaves parts[0] empty,
            // and the old text stays.
            String[] descriptionParts = bannerItem.getDescription().split("\\.");

            if (!descriptionParts[0].isEmpty()) {

                txtDescriptionbanner.setText(descriptionParts[0]);

            }

        }

    }

    /**
     * Same ad step as showFrameAd, but offline it shows the no-internet toast instead of opening
     * the fragment.
     */
    private void showBgBorderAd()
    {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitialWithPriority(this,
                    new InterstitialAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            showBgBorderFragment();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            showBgBorderFragment();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
        } else {
            Toast.makeText(activityInstance, getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new ShapeFragment is added on each call; onShapeApplied or Back removes it.
     */
    private void showShapeFragment()
    {
        shapeFragment = ShapeFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.source_fragment, shapeFragment);
        fragmentTransaction.commit();
    }

    /**
     * Same ad step as showFrameAd, opening the overlay fragment; offline it opens directly.
     */
    private void showOverlayAd()
    {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitialWithPriority(this,
                    new InterstitialAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            showOverlayFragment();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            showOverlayFragment();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
        } else {
            showOverlayFragment();
        }
    }

    /**
     * Replaces the tool bar with the sticker list from StickerDao; unlike the other lists, this
     * one takes no scroll position.
     */
    private void showStickers() {
        imageOpacityLayout.setVisibility(View.GONE);
        shapeLayout.setVisibility(View.GONE);
        recyclerBottom.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.VISIBLE);

        ArrayList<CategoryService.StickerCategory.StickerCategoryItem> stickerList = new StickerDao().loadStickers(this);
        recyclerSticker.setAdapter(new PaintAdapter(this, stickerList, showStickerListener));
    }

    /**
     * Same ad step as showFrameAd, opening the paint fragment; offline it opens directly.
     */
    private void showPaintAd()
    {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitialWithPriority(this,
                    new InterstitialAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            showPaintFragment();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            showPaintFragment();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
        } else {
            showPaintFragment();
        }
    }

    /**
     * The wallpaper path runs from the callback's onFailure, and onSuccess does nothing; the exit
     * dialog in onBackPressed uses the same pairing.
     */
    private void confirmSetWallpaper() {
        ConfirmDialogs.showConfirmDialog(activityInstance,
                "Do You Want to Set Image As Wallpaper?",
                new ResultCallback() {
                    @Override
                    public void onFailure() {
                        setAsWallpaper();
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
    }

    /**
     * Same ad step as showFrameAd, opening the photo border fragment; offline it opens directly.
     */
    private void showPhotoBorderAd()
    {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitialWithPriority(this,
                    new InterstitialAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            showPhotoBorderFragment();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            showPhotoBorderFragment();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
        } else {
            showPhotoBorderFragment();
        }
    }

    /**
     * Adds the instance built by setupFrameData, so that method must have run first. The other
     * show...Fragment methods that take no new instance rely on their own setup...Data methods in
     * the same way.
     */
    private void showFrameFragment()
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.source_fragment, frameFragment);
        fragmentTransaction.commit();
    }

    /**
     * Offline this shows the no-internet toast rather than the sticker fragment, like
     * showBgBorderAd.
     */
    private void showStickerAd()
    {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitialWithPriority(this,
                    new InterstitialAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            showStickerFragment();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            showStickerFragment();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
        } else {
            Toast.makeText(activityInstance, getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
        }
    }

    private void showBgBorderFragment()
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.source_fragment, bgBorderFragment);
        fragmentTransaction.commit();
    }

    /**
     * Both the ad outcomes and the offline path end in openPhotoSave.
     */
    private void showSaveAd(boolean isShareAction, boolean isSetWallAction)
    {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitialWithPriority(this,
                    new InterstitialAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            openPhotoSave();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            openPhotoSave();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
        } else {
            openPhotoSave();
        }
    }

    private void showOverlayFragment()
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.source_fragment, overlayFragment);
        fragmentTransaction.commit();
    }

    /**
     * Closes the text panel without applying the text, hides the keyboard if its tab is showing,
     * and resets the pager to the font tab.
     */
    private void moveToTextTab()
    {
        if (textStickerViewPager.getCurrentItem() == 0) {
            TextFragment.hideKeyboard(inputMethodManager, addTxtEditText);
        }
        textFullLayout.setVisibility(View.GONE);
        textStickerViewPager.setCurrentItem(1, true);
    }

    private void showPaintFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.source_fragment, paintFragment);
        fragmentTransaction.commit();
    }

    /**
     * Sends the ids of BG borders already stored on the device under the "BGBorders" key, so the
     * request names what the device holds. The parsed reply goes into ApiHolder.borderData, and
     * setupBgBorderData builds the fragment from it. Retrofit delivers these callbacks on the
     * Android main thread, so views are changed directly.
     */
    private void fetchBgBorders() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ArrayList<AdService.BorderItem> borderList = new BgBorderDao().loadBgBorders(this);
        ArrayList<Integer> currentIds = new ArrayList<>();

        for (int i = 0; i < borderList.size(); i++) {
            currentIds.add(borderList.get(i).getBorderId());
        }

        JsonObject jsonBody = ApiHolder.toJsonObject("BGBorders", currentIds);

        ApiInterface apiService = RetrofitClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> responseBodyCall = apiService.getUrlData("http://assets.example/api/public/"+getPackageName()+"/BGBorder", jsonBody);

        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The loading flag is cleared first so the button works again even if showing the
                // dialog throws; exceptions from the dialog are swallowed.
                isBgBorderLoading = false;
                try {
                    progressBar.setVisibility(View.GONE);
                    ConfirmDialogs.showNoDataDialog(activityInstance,
                            "BG Borders ",
                            new ResultCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                    t.printStackTrace();
                } catch (Exception e) {

                }

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    if (response.body() != null) {

                        // The body stream can be read only once; the full JSON string is read into
                        // memory before Gson parses it.
                        String jsonData = response.body().string();
                        // ApiHolder.borderData also receives the photo border fetch, so the most
                        // recent of the two replies is what both setup methods read.
                        ApiHolder.borderData = gson.fromJson(jsonData, AdService.class);

                        setupBgBorderData();

                    } else {
                        // A reply without a body clears the flag and progress bar but shows no
                        // dialog.
                        isBgBorderLoading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A parse error or an error in setupBgBorderData lands here and reports the
                    // same way as a network failure.
                    isBgBorderLoading = false;
                    try {
                        progressBar.setVisibility(View.GONE);
                        ConfirmDialogs.showNoDataDialog(activityInstance,
                                "BG Borders ",
                                new ResultCallback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                        e.printStackTrace();
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    private void showPhotoBorderFragment()
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.source_fragment, photoBorderFragment);
        fragmentTransaction.commit();
    }

    /**
     * Same request flow as fetchBgBorders, sending frame ids under "Frames"; the reply is parsed
     * into ApiHolder.frameData and handled by setupFrameData.
     */
    private void fetchFrames() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ArrayList<BlurService.FrameItem> frameList = new FrameDao().loadFrames(this);
        ArrayList<Integer> currentIds = new ArrayList<>();

        for (int i = 0; i < frameList.size(); i++) {
            currentIds.add(frameList.get(i).getFrameId());
        }

        JsonObject jsonBody = ApiHolder.toJsonObject("Frames", currentIds);

        ApiInterface apiService = RetrofitClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> responseBodyCall = apiService.getUrlData("http://assets.example/api/public/"+getPackageName()+"/Frames", jsonBody);

        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isFrameLoading = false;
                try {
                    progressBar.setVisibility(View.GONE);
                    ConfirmDialogs.showNoDataDialog(activityInstance,
                            "Frames ",
                            new ResultCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                    t.printStackTrace();
                } catch (Exception e) {

                }

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    if (response.body() != null) {

                        String jsonData = response.body().string();

                        ApiHolder.frameData = gson.fromJson(jsonData, BlurService.class);

                        setupFrameData();

                    } else {
                        isFrameLoading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    isFrameLoading = false;
                    try {
                        progressBar.setVisibility(View.GONE);
                        ConfirmDialogs.showNoDataDialog(activityInstance,
                                "Frames ",
                                new ResultCallback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                        e.printStackTrace();
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    private void showStickerFragment()
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.source_fragment, stickerFragment);
        fragmentTransaction.commit();
    }

    /**
     * Same request flow, sending overlay ids under "Overlays"; the reply goes into
     * ApiHolder.overlayData and setupOverlayData.
     */
    private void fetchOverlays() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ArrayList<StickerResponse.OverlayGroup.OverlayItem> overlayList = new OverlayDao().loadOverlays(this);
        ArrayList<Integer> currentIds = new ArrayList<>();

        for (int i = 0; i < overlayList.size(); i++) {
            currentIds.add(overlayList.get(i).getOverlayId());
        }

        JsonObject jsonBody = ApiHolder.toJsonObject("Overlays", currentIds);

        ApiInterface apiService = RetrofitClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> responseBodyCall = apiService.getUrlData("http://assets.example/api/public/"+getPackageName()+"/Overlay", jsonBody);

        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isOverlayLoading = false;
                try {
                    progressBar.setVisibility(View.GONE);
                    ConfirmDialogs.showNoDataDialog(activityInstance,
                            "Overlay ",
                            new ResultCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                    t.printStackTrace();
                } catch (Exception e) {

                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String jsonData = response.body().string();

                        ApiHolder.overlayData = gson.fromJson(jsonData, StickerResponse.class);

                        setupOverlayData();

                    } else {

                        isOverlayLoading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                    isOverlayLoading = false;
                    try {
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                        ConfirmDialogs.showNoDataDialog(activityInstance,
                                "Overlay ",
                                new ResultCallback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onFailure() {
                                    }
                                });
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    /**
     * Opens PhotoSaveActivity with the path of the save just finished.
     */
    private void openPhotoSave() {

        // The dialog may already be closed; any error from dismiss is only logged so the save
        // screen still opens.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // runOnUiThread runs the toast at once on the main thread and posts it from any other, so
        // callers on any thread get it.
        runOnUiThread(() -> Toast.makeText(activityInstance, getResources().getString(R.string.save_image), Toast.LENGTH_SHORT).show());
        Intent intent = new Intent(getApplicationContext(), PhotoSaveActivity.class);
        // The save screen is given the saved file path, the theme colour as a resource id and
        // orientation 0.
        intent.putExtra("fromFrames", true);
        intent.putExtra("imgFilePath", imgFilePath);
        intent.putExtra("shareColor", R.color.color_theme_photo_editor);
        intent.putExtra("orientation", 0);
        startActivity(intent);

    }

    /**
     * Same request flow, sending paint ids under "Paints"; the reply goes into ApiHolder.paintData
     * and setupPaintData.
     */
    private void fetchPaints() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ArrayList<BorderService.FrameItem> paintList = new PaintDao().loadPaints(this);
        ArrayList<Integer> currentIds = new ArrayList<>();

        for (int i = 0; i < paintList.size(); i++) {
            currentIds.add(paintList.get(i).getPaintId());
        }

        JsonObject jsonBody = ApiHolder.toJsonObject("Paints", currentIds);

        ApiInterface apiService = RetrofitClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> responseBodyCall = apiService.getUrlData("http://assets.example/api/public/"+getPackageName()+"/Paint", jsonBody);

        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isPaintLoading = false;
                try {
                    progressBar.setVisibility(View.GONE);
                    ConfirmDialogs.showNoDataDialog(activityInstance,
                            "Paints ",
                            new ResultCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                    t.printStackTrace();
                } catch (Exception e) {

                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    if (response.body() != null) {

                        String jsonData = response.body().string();

                        ApiHolder.paintData = gson.fromJson(jsonData, BorderService.class);

                        setupPaintData();

                    } else {
                        isPaintLoading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    isPaintLoading = false;
                    try {
                        progressBar.setVisibility(View.GONE);
                        ConfirmDialogs.showNoDataDialog(activityInstance,
                                "Paints ",
                                new ResultCallback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                        e.printStackTrace();
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    /**
     * Same request flow, sending photo border ids under "PhotoBorders"; the reply replaces
     * ApiHolder.borderData, which the BG border fetch also writes, and setupPhotoBorderData reads
     * its photo border list.
     */
    private void fetchPhotoBorders() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ArrayList<AdService.BorderItem> borderList = new PhotoBorderDao().loadPhotoBorders(this);
        ArrayList<Integer> currentIds = new ArrayList<>();

        for (int i = 0; i < borderList.size(); i++) {
            currentIds.add(borderList.get(i).getBorderId());
        }

        JsonObject jsonBody = ApiHolder.toJsonObject("PhotoBorders", currentIds);

        ApiInterface apiService = RetrofitClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> responseBodyCall = apiService.getUrlData("http://assets.example/api/public/"+getPackageName()+"/PhotoBorder", jsonBody);

        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isPhotoBorderLoading = false;
                try {
                    progressBar.setVisibility(View.GONE);
                    ConfirmDialogs.showNoDataDialog(activityInstance,
                            "Photo Borders ",
                            new ResultCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                    t.printStackTrace();
                } catch (Exception e) {

                }

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    if (response.body() != null) {

                        String jsonData = response.body().string();
                        ApiHolder.borderData = gson.fromJson(jsonData, AdService.class);
                        setupPhotoBorderData();

                    } else {
                        isPhotoBorderLoading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    isPhotoBorderLoading = false;
                    try {
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                        ConfirmDialogs.showNoDataDialog(activityInstance,
                                "Photo Borders ",
                                new ResultCallback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    /**
     * Opens the text panel with a fresh edit box and clears selectedSticker, so the next apply
     * adds a new sticker. The same three steps run after the ad closes, when it fails, offline,
     * and for request code 800 in onActivityResult.
     */
    private void showTextEditor()
    {

        if (NetworkUtils.isNetworkAvailable()) {
           AdManager.showInterstitialWithPriority(this,
                    new InterstitialAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {

                            textFullLayout.setVisibility(View.VISIBLE);
                            TextFragment.startNewText(addTxtEditText, activityInstance);
                            selectedSticker = null;
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {

                            textFullLayout.setVisibility(View.VISIBLE);
                            TextFragment.startNewText(addTxtEditText, activityInstance);
                            selectedSticker = null;
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
        } else {

            textFullLayout.setVisibility(View.VISIBLE);
            TextFragment.startNewText(addTxtEditText, activityInstance);
            selectedSticker = null;

        }

    }

    /**
     * Same request flow, sending sticker ids under "NormalStickers"; the reply goes into
     * ApiHolder.stickerData and setupStickerData.
     */
    private void fetchStickers() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ArrayList<CategoryService.StickerCategory.StickerCategoryItem> stickerList = new StickerDao().loadStickers(this);
        ArrayList<Integer> currentIds = new ArrayList<>();

        for (int i = 0; i < stickerList.size(); i++) {
            currentIds.add(stickerList.get(i).getStickerId());
        }

        JsonObject jsonBody = ApiHolder.toJsonObject("NormalStickers", currentIds);

        ApiInterface apiService = RetrofitClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> responseBodyCall = apiService.getUrlData("http://assets.example/api/public/"+getPackageName()+"/NormalSticker", jsonBody);

        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isStickerLoading = false;
                try {
                    progressBar.setVisibility(View.GONE);
                    ConfirmDialogs.showNoDataDialog(activityInstance,
                            "Stickers ",
                            new ResultCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                    t.printStackTrace();
                } catch (Exception e) {

                }

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String jsonData = response.body().string();

                        ApiHolder.stickerData = gson.fromJson(jsonData, CategoryService.class);

                        setupStickerData();

                    } else {

                        isStickerLoading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                    isStickerLoading = false;
                    try {
                        progressBar.setVisibility(View.GONE);
                        ConfirmDialogs.showNoDataDialog(activityInstance,
                                "Stickers ",
                                new ResultCallback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                        e.printStackTrace();
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    /**
     * With at least one frame, builds the fragment and goes to the ad step, leaving isFrameLoading
     * set until a pick or Back clears it, which keeps the "more" button from fetching again while
     * the fragment is open. With no data, the flag is cleared and a no-data dialog is shown.
     */
    private void setupFrameData() {

        if (ApiHolder.frameData != null && ApiHolder.frameData.getFrames() != null && ApiHolder.frameData.getFrames().size() != 0) {

            frameFragment = new FrameFragment(frameListener, ApiHolder.frameData, true);

            progressBar.setVisibility(View.GONE);

            showFrameAd();

        } else {
            isFrameLoading = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(this,
                        "Frames ",
                        new ResultCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Each case matches a tool bar entry and first restores the default panels. Cases 1 through 13
     * need an image and show a toast without one; case 0 replaces the image and case 14 opens the
     * album without either check.
     */
    private void onToolSelected(int position) {
        switch (position) {
            case 0:
                hideAllPanels();
                requestImagePick();
                break;
            case 1:
                hideAllPanels();
                if (hasImageSelected) {
                    // Reset puts the opacity and blur sliders back to their defaults, reloads the
                    // originally picked bitmap from BitmapHolder.tempBitmap, resets the layers and
                    // removes every sticker.
                    imageAlpha = 110;
                    seekImgOpacity.setProgress(110);
                    blurRadius = 150;
                    seekShapeBlur.setProgress(150);
                    setMainImage(BitmapHolder.tempBitmap);
                    resetEditor();
                    stickerView.removeAllStickers();
                    break;
                }
                Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                hideAllPanels();
                if (hasImageSelected) {
                    // A new AdjustFragment is added for each tap; onAdjustUpdate or Back removes
                    // it.
                    adjustFragment = AdjustFragment.newInstance();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.source_fragment, adjustFragment);
                    fragmentTransaction.commit();
                    break;
                }
                Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                hideAllPanels();
                if (hasImageSelected) {
                    showFrames(0);
                    break;
                }
                Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                hideAllPanels();
                if (hasImageSelected) {
                    showShapeFragment();
                    break;
                }
                Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                hideAllPanels();
                if (hasImageSelected) {
                    showPaints(0);
                    break;
                }
                Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 6:
                hideAllPanels();
                if (hasImageSelected) {
                    showOverlays(0);
                    break;
                }
                Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 7:
                hideAllPanels();
                if (hasImageSelected) {
                    showEffectFragment();
                    break;
                }
                Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 8:
                hideAllPanels();
                if (hasImageSelected) {
                    showPhotoBorders(0);
                    break;
                }
                Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 9:
                hideAllPanels();
                if (hasImageSelected) {
                    showBgBorders(0);
                    break;
                }
                Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 10:
                hideAllPanels();
                if (hasImageSelected) {
                    showStickers();
                    break;
                }
                Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 11:
                hideAllPanels();
                if (hasImageSelected) {
                    showTextEditor();
                    break;
                }
                Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 12:
                hideAllPanels();
                if (hasImageSelected) {
                    // Share runs only after storage permission is granted; the permission helper
                    // shows its rationale in relSnackBar.
                    PermissionHelper.requestStoragePermission(this, relSnackBar,
                            getString(R.string.permission_read_external_storage_rationale),
                            () -> saveAndShare());
                    break;
                }
                Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 13:
                hideAllPanels();
                if (hasImageSelected) {
                    // Wallpaper also asks for permission first and then for confirmation through
                    // confirmSetWallpaper.
                    PermissionHelper.requestStoragePermission(this, relSnackBar,
                            getString(R.string.permission_read_external_storage_rationale),
                            () -> confirmSetWallpaper());
                    break;
                }
                Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 14:
                // The album opens over this editor, which keeps its state.
                startActivity(new Intent(this, ViewAlbumActivity.class).putExtra("fromFrames", true));
                break;
            default:
                break;
        }
    }

    /**
     * Same flow as setupFrameData, reading the BG border list of ApiHolder.borderData.
     */
    private void setupBgBorderData() {

        if (ApiHolder.borderData != null && ApiHolder.borderData.getBgBorders() != null && ApiHolder.borderData.getBgBorders().size() != 0) {

            bgBorderFragment = new StickerGridFragment(bgBorderListener, ApiHolder.borderData.getBgBorders(), true);

            progressBar.setVisibility(View.GONE);

            showBgBorderAd();

        } else {
            isBgBorderLoading = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(this,
                        "BG Borders ",
                        new ResultCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Loads a new base image. The original goes into BitmapHolder.tempBitmap and a screen-sized
     * copy into cachedBitmap, which every later preview blurs. The view's translation, scale,
     * rotation and pivot are reset so gestures from the previous image do not carry over, and the
     * sliders and panels return to their starting state.
     */
    private void setMainImage(Bitmap bitmap) {
        stickerView.setVisibility(View.VISIBLE);
        imageOpacityLayout.setVisibility(View.VISIBLE);
        shapeLayout.setVisibility(View.VISIBLE);
        BitmapHolder.tempBitmap = bitmap;
        // The old cached copy is released before the new scaled copy is made.
        BitmapHolder.cachedBitmap = null;
        BitmapHolder.cachedBitmap = BitmapUtils.scaleToScreen(BitmapHolder.tempBitmap, screenWidth, screenHeight);
        mainImageView.setTranslationX(0.0f);
        mainImageView.setTranslationY(0.0f);
        mainImageView.setScaleX(1.0f);
        mainImageView.setScaleY(1.0f);
        mainImageView.setRotation(0.0f);
        mainImageView.setPivotX(0.0f);
        mainImageView.setPivotY(0.0f);
        mainImageView.invalidate();
        blurRadius = 150;
        // The first preview uses radius 150, the same value stored in blurRadius and shown on the
        // blur slider.
        Bitmap previewBitmap = BitmapUtils.blur(BitmapHolder.cachedBitmap, 150);
        imageAlpha = 10;
        // setProgress calls the opacity slider's listener when the value changes, and that
        // listener stores max minus progress in imageAlpha, so the alpha applied below is 255 − 10
        // = 245.
        seekImgOpacity.setProgress(10);
        blurRadius = 150;
        seekShapeBlur.setProgress(150);
        imageOpacitySeek.setProgress(125);
        mainImageView.setImageBitmap(previewBitmap);
        setImageOpacity(mainImageView, imageAlpha);
        relNoImage.setVisibility(View.GONE);
        hideAllPanels();
        hasImageSelected = true;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Same flow as setupFrameData for overlays, building a tabbed fragment from
     * ApiHolder.overlayData.
     */
    private void setupOverlayData() {

        if (ApiHolder.overlayData != null && ApiHolder.overlayData.getOverlays() != null && ApiHolder.overlayData.getOverlays().size() != 0) {

            overlayFragment = new StickerTabFragment(overlayListener, ApiHolder.overlayData.getOverlays());

            progressBar.setVisibility(View.GONE);

            showOverlayAd();
        } else {
            isOverlayLoading = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(this,
                        "Overlays ",
                        new ResultCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Same flow as setupFrameData for paints; the pen controls are hidden first, and paintListener
     * shows them again after a pick.
     */
    private void setupPaintData() {

        if (ApiHolder.paintData != null && ApiHolder.paintData.getPaints() != null && ApiHolder.paintData.getPaints().size() != 0) {
            layoutPenSize.setVisibility(View.GONE);
            layoutPenOpacity.setVisibility(View.GONE);

            paintFragment = new StickerGridFragment3(paintListener, ApiHolder.paintData, false);

            progressBar.setVisibility(View.GONE);

            showPaintAd();

        } else {

            isPaintLoading = false;

            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(this,
                        "Paints ",
                        new ResultCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Same flow as setupFrameData, reading the photo border list of ApiHolder.borderData.
     */
    private void setupPhotoBorderData() {

        if (ApiHolder.borderData != null && ApiHolder.borderData.getPhotoBorders() != null && ApiHolder.borderData.getPhotoBorders().size() != 0) {

            photoBorderFragment = new FrameGridFragment(photoBorderListener, ApiHolder.borderData.getPhotoBorders(), true);

            progressBar.setVisibility(View.GONE);

            showPhotoBorderAd();

        } else {
            isPhotoBorderLoading = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(this,
                        "Photo Borders ",
                        new ResultCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Same flow as setupFrameData for sticker categories.
     */
    private void setupStickerData() {

        if (ApiHolder.stickerData != null && ApiHolder.stickerData.getCategories() != null && ApiHolder.stickerData.getCategories().size() != 0) {

            stickerFragment = new StickerFragment(showStickerListener, ApiHolder.stickerData.getCategories(), false);

            progressBar.setVisibility(View.GONE);

            showStickerAd();

        } else {
            isStickerLoading = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(this,
                        "Stickers ",
                        new ResultCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            } catch (Exception ex) {

            }
        }

    }

    /**
     * The view is redrawn only when a sticker was selected, and the per-sticker seek bars are
     * hidden.
     */
    public void clearStickerSelection() {
        if(stickerView.getHandlingSticker()!=null){
            stickerView.setHandlingSticker(null);
            stickerView.invalidate();
        }
        if(layoutSeekBars.getVisibility() == View.VISIBLE)
        {
            layoutSeekBars.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the default bottom layout: every item panel is hidden, the tool bar and image
     * opacity slider are shown, the shape slider returns unless a mask is active, and paintView is
     * put in FALSE mode so touches on it stop drawing. Fragments added to source_fragment are left
     * open.
     */
    public void hideAllPanels() {
        layoutOverlay.setVisibility(View.GONE);
        layoutPaint.setVisibility(View.GONE);
        layErase.setVisibility(View.GONE);
        paintView.mode = PaintView.Mode.FALSE;
        photoBorderLayout.setVisibility(View.GONE);
        bgBorderLayout.setVisibility(View.GONE);
        bgLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
        recyclerBottom.setVisibility(View.VISIBLE);
        imageOpacityLayout.setVisibility(View.VISIBLE);
        if(!overlayEnabled)
            shapeLayout.setVisibility(View.VISIBLE);
        stickerLayout.setVisibility(View.GONE);

        clearStickerSelection();
    }

    /**
     * Takes a View, the form used by XML onClick handlers, and applies the text box to a sticker.
     */
    public void addTextSticker(View view)
    {
        applyTextToSticker();
    }

    /**
     * Rebuilds the preview after the effect fragment reports a change: blur the cached image,
     * blend the photo border or re-blend the BG border into the frame, then, with a mask active,
     * blur again and apply the mask. Unlike onShapeApplied, the mask here is applied after the
     * border.
     */
    @Override
    public void onEffectUpdate() {
        progressBar.setVisibility(View.VISIBLE);
        Bitmap blurredBitmap = BitmapUtils.blur(BitmapHolder.cachedBitmap, blurRadius);
        if (isPhotoBorderSet) {
            blurredBitmap = blendBitmap(blurredBitmap, photoBorderBitmap, photoBorderAlpha);
        } else if (isBgBorderSet) {
            if (bgBitmap != null) {
                imgViewFrame.setImageBitmap(blendBitmap(bgBitmap, bgBorderBitmap, bgBorderAlpha));
            }
        }
        Bitmap previewBitmap = overlayEnabled ? BitmapUtils.applyMask(BitmapUtils.blur(blurredBitmap, blurRadius), overlayBitmap) : blurredBitmap;
        mainImageView.setImageBitmap(previewBitmap);
        setImageOpacity(mainImageView, imageAlpha);

        // The effect fragment is closed only when it is showing, so calls made after Back has
        // removed it leave the fragments alone.
        if (effectFragment != null && effectFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(effectFragment);
            fragmentTransaction.commit();
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs after a save. The share flag wins over the wallpaper flag. With neither set (Done), the
     * progress bar is hidden and the save screen opens.
     */
    @Override
    public void onImageSaved(boolean isShareAction, boolean isSetWallAction) {
        // Builds an ACTION_SEND intent with the subject, a promotional message and the saved
        // image.
        if (isShareAction) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpg");
            String applicationName = getResources().getString(R.string.app_name);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, applicationName);
            String shareMessage = "Hey!\nTry this small but powerful photo editing application" +
                    " and create some mesmerising photo with '" + applicationName + "' at\nhttps://play.google.com/store/apps/details?id="
                    + getPackageName() + "\nThis Photo Frame has been shared with you..\n";
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imgFilePath));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                imageUri = Uri.fromFile(new File(imgFilePath));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // isSaving is cleared before the chooser opens, so a new save can start as soon as the
            // user returns.
            isSaving = false;
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                startActivity(Intent.createChooser(shareIntent, "Share Via"));
            });

        } else if (isSetWallAction) {
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                // The saved file is decoded again and set as the wallpaper; setBitmap's
                // IOException is caught below and reported with a toast.
                wallpaperManager.setBitmap(BitmapUtils.decodeFile(imgFilePath));
                wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
                isSaving = false;
                runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_wall_msg), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                });

            } catch (IOException ex) {
                isSaving = false;
                runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(),"Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                });
            }
        } else {
            // Done path: after the ad step the save screen opens.
            runOnUiThread(() -> progressBar.setVisibility(View.GONE));
            showSaveAd(isShareAction, isSetWallAction);
        }
    }

    /**
     * Runs when the file cannot be written: the dialog and progress bar are closed and isSaving is
     * cleared so the user can try again.
     */
    @Override
    public void onImageSaveFailed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressBar.setVisibility(View.GONE);
        isSaving = false;
        Toast.makeText(getApplicationContext(), getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies the chosen shape only when a mask bitmap exists. The preview is blurred, masked if
     * the mask is on, then blended with the photo border, or the BG border is re-blended into the
     * frame; the shape fragment is closed and the shape slider hidden.
     */
    @Override
    public void onShapeApplied() {
        if (overlayBitmap != null) {
            Bitmap previewBitmap = BitmapUtils.blur(BitmapHolder.cachedBitmap, blurRadius);
            if(overlayEnabled)
                previewBitmap = BitmapUtils.applyMask(previewBitmap, overlayBitmap);

            if (isPhotoBorderSet) {
                previewBitmap = blendBitmap(previewBitmap, photoBorderBitmap, photoBorderAlpha);
            } else if (isBgBorderSet) {
                if (bgBitmap != null) {
                    imgViewFrame.setImageBitmap(blendBitmap(bgBitmap, bgBorderBitmap, bgBorderAlpha));
                }
            }
            mainImageView.setImageBitmap(previewBitmap);

            setImageOpacity(mainImageView, imageAlpha);

            if (shapeFragment != null && shapeFragment.isVisible()) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(shapeFragment);
                fragmentTransaction.commit();
            }

            shapeLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Removing the shape resets the mask flag, the opacity panel, the image alpha and the blur to
     * their defaults, shows the unmasked blurred preview and clears the adapter's selected shape.
     */
    @Override
    public void onShapeCleared() {
        shapeLayout.setVisibility(View.VISIBLE);
        overlayEnabled = false;
        opacityLayout.setVisibility(View.GONE);
        imageAlpha = 110;
        // This setProgress also goes through the opacity slider's listener, which stores 255 − 110
        // = 145 in imageAlpha when the progress changes, so 145 is the alpha applied below.
        seekImgOpacity.setProgress(110);
        blurRadius = 150;
        seekShapeBlur.setProgress(150);
        Bitmap blurredBitmap = BitmapUtils.blur(BitmapHolder.cachedBitmap, blurRadius);
        mainImageView.setImageBitmap(blurredBitmap);
        setImageOpacity(mainImageView, imageAlpha);
        ShapeAdapter.selectedImage = null;
    }

    /**
     * Same rebuild as onEffectUpdate, run when the adjust fragment reports a change; it then
     * closes that fragment if it is showing.
     */
    @Override
    public void onAdjustUpdate() {

        Bitmap blurredBitmap = BitmapUtils.blur(BitmapHolder.cachedBitmap, blurRadius);

        if (isPhotoBorderSet) {
            blurredBitmap = blendBitmap(blurredBitmap, photoBorderBitmap, photoBorderAlpha);
        } else if (isBgBorderSet) {
            if (bgBitmap != null) {
                imgViewFrame.setImageBitmap(blendBitmap(bgBitmap, bgBorderBitmap, bgBorderAlpha));
            }
        }

        Bitmap previewBitmap = overlayEnabled ? BitmapUtils.applyMask(BitmapUtils.blur(blurredBitmap, blurRadius), overlayBitmap) : blurredBitmap;
        mainImageView.setImageBitmap(previewBitmap);
        setImageOpacity(mainImageView, imageAlpha);
        if (adjustFragment != null && adjustFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(adjustFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Each known request code reopens the panel or screen it stands for; 200 and 950 both open the
     * photo border fragment. The result code is ignored, and every code still reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 200:
                showPhotoBorderFragment();
                break;
            case 300:
                showOverlayFragment();
                break;
            case 400:
                openPhotoSave();
                break;
            case 500:
                showFrameFragment();
                break;
            case 600:
                showStickerFragment();
                break;
            case 800:
                textFullLayout.setVisibility(View.VISIBLE);
                TextFragment.startNewText(addTxtEditText, activityInstance);
                selectedSticker = null;
                break;
            case 900:
                showPaintFragment();
                break;
            case 950:
                showPhotoBorderFragment();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Handle fragment-specific back actions first

        // If adjustFragment is visible, hide it
        if (adjustFragment != null && adjustFragment.isVisible()) {
            // Back closes one thing per press, in this order: the adjust, effect and shape
            // fragments, the text panel, the catalogue fragments, then the bottom panels, and
            // finally a sticker selection or the exit dialog.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(adjustFragment);
            ft.commit();
        }
        // If effectFragment is visible, handle its back press
        else if (effectFragment != null && effectFragment.isVisible()) {

            // The effect fragment is removed only when handleBackPress returns true; otherwise the
            // fragment is assumed to have used the press itself.
            if (effectFragment.handleBackPress()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(effectFragment);
                ft.commit();
            }
        }
        // If shapeFragment is visible, handle its back press
        else if (shapeFragment != null && shapeFragment.isVisible()) {

            // Same rule for the shape fragment.
            if (shapeFragment.handleBackPress()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(shapeFragment);
                ft.commit();
            }
        }
        // Close the text editing panel
        else if (textFullLayout.getVisibility() == View.VISIBLE) {
            moveToTextTab();
        }
        // If frameFragment is visible, hide it
        else if (frameFragment != null && frameFragment.isVisible()) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(frameFragment);
            ft.commit();
            // Clearing the loading flag lets the "more" button fetch again after the fragment is
            // closed without a pick.
            isFrameLoading = false;
        }
        // If overlayFragment is visible, hide it
        else if (overlayFragment != null && overlayFragment.isVisible()) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(overlayFragment);
            ft.commit();
            isOverlayLoading = false;
        }
        // If photoBorderFragment is visible, hide it
        else if (photoBorderFragment != null && photoBorderFragment.isVisible()) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(photoBorderFragment);
            ft.commit();
            isPhotoBorderLoading = false;
        }
        // If bgBorderFragment is visible, hide it
        else if (bgBorderFragment != null && bgBorderFragment.isVisible()) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(bgBorderFragment);
            ft.commit();
            isBgBorderLoading = false;
        }
        // If paintFragment is visible, hide it
        else if (paintFragment != null && paintFragment.isVisible()) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(paintFragment);
            ft.commit();
            isPaintLoading = false;
        }
        // If stickerFragment is visible, hide it
        else if (stickerFragment != null && stickerFragment.isVisible()) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(stickerFragment);
            ft.commit();
            isStickerLoading = false;
        }
        // If no sub-panels are visible, check if user wants to exit
        else if (layoutPaint.getVisibility() != View.VISIBLE &&
                stickerLayout.getVisibility() != View.VISIBLE &&
                layErase.getVisibility() != View.VISIBLE &&
                bgLayout.getVisibility() != View.VISIBLE &&
                photoBorderLayout.getVisibility() != View.VISIBLE &&
                bgBorderLayout.getVisibility() != View.VISIBLE &&
                layoutOverlay.getVisibility() != View.VISIBLE &&
                opacityLayout.getVisibility() != View.VISIBLE) {

            // If a sticker is selected, just deselect it
            if (stickerView.getHandlingSticker() != null) {
                // With nothing open, a selected sticker is deselected first, and the exit dialog
                // appears only on a later press.
                clearStickerSelection();
                recyclerBottom.setVisibility(View.VISIBLE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if(!overlayEnabled)
                    shapeLayout.setVisibility(View.VISIBLE);
            } else {
                // No active sub-panel, show confirmation dialog to exit
                try {
                    ConfirmDialogs.showConfirmDialog(activityInstance,
                            "Do You Wants to Quite Current Page Editor?",
                            new ResultCallback() {
                                @Override
                                public void onFailure() {
                                    // The garbage collector is asked to run before the layers are
                                    // reset and the editor finishes.
                                    System.gc();
                                    resetEditor();
                                    finish();
                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                }  catch (Exception e){
                }
            }
        }
        // Otherwise, just return to default tools panel
        else {
            // Erase alone falls back to PAINT mode; when the paint list is also open, the next
            // block closes both and leaves the mode as FALSE.
            paintView.mode = PaintView.Mode.FALSE;
            if (layErase.getVisibility() == View.VISIBLE) {
                layoutPenSize.setVisibility(View.GONE);
                layoutPenOpacity.setVisibility(View.GONE);
                layErase.setVisibility(View.GONE);
                paintView.mode = PaintView.Mode.PAINT;
            }
            if (layoutPaint.getVisibility() == View.VISIBLE) {
                layoutPaint.setVisibility(View.GONE);
                layoutPenSize.setVisibility(View.GONE);
                layoutPenOpacity.setVisibility(View.GONE);
                layErase.setVisibility(View.GONE);
                paintView.mode = PaintView.Mode.FALSE;
                layoutPenSize.setVisibility(View.GONE);
                layoutPenOpacity.setVisibility(View.GONE);
                recyclerBottom.setVisibility(View.VISIBLE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if(!overlayEnabled)
                    shapeLayout.setVisibility(View.VISIBLE);
            }
            if (bgLayout.getVisibility() == View.VISIBLE) {
                bgLayout.setVisibility(View.GONE);
                recyclerBottom.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.GONE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if(!overlayEnabled)
                    shapeLayout.setVisibility(View.VISIBLE);
            }
            if (stickerLayout.getVisibility() == View.VISIBLE) {
                stickerLayout.setVisibility(View.GONE);
                recyclerBottom.setVisibility(View.VISIBLE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if(!overlayEnabled)
                    shapeLayout.setVisibility(View.VISIBLE);
            }
            if (photoBorderLayout.getVisibility() == View.VISIBLE) {
                photoBorderLayout.setVisibility(View.GONE);
                recyclerBottom.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.GONE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if(!overlayEnabled)
                    shapeLayout.setVisibility(View.VISIBLE);
            }
            if (bgBorderLayout.getVisibility() == View.VISIBLE) {
                bgBorderLayout.setVisibility(View.GONE);
                recyclerBottom.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.GONE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if(!overlayEnabled)
                    shapeLayout.setVisibility(View.VISIBLE);
            }
            if (layoutOverlay.getVisibility() == View.VISIBLE) {
                layoutOverlay.setVisibility(View.GONE);
                recyclerBottom.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.GONE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if(!overlayEnabled)
                    shapeLayout.setVisibility(View.VISIBLE);
            }
            // The opacity panel is closed here only when erase mode is on, and the opacity icon is
            // put back in place of the blur label.
            if (opacityLayout.getVisibility() == View.VISIBLE && eraseEnabled) {

                recyclerBottom.setVisibility(View.VISIBLE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if(!overlayEnabled)
                    shapeLayout.setVisibility(View.VISIBLE);

                opacityIcon.setVisibility(View.VISIBLE);
                txtViewBlur.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);

            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.backbutton:
                onBackPressed();
                break;

            case R.id.btnInstall2:
            case R.id.imgAppIconbanner:
            case R.id.qctbanner:
            case R.id.txtAppNamebanner:
            case R.id.txtDescriptionbanner:
            case R.id.txtInstallsbanner:
            case R.id.txtRatingbanner:

                // Every part of the promo banner opens the store page of the current entry's
                // package.
                if (bannerItem != null && bannerItem.getPackageName() != null) {
                    AppLinks.openAppPage(activityInstance, bannerItem.getPackageName());
                }

                break;

            case R.id.donetext:
                if (hasImageSelected) {
                    // The save, and the saving dialog with it, runs only after the storage permission callback, so a
                    // refused permission leaves no dialog up; the save screen opens once it is written (onImageSaved).
                    // Its exceptions close the dialog and reset isSaving so another try is possible.
                    PermissionHelper.requestStoragePermission(this, relSnackBar,
                            getString(R.string.permission_read_external_storage_rationale),
                            () -> {
                                // The dialog is shown before saving and closed by onImageSaved's
                                // save path, by onImageSaveFailed, or by the catch below.
                                if (progressDialog != null) {
                                    progressDialog.show();
                                }
                                try {
                                    saveImage(false, false);
                                } catch (Exception e) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    isSaving = false;
                                    Toast.makeText(getApplicationContext(),"Sorry! An error occurred.",Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Pl's Select Image .",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.eraserImageView:
                // The eraser needs a picked paint; isPaintReady is set by paintListener and
                // cleared by "no paint".
                if (isPaintReady) {
                    selectEraser();
                }
                else{
                    Toast.makeText(this,"Pl's Select Paint First",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.moreBgBorderImageView:
            case R.id.moreBgBorderTextView:
            case R.id.moreBgBorderView:
                // Each "more" group checks the network, ignores taps while its fetch or fragment
                // is active, shows the progress bar and starts its fetch; the matching fetch or
                // setup clears the flag when it fails.
                if(NetworkUtils.isNetworkAvailable()) {
                    if (!isBgBorderLoading) {
                        isBgBorderLoading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchBgBorders();
                    }
                } else {
                    Toast.makeText(activityInstance,getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.moreBgImageView:
            case R.id.moreBgTextView:
            case R.id.moreBgView:
                if(NetworkUtils.isNetworkAvailable()) {
                    if (!isFrameLoading) {
                        isFrameLoading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchFrames();
                    }
                } else {
                    Toast.makeText(activityInstance,getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.moreOverlayImageView:
            case R.id.moreOverlayTextView:
            case R.id.moreOverlayView:
                if(NetworkUtils.isNetworkAvailable()) {
                    if (!isOverlayLoading) {
                        isOverlayLoading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchOverlays();
                    }
                } else {
                    Toast.makeText(activityInstance,getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.morePaintImageView:
            case R.id.morePaintTextView:
            case R.id.morePaintView:
                if(NetworkUtils.isNetworkAvailable()) {
                    if (!isPaintLoading) {
                        isPaintLoading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchPaints();
                    }
                } else {
                    Toast.makeText(activityInstance,getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.morePhotoBorderImageView:
            case R.id.morePhotoBorderTextView:
            case R.id.morePhotoBorderView:
                if(NetworkUtils.isNetworkAvailable()) {
                    if (!isPhotoBorderLoading) {
                        isPhotoBorderLoading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchPhotoBorders();
                    }
                } else {
                    Toast.makeText(activityInstance,getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.moreStickerImageView:
            case R.id.moreStickerTextView:
            case R.id.moreStickerView:
                if(NetworkUtils.isNetworkAvailable()) {
                    if (!isStickerLoading) {
                        isStickerLoading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchStickers();
                    }
                } else {
                    Toast.makeText(activityInstance,getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.noBgBorderImageView:

                // Shows the plain background again and clears the BG border flag; the opacity
                // panel closes and the list reopens at its start.
                imgViewFrame.setImageBitmap(bgBitmap);
                setImageOpacity(mainImageView, imageAlpha);
                opacityLayout.setVisibility(View.GONE);
                isBgBorderSet = false;
                showBgBorders(0);
                break;

            case R.id.noBgImageView:

                // Hides the frame view and drops bgBitmap, which makes bgBorderListener refuse BG
                // borders until another background is picked.
                imgViewFrame.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                bgBitmap = null;
                showFrames(0);
                break;

            case R.id.noFrameImageView:

                // Rebuilds the preview without the photo border, masked when the mask is on, and
                // clears isPhotoBorderSet so later previews do not re-blend it.
                Bitmap blurredBitmap = BitmapUtils.blur(BitmapHolder.cachedBitmap, blurRadius);

                isPhotoBorderSet = false;
                if (overlayEnabled) {
                    mainImageView.setImageBitmap(BitmapUtils.applyMask(blurredBitmap, overlayBitmap));
                } else {
                    mainImageView.setImageBitmap(blurredBitmap);
                }
                setImageOpacity(mainImageView, imageAlpha);

                opacityLayout.setVisibility(View.GONE);
                showPhotoBorders(0);
                break;

            case R.id.noOverlayImageView:

                // Hides the overlay view; overlayImage itself is kept.
                opacityLayout.setVisibility(View.GONE);
                imgViewOverlay.setVisibility(View.GONE);
                showOverlays(0);
                break;

            case R.id.noPaintImageView:

                // Clears the strokes and disables painting and the eraser until another paint is
                // picked.
                paintView.clear();
                layoutPenSize.setVisibility(View.GONE);
                layoutPenOpacity.setVisibility(View.GONE);
                layErase.setVisibility(View.GONE);
                paintView.mode = PaintView.Mode.FALSE;
                isPaintReady = false;
                showPaints(0);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editing);
        // Runs the editor in full screen, hiding the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupToolbar();
        // The set-up runs on every create, a recreation with saved state included.
        {
            // activityInstance is assigned before any listener or ad call that uses it.
            activityInstance = this;
            screenWidth = ScreenUtils.getScreenWidth(this);
            screenHeight = ScreenUtils.getScreenHeight(this);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            // The dialog cannot be dismissed by the user, so only the save callbacks and error
            // paths close it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            imgViewOverlay = findViewById(R.id.imgViewOverlay);
            imgViewOverlay.setVisibility(View.GONE);
            findViewById(R.id.eraserImageView).setOnClickListener(this);
            relNoImage = findViewById(R.id.relNoImage);
            relNoImage.setVisibility(View.GONE);
            // Tapping the empty-image placeholder opens the picker.
            relNoImage.setOnClickListener(view -> requestImagePick());
            stickerView = findViewById(R.id.stickerView);
            recyclerBottom = findViewById(R.id.recyclerViewBottom);
            recyclerOverlay = findViewById(R.id.recyclerViewOverlay);
            recyclerPaint = findViewById(R.id.recyclerViewPaint);
            layoutPenSize = findViewById(R.id.layoutPenSize);
            layoutPenOpacity = findViewById(R.id.layoutPenOpacity);
            imgViewFrame = findViewById(R.id.imgViewFrame);
            mainImageView = findViewById(R.id.myTouchView1);
            opacityIcon = findViewById(R.id.img_opacity);
            txtViewBlur = findViewById(R.id.txt_blur);
            relSnackBar = findViewById(R.id.relSnackBar);
            imgAppIconbanner = findViewById(R.id.imgAppIconbanner);
            imgAppIconbanner.setOnClickListener(this);
            txtAppNamebanner = findViewById(R.id.txtAppNamebanner);
            txtAppNamebanner.setOnClickListener(this);
            txtDescriptionbanner = findViewById(R.id.txtDescriptionbanner);
            txtDescriptionbanner.setOnClickListener(this);
            btnInstall = findViewById(R.id.btnInstall2);
            btnInstall.setOnClickListener(this);
            txtRatingbanner = findViewById(R.id.txtRatingbanner);
            txtRatingbanner.setOnClickListener(this);
            txtInstallsbanner = findViewById(R.id.txtInstallsbanner);
            txtInstallsbanner.setOnClickListener(this);
            promoBanner = findViewById(R.id.qctbanner);
            promoBanner.setOnClickListener(this);
            imageOpacitySeek = findViewById(R.id.image_effect_Opacity);

            // Shows entry 2 of ShapeConstants.frameList as the starting background. bgBitmap is
            // only filled when loading completes, so until then it is null and BG borders are
            // refused.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ShapeConstants.frameList.get(2), imgViewFrame, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    try {
                        bgBitmap = loadedBitmap;
                    } catch (Exception e) {

                    }

                }

            }, null);

            // Sticker pick: the image is loaded synchronously, and an OutOfMemoryError or other
            // failure leaves the bitmap null, so nothing is added.
            showStickerListener = imagePath -> {

                Bitmap loadedBitmap = null;
                try {
                    loadedBitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imagePath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (loadedBitmap != null) {
                    // pad the sticker so its handles do not overlap the image
                    Bitmap resultBitmap = Bitmap.createBitmap(loadedBitmap.getWidth() + 100, loadedBitmap.getHeight() + 200, loadedBitmap.getConfig());
                    // The canvas is 100 px wider and 200 px taller and the image is drawn at (50,
                    // 100), leaving 50 px on each side and 100 px above and below: a 300×300
                    // sticker becomes 400×500.
                    Canvas canvas = new Canvas(resultBitmap);
                    canvas.drawBitmap(loadedBitmap, 50, 100, null);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), resultBitmap);
                    DrawableSticker sticker = new DrawableSticker(drawable);
                    stickerView.addSticker(sticker);
                    stickerLayout.setVisibility(View.GONE);
                }

                // The sticker fragment is closed and its loading flag cleared whether or not the
                // image loaded.
                if (stickerFragment != null && stickerFragment.isVisible()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(stickerFragment);
                    fragmentTransaction.commit();
                    isStickerLoading = false;
                }
            };
            // Overlay pick: the slider is moved to 191 and only isOverlaySet is left on, so the
            // slider's release changes the overlay's alpha. setProgress does not run the release
            // handler, so the overlay is first shown at the stored 191 directly.
            overlayListener = (position, imagePath, fromGrid) -> {
                progressBar.setVisibility(View.VISIBLE);
                imageOpacitySeek.setMax(255);
                overlayImageAlpha = 191;
                imageOpacitySeek.setProgress(191);
                resetFlags();
                isOverlaySet = true;
                Bitmap loadedBitmap = null;
                try {
                    loadedBitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imagePath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If loading failed, the overlay view keeps its previous image while isOverlaySet
                // is still set.
                if (loadedBitmap != null) {
                    overlayImage = loadedBitmap;
                    opacityLayout.setVisibility(View.VISIBLE);
                    setImageOpacity(imgViewOverlay, overlayImageAlpha);
                    imgViewOverlay.setVisibility(View.VISIBLE);
                    imgViewOverlay.setImageBitmap(overlayImage);
                }
                progressBar.setVisibility(View.GONE);
                if (overlayFragment != null && overlayFragment.isVisible()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(overlayFragment);
                    fragmentTransaction.commit();
                    isOverlayLoading = false;
                }
                // A pick from the full grid reopens the list scrolled to the same position.
                if (fromGrid) {
                    showOverlays(position);
                }
            };
            // Paint pick: turns on painting and replaces the paint bitmaps with the non-null ones
            // from the pick.
            paintListener = (position, bitmapList, fromGrid) -> {
                paintView.mode = PaintView.Mode.PAINT;
                isPaintReady = true;
                paintBitmapList.clear();
                for (int i = 0; i < bitmapList.size(); i++) {
                    Bitmap bitmap = bitmapList.get(i);
                    if (bitmap != null) {
                        addPaintBitmap(bitmap);
                    }
                }
                if (paintFragment != null && paintFragment.isVisible()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(paintFragment);
                    fragmentTransaction.commit();
                    isPaintLoading = false;
                }
                if (fromGrid) {
                    showPaints(position);
                }

                // The pen controls are shown last because showPaints, called just above when
                // fromGrid, hides them.
                layoutPenSize.setVisibility(View.VISIBLE);
                layoutPenOpacity.setVisibility(View.VISIBLE);
                layErase.setVisibility(View.GONE);
            };
            // Background pick: the slider is set to full and only isBgSet is left on, so its
            // release changes the frame's alpha; the frame starts fully opaque.
            frameListener = (position, imagePath, fromGrid) -> {
                Bitmap loadedBitmap = null;
                try {
                    loadedBitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imagePath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                imageOpacitySeek.setMax(255);
                imageOpacitySeek.setProgress(imageOpacitySeek.getMax());
                resetFlags();

                if (loadedBitmap != null) {
                    bgBitmap = loadedBitmap;
                    isBgSet = true;
                    opacityLayout.setVisibility(View.VISIBLE);
                    imgViewFrame.setVisibility(View.VISIBLE);
                    imgViewFrame.setAlpha(1.0f);
                    imgViewFrame.setImageBitmap(bgBitmap);
                }

                if (frameFragment != null && frameFragment.isVisible()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(frameFragment);
                    fragmentTransaction.commit();
                    isFrameLoading = false;
                }
                if (fromGrid) {
                    showFrames(position);
                }
            };
            // The border is blended over the current blurred image, masked if the overlay is on.
            // isPhotoBorderSet makes the later previews and the seek bar re-blend it.
            photoBorderListener = (position, imagePath, fromGrid) -> {
                // Photo border pick; resetFlags runs before the load result is checked.
                Bitmap loadedBitmap = null;
                try {
                    loadedBitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imagePath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resetFlags();

                if (loadedBitmap != null) {

                    // Starts from a fresh blur of the cached image at the current radius, so any
                    // earlier border is not blended in twice.
                    Bitmap previewBitmap = BitmapUtils.blur(BitmapHolder.cachedBitmap, blurRadius);

                    photoBorderBitmap = loadedBitmap;
                    // A new border starts fully opaque, as the slider set below shows.
                    photoBorderAlpha = 255;
                    // Order: blur, then the mask if it is on, then the border at full alpha.
                    Bitmap blended = blendBitmap(overlayEnabled ? BitmapUtils.applyMask(previewBitmap, overlayBitmap) : previewBitmap, photoBorderBitmap, photoBorderAlpha);
                    mainImageView.setImageBitmap(blended);
                    setImageOpacity(mainImageView, imageAlpha);

                    isBorderSet = true;
                    isPhotoBorderSet = true;
                    isBgBorderSet = false;
                    opacityLayout.setVisibility(View.VISIBLE);

                    // Max and progress are both 255, matching the alpha just used.
                    imageOpacitySeek.setMax(255);
                    imageOpacitySeek.setProgress(imageOpacitySeek.getMax());
                }

                if (photoBorderFragment != null && photoBorderFragment.isVisible()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(photoBorderFragment);
                    fragmentTransaction.commit();
                    isPhotoBorderLoading = false;
                }
                if (fromGrid) {
                    showPhotoBorders(position);
                }
            };
            // BG border pick: the border is blended onto bgBitmap, not onto the photo, and shown
            // in imgViewFrame.
            bgBorderListener = (position, imagePath, fromGrid) -> {
                Bitmap loadedBitmap = null;
                try {
                    loadedBitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imagePath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                resetFlags();

                if (loadedBitmap != null) {

                    // Without a background this returns before the fragment is closed or the list
                    // is scrolled.
                    if (bgBitmap == null) {
                        Toast.makeText(activityInstance, "Pl's Select BG First", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bgBorderBitmap = loadedBitmap;

                    imgViewFrame.setVisibility(View.VISIBLE);

                    // A new BG border starts fully opaque, as the slider set below shows.
                    bgBorderAlpha = 255;
                    imgViewFrame.setImageBitmap(blendBitmap(bgBitmap, bgBorderBitmap, bgBorderAlpha));

                    isBorderSet = true;
                    isPhotoBorderSet = false;
                    isBgBorderSet = true;
                    opacityLayout.setVisibility(View.VISIBLE);

                    imageOpacitySeek.setMax(255);
                    imageOpacitySeek.setProgress(imageOpacitySeek.getMax());
                }

                if (bgBorderFragment != null && bgBorderFragment.isVisible()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(bgBorderFragment);
                    fragmentTransaction.commit();
                    isBgBorderLoading = false;
                }

                if (fromGrid) {
                    showBgBorders(position);
                }
            };
            // Null until the first save sets it.
            imgFilePath = null;
            layoutOverlay = findViewById(R.id.layoutOverlay);
            layErase = findViewById(R.id.layErase);
            layoutPaint = findViewById(R.id.layout_paint);
            eraseSizeSeekBar = findViewById(R.id.resize_EraseSeek);
            paintView = findViewById(R.id.paintView);
            paintView.mode = PaintView.Mode.FALSE;
            photoBorderLayout = findViewById(R.id.layout_photo_border);
            bgBorderLayout = findViewById(R.id.layout_bg_border);
            bgLayout = findViewById(R.id.layout_bg);
            stickerLayout = findViewById(R.id.layout_sticker);
            opacityLayout = findViewById(R.id.layOpacity);
            shapeLayout = findViewById(R.id.seekShapeLayout);
            seekImgOpacity = findViewById(R.id.seekImgOpacity);
            seekShapeBlur = findViewById(R.id.seekShapeBlur);
            layoutSeekBars = findViewById(R.id.layoutSeekBars);
            initTextSticker();
            setupStickerView();
            // Gestures on the main image are handled by ActionHost, which is also given the frame
            // view.
            mainImageView.setOnTouchListener(new ActionHost(true,
                    true, true, imgViewFrame));
            findViewById(R.id.noBgImageView).setOnClickListener(this);

            findViewById(R.id.moreStickerImageView).setOnClickListener(this);
            findViewById(R.id.moreStickerTextView).setOnClickListener(this);
            findViewById(R.id.moreStickerView).setOnClickListener(this);
            findViewById(R.id.moreBgImageView).setOnClickListener(this);
            findViewById(R.id.moreBgTextView).setOnClickListener(this);
            findViewById(R.id.moreBgView).setOnClickListener(this);
            findViewById(R.id.morePaintImageView).setOnClickListener(this);
            findViewById(R.id.morePaintTextView).setOnClickListener(this);
            findViewById(R.id.morePaintView).setOnClickListener(this);
            findViewById(R.id.moreOverlayImageView).setOnClickListener(this);
            findViewById(R.id.moreOverlayTextView).setOnClickListener(this);
            findViewById(R.id.moreOverlayView).setOnClickListener(this);
            findViewById(R.id.morePhotoBorderImageView).setOnClickListener(this);
            findViewById(R.id.morePhotoBorderTextView).setOnClickListener(this);
            findViewById(R.id.morePhotoBorderView).setOnClickListener(this);
            findViewById(R.id.moreBgBorderImageView).setOnClickListener(this);
            findViewById(R.id.moreBgBorderTextView).setOnClickListener(this);
            findViewById(R.id.moreBgBorderView).setOnClickListener(this);

            findViewById(R.id.noPaintImageView).setOnClickListener(this);
            findViewById(R.id.noFrameImageView).setOnClickListener(this);
            findViewById(R.id.noBgBorderImageView).setOnClickListener(this);
            findViewById(R.id.noOverlayImageView).setOnClickListener(this);
            // The listener is attached after this, so this setProgress leaves imageAlpha at its
            // constructor value of 110.
            seekImgOpacity.setMax(255);
            seekImgOpacity.setProgress(imageAlpha);

            seekImgOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The slider is inverted: progress 0 gives alpha 255 (opaque), and progress
                    // 200 gives 255 − 200 = 55.
                    imageAlpha = seekBar.getMax() - seekBar.getProgress();

                    setImageOpacity(mainImageView, imageAlpha);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // The blur slider rebuilds the preview only when the finger lifts, not on each
            // progress step.
            seekShapeBlur.setMax(255);
            seekShapeBlur.setProgress(blurRadius);
            seekShapeBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    blurRadius = seekBar.getProgress();
                    // Radius 0 is raised to 1, so the range used is 1 to 255.
                    if(blurRadius == 0)
                    {
                        blurRadius = 1;
                    }
                    Bitmap previewBitmap = BitmapUtils.blur(BitmapHolder.cachedBitmap, blurRadius);
                    // In this handler only an active photo border is re-blended, and the mask is
                    // applied only inside that branch, after a second blur.
                    if (isPhotoBorderSet) {

                        previewBitmap = blendBitmap(previewBitmap, photoBorderBitmap, photoBorderAlpha);
                        if(overlayEnabled) {
                            Bitmap reblurredBitmap = BitmapUtils.blur(previewBitmap, blurRadius);
                            previewBitmap = BitmapUtils.applyMask(reblurredBitmap, overlayBitmap);
                        }
                    }
                    mainImageView.setImageBitmap(previewBitmap);
                    setImageOpacity(mainImageView, imageAlpha);

                }
            });
            imageOpacityLayout = findViewById(R.id.seekImgLayout);
            // The image sliders stay hidden until setMainImage shows them.
            imageOpacityLayout.setVisibility(View.GONE);
            shapeLayout.setVisibility(View.GONE);
            eraseSizeSeekBar.setProgress(25);
            eraseSizeSeekBar.setOnSeekBarChangeListener(null);
            SeekBar seekPenSize = findViewById(R.id.seekPenSize);
            seekPenSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Maps the slider to a brush size of 14 minus progress, with 0 treated as 1:
                    // progress 3 gives 11 and progress 6 gives 8.
                    int penSizeProgress = seekBar.getProgress();
                    if (penSizeProgress == 0) {
                        penSizeProgress = 1;
                    }
                    if (penSizeProgress != 10) paintView.setPenBrushSize(14 - penSizeProgress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // The pen size slider runs from 0 to 6.
            seekPenSize.setMax(6);
            SeekBar seekPenOpacity = findViewById(R.id.seekPenOpacity);
            seekPenOpacity.setMax(255);
            seekPenOpacity.setProgress(255);
            seekPenOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Opacity 0 is raised to 1 so the paint layer keeps a trace of alpha; 128
                    // gives a view alpha of 128 / 255 ≈ 0.50.
                    int opacityProgress = seekBar.getProgress();
                    if (opacityProgress == 0) {
                        opacityProgress = 1;
                    }
                    paintView.setAlpha(opacityProgress / 255.0f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            imageOpacitySeek.setMax(255);
            // 125 of 255 is the starting position; each picking listener sets its own value before
            // use.
            imageOpacitySeek.setProgress(125);
            imageOpacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // On release the mode flags are checked in order, background, erase, overlay,
                // border; resetFlags before each pick leaves at most one of them on.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    progressBar.setVisibility(View.VISIBLE);

                    if (isBgSet && seekBar != null) {
                        // Background mode sets the frame view's alpha: 191 gives 191 / 255 ≈ 0.75.
                        imgViewFrame.setAlpha(seekBar.getProgress() / 255.0f);

                        progressBar.setVisibility(View.GONE);
                    } else if (eraseEnabled && seekBar != null) {

                        // Erase mode blurs the cached image at the slider value into the frame
                        // view; on an exception the frame gets the original picked bitmap instead.
                        eraseBlurRadius = seekBar.getProgress();
                        try {
                            Bitmap blurredBitmap = BitmapUtils.blur(BitmapHolder.cachedBitmap, eraseBlurRadius);
                            imgViewFrame.setImageBitmap(blurredBitmap);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            imgViewFrame.setImageBitmap(BitmapHolder.tempBitmap);
                        }
                        progressBar.setVisibility(View.GONE);

                    } else if (isOverlaySet && seekBar != null) {

                        overlayImageAlpha = seekBar.getProgress();
                        imgViewOverlay.setImageBitmap(overlayImage);
                        setImageOpacity(imgViewOverlay, overlayImageAlpha);
                        progressBar.setVisibility(View.GONE);

                    } else if (isBorderSet && seekBar != null) {

                        // Photo border mode re-blends from a fresh blur at the new alpha, masking
                        // first when the mask is on.
                        if (isPhotoBorderSet) {

                            photoBorderAlpha = seekBar.getProgress();
                            Bitmap previewBitmap = BitmapUtils.blur(BitmapHolder.cachedBitmap, blurRadius);
                            if(overlayEnabled)
                                previewBitmap = BitmapUtils.applyMask(previewBitmap, overlayBitmap);
                            Bitmap blended = blendBitmap(previewBitmap, photoBorderBitmap, photoBorderAlpha);
                            mainImageView.setImageBitmap(blended);
                            setImageOpacity(mainImageView, imageAlpha);

                        } else if (isBgBorderSet) {
                            // BG border mode re-blends onto the plain background at the new alpha
                            // and leaves the frame unchanged when there is no background.
                            bgBorderAlpha = seekBar.getProgress();
                            if (bgBitmap != null) {
                                Bitmap blended = blendBitmap(bgBitmap, bgBorderBitmap, bgBorderAlpha);
                                imgViewFrame.setImageBitmap(blended);
                            }
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            // The bottom manager is kept in a field because ToolAdapter reads its first and last
            // visible positions to scroll.
            linearLayoutManagerBottom = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            LinearLayoutManager linearLayoutManagerOverlay = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            LinearLayoutManager linearLayoutManagerPaint = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            LinearLayoutManager linearLayoutManagerBg = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            LinearLayoutManager linearLayoutManagerSticker = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            LinearLayoutManager linearLayoutManagerPhotoBorder = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            LinearLayoutManager linearLayoutManagerBgBorder = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerBottom.setLayoutManager(linearLayoutManagerBottom);
            recyclerOverlay.setLayoutManager(linearLayoutManagerOverlay);
            recyclerPaint.setLayoutManager(linearLayoutManagerPaint);
            recyclerBg = findViewById(R.id.recyclerViewBG);
            recyclerBg.setLayoutManager(linearLayoutManagerBg);
            recyclerSticker = findViewById(R.id.recyclerViewSticker);
            recyclerSticker.setLayoutManager(linearLayoutManagerSticker);
            recyclerPhotoBorder = findViewById(R.id.recyclerViewPhotoBorder);
            recyclerPhotoBorder.setLayoutManager(linearLayoutManagerPhotoBorder);
            recyclerBgBorder = findViewById(R.id.recyclerViewBgBorder);
            recyclerBgBorder.setLayoutManager(linearLayoutManagerBgBorder);

            // BitmapUtils.selectedBitmap is the image chosen before this screen opened. Only that
            // branch attaches the tool bar adapter; without it the placeholder is shown and the
            // tool bar stays empty.
            if (BitmapUtils.selectedBitmap != null) {
                stickerView.removeAllStickers();
                stickerView.invalidate();
                setupBottomToolbar();
                setMainImage(BitmapUtils.selectedBitmap);
            } else {
                relNoImage.setVisibility(View.VISIBLE);
            }

            try {
                if (mLoadImageCallback != null) {
                    // Registers the asset loader for the native filter library; any failure here
                    // is ignored.
                    CGENativeLibrary.setLoadImageCallback(mLoadImageCallback, null);
                }
            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard when pausing with the keyboard tab open; onResume shows it again in
        // the same state.
        if (textFullLayout.getVisibility() == View.VISIBLE && textStickerViewPager.getCurrentItem() == 0) {
            TextFragment.hideKeyboard(inputMethodManager, addTxtEditText);
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        // Each resume shows the next promo entry in rotation.
        if (ApiHolder.houseAds != null) {
            loadBannerAd();
        }

        if (textFullLayout.getVisibility() == View.VISIBLE && textStickerViewPager.getCurrentItem() == 0) {
            TextFragment.showKeyboard(inputMethodManager, addTxtEditText);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // A save still marked running when the screen was left is cleared, so Done works again.
        isSaving = false;
        adView = findViewById(R.id.adView);

        try {

            if (NetworkUtils.isNetworkAvailable()) {
                // The banner of an earlier start is taken out, so only one is shown.
                adView.removeAllViews();
                addAdView(true);
            } else {
                // Offline, the promo banner is hidden, and no ad banner is added.
                promoBanner.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //bottom icon adapter
    @TargetApi(Build.VERSION_CODES.M)
    public class ToolAdapter extends RecyclerView.Adapter {

        /**
         * prevImg and prevTextView are the last tapped tool's views, tinted selectedColor. All
         * other tools use normalColor.
         */
        private ImageView prevImg;
        private TextView prevTextView;
        /**
         * Index of the last tapped tool, read from the tapped item's id; it starts at 0.
         */
        private int clickId;
        /**
         * Last bound position, used to pick the direction of the entrance animation.
         */
        private int lastPosition;
        private final Context context;
        private final int[] images;
        private final int[] strings;
        private final int normalColor;
        private final int selectedColor;

        ToolAdapter(Context activity, int[] imageIds, int[] stringIds) {
            context = activity;
            images = imageIds;
            strings = stringIds;
            // The two-argument getColor exists from API 23 (M); older devices use the deprecated
            // single-argument form.
            normalColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? activity.getResources().getColor(R.color.text_color, null) : activity.getResources().getColor(R.color.text_color);
            selectedColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? activity.getResources().getColor(R.color.black2, null) : activity.getResources().getColor(R.color.black2);
        }

        @Override
        public int getItemCount() {
            return images.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ToolViewHolder) holder, position);
        }

        void bindItem(ToolViewHolder holder, int position) {
            // A position past the last one bound slides in left to right, otherwise right to left.
            Animation anim = AnimationUtils.loadAnimation(context, position > lastPosition ? R.anim.left_to_right : R.anim.right_to_left);
            holder.itemView.startAnimation(anim);
            lastPosition = holder.getAdapterPosition();
            // The item layout's id is set to its position, which the click handler reads back as
            // clickId.
            holder.itemLayout.setId(position);
            // When the selected position is bound again, the stored views of the last tapped item
            // are re-tinted rather than this holder's views.
            if (clickId == position && prevImg != null && prevTextView != null) {
                prevImg.setColorFilter(selectedColor);
                prevTextView.setTextColor(selectedColor);
            } else {
                holder.imageView.setColorFilter(normalColor);
                holder.textView.setTextColor(normalColor);
            }
            holder.imageView.setImageResource(images[position]);
            holder.textView.setText(context.getResources().getText(strings[position]));

            holder.itemLayout.setOnClickListener(view -> {
                // The previous tool is returned to the normal colour before the tapped one is
                // tinted.
                if (prevImg != null && prevTextView != null) {
                    prevImg.setColorFilter(normalColor);
                    prevTextView.setTextColor(normalColor);
                }
                clickId = view.getId();
                prevImg = holder.imageView;
                prevTextView = holder.textView;
                prevImg.setColorFilter(selectedColor);
                prevTextView.setTextColor(selectedColor);

                int adapterPosition = holder.getAdapterPosition();

                // keep the neighbouring tool visible when an edge item is tapped
                if (recyclerBottom.getLayoutManager() != null) {
                    // A tap at or past the second-to-last visible item scrolls one item beyond the
                    // last: with 2 to 6 visible, tapping 6 scrolls to 7. A tap at or before the
                    // second visible item scrolls one before the first: tapping 2 scrolls to 1.
                    if (adapterPosition > linearLayoutManagerBottom.findLastVisibleItemPosition() - 1) {
                        recyclerBottom.getLayoutManager().scrollToPosition(linearLayoutManagerBottom.findLastVisibleItemPosition() + 1);
                    } else if (adapterPosition < linearLayoutManagerBottom.findFirstVisibleItemPosition() + 1) {
                        recyclerBottom.getLayoutManager().scrollToPosition(linearLayoutManagerBottom.findFirstVisibleItemPosition() - 1);
                    }
                }
                // The adapter position, not the stored view id, chooses the tool.
                onToolSelected(adapterPosition);
            });
        }

        @Override
        public ToolViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Each row inflates bottom_adapter_item, and its layoutBottom child takes the clicks.
            return new ToolViewHolder(LayoutInflater.from(context).inflate(R.layout.bottom_adapter_item, viewGroup, false));
        }

        class ToolViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final TextView textView;
            private final LinearLayout itemLayout;

            ToolViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imageView);
                textView = view.findViewById(R.id.textView);
                itemLayout = view.findViewById(R.id.layoutBottom);
            }
        }
    }
}
