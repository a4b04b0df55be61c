// Stand-in for the BioMini fingerprint reader SDK (com.suprema), a device library not served by
// Maven Central: what a capture answers to. The context passed back is the capturing device.
package com.suprema;

import android.graphics.Bitmap;

public abstract class CaptureResponder {

    public boolean onCaptureEx(Object context, Bitmap capturedImage, IBioMiniDevice.TemplateData capturedTemplate,
                               IBioMiniDevice.FingerState fingerState) {
        return false;
    }

    public void onCaptureError(Object context, int errorCode, String error) {
    }
}
