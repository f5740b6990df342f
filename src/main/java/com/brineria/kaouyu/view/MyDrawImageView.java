/*
 * A scratch card. The picture from setMyPicBitmap is drawn at its natural size from the top-left,
 * and a cover bitmap in solid colour is drawn over it. Touch strokes erase the cover with a
 * CLEAR-mode paint, so the picture shows through. onDraw rebuilds a full cover whenever a new
 * picture or a size change has discarded it, and touches are ignored until the cover exists.
 */
package com.brineria.kaouyu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 刮刮卡：底图（setMyPicBitmap）上盖一层灰色涂层，手指划过的地方被刮开
 */
public class MyDrawImageView extends ImageView {
    private static final int COVER_COLOR = Color.parseColor("#C0C0C0");

    private Bitmap picBitmap;
    private Bitmap coverBitmap;
    private Canvas coverCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float lastX;
    private float lastY;

    public MyDrawImageView(Context context) {
        super(context);
        init();
    }

    public MyDrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke is 40 dp wide, converted to pixels with the display density.
        erasePaint.setStrokeWidth(40 * getResources().getDisplayMetrics().density);
        // CLEAR makes the stroked pixels of the cover fully transparent.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * 设置底图，并重新盖上完整的涂层
     */
    public void setMyPicBitmap(Bitmap bitmap) {
        picBitmap = bitmap;
        coverBitmap = null;
        invalidate();
    }

    // 涂层和view一样大
    private void makeCover() {
        coverBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(coverBitmap);
        coverCanvas.drawColor(COVER_COLOR);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the cover makes onDraw rebuild it at the new size, which also restores any
        // scratched area.
        coverBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (coverBitmap == null) {
            makeCover();
        }
        canvas.drawBitmap(picBitmap, 0, 0, null);
        canvas.drawBitmap(coverBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cover is created in onDraw, so touches before the first draw fall back to ImageView.
        if (picBitmap == null || coverBitmap == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses the previous point as the control point and the midpoint as the end point,
                // which smooths the stroke between move events.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        // The whole path since ACTION_DOWN is redrawn on each event; clearing pixels that are
        // already clear changes nothing.
        coverCanvas.drawPath(path, erasePaint);
        invalidate();
        // Returning true keeps the MOVE and UP events coming to this view.
        return true;
    }
}
