/*
 * Base dialog that keeps its owning BaseFunctionActivity in baseActivity for subclasses; without a
 * theme argument it uses the Dialog_Legend style.
 */
package com.dalrito.lawyerframe.mydialog;

import android.app.Dialog;

import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.R;

public class MyBasicDialog extends Dialog {
    protected BaseFunctionActivity baseActivity;
    public MyBasicDialog(BaseFunctionActivity context) {
        super(context, R.style.Dialog_Legend);
        baseActivity = context;
    }

    public MyBasicDialog(BaseFunctionActivity context, int theme) {
        super(context, theme);
        baseActivity = context;
    }



}
