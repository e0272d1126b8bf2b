package com.dalrito.lawyer.home.message;

import android.graphics.PorterDuff;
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

    private String count;

    @Override
    public String showRedText() {
        return count;
    }

    @Override
    public boolean isShowRedPoint() {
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

    /**
     * The app has no tab art for this tab, so the platform chat icon is tinted with the tab
     * colours.
     */
    private Drawable getIcon(int color) {
        Drawable drawable = getResources().getDrawable(android.R.drawable.sym_action_chat).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    @Override
    public Drawable getUnSelectedIcon() {
        return getIcon(getUnSelectedTextColor());
    }

    @Override
    public Drawable getSelectedIcon() {
        return getIcon(getSelectedTextColor());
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
