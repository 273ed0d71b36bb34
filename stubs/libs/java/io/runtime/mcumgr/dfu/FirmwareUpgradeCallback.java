/*
 * Plain stand-in for mcumgr-android (io.runtime.mcumgr; not served here). A whole SMP client would
 * outgrow its one caller, oad/McumgrOadManager: this stand-in has no SMP server to talk to, so every
 * request and upgrade ends in its error callback with a McuMgrException saying so.
 */
package io.runtime.mcumgr.dfu;

import io.runtime.mcumgr.exception.McuMgrException;

public interface FirmwareUpgradeCallback {
    void onStateChanged(FirmwareUpgradeManager.State prevState, FirmwareUpgradeManager.State newState);

    void onUpgradeStarted(FirmwareUpgradeController controller);

    void onUploadProgressChanged(int bytesSent, int imageSize, long timestamp);

    void onUpgradeCompleted();

    void onUpgradeFailed(FirmwareUpgradeManager.State state, McuMgrException error);

    void onUpgradeCanceled(FirmwareUpgradeManager.State state);
}
