/*
 * Key-value row for display that can be marked as a fault entry.
 */
package com.teltario.ultradrivecloud.cn.model;

public class InformationBean {

    public String key;
    public String value;
    /** 是否为故障字段 */
    public boolean isFault;
    /**
     * This two-argument form leaves isFault at its default of false.
     */
    public InformationBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public InformationBean(String key, String value, boolean isFault) {
        this.key = key;
        this.value = value;
        this.isFault = isFault;
    }
}
