/*
 * Screen where the lawyer enters a service price. The base button is hidden. The middle content is
 * an inflated layout with a price field and its own confirm button. Confirming checks the entered
 * price, then posts orderId, lawyerId and price to SAVELAWSUITINPRICE, closing the screen on
 * success.
 */
package com.dalrito.lawyer.business.service.principalAgentService.order;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.order.Order;
import com.dalrito.lawyer.business.service.principalAgentService.PrincipalDataManager;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.priceEdtiText.PriceEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * <h2>提交服务报价</h2>
 */
public class PrincipalAgentPriceActivity extends AbstractPrincipalAgentOrderActivity {

    /**
     * Built lazily by the first getContentView call and reused afterwards.
     */
    private LinearLayout inputLl;
    private PriceEditText inputPriceEt;
    private Button comfirmStartBtn;

    @Override
    public String getCurrentActivityName() {
        return PrincipalAgentPriceActivity.class.getName();
    }

    @Override
    public String getButtonText() {
        return null;
    }

    @Override
    public View getContentView() {
        // Caching matters because the base calls getContentView twice per updateView and must
        // check and add the same view. Inflating with a null parent lets the base frame supply
        // layout params when it adds the view.
        if(inputLl == null) {
            inputLl = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.principal_agent_price_content, null);
            initView();
        }
        return inputLl;
    }

    @Override
    public View.OnClickListener getBtnOcClickListener() {
        return null;
    }

    /**
     * The lookups search inside inputLl, so this must run after inflation.
     */
    private void initView() {
        inputPriceEt = (PriceEditText) inputLl.findViewById(R.id.inputPriceEt);
        comfirmStartBtn = (Button) inputLl.findViewById(R.id.comfirmStartBtn);
        setListener();
    }

    private void setListener() {
        comfirmStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePrincipalPriceRequest();
            }
        });
    }

    /**
     * Empty text and any value that parses to zero, such as "0.00", both show the
     * input_service_price toast. Text like "120.5" passes. Non-numeric text makes
     * Double.parseDouble throw NumberFormatException.
     */
    private void savePrincipalPriceRequest() {
        String priceStr = inputPriceEt.getText().toString();
        if(MyUtils.isEmpty(priceStr)) {
            showToast(R.string.input_service_price);
        }else if(Double.parseDouble(priceStr) == 0) {
            showToast(R.string.input_service_price);
        }else {
            Order order = PrincipalDataManager.getInstance().getOrder(this);
            String orderId = "" + order.getOrderId();
            // The lawyer id comes from the logged-in lawyer's stored data, not from the order.
            String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
            String url = Protocol.SAVELAWSUITINPRICE;
            Map<String, String> map = new HashMap<>();
            map.put("orderId", orderId);
            map.put("lawyerId", lawyerId);
            // The price is sent as typed, so "120.50" goes out as "120.50", not as the parsed
            // number.
            map.put("price", priceStr);
            showWaitDialog();
            doRequestJson(url, map, new BaseFunctionActivity.RequestResult() {
                @Override
                public void onResponse(String response) {
                    // On success the screen closes by its class name; on error only the dialog is
                    // hidden and the entered price stays for another try.
                    closeActivity(PrincipalAgentPriceActivity.class.getName());
                    showToast("服务定价完成");
                    hideWaitDialog();
                    closeActivity(PrincipalAgentPriceActivity.class.getName());
                }

                @Override
                public void onErrResponse(VolleyError error, String errResult) {
                    hideWaitDialog();
                }
            });
        }
    }

}
