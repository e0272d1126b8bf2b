/*
 * Abstract registration screen: a subclass supplies the SMS and register URLs, the result
 * callback, a hook run before sending and whether the invite code row shows. onCreate wires the
 * title, the SetPwdView form and the submit button. A tap on submit runs register(), which stops
 * unless the form passes isRightData(), builds the parameter map, calls priorRegister() and posts
 * through doRequestJson. On success the phone is saved in the preferences before the subclass's
 * callback sees the reply; errors go to that callback unchanged.
 */
package com.dalrito.lawyerframe.modules.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.HashMap;

/**
 * Register screen on SetPwdView. Posts phoneNo, password, code, codeId (and inviteCode when one is
 * typed) to getRegisterUrl(). A lawyer may type an invite code.
 */
public abstract class RegisterActivity extends BaseActivity {

    private MyTitle myTitle;
    private SetPwdView setPwdView;
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName("注册");
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getClass() here is the runtime subclass, so the name passed is the concrete
                // screen's, not RegisterActivity's.
                closeActivity(RegisterActivity.this.getClass().getName());
            }
        });
        setPwdView = (SetPwdView) findViewById(R.id.setPwdView);
        setPwdView.updateView(this);
        setPwdView.setSmsUrl(getSmsUrl());
        // getClass() also passes the concrete subclass, not RegisterActivity itself.
        setPwdView.setMyOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the code request is sent by SetPwdView itself
            }
        }, getClass());
        if (isLawyer()) {
            setPwdView.visibleInviteCode();
        } else {
            setPwdView.hintInviteCode();
        }
        submitBtn = (Button) findViewById(R.id.submitBtn);
        submitBtn.setText("注册");
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        if (!setPwdView.isRightData()) {
            return;
        }
        final String phone = setPwdView.getPhoneStr();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phoneNo", phone);
        params.put("password", setPwdView.getPwdEtStr());
        params.put("code", setPwdView.getVerifyCodeStr());
        // Concatenating with "" sends the code id as text, e.g. 42 becomes "42".
        params.put("codeId", setPwdView.getCodeId() + "");
        // Only a lawyer with a non-empty invite code sends the key; otherwise "inviteCode" is
        // absent from the map rather than empty.
        if (isLawyer() && !MyUtils.isEmpty(setPwdView.getInviteCode())) {
            params.put("inviteCode", setPwdView.getInviteCode());
        }
        // The hook runs only after the form passed its check, so a rejected form never triggers
        // it.
        priorRegister();
        // The callback is fetched once per submit, before sending, and held final so the anonymous
        // class below can use it.
        final BaseFunctionActivity.RequestResult requestResult = getRequestResult();
        doRequestJson(getRegisterUrl(), params, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                // The new account is signed in with this phone.
                Mysharedperferences.getIinstance().setPhoneNo(RegisterActivity.this, phone);
                // The phone is stored before the subclass callback runs, so that callback can
                // already read it.
                requestResult.onResponse(result);
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                // Nothing is stored on failure; the subclass decides what to show.
                requestResult.onErrResponse(error, result);
            }
        });
    }

    /**
     * Called just before the request is sent.
     */
    public abstract void priorRegister();

    /**
     * Read again on each submit.
     */
    public abstract String getRegisterUrl();

    public abstract BaseFunctionActivity.RequestResult getRequestResult();

    /**
     * Handed to SetPwdView once, in onCreate.
     */
    public abstract String getSmsUrl();

    /**
     * True shows the invite code row.
     */
    public abstract boolean isLawyer();
}
