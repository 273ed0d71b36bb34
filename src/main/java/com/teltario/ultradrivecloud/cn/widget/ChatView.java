/*
 * Floating button view added straight to the activity's window manager rather than placed in a
 * layout. The constructor sizes it by screen density, attaches it hidden at the right edge and
 * routes clicks to one callback. Touch handling turns drags past a threshold into window moves and
 * suppresses the click on release. show and hide only toggle visibility, while destory removes the
 * window.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calvemex.library.utils.LogUtils;

public class ChatView extends RelativeLayout {
    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;
    private float mTouchStartX;
    private float mTouchStartY;
    private float x;
    private float y;
    /**
     * Side length in pixels of the square window, chosen by sizeForDensity. A quarter of it is
     * also the drag threshold.
     */
    private int viewSize;

    /**
     * True once the current gesture has moved far enough to count as a drag. It is reset on every
     * ACTION_UP.
     */
    private boolean isScroll;
    private int screenWidth, screenHeight;

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int TOP = 3;
    private static final int BUTTOM = 4;


    public ChatView(Activity context) {
        super(context);
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = context.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        int densityDpi = dm.densityDpi;
        viewSize = sizeForDensity(densityDpi);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.width = viewSize;
        wmParams.height = viewSize;
        // Initial vertical offset is half of the screen height plus the density bucket value. For
        // example, a 1920 px screen at 320 dpi gives (1920 + 500) >> 1 = 1210 px from the top.
        int y = getY(densityDpi);
        wmParams.y = (screenHeight + y) >> 1;
        // The view is attached before it is hidden, so it stays in the window manager until
        // destory removes it.
        wm.addView(ChatView.this, wmParams);
        hide();
        setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick();
            }
        });
    }

    private onClickListener mOnClickListener;

    public void setOnClickListener(onClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface onClickListener {
        void onClick();
    }

    public void show() {
        if (isShown()) {
            return;
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void destory() {
        hide();
        wm.removeViewImmediate(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getRawX();
        y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isScroll) {
                    updateViewPosition();
                    isScroll = true;
                } else {
                    // The drag threshold is viewSize / 4 in integer pixels, for example 106 / 4 =
                    // 26. A finger that moves 27 px on either axis starts moving the window.
                    if (Math.abs(mTouchStartX - event.getX()) > viewSize / 4 || Math.abs(mTouchStartY - event.getY()) > viewSize / 4) {
                        updateViewPosition();
                        isScroll = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isScroll) {
                    autoView();
                    // A drag ends as a cancel, so the base handling performs no click.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                isScroll = false;
                mTouchStartX = mTouchStartY = 0;
                break;
        }
        return super.onTouchEvent(event);
    }

    private void autoView() {
        final int[] location = new int[2];
        getLocationOnScreen(location);
    }


    /**
     * Sets one coordinate per call: TOP and BUTTOM change y, and LEFT and RIGHT set x to 0 or
     * screenWidth - viewSize, measured from the gravity edge. Any other value still reapplies the
     * current params.
     */
    private void updateViewPosition(int positon) {
        switch (positon) {
            case ChatView.BUTTOM:
                wmParams.y = screenHeight - viewSize;
                break;
            case ChatView.LEFT:
                wmParams.x = 0;
                break;
            case ChatView.RIGHT:
                wmParams.x = screenWidth - viewSize;
                break;
            case ChatView.TOP:
                wmParams.y = 0;
                break;
        }
        wm.updateViewLayout(ChatView.this, wmParams);
    }

    private void updateViewPosition() {
        // With RIGHT gravity, x counts leftward from the right screen edge, so the offset is
        // screen width minus the raw finger x, for example 1080 - 900 = 180.
        wmParams.x = (int) (screenWidth - x);
        LogUtils.d("move------------>", x + "----->" + mTouchStartX);
        // Subtracts the touch offset inside the view and a twenty-fifth of the screen height. For
        // example, raw y 1000, offset 40 and height 1920 give 1000 - 40 - 76 = 884.
        wmParams.y = (int) (y - mTouchStartY - (screenHeight / 25));
        wm.updateViewLayout(ChatView.this, wmParams);
    }

    /**
     * Maps density buckets of up to 120, 160, 240 and 320 dpi, and anything above, to fixed sizes
     * of 46, 58, 82, 106 and 145 px.
     */
    private int sizeForDensity(int densityDpi) {
        int size;
        if (densityDpi <= 120) {
            size = 46;
        } else if (densityDpi <= 160) {
            size = 58;
        } else if (densityDpi <= 240) {
            size = 82;
        } else if (densityDpi <= 320) {
            size = 106;
        } else {
            size = 145;
        }
        return size;
    }

    /**
     * Uses the same buckets as sizeForDensity(); the result only feeds the initial y position.
     */
    private int getY(int densityDpi) {
        int y;
        if (densityDpi <= 120) {
            y = 200;
        } else if (densityDpi <= 160) {
            y = 300;
        } else if (densityDpi <= 240) {
            y = 400;
        } else if (densityDpi <= 320) {
            y = 500;
        } else {
            y = 750;
        }
        return y;
    }


}
