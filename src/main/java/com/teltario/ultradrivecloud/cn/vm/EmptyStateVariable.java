/*
 * Two observable flags for an empty-data state: emptyData starts false and isLogin starts true.
 */
package com.teltario.ultradrivecloud.cn.vm;

import androidx.databinding.ObservableBoolean;

public class EmptyStateVariable {

    /**
     * 空状态
     */
    public final ObservableBoolean emptyData = new ObservableBoolean(false);

    public final ObservableBoolean isLogin = new ObservableBoolean(true);
}
