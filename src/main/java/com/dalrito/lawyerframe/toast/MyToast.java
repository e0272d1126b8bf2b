/*
 * Static shortcuts that hand their arguments straight to Toast.makeText. The returned toast still
 * needs show().
 */
package com.dalrito.lawyerframe.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * The framework's toast.
 */
public class MyToast {

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
