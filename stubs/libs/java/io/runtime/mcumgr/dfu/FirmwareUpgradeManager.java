/*
 * Plain stand-in for mcumgr-android (io.runtime.mcumgr; not served here). A whole SMP client would
 * outgrow its one caller, oad/McumgrOadManager: this stand-in has no SMP server to talk to, so every
 * request and upgrade ends in its error callback with a McuMgrException saying so.
 */
package io.runtime.mcumgr.dfu;

import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.dfu.model.McuMgrImageSet;

public class FirmwareUpgradeManager implements FirmwareUpgradeController {
    public enum State { NONE, VALIDATE, UPLOAD, TEST, RESET, CONFIRM, SUCCESS }

    public enum Mode { TEST_AND_CONFIRM, TEST_ONLY, CONFIRM_ONLY, NONE }

    private final McuMgrBleTransport transport;
    private FirmwareUpgradeCallback callback;
    private State state = State.NONE;
    private Mode mode = Mode.TEST_AND_CONFIRM;

    public FirmwareUpgradeManager(McuMgrBleTransport transport) {
        this.transport = transport;
    }

    public void setFirmwareUpgradeCallback(FirmwareUpgradeCallback callback) {
        this.callback = callback;
    }

    /**
     * These three setters ignore their values here, unlike the library, which applies them to the
     * upload.
     */
    public void setMemoryAlignment(int alignment) {
    }

    public void setEstimatedSwapTime(int millis) {
    }

    public void setWindowUploadCapacity(int capacity) {
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Starts validation, which needs the device's image list: with no SMP server it fails there. */
    public void start(McuMgrImageSet images, boolean eraseStorage) {
        if (callback == null) {
            return;
        }
        // Callbacks fire synchronously inside start() here; the library reports asynchronously
        // once the device answers.
        callback.onUpgradeStarted(this);
        setState(State.VALIDATE);
        callback.onUpgradeFailed(State.VALIDATE, transport.failure("image list, mode " + mode));
        state = State.NONE;
    }

    @Override
    public void cancel() {
        State was = state;
        if (was != State.NONE && callback != null) {
            setState(State.NONE);
            callback.onUpgradeCanceled(was);
        }
    }

    private void setState(State next) {
        State prev = state;
        state = next;
        callback.onStateChanged(prev, next);
    }
}
