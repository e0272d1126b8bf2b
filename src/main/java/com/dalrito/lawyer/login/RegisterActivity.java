/*
 * Adapts the framework registration screen for lawyers: the wait dialog is shown before the
 * request, and the reply is stored as the login profile before the screen finishes. The
 * registration and SMS endpoints both come from the app's Protocol.
 */
package com.dalrito.lawyer.login;

import android.content.Intent;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;

/**
 * 注册Activity
 */
public class RegisterActivity extends com.dalrito.lawyerframe.modules.login.RegisterActivity {
    @Override
    public void priorRegister() {
        showWaitDialog();
    }

    @Override
    public String getRegisterUrl() {
        return Protocol.REGIST;
    }

    @Override
    public BaseFunctionActivity.RequestResult getRequestResult() {
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                hideWaitDialog();
                // The body is saved as-is through LawyerDataManager, so its lawyer id and any
                // token are stored just as after a login. err.code is not checked before saving.
                LawyerDataManager.getInstance().saveData(RegisterActivity.this, result);
                finish();
            }

            @Override
            public void onErrResponse(VolleyError error, String err) {
                hideWaitDialog();
            }
        };
    }

    @Override
    public String getSmsUrl() {
        return Protocol.SMSCODE;
    }

    @Override
    public boolean isLawyer() {
        return true;
    }

    private void startVerifyActivity() {
        closeActivity(RegisterActivity.class.getName(),LoginActivity.class.getName());
        Intent intent = new Intent();
        intent.setClass(RegisterActivity.this, VerifyActivity.class);
        startActivity(intent);
        closeActivity(RegisterActivity.class.getName());
    }
}
