/*
 * Holds a one-shot discard flag: requestDiscard sets it, and consumeAfterSettingsRendered returns
 * it and resets it in the same call.
 */
package com.teltario.ultradrivecloud.cn.ui;

final class SettingsDiscardState {
    private boolean pending;

    void requestDiscard() {
        pending = true;
    }

    boolean isPending() {
        return pending;
    }

    boolean consumeAfterSettingsRendered() {
        boolean shouldDiscard = pending;
        pending = false;
        return shouldDiscard;
    }

    void clear() {
        pending = false;
    }
}
