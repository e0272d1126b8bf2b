/*
 * Wait dialog with the dialog_wait layout in the base Dialog_Legend style, which a touch outside
 * it does not close.
 */
package com.dalrito.lawyerframe.mydialog.dialog;

import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.mydialog.MyBasicDialog;

public class WaitDialog extends MyBasicDialog {

	public WaitDialog(BaseFunctionActivity context) {
		super(context);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_wait);
	}

}
