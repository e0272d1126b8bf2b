/*
 * A bottom tab whose red point and badge text both come from the number of chat ids in
 * MessageSubject's unread list. The name, icons and colours are fixed.
 */
package com.dalrito.lawyer.home.message;

import android.graphics.drawable.Drawable;

import com.dalrito.lawyer.R;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.modules.mainpage.AbstractBottomItem;
import com.dalrito.lawyerframe.push.MessageSubject;

import java.util.ArrayList;

/**
 * The "消息" tab of the bottom bar. Its badge shows how many chats have unread messages.
 */
public class MessageBottomItem extends AbstractBottomItem {
    public MessageBottomItem(BaseActivity context) {
        super(context);
    }

    /**
     * Set only by isShowRedPoint, so showRedText returns the count from the last check. It is null
     * before the first check and keeps its last number once the list is empty.
     */
    private String count;

    @Override
    public String showRedText() {
        return count;
    }

    @Override
    public boolean isShowRedPoint() {
        // With three unread chats this sets count to "3" and returns true. An empty list returns
        // false and leaves count as it was.
        ArrayList<Long> chatIdList = MessageSubject.getInstance().getChatIdList();
        if (chatIdList.size() > 0) {
            count = "" + chatIdList.size();
            return true;
        }
        return false;
    }

    @Override
    public String getTextName() {
        return "消息";
    }

    @Override
    public Drawable getUnSelectedIcon() {
        // Both icons and both text colours are read from resources on each call.
        return getResources().getDrawable(R.drawable.tab_message);
    }

    @Override
    public Drawable getSelectedIcon() {
        return getResources().getDrawable(R.drawable.tab_message_press);
    }

    @Override
    public int getUnSelectedTextColor() {
        return getResources().getColor(R.color.c_98a6af);
    }

    @Override
    public int getSelectedTextColor() {
        return getResources().getColor(R.color.c_47a8ef);
    }
}
