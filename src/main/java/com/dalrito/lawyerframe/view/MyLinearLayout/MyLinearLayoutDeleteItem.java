/*
 * Shows an entity's name in gray as a list row and forwards taps on its outer layout to a
 * caller-supplied delete listener. The layout is inflated at construction, so the setters can run
 * at any time and updataView can be repeated to show another entity.
 */
package com.dalrito.lawyerframe.view.MyLinearLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrito.lawyerframe.R;

public class MyLinearLayoutDeleteItem extends LinearLayout {
	private Context context;
	private RelativeLayout out_layout;  				//最外一层
	private TextView textTv;	              			//文字
	private MyLinearLayoutItemEntity myLinearLayoutItemEntity;
	private View view;
	private View.OnClickListener onClickListener;

	public MyLinearLayoutDeleteItem(Context context) {
		super(context);
		init(context);
	}

	public MyLinearLayoutDeleteItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyLinearLayoutDeleteItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		this.context=context;
		// With this view as the root, the inflated children attach directly to it, so both lookups
		// search the same tree.
		view=LayoutInflater.from(context).inflate(R.layout.my_linearlayout_delete_item,this);
		textTv=(TextView)view.findViewById(R.id.textTv);
		out_layout=(RelativeLayout)findViewById(R.id.out_layout);
	}

	private void setOnClickListener(){
		out_layout.setOnClickListener(onClickListener);
	}
	
	/**
	 * Replaces any earlier listener on the outer layout; the View handed to the listener is that
	 * layout, not this item.
	 */
	public void setOnDeleteClickListener(View.OnClickListener onClickListener){
		this.onClickListener=onClickListener;
		setOnClickListener();
	}
	
	/**
	 * A null entity is ignored, leaving the previous text and entity in place; the text is gray
	 * whatever the entity's selection.
	 */
	public void updataView(MyLinearLayoutItemEntity myLinearLayoutItemEntity){
		if(myLinearLayoutItemEntity!=null){
			this.myLinearLayoutItemEntity=myLinearLayoutItemEntity;
			String name=myLinearLayoutItemEntity.getName();
			textTv.setText(name);
			textTv.setTextColor(getResources().getColor(R.color.c_999999));
		}
	}
	


}
