/*
 * Turns touch events into changes of the view's translation, scale and rotation by comparing each
 * move with a snapshot taken whenever the set of fingers changes. onTouch converts every finger to
 * parent coordinates through toParent. On a down or pointer-up it records the transform and the
 * fingers' centre, spread and angle. On a move it derives scale from the ratio of spreads and
 * rotation from the difference of angles, then solves the translation. The start fields are the
 * only state kept between events.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.action;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that moves (one or more fingers), scales (pinch) and rotates (twist) the view it
 * is attached to, through the view's translation, scale and rotation. Each of the three can be
 * switched off. The point under the fingers stays under them while the view is scaled or turned.
 */
public class ActionHost implements View.OnTouchListener {

    /**
     * Marks a listener handed to the helper; it is told nothing, so it has no methods.
     */
    public interface ActionListener {
    }

    /**
     * A switched-off part keeps its start value during a move rather than being reset.
     */
    private final boolean rotateEnabled;
    private final boolean translateEnabled;
    private final boolean scaleEnabled;
    /**
     * May be null; then no other view is redrawn.
     */
    private final View companionView;

    // The gesture's start: the view's transform and the fingers' centre, spread and angle, in the
    // parent's coordinates. It is taken again whenever a finger goes down or up.
    private float startTranslationX, startTranslationY, startScale, startRotation;
    private float startFocusX, startFocusY, startSpan, startAngle;

    public ActionHost(boolean rotateEnabled, boolean translateEnabled, boolean scaleEnabled, ActionListener listener) {
        this(rotateEnabled, translateEnabled, scaleEnabled, (View) null);
    }

    /**
     * The given view is redrawn after every change, for a layer drawn along with the moved view.
     */
    public ActionHost(boolean rotateEnabled, boolean translateEnabled, boolean scaleEnabled, View companionView) {
        this.rotateEnabled = rotateEnabled;
        this.translateEnabled = translateEnabled;
        this.scaleEnabled = scaleEnabled;
        this.companionView = companionView;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        // A finger going up is still in the event, so it is left out of the new start.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        // Example: when one of two fingers lifts, this holds a single point, so the following
        // moves have no spread and only drag.
        float[] points = toParent(view, event, skip);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            // Taking the snapshot again on every pointer change keeps the view from jumping,
            // because the spread and angle then start from the current set of fingers.
            case MotionEvent.ACTION_POINTER_UP:
                startTranslationX = view.getTranslationX();
                startTranslationY = view.getTranslationY();
                // Only scaleX is read, because this class always sets scaleY to the same value.
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                startFocusX = focus(points, 0);
                startFocusY = focus(points, 1);
                // With one finger, span and angle are 0, and the move case ignores them because it
                // needs four values.
                startSpan = span(points);
                startAngle = angle(points);
                break;
            case MotionEvent.ACTION_MOVE:
                float scale = startScale, rotation = startRotation;
                if (points.length >= 4) {
                    // The startSpan > 0 check avoids a division by zero when two fingers started
                    // on one spot. Example: start scale 1 and a spread going from 100 to 150 px
                    // gives scale 1.5.
                    if (scaleEnabled && startSpan > 0) scale = startScale * span(points) / startSpan;
                    if (rotateEnabled) rotation = startRotation + angle(points) - startAngle;
                }
                // These are set even when unchanged, so a disabled part holds at its start value.
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setRotation(rotation);
                if (translateEnabled) {
                    // Where the start focus sat relative to the pivot, turned and scaled as the
                    // view was, then placed under the current focus.
                    Matrix change = new Matrix();
                    change.setRotate(rotation - startRotation);
                    change.postScale(scale / startScale, scale / startScale);
                    // The layout position plus the pivot plus the start translation is where the
                    // pivot sat, so d is the start focus's offset from that pivot.
                    float[] d = {startFocusX - view.getLeft() - view.getPivotX() - startTranslationX,
                            startFocusY - view.getTop() - view.getPivotY() - startTranslationY};
                    change.mapVectors(d);
                    // Example: with no scale or rotation change, d is unchanged, and the
                    // translation works out to startTranslation plus how far the focus moved: a
                    // plain drag.
                    view.setTranslationX(focus(points, 0) - view.getLeft() - view.getPivotX() - d[0]);
                    view.setTranslationY(focus(points, 1) - view.getTop() - view.getPivotY() - d[1]);
                }
                if (companionView != null) companionView.invalidate();
                break;
            default:
                break;
        }
        // Every event is consumed, including ACTION_DOWN, so the view keeps receiving the rest of
        // the gesture.
        return true;
    }

    /**
     * The event's fingers in the parent's coordinates (x0, y0, x1, y1, ...): the event comes in the
     * view's own coordinates, which move with the view.
     */
    private static float[] toParent(View view, MotionEvent event, int skip) {
        int count = event.getPointerCount() - (skip >= 0 ? 1 : 0);
        float[] points = new float[count * 2];
        for (int i = 0, j = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            points[j++] = event.getX(i);
            points[j++] = event.getY(i);
        }
        // getMatrix carries the view's translation, scale and rotation about its pivot; adding
        // left and top then gives parent coordinates.
        view.getMatrix().mapPoints(points);
        for (int i = 0; i < points.length; i += 2) {
            points[i] += view.getLeft();
            points[i + 1] += view.getTop();
        }
        return points;
    }

    /**
     * Mean of the fingers' x values (axis 0) or y values (axis 1). An empty array gives 0 rather
     * than NaN.
     */
    private static float focus(float[] points, int axis) {
        float sum = 0;
        for (int i = axis; i < points.length; i += 2) sum += points[i];
        return points.length == 0 ? 0 : sum / (points.length / 2);
    }

    /**
     * Only fingers 0 and 1 count for spread and angle; any further fingers affect just the focus.
     */
    private static float span(float[] points) {
        return points.length < 4 ? 0 : (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
    }

    private static float angle(float[] points) {
        return points.length < 4 ? 0 : (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }
}
