/*
 * Plain stand-in for mcumgr-android (io.runtime.mcumgr; not served here). A whole SMP client would
 * outgrow its one caller, oad/McumgrOadManager: this stand-in has no SMP server to talk to, so every
 * request and upgrade ends in its error callback with a McuMgrException saying so.
 */
package io.runtime.mcumgr.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import io.runtime.mcumgr.McuMgrCallback;
import io.runtime.mcumgr.exception.McuMgrException;

public class McuMgrBleTransport {
    private final BluetoothDevice device;
    private boolean closed;

    /**
     * The context is ignored here; the library uses it for its Bluetooth connection.
     */
    public McuMgrBleTransport(Context context, BluetoothDevice device) {
        this.device = device;
    }

    public void close() {
        closed = true;
    }

    /** Answers every SMP request: no SMP server is reachable through this stand-in. */
    public <T> void send(String request, McuMgrCallback<T> callback) {
        callback.onError(failure(request));
    }

    public McuMgrException failure(String request) {
        return new McuMgrException((closed ? "transport closed" : "no SMP server on " + device.getAddress())
                + " (" + request + ")");
    }
}
