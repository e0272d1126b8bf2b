/*
 * Confirm dialog showing the given text with cancel and OK buttons, which a touch outside it does
 * not close.
 */
package com.dalrito.lawyerframe.mydialog.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.mydialog.MyBasicDialog;

public class ComfirDialog extends MyBasicDialog   {

    private Button cancleBtn, okBtn;
    private TextView contentTv;

    public ComfirDialog(BaseActivity context,String content,View.OnClickListener canclerListener,View.OnClickListener okListener) {
        super(context);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_comfirm);
        cancleBtn = (Button)findViewById(R.id.cancelBtn);
        okBtn = (Button)findViewById(R.id.okBtn);
        contentTv = (TextView) findViewById(R.id.contentTv);

        contentTv.setText(content);

        // A null listener leaves that button with no click handler, so tapping it neither acts nor
        // dismisses the dialog.
        if(canclerListener != null){
            cancleBtn.setOnClickListener(canclerListener);
        }

        if(okListener != null){
            okBtn.setOnClickListener(okListener);
        }

    }



}
