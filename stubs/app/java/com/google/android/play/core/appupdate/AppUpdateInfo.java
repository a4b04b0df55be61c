// Stand-in for the Play Core in-app update API (com.google.android.play.core.appupdate), which
// Maven Central does not serve: the answer to an update check.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    /**
     * Any flow is allowed when, and only when, an update is available.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        // appUpdateType is ignored here, unlike Play Core, which answers per flow type.
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
