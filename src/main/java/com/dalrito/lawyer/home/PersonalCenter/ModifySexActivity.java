/*
 * Lets the lawyer pick a sex on a two-row screen, with value 1 tied to the boy row and 2 to the
 * girl row. The current value is read from MainPageDataManage in initView and drawn by updateView.
 * Tapping a row sends the new value to the server. The highlight and the locally stored value
 * change only after the server replies, so a failed request leaves both as they were.
 */
package com.dalrito.lawyer.home.PersonalCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.home.main.MainPageDataManage;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.title.MyTitle;

public class ModifySexActivity extends BaseActivity implements View.OnClickListener {
    private MyTitle myTitle;
    private RelativeLayout layout_boy,layout_girl;
    private TextView tv_girl,tv_boy;
    private ImageView img_boy_status,img_girl_status;
    /**
     * Holds the stored value read in initView; it is only used for the first draw in onCreate.
     */
    private int sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modity_sex);
        setMyTitle();
        // initView must run before updateView because it both binds the views updateView touches
        // and loads sex from storage.
        initView();
        updateView(sex);

    }

    /**
     * Highlights the chosen row's text in the title colour and shows its status icon, hiding the
     * other row's. Any value other than 1 or 2 changes nothing, so the layout's own look stays.
     */
    private void updateView(int sex) {
        if(sex==2){
            tv_girl.setTextColor(getResources().getColor(R.color.c_title_bg));
            tv_boy.setTextColor(getResources().getColor(R.color.pullview_black));
            img_girl_status.setVisibility(View.VISIBLE);
            img_boy_status.setVisibility(View.GONE);
        }else if(sex==1){
            tv_girl.setTextColor(getResources().getColor(R.color.pullview_black));
            tv_boy.setTextColor(getResources().getColor(R.color.c_title_bg));
            img_girl_status.setVisibility(View.GONE);
            img_boy_status.setVisibility(View.VISIBLE);
        }


    }

    private void initView() {
        layout_boy= (RelativeLayout) findViewById(R.id.layout_boy);
        layout_girl= (RelativeLayout) findViewById(R.id.layout_girl);
        tv_girl= (TextView) findViewById(R.id.tv_girl);
        tv_boy= (TextView) findViewById(R.id.tv_boy);
        img_boy_status= (ImageView) findViewById(R.id.img_boy_status);
        img_girl_status= (ImageView) findViewById(R.id.img_girl_status);
        layout_boy.setOnClickListener(this);
        layout_girl.setOnClickListener(this);

        sex= MainPageDataManage.getInstance().getLawyerSex(this);

    }

    private void setMyTitle() {
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName(getResources().getString(R.string.sex));
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_boy:
                savaSex(1);
                break;
            case R.id.layout_girl:
                savaSex(2);
                break;
        }
    }

    /**
     * The parameter shadows the field, so the field keeps the value loaded at start. The new value
     * goes as query parameters. On reply the body is not checked: the view and MainPageDataManage
     * are updated, and the screen stays open for another change.
     */
    private void savaSex(final int sex) {
        showWaitDialog();
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        String url= Protocol.CHANGESEX+"?lawyerId="+lawyerId+"&sex="+sex;
        doRequestString(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                updateView(sex);
                hideDialog();
                MainPageDataManage.getInstance().setSex(ModifySexActivity.this, sex);
            }

            @Override
            public void onErrResponse(VolleyError error, String msg) {
                hideDialog();
            }
        });
    }
}
