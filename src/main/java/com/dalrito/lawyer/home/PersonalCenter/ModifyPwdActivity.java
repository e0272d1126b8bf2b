/*
 * Supplies the server call behind the framework's change-password screen. It posts the lawyer id
 * with the old and new passwords. When the reply's err.code is 0, it shows a success toast and
 * closes the screen.
 */
package com.dalrito.lawyer.home.PersonalCenter;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends com.dalrito.lawyerframe.modules.userInfo.ModifyPwdActivity {
    //实现修改密码的逻辑请求
    @Override
    public void changePwdRequest(String oldPwdStr, String newPwdStr, String newPwdAffirmStr){
         final String url= Protocol.CHANGEPWD;
        HashMap<String, String> map = new HashMap<>();
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        map.put("lawyerId",lawyerId);
        map.put("oldPassword",oldPwdStr);
        map.put("password",newPwdStr);
        showWaitDialog();
        doRequestJson(url, map, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONObject errObj=jsonObject.optJSONObject("err");
                    int code=errObj.optInt("code");
                    // Any other code keeps the screen open with no message; the wait dialog is
                    // still hidden by the call after the try block.
                    if(code==0){
                        hideWaitDialog();
                        showToast(R.string.repwd_success);
                        closeActivity(ModifyPwdActivity.class.getName());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String msg) {
                hideWaitDialog();
            }
        });
    }
}
