/*
 * Second step of a profile-filling flow: lists the lawyer's skills as tappable rows, sends each
 * tap to the server as a select or deselect request, and on "下一步" fetches the contract list before
 * opening step three. Row data comes from LawyerSkillsDataManager's local copy; after a failed
 * toggle the whole skill list is fetched again, stored back into that manager and the rows
 * rebuilt. The wait dialog is shown before the toggle and refetch requests and hidden in their
 * callbacks.
 */
package com.dalrito.lawyer.login.lawyermorinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.contractExperService.ContractInfoDataManager;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.modules.LawyerSkills.LawyerSkillsDataManager;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayout;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayoutItem;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayoutItemEntity;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FillInfoStepTwo extends BaseActivity {

    private MyTitle mTitle;
    private MyLinearLayout expertiseMll;
    /**
     * Snapshot of the skills last read from LawyerSkillsDataManager; each row's tag points at one
     * of these objects, so toggles update them in place.
     */
    private List<LawyerSkillsDataManager.LawyerSkill> skills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyerinfo_step2);
        expertiseMll = (MyLinearLayout) findViewById(R.id.expertiseMll);
        setTitleNaviView();
        updataExpertiseMllView();
    }

    private void setTitleNaviView() {
        mTitle = (MyTitle) findViewById(R.id.title);
        mTitle.setTitleName("个人信息");
        mTitle.setRightButton("下一步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contract list must be saved before step three opens, so navigation happens
                // only from that request's success callback.
                getContractInfoList();
            }
        });
        mTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(FillInfoStepTwo.class.getName());
            }
        });
    }


    private void goStep3() {
        Intent intent = new Intent(this, FillInfoStepThree.class);
        startActivity(intent);
    }

    private void updataExpertiseMllView() {
        // Clearing first keeps rows from doubling when this runs again after a refetch.
        expertiseMll.removeAllViews();
        skills = LawyerSkillsDataManager.getInstance().getData(this);
        for (int i = 0; i < skills.size(); i++) {
            LawyerSkillsDataManager.LawyerSkill skill = skills.get(i);
            MyLinearLayoutItem myLinearLayoutItem = new MyLinearLayoutItem(this);
            MyLinearLayoutItemEntity entity = new MyLinearLayoutItemEntity(skill.getName(), skill.isInService());
            myLinearLayoutItem.updataView(entity);
            // The tag carries the skill so the one shared click listener can tell which row was
            // tapped.
            myLinearLayoutItem.setTag(skill);
            myLinearLayoutItem.setMyOnClickListener(onClickListener);
            myLinearLayoutItem.setBackground(R.color.c_f2f2f2);
            expertiseMll.addView(myLinearLayoutItem);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast relies on every row getting its skill as tag in updataExpertiseMllView.
            final LawyerSkillsDataManager.LawyerSkill skill = (LawyerSkillsDataManager.LawyerSkill) v.getTag();
            saveSkillsRequest(skill);
        }
    };

    public void saveSkillsRequest(final LawyerSkillsDataManager.LawyerSkill skill) {
        showWaitDialog();
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        String specialId = (skill.getSpecialId())+"";
        // The server gets the wanted state, the inverse of the current one: a skill now in service
        // sends isSelected=false.
        String isSelected = (!skill.isInService())+"";
        // For example, specialId 7 on a skill in service gives
        // SAVE_LAWYER_SKILL?lawyerId=<id>&specialId=7&isSelected=false.
        String url = Protocol.SAVE_LAWYER_SKILL+"?lawyerId="+lawyerId+"&specialId="+specialId+"&isSelected="+isSelected;
        doRequestJson(url, new RequestResult() {
            @Override
            public void onResponse(String json) {
                hideWaitDialog();
                // The local flag flips only after the server accepts, so it stays equal to what
                // was sent.
                skill.setInService(!skill.isInService());
            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                hideWaitDialog();
                // After a failure the local flags may not match the server, so the whole list is
                // reloaded from it.
                getData();
            }
        });
    }

    public void getData() {
        showWaitDialog();
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        String url = Protocol.LAWYER_KILLS+"?lawyerId="+lawyerId;
        doRequestJson(url, getResult());
    }

    private RequestResult getResult() {
        return new RequestResult() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject errJson = jsonObject.optJSONObject("err");
                    int code = errJson.optInt("code");
                    // Only an err.code of 0 stores the reply and redraws; any other code leaves
                    // the current rows as they are.
                    if (code == 0) {
                        hideWaitDialog();
                        // Storing must come first because updataExpertiseMllView reads the list
                        // back from the manager, not from this reply.
                        LawyerSkillsDataManager.getInstance().setKills(FillInfoStepTwo.this, json);
                        updataExpertiseMllView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                hideWaitDialog();
            }
        };
    }

    //我的合同列表
    private void getContractInfoList() {
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        String url = com.dalrito.lawyer.Protocol.CONTRACTINFOLIST+"?lawyerId="+lawyerId;
        doRequestJson(url, new RequestResult() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject errJson = jsonObject.optJSONObject("err");
                    int code = errJson.optInt("code");
                    if (code == 0) {
                        // Saved so step three can read the contract list from
                        // ContractInfoDataManager instead of requesting it again.
                        ContractInfoDataManager.getInstance().saveData(FillInfoStepTwo.this, json);
                        goStep3();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Runs after success, a nonzero code or a parse failure alike.
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                hideWaitDialog();
            }
        });
    }
}
