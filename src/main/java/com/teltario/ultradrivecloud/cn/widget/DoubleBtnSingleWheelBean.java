/*
 * Holds the data for a two-button dialog with one wheel: the wheel's item array, a selected index,
 * the left and right button texts, and a listener. The constructor takes the items and the texts.
 * The position starts at 0 and the listener stays null until it is set. The nested listener
 * reports a left click with the dialog and view, and a right click that also passes the
 * first-wheel position.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.app.Dialog;
import android.view.View;

import java.util.Arrays;

/**
 * @Description: 弹框对象
 */

public class DoubleBtnSingleWheelBean extends BaseDialogBean {
    /**
     * Kept by reference rather than copied, so later edits to the caller's array show through
     * here.
     */
    private String[] firstItems;
    private OnClickListener onClickListener;
    /**
     * Index into firstItems, 0 by default. The setter stores any int without a bounds check.
     */
    private int firstPosition;
    private CharSequence leftText;
    private CharSequence rightText;

    public DoubleBtnSingleWheelBean(String[] firstItems, CharSequence leftText, CharSequence rightText) {
        this.firstItems = firstItems;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public String[] getFirstItems() {
        return firstItems;
    }

    public void setFirstItems(String[] firstItems) {
        this.firstItems = firstItems;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    public CharSequence getLeftText() {
        return leftText;
    }

    public void setLeftText(CharSequence leftText) {
        this.leftText = leftText;
    }

    public CharSequence getRightText() {
        return rightText;
    }

    public void setRightText(CharSequence rightText) {
        this.rightText = rightText;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array's contents, or "null" when it is unset, instead of the
        // array's identity hash.
        return "DoubleBtnDoubleWheelBean{" +
                "firstItems=" + Arrays.toString(firstItems) +
                ", onClickListener=" + onClickListener +
                ", firstPosition=" + firstPosition +
                ", leftText=" + leftText +
                ", rightText=" + rightText +
                '}';
    }

    public interface OnClickListener {
        void onLeftClick(Dialog dialog, View v);

        void onRightClick(Dialog dialog, View v, int firstPosition);
    }
}
