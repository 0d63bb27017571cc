/*
 * Every slider change applies one ColorMatrix, built from all three slider values, to a fresh copy
 * of the picture. onCreateView takes BitmapHolder.cachedBitmap as the source, so each preview
 * starts from that picture rather than from the last preview, and the adjustments never compound.
 * onClick publishes the latest preview and calls back into the host, which onAttach requires to
 * implement OnAdjustListener.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapHolder;

/**
 * Brightness, contrast and saturation of the working picture. Each slider runs 0..200 with 100
 * leaving the picture unchanged; the preview follows the sliders, and Done makes it the new
 * BitmapHolder.cachedBitmap and tells the host, which redraws and closes this fragment. Leaving
 * without Done keeps the picture as it was.
 */
public class AdjustFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set in onAttach; it is never null once attaching has succeeded.
     */
    private OnAdjustListener listener;
    /**
     * The picture as it was when the view was created; it is never modified here.
     */
    private Bitmap sourceBitmap;
    /**
     * Null until a slider first moves; onClick relies on this to tell whether anything changed.
     */
    private Bitmap previewBitmap;
    private ImageView imageView;
    private SeekBar seekBrightness, seekContrast, seekSaturation;

    public static AdjustFragment newInstance() {
        return new AdjustFragment();
    }

    /**
     * Saturation first, then contrast around mid grey, then brightness: at 200 brightness adds
     * 127.5 to every channel, contrast doubles the distance from 128 and saturation doubles the
     * colour; at 0 they take 127.5 away, flatten to grey 128 and leave only the grey.
     */
    private Bitmap adjust(Bitmap bitmap, int brightness, int contrast, int saturation) {
        ColorMatrix matrix = new ColorMatrix();
        // Example: saturation 50 gives 0.5, halfway between grey and the original colour.
        matrix.setSaturation(saturation / 100.0f);
        float scale = contrast / 100.0f;
        // Scaling around 128 keeps mid grey in place. Example: contrast 150 and brightness 120
        // give scale 1.5 and translate -64 + 25.5 = -38.5, so a channel at 128 becomes 192 - 38.5
        // = 153.5.
        float translate = 128.0f * (1.0f - scale) + (brightness - 100) * 1.275f;
        // postConcat applies this matrix after the saturation matrix, so contrast works on the
        // already desaturated colours; alpha passes through unchanged.
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0}));
        // A new ARGB_8888 bitmap is made every time, so the source is never drawn into.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnAdjustListener; otherwise attaching fails at once.
        if (context instanceof OnAdjustListener) {
            listener = (OnAdjustListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnAdjustListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_adjust, container, false);
        sourceBitmap = BitmapHolder.cachedBitmap;
        imageView = layout.findViewById(R.id.myTouchView1);
        imageView.setImageBitmap(sourceBitmap);
        seekBrightness = layout.findViewById(R.id.seekBrightness);
        seekContrast = layout.findViewById(R.id.seekContrast);
        seekSaturation = layout.findViewById(R.id.seekSaturation);
        seekBrightness.setOnSeekBarChangeListener(this);
        seekContrast.setOnSeekBarChangeListener(this);
        seekSaturation.setOnSeekBarChangeListener(this);
        layout.findViewById(R.id.imgAdjustDone).setOnClickListener(this);
        return layout;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // All three sliders are read, not only the one that moved, and this runs whether or not
        // the user moved it.
        previewBitmap = adjust(sourceBitmap, seekBrightness.getProgress(), seekContrast.getProgress(), seekSaturation.getProgress());
        imageView.setImageBitmap(previewBitmap);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        // Done with no slider moved keeps the picture and still closes the panel.
        if (previewBitmap != null) {
            BitmapHolder.cachedBitmap = previewBitmap;
        }
        listener.onAdjustUpdate();
    }

    /**
     * onAdjustUpdate is called once for each Done tap, after cachedBitmap has been set.
     */
    public interface OnAdjustListener {
        void onAdjustUpdate();
    }
}
