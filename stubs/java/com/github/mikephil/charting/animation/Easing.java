// Stand-in for the charting library's Easing (a chart renderer stand-in): the easing option
// names the charts accept.
package com.github.mikephil.charting.animation;

public final class Easing {

    private Easing() {
    }

    public enum EasingOption {
        EaseInOutQuart
    }
}
