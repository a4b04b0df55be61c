// Stand-in for the first-run tap-target tour library (com.mobiona.showcaseview), which Maven
// Central does not serve: a fork of com.getkeepsafe.taptargetview, which is served and does the
// drawing. This class is a keepsafe TapTarget on a view (bounds taken from keepsafe's own view
// target) plus the fork's setOneTime: a one-time target is remembered as shown under its key, as
// true in the "APP_TARTGET" preferences, once it is shown, and TapTargetSequence leaves it out
// after that.
package com.mobiona.showcaseview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

public class TapTarget extends com.getkeepsafe.taptargetview.TapTarget {
    static final String PREFS = "APP_TARTGET";

    private final View view;
    private final com.getkeepsafe.taptargetview.TapTarget viewTarget;
    private boolean oneTime;
    private String oneTimeKey;

    protected TapTarget(View view, CharSequence title) {
        super(title, null);
        this.view = view;
        this.viewTarget = com.getkeepsafe.taptargetview.TapTarget.forView(view, title);
    }

    public static TapTarget forView(View view, CharSequence title) {
        return new TapTarget(view, title);
    }

    /**
     * Show this target only once: key names it in the "APP_TARTGET" preferences.
     */
    public TapTarget setOneTime(boolean oneTime, String key) {
        this.oneTime = oneTime;
        this.oneTimeKey = key;
        return this;
    }

    boolean wasShownOnce() {
        return oneTime && oneTimeKey != null && view.getContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(oneTimeKey, false);
    }

    /**
     * Called by the tour when it shows this target.
     */
    @Override
    public void onReady(Runnable runnable) {
        if (oneTime && oneTimeKey != null) {
            view.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putBoolean(oneTimeKey, true).apply();
        }
        viewTarget.onReady(runnable);
    }

    @Override
    public Rect bounds() {
        return viewTarget.bounds();
    }

    @Override
    public TapTarget outerCircleColor(int color) {
        super.outerCircleColor(color);
        return this;
    }

    @Override
    public TapTarget outerCircleAlpha(float alpha) {
        super.outerCircleAlpha(alpha);
        return this;
    }

    @Override
    public TapTarget targetCircleColor(int color) {
        super.targetCircleColor(color);
        return this;
    }

    @Override
    public TapTarget titleTextSize(int sp) {
        super.titleTextSize(sp);
        return this;
    }

    @Override
    public TapTarget titleTextColor(int color) {
        super.titleTextColor(color);
        return this;
    }

    @Override
    public TapTarget descriptionTextSize(int sp) {
        super.descriptionTextSize(sp);
        return this;
    }

    @Override
    public TapTarget descriptionTextColor(int color) {
        super.descriptionTextColor(color);
        return this;
    }

    @Override
    public TapTarget textColor(int color) {
        super.textColor(color);
        return this;
    }

    @Override
    public TapTarget textTypeface(Typeface typeface) {
        super.textTypeface(typeface);
        return this;
    }

    @Override
    public TapTarget dimColor(int color) {
        super.dimColor(color);
        return this;
    }

    @Override
    public TapTarget drawShadow(boolean draw) {
        super.drawShadow(draw);
        return this;
    }

    @Override
    public TapTarget cancelable(boolean status) {
        super.cancelable(status);
        return this;
    }

    @Override
    public TapTarget tintTarget(boolean tint) {
        super.tintTarget(tint);
        return this;
    }

    @Override
    public TapTarget transparentTarget(boolean transparent) {
        super.transparentTarget(transparent);
        return this;
    }

    @Override
    public TapTarget targetRadius(int targetRadius) {
        super.targetRadius(targetRadius);
        return this;
    }
}
