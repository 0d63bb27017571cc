/*
 * Runs a cut-out editor built on two stacked CutViews that are filled from
 * BitmapUtils.pendingBitmap after it is scaled to screen width. The tool buttons set the top
 * view's MODE, whether it takes touch, and which seek-bar rows are visible. Three seek bars feed
 * offset, brush radius and threshold into that view. onCreate wires up the views and listeners and
 * defers view creation with post. Saving copies the view's final bitmap into
 * BitmapUtils.originalBitmap, starts FeatherActivity and finishes this screen.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.action.ActionHost;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.CutView;

/**
 * Cut-out editor. The source bitmap is scaled to screen width and edited in a CutView. Saving
 * hands the result on through BitmapUtils.originalBitmap and then opens FeatherActivity.
 */
public class CutPasteActivity extends Activity implements View.OnClickListener {

    /**
     * The editable view. Every tool case in onClick and every seek-bar listener acts on it.
     */
    private CutView cutView;
    /**
     * Shows the same scaled source image underneath cutView. It is made visible only by the
     * restore tool and hidden by every other tool.
     */
    private ImageView previewView;

    /**
     * Display width in pixels, read in onCreate. setupCutView uses it as the target width when it
     * scales pendingBitmap.
     */
    private int screenWidth;

    private ImageView eraseBtn;
    private ImageView targetAreaBtn;
    private ImageView extractBtn;
    private LinearLayout brushBtn;
    private ImageView brushImage;
    private ImageView restoreBtn;
    private ImageView zoomBtn;

    /**
     * Progress maps to brush radius as progress + 2 in WidthListener.
     */
    private SeekBar widthSeekBar;
    /**
     * Progress maps to offset as progress − 250 in OffsetListener. The erase and restore tools
     * write offset + 250 back into it.
     */
    private SeekBar offsetSeekBar;

    /**
     * Progress maps to threshold as progress + 10 in ThresholdListener.
     */
    private SeekBar thresholdSeekBar;

    /**
     * Holds the two views. In zoom mode it also carries an ActionHost touch listener, which every
     * other tool removes by setting it to null.
     */
    private RelativeLayout mainLayout;
    /**
     * Holds the inside/outside cut choices. It is shown by the extract tool and the inside/outside
     * buttons, and hidden by the other tools.
     */
    private LinearLayout cutButtonsContainer;
    private LinearLayout sizeSeekContainer;
    private LinearLayout offsetContainer;
    private LinearLayout widthContainer;
    private LinearLayout thresholdContainer;
    private TextView outsideCutText;
    private TextView insideCutText;

    private void finishEditing() {
        if (NetworkUtils.isNetworkAvailable())
            openFeatherActivity();
        else
            openFeatherActivity();
    }

    /**
     * Runs once, posted from onCreate after the views and listeners are in place. It reads
     * BitmapUtils.pendingBitmap, so that field is expected to hold the source image by this time.
     */
    private void setupCutView() {
        cutView = new CutView(this);
        previewView = new CutView(this);
        cutView.setImageBitmap(BitmapUtils.scaleToWidth(BitmapUtils.pendingBitmap, this.screenWidth));
        previewView.setImageBitmap(BitmapUtils.scaleToWidth(BitmapUtils.pendingBitmap, this.screenWidth));
        cutView.setTouchEnabled(false);
        // Mode 0 with touch turned off leaves the image view-only until a tool is picked. The
        // tools use 1 for erase, 2 for target area, 3 for extract and 4 for restore.
        cutView.setMODE(0);
        cutView.invalidate();
        // When these calls change the progress, the listeners push starting values into cutView:
        // offset 225 − 250 = −25, radius 18 + 2 = 20 and threshold 20 + 10 = 30.
        offsetSeekBar.setProgress(225);
        widthSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);
        // Clearing the layout and resetting its scale to 1 leaves it unscaled and holding only the
        // two views added below.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1.0f);
        mainLayout.setScaleY(1.0f);
        // The preview, the source image, is added first so cutView draws above it. It is shown
        // only in restore mode.
        mainLayout.addView(previewView);
        mainLayout.addView(cutView);
        cutView.invalidate();
        previewView.setVisibility(View.GONE);
    }

    private void openFeatherActivity() {
        // finish() takes this screen off the back stack, so pressing back in FeatherActivity does
        // not return here.
        startActivity(new Intent(getApplicationContext(), FeatherActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with request code 100 also leads on to FeatherActivity, whatever the result
        // code.
        if (requestCode == 100) {
            openFeatherActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onClick(View view) {
        // Each tool case sets all five tool icons so only the chosen one looks pressed, then sets
        // panel visibility, cutView's touch flag and MODE, and finally calls invalidate so the
        // view redraws.
        switch (view.getId()) {
            // The inside and outside buttons only change the cut side and which label is
            // highlighted. They do not change MODE.
            case R.id.inside_cut_lay:
                cutButtonsContainer.setVisibility(View.VISIBLE);
                cutView.setCutInside(true);
                insideCutText.setTextColor(Color.parseColor("#cc3f6d"));
                outsideCutText.setTextColor(Color.parseColor("#ffffff"));
                break;
            case R.id.outside_cut_lay:
                cutButtonsContainer.setVisibility(View.VISIBLE);
                cutView.setCutInside(false);
                insideCutText.setTextColor(Color.parseColor("#ffffff"));
                outsideCutText.setTextColor(Color.parseColor("#cc3f6d"));
                break;
            case R.id.saveBtn:
                // The result is passed on through a static field rather than the Intent.
                // FeatherActivity is expected to read it from BitmapUtils.originalBitmap.
                BitmapUtils.originalBitmap = cutView.getFinalBitmap();
                finishEditing();
                break;
            // Target-area tool, MODE 2. It is the only tool that shows the threshold row,
            // alongside the offset and width rows.
            case R.id.targetAreaBtn:
                extractBtn.setImageResource(R.drawable.lasso_tool_unpressed);
                targetAreaBtn.setImageResource(R.drawable.effect_pressed);
                eraseBtn.setImageResource(R.drawable.rubber_unpressed);
                this.restoreBtn.setImageResource(R.drawable.brush_img_unpressed);
                zoomBtn.setImageResource(R.drawable.zoom_unpressed);

                this.cutButtonsContainer.setVisibility(View.GONE);
                this.sizeSeekContainer.setVisibility(View.GONE);
                this.offsetContainer.setVisibility(View.VISIBLE);
                previewView.setVisibility(View.GONE);
                this.widthContainer.setVisibility(View.VISIBLE);
                this.thresholdContainer.setVisibility(View.VISIBLE);

                cutView.setTouchEnabled(true);

                mainLayout.setOnTouchListener(null);
                cutView.setMODE(2);
                cutView.invalidate();
                break;
            // Erase tool, MODE 1. It shows the size, offset and width rows and hides the threshold
            // row.
            case R.id.eraseBtn:
                extractBtn.setImageResource(R.drawable.lasso_tool_unpressed);
                targetAreaBtn.setImageResource(R.drawable.effect_unpressed);
                eraseBtn.setImageResource(R.drawable.rubber_pressed);
                this.restoreBtn.setImageResource(R.drawable.brush_img_unpressed);
                zoomBtn.setImageResource(R.drawable.zoom_unpressed);

                this.cutButtonsContainer.setVisibility(View.GONE);
                this.sizeSeekContainer.setVisibility(View.VISIBLE);
                this.offsetContainer.setVisibility(View.VISIBLE);
                previewView.setVisibility(View.GONE);

                // Converts the view's current offset back to progress, the inverse of
                // OffsetListener. For example, an offset of −25 becomes progress 225, which the
                // listener then turns back into −25.
                offsetSeekBar.setProgress(cutView.getOffset() + 250);
                cutView.setTouchEnabled(true);

                mainLayout.setOnTouchListener(null);
                cutView.setMODE(1);
                cutView.invalidate();
                this.widthContainer.setVisibility(View.VISIBLE);
                this.thresholdContainer.setVisibility(View.GONE);
                break;
            // Restore tool, MODE 4. It is the only tool that makes previewView visible under
            // cutView.
            case R.id.restoreBtn:
                extractBtn.setImageResource(R.drawable.lasso_tool_unpressed);
                targetAreaBtn.setImageResource(R.drawable.effect_unpressed);
                eraseBtn.setImageResource(R.drawable.rubber_unpressed);
                this.restoreBtn.setImageResource(R.drawable.brush_img_pressed);
                zoomBtn.setImageResource(R.drawable.zoom_unpressed);

                this.cutButtonsContainer.setVisibility(View.GONE);
                this.sizeSeekContainer.setVisibility(View.VISIBLE);
                this.offsetContainer.setVisibility(View.VISIBLE);
                previewView.setVisibility(View.VISIBLE);

                offsetSeekBar.setProgress(cutView.getOffset() + 250);
                this.widthContainer.setVisibility(View.VISIBLE);
                this.thresholdContainer.setVisibility(View.GONE);

                cutView.setTouchEnabled(true);

                mainLayout.setOnTouchListener(null);
                cutView.setMODE(4);
                cutView.invalidate();
                break;
            // Extract tool, MODE 3. It shows the inside/outside cut buttons so the user can choose
            // which side is kept.
            case R.id.btn_extract:
                targetAreaBtn.setImageResource(R.drawable.effect_unpressed);
                extractBtn.setImageResource(R.drawable.lasso_tool_pressed);
                eraseBtn.setImageResource(R.drawable.rubber_unpressed);
                this.restoreBtn.setImageResource(R.drawable.brush_img_unpressed);
                zoomBtn.setImageResource(R.drawable.zoom_unpressed);

                this.sizeSeekContainer.setVisibility(View.GONE);
                this.offsetContainer.setVisibility(View.VISIBLE);
                previewView.setVisibility(View.GONE);
                this.widthContainer.setVisibility(View.VISIBLE);

                cutView.setTouchEnabled(true);

                mainLayout.setOnTouchListener(null);
                cutView.setMODE(3);
                cutView.invalidate();
                this.thresholdContainer.setVisibility(View.GONE);
                this.cutButtonsContainer.setVisibility(View.VISIBLE);
                break;
            // Zoom tool. cutView stops taking touch and the ActionHost on mainLayout receives the
            // gestures instead. MODE returns to 0 and only the width row stays visible.
            case R.id.zoomBtn:
                targetAreaBtn.setImageResource(R.drawable.effect_unpressed);
                extractBtn.setImageResource(R.drawable.lasso_tool_unpressed);
                eraseBtn.setImageResource(R.drawable.rubber_unpressed);
                this.restoreBtn.setImageResource(R.drawable.brush_img_unpressed);
                zoomBtn.setImageResource(R.drawable.zoom_pressed);

                this.cutButtonsContainer.setVisibility(View.GONE);
                this.sizeSeekContainer.setVisibility(View.GONE);
                this.offsetContainer.setVisibility(View.GONE);
                this.widthContainer.setVisibility(View.VISIBLE);
                this.thresholdContainer.setVisibility(View.GONE);
                previewView.setVisibility(View.GONE);
                cutView.setTouchEnabled(false);

                mainLayout.setOnTouchListener(new ActionHost(false, true, true, NoOpListener.instance));
                cutView.setMODE(0);
                cutView.invalidate();
                break;
            case R.id.undoBtn:
                // The worker thread posts undo to the UI thread, then sleeps 500 ms before ending.
                // The undo itself always runs on the UI thread.
                new Thread(() -> {
                    try {
                        runOnUiThread(() -> cutView.undo());
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
                break;
            case R.id.redoBtn:
                // Same pattern as undo: redo is posted to the UI thread, then the worker thread
                // sleeps 500 ms.
                new Thread(() -> {
                    try {
                        runOnUiThread(() -> cutView.redo());
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
                break;
            // The brush button and its image both toggle the brush between circle and square, and
            // the icon then shows the new shape. The null check covers a tap before setupCutView
            // has created cutView.
            case R.id.btn_brush:
            case R.id.imgg:
                if (cutView == null) return;
                if (cutView.isBrushCircle()) {
                    cutView.setBrushCircle(false);
                    cutView.invalidate();
                    brushImage.setBackgroundResource(R.drawable.brush_square);
                } else {
                    cutView.setBrushCircle(true);
                    cutView.invalidate();
                    brushImage.setBackgroundResource(R.drawable.brush_circle);
                }
                break;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cut_paste_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The width is read here, before setupCutView is posted, so the scaling step has it ready.
        this.screenWidth = displayMetrics.widthPixels;
        LinearLayout backBtn = findViewById(R.id.btn_back);
        ImageView resetBtn = findViewById(R.id.resetBtn);
        LinearLayout saveBtn = findViewById(R.id.saveBtn);
        LinearLayout undoBtn = findViewById(R.id.undoBtn);
        LinearLayout redoBtn = findViewById(R.id.redoBtn);

        eraseBtn = findViewById(R.id.eraseBtn);
        targetAreaBtn = findViewById(R.id.targetAreaBtn);
        extractBtn = findViewById(R.id.btn_extract);
        restoreBtn = findViewById(R.id.restoreBtn);

        zoomBtn = findViewById(R.id.zoomBtn);
        brushBtn = findViewById(R.id.btn_brush);
        brushImage = findViewById(R.id.imgg);

        widthSeekBar = findViewById(R.id.widthSeekBar);

        offsetSeekBar = findViewById(R.id.offsetSeekBar);
        // The listeners are attached before setupCutView runs, so its setProgress calls reach
        // cutView through them.
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetListener());

        thresholdSeekBar = findViewById(R.id.thresholdSeekBar);
        widthSeekBar.setOnSeekBarChangeListener(new WidthListener());
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdListener());

        mainLayout = findViewById(R.id.main_rel);
        cutButtonsContainer = findViewById(R.id.lin_cut_btn);
        sizeSeekContainer = findViewById(R.id.size_seek);
        offsetContainer = findViewById(R.id.offset_seek);
        outsideCutText = findViewById(R.id.txt_outside);
        insideCutText = findViewById(R.id.txt_inside);
        RelativeLayout outsideLayout = findViewById(R.id.outside_cut_lay);
        RelativeLayout insideLayout = findViewById(R.id.inside_cut_lay);

        widthContainer = findViewById(R.id.width_container);
        thresholdContainer = findViewById(R.id.threshold_container);
        // post() defers creation of the views until after onCreate returns. setupCutView then
        // reads screenWidth and the seek bars that are assigned in this method.
        mainLayout.post(() -> CutPasteActivity.this.setupCutView());

        eraseBtn.setOnClickListener(this);
        targetAreaBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        zoomBtn.setOnClickListener(this);
        restoreBtn.setOnClickListener(this);
        extractBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        brushBtn.setOnClickListener(this);
        brushImage.setOnClickListener(this);
        outsideLayout.setOnClickListener(this);
        insideLayout.setOnClickListener(this);

        // All three panels start hidden until a tool or cut button is chosen.
        cutButtonsContainer.setVisibility(View.GONE);
        sizeSeekContainer.setVisibility(View.GONE);
        offsetContainer.setVisibility(View.GONE);

        // Reset restarts this activity with the same Intent and finishes the current one. The new
        // instance rebuilds both views from pendingBitmap, which drops all edits.
        resetBtn.setOnClickListener(v -> {
            startActivity(getIntent());
            finish();
        });
        backBtn.setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Threshold is progress + 10, so progress 0 gives 10 and the setup value 20 gives 30.
     * Exceptions are dropped, including those thrown before cutView exists.
     */
    class ThresholdListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                cutView.setThreshold(seekBar.getProgress() + 10);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Exceptions are dropped, so a progress change before setupCutView has created cutView is
     * ignored.
     */
    class OffsetListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // Progress is shifted by 250 so the offset can be negative.
                cutView.setOffset(progress - 250);
                cutView.invalidate();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Radius is progress + 2, so progress 0 still gives a radius of 2 and the setup value 18 gives
     * 20. Exceptions are dropped in the same way as in the other listeners.
     */
    class WidthListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                cutView.setRadius(progress + 2);
                cutView.invalidate();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
