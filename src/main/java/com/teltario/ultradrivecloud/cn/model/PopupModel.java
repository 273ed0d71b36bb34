/*
 * Serializable option entry that pairs a label key with an int value and a checked flag.
 */
package com.teltario.ultradrivecloud.cn.model;

import java.io.Serializable;

public class PopupModel implements Serializable {

    public String key;
    public int value;
    public boolean isChecked;

    public PopupModel(String key, int value, boolean isChecked) {
        this.key = key;
        this.value = value;
        this.isChecked = isChecked;
    }


}
