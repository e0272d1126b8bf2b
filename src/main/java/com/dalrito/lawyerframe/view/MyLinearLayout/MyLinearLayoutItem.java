/*
 * A selectable tag row. A tap flips its entity's selected flag and redraws it: a gray outline with
 * gray text when unselected, or a blue outline with blue text when selected. If a sibling list was
 * given through setBrotherItem, a tap acts like a radio group and clears the other items first.
 * updataView must supply an entity before getName, isSelected or setSelected run, because they
 * read it directly. The caller's listener runs after the state change and receives the outer
 * layout, which carries the tag.
 */
package com.dalrito.lawyerframe.view.MyLinearLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyerframe.R;

import java.util.ArrayList;

/**
 * 使用方法：
 * 动态添加  
 * 	 MyLinearLayoutItem myLinearLayoutItem=new MyLinearLayoutItem(this);	
 *   myLinearLayoutItem.setTag(dalriToTypePojo);
 *   myLinearLayoutItem.setMyOnClickListener(itemOnClick);
 *   layout.addView(myLinearLayoutItem);	
 * */
public class MyLinearLayoutItem extends LinearLayout {
	private Context context;
	private LinearLayout outLl;  //最外一层
	private LinearLayout inLl;	 //里面一层
	private TextView textTv;	        //文字
	private MyLinearLayoutItemEntity myLinearLayoutItemEntity;
	private View view;
	private View.OnClickListener onClickListener;
	/**
	 * Items that share single selection with this one; while it is null, the item toggles on its
	 * own.
	 */
	private ArrayList<MyLinearLayoutItem> brotherItems;
	
	public MyLinearLayoutItem(Context context) {
		super(context);
		init(context);
	}

	public MyLinearLayoutItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setBrotherItem(ArrayList<MyLinearLayoutItem> items){
		this.brotherItems=items;
	}
	
	private void init(Context context){
		this.context=context;
		view=LayoutInflater.from(context).inflate(R.layout.my_linearlayout_item,this);
		outLl=(LinearLayout)view.findViewById(R.id.outLl);
		inLl=(LinearLayout)view.findViewById(R.id.inLl);
		textTv=(TextView)view.findViewById(R.id.textTv);
		// Registered once here, so the internal toggle always runs before the listener given
		// through setMyOnClickListener.
		setOnClickListener();
	}
	
	public void updataView(MyLinearLayoutItemEntity myLinearLayoutItemEntity){
		if(myLinearLayoutItemEntity!=null){
			this.myLinearLayoutItemEntity=myLinearLayoutItemEntity;
			boolean isSelect=myLinearLayoutItemEntity.isSelected();
			String name=myLinearLayoutItemEntity.getName();
			textTv.setText(name);
			if(!isSelect){
				inLl.setBackgroundResource(R.drawable.shape_btn_rect_999999);
				textTv.setTextColor(getResources().getColor(R.color.c_999999));
			}else{
				inLl.setBackgroundResource(R.drawable.shape_btn_rect_47a8ef);
				textTv.setTextColor(getResources().getColor(R.color.c_47a8ef));
			}
			
		}
	}
	
	/**
	 * The tag goes on the outer layout, which is the view clicks come from, so listeners read it
	 * with v.getTag(); this view's own tag is not set by this call.
	 */
	@Override
	public void setTag(Object object) {
		outLl.setTag(object);
	}

	private void setOnClickListener(){
		outLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(brotherItems==null){
					if(myLinearLayoutItemEntity!=null){
						myLinearLayoutItemEntity.setIsSelected(isSelected()?false:true);
					}
					updataView(myLinearLayoutItemEntity);
				}else{
					// Here isSelected() still reports the state before the tap. Tapping an
					// unselected item deselects every sibling and then the toggle selects it.
					// Tapping a selected item keeps only same-named siblings selected and then the
					// toggle deselects this item.
					clearBrotherSelected();
					setIsSelected(isSelected()?false:true);
				}
				if(onClickListener!=null){
					onClickListener.onClick(v);
				}
			}
		});
	}
	
	private void clearBrotherSelected(){
		if(brotherItems!=null){
			for(int i=0; i<brotherItems.size(); i++){
				MyLinearLayoutItem item=brotherItems.get(i);
				// A sibling stays selected only when this item is selected and the names match.
				if(!(isSelected()==true && getName().equals(item.getName()))){
					item.setIsSelected(false);
				}else{
					item.setIsSelected(true);
				}
			}
		}
	}

	public void setSelected(Boolean isSelect) {
		myLinearLayoutItemEntity.setIsSelected(isSelect);
		updataView(myLinearLayoutItemEntity);
	}

	public MyLinearLayoutItemEntity getMyLinearLayoutItemEntity() {
		return myLinearLayoutItemEntity;
	}
	
	public String getName(){
		return myLinearLayoutItemEntity.getName();
	}
	
	@Override
	public boolean isSelected() {
		return myLinearLayoutItemEntity.isSelected();
	}
	
	public void setIsSelected(Boolean isSelect) {
		if(myLinearLayoutItemEntity!=null){
			myLinearLayoutItemEntity.setIsSelected(isSelect);
		}
		updataView(myLinearLayoutItemEntity);
	}
	
	public void setMyOnClickListener(View.OnClickListener onClickListener){
		this.onClickListener=onClickListener;
	}
	
	public void setBackground(int resourceId){
		outLl.setBackgroundColor(context.getResources().getColor(resourceId));
	}
}
