/*
 * Runs a profile screen with rows for the head image, nickname, lawyer skills and password change,
 * and leaves identity, login state, URLs and navigation to subclasses through abstract methods.
 * Each onResume posts message 2 to myHandler, which rebuilds the head image and nickname row from
 * the subclass getters. When logged in, the head row opens a picker menu, and the chosen image
 * goes to EditHeadImageActivity; a result of 200 stores the edited path and posts message 1, which
 * uploads it and then posts message 2 again. The skills row builds its intent first, fetches the
 * skills, caches the JSON and opens the screen only when err.code is 0.
 */
package com.dalrito.lawyerframe.modules.userInfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.modules.LawyerSkills.LawyerSkillsActivity;
import com.dalrito.lawyerframe.modules.LawyerSkills.LawyerSkillsDataManager;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.utils.imagepicker.ImagePicker;
import com.dalrito.lawyerframe.view.circularImage.CircularImageView;
import com.dalrito.lawyerframe.view.editheaderimg.EditHeadImageActivity;
import com.dalrito.lawyerframe.view.editheaderimg.HeaderImgStore;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout myHeadLl;
    private LinearLayout nickNameLl;
    private LinearLayout killsLl;
    private LinearLayout modifyPwdLl;

    private LinearLayout nickNameOutLl;
    private CircularImageView headImg;
    private TextView nickNameTv;

    private MyTitle myTitle;
    /**
     * Request code for the head image editor; onActivityResult acts only on this code and passes
     * every code on to super.
     */
    private static final int SELECTED_HEAD = 3;

    /**
     * Path of the edited head image, set in onActivityResult and read by handler message 1; a null
     * or empty value there gives a failure toast instead of an upload.
     */
    private String verifyFileAbsPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);

        setMyTitle();

        myHeadLl = (LinearLayout) findViewById(R.id.myHeadLl);
        nickNameLl = (LinearLayout) findViewById(R.id.nickNameLl);
        killsLl = (LinearLayout) findViewById(R.id.killsLl);
        modifyPwdLl = (LinearLayout) findViewById(R.id.modifyPwdLl);
        headImg = (CircularImageView) findViewById(R.id.headImg);
        nickNameTv = (TextView) findViewById(R.id.nickNameTv);
        nickNameOutLl = (LinearLayout) findViewById(R.id.nickNameOutLl);
        myHeadLl.setOnClickListener(this);
        nickNameLl.setOnClickListener(this);
        modifyPwdLl.setOnClickListener(this);
        killsLl.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Going through the handler rebuilds the view from the subclass getters each time the
        // screen comes back to the front, for example after a screen started from here closes.
        myHandler.sendEmptyMessage(2);
    }

    private void setMyTitle() {
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName(getResources().getString(R.string.person_info));
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The back button closes the screen by the name the subclass returns from
                // getClassName, not by calling finish here.
                closeActivity(getClassName());
            }
        });
    }

    /**
     * Message 1 uploads the edited head image and message 2 refreshes the view; any other code is
     * ignored. The no-argument Handler binds to the thread that creates the activity field, so
     * both run on the main thread.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if(!MyUtils.isEmpty(verifyFileAbsPath)){
                        requestUpLoadeHeadImg(verifyFileAbsPath);
                    }else{
                        showToast("上传图片失败!");
                    }
                    break;
                case 2:
                    updataView();
                    break;
            }
        };
    };

    /**
     * Reads getHeadUrl and getNikeName afresh on each call. An empty head URL leaves whatever
     * image is already shown, and an empty nickname keeps the label chosen below.
     */
    private void updataView() {
        MyUtils.log(UserInfoActivity.class, "getHeadUrl()="+ getHeadUrl());
        if(!MyUtils.isEmpty(getHeadUrl())){
            doImageRequestFromNet(getHeadUrl(),headImg,R.drawable.img_default_head,R.drawable.img_default_head);
        }
        // true hides the skills row, and false shows it. The row's label shows until there is a
        // nickname to show in its place.
        if(isNeedChangeNickName()){
            nickNameTv.setText(R.string.nickname);
            killsLl.setVisibility(View.GONE);
        }else{
            nickNameTv.setText(R.string.lawyer_intruduction);
            killsLl.setVisibility(View.VISIBLE);
        }
        if(!MyUtils.isEmpty(getNikeName())){
            nickNameTv.setText(getNikeName());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the head row checks login; a logged-out user gets a toast and the login screen
        // instead of the picture menu.
        if (id == R.id.myHeadLl) {
            if (isLogin()) {
                // The picked image path comes back through onImageSelected below.
                showDialog(getMenuDialog(onImageSelected));
            } else {
                startLoginActivity();
            }
        } else if (id == R.id.nickNameLl) {
            startNickNameActivity();
        } else if (id == R.id.modifyPwdLl) {
            startChangePwdActivity();
        } else if (id == R.id.killsLl) {
            startLawyerKills();
        }

    }


    //到达律师擅长的列表界面
    private Intent intent;
    /**
     * Needs the intent field set first, as startLawyerKills does. It requests LAWYER_KILLS with
     * the id as a query, so id 42 gives a URL ending in ?lawyerId=42, and every callback path
     * closes the wait dialog.
     */
    public void getData(){
        showWaitDialog();
        String lawyerId = getId();
        String url = Protocol.LAWYER_KILLS+ "?lawyerId=" + lawyerId;
        doRequestJson(url,getResult());
    }
    private BaseFunctionActivity.RequestResult getResult() {
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsobj = new JSONObject(json);
                    JSONObject errobj = jsobj.optJSONObject("err");
                    int code = errobj.optInt("code");
                    // Only err.code 0 caches the JSON and opens the skills screen. Any other code,
                    // a parse failure or a network error just closes the wait dialog and shows no
                    // message.
                    if (code == 0) {
                        hideWaitDialog();
                        // The response is cached before startActivity, so it is already stored
                        // when the skills screen starts.
                        LawyerSkillsDataManager.getInstance().setKills(UserInfoActivity.this,json);
                        startActivity(intent);
                    } else {
                        hideWaitDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
            }

            @Override
            public void onErrResponse(VolleyError err, String errString) {
                hideWaitDialog();
            }
        };
    }



    public abstract boolean isNeedChangeNickName();//需要变成 昵称的布局

    public abstract void startNickNameActivity();

    public abstract void startChangePwdActivity();

    public abstract String getId();

    /**
     * "" + getId() turns a null id into the text "null". The intent opens only after getData's
     * request succeeds.
     */
    public void startLawyerKills(){
        intent = new Intent();
        intent.setClass(this, LawyerSkillsActivity.class);
        intent.putExtra("lawyerId",""+getId());
        getData();
    }


    //登录
    public abstract boolean isLogin();

    private void startLoginActivity() {
        try {
            showToast(R.string.please_login);
            Intent intent = new Intent();
            // The login screen is looked up by reflection as <package>.login.LoginActivity. If
            // that class is not found, the exception is caught and only the toast shows.
            intent.setClass(UserInfoActivity.this, Class.forName(getPackageName() + ".login.LoginActivity"));
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    //修改头像
    private ImagePicker.OnImageSelected onImageSelected = new ImagePicker.OnImageSelected() {
        @Override
        public void onImageSelected(String path) {
            Uri uri = getImageUri(path);
            startEditHeadImageActivity(uri);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECTED_HEAD:
                // Only result code 200 counts as a finished edit. The edited file's path comes
                // from HeaderImgStore, not from the returned intent.
                if (resultCode == 200) {
                    verifyFileAbsPath = HeaderImgStore.getInstance().getPicPath();
                    // The upload is posted through the handler with a 10 ms delay rather than run
                    // here.
                    myHandler.sendEmptyMessageDelayed(1, 10);
                } else {
                    showToast("已取消头像上传");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //获取文件Uri
    private Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }


    //上传头像
    public abstract void onHeadUploadeResult(String json);

    public abstract String getRequestUrl();
    public abstract HashMap<String,String> getParameter();
    /**
     * Multipart part name the head image file is sent under.
     */
    private static final String filePartName = "headPic";//头像上传解析字段
    /**
     * Sends the file to getRequestUrl, with getParameter's map passed in the headers slot. Success
     * hands the raw JSON to onHeadUploadeResult and refreshes the view 100 ms later with message
     * 2; a failed request only closes the wait dialog.
     */
    private void requestUpLoadeHeadImg(String filePath) {
        File file = new File(filePath);
        HashMap<String, String> headers = getParameter();
        showWaitDialog();
        MyUtils.log(UserInfoActivity.class, "filePath = " + filePath);
        doMultipartRequest(getRequestUrl(), filePartName, file, headers, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String json) {
                hideWaitDialog();
                onHeadUploadeResult(json);
                myHandler.sendEmptyMessageDelayed(2, 100);
            }

            @Override
            public void onErrResponse(VolleyError err, String errString) {
                hideWaitDialog();
            }
        });
    }

    //修改自己头像
    private void startEditHeadImageActivity(Uri uri) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The editor reads the image as a URI string under the key bitmapUri.
        bundle.putString("bitmapUri", uri.toString());
        intent.putExtras(bundle);
        intent.setClass(this, EditHeadImageActivity.class);
        startActivityForResult(intent, SELECTED_HEAD);
    }




    public abstract String getClassName();

    public abstract String getHeadUrl();

    public abstract String getNikeName();
}
