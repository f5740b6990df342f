/*
 * Static helpers for a percentage string, the minimum of several doubles, installed-package and
 * format checks, and sizing a ListView to the full height of its items. Both ListView variants sum
 * the item heights, then share setHeight to add padding and dividers.
 */
package com.brineria.kaouyu.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class AppUtils {

    /**
     * 百分比：num / total * 100，四舍五入保留两位小数，去掉末尾的 0，不带 "%"。
     * 例如 (2, 3) 得 "66.67"，(1, 2) 得 "50"；total 为 0 时得 "0"。结果可直接 Double.parseDouble。
     */
    public static String getBFB(int num, int total) {
        if (total == 0) {
            return "0";
        }
        // num * 100L is computed as a long, so no int value of num can overflow. For example, (1,
        // 3) gives 33.333… rounded to 33.33.
        BigDecimal result = new BigDecimal(num * 100L)
                .divide(new BigDecimal(total), 2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros();
        // Catches results that round to zero, such as (1, 100000), which gives 0.00, so they print
        // as "0".
        if (result.signum() == 0) {
            return "0";
        }
        // toPlainString avoids exponent form: 50.00 becomes 5E+1 after stripping, which prints
        // here as "50".
        return result.toPlainString();
    }

    /** 取最小值 */
    public static double getMin(double... values) {
        // Needs at least one value, since an empty call throws ArrayIndexOutOfBoundsException. A
        // NaN in the first position stays the result, because every comparison with NaN is false.
        double min = values[0];
        for (double v : values) {
            if (v < min) {
                min = v;
            }
        }
        return min;
    }

    /** 是否安装了包名为 packageName 的应用 */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isEmail(String email) {
        return Validator.isEmail(email);
    }

    /** 是否全部为数字（0-9） */
    public static boolean isNumeric(String str) {
        // Null and empty strings give false, the empty case because of the + quantifier. Signs,
        // spaces and decimal points also give false, for example "-1" or "1.5".
        return str != null && Pattern.matches("[0-9]+", str);
    }

    /**
     * 把 ListView 的高度设为所有条目高度之和（加分隔线），用于嵌在 ScrollView 里的列表。
     * 条目按不限宽度测量。
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter create a new view for each position.
            View listItem = adapter.getView(i, null, listView);
            // A spec of 0 means UNSPECIFIED with size 0 in both directions, so each item reports
            // its unconstrained height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        setHeight(listView, adapter, totalHeight);
    }

    /**
     * 同上，但条目按 ListView 的实际宽度测量，多行文字会按换行后的高度计算；
     * ListView 还没有宽度时按不限宽度测量。
     */
    public static void setListViewHeightBasedOnChildren2(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Padding is subtracted because items are laid out inside it. Before the first layout,
        // getWidth() is 0, which selects the UNSPECIFIED branch.
        int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(widthSpec, heightSpec);
            totalHeight += listItem.getMeasuredHeight();
        }
        setHeight(listView, adapter, totalHeight);
    }

    private static void setHeight(ListView listView, ListAdapter adapter, int totalHeight) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, three items of 40 px each, a 1 px divider and no padding give 120 + 2 = 122
        // px.
        int height = totalHeight + listView.getPaddingTop() + listView.getPaddingBottom();
        // Dividers sit only between items, hence count - 1. With 0 or 1 items, no divider height
        // is added.
        if (adapter.getCount() > 1) {
            height += listView.getDividerHeight() * (adapter.getCount() - 1);
        }
        if (params == null) {
            // A ListView with no params yet gets MATCH_PARENT width and the computed height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        listView.setLayoutParams(params);
    }
}
