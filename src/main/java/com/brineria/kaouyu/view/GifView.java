/*
 * Plays a GIF from a raw resource with Movie, scaled to fit and centred inside the padding, and
 * loops it by elapsed time. When Movie cannot decode the data, the still image from BitmapFactory
 * is shown instead. setMovieResource loads the bytes and resets the clock, onMeasure reports the
 * image size, and onDraw keeps scheduling frames while the view is visible.
 */
package com.brineria.kaouyu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 播放raw里的GIF动画（缩放到view大小，循环播放）；
 * 解不出动画时显示GIF的第一帧
 */
public class GifView extends View {
    private Movie movie;
    private Bitmap frame;
    /**
     * -1 means the clock starts at the next draw, so playback begins at time 0 of the animation.
     */
    private long movieStart = -1;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResource(int resId) {
        byte[] data = readRaw(resId);
        movie = Movie.decodeByteArray(data, 0, data.length);
        // When a new movie decodes, an older still frame is kept, but the movie takes precedence
        // in both measuring and drawing.
        if (movie == null) {
            frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        movieStart = -1;
        // The intrinsic size may have changed, so the view asks for both a remeasure and a redraw.
        requestLayout();
        invalidate();
    }

    private byte[] readRaw(int resId) {
        InputStream is = getResources().openRawResource(resId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out.toByteArray();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        if (movie != null) {
            w = movie.width();
            h = movie.height();
        } else if (frame != null) {
            w = frame.getWidth();
            h = frame.getHeight();
        }
        // With wrap-content the view sizes to the image plus padding; an exact spec overrides
        // that.
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = movie != null ? movie.width() : frame != null ? frame.getWidth() : 0;
        int h = movie != null ? movie.height() : frame != null ? frame.getHeight() : 0;
        if (w <= 0 || h <= 0) {
            return;
        }
        int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        // Fit-centre: a 100x100 GIF in 200x100 of content gives scale min(2, 1) = 1, then a
        // horizontal offset of (200 - 100) / 2 = 50.
        float scale = Math.min((float) contentW / w, (float) contentH / h);
        canvas.save();
        canvas.translate(getPaddingLeft() + (contentW - w * scale) / 2, getPaddingTop() + (contentH - h * scale) / 2);
        canvas.scale(scale, scale);
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart < 0) {
                movieStart = now;
            }
            int duration = movie.duration();
            // Elapsed time modulo the duration makes the animation loop; a duration of zero pins
            // it at time 0.
            movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
            movie.draw(canvas, 0, 0);
            canvas.restore();
            // 可见时继续下一帧
            if (getVisibility() == VISIBLE) {
                // Each drawn frame schedules the next one, so animation stops while the view is
                // hidden and resumes from the elapsed time at the next draw.
                postInvalidateOnAnimation();
            }
        } else {
            canvas.drawBitmap(frame, 0, 0, null);
            canvas.restore();
        }
    }
}
