/*
 * Adapts the framework login screen: after a login response the profile is saved, and the lawyer's
 * status picks one of three request chains. Status 0 fetches the home page data and then the ad
 * list before opening the main screen. Status 3 or 4 fetches verification data before opening the
 * verification screen. Any other status clears verification data and opens that screen directly.
 * Navigation at the end of each chain goes through myHandler messages 1 and 2, and the wait dialog
 * is hidden at each callback exit.
 */
package com.dalrito.lawyer.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.home.MainActivity;
import com.dalrito.lawyer.home.main.MainPageDataManage;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆Activity
 */
public class LoginActivity extends com.dalrito.lawyerframe.modules.login.LoginActivity {
    @Override
    public void priorLogin() {
        showWaitDialog();
    }

    @Override
    public Class loginSuccessedStartClass() {
        return null;
    }

    @Override
    public String getLoginUrl() {
        return Protocol.LOGIN;
    }

    @Override
    public BaseFunctionActivity.RequestResult getRequestResult() {
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                hideWaitDialog();
                // Saved first because getStatus and getLawyerId read back from preferences what
                // saveData has just written. For example, a body whose lawyer.status is 4 goes to
                // requestGotoVerify, and a missing status gives -1 and falls to the last branch.
                LawyerDataManager.getInstance().saveData(LoginActivity.this, result);
                int status = LawyerDataManager.getInstance().getStatus(LoginActivity.this);
                String lawyerId = LawyerDataManager.getInstance().getLawyerId(LoginActivity.this);
                if (status == 0) {
                    requestHomePageData(lawyerId);
                } else if (3 == status || 4 == status) {
                    requestGotoVerify(lawyerId);
                } else {
                    VerifyDataManager.getInstance().clearData(LoginActivity.this);
                    myHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String err) {
                hideWaitDialog();
            }
        };
    }

    @Override
    public void onSetLonginIconIv(ImageView longinIconIv) {
        longinIconIv.setImageResource(R.drawable.login_icon_l);
    }

    /**
     * 请求主页数据
     */
    private void requestHomePageData(final String lawyerId) {
        // The id is appended as a query parameter. Only err.code 0 stores the body and chains on
        // to the ad list; any other code ends the chain here without navigating.
        String url = Protocol.HOMEPAGE + "?lawyerId=" + lawyerId;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {

                int code = 0;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    code = jsonObject.optJSONObject("err").optInt("code");
                    if (code == 0) {
                        MainPageDataManage.getInstance().saveLawyerJson(LoginActivity.this, result);
                        requestHomeAdList(lawyerId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String err) {
                hideWaitDialog();
            }
        });
    }

    /**
     * 获取主页广告数据
     */
    private void requestHomeAdList(final String lawyerId) {
        String url = Protocol.GET_ADLIST + "?lawyerId=" + lawyerId;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                try {
                    // Message 1 is sent only after both the home-page data and the ad data are
                    // stored, so both are in place before the main screen is started.
                    int code = new JSONObject(result).optJSONObject("err").optInt("code");
                    if (code == 0) {
                        MainPageDataManage.getInstance().setAdListData(LoginActivity.this, result);
                        myHandler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String err) {
                hideWaitDialog();
            }
        });
    }

    /**
     * 跳转验证页面
     */
    private void requestGotoVerify(String lawyerId) {
        String url = Protocol.GOTOVERIFY + "?lawyerId=" + lawyerId;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                try {
                    // On err.code 0 the verification data is stored before message 2 opens the
                    // verification screen. On any other code the user stays on this screen.
                    int code = new JSONObject(result).optJSONObject("err").optInt("code");
                    if (code == 0) {
                        VerifyDataManager.getInstance().saveData(LoginActivity.this, result);
                        myHandler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String err) {
                hideWaitDialog();
            }
        });
    }

    /**
     * 启动验证页面
     */
    private void startVerifyActivity() {
        Intent intent = new Intent();
        intent.setClass(this, VerifyActivity.class);
        startActivity(intent);
    }

    /**
     * 启动主页面
     */
    private void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        // The login screen is closed only on this path; opening verification leaves it in place
        // underneath.
        closeActivity(LoginActivity.class.getName());
    }

    /**
     * Created when the activity is constructed, so it uses that thread's looper. A message with
     * what 1 opens the main screen, what 2 opens the verification screen, and other values are
     * ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideWaitDialog();
                    startMainActivity();
                    break;
                case 2:
                    hideWaitDialog();
                    startVerifyActivity();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // After the default back handling, closeAllActivity is called as well, so backing out of
        // login does not return to an earlier screen.
        super.onBackPressed();
        closeAllActivity();
    }
}
