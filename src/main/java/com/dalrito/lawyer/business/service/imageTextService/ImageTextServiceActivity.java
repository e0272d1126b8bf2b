/*
 * Configures the lawyer's image-text service on top of AbstractServiceActivity by supplying its
 * option list, its tip text and the rule for switching it. Its one option group starts with an off
 * entry followed by five numeric choices, and switching is refused while the private lawyer
 * service is on.
 */
package com.dalrito.lawyer.business.service.imageTextService;

import android.view.View;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.AbstractServiceActivity;
import com.dalrito.lawyer.home.main.MainPageDataManage;

import java.util.ArrayList;

/**
 * 律师提供的图文服务设置页面
 */
public class ImageTextServiceActivity  extends AbstractServiceActivity{



    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreacteView(View layoutView) {

    }

    @Override
    public String getCurrentActivityName() {
        return ImageTextServiceActivity.class.getName();
    }


    @Override
    public ArrayList<ArrayList<String>> getDefaultData() {
        // The outer list holds one inner list per option group, and only one group is built here.
        ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();

        ArrayList<String> status = new ArrayList<String>();
        status.add("关闭");
        // i from 1 to 5 yields "10", "20", "30", "40" and "50", so the group becomes ["关闭", "10",
        // "20", "30", "40", "50"].
        for(int i =1;i <=5 ;i++){
            status.add(i*10+"");
        }
        list.add(status);
        return list;
    }

    @Override
    protected boolean isCanOffOrOn(boolean onOrOff) {
        boolean isCan = true;
        // 1: 私人律师服务
        MainPageDataManage.ServiceEntity serviceEntity = getServiceEntity(1);
        // Returns false after a toast only when the flag is false and service entity 1 reports
        // itself on; every other combination is allowed.
        if(!onOrOff && serviceEntity.getIsOn()){
            showToast(R.string.need_private_close);
            isCan = false;
        }
        return isCan;
    }

    @Override
    public String getTip() {
        return getResources().getString(R.string.service_image_text_tip);
    }

    @Override
    public View.OnClickListener getOrderListListener() {
        return null;
    }
}
