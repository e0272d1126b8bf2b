/*
 * Shows the lawyer's wallet balance and starts a cash withdrawal. The balance is first read from
 * the cached "myMoney" preference in onCreate. Tapping the apply button checks that balance
 * against 100, fetches the withdrawal text into CashManager, then opens GetCashActivity for a
 * result. When that activity returns RESULT_OK, getMyMoney asks the server for the balance, shows
 * it and writes it back to the same preference, so the cache, double_money and the label stay in
 * step.
 */
package com.dalrito.lawyer.home.PersonalCenter.MyWallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.incomeDetail.IncomeDetailActivity;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包页面
 */
public class MyWalleyActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_myMoney;//我的余额
    private TextView btn_apply_cash;//申请提现
    /**
     * Balance used by the minimum-amount check in onClick; it is set from the cache in onCreate
     * and from the server in the refresh callback.
     */
    private double double_money;//获得的余额
    /**
     * Formatted balance from the last server refresh, the same string that is written to the
     * "myMoney" preference.
     */
    private String myMoney;//当前余额
    /**
     * Request code that links GetCashActivity's result back to onActivityResult.
     */
    private static final int REQUEST_CASH_COMPLETE = 0X37;//提现成功

    private MyTitle myTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        tv_myMoney = (TextView)findViewById(R.id.tv_myMoney);
        btn_apply_cash = (TextView) findViewById(R.id.btn_apply_cash);
        btn_apply_cash.setOnClickListener(this);

        setMyTitle();
        // On opening, the balance comes only from the cache and no server request is made. The
        // stored string must parse as a double, which the US-format writing in getRequestResult
        // provides.
        double_money = Double.parseDouble(Mysharedperferences.getIinstance().getString(this, "myMoney"));
        // The label shows the cached string unchanged, so it matches what was last stored, e.g.
        // "￥12345.6".
        tv_myMoney.setText("￥"+Mysharedperferences.getIinstance().getString(this,"myMoney"));

    }

    public void goIncomeDetail(){
        Intent intent = new Intent();
        intent.setClass(this, IncomeDetailActivity.class);
        startActivity(intent);
    }

    /**
     * 设置标题栏
     */
    private void setMyTitle(){
        myTitle=(MyTitle)findViewById(R.id.title);
        myTitle.setTitleName(getResources().getString(R.string.personal_my_wallet));
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(MyWalleyActivity.class.getName());
            }
        });
        myTitle.setRightButton(getString(R.string.income_detail), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goIncomeDetail();
            }
        });
    }


    public void goCash(){
        Intent intent = new Intent();
        intent.setClass(this, GetCashActivity.class);
        // Started for a result so that onActivityResult can refresh the balance after a
        // withdrawal.
        startActivityForResult(intent, REQUEST_CASH_COMPLETE);
    }


    public void getMyMoney(){
        showWaitDialog();
        // The lawyer id is the only query parameter.
        String url = Protocol.GET_MY_MONEY + "?lawyerId="+ LawyerDataManager.getInstance().getLawyerId(this);
        doRequestJson(url,getRequestResult());
    }

    /**
     * 请求结果
     * @return
     */
    public BaseFunctionActivity.RequestResult getRequestResult(){
       return new BaseFunctionActivity.RequestResult() {
           @Override
           public void onResponse(String response) {
               try {
                   JSONObject jsonObject = new JSONObject(response);
                   JSONObject err = jsonObject.optJSONObject("err");
                   // optInt returns 0 when the code field is absent, and that case is treated as
                   // success too.
                   int code = err.optInt("code");
                   if(code == 0){
                       // Grouping is turned off and the US format gives a '.' decimal point
                       // whatever the device's locale, so the cached string can be parsed back by
                       // Double.parseDouble in onCreate. For example, 12345.6 is stored as
                       // "12345.6" rather than "12,345.6" or "12345,6". The format also keeps at
                       // most three fraction digits.
                       NumberFormat nf = NumberFormat.getInstance(Locale.US);
                       nf.setGroupingUsed(false);
                       double_money = jsonObject.optDouble("myMoney");
                       myMoney = "" + nf.format(double_money);
                       tv_myMoney.setText("￥" + myMoney);
                       Mysharedperferences.getIinstance().putString(MyWalleyActivity.this,"myMoney",""+myMoney);
                       hideWaitDialog();
                   }else{
                       // On a non-zero code the balance label is hidden, while double_money keeps
                       // its previous value.
                       tv_myMoney.setVisibility(View.GONE);
                       hideWaitDialog();
                   }
               } catch (JSONException e) {
                   // A body that is not valid JSON is only logged, and the dialog is closed with
                   // the shown balance left as it was.
                   e.printStackTrace();
                   hideWaitDialog();
               }
           }

           @Override
           public void onErrResponse(VolleyError error, String response) {
                    // On a network failure only the dialog is closed; the balance is not changed.
                    hideWaitDialog();
           }
       };

    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_apply_cash){

            // A withdrawal needs at least 100: a balance of 99.99 shows the error toast, while 100
            // goes on to fetch the withdrawal text.
            if(double_money < 100){
                Toast.makeText(this, getString(R.string.error_money), Toast.LENGTH_SHORT).show();
            }else{
                getDoc();
            }

        }
    }

    public void getDoc(){
        showWaitDialog();
        String url = Protocol.GET_CASH_DOC + "?para=doc.applyTX.1";
        doRequestJson(url,new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                // The raw response body is stored in CashManager before GetCashActivity opens.
                // goCash runs only on success, so a failed fetch keeps the user on this page.
                CashManager.getInstance(null).setDoc(response);
                hideWaitDialog();
                goCash();
            }

            @Override
            public void onErrResponse(VolleyError error, String response) {
                hideWaitDialog();
            }
        });
    }

    /**
     * 提现成功后刷新余额
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the withdrawal screen triggers a server refresh; any other result
        // keeps the current balance.
        if(REQUEST_CASH_COMPLETE == requestCode){
            if(resultCode == RESULT_OK){
                getMyMoney();
            }
        }
    }
}
