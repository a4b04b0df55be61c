// Stand-in for the Play Core in-app update API (com.google.android.play.core.install.model),
// which Maven Central does not serve: the kinds of update flow.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    /**
     * Unlike Play Core, this stub has no FLEXIBLE.
     */
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
