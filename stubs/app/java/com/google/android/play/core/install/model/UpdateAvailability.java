// Stand-in for the Play Core in-app update API (com.google.android.play.core.install.model),
// which Maven Central does not serve: whether the store holds a newer build.
package com.google.android.play.core.install.model;

public final class UpdateAvailability {
    /**
     * Play Core's UNKNOWN and DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS are missing from this stub.
     */
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;

    private UpdateAvailability() {
    }
}
