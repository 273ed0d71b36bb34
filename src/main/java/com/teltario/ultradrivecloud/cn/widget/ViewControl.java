/*
 * Builds the content views for picker dialogs: a take-photo chooser, and pickers with one, two or
 * three scrolling wheels plus cancel and confirm buttons. Each builder inflates a layout and fills
 * each NumberPickerView with a bean's item strings and starting index. As the wheels move it
 * records the selected indexes and hands them to the bean's listener when the confirm button is
 * pressed. The caller shows the returned view; the Dialog is passed in only so listeners can act
 * on it. The start/end time builder keeps its state in static fields, so building a second such
 * view resets the state the first one reads.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.calvemex.library.utils.ToastUtils;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.LayoutTakePhotoBinding;
import com.teltario.ultradrivecloud.cn.widget.numberpicker.interfaces.IValueChangeListener;
import com.teltario.ultradrivecloud.cn.widget.numberpicker.view.NumberPickerView;

public class ViewControl {


    /**
     * Row taps report index 0 for the take row and 1 for the choose row. The bean's listener is
     * fetched at click time, not when the view is built.
     */
    public static View makeTakePhotoView(Context context, BottomTakePhotoBean bean, Dialog dialog) {
        LayoutTakePhotoBinding takePhotoBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_take_photo, null, false);
        takePhotoBinding.llTake.setOnClickListener(v -> bean.getOnClickListener().onSelect(dialog, 0));
        takePhotoBinding.llChoose.setOnClickListener(v -> bean.getOnClickListener().onSelect(dialog, 1));
        takePhotoBinding.txtCancel.setOnClickListener(v -> bean.getOnClickListener().onCancel(dialog));
        // The background tap dismisses the dialog itself without telling the listener, unlike the
        // cancel text.
        takePhotoBinding.vBg.setOnClickListener(v -> dialog.dismiss());
        return takePhotoBinding.getRoot();
    }


    public static View makeDoubleBtnSingleWheelView(Context context, DoubleBtnSingleWheelBean bean, Dialog dialog) {

        View view = View.inflate(context, R.layout.layout_double_btn_single_wheel, null);
        NumberPickerView numberPickerView = view.findViewById(R.id.npv_first);
        TextView btnLeft = view.findViewById(R.id.btn_cancel);
        TextView btnRight = view.findViewById(R.id.btn_sure);

        // A one-element array lets the anonymous wheel listener update a value that the confirm
        // handler later reads, since captured locals must be effectively final.
        final int[] position = {bean.getFirstPosition()};

        String[] itemsFirst = bean.getFirstItems();
        numberPickerView.setDisplayedValues(itemsFirst);
        numberPickerView.setMinValue(0);
        // Wheel values run from 0 to length-1, so a wheel value is an index into the items array;
        // 24 items give a maximum of 23. The bean's starting position must fall in that range.
        numberPickerView.setMaxValue(itemsFirst.length - 1);
        // The range is set before the value, so the starting index is applied within the new
        // bounds.
        numberPickerView.setValue(position[0]);


        numberPickerView.setOnValueChangedListener(new IValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
            position[0] = newVal;
            }
        });


        DoubleBtnSingleWheelBean.OnClickListener listener = bean.getOnClickListener();
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the cancel button does nothing, and the dialog stays open.
                if (listener != null) {
                    listener.onLeftClick(dialog, v);
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The index passed is the one last recorded by the wheel listener, not a fresh
                    // read of the picker.
                    listener.onRightClick(dialog, v, position[0]);
                }
            }
        });
        return view;
    }


    public static View makeDoubleBtnDoubleWheelView(Context context, DoubleBtnDoubleWheelBean bean, Dialog dialog) {
        View view = View.inflate(context, R.layout.layout_double_btn_double_wheel, null);
        NumberPickerView numberPickerView = view.findViewById(R.id.npv_first);
        NumberPickerView numberPickerView2 = view.findViewById(R.id.npv_second);
        TextView btnLeft = view.findViewById(R.id.btn_cancel);
        TextView btnRight = view.findViewById(R.id.btn_sure);

        // Index 0 tracks the first wheel and index 1 the second.
        final int[] position = {bean.getFirstPosition(), bean.getSecondPosition()};
        String[] itemsFirst = bean.getFirstItems();
        String[] itemsSecond = bean.getSecondItems();
        numberPickerView.setDisplayedValues(itemsFirst);
        numberPickerView.setMinValue(0);
        numberPickerView.setMaxValue(itemsFirst.length - 1);
        numberPickerView.setValue(position[0]);
        numberPickerView2.setDisplayedValues(itemsSecond);
        numberPickerView2.setMinValue(0);
        numberPickerView2.setMaxValue(itemsSecond.length - 1);
        numberPickerView2.setValue(position[1]);

        DoubleBtnDoubleWheelBean.OnClickListener listener = bean.getOnClickListener();
        numberPickerView.setOnValueChangedListener(new IValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                position[0] = newVal;
                // Equal old and new values do not notify the listener. Otherwise it gets the
                // second picker, the new first index and the current second index, so it can
                // reload or reposition the second wheel.
                if (oldVal != newVal) {
                    listener.onFirstChange(numberPickerView2,newVal,  position[1]);
                }
            }
        });

        numberPickerView2.setOnValueChangedListener(new IValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // The second wheel only records its index; nothing depends on it.
                position[1] = newVal;
            }
        });
        
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick(dialog, v);
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Both indexes reach the listener as they were last recorded.
                    listener.onRightClick(dialog, v, position[0], position[1]);
                }
            }
        });
        return view;
    }


    // currentType: 0 while the start time is edited, 1 while the end time is edited
    private static int startHourPosition, startMinutePosition, endHourPosition, endMinutePosition,currentType;
    /**
     * Two wheels edit either the start or the end time, chosen by currentType. Tapping the start
     * or end label switches the mode and reloads the wheels with that time's saved indexes.
     * Confirm checks that start is not after end before calling the listener.
     */
    public static View makeBottomDoubleBtnDoubleWheelView(final Context context, DoubleBtnDoubleWheelBean bean, final Dialog dialog) {
        View view = View.inflate(context, R.layout.layout_bottom_double_btn_double_wheel, null);
        final NumberPickerView numberPickerView = view.findViewById(R.id.npv_first);
        final NumberPickerView numberPickerView2 = view.findViewById(R.id.npv_second);
        TextView btnLeft = view.findViewById(R.id.btn_cancel);
        TextView btnRight = view.findViewById(R.id.btn_sure);

        final TextView tvStartTime = view.findViewById(R.id.tv_start_time);
        final TextView tvEndTime = view.findViewById(R.id.tv_end_time);

        // All four positions and the mode are reset on each build. The wheels start out
        // showing the start time.
        currentType = 0;
        // Positions from the bean seed both times: the first and second positions for start, and
        // the end positions for end.
        startHourPosition = bean.getFirstPosition();
        startMinutePosition = bean.getSecondPosition();
        endHourPosition =bean.getEndHourPosition() ;
        endMinutePosition =  bean.getEndMinutePosition();

        String[] itemsFirst = bean.getFirstItems();
        String[] itemsSecond = bean.getSecondItems();
        numberPickerView.setDisplayedValues(itemsFirst);
        numberPickerView.setMinValue(0);
        numberPickerView.setMaxValue(itemsFirst.length - 1);
        // Because currentType is 0, the wheels first show the start time.
        numberPickerView.setValue(startHourPosition);
        numberPickerView2.setDisplayedValues(itemsSecond);
        numberPickerView2.setMinValue(0);
        numberPickerView2.setMaxValue(itemsSecond.length - 1);
        numberPickerView2.setValue(startMinutePosition);

        final DoubleBtnDoubleWheelBean.OnClickListener listener = bean.getOnClickListener();
        numberPickerView.setOnValueChangedListener(new IValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {

                // A first-wheel move is stored as the hour of whichever time is being edited.
                if (currentType == 0){
                    startHourPosition = newVal;
                }else {
                    endHourPosition = newVal ;
                }
                if (oldVal != newVal) {
                    // The listener gets the minute index of the time being edited, start or end,
                    // to pair with the new hour.
                    listener.onFirstChange(numberPickerView2, newVal, currentType == 0 ? startMinutePosition : endMinutePosition);
                }
            }
        });

        numberPickerView2.setOnValueChangedListener(new IValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // Second-wheel moves likewise update the minute of the time being edited.
                if (currentType == 0){
                    startMinutePosition = newVal;
                }else {
                    endMinutePosition = newVal ;
                }
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick(dialog, v);
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check compares indexes, not displayed strings, hour first and then minute.
                // Start 9/30 with end 9/15 has equal hours and 30 > 15, so it shows the toast;
                // start 10/00 with end 9/59 fails on the hour alone. When it fails, the listener
                // is not called and the dialog stays.
                if (startHourPosition > endHourPosition){
                    ToastUtils.show("开始时间不能大于结束时间");
                }else if (startHourPosition == endHourPosition && startMinutePosition>endMinutePosition){
                    ToastUtils.show("开始时间不能大于结束时间");
                }else {
                    if (listener != null) {
                        // Only an ordered pair reaches the listener, as four indexes: start hour,
                        // start minute, end hour, end minute.
                        listener.onRightClick(dialog, v, startHourPosition, startMinutePosition,endHourPosition,endMinutePosition );
                    }
                }
            }
        });

        tvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "#565656" is an opaque gray for the active label; "#80565656" is the same gray
                // with alpha 0x80, about half opacity, for the inactive one.
                tvStartTime.setTextColor(Color.parseColor("#565656"));
                tvEndTime.setTextColor(Color.parseColor("#80565656"));
                // The mode switches before the wheels are set, so any change callback that
                // setValue triggers writes into the start fields.
                currentType = 0;
                numberPickerView.setValue(startHourPosition);
                numberPickerView2.setValue(startMinutePosition);
            }
        });

        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvEndTime.setTextColor(Color.parseColor("#565656"));
                tvStartTime.setTextColor(Color.parseColor("#80565656"));
                // As with the start label, the mode changes first so wheel updates go into the end
                // fields.
                currentType = 1;

                numberPickerView.setValue(endHourPosition);
                numberPickerView2.setValue(endMinutePosition);

            }
        });
        return view;
    }




    /**
     * Three wheels, where moving the first or second wheel lets the listener adjust the dependent
     * wheels. The confirm button reports all three indexes.
     */
    public static View makeDoubleBtnThreeWheelView(Context context, DoubleBtnThreeWheelBean bean, Dialog dialog) {
        View view = View.inflate(context, R.layout.layout_double_btn_three_wheel, null);
        NumberPickerView numberPickerView = view.findViewById(R.id.npv_first);
        NumberPickerView numberPickerView2 = view.findViewById(R.id.npv_second);
        NumberPickerView numberPickerView3 = view.findViewById(R.id.npv_third);
        TextView btnLeft = view.findViewById(R.id.btn_cancel);
        TextView btnRight = view.findViewById(R.id.btn_sure);

        // Indexes 0, 1 and 2 track the first, second and third wheels.
        final int[] position = {bean.getFirstPosition(), bean.getSecondPosition(), bean.getThirdPosition()};

        String[] itemsFirst = bean.getFirstItems();
        String[] itemsSecond = bean.getSecondItems();
        String[] itemsThird = bean.getThirdItems();
        numberPickerView.setDisplayedValues(itemsFirst);
        numberPickerView.setMinValue(0);
        numberPickerView.setMaxValue(itemsFirst.length - 1);
        numberPickerView.setValue(position[0]);
        numberPickerView2.setDisplayedValues(itemsSecond);
        numberPickerView2.setMinValue(0);
        numberPickerView2.setMaxValue(itemsSecond.length - 1);
        numberPickerView2.setValue(position[1]);
        numberPickerView3.setDisplayedValues(itemsThird);
        numberPickerView3.setMinValue(0);
        numberPickerView3.setMaxValue(itemsThird.length - 1);
        numberPickerView3.setValue(position[2]);

        DoubleBtnThreeWheelBean.OnClickListener listener = bean.getOnClickListener();
        numberPickerView.setOnValueChangedListener(new IValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                position[0] = newVal;
                if (oldVal != newVal) {
                    // On a real change of the first wheel, the listener receives the second and
                    // third pickers and all three current indexes, with the new first index.
                    listener.onFirstSecondChange(numberPickerView2,numberPickerView3,newVal, position[1], position[2]);
                }
            }
        });

        numberPickerView2.setOnValueChangedListener(new IValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                position[1] = newVal;
                if (oldVal != newVal) {
                    // A second-wheel change passes the same two pickers, with the new second
                    // index, so the listener can reload the third wheel.
                    listener.onFirstSecondChange(numberPickerView2,numberPickerView3,position[0],newVal, position[2]);
                }
            }
        });

        numberPickerView3.setOnValueChangedListener(new IValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // The third wheel only records its index.
                position[2] = newVal;
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick(dialog, v);
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Confirm passes the three indexes last recorded, in wheel order.
                    listener.onRightClick(dialog, v, position[0], position[1], position[2]);

                }
            }
        });
        return view;
    }






}
