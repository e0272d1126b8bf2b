package com.dalrito.lawyer.business.lawhelp;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.lawhelp.LawHelpActivity.LawHelpInfo;
import com.dalrito.lawyerframe.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a process-wide singleton, so the list outlives any single LawHelpActivity.
 */
public class LawHelpInfoManager {

	private List<LawHelpInfo> myData;
	private static LawHelpInfoManager lawHelpInfoManager;

	private LawHelpInfoManager() {
		
	}

	public static LawHelpInfoManager getInstance() {
		if (lawHelpInfoManager == null) {
			synchronized (LawHelpInfoManager.class) {
				if (lawHelpInfoManager == null) {
					lawHelpInfoManager = new LawHelpInfoManager();
				}
			}
		}
		return lawHelpInfoManager;
	}

	/**
	 * The list is created lazily. Callers get the live list and change it in place.
	 */
	public List<LawHelpInfo> getMyData() {
		if (myData == null) {
			myData = new ArrayList<LawHelpInfo>();
		}
		return myData;
	}

	public void setMyData(List<LawHelpInfo> myData) {
		this.myData = myData;
	}
	
	
	/**解析义务援助列表，出错时返回 null*/
	public List<LawHelpInfo> json2DiscoverList(BaseActivity baseActivity,String arg) {
		try {
			JSONObject jsonObject = new JSONObject(arg);
			JSONObject jsonErr = jsonObject.optJSONObject("err");
			int code = jsonErr.optInt("code");
			
			if (code == 0) {
				JSONArray jsonArray = jsonObject.getJSONArray("legalaidList");
				List<LawHelpInfo> discoverList = new ArrayList<LawHelpInfo>();
				for (int i = 0 ;i < jsonArray.length(); i++){
					JSONObject jsonObject2 = jsonArray.optJSONObject(i);
					// Missing fields fall back to defaults: ids and status become 0, and strings
					// become "".
					int legalaidId = jsonObject2.optInt("legalaidId",0);
					int status = jsonObject2.optInt("status");
					String title = jsonObject2.optString("title");
					String content = jsonObject2.optString("content");
					String createTime = jsonObject2.optString("createTime");
					
					// A throwaway activity is created only to construct the inner class. It is
					// never started.
					LawHelpActivity lawHelpActivity = new LawHelpActivity();
					LawHelpInfo entity = lawHelpActivity.new LawHelpInfo();
					entity.setTitle(title);
					entity.setContent(content);
					entity.setLegalaidId(legalaidId);
					entity.setStatus(status);
					entity.setCreateTime(createTime);
					if (entity != null) {
						discoverList.add(entity);
					}
				}
				return discoverList;
			} else {
				baseActivity.showToast(jsonErr.optString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			baseActivity.showToast(R.string.net_work_err);

		}
		return null;
	}
	
	/**
	 * Returns false when the field is missing or the text is not JSON.
	 */
	public boolean hasMore(String arg){
		boolean hasMore = false;
		try {
			JSONObject jsonObject = new JSONObject(arg);
			hasMore = jsonObject.optBoolean("hasMore");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hasMore;
	}

}
