/*
 * Shows one order's evaluation from the lawyer's side: the customer's comment, name, phone, avatar
 * and three star ratings. onCreate builds star rows that show 3 stars as placeholders.
 * getOrderEvaluate then requests the evaluation under a wait dialog, using the order and lawyer
 * ids stored in preferences. When err.code is 0, the callback copies the customer fields and the
 * scores for comment types 1, 2 and 3 into fields, and setViewData pushes them into the views.
 */
package com.dalrito.lawyerframe.modules.estimate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.modules.estimate.view.FiveStarsView;
import com.dalrito.lawyerframe.modules.message.bigImg.BigImageViewActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.roundedImage.RoundedImageView;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawyerViewEstimateActivity extends BaseActivity {
    /**
     * Containers from the layout; initView gives each one a single FiveStarsView.
     */
    private LinearLayout serviceStar, capabilityStar, totalStars;
    private FiveStarsView serviceStarView;
    private FiveStarsView capabilityStarView;
    private FiveStarsView totalStarView;
    private MyTitle mTitle;
    private TextView estimate_content,name,phone;
    private RoundedImageView img;

    private String commentStr, orderNo,headURL,lawyerName,lawyerPhone;
    /**
     * Scores default to 0 and keep their last value when the response has no comment of that type.
     */
    private long orderId, total, capability, service;
    private String userName,userPhone;

    /**
     * Called from the response callback after a successful parse; each long score is cast to int
     * for its star view. Tapping the avatar opens the full-size viewer with just that one URL.
     */
    void setViewData(){
        estimate_content.setText(commentStr);
        name.setText(userName);
        phone.setText("电话:" + userPhone);
        // Loads the avatar through the base class, passing the default head drawable for both
        // image fallbacks.
        doImageRequest(headURL,img,R.drawable.img_default_head,R.drawable.img_default_head);
        totalStarView.setStarNum((int) total);
        capabilityStarView.setStarNum((int) capability);
        serviceStarView.setStarNum((int) service);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> imglist = new ArrayList<String>();
                imglist.add(headURL);
                goCheckHead(userName,imglist);
            }
        });
    }

    /**
     * The customer's name goes under the "lawyerName" extra.
     */
    private void goCheckHead(String userName,ArrayList<String> imglist) {
        // The single-URL list travels under "picUrls" in a Bundle merged into the intent; the
        // customer name rides along as a separate extra.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("picUrls", imglist);
        Intent intent = new Intent(this, BigImageViewActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("lawyerName", userName);
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_estimate);
        initView();
        getOrderEvaluate();
    }
    private void initView() {
        setTitleNaviView();
        estimate_content = (TextView) findViewById(R.id.estimate_content);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        img = (RoundedImageView) findViewById(R.id.img);

        totalStars = (LinearLayout) findViewById(R.id.id_total_estimate_star);
        capabilityStar = (LinearLayout) findViewById(R.id.id_capability_estimate_star);
        serviceStar = (LinearLayout) findViewById(R.id.id_service_estimate_star);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        // Each row gets a fresh display-only FiveStarsView. removeAllViews clears whatever the
        // layout held, and 3 stars show until the response arrives.
        totalStarView = new FiveStarsView(getApplicationContext());
        totalStarView.setCanTap(false);
        totalStarView.setLayoutParams(lp);
        totalStars.removeAllViews();
        totalStarView.setStarNum(3);
        totalStars.addView(totalStarView);

        capabilityStarView = new FiveStarsView(getApplicationContext());
        capabilityStarView.setCanTap(false);
        capabilityStarView.setLayoutParams(lp);
        capabilityStar.removeAllViews();
        capabilityStarView.setStarNum(3);
        capabilityStar.addView(capabilityStarView);

        serviceStarView = new FiveStarsView(getApplicationContext());
        serviceStarView.setCanTap(false);
        serviceStarView.setLayoutParams(lp);
        serviceStar.removeAllViews();
        serviceStarView.setStarNum(3);
        serviceStar.addView(serviceStarView);
    }
    private void setTitleNaviView() {
        mTitle = (MyTitle) findViewById(R.id.title);
        mTitle.setTitleName("评价");
        mTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

    }

    /**
     * Closes this screen through the base class, using its class name.
     */
    private void close() {
        this.closeActivity(this.getClass().getName());
    }
    public void getOrderEvaluate() {
        // This String local hides the long orderId field, which is set from the response instead.
        String orderId = Mysharedperferences.getIinstance()
                .getOrderId(getApplicationContext());
        String lawyerId = Mysharedperferences.getIinstance()
                .getLawyerId(getApplicationContext());
        String url = Protocol.ORDER_EVALUATE +
                "?orderId="+ orderId + "&lawyerId="+ lawyerId;

        // The dialog is hidden in the error callback, or in the success callback once parsing
        // ends.
        showWaitDialog();
        doRequestString(url, getOrderEvaluateResult());
    }

    BaseFunctionActivity.RequestResult getOrderEvaluateResult() {
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject errObject = jsonObject.optJSONObject("err");
                    int code = errObject.optInt("code");
                    // A non-zero code leaves the placeholder stars and empty views; the dialog is
                    // still closed.
                    if (code == 0) {
                        JSONObject orderEvaluateObject = jsonObject.optJSONObject("orderEvaluate");
                        commentStr = orderEvaluateObject.optString("commentStr");
                        orderId = orderEvaluateObject.optLong("orderId");
                        orderNo = orderEvaluateObject.optString("orderNo");
                        JSONObject lawyerObject = orderEvaluateObject.optJSONObject("lawyer");
                        JSONObject userObject = orderEvaluateObject.optJSONObject("user");
                        JSONArray commentListArray = orderEvaluateObject.optJSONArray("commentList");
                        // The views show the customer from the "user" object; a missing phone
                        // becomes an empty string.
                        userName = userObject.optString("name");
                        userPhone = userObject.optString("phoneNo","");
                        headURL = userObject.optString("headURL");

                        // Type 1 is the total, 2 is capability and 3 is service; other types are
                        // ignored. A repeated type keeps the last score: for example, scores 4
                        // then 5 for type 2 leave capability at 5.
                        for (int i = 0; i < commentListArray.length(); i++) {
                            JSONObject ob = (JSONObject) commentListArray.get(i);
                            if(ob.optInt("commentType") == 1){
                                total = ob.optLong("score");
                            }
                            if(ob.optInt("commentType") == 2){
                                capability = ob.optLong("score");
                            }
                            if(ob.optInt("commentType") == 3){
                                service = ob.optLong("score");
                            }
                        }
                        setViewData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a successful parse, a non-zero code or a caught JSON error.
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                hideWaitDialog();
            }
        };
    }

}
