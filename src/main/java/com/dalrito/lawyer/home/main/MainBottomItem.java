/*
 * Builds the main-page tab button for the bottom bar, taking its label, icons and colours from
 * resources. It also decides whether to show a red badge with a number, based on the pending order
 * and chat entries that MessageSubject holds.
 */
package com.dalrito.lawyer.home.main;

import android.graphics.drawable.Drawable;

import com.dalrito.lawyer.R;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.modules.mainpage.AbstractBottomItem;
import com.dalrito.lawyerframe.push.MessageSubject;

import java.util.ArrayList;

public class MainBottomItem extends AbstractBottomItem {
    public MainBottomItem(BaseActivity context) {
        super(context);
    }
    private String count;

    @Override
    public String showRedText() {
        return count;
    }

    @Override
    public boolean isShowRedPoint() {
        boolean  isShow;
        ArrayList<MessageSubject.OrderInfo> list=MessageSubject.getInstance().getOrderInfoList();
        ArrayList<Long> chatIdsList = MessageSubject.getInstance().getChatIdList();
        if(list.size()>0||chatIdsList.size()>0){
            // The badge number is the sum of both list sizes, so 2 orders and 3 chats give "5".
            // When both lists are empty, count is left alone, so showRedText returns whatever was
            // last computed, which is null before any badge.
            count=""+(list.size()+chatIdsList.size());
            if(count.equals("0")){
                count="1";
            }
            isShow=true;
        }else {
            isShow=false;
        }
        return isShow;
    }

    @Override
    public String getTextName() {
        return getResources().getString(R.string.main_page);
    }

    @Override
    public Drawable getUnSelectedIcon() {
        return getResources().getDrawable(R.drawable.tab_main);
    }

    @Override
    public Drawable getSelectedIcon() {
        return getResources().getDrawable(R.drawable.tab_main_press);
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
