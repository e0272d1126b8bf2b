/*
 * Shows the home tab as four panels (lawyer info, services, business and legal aid), each placed
 * in a frame of one layout, and keeps them current. The layout and the first three panels are
 * built once and reused on later onCreateView calls, while the legal aid panel is rebuilt each
 * time. On every resume the fragment refreshes the panels through a handler message, then requests
 * the home data for the signed-in lawyer. A successful reply is written to MainPageDataManage's
 * cache and triggers a second refresh through the same handler.
 */
package com.dalrito.lawyer.home.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.home.main.view.BusinessFlView;
import com.dalrito.lawyer.home.main.view.LawyerInfoFlView;
import com.dalrito.lawyer.home.main.view.LegalAidFl.LegalAidFlView;
import com.dalrito.lawyer.home.main.view.ServiceFlview;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.modules.mainpage.MyFragment;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.title.MyTitle;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment  extends MyFragment {
    private View view;
    private FrameLayout lawyerInfoFl;
    private LawyerInfoFlView lawyerInfoFlView;
    private BusinessFlView businessFlView;
    private FrameLayout businessFl;
    private FrameLayout serviceFl;
    private FrameLayout legalAidFl;
    private ServiceFlview serviceFlview;
    private MyTitle myTitle;
    /**
     * Created with no Looper argument, so messages run on the thread that built the fragment. The
     * only handled code is what 1, which redraws the three reused panels.
     */
    private Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    updataView();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so returning to this fragment reuses it and its
        // panel objects instead of building new ones.
        if (view == null) {
            view = inflater.inflate(R.layout.main_fragment, null);
            legalAidFl = (FrameLayout) view.findViewById(R.id.legalAidFl);
            lawyerInfoFl = (FrameLayout) view.findViewById(R.id.lawyerInfoFl);
            serviceFl = (FrameLayout) view.findViewById(R.id.serviceFl);
            businessFl = (FrameLayout) view.findViewById(R.id.businessFl);
            // Clears anything the layout put in these frames, so each frame holds only the panel
            // added below.
            lawyerInfoFl.removeAllViews();
            serviceFl.removeAllViews();
            businessFl.removeAllViews();
            lawyerInfoFlView = new LawyerInfoFlView(baseActivity);
            lawyerInfoFl.addView(lawyerInfoFlView);
            serviceFlview = new ServiceFlview(baseActivity);
            serviceFl.addView(serviceFlview);
            businessFlView = new BusinessFlView(baseActivity);
            businessFl.addView(businessFlView);
        }
        lawyerInfoFlView.updateView(baseActivity);
        serviceFlview.updateView(baseActivity);
        businessFlView.updateView(baseActivity);
        // Unlike the other panels, a fresh legal aid panel replaces the old one on every call.
        LegalAidFlView legalAidFlView = new LegalAidFlView(baseActivity);
        legalAidFlView.updateView(baseActivity);
        legalAidFl.removeAllViews();
        legalAidFl.addView(legalAidFlView);
        setMyTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes from the cached data at once, before the network reply arrives.
        myHandler.sendEmptyMessage(1);
        requestHomePageData();
    }

    private void updataView(){
        lawyerInfoFlView.updateView(baseActivity);
        serviceFlview.updateView(baseActivity);
        businessFlView.updateView(baseActivity);
    }
    public static MyFragment getInstance(){
        return new MainFragment();
    }

    private void setMyTitle(){
        myTitle=(MyTitle)view.findViewById(R.id.title);
        myTitle.setTitleName(getResources().getString(R.string.title_lawyer));
    }

    private void requestHomePageData(){
        String  lawyerId= LawyerDataManager.getInstance().getLawyerId(baseActivity);
        // Without a lawyer id no request is made. For id "42" the URL is Protocol.HOMEPAGE +
        // "?lawyerId=42".
        if(!MyUtils.isEmpty(lawyerId)){
            String getHomepageURL=Protocol.HOMEPAGE+"?lawyerId="+lawyerId;
            baseActivity.doRequestJsonNoDealResult(getHomepageURL, new BaseFunctionActivity.RequestResult() {
                @Override
                public void onResponse(String json) {
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        JSONObject jsonObjectErr=jsonObject.getJSONObject("err");
                        int code=jsonObjectErr.optInt("code");
                        // Only code 0 replaces the cache. Other codes, unparsable bodies, bodies
                        // without "err" and failed requests leave the previous JSON in place.
                        if(code==0){
                            MainPageDataManage.getInstance().saveLawyerJson(baseActivity,json);
                            // Posting a message instead of calling updataView directly runs the
                            // redraw on the handler's thread.
                            myHandler.sendEmptyMessage(1);// todo 错误情况未处理
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onErrResponse(VolleyError volleyError, String msg) {

                }
            });


        }
    }
}
