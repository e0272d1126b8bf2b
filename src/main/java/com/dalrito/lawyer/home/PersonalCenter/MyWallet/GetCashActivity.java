/*
 * Shows the withdrawal form: bank card number, holder name, SMS code and amount. The card field
 * regroups digits into fours as the user types. When it loses focus it looks up the bank, and the
 * bank name or an error appears in the hint line. Requesting an SMS code needs a name and a card
 * number. The codeId the server returns is kept and sent again with the withdrawal. A successful
 * code request stores the form values in the CashManager singleton and starts its 60-second
 * countdown. The code button's label follows the countdown through onCountDown and updataView.
 * commit checks the fields and the amount, sends them in the query string, then returns RESULT_OK
 * and closes on success.
 */
package com.dalrito.lawyer.home.PersonalCenter.MyWallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.modules.login.SetPwdView;
import com.dalrito.lawyerframe.modules.login.VerifyCodeEntity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.priceEdtiText.PriceEditText;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCashActivity extends BaseActivity implements View.OnClickListener, VerifyCodeEntity.CountDwonListener, CashManager.CountDwonListener, View.OnFocusChangeListener {
    private EditText tv_BankNum, tv_Name, tv_Identifying_Code;
    private TextView attention;
    private TextView tv_Hint;
    private PriceEditText tv_Cash_Count;
    private MyTitle myTitle;

    private TextView btn_Cash;
    private TextView getVerifyCodeTv;// 发送验证码按钮
    private String tel;
    private ImageView img_vertify_code;
    private EditText imgVervifyEt;
    /**
     * Starts at 0 and is sent with the SMS request. Each SMS response replaces it, and the latest
     * value goes into the withdrawal URL.
     */
    private int codeId;
    private TextView tv_refresh_vertify_coode;
    /**
     * The card number with spaces removed, as last sent to the bank lookup.
     */
    private String card_num;

    /**
     * The image code from the latest refresh; null until the first image request succeeds.
     */
    private ImgVertifyCode entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_cash);
        setMyTitle();
        initView();
        // Runs after initView so that the button already shows the remaining seconds if a
        // countdown started in an earlier instance is still going. It also registers this activity
        // as the CashManager listener.
        updataView();
    }


    public void initView() {
        tv_BankNum = (EditText) findViewById(R.id.tv_bank_num);
        tv_Hint = (TextView) findViewById(R.id.tv_hint);
        attention = (TextView) findViewById(R.id.attention);
        // getInstance(null) clears CashManager's listener here; updataView, called later in
        // onCreate, registers this activity again.
        CashManager manager = CashManager.getInstance(null);
        attention.setText(manager.getDoc());
        tv_Name = (EditText) findViewById(R.id.tv_name);
        tv_Identifying_Code = (EditText) findViewById(R.id.tv_identifying_code);
        tv_Cash_Count = (PriceEditText) findViewById(R.id.tv_cash_count);
        btn_Cash = (TextView) findViewById(R.id.btn_cash);
        getVerifyCodeTv = (TextView) findViewById(R.id.getVerifyCodeTv);

        imgVervifyEt = (EditText) findViewById(R.id.imgVervifyEt);
        img_vertify_code = (ImageView) findViewById(R.id.img_vertify_code);
        tv_refresh_vertify_coode = (TextView) findViewById(R.id.tv_refresh_vertify_coode);

        // Attaches the watcher that inserts spaces into the card number; every read of this field
        // strips them again.
        bankCardNumAddSpace(tv_BankNum);

        btn_Cash.setOnClickListener(this);
        getVerifyCodeTv.setOnClickListener(this);
        tv_BankNum.setOnFocusChangeListener(this);
        tv_refresh_vertify_coode.setOnClickListener(this);
        // The amount hint is set only when the stored "myMoney" string parses above zero; for
        // example "250" gives a hint naming 250 as the maximum.
        if (Double.parseDouble(Mysharedperferences.getIinstance().getString(this, "myMoney")) > 0){
            tv_Cash_Count.setHint("本次最多转出" + Mysharedperferences.getIinstance().getString(this, "myMoney")+"元");
        }
    }

    private void setMyTitle() {
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName(getResources().getString(R.string.momey_cash));
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(GetCashActivity.class.getName());
            }
        });
    }

    private void getImgVervitifyCode() {
        showWaitDialog();
        String url = "";
        // The endpoint depends on the package name; any other package leaves the URL as "".
        if (getPackageName().equals("com.dalrito.dalrito")) {
            url = Protocol.C_OTPCODE;
        } else if (getPackageName().equals("com.dalrito.lawyer")) {
            url = Protocol.L_OTPCODE;
        }
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                entity = new ImgVertifyCode();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The image URL is read from "optUrl". If parsing fails, the entity keeps null
                    // fields, but the image request below still runs.
                    entity.setOtpcode(jsonObject.optString("optUrl"));
                    entity.setOtpcodeId(jsonObject.optString("otpcodeId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The same drawable serves as the placeholder while loading and on error.
                doImageRequest(entity.getOtpcode(), img_vertify_code, R.drawable.imgvertifycodebg, R.drawable.imgvertifycodebg);
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(com.dalrito.lawyerframe.network.volley.VolleyError error, String json) {
                hideWaitDialog();
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cash) {
            commit();
        } else if (v.getId() == R.id.getVerifyCodeTv) {
            String name = tv_Name.getText().toString().trim();
            // Spaces are stripped before the empty check, because the field inserts them.
            String bank_num = tv_BankNum.getText().toString().replaceAll(" ", "").trim();
            if (MyUtils.isEmpty(name) || MyUtils.isEmpty(bank_num)) {
                showToast(R.string.wrong_msg);
            } else {
                getVerifyCode();
            }
        }
        // A separate if, but each click matches at most one id, so at most one action runs.
        if (v.getId() == R.id.tv_refresh_vertify_coode) {
            getImgVervitifyCode();
        }
    }

    private void getVerifyCode() {
        showWaitDialog();
        String url = com.dalrito.lawyer.Protocol.SMSCODE;
        HashMap<String, String> map = new HashMap<>();
        // The phone number comes from preferences, not from the form; codeId is sent as text, "0"
        // before any earlier SMS response.
        tel = Mysharedperferences.getIinstance().getPhoneNo(GetCashActivity.this);
        map.put("phoneNo", tel);
        map.put("codeId", codeId + "");
        doRequestJson(url, map, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                MyUtils.log(SetPwdView.class, response);
                JSONObject jsonObject = null;
                JSONObject err = null;
                int code;
                String msg;
                try {
                    jsonObject = new JSONObject(response);
                    // optInt gives 0 when "codeId" is absent, so a response without it resets
                    // codeId.
                    codeId = jsonObject.optInt("codeId");

                    err = jsonObject.optJSONObject("err");
                    code = err.optInt("code");
                    msg = err.optString("msg");
                    // Code 0 means the SMS went out and starts the countdown; any other code shows
                    // the server's msg.
                    if (code == 0) {
                        startCountDown();
                    } else {
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is hidden after parsing, including when a JSONException was caught.
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(com.dalrito.lawyerframe.network.volley.VolleyError error, String json) {
                hideWaitDialog();
            }
        });
    }

    public void startCountDown() {
        // Passing this activity makes it the countdown listener. The bank number is stored as
        // displayed, with its spaces.
        CashManager manager = CashManager.getInstance(this);
        manager.setBankNum(tv_BankNum.getText().toString());
        manager.setName(tv_Name.getText().toString());
        manager.setHint_text(tv_Hint.getText().toString());
        // Starts at 60 seconds; the button label counts down through onCountDown.
        manager.startCountDown(60);
    }

    public void commit() {
        String name = tv_Name.getText().toString().trim();
        String code = tv_Identifying_Code.getText().toString().trim();
        String bank_num = tv_BankNum.getText().toString().replaceAll(" ", "").trim();
        final String count_money = tv_Cash_Count.getText().toString().trim();
        // Name and code are trimmed and the card number loses its spaces before this check, so
        // blank or space-only input is rejected.
        if (MyUtils.isEmpty(name) || MyUtils.isEmpty(code) || MyUtils.isEmpty(bank_num) || MyUtils.isEmpty(count_money)) {
            showToast(R.string.wrong_msg);
            return;
        }
        // Always true by now, since an empty amount already returned above.
        if (!TextUtils.isEmpty(count_money)){
            try {
                // Non-numeric amounts land in the catch and show wrong_money, and zero or negative
                // amounts also show wrong_money. Amounts under 100 show wrong_money_small.
                // Example: "50" is rejected, while "100" and "100.5" are sent. The amount goes
                // into the URL as typed, not as parsed; each typed value is URL-encoded (UTF-8).
                final double money = Double.parseDouble(count_money);
                if (money <= 0){
                    showToast(R.string.wrong_money);
                    return;
                }
                if (money < 100){
                    showToast(R.string.wrong_money_small);
                    return;
                }

                String url_cash = com.dalrito.lawyer.Protocol.APPLY_GET_CASH;
                // codeId is the value from the latest SMS response, so the code typed must match
                // that request.
                url_cash += "?lawyerId=" + LawyerDataManager.getInstance().getLawyerId(GetCashActivity.this) +
                        "&cardNum=" + URLEncoder.encode(bank_num, "UTF-8") + "&applyName=" + URLEncoder.encode(name, "UTF-8") +
                        "&code=" + URLEncoder.encode(code, "UTF-8") + "&codeId=" + codeId + "&money=" + URLEncoder.encode(count_money, "UTF-8");

                doRequestJson(url_cash, new BaseFunctionActivity.RequestResult() {
                    @Override
                    public void onResponse(String response) {
                        Intent intent = new Intent();
                        // The result intent carries "money" as typed, not the parsed value.
                        setResult(RESULT_OK, intent);
                        intent.putExtra("money", count_money);
                        // The response body is not checked; any successful response is treated as
                        // an accepted request.
                        showToast(R.string.cash_commit);
                        CashManager manager = CashManager.getInstance(GetCashActivity.this);
                        // Only the name and bank number are cleared in the manager; a running
                        // countdown keeps going.
                        manager.clearDate();
                        closeActivity(GetCashActivity.class.getName());
                    }

                    // On a request error nothing happens: the form stays filled and no message is
                    // shown.
                    @Override
                    public void onErrResponse(com.dalrito.lawyerframe.network.volley.VolleyError error, String json) {
                    }
                });
            }catch (Exception e){
                showToast(R.string.wrong_money);
            }
        }
    }

    /**
     * Rewrites the field so that the digits are grouped in fours. beforeTextChanged clears the
     * buffer and counts the old spaces. onTextChanged copies the new text into the buffer and
     * decides whether to reformat. afterTextChanged rebuilds the text and moves the cursor.
     */
    protected void bankCardNumAddSpace(final EditText mEditText) {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // Reformatting is wanted only when the length changed and the text is longer than
                // 3 characters. The setText in afterTextChanged runs this watcher again while
                // isChanged is still true. This branch then sets it false, so the nested
                // afterTextChanged does nothing and no loop forms.
                if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
                    isChanged = true;
                } else {
                    isChanged = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                // konggeNumberB is the number of spaces before the edit, used later to work out
                // how far the cursor must move.
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }
            }

            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;

            int location = 0;
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    // Cursor position in the text before formatting.
                    location = mEditText.getSelectionEnd();
                    int index = 0;
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length()) {
                        // Spaces go in at buffer indexes 4, 9, 14 and 19 as the buffer grows, at
                        // most four of them. For example, "123456789" becomes "1234 5678 9".
                        if (index == 4 || index == 9 || index == 14 || index == 19) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // The cursor moves right by the number of spaces added. For example, typing
                    // the fifth digit of "12345" puts the cursor at 5, one space is added, and the
                    // cursor ends at 6, after "1234 5". When spaces are lost the cursor is not
                    // moved back.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Clamped to 0…length so that setSelection gets a valid index.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    mEditText.setText(str);
                    Editable etable = mEditText.getText();
                    Selection.setSelection(etable, location);
                    // Cleared after setText, so the next user edit is judged from scratch.
                    isChanged = false;
                }
            }
        });

    }

    @Override
    public void onCountDown(int countDown) {
        // Called on each CashManager tick, and once when setCls resets the countdown.
        updataView();
    }

    /**
     * 更新view
     */
    public void updataView() {
        // Re-registers this activity as the listener. While the count is above 0 the button shows
        // get_verify_code_1 filled with the seconds left; at 0 it shows the normal label.
        CashManager manager = CashManager.getInstance(this);
        if (manager.getCountDown() > 0) {
            String str = String.format(getResources().getString(R.string.get_verify_code_1), manager.getCountDown());
            getVerifyCodeTv.setText(str);
        } else {
            getVerifyCodeTv.setText(R.string.get_verify_code);
        }
    }


    public BaseFunctionActivity.RequestResult getRequestResult() {
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String str_bank = jsonObject.optString("bankName");
                    // A bankName containing this marker text, or a failed request, shows
                    // error_bank_num in red. Any other bank name appears in grey. A JSON parse
                    // failure leaves the hint unchanged.
                    if (str_bank.contains("未知")) {
                        tv_Hint.setTextColor(getResources().getColor(R.color.c_ff4b4b));
                        tv_Hint.setText("提示信息" + " :" + getResources().getString(R.string.error_bank_num));
                    } else {
                        tv_Hint.setTextColor(getResources().getColor(R.color.c_666666));
                        tv_Hint.setText("提示信息" + " :" + str_bank);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrResponse(com.dalrito.lawyerframe.network.volley.VolleyError error, String json) {
                tv_Hint.setTextColor(getResources().getColor(R.color.c_ff4b4b));
                tv_Hint.setText("提示信息" + " :" + getResources().getString(R.string.error_bank_num));
            }
        };
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The lookup runs on every loss of focus, even when the field is empty or unchanged.
        if (!hasFocus) {
            card_num = tv_BankNum.getText().toString().trim().replaceAll(" ", "");
            String url = com.dalrito.lawyer.Protocol.GET_BANK + "?cardNum=" + card_num;
            doRequestJson(url, getRequestResult());
        }
    }


    /**
     * Holds the image code URL and its id from the latest refresh.
     */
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

}
