/*
 * Bottom-anchored menu dialog with two action rows, a cancel row and a description line. The row
 * listeners are optional and set after construction. A row click runs that row's listener, if any,
 * and then dismisses. Cancel and the back key dismiss first and then notify the
 * MenuCancelListener, so a tapped row never reports a cancel.
 */
package com.dalrito.lawyerframe.mydialog.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.mydialog.MyBasicDialog;

public class DialogForThreeMenu extends MyBasicDialog implements View.OnClickListener {

	private Context mContext;
	private TextView mFirstMenu;
	private TextView mSecondMenu;
	private TextView mCancel;
	private TextView desc;

	private View.OnClickListener mFirstMenuClickListener;
	private View.OnClickListener mSecondMenuClickListener;

	public DialogForThreeMenu(BaseActivity context, int theme) {
		super(context, theme);
		init(context);
	}

	public DialogForThreeMenu(BaseActivity context) {
		super(context, R.style.AnimationUpEnterDownExitDialog);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		
		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.dialog_for_three_menu);

		mFirstMenu = (TextView) findViewById(R.id.firstMenu);
		desc= (TextView) findViewById(R.id.tv_desc);
		mFirstMenu.setOnClickListener(this);
		mSecondMenu = (TextView) findViewById(R.id.secondMenu);
		mSecondMenu.setOnClickListener(this);
		mCancel = (TextView) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

	}

	/**
	 * 设置第一个菜单的按钮响应(additional)
	 * */
	public void setFirstMenuClick(View.OnClickListener listener) {
		// A null listener is ignored, so once a row's listener is set, this setter cannot clear
		// it; setSecondMenuClick follows the same rule.
		if (listener != null) {
			mFirstMenuClickListener = listener;
		}
	}

	/**
	 * In this class the description text is set only here.
	 */
	public void setDescPhoneNum(String phoneNum){
		desc.setText(phoneNum);
	}
	public void setSecondMenuClick(View.OnClickListener listener) {
		if (listener != null) {
			mSecondMenuClickListener = listener;
		}
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.firstMenu) {
			if(mFirstMenuClickListener != null){
				mFirstMenuClickListener.onClick(view);
			}
			dismiss();
		} else if (id == R.id.secondMenu) {
			if(mSecondMenuClickListener != null){
				mSecondMenuClickListener.onClick(view);
			}
			dismiss();
		} else if (id == R.id.cancel) {
			dismiss();
			if(menuCancelListener!=null){
				menuCancelListener.onCancle();

			}
		} else {
			// Any other id just dismisses; init registers only the three rows with this listener.
			dismiss();
		}
	}
	public void setOnMenuCancelListener(MenuCancelListener menuCancelListener){
		this.menuCancelListener = menuCancelListener;
	}
	private MenuCancelListener menuCancelListener;
	public interface MenuCancelListener {
		public void onCancle();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键
			this.dismiss();
			if(menuCancelListener!=null){
				menuCancelListener.onCancle();

			}
		}

		return false;
	}
}
