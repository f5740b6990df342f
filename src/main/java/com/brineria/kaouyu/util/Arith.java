/*
 * Two static helpers that build BigDecimals from Double.toString, so each double's decimal text is
 * used rather than its binary expansion.
 */
package com.brineria.kaouyu.util;

import java.math.BigDecimal;

/**
 * 精确的小数运算（BigDecimal），避免 double 的误差
 */
public class Arith {

    /** 精确乘法 */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /** 四舍五入保留 scale 位小数 */
    public static double round(double v, int scale) {
        BigDecimal b = new BigDecimal(Double.toString(v));
        // For example, in round(2.675, 2), Double.toString gives "2.675", so HALF_UP yields 2.68.
        return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
