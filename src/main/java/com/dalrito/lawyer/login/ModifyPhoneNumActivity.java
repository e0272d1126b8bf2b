/*
 * Lets a logged-in lawyer change the phone number in three steps that share state through fields.
 * On creation an image captcha is fetched and its id is kept in entity. Requesting an SMS code
 * sends the new number, the typed captcha and that id, and the reply's codeId is stored.
 * Submitting then posts the password, new number, SMS code, codeId and lawyer id. A shared
 * VerifyCodeEntity countdown of 60 blocks repeat SMS requests and drives the button text through
 * onCountDown.
 */
package com.dalrito.lawyer.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrito.lawyer.R;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.modules.login.SetPwdView;
import com.dalrito.lawyerframe.modules.login.VerifyCodeEntity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.toast.MyToast;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号
 *
 */
public class ModifyPhoneNumActivity extends BaseActivity implements VerifyCodeEntity.CountDwonListener,View.OnClickListener{
    private MyTitle myTitle;
    private EditText password;
    private EditText new_phome_num;
    private EditText verifyCodeEt;
    private Button changePhone;
    /**
     * Set only from the SMS code response. It stays 0 until a reply arrives, and modifyPhoneNum
     * refuses to submit while it is 0.
     */
    private int codeId;
    private TextView getVerifyCodeTv;
    private EditText imgVervifyEt;
    private ImageView img_vertify_code;
    /**
     * Captcha from the last image request. It is null until the first reply, and while it is null
     * the SMS request sends an empty id.
     */
    private ImgVertifyCode entity;
    private TextView tv_refresh_vertify_coode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_phone_num);
        // Views are bound before the captcha request starts, because its callback loads the image
        // into img_vertify_code.
        initView();
        setMyTitle();
        getImgVervitifyCode();
    }

    private void setMyTitle() {
        myTitle=(MyTitle)findViewById(R.id.title);
        myTitle.setTitleName(getResources().getString(R.string.change_phone_num));
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 closeActivity(ModifyPhoneNumActivity.this.getClass().getName());
            }
        });
    }

    private void initView() {
        password= (EditText) findViewById(R.id.password);
        new_phome_num= (EditText) findViewById(R.id.new_phome_num);
        verifyCodeEt= (EditText) findViewById(R.id.verifyCodeEt);
        getVerifyCodeTv= (TextView) findViewById(R.id.getVerifyCodeTv);
        changePhone= (Button) findViewById(R.id.changePhone);
        imgVervifyEt= (EditText) findViewById(R.id.imgVervifyEt);
        img_vertify_code= (ImageView) findViewById(R.id.img_vertify_code);
        tv_refresh_vertify_coode= (TextView) findViewById(R.id.tv_refresh_vertify_coode);
        tv_refresh_vertify_coode.setOnClickListener(this);
        getVerifyCodeTv.setOnClickListener(this);
        changePhone.setOnClickListener(this);
    }
    private void getImgVervitifyCode() {
        showWaitDialog();
        // This endpoint comes from the framework's Protocol class, while the SMS and change
        // endpoints below use the app's own.
        String url= Protocol.C_OTPCODE;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                entity=new ImgVertifyCode();
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // The image URL is read from the optUrl key and kept together with its id for
                    // the SMS request.
                    entity.setOtpcode(jsonObject.optString("optUrl"));
                    entity.setOtpcodeId(jsonObject.optString("otpcodeId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
                // The same background drawable is passed for both drawable arguments. This line
                // runs even when parsing failed and the URL is null.
                doImageRequest(entity.getOtpcode(),img_vertify_code,R.drawable.imgvertifycodebg,R.drawable.imgvertifycodebg);
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String err) {
                hideWaitDialog();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.getVerifyCodeTv) {
            // Taps are ignored while the shared countdown is still running. Otherwise the number
            // must be non-empty and exactly 11 characters and the captcha field must not be blank.
            // For example, a 10-digit entry shows phone_number_err and sends nothing.
            if(VerifyCodeEntity.getInstance(this).getCountDown()<=0) {
                if (MyUtils.isEmpty(new_phome_num.getText().toString())) {
                    MyToast.makeText(ModifyPhoneNumActivity.this, R.string.phone_number_err, Toast.LENGTH_SHORT).show();
                } else if (new_phome_num.getText().toString().length()!=11) {
                    MyToast.makeText(ModifyPhoneNumActivity.this, R.string.phone_number_err, Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(imgVervifyEt.getText().toString().trim())) {
                    MyToast.makeText(ModifyPhoneNumActivity.this, R.string.phone_img_vertify_err, Toast.LENGTH_SHORT).show();
                }
                else {
                    getVerifyCode();
                }
            }
        }else if (v.getId()==R.id.changePhone){
            modifyPhoneNum();
        }else if (v.getId()==R.id.tv_refresh_vertify_coode){
            // Refreshing replaces entity with a new captcha, so the id sent with the next SMS
            // request matches the new image.
            getImgVervitifyCode();
        }
    }

    private void modifyPhoneNum() {
        showWaitDialog();
        String lawyerId=LawyerDataManager.getInstance().getLawyerId(this);
        String pwd=password.getText().toString().trim();
        String phoneNo=new_phome_num.getText().toString().trim();
        String code=verifyCodeEt.getText().toString().trim();
        // Fields are trimmed before the empty checks, so input of only spaces counts as missing.
        // Each early return hides the dialog that was just opened.
        if (TextUtils.isEmpty(code)||TextUtils.isEmpty(pwd)||TextUtils.isEmpty(phoneNo)){
            showToast("信息填写不完整");
            hideWaitDialog();
            return;
        }
         if(codeId==0){
            showToast("codeID为0");
            hideWaitDialog();
            return;
        }
        // posted as a form, so the password stays out of the URL
        String url= com.dalrito.lawyer.Protocol.CHANGEPHONENO;
        HashMap<String,String>map=new HashMap<>();
        map.put("phoneNo",phoneNo);
        map.put("code",code);
        map.put("codeId",""+codeId);
        map.put("password",pwd);
        map.put("lawyerId",lawyerId);
        doRequestJson(url,map, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                showToast("修改成功");
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String err) {
                hideWaitDialog();
            }
        });

    }

    public void startCountDown() {
        VerifyCodeEntity verifyCodeEntity=VerifyCodeEntity.getInstance(this);
        verifyCodeEntity.setPhone(new_phome_num.getText().toString());
        // Records the number the code was sent to and starts a 60-step countdown, whose ticks come
        // back through onCountDown.
        verifyCodeEntity.startCountDown(60);
    }
    /**
     * 获取短信验证码
     */
    private void getVerifyCode() {
        showWaitDialog();
        String url=com.dalrito.lawyer.Protocol.SMSCODE;
        HashMap<String,String>map=new HashMap<>();
        map.put("phoneNo",new_phome_num.getText().toString());
        // codeId is 0 on the first request and holds the previous reply's value afterwards.
        map.put("codeId",""+codeId);
        map.put("otpcodeId",entity==null?"":entity.getOtpcodeId());
        map.put("otpcode",imgVervifyEt.getText().toString().trim());
        doRequestJson(url,map,new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                MyUtils.log(SetPwdView.class,result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // codeId is stored before the err check, so every parsed reply overwrites it,
                    // with 0 when the key is absent.
                    codeId=jsonObject.optInt("codeId");
                    JSONObject errJson= jsonObject.optJSONObject("err");
                    int code=errJson.optInt("code");
                    String msg=errJson.optString("msg");
                    // Only code 0 starts the countdown. Any other code shows the server's msg and
                    // leaves the countdown as it was.
                    if(code==0){
                        startCountDown();
                    }else{
                        showToast(msg);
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
    @Override
    public void onCountDown(int countDown) {
        updateView();
    }

    public void updateView(){
        VerifyCodeEntity verifyCodeEntity=VerifyCodeEntity.getInstance(this);
        if(verifyCodeEntity.getCountDown()>0){
            // While counting, the text is the get_verify_code_1 pattern filled with the remaining
            // count, for example 42. At 0 or below it returns to the plain label.
            String text=String.format(getResources().getString(R.string.get_verify_code_1),verifyCodeEntity.getCountDown());
            getVerifyCodeTv.setText(text);
        }else{
            getVerifyCodeTv.setText(R.string.get_verify_code);
        }
    }

    /**
     * Holds the captcha image URL and the id that ties a typed captcha to that image in the SMS
     * request.
     */
    public class ImgVertifyCode{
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
}
