package com.dalrito.lawyerframe.modules.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the chat screen. The window shrinks when the soft keyboard opens and grows back
 * when it closes; this layout reports both from its size changes.
 */
public class MyResizeListenerLayout extends RelativeLayout {

    /** Smaller height changes (e.g. a bar appearing) are not taken for the keyboard. */
    private static final int MIN_KEYBOARD_DP = 100;

    public interface OnSoftKeyboardListener {
        void onSoftKeyboardOpen();

        void onSoftKeyboardClose();
    }

    private OnSoftKeyboardListener onSoftKeyboardListener;

    public MyResizeListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener onSoftKeyboardListener) {
        this.onSoftKeyboardListener = onSoftKeyboardListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int minChange = (int) (MIN_KEYBOARD_DP * getResources().getDisplayMetrics().density);
        if (onSoftKeyboardListener == null || oldh == 0 || w != oldw || Math.abs(h - oldh) < minChange) {
            return;
        }
        if (h < oldh) {
            onSoftKeyboardListener.onSoftKeyboardOpen();
        } else {
            onSoftKeyboardListener.onSoftKeyboardClose();
        }
    }
}
