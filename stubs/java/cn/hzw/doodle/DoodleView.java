// Stand-in for the Doodle library (cn.hzw.doodle, not served): a canvas over a picture. It shows
// the picture fitted to the view; strokes follow the touches and are drawn with android.graphics
// on a copy of the picture, so undo, redo and save work on real pixels.
package cn.hzw.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleShape;
import cn.hzw.doodle.core.IDoodleTouchDetector;

public class DoodleView extends View implements IDoodle {

    private final Bitmap bitmap; // the picture as given; the eraser brings its pixels back
    private final Bitmap doodleBitmap; // the picture with every stroke
    private final Canvas doodleCanvas;
    private final BitmapShader eraserShader;
    private final IDoodleListener listener;
    private final List<Stroke> items = new ArrayList<>();
    private final List<Stroke> redoItems = new ArrayList<>();
    private Stroke current;
    private IDoodleTouchDetector touchDetector;

    private IDoodlePen pen = DoodlePen.BRUSH;
    private IDoodleShape shape = DoodleShape.HAND_WRITE;
    private IDoodleColor color = new DoodleColor(Color.BLACK);
    private float size = -1; // in picture pixels; one unit until set

    // picture -> view: scaled to fit and centred
    private float scale = 1, transX, transY;
    private boolean ready = false;

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        doodleBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        doodleCanvas = new Canvas(doodleBitmap);
        eraserShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        touchDetector = new DoodleTouchDetector(context, new DoodleOnTouchGestureListener(this, null));
    }

    public void setDefaultTouchDetector(IDoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        transX = (w - bitmap.getWidth() * scale) / 2;
        transY = (h - bitmap.getHeight() * scale) / 2;
        if (!ready) {
            ready = true;
            if (listener != null) {
                listener.onReady(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDetector != null) {
            return touchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(transX, transY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(doodleBitmap, 0, 0, null);
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
        canvas.restore();
    }

    // ---- strokes, in view coordinates (called by DoodleOnTouchGestureListener) ----

    void beginStroke(float x, float y) {
        current = new Stroke();
        current.path.moveTo(toPictureX(x), toPictureY(y));
        current.lastX = toPictureX(x);
        current.lastY = toPictureY(y);
        invalidate();
    }

    void moveStroke(float x, float y) {
        if (current == null) return;
        float px = toPictureX(x), py = toPictureY(y);
        // smooth the line through the midpoints
        current.path.quadTo(current.lastX, current.lastY, (current.lastX + px) / 2, (current.lastY + py) / 2);
        current.lastX = px;
        current.lastY = py;
        invalidate();
    }

    void endStroke() {
        if (current == null) return;
        current.path.lineTo(current.lastX, current.lastY);
        doodleCanvas.drawPath(current.path, current.paint);
        items.add(current);
        redoItems.clear();
        current = null;
        invalidate();
    }

    private float toPictureX(float x) {
        return (x - transX) / scale;
    }

    private float toPictureY(float y) {
        return (y - transY) / scale;
    }

    // ---- IDoodle and the calls of the screen ----

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public float getUnitSize() {
        return 2 * getResources().getDisplayMetrics().density / scale;
    }

    @Override
    public void setPen(IDoodlePen pen) {
        this.pen = pen;
    }

    @Override
    public void setShape(IDoodleShape shape) {
        // The shape is kept but never read in this stub, which draws every stroke freehand. In the
        // Doodle library the shape decides what a stroke draws, such as a line or an arrow.
        this.shape = shape;
    }

    @Override
    public void setColor(IDoodleColor color) {
        this.color = color;
    }

    public int getItemCount() {
        return items.size();
    }

    /** Takes back the last stroke. */
    public boolean undo() {
        if (items.isEmpty()) return false;
        redoItems.add(items.remove(items.size() - 1));
        doodleBitmap.eraseColor(Color.TRANSPARENT);
        doodleCanvas.drawBitmap(bitmap, 0, 0, null);
        for (Stroke stroke : items) {
            doodleCanvas.drawPath(stroke.path, stroke.paint);
        }
        invalidate();
        return true;
    }

    /** Puts back up to step strokes that undo took back. */
    public boolean redo(int step) {
        int count = 0;
        while (count < step && !redoItems.isEmpty()) {
            Stroke stroke = redoItems.remove(redoItems.size() - 1);
            doodleCanvas.drawPath(stroke.path, stroke.paint);
            items.add(stroke);
            count++;
        }
        invalidate();
        return count > 0;
    }

    /** Hands a copy of the picture with every finished stroke to IDoodleListener.onSaved. */
    public void save() {
        Bitmap result = doodleBitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (listener != null) {
            listener.onSaved(this, result, new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    /** One stroke, in picture coordinates, with the pen, colour and size it was begun with. */
    private class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float lastX, lastY;

        Stroke() {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(size > 0 ? size : getUnitSize());
            if (pen == DoodlePen.ERASER) {
                paint.setColor(Color.BLACK);
                paint.setShader(eraserShader);
            } else {
                paint.setColor(color.getColor());
            }
        }
    }
}
