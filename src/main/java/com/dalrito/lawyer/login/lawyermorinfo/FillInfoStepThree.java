/*
 * Third step of the info flow, or a standalone editor, for the contract types a lawyer handles.
 * onCreate reads the "type" extra. Empty means flow mode, which draws from the list
 * ContractInfoDataManager already holds and adds a next button; any other value hides the status
 * layout and fetches the list first. Tapping a row sends the opposite of its selected flag to the
 * server, and on success the list is refetched, stored and redrawn. The next button fetches the
 * good-area list into LawyerGoodAreaManager before opening FillInfoStepFour, which draws from that
 * store.
 */
package com.dalrito.lawyer.login.lawyermorinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.contractExperService.ContractInfoDataManager;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayout;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayoutItem;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayoutItemEntity;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FillInfoStepThree extends BaseActivity{
    private MyTitle mTitle;
    private  MyLinearLayout expertiseMll;
    private ArrayList<ContractInfoDataManager.ContractType> contractTypes;
    /**
     * Starts as "" but is overwritten in onCreate by getStringExtra, which gives null when the
     * extra is absent; null and "" both mean flow mode.
     */
    private String type="";
    private LinearLayout layout_status;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyerinfo_step3);
        expertiseMll = (MyLinearLayout) findViewById(R.id.expertiseMll);
        layout_status = (LinearLayout) findViewById(R.id.layout_status);
        type = getIntent().getStringExtra("type");
        setTitleNaviView();
        // Opened alone (from personal info), no earlier screen has stored this lawyer's list, so
        // it is fetched, stored and drawn by the request a toggle uses.
        if (TextUtils.isEmpty(type)) {
            // Flow mode draws from the stored list without sending a request.
            updataExpertiseMllView();
        } else {
            getContractInfoList();
        }
    }
    /**
     * 设置头部导航
     */
    private void setTitleNaviView() {
        mTitle = (MyTitle) findViewById(R.id.title);
        if(!TextUtils.isEmpty(type)){
            mTitle.setTitleName("合同类型");
            layout_status.setVisibility(View.GONE);
        }else {
            layout_status.setVisibility(View.VISIBLE);
            mTitle.setTitleName("个人信息");
            // The next button loads the good-area list before leaving, so step four has stored
            // data to draw.
            mTitle.setRightButton("下一步", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getGoodAreaList();
                }
            });
        }
        mTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(FillInfoStepThree.class.getName());
            }
        });

    }


    /**
     * 设置点击listener
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row carries its ContractType as its view tag, set in updataExpertiseMllView, so
            // this one listener serves every row.
            ContractInfoDataManager.ContractType ct = (ContractInfoDataManager.ContractType) v.getTag();
            saveContractTypeRequest(ct);
        }
    };
    private void goStep4() {
        Intent intent = new Intent(this, FillInfoStepFour.class);
        // Started without the "type" extra, so FillInfoStepFour opens in flow mode with its finish
        // button.
        startActivity(intent);
    }
    /**
     * 下一步
     */
    private void getGoodAreaList() {
        // Works as the next-step action. It stores the fetched list under the lawyer id and only
        // then opens step four; on a non-zero err code or a failed request it stays on this
        // screen.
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
                        LawyerGoodAreaManager.getInstance().saveData(FillInfoStepThree.this, lawyerId, result);
                        goStep4();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String responseResult) {
                hideWaitDialog();
            }
        });
    }
    /**
     * 更新合同类型列表
     */
    private  void updataExpertiseMllView(){
        // Cleared first, because this runs again after every refetch and every failed toggle.
        expertiseMll.removeAllViews();
        // Reads the stored list, so server changes appear only after getContractInfoList has saved
        // them.
        contractTypes = ContractInfoDataManager.getInstance().getContractList(this);

        for (int i = 0; i < contractTypes.size(); i++) {
            final ContractInfoDataManager.ContractType expertiseTmp = contractTypes.get(i);
            MyLinearLayoutItem item = new MyLinearLayoutItem(this);
            MyLinearLayoutItemEntity myLinearLayoutItemEntity = new MyLinearLayoutItemEntity(expertiseTmp.getContractName(),expertiseTmp.isSelected());
            item.updataView(myLinearLayoutItemEntity);
            // The tag is read back in onClickListener to find which type was tapped.
            item.setTag(expertiseTmp);
            item.setMyOnClickListener(onClickListener);
            item.setBackground(R.color.c_f2f2f2);
            expertiseMll.addView(item);
        }
    }
    /**
     * 保存和删除合同类型的request
     */
    private void saveContractTypeRequest(final ContractInfoDataManager.ContractType contractTypeTmp) {
        HashMap<String,String> params = new HashMap<String,String>();
        final String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        // Sends the requested new state, not the current one: a row with isSelected false sends
        // "true". The contract type is converted to a string with + "".
        String isSelected = !contractTypeTmp.isSelected() + "";
        String contractType = contractTypeTmp.getContractType() + "";
        params.put("lawyerId", lawyerId);
        params.put("isSelected",isSelected);
        params.put("contractType",contractType);
        showWaitDialog();
        doRequestJson(Protocol.SAVECONTRACTTYPE, params, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject errJson = json.optJSONObject("err");
                    final int code = errJson.optInt("code");
                    if (code == 0) {
                        // The local flag flips only after the server accepts the change, and
                        // getContractInfoList then replaces the stored list and redraws.
                        contractTypeTmp.setIsSelected(!contractTypeTmp.isSelected());
                        getContractInfoList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On an unreadable response, the rows are redrawn from the store so they match
                    // the stored states again.
                    updataExpertiseMllView();
                }
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String responseResult) {
                hideWaitDialog();
                // Same redraw as for an unreadable response, so the tapped row shows its stored
                // state.
                updataExpertiseMllView();
            }
        });
    }
    /**
     * Fetches the contract list for the current lawyer, stores the raw response in
     * ContractInfoDataManager and redraws from it. It runs on a standalone open and after each
     * accepted toggle.
     */
    private  void getContractInfoList(){
        final String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        String url = Protocol.CONTRACTINFOLIST+ "?lawyerId=" + lawyerId;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject errJson = json.optJSONObject("err");
                    final int code = errJson.optInt("code");
                    if (code == 0) {
                        // Stored before the redraw, because updataExpertiseMllView reads from
                        // ContractInfoDataManager rather than from this response.
                        ContractInfoDataManager.getInstance().saveData(FillInfoStepThree.this, result);
                        updataExpertiseMllView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
                hideWaitDialog();
            }
            @Override
            public void onErrResponse(VolleyError error, String responseResult) {
                hideWaitDialog();
            }
        });
    }

}
