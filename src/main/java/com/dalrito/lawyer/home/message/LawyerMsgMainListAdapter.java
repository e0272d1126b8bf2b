/*
 * Binds each MessageChat of the given list to a recycled row through a ViewHolder, and sends taps
 * to openConversation. The adapter only reads the list. Its owner changes it and calls
 * notifyDataSetChanged. The red point comes from MessageSubject's unread chat id list. Opening a
 * chat removes that chat's id there, stores its id and status in the preferences, and records the
 * row in estimatePosition for MessageFragment to read back. The chat screen is started through the
 * fragment, so its result reaches the fragment under TO_CONVERSATION.
 */
package com.dalrito.lawyer.home.message;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.lawyer.R;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.modules.message.ConversationActivity;
import com.dalrito.lawyerframe.modules.message.entity.MessageChat;
import com.dalrito.lawyerframe.push.MessageSubject;

import java.util.List;

/**
 * Rows of the lawyer's chat list: the client's head and name, the last words and their time, the
 * chat status, and a red point while the chat has unread messages. A tap opens the chat.
 */
public class LawyerMsgMainListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the owner's changes show here on the next notifyDataSetChanged.
     */
    private List<MessageChat> data;
    private BaseActivity baseActivity;
    /**
     * The chat screen is started from this fragment so that the fragment, not the activity,
     * receives the result.
     */
    private MessageFragment fragment;
    /**
     * The row opened last. MessageFragment marks it evaluated when TO_ESTIMATE returns.
     */
    private int estimatePosition;

    public LawyerMsgMainListAdapter(Context context, List<MessageChat> data, BaseActivity baseActivity, MessageFragment fragment) {
        this.context = context;
        this.data = data;
        this.baseActivity = baseActivity;
        this.fragment = fragment;
    }

    /**
     * Stays 0 until a row has been opened.
     */
    public int getEstimatePosition() {
        return estimatePosition;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MessageChat getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the row keeps whatever size the list gives it.
            convertView = LayoutInflater.from(context).inflate(R.layout.lawyer_msg_main_list_item, null);
            holder = new ViewHolder();
            holder.headFl = (FrameLayout) convertView.findViewById(R.id.headFl);
            holder.headIv = (ImageView) convertView.findViewById(R.id.headIv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            holder.lastWordTv = (TextView) convertView.findViewById(R.id.lastWordTv);
            holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MessageChat chat = data.get(position);
        holder.nameTv.setText(chat.getUser().getName());
        holder.timeTv.setText(chat.getLastWordTime());
        holder.lastWordTv.setText(chat.getLastWord());
        holder.statusTv.setText(getStatusText(chat.getStatus()));
        // The same default head drawable is used while loading and when loading fails.
        baseActivity.doImageRequest(chat.getUser().getHeadURL(), holder.headIv, R.drawable.img_default_head, R.drawable.img_default_head);
        // Rows are recycled, so the point is always removed before it may be added again.
        MyUtils.removeRedPoint(holder.headFl);
        // A chat gets the point only while its id is in MessageSubject's unread list.
        if (MessageSubject.getInstance().getChatIdList().contains(chat.getChatId())) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
            // No margins are set here, so the point sits at the very top right of the head frame.
            MyUtils.addPlainRedPointToTarget(holder.headFl, lp);
        }
        // The listener is set again on every bind, because position and chat are captured. A
        // recycled row therefore opens the chat it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConversation(position, chat);
            }
        });
        return convertView;
    }

    /**
     * ConversationActivity takes the chat id and status from the preferences and its title from
     * "userName". It always returns RESULT_OK, and the fragment then reloads page 1.
     */
    private void openConversation(int position, MessageChat chat) {
        // Recorded before the chat starts so the fragment knows which row the returning result
        // belongs to.
        estimatePosition = position;
        // Removing the id first means the next bind of this row draws no red point.
        MessageSubject.getInstance().removeChatId(context, chat.getChatId());
        // Both values are stored as strings, built by concatenating with "".
        Mysharedperferences.getIinstance().setChatId(context, "" + chat.getChatId());
        Mysharedperferences.getIinstance().setChatStatus(context, "" + chat.getStatus());
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("userName", chat.getUser().getName());
        fragment.startActivityForResult(intent, MessageFragment.TO_CONVERSATION);
    }

    /**
     * Status values as ConversationActivity reads them.
     */
    private String getStatusText(int status) {
        // Any other value gives an empty status text, for example 4 gives "".
        switch (status) {
            case 1:
                return "进行中";
            case 2:
                return "待评价";
            case 3:
                return "已评价";
            case 10:
                return "已退款";
            case 11:
                return "其他";
            default:
                return "";
        }
    }

    /**
     * The row views are found once per inflated row and kept in its tag, so a rebind skips
     * findViewById.
     */
    private class ViewHolder {
        FrameLayout headFl;
        ImageView headIv;
        TextView nameTv;
        TextView timeTv;
        TextView lastWordTv;
        TextView statusTv;
    }
}
