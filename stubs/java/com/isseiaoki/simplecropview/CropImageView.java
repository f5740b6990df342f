// Replacement for the crop view library's CropImageView: an ImageView that outlines a centred crop
// frame of the chosen aspect ratio (square until a crop mode is set) and returns that part of its
// bitmap.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropMode {
        RATIO_5_7(5, 7),
        RATIO_7_5(7, 5);

        private final int ratioX;
        private final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum RotateDegrees {
        ROTATE_90D(90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private int ratioX = 1;
    private int ratioY = 1;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void setCropMode(CropMode mode) {
        if (mode != null) {
            ratioX = mode.ratioX;
            ratioY = mode.ratioY;
        }
        invalidate();
    }

    /** Turns the shown bitmap by the given angle (clockwise). */
    public void rotateImage(RotateDegrees degrees) {
        Bitmap source = currentBitmap();
        if (source == null || degrees == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
        setImageBitmap(rotated);
    }

    /**
     * The largest centred part of the bitmap with the crop mode's aspect ratio, as a new bitmap;
     * null when no bitmap is shown.
     */
    public Bitmap getCroppedBitmap() {
        Bitmap source = currentBitmap();
        if (source == null) {
            return null;
        }
        int[] frame = centredFrame(source.getWidth(), source.getHeight());
        return Bitmap.createBitmap(source, frame[0], frame[1], frame[2], frame[3]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] frame = centredFrame(width, height);
        RectF rect = new RectF(frame[0], frame[1], frame[0] + frame[2], frame[1] + frame[3]);
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(rect, framePaint);
    }

    /** Left, top, width and height of the centred frame inside a width x height image. */
    private int[] centredFrame(int width, int height) {
        int frameWidth;
        int frameHeight;
        if ((long) width * ratioY > (long) height * ratioX) {
            frameHeight = height;
            frameWidth = (int) Math.round((double) height * ratioX / ratioY);
        } else {
            frameWidth = width;
            frameHeight = (int) Math.round((double) width * ratioY / ratioX);
        }
        frameWidth = Math.max(1, Math.min(frameWidth, width));
        frameHeight = Math.max(1, Math.min(frameHeight, height));
        return new int[] {(width - frameWidth) / 2, (height - frameHeight) / 2, frameWidth,
            frameHeight};
    }

    private Bitmap currentBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }
}
