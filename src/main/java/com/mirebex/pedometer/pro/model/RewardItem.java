package com.mirebex.pedometer.pro.model;

/**
 * One daily step reward; daysLeft holds the steps still needed, negative once passed.
 */
public class RewardItem {
    private String title;
    private int daysLeft;
    private int iconResId;
    private boolean won;

    public RewardItem(String title, int daysLeft, int iconResId, boolean won) {
        this.title = title;
        this.daysLeft = daysLeft;
        this.iconResId = iconResId;
        this.won = won;
    }

    public String getTitle() {
        return title;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isWon() {
        return won;
    }
}
