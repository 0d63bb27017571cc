/*
 * Draws the children, then every sticker through its own matrix, then the selected sticker's
 * controls, and turns touches into changes of that sticker's matrix. onInterceptTouchEvent claims
 * a down on a sticker or handle. onTouchEvent then records the start (downMatrix, pivot, first
 * vector) on down and rebuilds the matrix from that start on each move. On up, finishGesture picks
 * the callbacks from action, moved and turned. The sticker list, the selection and this gesture
 * state are shared by drawing and touch handling.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The editing canvas: its children (background, photo, overlay, paint layer) with the stickers
 * drawn over them. A touch on a sticker takes it (a tap selects it, a second tap soon after is a
 * double tap, a drag moves it, two fingers scale and turn it); the selected sticker shows a border,
 * a delete handle at its top-left corner and a scale-and-turn handle at its bottom-right one.
 * Touches elsewhere deselect it and go on to the children.
 */
public class StickerView extends FrameLayout {

    /**
     * Callbacks from addSticker and the touch path; each one is skipped while no listener is set.
     */
    public interface StickerListener {
        void onStickerAdded(Sticker sticker);

        void onStickerRemoved(Sticker sticker);

        void onStickerTouched(Sticker sticker);

        void onStickerSelected(Sticker sticker);

        void onStickerDeselected(Sticker sticker);

        void onStickerDragStarted(Sticker sticker);

        void onStickerMoved(Sticker sticker);

        void onStickerRotated(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    /**
     * What the current gesture does; set on a down or on a second finger, and back to NONE after
     * an up, a cancel or a lifted pinch finger.
     */
    private enum Action {NONE, DRAG, TWO_FINGERS, HANDLE_DELETE, HANDLE_TURN}

    /**
     * Drawing order: later stickers are drawn over earlier ones, and stickerAt searches from the
     * end so that the hit sticker is the visible one.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * The selected sticker, or null; the border, the handles and every gesture act on it.
     */
    private Sticker handlingSticker;
    private StickerListener listener;
    private boolean locked;
    private boolean showBorder = true;
    private boolean showIcons = true;
    private boolean bringToFrontCurrentSticker = true;
    // Off while createBitmap draws, so the picture carries no border or handles.
    private boolean drawControls = true;
    /**
     * 12 dp in pixels, e.g. 24 px at density 2; a touch within 1.5 times that (36 px there) hits a
     * handle.
     */
    private final float handleRadius;

    private Action action = Action.NONE;
    /**
     * The sticker's matrix when the gesture began; each move rebuilds the matrix from it plus the
     * total change since the start, rather than adding small steps.
     */
    private final Matrix downMatrix = new Matrix();
    private float downX;
    private float downY;
    /**
     * Centre of scaling and turning: the sticker's centre for the turn handle, or the first
     * midpoint of the two fingers for a pinch.
     */
    private float pivotX;
    private float pivotY;
    private float startDistance;
    private float startAngle;
    /**
     * moved is set once a drag passes the touch slop, and turned once any scale or turn is
     * applied; finishGesture chooses its callbacks from both.
     */
    private boolean moved;
    private boolean turned;
    /**
     * The last sticker tapped and the time of that tap, used to spot a double tap.
     */
    private Sticker lastTapped;
    private long lastTapTime;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(3);
    }

    /**
     * @param context                    the host screen (the view's own context serves for sizes)
     * @param locked                     stickers take no touches
     * @param showBorder                 the selected sticker shows a border
     * @param showIcons                  the selected sticker shows its delete and turn handles
     * @param bringToFrontCurrentSticker a touched sticker comes over the others
     */
    public void setup(Context context, boolean locked, boolean showBorder, boolean showIcons, boolean bringToFrontCurrentSticker) {
        // Only stores the flags and redraws; the stickers and the selection stay as they are, so
        // locking does not deselect the current sticker.
        this.locked = locked;
        this.showBorder = showBorder;
        this.showIcons = showIcons;
        this.bringToFrontCurrentSticker = bringToFrontCurrentSticker;
        invalidate();
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * Places the sticker in the middle, at most half the view's size, and selects it.
     */
    public void addSticker(Sticker sticker) {
        // Fits the sticker within half the view each way but never enlarges it, e.g. a 600x200
        // sticker in a 1000x800 view gets min(1, 500/600, 400/200) = 0.833.
        float scale = 1;
        // Before layout the size is zero, so the sticker keeps scale 1 and the centring below puts
        // its middle on the view's top-left corner.
        if (getWidth() > 0 && getHeight() > 0) {
            scale = Math.min(1, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
        }
        sticker.matrix.setScale(scale, scale);
        // Centres the scaled box; with the numbers above that is (1000 - 500) / 2 = 250 across and
        // (800 - 166.7) / 2 = 316.7 down.
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        handlingSticker = sticker;
        if (listener != null) listener.onStickerAdded(sticker);
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        handlingSticker = null;
        invalidate();
    }

    public Sticker getHandlingSticker() {
        return handlingSticker;
    }

    public void setHandlingSticker(Sticker sticker) {
        handlingSticker = sticker;
        invalidate();
    }

    /**
     * The whole canvas, children and stickers, as a bitmap of the view's size; null before the view
     * has a size.
     */
    public Bitmap createBitmap() {
        // A zero size would make Bitmap.createBitmap throw, so this returns null instead.
        if (getWidth() <= 0 || getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw runs synchronously, so the border and handles are left out of this bitmap only, and
        // the flag is on again before the next screen draw.
        drawControls = false;
        draw(new Canvas(bitmap));
        drawControls = true;
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children first, then stickers in list order, so every sticker lies over the photo
        // layers.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.matrix);
            sticker.draw(canvas);
            canvas.restore();
        }
        if (!drawControls || handlingSticker == null) return;
        float[] c = handlingSticker.corners();
        if (showBorder) {
            // Four segments given as start and end pairs: top-left to top-right, on to
            // bottom-right, to bottom-left, and back to top-left.
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[4], c[5], c[4], c[5], c[6], c[7], c[6], c[7], c[0], c[1]}, borderPaint);
        }
        if (showIcons) {
            float radius = handleRadius;
            float arm = radius / 2;
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], radius, handlePaint);
            handlePaint.setColor(Color.WHITE);
            canvas.drawLine(c[0] - arm, c[1] - arm, c[0] + arm, c[1] + arm, handlePaint);
            canvas.drawLine(c[0] - arm, c[1] + arm, c[0] + arm, c[1] - arm, handlePaint);
            handlePaint.setColor(Color.DKGRAY);
            canvas.drawCircle(c[4], c[5], radius, handlePaint);
            handlePaint.setColor(Color.WHITE);
            canvas.drawLine(c[4] - arm, c[5] - arm, c[4] + arm, c[5] + arm, handlePaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the first touch down is judged; once it is intercepted, the rest of the gesture
        // comes to onTouchEvent.
        if (locked || event.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        // Handles are tested first, so a handle lying over another sticker still wins.
        if (handleAt(event.getX(), event.getY()) != Action.NONE || stickerAt(event.getX(), event.getY()) != null) return true;
        // A touch beside the stickers deselects and goes on to the children.
        if (handlingSticker != null) {
            Sticker old = handlingSticker;
            setHandlingSticker(null);
            if (listener != null) listener.onStickerDeselected(old);
        }
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = turned = false;
                downX = x;
                downY = y;
                // A result other than NONE means a sticker is selected, since handleAt returns
                // NONE without one.
                action = handleAt(x, y);
                if (action == Action.NONE) {
                    Sticker sticker = stickerAt(x, y);
                    if (sticker == null) return false;
                    handlingSticker = sticker;
                    // Moving the sticker to the end of the list draws it on top and lets stickerAt
                    // find it first.
                    if (bringToFrontCurrentSticker) {
                        stickers.remove(sticker);
                        stickers.add(sticker);
                    }
                    action = Action.DRAG;
                    if (listener != null) listener.onStickerTouched(sticker);
                } else if (action == Action.HANDLE_TURN) {
                    float[] center = handlingSticker.center();
                    // The pivot is the sticker's centre and the first vector runs from it to the
                    // finger; a finger exactly on the centre gives length zero, and turn then does
                    // nothing.
                    startGesture(center[0], center[1], x - center[0], y - center[1]);
                }
                downMatrix.set(handlingSticker.matrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch, and only with a sticker selected; a third
                // finger leaves the current gesture alone.
                if (handlingSticker != null && event.getPointerCount() == 2) {
                    action = Action.TWO_FINGERS;
                    downMatrix.set(handlingSticker.matrix);
                    startGesture((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2,
                            event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (action == Action.DRAG) {
                    // Small jitters under the system touch slop still count as a tap; once the
                    // slop is passed, the drag stays started for the rest of the gesture.
                    if (!moved && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        moved = true;
                        if (listener != null) listener.onStickerDragStarted(handlingSticker);
                    }
                    if (moved) {
                        // The matrix is rebuilt from the start plus the total offset, so the
                        // sticker follows the finger exactly, including the distance covered
                        // before the slop was passed.
                        handlingSticker.matrix.set(downMatrix);
                        handlingSticker.matrix.postTranslate(x - downX, y - downY);
                    }
                } else if (action == Action.HANDLE_TURN) {
                    // Pulling the handle away from the centre scales the sticker, going round it turns it.
                    turn(x - pivotX, y - pivotY, 0, 0);
                } else if (action == Action.TWO_FINGERS && event.getPointerCount() >= 2) {
                    // Spreading or turning the fingers scales or turns the sticker about their first
                    // middle; moving their middle carries it along.
                    turn(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0),
                            (event.getX(0) + event.getX(1)) / 2 - pivotX, (event.getY(0) + event.getY(1)) / 2 - pivotY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the pinch, and the remaining finger does not drag,
                // because action is no longer DRAG.
                if (action == Action.TWO_FINGERS) action = Action.NONE;
                break;
            case MotionEvent.ACTION_UP:
                // finishGesture reads action before it is reset, so the tap, delete and move
                // callbacks depend on how this gesture started.
                finishGesture(x, y, event.getEventTime());
                break;
            case MotionEvent.ACTION_CANCEL:
                action = Action.NONE;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void startGesture(float pivotX, float pivotY, float vx, float vy) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        startDistance = (float) Math.hypot(vx, vy);
        startAngle = (float) Math.toDegrees(Math.atan2(vy, vx));
    }

    /**
     * Scales and turns the sticker about the pivot as much as the vector (vx, vy) is longer and
     * turned than the gesture's first one, then moves it by (dx, dy).
     */
    private void turn(float vx, float vy, float dx, float dy) {
        // A first length of zero, from a touch on the centre or two fingers at one point, would
        // divide by zero, so such a gesture is ignored.
        if (startDistance <= 0) return;
        float scale = (float) Math.hypot(vx, vy) / startDistance;
        Matrix matrix = handlingSticker.matrix;
        matrix.set(downMatrix);
        // Scale, then rotate, both about the same pivot, then translate; e.g. a vector going from
        // (100, 0) to (0, 150) scales by 1.5 and turns by 90 - 0 = 90 degrees, clockwise on screen
        // since y points down.
        matrix.postScale(scale, scale, pivotX, pivotY);
        matrix.postRotate((float) Math.toDegrees(Math.atan2(vy, vx)) - startAngle, pivotX, pivotY);
        matrix.postTranslate(dx, dy);
        turned = true;
    }

    private void finishGesture(float x, float y, long time) {
        Sticker sticker = handlingSticker;
        // The finger must go down and come up on the delete handle; sliding off it before lifting
        // drops the delete.
        if (action == Action.HANDLE_DELETE && handleAt(x, y) == Action.HANDLE_DELETE) {
            stickers.remove(sticker);
            handlingSticker = null;
            if (listener != null) {
                listener.onStickerRemoved(sticker);
                listener.onStickerDeselected(sticker);
            }
        } else if (action == Action.DRAG && !moved) {
            if (listener != null) listener.onStickerSelected(sticker);
            // Two taps on the same sticker within the system double-tap timeout make a double tap;
            // each of the two taps also fires onStickerSelected.
            boolean doubleTap = sticker == lastTapped && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
            if (doubleTap && listener != null) listener.onStickerDoubleTapped(sticker);
            // Clearing after a double tap makes a third quick tap start a new pair instead of
            // counting as another double tap.
            lastTapped = doubleTap ? null : sticker;
            lastTapTime = time;
        } else if (moved && listener != null) {
            listener.onStickerMoved(sticker);
        }
        // Independent of the branches above, so a pinch that follows a drag can report both moved
        // and rotated.
        if (turned && listener != null) listener.onStickerRotated(sticker);
        action = Action.NONE;
    }

    private Action handleAt(float x, float y) {
        if (handlingSticker == null || !showIcons) return Action.NONE;
        float[] c = handlingSticker.corners();
        // Delete is tested first, so when both corners are within reach, as on a tiny sticker,
        // delete wins.
        if (Math.hypot(x - c[0], y - c[1]) <= handleRadius * 1.5) return Action.HANDLE_DELETE;
        if (Math.hypot(x - c[4], y - c[5]) <= handleRadius * 1.5) return Action.HANDLE_TURN;
        return Action.NONE;
    }

    /**
     * The topmost sticker under the point, or null.
     */
    private Sticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }
}
