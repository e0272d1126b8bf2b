/*
 * Base for the app's reset-password screen. It lays out SetPwdView with the app's sms url and a
 * confirm button. The subclass supplies the urls, the work done before the request and the reply
 * handling. On confirm, the view checks its input and the four values are read from it. Then
 * priorSetPwd runs and the request goes out with the subclass's callback.
 */
package com.dalrito.lawyerframe.modules.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.HashMap;

/**
 * Reset-password screen on SetPwdView. Posts phoneNo, password (the new one), code and codeId to
 * getForgetPwdUrl().
 */
public abstract class ForgetPwdActivity extends BaseActivity {

    private MyTitle myTitle;
    private SetPwdView setPwdView;
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName("找回密码");
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(ForgetPwdActivity.this.getClass().getName());
            }
        });
        setPwdView = (SetPwdView) findViewById(R.id.setPwdView);
        setPwdView.updateView(this);
        // getSmsUrl is called here, inside onCreate, so a subclass must be able to answer it that
        // early.
        setPwdView.setSmsUrl(getSmsUrl());
        setPwdView.setMyOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the code request is sent by SetPwdView itself
            }
        }, getClass());
        setPwdView.hintInviteCode();
        submitBtn = (Button) findViewById(R.id.submitBtn);
        submitBtn.setText("确定");
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPwd();
            }
        });
    }

    private void setPwd() {
        // When the view's check fails, nothing is sent and priorSetPwd is not called.
        if (!setPwdView.isRightData()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phoneNo", setPwdView.getPhoneStr());
        params.put("password", setPwdView.getPwdEtStr());
        params.put("code", setPwdView.getVerifyCodeStr());
        // Appending "" turns the id into its string form, whatever its type.
        params.put("codeId", setPwdView.getCodeId() + "");
        priorSetPwd();
        // The callback from getRequestResult gets the reply as it is. This class neither hides a
        // dialog nor closes the screen afterwards.
        doRequestJson(getForgetPwdUrl(), params, getRequestResult());
    }

    /**
     * Called just before the request is sent.
     */
    public abstract void priorSetPwd();

    public abstract String getForgetPwdUrl();

    public abstract BaseFunctionActivity.RequestResult getRequestResult();

    public abstract String getSmsUrl();
}
