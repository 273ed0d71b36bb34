/*
 * Plain stand-in for mcumgr-android (io.runtime.mcumgr; not served here). A whole SMP client would
 * outgrow its one caller, oad/McumgrOadManager: this stand-in has no SMP server to talk to, so every
 * request and upgrade ends in its error callback with a McuMgrException saying so.
 */
package io.runtime.mcumgr.managers;

import io.runtime.mcumgr.McuMgrCallback;
import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.response.img.McuMgrImageStateResponse;

public class ImageManager {
    private final McuMgrBleTransport transport;

    public ImageManager(McuMgrBleTransport transport) {
        this.transport = transport;
    }

    public void list(McuMgrCallback<McuMgrImageStateResponse> callback) {
        transport.send("image list", callback);
    }

    /**
     * The hash is ignored here; the library sends it to mark that image.
     */
    public void test(byte[] hash, McuMgrCallback<McuMgrImageStateResponse> callback) {
        transport.send("image test", callback);
    }

    public void confirm(byte[] hash, McuMgrCallback<McuMgrImageStateResponse> callback) {
        transport.send("image confirm", callback);
    }
}
