/*
 * Keeps one process-wide list of the lawyer's specialities. setKills writes the raw reply to the
 * preferences under KEY and parses it at once. getData parses the stored reply only when it finds
 * no list yet. Both paths go through parserJson, so a reply read back from the preferences gives
 * the same rows it gave when set. Callers change rows in place through setInService, and the
 * singleton holds those rows until the next setKills.
 */
package com.dalrito.lawyerframe.modules.LawyerSkills;

import android.content.Context;

import com.dalrito.lawyerframe.Mysharedperferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lawyer's specialities from the reply of Protocol.LAWYER_KILLS:
 * {"err":{...},"specialInfoList":[{"specialId":1,"specialName":"婚姻家庭","isSelected":true}]}
 * The reply is kept in the preferences; the parsed list is kept until the next setKills.
 */
public class LawyerSkillsDataManager {

    private static final String KEY = "LawyerSkillsDataManager";

    private static LawyerSkillsDataManager instance;

    /**
     * Null until the first setKills or getData call. After that only setKills replaces it.
     */
    private List<LawyerSkill> skills;

    private LawyerSkillsDataManager() {
    }

    public static synchronized LawyerSkillsDataManager getInstance() {
        if (instance == null) {
            instance = new LawyerSkillsDataManager();
        }
        return instance;
    }

    /**
     * The reply is stored before it is parsed, so the preferences hold it even when it yields no
     * rows. Rows changed through setInService on the old list are dropped, because the list is
     * rebuilt.
     */
    public void setKills(Context context, String json) {
        Mysharedperferences.getIinstance().putString(context, KEY, json);
        skills = parserJson(json);
    }

    /**
     * The same objects on every call, so a changed setInService stays seen.
     */
    public List<LawyerSkill> getData(Context context) {
        if (skills == null) {
            skills = parserJson(Mysharedperferences.getIinstance().getString(context, KEY));
        }
        return skills;
    }

    /**
     * Never returns null. An unreadable reply, or one without specialInfoList, gives an empty
     * list. A missing specialId becomes 0, a missing name becomes empty and a missing isSelected
     * becomes false.
     */
    private List<LawyerSkill> parserJson(String json) {
        List<LawyerSkill> list = new ArrayList<LawyerSkill>();
        try {
            JSONArray jsonArray = new JSONObject(json).optJSONArray("specialInfoList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element makes getJSONObject throw, and the rows read before it
                    // are kept. For example, [{...},{...},5] yields two rows.
                    JSONObject object = jsonArray.getJSONObject(i);
                    LawyerSkill skill = new LawyerSkill();
                    skill.specialId = object.optLong("specialId");
                    skill.name = object.optString("specialName");
                    skill.inService = object.optBoolean("isSelected");
                    list.add(skill);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static class LawyerSkill {
        private long specialId;
        private String name;
        private boolean inService;

        public long getSpecialId() {
            return specialId;
        }

        public String getName() {
            return name;
        }

        public boolean isInService() {
            return inService;
        }

        /**
         * Changes only this object; the reply stored in the preferences keeps the server's
         * isSelected.
         */
        public void setInService(boolean inService) {
            this.inService = inService;
        }
    }
}
