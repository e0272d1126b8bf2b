/*
 * Shows the lawyer's good-area list and lets the user delete entries or add one through
 * ModifyGoodAreaStep1. It works either as the last step of the info flow or as a standalone
 * editor. onCreate reads the "type" extra, setTitleNaviView picks the mode from it, and
 * updataExpertiseMllView draws rows from the list LawyerGoodAreaManager has stored for the current
 * lawyer id. A delete or a return from the add screen ends in updateGoodAreaList, which fetches
 * the list, stores it in LawyerGoodAreaManager and redraws from that store.
 */
package com.dalrito.lawyer.login.lawyermorinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.home.PersonalCenter.goodarea.ModifyGoodAreaStep1;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyer.login.LoginActivity;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayout;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayoutDeleteItem;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayoutItemEntity;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FillInfoStepFour extends BaseActivity{
    private MyTitle mTitle;
    private MyLinearLayout expertiseMll;
    private LinearLayout layout_status;

    //擅长地域列表
    private static ArrayList<LawyerGoodAreaManager.GoodAreaEntity> goodAreaEntities;

    /**
     * Value of the "type" extra. Empty or absent means this screen is the fourth step of the info
     * flow; any other value makes it the standalone good-area editor.
     */
    private  String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyerinfo_step4);
        expertiseMll = (MyLinearLayout) findViewById(R.id.expertiseMll);
        layout_status = (LinearLayout) findViewById(R.id.layout_status);
        // getStringExtra returns null when the extra is absent, as when FillInfoStepThree.goStep4
        // starts this screen, and TextUtils.isEmpty treats null like an empty string.
        type = getIntent().getStringExtra("type");
        // Must run after type is read, because it chooses the title and buttons from it.
        setTitleNaviView();
        updataExpertiseMllView();
    }

    /**
     * 设置头部导航
     */
    private void setTitleNaviView() {
        mTitle = (MyTitle) findViewById(R.id.title);
        if(!TextUtils.isEmpty(type)){
            mTitle.setTitleName("擅长地域");
            layout_status.setVisibility(View.GONE);
        }else {
            layout_status.setVisibility(View.VISIBLE);
            mTitle.setTitleName("个人信息");
            // The finish button opens LoginActivity and finishes this screen. It sends no request
            // of its own, because deletes are sent as soon as they are tapped.
            mTitle.setRightButton("完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FillInfoStepFour.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        mTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(FillInfoStepFour.class.getName());
            }
        });
    }

    /**
     * 更新擅长地域view
     */
    private void updataExpertiseMllView() {
        // Clears old rows first, because this runs again after each refresh and would otherwise
        // append a second copy of the list.
        expertiseMll.removeAllViews();
        final String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        // Reads the stored list, not the server, so callers that need fresh data fetch and store
        // it first, as updateGoodAreaList and FillInfoStepThree.getGoodAreaList do.
        goodAreaEntities = LawyerGoodAreaManager.getInstance().getGoodAreaList(this, lawyerId);

        for (int i = 0; i < goodAreaEntities.size(); i++) {
            // Declared final so the delete listener below captures this row's entity and deletes
            // by its area code.
            final LawyerGoodAreaManager.GoodAreaEntity goodAreaEntity = goodAreaEntities.get(i);
            MyLinearLayoutDeleteItem item = new MyLinearLayoutDeleteItem(this);
            MyLinearLayoutItemEntity myLinearLayoutItemEntity = new MyLinearLayoutItemEntity(goodAreaEntity.getAreaname(), goodAreaEntity.isSelected());
            item.setOnDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWaitDialog();
                    deleteGoodArea(goodAreaEntity.getAreacode());
                }
            });
            item.updataView(myLinearLayoutItemEntity);
            expertiseMll.addView(item);
        }
        // Caps the list at five areas. With 4 stored, the four rows are followed by the add
        // button; with 5 or more, no add button is drawn until one is deleted.
        if (goodAreaEntities.size() < 5) {
            View view = View.inflate(FillInfoStepFour.this, R.layout.add_btn, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FillInfoStepFour.this, ModifyGoodAreaStep1.class);
                    // onActivityResult does not check request code 123, so any return to this
                    // screen triggers a refresh.
                    startActivityForResult(intent, 123);
                }
            });
            expertiseMll.addView(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches from the server whatever the request and result codes are, so a cancelled add
        // still costs one list request.
        updateGoodAreaList();
    }
    /**
     * 删除擅长地域
     *
     * @param areaCode 地域编码
     */
    private void deleteGoodArea(String areaCode) {
        final String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        // Builds a GET query of the form SAVE_GOOD_AREA?lawyerId=L&opt=2&areacode=C, where opt=2
        // is the value this screen sends for a delete.
        String url = Protocol.SAVE_GOOD_AREA + "?lawyerId=" + lawyerId ;
         url = url+"&opt=2"+"&areacode="+areaCode;
        doRequestJson(url, getResult());
    }

    /**
     * Callback for the delete request. The server answers with an err object whose code 0 means
     * success, and only then are the dialog hidden and the list refetched and redrawn; with any
     * other code the rows stay as they were.
     */
    private BaseFunctionActivity.RequestResult getResult() {
       return new BaseFunctionActivity.RequestResult() {
           @Override
           public void onResponse(String result) {
               try {
                   JSONObject json = new JSONObject(result);
                   JSONObject errJson = json.optJSONObject("err");
                   int code = errJson.optInt("code");

                   if (code == 0) {
                       hideWaitDialog();updateGoodAreaList();
                   }

               } catch (JSONException e) {
                   e.printStackTrace();
                   hideWaitDialog();
               }
           }

           @Override
           public void onErrResponse(VolleyError error, String errResult) {
               hideWaitDialog();
           }

       };
    }


    /**
     * Fetches the good-area list for the current lawyer, stores the raw response and redraws from
     * that store. It shows no wait dialog of its own and only hides the one a delete opened.
     */
    public void updateGoodAreaList() {
        final String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        String url = Protocol.GET_GOOD_LIST + "?lawyerId=" + lawyerId;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject errJson = json.optJSONObject("err");
                    final int code = errJson.optInt("code");
                    if (code == 0) {
                        // Saving must come before redrawing, because updataExpertiseMllView reads
                        // the list back from LawyerGoodAreaManager rather than from this response.
                        LawyerGoodAreaManager.getInstance().saveData(FillInfoStepFour.this, lawyerId, result);
                        updataExpertiseMllView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success, non-zero codes and parse failures alike.
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String responseResult) {
                hideWaitDialog();
            }
        });
    }
}
