package com.zallanor.flashalerts.model;

/**
 * One app chosen for notification flashes, as Gson stores it in the list under
 * SharePreferenceConstant.KEY_APPS_LIST. Two entries with the same package are equal.
 */
public class ApplicationInfo {
    private String packageName;

    public ApplicationInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApplicationInfo && packageName.equals(((ApplicationInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
