/*
 * Shows one legal aid item passed in by LawHelpActivity and lets the lawyer apply for it. setData
 * reads the item from the intent extra and fills in the title and content. Through isCanClick it
 * then either disables the apply button when status is 1 or attaches this activity as the button's
 * click listener. A click sends the apply request with the lawyer id and the item's legalaidId,
 * and a reply whose err code is 0 disables the button the same way.
 */
package com.dalrito.lawyer.business.lawhelp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.lawhelp.LawHelpActivity.LawHelpInfo;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.title.MyTitle;

import org.json.JSONException;
import org.json.JSONObject;

public class LawHelpDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView proxyTitle;
	private TextView proxyContent;
	private MyTitle myTitle;
	private Button applyBtn;
	
	private Intent intent = null;
	private LawHelpInfo entity;
	/**
	 * Copied from the item; 1 means already applied and disables the button.
	 */
	private int status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawhelp_detail);
		setMyTitle();
		
		setData();
	}
	
	/**设置标题*/
	private void setMyTitle() {
		myTitle = (MyTitle) findViewById(R.id.title);
		myTitle.setTitleName(getResources().getString(R.string.title_law_help));
		myTitle.setBackButton(-1, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeActivity(LawHelpDetailActivity.class.getName());
			}
		});
	}
	
	public void setData(){
		intent = getIntent();
		applyBtn = (Button)findViewById(R.id.applyBtn);
		proxyTitle = (TextView)findViewById(R.id.proxy_title);
		proxyContent = (TextView) findViewById(R.id.proxy_content);
		
		// This reads the extra under the key LawHelpActivity writes, and the cast needs that extra
		// to be a LawHelpInfo.
		entity = (LawHelpInfo) intent.getSerializableExtra("LawHelpInfo");
		String str_proxyTitle = entity.getTitle();
		@SuppressWarnings("unused")
		String str_proxyTime = entity.getCreateTime();
		
		String str_proxyContent = entity.getContent();
		status = entity.getStatus();
		
		//判断申请按钮能否点击
		isCanClick();
		
		proxyTitle.setText(str_proxyTitle);
		proxyContent.setText(str_proxyContent);
		
	}
	
	//判断申请按钮能否点击
	public void isCanClick(){
		if(status == 1){
			applyBtn.setText(R.string.applyed);
			applyBtn.setBackgroundResource(R.drawable.btn_no_gary); 
			applyBtn.setClickable(false);
			applyBtn.setTextColor(getResources().getColor(R.color.c_ffffff));
		}else{
			applyBtn.setClickable(true);
			applyBtn.setOnClickListener(this);
		}
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.applyBtn:
			// The wait dialog is hidden by whichever callback of getRequestResult runs.
			showWaitDialog();
			int legalaidId = entity.getLegalaidId();
			long lawyerId = Long.parseLong(LawyerDataManager.getInstance().getLawyerId(LawHelpDetailActivity.this));
			makeProxy(lawyerId,legalaidId);
			break;
		default:
			break;
		}
		
	}
	
	/**能不能申请案件，成功后直接点击不可用*/
	public void makeProxy(long lawyerId,long legalaidId) {
		String url = Protocol.LAW_HELP_APPLY + "?lawyerId=" + lawyerId + "&legalaidId=" + legalaidId;
		// Example: lawyerId 7 and legalaidId 12 give LAW_HELP_APPLY?lawyerId=7&legalaidId=12.
		doRequestJson(url, getRequestResult());
	}

	public BaseFunctionActivity.RequestResult getRequestResult() {
		return new BaseFunctionActivity.RequestResult() {
			@Override
			public void onResponse(String response) {//请求成功后回调

				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject jsonErr = jsonObject.optJSONObject("err");
					int code = jsonErr.optInt("code");
				
					// Code 0 means success. Any other code only closes the dialog, with no
					// message.
					if (code == 0) {
						hideWaitDialog();
						showToast(R.string.apply_success);
						//申请按钮不可点击
						applyBtn.setText(R.string.applyed);
						applyBtn.setBackgroundResource(R.drawable.btn_no_gary); 
						// Only the button changes; the status held in entity stays as it was.
						applyBtn.setClickable(false);
						applyBtn.setTextColor(getResources().getColor(R.color.c_ffffff));
					}else {
						hideWaitDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					hideWaitDialog();
					showToast(R.string.net_work_err);
				}
			}

			@Override
			public void onErrResponse(VolleyError error,String errJson) {
				hideWaitDialog();
			}
		};
	}
	

}
