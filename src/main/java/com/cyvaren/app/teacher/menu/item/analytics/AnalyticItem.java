/*
 * Immutable holder for one analytics row: a title, an integer count, a color int that
 * AnalyticsAdapter applies to the row's views, and a float progress that the adapter floors to a
 * whole percentage.
 */
package com.cyvaren.app.teacher.menu.item.analytics;

public class AnalyticItem {

    private String title;

    private int value;

    private int indicatorColor;

    private float progress;

    public AnalyticItem(String title, int value, int indicatorColor, float progress) {
        this.title = title;
        this.value = value;
        this.indicatorColor = indicatorColor;
        this.progress = progress;
    }

    public String getTitle() {
        return title;
    }

    public int getValue() {
        return value;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public float getProgress() {
        return progress;
    }
}
