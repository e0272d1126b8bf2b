/*
 * A shared form for registration and password reset. It collects a phone number, the password
 * twice, an SMS code, an optional invite code and an image captcha. Tapping the get-code label
 * sends an SMS request to smsUrl; a reply whose err.code is 0 starts a 60-second countdown held in
 * VerifyCodeEntity. The typed phone and passwords are stored on that entity, so
 * updateView(BaseActivity) can put them back while the countdown runs. Call setSmsUrl,
 * updateView(BaseActivity) and setMyOnClickListener before the user taps, and call isRightData
 * before reading the getters and getCodeId.
 */
package com.dalrito.lawyerframe.modules.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.toast.MyToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 注册和重置密码输入界面公用题图
 */

public class SetPwdView extends LinearLayout implements VerifyCodeEntity.CountDwonListener, View.OnClickListener {

    private EditText verifyCode;
    private EditText pwdEt;
    private EditText pwdVerifyEt;
    private EditText phoneNumEt;
    private EditText tv_inviteCode, imgVervifyEt;
    private TextView getVerifyCodeTv;

    /**
     * Null until updateView(BaseActivity) is called. getVerifyCode then does nothing, and
     * isRightData dereferences it directly.
     */
    private BaseActivity baseActivity;
    private Context context;

    private LinearLayout layout_invite;

    /**
     * Gates the get-code flow: while it is null, onClick ignores taps on the get-code label
     * entirely.
     */
    private OnClickListener onClickListener;
    /**
     * Starts at 0 and is sent with every SMS request, then replaced by the codeId of each reply
     * that parses.
     */
    private int codeId;
    private String smsUrl;

    public SetPwdView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SetPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * @desc:隐藏邀请码
     */
    public void hintInviteCode() {
        layout_invite.setVisibility(GONE);
    }

    /**
     * @desc:显示邀请码
     */
    public void visibleInviteCode() {
        layout_invite.setVisibility(VISIBLE);
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this
     * LinearLayout.
     */
    private void init() {
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.set_pwd_view, this);

        phoneNumEt = (EditText) view.findViewById(R.id.phoneNumEt);
        layout_invite = (LinearLayout) view.findViewById(R.id.layout_invite);
        pwdEt = (EditText) view.findViewById(R.id.pwdEt);
        pwdVerifyEt = (EditText) view.findViewById(R.id.pwdVerifyEt);
        verifyCode = (EditText) view.findViewById(R.id.verifyCodeEt);
        tv_inviteCode = (EditText) view.findViewById(R.id.tv_inviteCode);
        getVerifyCodeTv = (TextView) view.findViewById(R.id.getVerifyCodeTv);
        imgVervifyEt = (EditText) view.findViewById(R.id.imgVervifyEt);

        img_vertify_code = (ImageView) view.findViewById(R.id.img_vertify_code);
        tv_refresh_vertify_coode = (TextView) view.findViewById(R.id.tv_refresh_vertify_coode);
        // Both the refresh label and the get-code label route to this view's onClick.
        tv_refresh_vertify_coode.setOnClickListener(this);
        getVerifyCodeTv.setOnClickListener(this);
    }

    /**
     * Filled by getImgVervitifyCode; its otpcode holds the captcha image URL.
     */
    private ImgVertifyCode entity;
    private ImageView img_vertify_code;
    private TextView tv_refresh_vertify_coode;

    public class ImgVertifyCode {
        private String otpcode;
        private String otpcodeId;

        public String getOtpcode() {
            return otpcode;
        }

        public void setOtpcode(String otpcode) {
            this.otpcode = otpcode;
        }

        public String getOtpcodeId() {
            return otpcodeId;
        }

        public void setOtpcodeId(String otpcodeId) {
            this.otpcodeId = otpcodeId;
        }
    }

    /**
     * The captcha endpoint is chosen by comparing the app's package name against two values, one
     * for each Protocol constant.
     */
    private void getImgVervitifyCode() {
        baseActivity.showWaitDialog();
        String url = "";
        if (baseActivity.getPackageName().equals("com.dalrito.dalrito")) {
            url = Protocol.C_OTPCODE;
        } else if (baseActivity.getPackageName().equals("com.dalrito.lawyer")) {
            url = Protocol.L_OTPCODE;
        }
        baseActivity.doRequestJson(url, new BaseFunctionActivity.RequestResult() {

            @Override
            public void onResponse(String strResult) {
                // The holder is created before parsing, so the image request below still runs even
                // if the JSON fails to parse.
                entity = new ImgVertifyCode();
                try {
                    JSONObject json = new JSONObject(strResult);
                    // The image URL is read from the "optUrl" key; only the id comes from
                    // "otpcodeId".
                    entity.setOtpcode(json.optString("optUrl"));
                    entity.setOtpcodeId(json.optString("otpcodeId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The same background drawable is used as both the loading placeholder and the
                // error image.
                baseActivity.doImageRequest(entity.getOtpcode(), img_vertify_code, R.drawable.imgvertifycodebg, R.drawable.imgvertifycodebg);
                baseActivity.hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String strResult) {
                baseActivity.hideWaitDialog();
            }

        });
    }

    /**
     * Binds the host activity and re-syncs with the shared countdown state. For example, with 42
     * seconds left, the phone and both passwords are restored and the label shows
     * get_verify_code_1 formatted with 42. With no countdown running, only the label is reset and
     * the fields are left untouched.
     */
    public void updateView(BaseActivity activity) {
        this.baseActivity = activity;
        // Passes this view, which implements CountDwonListener, when fetching the shared entity.
        VerifyCodeEntity entity = VerifyCodeEntity.getInstance(this);
        String phone = entity.getPhone();
        String pwd = entity.getPwd();
        String pwd2 = entity.getPwd2();
        if (entity.getCountDown() > 0) {
            phoneNumEt.setText(phone);
            pwdEt.setText(pwd);
            pwdVerifyEt.setText(pwd2);
            String string = getResources().getString(R.string.get_verify_code_1);
            string = String.format(string, entity.getCountDown());
            getVerifyCodeTv.setText(string);
        } else {
            getVerifyCodeTv.setText(R.string.get_verify_code);
        }
    }

    /**
     * Refreshes only the label text, not the input fields; onCountDown uses it on each tick.
     */
    public void updateView() {
        VerifyCodeEntity entity = VerifyCodeEntity.getInstance(this);
        if (entity.getCountDown() > 0) {
            String string = getResources().getString(R.string.get_verify_code_1);
            string = String.format(string, entity.getCountDown());
            getVerifyCodeTv.setText(string);
        } else {
            getVerifyCodeTv.setText(R.string.get_verify_code);
        }
    }

    @Override
    public void onCountDown(int second) {
        updateView();
    }

    /**
     * Saves the current inputs on the entity before the 60-second countdown starts, so a
     * re-created view can restore them through updateView(BaseActivity).
     */
    public void startCountDown() {
        VerifyCodeEntity entity = VerifyCodeEntity.getInstance(this);
        entity.setPhone(phoneNumEt.getText().toString());
        entity.setPwd(pwdEt.getText().toString());
        entity.setPwd2(pwdVerifyEt.getText().toString());
        entity.startCountDown(60);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.getVerifyCodeTv) {

            if (onClickListener != null) {
                VerifyCodeEntity entity = VerifyCodeEntity.getInstance(this);
                // While a countdown is running, repeated taps send nothing.
                if (entity.getCountDown() > 0) {
                    return;
                }
                if (MyUtils.isEmpty(phoneNumEt.getText().toString())) {
                    MyToast.makeText(context, R.string.phone_number_err, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the length is checked: exactly 11 characters. For example, "1380013800" (10
                // characters) shows phone_number_err.
                if (phoneNumEt.getText().toString().length() != 11) {
                    MyToast.makeText(context, R.string.phone_number_err, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request is asynchronous, so the external listener is notified right after
                // the request is sent, before any reply arrives.
                getVerifyCode();
                onClickListener.onClick(v);
            }
        }
    }

    private void getVerifyCode() {
        if (baseActivity != null) {
            baseActivity.showWaitDialog();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("phoneNo", phoneNumEt.getText().toString());
            // On the first request this sends "0", because codeId has not yet been set from a
            // reply.
            params.put("codeId", codeId + "");
            baseActivity.doRequestJson(smsUrl, params, new BaseFunctionActivity.RequestResult() {

                @Override
                public void onResponse(String strResult) {
                    MyUtils.log(SetPwdView.class, strResult);
                    try {
                        JSONObject json = new JSONObject(strResult);
                        // codeId is overwritten before the error code is checked, so a rejected
                        // reply also replaces it; optInt yields 0 when the key is absent.
                        codeId = json.optInt("codeId");
                        JSONObject errJson = json.optJSONObject("err");
                        int code = errJson.optInt("code");
                        String msg = errJson.optString("msg");
                        // Only code 0 starts the countdown; any other code shows the server's msg
                        // as a toast.
                        if (code == 0) {
                            startCountDown();
                        } else {
                            baseActivity.showToast(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after a JSONException too, because the catch block only prints the
                    // trace.
                    baseActivity.hideWaitDialog();
                }

                @Override
                public void onErrResponse(VolleyError error, String strResult) {
                    baseActivity.hideWaitDialog();
                }

            });
        }
    }

    /**
     * Also records cls on the shared VerifyCodeEntity.
     */
    public void setMyOnClickListener(OnClickListener listener, Class cls) {
        VerifyCodeEntity entity = VerifyCodeEntity.getInstance(this);
        entity.setCls(cls);
        this.onClickListener = listener;
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its toast: phone is 11
     * characters, password is at least 6 characters, confirmation equals password, SMS code is
     * non-empty. For example, "abc12" fails with pwd_err_1. The invite code and the captcha are
     * not checked.
     */
    public boolean isRightData() {
        String phoneStr = phoneNumEt.getText().toString();
        if (MyUtils.isEmpty(phoneStr) || phoneStr.length() != 11) {
            baseActivity.showToast(R.string.phone_number_err);
            return false;
        }
        String pwd = pwdEt.getText().toString();
        if (MyUtils.isEmpty(pwd) || pwd.length() < 6) {
            baseActivity.showToast(R.string.pwd_err_1);
            return false;
        }
        String pwdVerify = pwdVerifyEt.getText().toString();
        if (!MyUtils.strIsEqual(pwd, pwdVerify)) {
            baseActivity.showToast(R.string.pwd_err_2);
            return false;
        }
        String checkCode = verifyCode.getText().toString();
        if (MyUtils.isEmpty(checkCode)) {
            baseActivity.showToast(R.string.sms_code_null);
            return false;
        }
        return true;
    }

    /**
     * @return the phone number
     */
    public String getPhoneStr() {
        return phoneNumEt.getText().toString();
    }

    /**
     * @return the password
     */
    public String getPwdEtStr() {
        return pwdEt.getText().toString();
    }

    /**
     * @return the repeated password
     */
    public String getPwdVerifyEtStr() {
        return pwdVerifyEt.getText().toString();
    }

    /**
     * @return the verifyCode
     */
    public String getVerifyCodeStr() {
        return verifyCode.getText().toString();
    }

    /**
     * 获取输入的邀请码
     *
     * @return
     */
    public String getInviteCode() {
        return tv_inviteCode.getText().toString();
    }

    /**
     * Holds the codeId from the latest SMS reply, or 0 if no reply has been received yet.
     */
    public int getCodeId() {
        return codeId;
    }

    public void setSmsUrl(String smsUrl) {
        this.smsUrl = smsUrl;
    }
}
