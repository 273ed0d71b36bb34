/*
 * Model for a dialog with two wheels and left and right buttons. It holds the item arrays for each
 * wheel, the selected positions, the end hour and end minute positions, the button labels and one
 * callback listener. It extends BaseDialogBean so that DialogUtil can pass it to BaseDialog. The
 * arrays are stored as given, not copied, so later changes a caller makes to them show up here.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.app.Dialog;
import android.view.View;

import com.teltario.ultradrivecloud.cn.widget.numberpicker.view.NumberPickerView;

import java.util.Arrays;

public class DoubleBtnDoubleWheelBean extends BaseDialogBean {
    private String[] firstItems;
    private String[] secondItems;
    private OnClickListener onClickListener;
    private int firstPosition;
    private int secondPosition;
    private int endHourPosition;
    private int endMinutePosition;
    private CharSequence leftText;
    private CharSequence rightText;


    /**
     * Full constructor for when the start and end positions are known. It never sets the listener,
     * which has to come from setOnClickListener.
     */
    public DoubleBtnDoubleWheelBean(String[] firstItems, String[] secondItems, int firstPosition, int secondPosition, int endHourPosition, int endMinutePosition, CharSequence leftText, CharSequence rightText) {
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.firstPosition = firstPosition;
        this.secondPosition = secondPosition;
        this.endHourPosition = endHourPosition;
        this.endMinutePosition = endMinutePosition;
        this.leftText = leftText;
        this.rightText = rightText;
    }


    /**
     * Short constructor; it leaves all four positions at 0 and the listener null until setters
     * run.
     */
    public DoubleBtnDoubleWheelBean(String[] firstItems, String[] secondItems, CharSequence leftText,
                                    CharSequence rightText) {
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    /**
     * The only way to supply the listener. A null value is stored as is, and getOnClickListener
     * then returns null.
     */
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

    public int getEndHourPosition() {
        return endHourPosition;
    }

    public void setEndHourPosition(int endHourPosition) {
        this.endHourPosition = endHourPosition;
    }

    public int getEndMinutePosition() {
        return endMinutePosition;
    }

    public void setEndMinutePosition(int endMinutePosition) {
        this.endMinutePosition = endMinutePosition;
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

    /**
     * Prints array contents through Arrays.toString, so a null array appears as null. The listener
     * is printed through its own toString.
     */
    @Override
    public String toString() {
        return "DoubleBtnDoubleWheelBean{" +
                "firstItems=" + Arrays.toString(firstItems) +
                ", secondItems=" + Arrays.toString(secondItems) +
                ", onClickListener=" + onClickListener +
                ", firstPosition=" + firstPosition +
                ", secondPosition=" + secondPosition +
                ", endHourPosition=" + endHourPosition +
                ", endMinutePosition=" + endMinutePosition +
                ", leftText=" + leftText +
                ", rightText=" + rightText +
                '}';
    }

    /**
     * Callbacks for wheel and button events. An implementor must provide both onRightClick
     * overloads, because the interface declares both and gives neither a default.
     */
    public interface OnClickListener {
        /**
         * Receives the second picker so that an implementation can update it when the first wheel
         * changes.
         */
        void onFirstChange(NumberPickerView secondPicker, int firstPosition, int secondPosition);

        void onRightClick(Dialog dialog, View v, int firstPosition, int SecondPosition);

        /**
         * Adds the end hour and end minute positions after the first and second positions.
         */
        void onRightClick(Dialog dialog, View v, int firstPosition, int SecondPosition, int endHourPosition,int endMinutePosition);


        void onLeftClick(Dialog dialog, View v);
    }
}
