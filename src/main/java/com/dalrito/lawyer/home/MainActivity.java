/*
 * Hosts the four-tab home screen: each getPageN supplies the page for one tab to the BaseMainPage
 * frame, and onCreate can jump to a tab named by the launching intent. On creation it also fetches
 * unread-marker data for the logged-in lawyer. When that request succeeds, it hands the JSON to
 * MessageSubject, which tab items such as the personal-center one read to draw their red badges.
 */
package com.dalrito.lawyer.home;

import android.content.Intent;
import android.os.Bundle;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.home.PersonalCenter.PersonalCenterPage;
import com.dalrito.lawyer.home.main.MainPage;
import com.dalrito.lawyer.home.message.MessagePage;
import com.dalrito.lawyer.home.question.QuestionPage;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.modules.mainpage.AbstractPage;
import com.dalrito.lawyerframe.modules.mainpage.BaseMainPage;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.push.MessageSubject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseMainPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Called before the tab is chosen. It returns at once, without a request, when no lawyer
        // id is stored.
        getRed();
        // -1 is the default when the launcher passed no "position" extra, and it makes setPosition
        // do nothing.
        int position = intent.getIntExtra("position",-1);
        MyUtils.log(MainActivity.class, "posiotn="+position);
        setPosition(position);
    }

    private void setPosition(int posiotn) {
        // Values 1 to 4 pick the matching handler, e.g. 3 calls item3click. Any other value,
        // including 0, falls through the switch and changes nothing.
        if(-1!=posiotn){
            switch (posiotn) {
                case 1:
                    item1click();
                    break;
                case 2:
                    item2click();
                    break;
                case 3:
                    item3click();
                    break;
                case 4:
                    item4click();
                    break;
            }
        }
    }

    @Override
    public AbstractPage getPage1() {
        return new MainPage(this);
    }

    @Override
    public AbstractPage getPage2() {
        return new MessagePage(this);
    }

    @Override
    public AbstractPage getPage3() {
        return new QuestionPage(this);
    }

    @Override
    public AbstractPage getPage4() {
        return new PersonalCenterPage(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    private void getRed(){
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        if (MyUtils.isEmpty(lawyerId))return;
        String url = Protocol.GETRED;
        HashMap<String, String> map = new HashMap<>();
        map.put("lawyerId",lawyerId);
        // Only a response whose err.code is 0 is stored, and the whole response object is saved
        // rather than a part of it. Error replies are ignored, so nothing already held in
        // MessageSubject is replaced.
        doRequestJsonNoDealResult(url, map, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject errObj = jsonObject.optJSONObject("err");
                    int code=errObj.optInt("code");
                    if(code==0){
                        MessageSubject.getInstance().saveData(MainActivity.this,jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String msg) {

            }
        });

    }

}
