/*
 * Shows and hides a ProgressHUD for a context, acting only when the caller passes true.
 */
package com.cyvaren.app;

import android.content.Context;

public class ShowDialog {
    Context context;
    /**
     * Static, so any instance's hide dismisses the HUD most recently shown by any instance.
     */
    public static ProgressHUD progressHUD;

    public ShowDialog(Context context) {
        this.context = context;
    }

    public void show(boolean isLoading) {

        if (isLoading) {
            progressHUD = ProgressHUD.show(context, "", false, null);

        }
    }

    public void hide(boolean isLoading) {

        if (isLoading) {
            progressHUD.hideDialog();

        }
    }

}
