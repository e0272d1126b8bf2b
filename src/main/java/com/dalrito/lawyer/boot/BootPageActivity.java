/*
 * Shows the splash image, then picks the next screen from the stored lawyer id and status and from
 * the server's replies. With a stored id and status 0, it fetches the home page, saves it, and
 * branches on the returned status: 0 opens the main screen, 2 opens login, and any other value
 * first fetches verification data before opening the verify screen. Every outcome is posted to
 * myHandler with a 3000 ms delay. Any failed request or non-zero "err.code" falls back to login.
 * The ad list is fetched only after a successful home page, only to cache it, and never affects
 * navigation.
 */
package com.dalrito.lawyer.boot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.home.MainActivity;
import com.dalrito.lawyer.home.main.LawyerEntity;
import com.dalrito.lawyer.home.main.MainPageDataManage;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyer.login.LoginActivity;
import com.dalrito.lawyer.login.VerifyActivity;
import com.dalrito.lawyer.login.VerifyDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.network.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class BootPageActivity extends BaseActivity {
    private ImageView startIocnIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPush();
        setContentView(R.layout.activity_boot_page);
        startIocnIv = (ImageView) findViewById(R.id.startIocnIv);
        startIocnIv.setImageResource(R.drawable.start_icon_l);

        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        int status = LawyerDataManager.getInstance().getStatus(this);
        // Only a stored, non-empty id with status 0 is checked with the server; a missing id or
        // any other stored status, such as 2, goes to login after 3 s without a request.
        if (!MyUtils.isEmpty(lawyerId) && status == 0) {
            requestHomePageData(lawyerId);
        } else {
            myHandler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    // 1：首页，2：登录页，3：认证页
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each path through this class posts exactly one of these codes, and each start method
            // closes this splash once it has launched the next screen.
            switch (msg.what) {
                case 1:
                    startMainActivity();
                    break;
                case 2:
                    startLoginActivity();
                    break;
                case 3:
                    startVerifyActivity();
                    break;
                default:
                    break;
            }
        }
    };

    private void requestHomeAdList(String lawyerId) {
        // The id is appended unencoded, and the reply is stored only when err.code is 0, so a
        // failed list leaves whatever MainPageDataManage already holds untouched.
        String url = Protocol.GET_ADLIST + "?lawyerId=" + lawyerId;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optJSONObject("err").optInt("code");
                    if (code == 0) {
                        MainPageDataManage.getInstance().setAdListData(BootPageActivity.this, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                // Navigation was already scheduled by parserLawyer; a failed ad list adds none.
            }
        });
    }

    private void requestHomePageData(final String lawyerId) {
        String url = Protocol.HOMEPAGE + "?lawyerId=" + lawyerId;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optJSONObject("err").optInt("code");
                    if (code == 0) {
                        MainPageDataManage.getInstance().saveLawyerJson(BootPageActivity.this, result);
                        // The entity is read back from the JSON just saved, so parserLawyer routes
                        // on this reply rather than on the stored status checked in onCreate.
                        LawyerEntity lawyerEntity = MainPageDataManage.getInstance().getLawyerEntity(
                                BootPageActivity.this);
                        parserLawyer(lawyerEntity);
                        // Runs after navigation is already scheduled, so it overlaps the 3 s delay
                        // instead of holding it up.
                        requestHomeAdList(lawyerId);
                    } else {
                        myHandler.sendMessageDelayed(myHandler.obtainMessage(2), 3000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myHandler.sendMessageDelayed(myHandler.obtainMessage(2), 3000);
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                myHandler.sendMessageDelayed(myHandler.obtainMessage(2), 3000);
            }
        });
    }

    private void parserLawyer(LawyerEntity lawyerEntity) {
        int statu = lawyerEntity.getStatus();
        // Takes the id from the server reply, not the stored string used for the request.
        int lawyerId = lawyerEntity.getLawyerIdId();
        // For example, status 1 with id 42 requests GOTOVERIFY with "?lawyerId=42" and, if that
        // succeeds, opens the verify screen 3 s later.
        if (statu == 0) {
            myHandler.sendMessageDelayed(myHandler.obtainMessage(1), 3000);
        } else {
            if (2 == statu) {
                // 跳登录页
                myHandler.sendMessageDelayed(myHandler.obtainMessage(2), 3000);
            } else {
                // 跳认证页
                requestGotoVerify(lawyerId);
            }
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(BootPageActivity.this, MainActivity.class);
        startActivity(intent);
        // Closes the splash by its class name after the next screen has started; the login and
        // verify starters do the same.
        closeActivity(BootPageActivity.class.getName());
    }

    private void startLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(BootPageActivity.this, LoginActivity.class);
        startActivity(intent);
        closeActivity(BootPageActivity.class.getName());
    }

    private void requestGotoVerify(int lawyerId) {
        String url = Protocol.GOTOVERIFY + "?lawyerId=" + lawyerId;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optJSONObject("err").optInt("code");
                    if (code == 0) {
                        // Saved before message 3 is posted, so the data is stored before the
                        // verify screen opens.
                        VerifyDataManager.getInstance().saveData(BootPageActivity.this, result);
                        myHandler.sendEmptyMessageDelayed(3, 3000);
                    } else {
                        // A non-zero code, bad JSON or a network error sends the lawyer to login
                        // instead of the verify screen.
                        myHandler.sendEmptyMessageDelayed(2, 3000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myHandler.sendEmptyMessageDelayed(2, 3000);
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                myHandler.sendEmptyMessageDelayed(2, 3000);
            }
        });
    }

    private void startVerifyActivity() {
        Intent intent = new Intent();
        intent.setClass(BootPageActivity.this, VerifyActivity.class);
        startActivity(intent);
        closeActivity(BootPageActivity.class.getName());
    }

}
