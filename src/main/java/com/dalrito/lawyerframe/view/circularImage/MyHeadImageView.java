/*
 * Shows an avatar through the hosting activity's image request and, if the entity allows it, opens
 * a full-size viewer on tap. setUserInfoandContextandRequest must run before any click, because
 * the handler reads the activity and entity that it stores.
 */
package com.dalrito.lawyerframe.view.circularImage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.modules.message.bigImg.BigImageViewActivity;
import com.dalrito.lawyerframe.view.MyImageView;

import java.util.ArrayList;

public class MyHeadImageView extends MyImageView {

	private IMDHeadable entity;
	
	private BaseActivity context;

	public MyHeadImageView(Context context) {
		super(context);
	}

	public MyHeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHeadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUserInfoandContextandRequest(BaseActivity context, IMDHeadable entity) {
		// The activity and the entity are stored first because requestImage reads both.
		setContext(context);
		setUserInfo(entity);
		requestImage();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnClickHandler();
			}
		});
	}

	private void setUserInfo(IMDHeadable entity) {
		this.entity = entity;
	}

	private void setContext(BaseActivity context) {
		this.context = context;
	}

	@Override
	public void goNext() {
	}

	/**
	 * Sends a one-item URL list under "picUrls" and the head description under "lawyerName" to
	 * BigImageViewActivity; when the entity is not clickable, taps do nothing.
	 */
	protected void OnClickHandler() {
		if (entity.isHeadImageClickable()) {
			ArrayList<String> imglist = new ArrayList<String>();
			imglist.add(entity.getHeadUrl());
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("picUrls", imglist);
			Intent intent = new Intent(context, BigImageViewActivity.class);
			intent.putExtras(bundle);
			intent.putExtra("lawyerName", entity.getHeadDesc());
			context.startActivity(intent);
		}
	}

	private void requestImage() {
		// The same default avatar drawable is passed for both drawable arguments.
		context.doImageRequest(entity.getHeadUrl(), this, R.drawable.my_head_default, R.drawable.my_head_default);
	}

}
