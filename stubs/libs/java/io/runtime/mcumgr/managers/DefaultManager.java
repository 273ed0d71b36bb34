/*
 * Plain stand-in for mcumgr-android (io.runtime.mcumgr; not served here). A whole SMP client would
 * outgrow its one caller, oad/McumgrOadManager: this stand-in has no SMP server to talk to, so every
 * request and upgrade ends in its error callback with a McuMgrException saying so.
 */
package io.runtime.mcumgr.managers;

import io.runtime.mcumgr.McuMgrCallback;
import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.response.dflt.McuMgrAppInfoResponse;
import io.runtime.mcumgr.response.dflt.McuMgrBootloaderInfoResponse;
import io.runtime.mcumgr.response.dflt.McuMgrParamsResponse;

public class DefaultManager {
    public static final String BOOTLOADER_INFO_QUERY_BOOTLOADER = "bootloader";

    private final McuMgrBleTransport transport;

    public DefaultManager(McuMgrBleTransport transport) {
        this.transport = transport;
    }

    public void params(McuMgrCallback<McuMgrParamsResponse> callback) {
        transport.send("os params", callback);
    }

    /**
     * The format and query arguments are ignored here; the library puts them in the request.
     */
    public void appInfo(String format, McuMgrCallback<McuMgrAppInfoResponse> callback) {
        transport.send("os app info", callback);
    }

    public void bootloaderInfo(String query, McuMgrCallback<McuMgrBootloaderInfoResponse> callback) {
        transport.send("os bootloader info", callback);
    }
}
