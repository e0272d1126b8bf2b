/*
 * Shows a lawyer's areas of expertise as a list of toggle rows and saves each toggle to the
 * server. Rows are built from the list held locally in the skills data manager. Each row carries
 * its skill object as its view tag, so a click hands that same object to the save request. A
 * successful save flips the in-memory flag of that object. A failed save reloads the whole list
 * from the server, stores the reply in the data manager and rebuilds the rows. Both requests read
 * the lawyer id from the launching intent's "lawyerId" extra.
 */
package com.dalrito.lawyerframe.modules.LawyerSkills;

import android.os.Bundle;
import android.view.View;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayout;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayoutItem;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayoutItemEntity;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LawyerSkillsActivity extends BaseActivity {
    private MyTitle myTitle;
    private MyLinearLayout expertiseMll;
    /**
     * Same objects that the rows hold as tags, so changes made through a tag show up here.
     */
    private List<LawyerSkillsDataManager.LawyerSkill> skills;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set in updataExpertiseMllView, so every row click yields a skill.
            LawyerSkillsDataManager.LawyerSkill skill = (LawyerSkillsDataManager.LawyerSkill) v.getTag();
            saveSkillsRequest(skill);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lawyer_kills);

        setMyTitle();
        expertiseMll = (MyLinearLayout) findViewById(R.id.expertiseMll);
        updataExpertiseMllView();
    }

    private void setMyTitle() {
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName(getResources().getString(R.string.lawyer_kills));
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(LawyerSkillsActivity.this.getClass().getName());
            }
        });
    }

    private void updataExpertiseMllView() {
        // Clear first so that a rebuild after a reload does not append duplicate rows.
        expertiseMll.removeAllViews();
        skills = LawyerSkillsDataManager.getInstance().getData(this);
        for (int i = 0; i < skills.size(); i++) {
            LawyerSkillsDataManager.LawyerSkill skill = skills.get(i);
            MyLinearLayoutItem myLinearLayoutItem = new MyLinearLayoutItem(this);
            MyLinearLayoutItemEntity myLinearLayoutItemEntity = new MyLinearLayoutItemEntity(skill.getName(), skill.isInService());
            myLinearLayoutItem.updataView(myLinearLayoutItemEntity);
            myLinearLayoutItem.setTag(skill);
            myLinearLayoutItem.setMyOnClickListener(onClickListener);
            myLinearLayoutItem.setBackground(R.color.c_f2f2f2);
            expertiseMll.addView(myLinearLayoutItem);
        }
    }

    public void saveSkillsRequest(final LawyerSkillsDataManager.LawyerSkill skill){
        showWaitDialog();
        // A missing extra is concatenated into the query as the text "null".
        String lawyerId = getIntent().getStringExtra("lawyerId");
        String specialId = skill.getSpecialId()+"";
        // Sends the opposite of the current state: a skill with specialId 5 that is not in service
        // gives ...&specialId=5&isSelected=true.
        String isSelected = !skill.isInService()+"";

        String url = Protocol.SAVE_LAWYER_SKILL
                +"?lawyerId="+lawyerId
                +"&specialId="+specialId
                +"&isSelected="+isSelected;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                hideWaitDialog();
                // Only the local flag changes here; the reply body is not read.
                skill.setInService(!skill.isInService());
            }

            @Override
            public void onErrResponse(VolleyError error, String msg) {
                hideWaitDialog();
                // reload the skill list from the server so the view matches its state
                getData();
            }
        });
    }

    public void getData(){
        showWaitDialog();
        String lawyerId = getIntent().getStringExtra("lawyerId");
        String url = Protocol.LAWYER_KILLS
                +"?lawyerId="+lawyerId;
        doRequestJson(url, getResult());
    }

    private BaseFunctionActivity.RequestResult getResult(){
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    // The server reply carries its status in err.code, and only 0 lets the skill
                    // list in the reply be stored.
                    int code = jsonObject.optJSONObject("err")
                            .optInt("code");

                    hideWaitDialog();
                    if (code==0) {
                        // The raw JSON is handed to the data manager, and the rebuild then reads
                        // the list back from it.
                        LawyerSkillsDataManager.getInstance().setKills(LawyerSkillsActivity.this, json);
                        updataExpertiseMllView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
            }

            @Override
            public void onErrResponse(VolleyError volleyError, String msg) {
                hideWaitDialog();
            }
        };
    }
}
