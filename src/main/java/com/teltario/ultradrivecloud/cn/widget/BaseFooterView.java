/*
 * Abstract FrameLayout that implements FooterViewListener, so callers can hold a footer as that
 * listener type. Its three constructors only forward to FrameLayout's matching ones.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FooterViewListener 的基类, 隔离view的具体实现类型
 */
public abstract class BaseFooterView extends FrameLayout implements FooterViewListener {

    public BaseFooterView(Context context) {
        super(context);
    }

    public BaseFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
