/*
 * Holds the data for a two-button dialog with three wheels: three item arrays, one selected index
 * per wheel, left and right button texts, and a listener. The constructor takes the arrays and the
 * texts. All three positions start at 0, and the listener stays null until setOnClickListener is
 * called. The nested listener reports three events: a left click, a right click carrying all three
 * positions, and changes on the first or second wheel, which come with the second and third
 * pickers.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.app.Dialog;
import android.view.View;

import com.teltario.ultradrivecloud.cn.widget.numberpicker.view.NumberPickerView;

import java.util.Arrays;

/**
 * @Description: 弹框对象
 */

public class DoubleBtnThreeWheelBean extends BaseDialogBean {
    /**
     * Each array is stored by reference rather than copied, so the caller's later edits to it show
     * through in the getters and in toString.
     */
    private String[] firstItems;
    private String[] secondItems;
    private String[] thirdItems;
    private OnClickListener onClickListener;
    /**
     * These three fields index firstItems, secondItems and thirdItems respectively. Each defaults
     * to 0, and its setter stores any int without checking it against the array's length.
     */
    private int firstPosition;
    private int secondPosition;
    private int thirdPosition;
    private CharSequence leftText;
    private CharSequence rightText;

    public DoubleBtnThreeWheelBean(String[] firstItems, String[] secondItems, String[] thirdItems, CharSequence leftText, CharSequence rightText) {
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.thirdItems = thirdItems;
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

    public String[] getSecondItems() {
        return secondItems;
    }

    public void setSecondItems(String[] secondItems) {
        this.secondItems = secondItems;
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

    public int getSecondPosition() {
        return secondPosition;
    }

    public void setSecondPosition(int secondPosition) {
        this.secondPosition = secondPosition;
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

    public String[] getThirdItems() {
        return thirdItems;
    }

    public void setThirdItems(String[] thirdItems) {
        this.thirdItems = thirdItems;
    }

    public int getThirdPosition() {
        return thirdPosition;
    }

    public void setThirdPosition(int thirdPosition) {
        this.thirdPosition = thirdPosition;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each array's contents, or "null" for an unset array, so the
        // output shows the actual items rather than array identity hashes.
        return "DoubleBtnThreeWheelBean{" +
                "firstItems=" + Arrays.toString(firstItems) +
                ", secondItems=" + Arrays.toString(secondItems) +
                ", thirdItems=" + Arrays.toString(thirdItems) +
                ", onClickListener=" + onClickListener +
                ", firstPosition=" + firstPosition +
                ", secondPosition=" + secondPosition +
                ", thirdPosition=" + thirdPosition +
                ", leftText=" + leftText +
                ", rightText=" + rightText +
                '}';
    }

    public interface OnClickListener {
        void onLeftClick(Dialog dialog, View v);

        /**
         * The three positions are passed in wheel order: first, second, third.
         */
        void onRightClick(Dialog dialog, View v, int firstPosition, int secondPosition, int thirdPosition);

        /**
         * Reports a first or second wheel change with the second and third pickers and the current
         * first, second and third positions.
         */
        void onFirstSecondChange(NumberPickerView secondPicker, NumberPickerView thirdPicker, int firstPosition, int secondPosition, int thirdPosition);
    }
}
