/*
 * Empty base type for the models passed to BaseDialog and the DialogUtil factories.
 */
package com.teltario.ultradrivecloud.cn.widget;

public class BaseDialogBean {
    public BaseDialogBean() {
    }

}
