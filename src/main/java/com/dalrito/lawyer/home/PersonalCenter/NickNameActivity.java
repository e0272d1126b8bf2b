/*
 * Reuses the framework's nickname-editing screen to edit the lawyer's personal introduction.
 * isLawyer returns true, the hint comes from the locally stored name tip, and submission posts the
 * text as introduce. When the reply's err.code is 0, the text is stored through setNameTip, a
 * toast is shown and the screen closes.
 */
package com.dalrito.lawyer.home.PersonalCenter;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.home.main.MainPageDataManage;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NickNameActivity extends com.dalrito.lawyerframe.modules.userInfo.NickNameActivity {


    @Override
    public boolean isLawyer() {
        return true;
    }

    //提交律师个人描述
    @Override
    public void changeNameRequest(final String name){
        String url= Protocol.LAWYER_INTRODUCT;
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        HashMap<String ,String > params=new HashMap<>();
        params.put("lawyerId",lawyerId);
        params.put("introduce",name);
        doRequestJson(url, params, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONObject errObj=jsonObject.optJSONObject("err");
                    int code=errObj.optInt("code");
                    if(code==0){
                        // Stored locally only after the server has accepted the text.
                        saveChangeIntroduct(name);
                        showToast("提交成功");
                        hideWaitDialog();
                        closeActivity(NickNameActivity.class.getName());
                    }

                } catch (JSONException e) {
                    hideWaitDialog();
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrResponse(VolleyError error, String msg) {
               hideWaitDialog();
            }
        });
    }

    @Override
    public String getHintText(){
        return MainPageDataManage.getInstance().getLawyerNameTip(this);
    }

    //保存律师个人描述，暂用昵称字段
    private void saveChangeIntroduct(String name) {
       MainPageDataManage.getInstance().setNameTip(this,name);
    }

}
