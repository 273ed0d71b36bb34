/*
 * Builds the labels for an hour-and-minute picker and wraps them in a DoubleBtnDoubleWheelBean,
 * together with current and tie hour and minute values and localized cancel and confirm texts.
 * Hours fill indices 0 to 23 and minutes fill 0 to 59, so a wheel index equals the value it shows.
 * setListener stores a listener and installs a forwarding listener on the wheel bean, which reads
 * the stored field at click time. The other setters pass texts and positions straight through to
 * the wheel bean.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.util.TypeUtil;
import com.teltario.ultradrivecloud.cn.widget.numberpicker.view.NumberPickerView;

public class TimeSelectBean extends BaseDialogBean {
    /**
     * Sized 24 and 60 here, and filled in the constructor before the wheel bean receives them.
     */
    private String[] hours = new String[24];
    private String[] minutes = new String[60];
    private OnClickListener listener;
    private DoubleBtnDoubleWheelBean wheelBean;

    public TimeSelectBean(Context context, int curHour, int curMin, int tieHour, int tieMin) {
        // When TypeUtil.isZhLanguage is true, each label is a number followed by a localized unit
        // string. Otherwise each label is a zero-padded two-digit number.
        if (TypeUtil.isZhLanguage(context)) {
            initData(context);
        } else {
            initI18NData();
        }
        String cancelText = context.getResources().getString(R.string.text_cancel);
        String confirmText = context.getResources().getString(R.string.sure);
        wheelBean = new DoubleBtnDoubleWheelBean(hours, minutes, curHour, curMin, tieHour, tieMin, cancelText, confirmText);
    }

    private void initData(Context context) {
        for (int i = 0; i <= 23; i++) {
            // The label is the unpadded number followed by the R.string.hour text, so index 5
            // gives "5" plus that text.
            hours[i] = i + context.getResources().getString(R.string.hour);
        }
        for (int i = 0; i <= 59; i++) {
            minutes[i] = i + context.getResources().getString(R.string.minute);
        }
    }

    private void initI18NData() {
        for (int i = 0; i <= 23; i++) {
            // Pads single digits to two characters: 0 gives "00", 7 gives "07", and 15 stays "15".
            if (i == 0) {
                hours[i] = "00";
            } else if (i > 0 && i < 10) {
                hours[i] = "0" + i;
            } else {
                hours[i] = "" + i;
            }
        }
        for (int i = 0; i <= 59; i++) {
            if (i == 0) {
                minutes[i] = "00";
            } else if (i > 0 && i < 10) {
                minutes[i] = "0" + i;
            } else {
                minutes[i] = "" + i;
            }
        }
    }


    /**
     * Only stores the listener. The wheel bean's forwarding listener is installed by setListener,
     * and once it is in place, replacing the field here redirects later clicks.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.listener = onClickListener;
    }

    public void setLeftText(CharSequence leftText) {
        wheelBean.setLeftText(leftText);
    }

    public void setRightText(CharSequence rightText) {
        wheelBean.setRightText(rightText);
    }

    /**
     * The hour maps straight to the first wheel index, so 7 selects the eighth label, "07" on the
     * padded path.
     */
    public void setCurrentHour(int hour) {
        wheelBean.setFirstPosition(hour);
    }

    public void setCurrentMin(int min) {
        wheelBean.setSecondPosition(min);
    }

    public OnClickListener getListener() {
        return listener;
    }

    public DoubleBtnDoubleWheelBean getWheelBean() {
        return wheelBean;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
        // Every callback except onFirstChange is forwarded to the current listener when that
        // listener is not null. First-wheel changes are ignored here.
        wheelBean.setOnClickListener(new DoubleBtnDoubleWheelBean.OnClickListener() {
            @Override
            public void onLeftClick(Dialog dialog, View v) {
                if (TimeSelectBean.this.listener != null) {
                    TimeSelectBean.this.listener.onLeftClick(dialog, v);
                }
            }

            @Override
            public void onRightClick(Dialog dialog, View v, int firstPosition, int secondPosition) {
                if (TimeSelectBean.this.listener != null) {
                    TimeSelectBean.this.listener.onRightClick(dialog, v, firstPosition, secondPosition);
                }
            }

            @Override
            public void onRightClick(Dialog dialog, View v, int currentHour, int currentMin, int tieHour, int tieMin) {
                if (TimeSelectBean.this.listener != null) {
                    TimeSelectBean.this.listener.onRightClick(dialog, v, currentHour, currentMin, tieHour, tieMin);
                }
            }

            @Override
            public void onFirstChange(NumberPickerView secondPicker, int firstPosition, int secondPosition) {

            }
        });
    }

    public interface OnClickListener {
        void onLeftClick(Dialog dialog, View v);

        void onRightClick(Dialog dialog, View v, int firstPosition, int secondPosition);

        void onRightClick(Dialog dialog, View v, int currentHour, int currentMin, int tieHour, int tieMin);
    }
}
