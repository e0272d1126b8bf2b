/*
 * Abstract screen for changing the password. onCreate builds the title with a back button, the
 * three inputs and the OK button, whose click runs submit. Only input that passes submit's checks
 * reaches changePwdRequest, which a subclass implements to send it. A failed check shows a toast
 * and leaves the fields as typed.
 */
package com.dalrito.lawyerframe.modules.userInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.view.title.MyTitle;

/**
 * Password change form: old password, new password and its repetition. Once the input passes the
 * checks, changePwdRequest sends it.
 */
public abstract class ModifyPwdActivity extends BaseActivity {

    private MyTitle myTitle;
    private EditText oldPwdEt;
    private EditText newPwdEt;
    private EditText newPwdAffirmEt;
    private Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName("修改密码");
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(ModifyPwdActivity.this.getClass().getName());
            }
        });
        oldPwdEt = (EditText) findViewById(R.id.oldPwdEt);
        newPwdEt = (EditText) findViewById(R.id.newPwdEt);
        newPwdAffirmEt = (EditText) findViewById(R.id.newPwdAffirmEt);
        okBtn = (Button) findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Checks in order, stopping at the first failure: old password given, new password of at
     * least 6 characters, repetition equal to it.
     */
    private void submit() {
        String oldPwdStr = oldPwdEt.getText().toString();
        String newPwdStr = newPwdEt.getText().toString();
        String newPwdAffirmStr = newPwdAffirmEt.getText().toString();
        if (MyUtils.isEmpty(oldPwdStr)) {
            showToast("请输入原密码");
            return;
        }
        // The empty check comes before the length check. A 5-character entry such as "abc12" fails
        // here with pwd_err_1.
        if (MyUtils.isEmpty(newPwdStr) || newPwdStr.length() < 6) {
            showToast(R.string.pwd_err_1);
            return;
        }
        // This check is reached only with a new password of at least 6 characters. For example,
        // "abc123" against a repetition "abc124" shows pwd_err_2.
        if (!MyUtils.strIsEqual(newPwdStr, newPwdAffirmStr)) {
            showToast(R.string.pwd_err_2);
            return;
        }
        // This line is reached only when all three checks pass. No wait dialog is shown here, so
        // the subclass decides how to show progress.
        changePwdRequest(oldPwdStr, newPwdStr, newPwdAffirmStr);
    }

    /**
     * The repetition is passed as well, even though it has already been compared with newPwdStr.
     */
    public abstract void changePwdRequest(String oldPwdStr, String newPwdStr, String newPwdAffirmStr);
}
