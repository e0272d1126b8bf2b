/*
 * Binds a list of Conversation messages to chat-style rows and places each message on the local
 * side or the other side. The side depends on which app package is running and on the message's
 * from value. getView inflates or recycles a row holder, then setUserOrLawyerVisible fills
 * avatars, text or picture content and the timestamp, and setImgOnclickListener wires picture
 * taps. A tap on a picture rebuilds the shared imgList from the picture messages and opens
 * BigImageViewActivity at the tapped picture's index. A tap on an avatar opens the same activity
 * with only that head URL.
 */
package com.dalrito.lawyerframe.modules.estimate.adapter;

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

public class EstimateDetailAdapter extends BaseAdapter {
	/**
	 * Shared between taps: resetTheImgList rebuilds it from scratch on every picture tap before it
	 * is handed to BigImageViewActivity, so it only reflects the most recent tap.
	 */
	private ArrayList<String> imgList = new ArrayList<String>();
	private Context mContext;
	private String packageName = "";
	/** user OR lawyer */
	private boolean isUser;
	private BaseActivity activity;
	/**
	 * Only read in the user app, for the local avatar: when false, that avatar is set to the
	 * default drawable instead of being loaded from the head URL.
	 */
	private boolean isUserChat;
	/**
	 * Held by reference, not copied; getCount, getView and resetTheImgList all index into it
	 * directly.
	 */
	private List<Conversation> list;

	public EstimateDetailAdapter(Context context,
			List<Conversation> data, BaseActivity activity,
			boolean isUserChat) {
		mContext = context;
		this.list = data;
		this.activity = activity;
		this.isUserChat = isUserChat;

		// isUser is true only for the "com.dalrito.dalrito" package. Any other package name
		// leaves it false, so the lawyer-side branch is used.
		packageName = activity.getPackageName();
		if (packageName.equals("com.dalrito.dalrito")) {
			isUser = true;
		}
		if (packageName.equals("com.dalrito.lawyer")) {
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
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		// Rows are recycled, and the holder caches the view lookups so findViewById runs only when
		// a row is first inflated.
		ConversationViewHolder mViewHolder = null;
		if (view == null) {

			mViewHolder = new ConversationViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_conversation_list, null);

			mViewHolder.time = (TextView) view.findViewById(R.id.time);
			mViewHolder.my_comment = (TextView) view
					.findViewById(R.id.my_comment);
			mViewHolder.other_comment = (TextView) view
					.findViewById(R.id.other_comment);
			mViewHolder.my_img = (ImageView) view.findViewById(R.id.my_img);
			mViewHolder.other_img = (ImageView) view
					.findViewById(R.id.other_img);
			mViewHolder.my_img_content = (ImageView) view
					.findViewById(R.id.my_img_content);
			mViewHolder.other_img_content = (ImageView) view
					.findViewById(R.id.other_img_content);
			mViewHolder.other_layout = (RelativeLayout) view
					.findViewById(R.id.other_layout);
			mViewHolder.my_layout = (RelativeLayout) view
					.findViewById(R.id.my_layout);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ConversationViewHolder) view.getTag();
		}

		// Visibility, text and listeners are all reassigned below on each call, because a recycled
		// row still carries the previous message's state.
		Conversation conversation = list.get(i);
		setUserOrLawyerVisible(conversation, mViewHolder, i);
		setImgOnclickListener(i, mViewHolder);

		return view;
	}

	/** 为图片设置点击事件 */
	private void setImgOnclickListener(final int i, ConversationViewHolder mViewHolder) {

		// Both picture views get the same handler because only one of them is visible in a given
		// row; each handler captures position i, so the tap resolves to this row's message.
		mViewHolder.other_img_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = resetTheImgList(i);
				goToBigImg(position);
			}
		});
		mViewHolder.my_img_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = resetTheImgList(i);
				goToBigImg(position);
			}
		});
	}

	/** 跳转到图片查看界面 */
	private void goToBigImg(int position) {
		// -1 means the list was empty or the tapped message's content matched no collected picture
		// URL, so nothing is opened.
		if (position == -1) {
			return;
		}
		Bundle bundle = new Bundle();

		// The whole picture list is passed with a start index, so the viewer can page through
		// every collected picture, starting at the tapped one.
		bundle.putStringArrayList("picUrls", imgList);
		bundle.putInt("position", position);
		Intent intent = new Intent(activity, BigImageViewActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 重置图片列表
	 */
	private int resetTheImgList(int location) {

		// Cleared first so that repeated taps don't accumulate entries; the early return below
		// leaves it empty.
		imgList.clear();
		if (list == null || list.size() == 0) {
			return -1;
		}
		// 将所有的图片消息放到列表中
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isPicture()) {

				// Picture messages with null content are skipped, so indices in imgList can differ
				// from positions in list. Example: positions 0 (picture), 1 (text) and 2 (picture)
				// give imgList indices 0 and 1, so a tap on position 2 maps to index 1.
				if (list.get(i).getContent() != null) {

					imgList.add(list.get(i).getContent());
				}
			}
		}

		// The tapped message is found by content equality, so if two picture messages share a URL,
		// the index of the first occurrence is returned.
		for (int j = 0; j < imgList.size(); j++) {

			if (imgList.get(j).equals(list.get(location).getContent())) {
				return j;
			}
		}

		return -1;
	}

	/**
	 * In the user app, a from value of 0 is drawn on the my_ side and 1 on the other_ side; in the
	 * lawyer app the mapping is reversed. Within a side, a picture message shows the image view
	 * and hides the text view, and a text message does the opposite.
	 */
	private void setUserOrLawyerVisible(final Conversation msg,
			ConversationViewHolder mViewHolder, int postion) {
		if (isUser) {
			if (msg.getFrom() == 0) {

				mViewHolder.my_layout.setVisibility(View.VISIBLE);
				mViewHolder.other_layout.setVisibility(View.GONE);

				if (isUserChat) {// 如果是在从用户界面进的聊天
					activity.doImageRequest(msg.getHeadURL(),// 加载头像
							mViewHolder.my_img, R.drawable.img_default_head,
							R.drawable.img_default_head);
				} else {
					mViewHolder.my_img
							.setImageResource(R.drawable.img_default_head);
				}
				// For a picture message, the content string is loaded as an image URL into
				// my_img_content; for a text message, the content goes into my_comment instead.
				if (msg.isPicture()) {
					mViewHolder.my_img_content.setVisibility(View.VISIBLE);
					mViewHolder.my_comment.setVisibility(View.GONE);
					activity.doImageRequest(msg.getContent(),
							mViewHolder.my_img_content,
							R.drawable.img_default_head,
							R.drawable.img_default_head);
				}
				if (!msg.isPicture()) {
					mViewHolder.my_img_content.setVisibility(View.GONE);
					mViewHolder.my_comment.setVisibility(View.VISIBLE);
					mViewHolder.my_comment.setText(msg.getContent());
				}

			}
			if (msg.getFrom() == 1) {
				mViewHolder.my_layout.setVisibility(View.GONE);
				mViewHolder.other_layout.setVisibility(View.VISIBLE);
				activity.doImageRequest(msg.getHeadURL(),
						mViewHolder.other_img, R.drawable.img_default_head,
						R.drawable.img_default_head);
				if (msg.isPicture()) {
					mViewHolder.other_img_content.setVisibility(View.VISIBLE);
					mViewHolder.other_comment.setVisibility(View.GONE);
					activity.doImageRequest(msg.getContent(),
							mViewHolder.other_img_content,
							R.drawable.img_default_head,
							R.drawable.img_default_head);
				}
				if (!msg.isPicture()) {
					mViewHolder.other_img_content.setVisibility(View.GONE);
					mViewHolder.other_comment.setVisibility(View.VISIBLE);
					mViewHolder.other_comment.setText(msg.getContent());
				}

			}
		} else {
			// In the lawyer app, a from value of 1 is the local party, so it fills the my_ views;
			// here the local avatar is always loaded from the head URL, whatever isUserChat is.
			if (msg.getFrom() == 1) {

				mViewHolder.my_layout.setVisibility(View.VISIBLE);
				mViewHolder.other_layout.setVisibility(View.GONE);
				activity.doImageRequest(msg.getHeadURL(), mViewHolder.my_img,
						R.drawable.img_default_head,
						R.drawable.img_default_head);
				if (msg.isPicture()) {
					mViewHolder.my_img_content.setVisibility(View.VISIBLE);
					mViewHolder.my_comment.setVisibility(View.GONE);
					activity.doImageRequest(msg.getContent(),
							mViewHolder.my_img_content,
							R.drawable.img_default_head,
							R.drawable.img_default_head);
				}
				if (!msg.isPicture()) {
					mViewHolder.my_img_content.setVisibility(View.GONE);
					mViewHolder.my_comment.setVisibility(View.VISIBLE);
					mViewHolder.my_comment.setText(msg.getContent());
				}

			}
			if (msg.getFrom() == 0) {
				mViewHolder.my_layout.setVisibility(View.GONE);
				mViewHolder.other_layout.setVisibility(View.VISIBLE);
				activity.doImageRequest(msg.getHeadURL(),
						mViewHolder.other_img,
						R.drawable.img_default_head,
						R.drawable.img_default_head);
				if (msg.isPicture()) {
					mViewHolder.other_img_content.setVisibility(View.VISIBLE);
					mViewHolder.other_comment.setVisibility(View.GONE);
					activity.doImageRequest(msg.getContent(),
							mViewHolder.other_img_content,
							R.drawable.img_default_head,
							R.drawable.img_default_head);
				}
				if (!msg.isPicture()) {
					mViewHolder.other_img_content.setVisibility(View.GONE);
					mViewHolder.other_comment.setVisibility(View.VISIBLE);
					mViewHolder.other_comment.setText(msg.getContent());
				}
			}
		}

		// An avatar tap opens the viewer with a one-item list holding this message's head URL,
		// plus the sender name; the captured msg ties the tap to the message bound at this moment.
		mViewHolder.my_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> imglist = new ArrayList<String>();
				imglist.add(msg.getHeadURL());
				goCheckHead(msg.getName(), imglist);
			}
		});
		mViewHolder.other_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> imglist = new ArrayList<String>();
				imglist.add(msg.getHeadURL());
				goCheckHead(msg.getName(), imglist);
			}
		});

		// The time text is always set, and only its visibility depends on the gap to the previous
		// message; the first row always shows its time because it has no predecessor to compare
		// with.
		mViewHolder.time.setText(msg.getTime());

		// 判断时间差是否超过五分钟,超过五分钟显示时间，没超过五分钟不显示时间
		if (postion > 0) {
			// These reads get the same message as msg and its predecessor. Times must match
			// yyyy-MM-dd HH:mm:ss; for example, 10:00:00 followed by 10:03:00 on the same day
			// gives 180000 ms, and the time is hidden when the gap is below
			// ConversationActivity.SHOW_TIME_INTERVAL.
			Conversation thisCon = list.get(postion);
			Conversation lastCon = list.get(postion - 1);
			String thisTime = thisCon.getTime();
			String lastTime = lastCon.getTime();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date d1;
			try {
				d1 = sdf.parse(thisTime);
				Date d2 = sdf.parse(lastTime);
				Calendar cal = Calendar.getInstance();

				cal.setTime(d1);
				long d1InMilliSec = cal.getTimeInMillis();
				cal.setTime(d2);
				long d2InMilliSec = cal.getTimeInMillis();
				long diffInMilliSec = d1InMilliSec - d2InMilliSec;

				if (diffInMilliSec < ConversationActivity.SHOW_TIME_INTERVAL)
					mViewHolder.time.setVisibility(View.GONE);
				else
					mViewHolder.time.setVisibility(View.VISIBLE);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else
			mViewHolder.time.setVisibility(View.VISIBLE);

	}

	/**
	 * Unlike goToBigImg, no start position is passed, and lawyerName is added as a separate intent
	 * extra alongside the bundle.
	 */
	private void goCheckHead(String lawyerName, ArrayList<String> imglist) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("picUrls", imglist);
		Intent intent = new Intent(activity, BigImageViewActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("lawyerName", lawyerName);
		activity.startActivity(intent);
	}

	/**
	 * Public holder stored as each row's tag; its fields are grouped into the my_ half for the
	 * local party, the other_ half for the remote party, and the shared time label.
	 */
	public class ConversationViewHolder {

		public TextView other_comment, my_comment, time;
		public ImageView my_img, other_img, my_img_content, other_img_content;
		public RelativeLayout other_layout, my_layout;
	}

}
