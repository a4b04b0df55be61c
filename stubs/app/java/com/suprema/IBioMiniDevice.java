// Stand-in for the BioMini fingerprint reader SDK (com.suprema), a device library not served by
// Maven Central: a reader, its capture options and results. See BioMiniFactory for the reader.
package com.suprema;

public interface IBioMiniDevice {

    enum ErrorCode {
        OK(0),
        ERR_CAPTURE_FAILED(-11);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    enum FrameRate {
        SHIGH
    }

    /**
     * Whether a finger was on the sensor when the frame was taken.
     */
    class FingerState {
        public final boolean isFingerExist;

        public FingerState(boolean isFingerExist) {
            this.isFingerExist = isFingerExist;
        }
    }

    class TemplateData {
        public final byte[] data;

        public TemplateData(byte[] data) {
            this.data = data;
        }
    }

    class ExtractOption {
        public boolean captureTemplate;
    }

    class CaptureOption {
        public FrameRate frameRate;
        public int captureTimeout;
        public boolean captureTemplate;
        public ExtractOption extractParam = new ExtractOption();
    }

    class DeviceInfo {
        public final String deviceName;
        public final String deviceSN;
        public final String versionSDK;

        public DeviceInfo(String deviceName, String deviceSN, String versionSDK) {
            this.deviceName = deviceName;
            this.deviceSN = deviceSN;
            this.versionSDK = versionSDK;
        }
    }

    /**
     * Takes one frame off the UI thread and answers the responder with the image and, when the
     * option asks for it, the template; or with onCaptureError when there is no finger.
     */
    boolean captureSingle(CaptureOption option, CaptureResponder responder, boolean async);

    /**
     * Whether two templates are of the same finger.
     */
    boolean verify(byte[] template1, byte[] template2);

    DeviceInfo getDeviceInfo();

    boolean isEqual(Object dev);

    /**
     * The timing of the last capture, as text; emptied by reading.
     */
    String popPerformanceLog();
}
