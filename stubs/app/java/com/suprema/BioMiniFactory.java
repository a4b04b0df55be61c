// Stand-in for the BioMini fingerprint reader SDK (com.suprema), a device library not served by
// Maven Central. There is one reader, reported attached (onDeviceChange DEVICE_ATTACHED, on the
// main thread) once the factory is made, and detached by close(). The finger a capture reads is
// the template that a test or run set with BioMiniFactory.setNextCapture(byte[]); each capture
// takes it once, and with none set the capture answers an error. Two templates match when they
// are equal byte for byte.
package com.suprema;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BioMiniFactory implements IUsbEventHandler {
    private static byte[] nextCapture;

    private final List<IBioMiniDevice> devices = new ArrayList<>();

    public BioMiniFactory(Context context) {
        Device reader = new Device();
        devices.add(reader);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (devices.contains(reader)) {
                onDeviceChange(DeviceChangeEvent.DEVICE_ATTACHED, reader);
            }
        });
    }

    /**
     * Test and run hook: the template the reader reads at its next capture (null for none).
     */
    public static synchronized void setNextCapture(byte[] template) {
        nextCapture = template == null ? null : template.clone();
    }

    private static synchronized byte[] takeNextCapture() {
        byte[] template = nextCapture;
        nextCapture = null;
        return template;
    }

    /**
     * The attached reader at that index, or null.
     */
    public IBioMiniDevice getDevice(int index) {
        synchronized (devices) {
            return index >= 0 && index < devices.size() ? devices.get(index) : null;
        }
    }

    /**
     * Lets go of the readers; each is reported detached.
     */
    public void close() {
        List<IBioMiniDevice> closed;
        synchronized (devices) {
            closed = new ArrayList<>(devices);
            devices.clear();
        }
        for (IBioMiniDevice device : closed) {
            onDeviceChange(DeviceChangeEvent.DEVICE_DETACHED, device);
        }
    }

    @Override
    public abstract void onDeviceChange(DeviceChangeEvent event, Object dev);

    private static final class Device implements IBioMiniDevice {
        private final DeviceInfo info = new DeviceInfo("BioMini (stand-in)", "STANDIN-0001", "stand-in");
        private String performanceLog = "";

        @Override
        public boolean captureSingle(CaptureOption option, CaptureResponder responder, boolean async) {
            Runnable capture = () -> {
                long start = System.currentTimeMillis();
                byte[] template = takeNextCapture();
                if (template == null || template.length == 0) {
                    responder.onCaptureError(this, ErrorCode.ERR_CAPTURE_FAILED.value(), "No finger on the sensor");
                    return;
                }
                boolean wantTemplate = option.captureTemplate || option.extractParam.captureTemplate;
                Bitmap image = imageOf(template);
                synchronized (this) {
                    performanceLog = "capture " + (System.currentTimeMillis() - start) + " ms";
                }
                responder.onCaptureEx(this, image, wantTemplate ? new TemplateData(template) : null, new FingerState(true));
            };
            if (async) {
                new Thread(capture, "biomini-capture").start();
            } else {
                capture.run();
            }
            return true;
        }

        @Override
        public boolean verify(byte[] template1, byte[] template2) {
            return template1 != null && template2 != null && template1.length > 0 && Arrays.equals(template1, template2);
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            return info;
        }

        @Override
        public boolean isEqual(Object dev) {
            return dev == this;
        }

        @Override
        public synchronized String popPerformanceLog() {
            String log = performanceLog;
            performanceLog = "";
            return log;
        }

        /**
         * A grey image of the template's bytes, one pixel per byte, 16 pixels wide.
         */
        private static Bitmap imageOf(byte[] template) {
            int width = 16;
            int height = (template.length + width - 1) / width;
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int grey = i < template.length ? template[i] & 0xff : 255;
                pixels[i] = Color.rgb(grey, grey, grey);
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
