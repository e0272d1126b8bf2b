/*
 * Shows an order evaluation using data already held by the OrderEvaluateDataManage singleton,
 * which initView reads through updataView. This covers the comment text, the user's name, phone
 * and avatar, and a star row for each comment of type 1, 2 or 3. Star rows start invisible and
 * become visible only when a comment of the matching type is found, and the info block's
 * visibility depends on the app package name. getOrderEvaluate and getOrderEvaluateResult form a
 * network path that loads the evaluation from the user-side endpoint into fields. setViewData then
 * writes the text and scores into the same views.
 */
package com.dalrito.lawyerframe.modules.estimate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class UserEstimateViewActivity extends BaseActivity {
    private LinearLayout serviceStar, capabilityStar, totalStars;
    private FiveStarsView serviceStarView;
    private FiveStarsView capabilityStarView;
    private FiveStarsView totalStarView;
    private MyTitle mTitle;
    private TextView estimate_content,name,phone;
    private RoundedImageView img;

    private String commentStr, orderNo,headURL,lawyerName,lawyerPhone;
    private long orderId, total, capability, service;
    private String userName,userPhone;
    private LinearLayout layout_info;

    /**
     * Filled in initView from getPackageName and compared there against two package names.
     */
    private String packageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_view_estimate);
        initView();
    }

    /**
     * Order matters: views are looked up and star rows built before updataView fills them.
     */
    private void initView() {
        setTitleNaviView();
        packageName = getPackageName();
        estimate_content = (TextView) findViewById(R.id.estimate_content);
        layout_info = (LinearLayout) findViewById(R.id.layout_info);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        img = (RoundedImageView) findViewById(R.id.img);

        estimate_content.setEnabled(false);

        // The info block depends on the app package: hidden in com.dalrito.dalrito, shown in
        // com.dalrito.lawyer. Any other package keeps the layout's default.
        if(packageName.equals("com.dalrito.dalrito")){
            layout_info.setVisibility(View.GONE);
        }
        if(packageName.equals("com.dalrito.lawyer")){
            layout_info.setVisibility(View.VISIBLE);
        }

        totalStars = (LinearLayout) findViewById(R.id.id_total_estimate_star);
        capabilityStar = (LinearLayout) findViewById(R.id.id_capability_estimate_star);
        serviceStar = (LinearLayout) findViewById(R.id.id_service_estimate_star);

        // INVISIBLE rather than GONE keeps each row's space while no score is known.
        totalStars.setVisibility(View.INVISIBLE);
        capabilityStar.setVisibility(View.INVISIBLE);
        serviceStar.setVisibility(View.INVISIBLE);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        totalStarView = new FiveStarsView(getApplicationContext());
        totalStarView.setCanTap(false);
        totalStarView.setLayoutParams(lp);
        // Each row's layout children are cleared and replaced by a display-only FiveStarsView
        // preset to 3 stars; updataView overwrites the count for each type it finds.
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
        updataView();

    }

    private void updataView() {
        // TextUtils.isEmpty covers both null and empty text, and either shows a fixed placeholder
        // instead.
        if (TextUtils.isEmpty(OrderEvaluateDataManage.getInstance().getCommentStr())) {
            estimate_content.setText("暂无");
        } else {
            estimate_content.setText(OrderEvaluateDataManage.getInstance().getCommentStr());
        }
        // The singleton is read again on every access, including inside the click listener, so a
        // tap uses the name and URL held at tap time.
        name.setText(OrderEvaluateDataManage.getInstance().getUser().getName());
        phone.setText(OrderEvaluateDataManage.getInstance().getUser().getPhoneNo());
        doImageRequest(OrderEvaluateDataManage.getInstance().getUser().getHeadURL(), img,R.drawable.img_default_head,R.drawable.img_default_head);
        // Tapping the avatar opens the full-size viewer with a one-element URL list.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> imglist = new ArrayList<>();
                imglist.add(OrderEvaluateDataManage.getInstance().getUser().getHeadURL());
                goCheckHead(OrderEvaluateDataManage.getInstance().getUser().getName(), imglist);
            }
        });

        // Each comment's type picks its row; a repeated type overwrites the earlier score, and
        // other types are skipped. For example, comments of types 1 and 3 leave the capability row
        // invisible.
        ArrayList<OrderEvaluateDataManage.Comment> comments = OrderEvaluateDataManage.getInstance().getComments();
        for (int i = 0;i < comments.size();i++) {
            OrderEvaluateDataManage.Comment comment = comments.get(i);
            switch (comment.getCommentType()) {
                case 1:
                    totalStarView.setCanTap(false);
                    totalStarView.setStarNum(comment.getScore());
                    totalStars.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    capabilityStarView.setCanTap(false);
                    capabilityStarView.setStarNum(comment.getScore());
                    capabilityStar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    serviceStarView.setCanTap(false);
                    serviceStarView.setStarNum(comment.getScore());
                    serviceStar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Updates only the text and the three stars from the fields parsed in getOrderEvaluateResult,
     * casting each long score to int. The name, phone and avatar keep what updataView set.
     */
    void setViewData(){
        estimate_content.setText(commentStr);
        totalStarView.setStarNum((int) total);
        capabilityStarView.setStarNum((int) capability);
        serviceStarView.setStarNum((int) service);
    }
    /**
     * The name is sent under the "lawyerName" extra, and the URL list under "picUrls" in a Bundle.
     */
    private void goCheckHead(String userName,ArrayList<String> imglist) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("picUrls", imglist);
        Intent intent = new Intent(this, BigImageViewActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("lawyerName", userName);
        startActivity(intent);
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
        // An "orderId" intent extra takes priority. When the extra is absent or empty, the id
        // stored in preferences is used instead.
        String intent_orderId = getIntent().getStringExtra("orderId");
        String orderId;
        if(!TextUtils.isEmpty(intent_orderId)){
            orderId = intent_orderId;
        }else{
            orderId = Mysharedperferences.getIinstance()
                    .getOrderId(getApplicationContext());
        }
        String lawyerId = Mysharedperferences.getIinstance()
                .getLawyerId(getApplicationContext());
        // Same query shape as the lawyer-side screen, but sent to the user-side endpoint.
        String url = Protocol.ORDER_EVALUATE_USER +
                "?orderId="+ orderId + "&lawyerId="+ lawyerId;
        // No wait dialog is shown around this request.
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
                    // On err.code 0, the "lawyer" object supplies the name, the phone (key
                    // "phone", empty if missing) and the avatar URL, which are stored in fields.
                    if (code == 0) {
                        JSONObject orderEvaluateObject = jsonObject.optJSONObject("orderEvaluate");
                        commentStr = orderEvaluateObject.optString("commentStr");
                        orderId = orderEvaluateObject.optLong("orderId");
                        orderNo = orderEvaluateObject.optString("orderNo");
                        JSONObject lawyerObject = orderEvaluateObject.optJSONObject("lawyer");
                        JSONObject userObject = orderEvaluateObject.optJSONObject("user");
                        JSONArray commentListArray = orderEvaluateObject.optJSONArray("commentList");
                        lawyerName = lawyerObject.optString("name");
                        lawyerPhone = lawyerObject.optString("phone","");
                        headURL = lawyerObject.optString("headURL");

                        // Same type mapping as updataView: 1 is the total, 2 is capability and 3
                        // is service. A type absent from the list leaves its field at its previous
                        // value, which starts at 0.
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
            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
            }
        };
    }

}
