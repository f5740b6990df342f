/*
 * Scales a bitmap, up or down, to fit inside a target box while keeping its aspect ratio.
 */
package com.brineria.kaouyu.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片处理
 */
public class ImageFactory {

    /** 按比例缩放 bitmap，使其刚好放进 width x height（保持宽高比） */
    public Bitmap matrix(Bitmap bitmap, int width, int height) {
        // The smaller ratio wins: a 400x200 bitmap fitted into 100x100 gives min(0.25, 0.5) =
        // 0.25, so the result is 100x50.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
