/*
 * Plain stand-in for mcumgr-android (io.runtime.mcumgr; not served here). A whole SMP client would
 * outgrow its one caller, oad/McumgrOadManager: this stand-in has no SMP server to talk to, so every
 * request and upgrade ends in its error callback with a McuMgrException saying so.
 */
package io.runtime.mcumgr.response.dflt;

/**
 * Lacks the library's response fields.
 */
public class McuMgrBootloaderInfoResponse {
}
