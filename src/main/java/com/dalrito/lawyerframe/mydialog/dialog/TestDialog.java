/*
 * Dialog that shows the dialog_test layout in the base Dialog_Legend style and ignores touches
 * outside it.
 */
package com.dalrito.lawyerframe.mydialog.dialog;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.mydialog.MyBasicDialog;

public class TestDialog extends MyBasicDialog {

    public TestDialog(BaseActivity context) {
        super(context);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_test);
    }

}
