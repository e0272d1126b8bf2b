/*
 * Base for the app's sign-in screen. onCreate wires the login button and the two links to one
 * onClick and lets the subclass set the icon. login checks the phone and password, runs
 * priorLogin, and sends the request with a wrapper around the subclass's callback. On success the
 * wrapper records the phone in the preferences and passes the reply on. Then, if
 * loginSuccessedStartClass names a screen, it opens that screen and closes this one. Errors go
 * straight to the subclass's callback.
 */
package com.dalrito.lawyerframe.modules.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.network.volley.VolleyError;

import java.util.HashMap;

/**
 * Sign-in screen: phone and password, posted as phoneNo and password to getLoginUrl(). The app
 * supplies the url, the icon and what happens with the reply; the links open the app's
 * <package>.login.RegisterActivity and ForgetPwdActivity.
 */
public abstract class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView longinIconIv;
    private EditText phoneEt;
    private EditText pwdEt;
    private Button loginBtn;
    private TextView registerTv;
    private TextView forgetPwdTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        longinIconIv = (ImageView) findViewById(R.id.longinIconIv);
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        pwdEt = (EditText) findViewById(R.id.pwdEt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        registerTv = (TextView) findViewById(R.id.registerTv);
        forgetPwdTv = (TextView) findViewById(R.id.forgetPwdTv);
        loginBtn.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        forgetPwdTv.setOnClickListener(this);
        // Called last, after every view is found and wired.
        onSetLonginIconIv(longinIconIv);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in an if chain, and a click from any other view does nothing.
        int id = v.getId();
        if (id == R.id.loginBtn) {
            login();
        } else if (id == R.id.registerTv) {
            startAppActivity(".login.RegisterActivity");
        } else if (id == R.id.forgetPwdTv) {
            startAppActivity(".login.ForgetPwdActivity");
        }
    }

    private void login() {
        final String phone = phoneEt.getText().toString().trim();
        String pwd = pwdEt.getText().toString();
        // Only the ends are trimmed, so inner spaces count: 123 4567 8901 has 13 characters and is
        // refused. The length must be exactly 11.
        if (MyUtils.isEmpty(phone) || phone.length() != 11) {
            showToast(R.string.phone_number_err);
            return;
        }
        // The password is not trimmed and needs at least 6 characters, spaces included. "12345" is
        // refused, while " 12345" is sent.
        if (MyUtils.isEmpty(pwd) || pwd.length() < 6) {
            showToast(R.string.pwd_err_1);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phoneNo", phone);
        params.put("password", pwd);
        // Runs only after both checks pass, just before the request.
        priorLogin();
        // Fetched once per sign-in attempt and kept final for the wrapper, so both callbacks reach
        // the same object.
        final BaseFunctionActivity.RequestResult requestResult = getRequestResult();
        doRequestJson(getLoginUrl(), params, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                // Only a reply with err.code 0 comes here: the phone is the signed-in one.
                Mysharedperferences.getIinstance().setPhoneNo(LoginActivity.this, phone);
                // Runs after the phone is saved, so the subclass's handler can already read it
                // from the preferences.
                requestResult.onResponse(result);
                // Asked only after the subclass's handler has run. A named screen is started
                // before this one is closed.
                Class cls = loginSuccessedStartClass();
                if (cls != null) {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, cls);
                    startActivity(intent);
                    closeActivity(LoginActivity.this.getClass().getName());
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                // Nothing is saved on failure, and the subclass alone handles the error.
                requestResult.onErrResponse(error, result);
            }
        });
    }

    /**
     * The app's screens are found by name under its package, as the framework does for login.
     */
    private void startAppActivity(String name) {
        try {
            Intent intent = new Intent();
            // The class name is the package name plus the suffix, so for a package a.b the suffix
            // .login.RegisterActivity gives a.b.login.RegisterActivity. A missing class is caught
            // and no screen opens.
            intent.setClass(this, Class.forName(getPackageName() + name));
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called just before the request is sent.
     */
    public abstract void priorLogin();

    /**
     * The screen to open after a successful sign-in, or null when getRequestResult() goes on.
     */
    public abstract Class loginSuccessedStartClass();

    public abstract String getLoginUrl();

    public abstract BaseFunctionActivity.RequestResult getRequestResult();

    public abstract void onSetLonginIconIv(ImageView longinIconIv);
}
