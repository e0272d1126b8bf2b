/*
 * Shows one switch for message notifications and keeps it in step with two stores: a local
 * preference flag "isSelected", and the server, keyed by lawyer id and the Umeng registration id
 * used as device token. onCreate first shows the stored flag on the switch. It then asks the
 * server through getSwitch, whose answer replaces what the switch shows. Each toggle writes the
 * flag first and then sends it with saveSwitch. A failed save turns both the switch and the flag
 * back to the previous value.
 */
package com.dalrito.lawyer.home.PersonalCenter.MessageSetting;

import android.os.Bundle;
import android.view.View;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.swithbutton.SwitchButton;
import com.dalrito.lawyerframe.view.title.MyTitle;
import com.umeng.message.UmengRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSettingActivity extends BaseActivity implements SwitchButton.Listener {
    private SwitchButton switch_btn;
    private MyTitle myTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);

        // The switch must be found before setMyTitle runs, because setMyTitle also sets the
        // switch's own title.
        switch_btn = (SwitchButton)findViewById(R.id.my_btn);
        setMyTitle();
        setSwitch_btn();
        // The listener is attached last, after the stored state has been applied and the server
        // query has been sent.
        switch_btn.setSelectedListener(this);
    }

    private void setMyTitle() {
        myTitle = (MyTitle) findViewById(R.id.title);
        switch_btn.setTitle(getResources().getString(R.string.message_notify));
        myTitle.setTitleName(getResources().getString(R.string.message_setting));
        myTitle.setBackButton(-1,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(MessageSettingActivity.class.getName());
            }
        });
    }

    private void setSwitch_btn(){
        // The key "isSelected" is shared with selected, unSelected and the rollback in saveSwitch.
        boolean isChecked = Mysharedperferences.getIinstance().getBoolean(MessageSettingActivity.this, "isSelected");
        switch_btn.setSelected(isChecked);
        // This local value is only a first guess; getSwitch overwrites the displayed state once
        // the server answers.
        getSwitch();
    }

    @Override
    public void selected() {
        // The local flag is written before the request. If the save on the server fails,
        // saveSwitch puts the switch and the flag back.
        Mysharedperferences.getIinstance().putBoolean(MessageSettingActivity.this, "isSelected", true);
        saveSwitch(true);
    }

    @Override
    public void unSelected() {
        // Mirrors selected: the flag is set to false first, and saveSwitch restores it to true if
        // the request fails.
        Mysharedperferences.getIinstance().putBoolean(MessageSettingActivity.this, "isSelected", false);
        saveSwitch(false);
    }

    public void getSwitch(){
        showWaitDialog();
        final String deviceToken = UmengRegistrar.getRegistrationId(this);
        String url = Protocol.GET_MESSAGE_SWITCH+"?lawyerId="+LawyerDataManager.getInstance().getLawyerId(this)+"&deviceToken="+deviceToken;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getBoolean throws if "isOn" is missing or not a boolean, and the switch then
                    // keeps the locally stored value. The server value changes only the view, not
                    // the stored flag.
                    boolean isOpen = object.getBoolean("isOn");
                    switch_btn.setSelected(isOpen);
                    hideWaitDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                // On a request error the switch keeps the value read from preferences.
                hideWaitDialog();
            }
        });
    }


    public void saveSwitch(final boolean isCheck) {
        showWaitDialog();
        final String deviceToken = UmengRegistrar.getRegistrationId(this);
        // isOn is appended as the text "true" or "false".
        String url = Protocol.SAVE_MESSAGE_SWITCH+"?lawyerId="+LawyerDataManager.getInstance().getLawyerId(this)+"&isOn="+isCheck+"&deviceToken="+deviceToken;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                // The response body is not read; any successful response counts as saved.
                hideWaitDialog();

            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                hideWaitDialog();
                // Rollback example: turning the switch on (isCheck true) and failing leaves both
                // the switch and the flag at false.
                switch_btn.setSelected(!isCheck);
                Mysharedperferences.getIinstance().putBoolean(MessageSettingActivity.this, "isSelected", !isCheck);
            }
        });
    }
}
