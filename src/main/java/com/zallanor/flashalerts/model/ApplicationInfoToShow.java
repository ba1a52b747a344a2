/*
 * Holds one row of the app chooser: a label and icon for display, the package name kept private,
 * and a chosen flag that the list screen flips on each tap.
 */
package com.zallanor.flashalerts.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the app chooser: the app's label, its icon and whether it is chosen.
 */
public class ApplicationInfoToShow {
    private String name;
    private String packageName;
    private Drawable icon;
    private boolean selected;

    public ApplicationInfoToShow(String name, String packageName, Drawable icon, boolean selected) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Builds a stored entry from the package name alone; since ApplicationInfo compares by
     * package, it matches the entry saved earlier for the same app.
     */
    public ApplicationInfo toApplicationInfo() {
        return new ApplicationInfo(packageName);
    }
}
