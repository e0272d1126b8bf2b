/*
 * Bottom-anchored two-option menu with a cancel row, whose row texts, colours, sizes and listeners
 * can be changed after construction. Each setter skips its no-change input: a null text or
 * listener, a colour of 0 or a size of 0 keeps the current value. A row click runs its listener,
 * if set, and then dismisses. Cancel and the back key dismiss and then call the
 * MenuCancelListener, so the rows never report a cancel.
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

public class DialogForTwoMenu extends MyBasicDialog implements View.OnClickListener {

	private Context mContext;
	private TextView mFirstMenu;
	private TextView mSecondMenu;
	private TextView mCancel;

	private View.OnClickListener mFirstMenuClickListener;
	private View.OnClickListener mSecondMenuClickListener;

	public DialogForTwoMenu(BaseActivity context, int theme) {
		super(context, theme);
		init(context);
	}

	public DialogForTwoMenu(BaseActivity context) {
		super(context, R.style.AnimationUpEnterDownExitDialog);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		
		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.dialog_for_two_menu);

		mFirstMenu = (TextView) findViewById(R.id.firstMenu);
		mFirstMenu.setOnClickListener(this);

		mSecondMenu = (TextView) findViewById(R.id.secondMenu);
		mSecondMenu.setOnClickListener(this);

		mCancel = (TextView) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);


	}

	/**
	 * 设置第一个菜单的文字(additional)
	 * */
	public void setFirstMenuText(String menuname) {
		if (menuname != null) {
			mFirstMenu.setText(menuname);
		}
	}
	/**
	 * 设置第一个菜单的按钮响应(additional)
	 * */
	public void setFirstMenuClick(View.OnClickListener listener) {
		if (listener != null) {
			mFirstMenuClickListener = listener;
		}
	}
	/**
	 * 设置第一个菜单字体颜色(additional)
	 * */
	public void setFirstMenuTextColor(int color) {
		// Colour 0 is the skip value, so fully transparent black (0x00000000) cannot be set
		// through this method.
		if (color != 0) {
			mFirstMenu.setTextColor(color);
		}
	}

	/**
	 * 设置第一个菜单的文字的大小(additional)
	 * */
	public void setFirstMenuTextSize(float textSize) {
		if (textSize != 0) {
			// TextView.setTextSize(float) reads the value in sp; only exactly 0 is skipped.
			mFirstMenu.setTextSize(textSize);
		}
	}

	/**
	 * 设置第二个菜单的文字(additional)
	 * */
	public void setSecondMenuText(String menuname) {
		if (menuname != null) {
			mSecondMenu.setText(menuname);
		}
	}
	/**
	 * 设置第二个菜单的按钮响应(additional)
	 * */
	public void setSecondMenuClick(View.OnClickListener listener) {
		if (listener != null) {
			mSecondMenuClickListener = listener;
		}
	}

	/**
	 * 设置第二个菜单的字体颜色(additional)
	 * */
	public void setSecondMenuTextColor(int color) {
		if (color != 0) {
			mSecondMenu.setTextColor(color);
		}
	}
	/**
	 * 设置第二个菜单的字体大小(additional)
	 * */
	public void setSecondMenuTextSize(float textSize) {
		if (textSize != 0) {
			mSecondMenu.setTextSize(textSize);
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The listener runs before dismiss, so it still sees the dialog showing.
		if (id == R.id.firstMenu) {
			if(mFirstMenuClickListener != null){
				mFirstMenuClickListener.onClick(v);
			}
			dismiss();
		} else if (id == R.id.secondMenu) {
			if(mSecondMenuClickListener != null){
				mSecondMenuClickListener.onClick(v);
			}
			dismiss();
		} else if (id == R.id.cancel) {
			// Cancel dismisses before calling back, the reverse of the order used for the menu
			// rows.
			dismiss();
			if(menuCancelListener!=null){
				menuCancelListener.onCancle();

			}
		} else {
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
		// super handles the key first; back then closes and reports a cancel, and false is
		// returned for every key.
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
