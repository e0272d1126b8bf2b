/*
 * Keeps the legal aid rows shared between visits to LawHelpActivity and parses that screen's JSON
 * replies. One lazily created instance holds the list: getMyData creates it empty on first use,
 * and setMyData replaces the reference. json2LawHelpList turns a reply into entities or returns
 * null after a toast, and hasMore reads the paging flag.
 */
package com.dalrito.lawyer.business.lawhelp;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.lawhelp.LawHelpActivity.LawHelpInfo;
import com.dalrito.lawyerframe.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawHelpInfoManager {

	private List<LawHelpInfo> myData;
	private static LawHelpInfoManager lawHelpInfoManager;

	private LawHelpInfoManager() {
		
	}

	/**
	 * The instance is created on first call. The second null check inside the lock stops a thread
	 * that waited on the lock from creating another one.
	 */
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
	public List<LawHelpInfo> json2LawHelpList(BaseActivity baseActivity,String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jsonErr = jsonObject.optJSONObject("err");
			int code = jsonErr.optInt("code");
			
			// Code 0 yields a list, which is empty when legalaidList is empty. A missing
			// legalaidList throws JSONException, so the method returns null.
			if (code == 0) {
				JSONArray jsonArray = jsonObject.getJSONArray("legalaidList");
				List<LawHelpInfo> lawHelpList = new ArrayList<LawHelpInfo>();
				for (int i = 0 ;i < jsonArray.length(); i++){
					JSONObject lawHelpJson = jsonArray.optJSONObject(i);
					// Missing numeric fields become 0 and missing strings become empty.
					int legalaidId = lawHelpJson.optInt("legalaidId",0);
					int status = lawHelpJson.optInt("status");
					String title = lawHelpJson.optString("title");
					String content = lawHelpJson.optString("content");
					String createTime = lawHelpJson.optString("createTime");
					
					// The entity is an inner class of LawHelpActivity, so a new LawHelpActivity is
					// created to enclose each one.
					LawHelpActivity lawHelpActivity = new LawHelpActivity();
					LawHelpInfo entity = lawHelpActivity.new LawHelpInfo();
					entity.setTitle(title);
					entity.setContent(content);
					entity.setLegalaidId(legalaidId);
					entity.setStatus(status);
					entity.setCreateTime(createTime);
					if (entity != null) {
						lawHelpList.add(entity);
					}
				}
				return lawHelpList;
			} else {
				// A non-zero code shows the server's msg text and then falls through to return
				// null.
				baseActivity.showToast(jsonErr.optString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			baseActivity.showToast(R.string.net_work_err);

		}
		return null;
	}
	
	public boolean hasMore(String json){
		boolean hasMore = false;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing key or a reply that fails to parse gives false.
			hasMore = jsonObject.optBoolean("hasMore");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hasMore;
	}

}
