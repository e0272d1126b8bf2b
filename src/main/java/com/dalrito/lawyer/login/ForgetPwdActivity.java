/*
 * Supplies the app's endpoints and callbacks to the framework's password-reset screen: the wait
 * dialog is shown before the reset request, and the response decides whether the screen closes.
 * The reset and SMS code URLs both come from the app's Protocol.
 */
package com.dalrito.lawyer.login;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密碼Activity
 */
public class ForgetPwdActivity extends com.dalrito.lawyerframe.modules.login.ForgetPwdActivity {
    @Override
    public void priorSetPwd() {
        showWaitDialog();
    }

    @Override
    public String getForgetPwdUrl() {
        return Protocol.RESETPWD;
    }

    @Override
    public BaseFunctionActivity.RequestResult getRequestResult() {
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                // The dialog is hidden first, so it closes whatever the body holds. Only an
                // err.code of 0 closes this screen by class name and shows the success toast. Any
                // other code leaves the screen open with no message.
                hideWaitDialog();
                int code=0;
                try {
                    JSONObject jsonObject  = new JSONObject(result);
                    code= jsonObject.optJSONObject("err").optInt("code");
                    if(code==0){
                        closeActivity(ForgetPwdActivity.class.getName());
                        showToast(R.string.repwd_success);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
}
