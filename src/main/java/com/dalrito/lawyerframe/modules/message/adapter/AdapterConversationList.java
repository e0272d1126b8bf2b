/*
 * Binds a list of Conversation messages to chat rows and puts each message on the local or the
 * remote side, based on the app's package name and the message's from value. The timestamp is
 * hidden when a message is close in time to the one before it. Tapping a picture rebuilds a list
 * of every picture URL in the conversation and opens BigImageViewActivity at the tapped picture's
 * index. Tapping an avatar opens the same viewer with only that avatar URL and the sender's name.
 * The constructor stores the caller's list itself, so changes the caller makes to it show up on
 * the next getView.
 */
package com.dalrito.lawyerframe.modules.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.modules.message.ConversationActivity;
import com.dalrito.lawyerframe.modules.message.bigImg.BigImageViewActivity;
import com.dalrito.lawyerframe.modules.message.entity.Conversation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AdapterConversationList extends BaseAdapter {
	
	/**
	 * Host activity used for loading images into views and for starting BigImageViewActivity.
	 */
	private BaseActivity activity;
	private List<Conversation> list;	  	  
	private Context mContext;
	/**
	 * Rebuilt from the whole conversation on every picture tap and handed to the viewer under
	 * "picUrls".
	 */
	private ArrayList<String> imgList = new ArrayList<String>();
	private String packageName = "";
	/**
	 * Chooses which from value counts as the local side: 0 when true, 1 when false.
	 */
	private boolean isUser;
	
	public AdapterConversationList(Context mContext,List<Conversation> list,BaseActivity activity){		
		this.mContext=mContext;
		this.list = list;
		this.activity = activity;
		this.packageName = activity.getPackageName();
		// isUser is true only for the "com.dalrito.dalrito" package. Any other package keeps the
		// default false and gets the lawyer-side layout.
		if(packageName.equals("com.dalrito.dalrito")){
			isUser = true;
		}
		if(packageName.equals("com.dalrito.lawyer")){
			isUser = false;
		}
	}
	
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the id is just the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {  
		ConversationViewHolder chv = null;
		// Rows are recycled: a layout is inflated only when no old view is passed in, and
		// otherwise the holder stored in its tag is reused. Because of this, every bind must set
		// visibility again on every child view.
		if (convertView == null){
			chv = new ConversationViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_conversation_list, null);
			chv.time = (TextView) convertView.findViewById(R.id.time);
			chv.my_comment = (TextView) convertView.findViewById(R.id.my_comment);
			chv.other_comment = (TextView) convertView.findViewById(R.id.other_comment);
			
			chv.my_img = (ImageView) convertView.findViewById(R.id.my_img);
			chv.other_img = (ImageView) convertView.findViewById(R.id.other_img);
			
			chv.my_img_content = (ImageView) convertView.findViewById(R.id.my_img_content);
			chv.other_img_content = (ImageView) convertView.findViewById(R.id.other_img_content);
			
			
			chv.other_layout = (RelativeLayout) convertView.findViewById(R.id.other_layout);
			chv.my_layout = (RelativeLayout) convertView.findViewById(R.id.my_layout);
			convertView.setTag(chv);
		}else{
			chv = (ConversationViewHolder) convertView.getTag();
		}	
		// Listeners are attached again on every bind so that they capture this row's position and
		// not the position of the row the view was recycled from.
		setUserOrLawyerVisible(list.get(position), chv,position);
		setImgOnclickListener(position,chv);
		
        return convertView;  
    }  

	/**
	 * Caches the child views of one row so that a recycled row skips findViewById.
	 */
	public  class ConversationViewHolder{
		public  TextView time;
		public  TextView my_comment;
		public  TextView other_comment;
		public  ImageView my_img;
		public  ImageView other_img;
		
		public  ImageView my_img_content;
		public  ImageView other_img_content;
		
		public  RelativeLayout my_layout;
		public  RelativeLayout other_layout;
	}
	/**
	 * @Title: setImgOnclickListener
	 * @Description: 图片点击事件
	 * @param @param position
	 * @param @param holder    
	 * @return void    
	 * @throws
	 */
	private void setImgOnclickListener(final int position,final ConversationViewHolder holder) {
		//对方发的图片
		holder.other_img_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picture list is rebuilt when the tap happens, so it matches the conversation
				// as it is at that moment.
				int position_forClick = resetTheImgList(position);
				goToBigImg(position_forClick);
			}
		});
		
		//自己发的图片
		holder.my_img_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position_forClick = resetTheImgList(position);
				goToBigImg(position_forClick);
			}
		});
	}
	
	
	private void goToBigImg(int position) {
		// -1 means the tapped message's content was not found among the picture URLs, so nothing
		// is opened.
		if(position!=-1){
			Bundle bundle = new Bundle();
			// The keys "picUrls" and "position" must match what BigImageViewActivity.init reads.
			bundle.putStringArrayList("picUrls",imgList);
			bundle.putInt("position", position);
			Intent intent = new Intent(activity, BigImageViewActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
		
	}
	/**
	 * @Title: resetTheImgList
	 * @Description: 判断imglist中的第几个，给哪个设置点击事件
	 * @param @param position
	 * @param @return    
	 * @return int    
	 * @throws
	 */
	private int resetTheImgList(int position) {
		// Collects the non-null content of every picture message in list order, then returns the
		// index of the tapped message's content in that list. For example, with [text, pic A,
		// text, pic B], tapping row 3 gives imgList [A, B] and returns 1.
		int position_foreturn =  -1;
		imgList.clear();	
		if(list!=null&&list.size()!=0){
			for (int i = 0; i < list.size(); i++) {						
				if(list.get(i).isPicture()){
					if(list.get(i).getContent()!=null){
						imgList.add(list.get(i).getContent());
					}
				}				
			}			
		}
		for (int j = 0; j < imgList.size(); j++) {
			// The first equal URL wins, so if the same picture appears twice, the earlier index is
			// returned. If the tapped content is null, no entry equals it and the result is -1.
			if(imgList.get(j).equals(list.get(position).getContent())){
				position_foreturn = j;
				break;
			}
		}		
		return position_foreturn;
	}

	/**
	 * In the user app, from 0 goes on the local side and from 1 on the remote side; otherwise the
	 * mapping is reversed. Each branch sets both layouts and both content views, so state left
	 * over from a recycled row does not show.
	 */
	private void setUserOrLawyerVisible(final Conversation msg,ConversationViewHolder chv,int postion) {
		if(isUser){
			if(msg.getFrom()==0){
				chv.my_layout.setVisibility(View.VISIBLE);
				chv.other_layout.setVisibility(View.GONE);
				// The default head drawable is used both while the avatar loads and when loading
				// fails.
				activity.doImageRequest(msg.getHeadURL(), chv.my_img,R.drawable.img_default_head,R.drawable.img_default_head);
				// Picture messages keep their image URL in content. That URL is loaded into the
				// image view, and the text view is hidden.
				if(msg.isPicture()){
					chv.my_img_content.setVisibility(View.VISIBLE);
					chv.my_comment.setVisibility(View.GONE);
					activity.doImageRequest(msg.getContent(), chv.my_img_content,R.drawable.img_load_img_default,R.drawable.img_load_img_fail);
				}
				if(!msg.isPicture()){
					chv.my_img_content.setVisibility(View.GONE);
					chv.my_comment.setVisibility(View.VISIBLE);
					chv.my_comment.setText(msg.getContent());
				}				
			}
			if(msg.getFrom()==1){
				chv.my_layout.setVisibility(View.GONE);
				chv.other_layout.setVisibility(View.VISIBLE);
				activity.doImageRequest(msg.getHeadURL(), chv.other_img,R.drawable.img_default_head,R.drawable.img_default_head);
				if(msg.isPicture()){
					chv.other_img_content.setVisibility(View.VISIBLE);
					chv.other_comment.setVisibility(View.GONE);
					activity.doImageRequest(msg.getContent(), chv.other_img_content,R.drawable.img_load_img_default,R.drawable.img_load_img_fail);
				}
				if(!msg.isPicture()){
					chv.other_img_content.setVisibility(View.GONE);
					chv.other_comment.setVisibility(View.VISIBLE);
					chv.other_comment.setText(msg.getContent());
				}
			}
		}else{
			if(msg.getFrom()==1){
				chv.my_layout.setVisibility(View.VISIBLE);
				chv.other_layout.setVisibility(View.GONE);
				activity.doImageRequest(msg.getHeadURL(), chv.my_img,R.drawable.img_default_head,R.drawable.img_default_head);
				if(msg.isPicture()){
					chv.my_img_content.setVisibility(View.VISIBLE);
					chv.my_comment.setVisibility(View.GONE);
					activity.doImageRequest(msg.getContent(), chv.my_img_content,R.drawable.img_load_img_default,R.drawable.img_load_img_fail);
				}
				if(!msg.isPicture()){
					chv.my_img_content.setVisibility(View.GONE);
					chv.my_comment.setVisibility(View.VISIBLE);
					chv.my_comment.setText(msg.getContent());
				}
			}
			if(msg.getFrom()==0){
				chv.my_layout.setVisibility(View.GONE);
				chv.other_layout.setVisibility(View.VISIBLE);
				activity.doImageRequest(msg.getHeadURL(), chv.other_img,R.drawable.img_default_head,R.drawable.img_default_head);
				if(msg.isPicture()){
					chv.other_img_content.setVisibility(View.VISIBLE);
					chv.other_comment.setVisibility(View.GONE);
					activity.doImageRequest(msg.getContent(), chv.other_img_content,R.drawable.img_load_img_default,R.drawable.img_load_img_fail);
				}
				if(!msg.isPicture()){
					chv.other_img_content.setVisibility(View.GONE);
					chv.other_comment.setVisibility(View.VISIBLE);
					chv.other_comment.setText(msg.getContent());
				}
			}
		}


		// The text is always set; the code below decides whether it is visible.
		chv.time.setText(msg.getTime());
		
		// The first row always shows its time because there is nothing before it to compare with.
		if(postion>0){
			Conversation thisCon = list.get(postion);
			Conversation lastCon = list.get(postion - 1);
			String thisTime = thisCon.getTime();
			String lastTime = lastCon.getTime();
			// Both times must match this pattern. If either fails to parse, the exception is only
			// logged and the time keeps whatever visibility the recycled view had.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			try {
				Date thisDate = df.parse(thisTime);
				Date lastDate = df.parse(lastTime);						
				Calendar cal = Calendar.getInstance();
				
				cal.setTime(thisDate);
				long time1 = cal.getTimeInMillis();
				
				cal.setTime(lastDate);
				long time2 = cal.getTimeInMillis();
				// Worked example: previous message at 12:00:00 and this one at 12:03:30 gives
				// 210000 ms, which is compared with ConversationActivity.SHOW_TIME_INTERVAL.
				long between_millis=(time1-time2);				
				// 与上一条消息相隔不足5分钟时隐藏时间
				if(between_millis < ConversationActivity.SHOW_TIME_INTERVAL){
					chv.time.setVisibility(View.GONE);
				}else{
					chv.time.setVisibility(View.VISIBLE);
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}else{
			chv.time.setVisibility(View.VISIBLE);
		}
		
		// Both avatar listeners capture this row's msg, so each opens that message's own avatar
		// and name.
		chv.my_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> imglist = new ArrayList<String>();
				imglist.add(msg.getHeadURL());
				goCheckHead(msg.getName(),imglist);				
			}
		});
		
		chv.other_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> imglist = new ArrayList<String>();
				imglist.add(msg.getHeadURL());
				goCheckHead(msg.getName(),imglist);				
			}
		});
		

		
	}
	/**
	 * @Title: goCheckHead
	 * @Description: 调转查看头像页面
	 * @param @param imglist    
	 * @return void    
	 * @throws
	 */
	private void goCheckHead(String name,ArrayList<String> imglist) {
		// No "position" is put here, so the viewer's getInt falls back to 0. The non-empty
		// "lawyerName" makes the viewer show a title.
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("picUrls",imglist);
		Intent intent = new Intent(activity, BigImageViewActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("lawyerName", name);
		activity.startActivity(intent);
	}	


	
}
