/*
 * An ImageView with its own touch handling. ACTION_DOWN picks the mode from where the finger
 * lands: the top-left control removes the view from its parent, the top-right one hides the
 * controls and tells the StickerListener, the bottom-right one selects RESIZE, and anywhere else
 * selects DRAG. ACTION_MOVE either grows the layout size or shifts the position by the finger's
 * raw movement, and ACTION_UP treats a DRAG that stayed within the touch slop as a click. While
 * the controls are hidden they are neither drawn nor hit-tested, so every touch drags.
 */
package tornevik.photoslideshowmaker.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tornevik.photoslideshowmaker.sticker.listener.StickerListener;

/**
 * A sticker over the preview. Dragging moves it; while its controls show, the top-left control
 * removes it, the top-right one hides the controls and the bottom-right one resizes it. A tap
 * performs its click.
 */
public class StickerView extends ImageView {
    private static final int NONE = 0, DRAG = 1, RESIZE = 2;
    private final StickerListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Radius of a control, and the padding that keeps the image clear of the controls. */
    private final float control;
    private final int touchSlop;
    private boolean controlsHidden = false;
    private int mode = NONE;
    private boolean moved;
    private float downX, downY, lastX, lastY;

    public StickerView(Context context, StickerListener listener) {
        super(context);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        // The control radius is 12 dp, which is 24 px at density 2. The same value pads every
        // side, so the frame rectangle and the circles centred on its corners fit inside the view.
        control = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int size = (int) (120 * density);
        setLayoutParams(new FrameLayout.LayoutParams(size, size));
        setPadding((int) control, (int) control, (int) control, (int) control);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setControlItemsHidden(boolean hidden) {
        controlsHidden = hidden;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (controlsHidden) {
            return;
        }
        float w = getWidth(), h = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(control / 4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(control, control, w - control, h - control, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(control, control, control, paint);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(w - control, control, control, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(w - control, h - control, control, paint);
    }

    private boolean onControl(MotionEvent event, float cx, float cy) {
        // The hit area is 1.5 times the drawn radius: with a 24 px radius, a touch up to 36 px
        // from a control's centre counts as a hit.
        return Math.hypot(event.getX() - cx, event.getY() - cy) <= control * 1.5;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                moved = false;
                if (!controlsHidden) {
                    if (onControl(event, control, control)) {
                        mode = NONE;
                        ((ViewGroup) getParent()).removeView(this);
                        return true;
                    }
                    if (onControl(event, getWidth() - control, control)) {
                        mode = NONE;
                        setControlItemsHidden(true);
                        listener.onStickerHidden();
                        return true;
                    }
                    if (onControl(event, getWidth() - control, getHeight() - control)) {
                        mode = RESIZE;
                    }
                }
                // Raw screen coordinates are used because the view itself moves during a drag, and
                // view-local coordinates would shift under the finger.
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) {
                    return true;
                }
                float dx = event.getRawX() - lastX, dy = event.getRawY() - lastY;
                lastX = event.getRawX();
                lastY = event.getRawY();
                // moved is sticky: once the finger has gone more than touchSlop from where it came
                // down, the gesture is no longer a tap, even if the finger returns.
                moved |= Math.hypot(lastX - downX, lastY - downY) > touchSlop;
                if (mode == RESIZE) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    // The size grows with the finger's movement but never drops below four control
                    // radii, which is 96 px at density 2.
                    params.width = (int) Math.max(4 * control, params.width + dx);
                    params.height = (int) Math.max(4 * control, params.height + dy);
                    setLayoutParams(params);
                } else {
                    setX(getX() + dx);
                    setY(getY() + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A RESIZE gesture, or one that moved, never clicks. After a control is hit the
                // mode stays NONE, so the following UP does nothing.
                if (mode == DRAG && !moved) {
                    performClick();
                }
                mode = NONE;
                return true;
            default:
                return true;
        }
    }
}
