/*
 * Holds the observable values that a data-bound custom dialog layout reads: a title, up to three
 * message lines, both button labels and click handlers, and two flags. The title starts empty and
 * the messages start null. The labels start as "cancel" and "confirm" until a caller overwrites
 * them.
 */
package com.teltario.ultradrivecloud.cn.vm;

import android.view.View;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

public class CustomDialogVariable {
    public final ObservableField<String> title = new ObservableField<>("");

    public final ObservableField<String> message = new ObservableField<>();
    public final ObservableField<String> message2 = new ObservableField<>();
    public final ObservableField<String> message3 = new ObservableField<>();

    public final ObservableField<String> cancelText = new ObservableField<>("cancel");
    public final ObservableField<String> confirmText = new ObservableField<>("confirm");

    public final ObservableField<View.OnClickListener> cancelClick = new ObservableField<>();
    public final ObservableField<View.OnClickListener> confirmClick = new ObservableField<>();
    public final ObservableBoolean isOneButton = new ObservableBoolean(false);
    public final ObservableBoolean visibleRemind = new ObservableBoolean(false);
}
