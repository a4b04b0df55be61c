// Stand-in for the BioMini fingerprint reader SDK (com.suprema), a device library not served by
// Maven Central: the reader's USB attach/detach events.
package com.suprema;

public interface IUsbEventHandler {
    enum DeviceChangeEvent {
        DEVICE_ATTACHED,
        DEVICE_DETACHED
    }

    void onDeviceChange(DeviceChangeEvent event, Object dev);
}
