/*
 * Shows and edits the signed-in lawyer's profile: head picture, sex, region, a four-column grid of
 * space pictures, and rows that open other edit screens. A row click goes through onClick.
 * Changing the head picture runs in this order: the picker returns a path, EditHeadImageActivity
 * crops it for a result, the cropped path is read from HeaderImgStore, handler message 1 uploads
 * it, the returned URL is stored, the space list is fetched again, and message 2 redraws the view.
 * Several rows first fetch server data, save it in a singleton manager, and only then open the
 * next screen, which reads it from there. Displayed values come from stored data and are reloaded
 * on every onResume.
 */
package com.dalrito.lawyer.home.PersonalCenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.home.main.MainPageDataManage;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyer.login.ModifyPhoneNumActivity;
import com.dalrito.lawyer.login.VerifyActivity;
import com.dalrito.lawyer.login.VerifyDataManager;
import com.dalrito.lawyer.login.lawyermorinfo.FillInfoStepFour;
import com.dalrito.lawyer.login.lawyermorinfo.FillInfoStepThree;
import com.dalrito.lawyer.login.lawyermorinfo.LawyerGoodAreaManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.modules.LawyerSkills.LawyerSkillsActivity;
import com.dalrito.lawyerframe.modules.LawyerSkills.LawyerSkillsDataManager;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.utils.imagepicker.ImagePicker;
import com.dalrito.lawyerframe.view.circularImage.CircularImageView;
import com.dalrito.lawyerframe.view.editheaderimg.EditHeadImageActivity;
import com.dalrito.lawyerframe.view.editheaderimg.HeaderImgStore;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页面
 *
 */
public class UserInfoActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request code for the head-image editor; onActivityResult matches it to tell the editor's
     * result apart from others.
     */
    private static final int SELECTED_HEAD = 3;
    private LinearLayout layout_sex, layout_city, layout_password,
            layout_phone, layout_introduction,layout_contract,layout_lawyer_special,layout_lawyer_good_area,
            layout_modify_vertify_info;
    private LinearLayout myHeadLl;
    /**
     * Shared by the row handlers; startLawyerKills fills it and the getResult callback starts it
     * later, so any handler that reassigns it before that reply arrives changes which screen
     * opens.
     */
    private Intent intent;
    private MyTitle myTitle;
    /**
     * Path of the cropped head picture, taken from HeaderImgStore; handler message 1 uploads it.
     */
    private String verifyFileAbsPath;
    private CircularImageView headImg;
    private TextView tv_sex, tv_editPic,tv_position;
    private RecyclerView my_recycler_view;
    /**
     * Space pictures as parsed by LawyerDataManager; its size decides whether the edit button
     * shows and how many grid cells the adapter reports.
     */
    private List<LawyerSpacePicEntity> list;
    /**
     * Replaced by a new adapter after each space-list fetch, so delete-mode state lives only until
     * the next reload.
     */
    private GridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyer_info);
        // setMyTitle and initView must run after setContentView, because they look up views in
        // that layout.
        setMyTitle();
        initView();
        // initData runs after initView because it uses my_recycler_view and tv_editPic, which
        // initView assigns.
        initData();
    }

    private void initData() {
        // Reads the space list already stored by LawyerDataManager; no request is made here.
        list = LawyerDataManager.getInstance().getPersonalSpaceList(this);
        adapter = new GridAdapter(this, list);
        my_recycler_view.setAdapter(adapter);
        my_recycler_view.setHasFixedSize(true);
        showEdit(list.size());
        // Must follow the adapter assignment, since hideAddBtn sets the count on adapter and
        // refreshes it.
        hideAddBtn();

    }

    /**
     * 上传头像
     */
    private void requestUpLoadeHeadImg(String filepath) {
        String keyName = "headPic";
        File file = new File(filepath);
        // Carries the lawyerId as a form field next to the file part.
        HashMap<String, String> parameter = getParameter();
        showWaitDialog();
        MyUtils.log(UserInfoActivity.class, "filePath = " + filepath);
        if (file == null) {
            hideWaitDialog();
            return;
        }
        // Sends the file under the part name "headPic" to the URL from getRequestUrl.
        doMultipartRequest(getRequestUrl(), keyName, file, parameter,
                new BaseFunctionActivity.RequestResult() {

                    @Override
                    public void onResponse(String response) {
                        hideWaitDialog();
                        // Stores the returned head URL and starts a space-list fetch, which hides
                        // the wait dialog again when it answers.
                        onHeadUploadeResult(response);
                        // Message 2 redraws the view 100 ms later from the URL onHeadUploadeResult
                        // just stored.
                        myHandler.sendEmptyMessageDelayed(2, 100);



                    }

                    @Override
                    public void onErrResponse(VolleyError error,
                                              String errOrResultMsg) {
                        // On failure the stored head URL is left as it was, so the old picture
                        // stays.
                        hideWaitDialog();
                    }

                });

    }

    private void initView() {
        myHeadLl = (LinearLayout) findViewById(R.id.myHeadLl);
        layout_sex = (LinearLayout) findViewById(R.id.layout_sex);
        layout_city = (LinearLayout) findViewById(R.id.layout_city);
        layout_password = (LinearLayout) findViewById(R.id.layout_password);
        layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
        layout_introduction = 	(LinearLayout) findViewById(R.id.layout_introduction);
        layout_contract = (LinearLayout) findViewById(R.id.layout_contract);
        layout_lawyer_special = (LinearLayout) findViewById(R.id.layout_lawyer_special);
        layout_lawyer_good_area = (LinearLayout) findViewById(R.id.layout_lawyer_good_area);
        layout_modify_vertify_info = (LinearLayout)findViewById(R.id.layout_modify_vertify_info);
        my_recycler_view = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Four columns: seven pictures plus the add cell fill two rows, and so do eight pictures
        // with no add cell.
        my_recycler_view.setLayoutManager(new GridLayoutManager(this, 4));
        headImg = (CircularImageView) findViewById(R.id.headImg);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_editPic = (TextView) findViewById(R.id.tv_editPic);
        tv_position = (TextView) findViewById(R.id.tv_position);

        my_recycler_view.setItemAnimator(new DefaultItemAnimator());
        // 头像
        myHeadLl.setOnClickListener(this);
        // 性别
        layout_sex.setOnClickListener(this);
        // 编辑图片
        tv_editPic.setOnClickListener(this);
        // 修改密码
        layout_password.setOnClickListener(this);
        // 修改手机号码
        layout_phone.setOnClickListener(this);
        layout_introduction.setOnClickListener(this);
        layout_contract.setOnClickListener(this);
        layout_lawyer_special.setOnClickListener(this);
        layout_lawyer_good_area.setOnClickListener(this);
        layout_modify_vertify_info.setOnClickListener(this);

        // Fills head, sex and region from stored data as soon as the views are found.
        updataView();
    }

    private void setMyTitle() {
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName(getResources().getString(R.string.person_info));
        myTitle.setBackButton(-1, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myHeadLl:
                // Logged in means a non-empty stored lawyerId; otherwise a toast is shown and the
                // login screen opens.
                if (isLogin()) {
                    // The menu dialog delivers the picked file to onImageSelected, which starts
                    // the crop step.
                    showDialog(getMenuDialog(onImageSelected));
                } else {
                    startLoginActivity();
                }
                break;
            case R.id.tv_editPic:
                editPic();
                break;
            case R.id.layout_sex:
                goChangeSex();
                break;
            case R.id.layout_password:
                // 修改密码
                startChangePwdActivity();
                break;
            case R.id.layout_phone:
                // 修改手机
                startModifyPhoneNumActivity();
                break;
            case R.id.layout_introduction:
            	startNickNameActivity();
            	break;
            case R.id.layout_contract:
            	// 签约律所
            	goContractModify();
            	break;
            case R.id.layout_lawyer_special:
            	//执业专长
                startLawyerKills();
            	break;
            case R.id.layout_lawyer_good_area:
                //擅长领域
                getGoodAreaList();
                break;
            case R.id.layout_modify_vertify_info:
                //重提资料信息
                startModifyVertifyInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 编辑照片
     *
     */
    public void editPic() {

        // Flips delete mode, redraws the grid, and sets the label to "取消" while deleting and to
        // "编辑" otherwise.
        adapter.setIsDelete(!adapter.isDelete());
        adapter.editPic();
        if (adapter.isDelete()){
            tv_editPic.setText("取消");
        }else {
            tv_editPic.setText("编辑");
        }
    }

    /**
     * 当达到8张时，隐藏添加按钮
     *
     */
    public void hideAddBtn() {
        // The count includes a trailing add cell. For example, 3 pictures give a count of 4, while
        // exactly 8 give 8, with no add cell.
        if (list.size() == 8) {
            adapter.setCount(8);
        }else{
            adapter.setCount(list.size()+1);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     *通过返回得到的list长度判断是否显示编辑按钮
     * @param size
     */
    public void showEdit(int size) {
        // With no pictures the button is hidden and its label reset to "编辑", so it does not
        // reappear later showing "取消".
        if (size == 0) {
            tv_editPic.setVisibility(View.GONE);
            tv_editPic.setText("编辑");
        } else {
            tv_editPic.setVisibility(View.VISIBLE);
        }
    }

    private void startModifyVertifyInfo() {
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        // Fetches the saved verification data for this lawyer before the verification screen
        // opens.
        String url = Protocol.GOTOMODIREVIEWINFO + "?lawyerId=" + lawyerId;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                //数据保存到管理类 方便传值
                VerifyDataManager.getInstance().saveData(UserInfoActivity.this,response);
                //传递类型
                intent = new Intent();
                intent.putExtra("type","modify");
                intent.setClass(UserInfoActivity.this, VerifyActivity.class);
                startActivity(intent);
            }

            // Errors are ignored, so the screen simply does not open.
            @Override
            public void onErrResponse(VolleyError error, String errOrResultMsg) {

            }
        });
    }

    private void startModifyPhoneNumActivity() {
        intent = new Intent(this, ModifyPhoneNumActivity.class);
        startActivity(intent);
    }

    public void startLawyerKills() {
        // Builds the skills intent without starting it; getResult starts it once the skills
        // request succeeds.
        intent = new Intent();
        intent.setClass(UserInfoActivity.this, LawyerSkillsActivity.class);
        intent.putExtra("lawyerId", LawyerDataManager.getInstance().getLawyerId(UserInfoActivity.this));
        getData();
    }
    public void getData() {
        showWaitDialog();
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        // Uses the framework's Protocol, not the app's Protocol used elsewhere in this class.
        String url = com.dalrito.lawyerframe.Protocol.LAWYER_KILLS + "?lawyerId=" + lawyerId;
        doRequestJson(url, getResult());
    }
    private void goContractModify() {
		intent = new Intent(this, FillInfoStepThree.class);
		// FillInfoStepThree receives type "1"; the same value is passed to FillInfoStepFour in
		// goGoodAreaModify.
		intent.putExtra("type", "1");
		startActivity(intent);
	}

    /**
     * 更改性别
     */
    private void goChangeSex() {
        intent = new Intent(this, ModifySexActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from stored data so that changes saved by screens opened from here, such as sex,
        // show on return.
        updataView();
    }

    /**
     * 启动登录页面
     */
    @SuppressWarnings("unchecked")
    private void startLoginActivity() {
        try {
            showToast(R.string.please_login);

            Intent intent = new Intent();
            // Resolves the login screen by class name, built from the package name plus
            // ".login.LoginActivity"; if the lookup or start throws, the exception is swallowed
            // and only the toast appears.
            Class<BaseActivity> cla = (Class<BaseActivity>) Class
                    .forName(getPackageName() + ".login.LoginActivity");
            intent.setClass(UserInfoActivity.this, cla);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private ImagePicker.OnImageSelected onImageSelected = new ImagePicker.OnImageSelected() {

        @Override
        public void onImageSelected(String absPath) {
            // Turns the absolute path into a file URI for the crop screen.
            startEditHeadImageActivity(getImageUri(absPath));
        }
    };

    private Uri getImageUri(String absPath) {
        return Uri.fromFile(new File(absPath));
    }

    private void startEditHeadImageActivity(Uri path) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The crop screen receives the URI as a string under the key "bitmapUri".
        bundle.putString("bitmapUri", path.toString());
        intent.putExtras(bundle);
        intent.setClass(this, EditHeadImageActivity.class);
        startActivityForResult(intent, SELECTED_HEAD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 头像编辑返回
            case SELECTED_HEAD:
                // 200 is the editor's success code; the cropped path is read from HeaderImgStore,
                // not from data.
                if (resultCode == 200) {
                    verifyFileAbsPath = HeaderImgStore.getInstance()
                            .getPicPath();
                    // The upload starts from the handler 10 ms later, not inside this callback.
                    myHandler.sendEmptyMessageDelayed(1, 10);
                } else {
                    showToast("已取消头像上传");
                }
                break;
            case 123:
                    // Request 123 reloads the good-area list stored for this lawyer and shows the
                    // last entry's area name in the position field.
                    String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
                    ArrayList<LawyerGoodAreaManager.GoodAreaEntity> list = LawyerGoodAreaManager.getInstance().getGoodAreaList(this, lawyerId);
                    tv_position.setText(list.get(list.size()-1).getAreaname());

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 uploads the cropped picture if its path is non-empty, otherwise shows a
            // failure toast; message 2 redraws the view.
            switch (msg.what) {
                case 1:

                    if (!MyUtils.isEmpty(verifyFileAbsPath)) {
                        requestUpLoadeHeadImg(verifyFileAbsPath);
                    } else {
                        showToast("上传图片失败!");
                    }
                    break;
                case 2:
                    updataView();
                    break;
            }
        }

    };

    public boolean isLogin() {
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        // Used as the login check: any non-empty stored lawyerId counts as logged in.
        return !MyUtils.isEmpty(lawyerId);
    }

    public String getRequestUrl() {
        return Protocol.PIC_HEAD;
    }

    public HashMap<String, String> getParameter() {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("lawyerId",
                LawyerDataManager.getInstance().getLawyerId(this));
        return parameter;
    }

    public String getClassName() {
        return UserInfoActivity.class.getName();
    }

    public void onHeadUploadeResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optString gives "" when "headUrl" is missing, and that value is still stored;
            // getHeadUrl then treats it as no URL.
            String headurlresult = jsonObject.optString("headUrl");
            MyUtils.log(UserInfoActivity.class, "headurlresult="
                    + headurlresult);
            LawyerDataManager.getInstance().setHeadURL(this, headurlresult);
            showToast(R.string.uploadHeadeSuccessed);
            // Refreshes the space grid after a successful upload; on a JSON error nothing is
            // stored, no toast is shown, and the grid is not refreshed.
            getSpaceList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updataView() {
        MyUtils.log(UserInfoActivity.class, "getHeadUrl()="+getHeadUrl());
        // The image loads only when a URL is stored; the default head drawable serves as both
        // placeholder and error image.
        if (!MyUtils.isEmpty(getHeadUrl())) {
            doImageRequestFromNet(getHeadUrl(),headImg,R.drawable.img_default_head,R.drawable.img_default_head);
        }
        int sex = MainPageDataManage.getInstance().getLawyerSex(this);
        // Codes 1, 2 and 0 map to male, female and unknown; any other code leaves the text
        // unchanged.
        if (sex == 1) {
            tv_sex.setText("男");
        } else if (sex == 2) {
            tv_sex.setText("女");
        }else if(sex == 0){
        	tv_sex.setText("未知");
        }
        tv_position.setText(MainPageDataManage.getInstance().getDistrict(this));
    }

    public String getNikeName() {
        return LawyerDataManager.getInstance().getName(this);
    }

    public String getHeadUrl() {
        String headUrl = LawyerDataManager.getInstance().getHeadURL(this);
        // Turns an empty stored URL into null so that callers test a single case.
        if (MyUtils.isEmpty(headUrl)) {
            headUrl = null;
        }
        return headUrl;
    }

    private void getSpaceList() {
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        // Asks only for the first page of 20 entries.
        String url = Protocol.GETWORKPLACELIST + "?lawyerId=" + lawyerId+"&page=1&size=20";
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                hideWaitDialog();
                // The raw reply is stored first and then read back, so the grid shows what
                // LawyerDataManager parsed from it.
                LawyerDataManager.getInstance().setPersonalSpaceList(UserInfoActivity.this, response);
                list = LawyerDataManager.getInstance().getPersonalSpaceList(UserInfoActivity.this);
                adapter = new GridAdapter(UserInfoActivity.this, list);
                Log.e("xxx","list ="+list.size());
                my_recycler_view.setAdapter(adapter);
                my_recycler_view.setHasFixedSize(true);
                // showEdit and hideAddBtn run again so that the edit button and add cell match the
                // new list size.
                showEdit(list.size());
                hideAddBtn();
            }

            @Override
            public void onErrResponse(VolleyError error, String errOrResultMsg) {
                hideWaitDialog();
            }
        });
    }
    private BaseFunctionActivity.RequestResult getResult() {
        return new BaseFunctionActivity.RequestResult() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject errObj = root.optJSONObject("err");
                    // A reply that is not valid JSON goes to the catch below, which only hides the
                    // dialog.
                    int errCode = errObj != null ? errObj.optInt("code") : 0;
                    // The skills screen opens only when err.code is 0 (a reply without "err", as
                    // the framework hands on, reads as 0). The response is stored in
                    // LawyerSkillsDataManager first so that screen can read it.
                    if (errCode == 0) {
                        hideWaitDialog();
                        // Stores the skills reply for LawyerSkillsActivity before starting the
                        // intent built in startLawyerKills.
                        LawyerSkillsDataManager.getInstance().setKills(UserInfoActivity.this, response);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String errOrResultMsg) {
                // A network failure only hides the dialog; the skills screen is not opened.
                hideWaitDialog();
            }
        };
    }
    /**
     * 擅长领域
     */
    private void goGoodAreaModify(){
        intent = new Intent(this,FillInfoStepFour.class);
        // FillInfoStepFour opens with type "1" and reads the good-area data saved just before.
        intent.putExtra("type","1");
        startActivity(intent);
    }
    /**
     * 获取擅长领域的网络请求
     */
    private void getGoodAreaList() {
        final String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        // Loads this lawyer's good areas before the edit form opens.
        String url = Protocol.GET_GOOD_LIST + "?lawyerId=" + lawyerId;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject errObj = root.optJSONObject("err");
                    // If the reply has no "err" object, errObj is null and this call throws; the
                    // catch below swallows it and the form does not open.
                    int errCode = errObj.optInt("code");
                    if (errCode ==0){
                        // Saved under the lawyerId so that the form and the request-123 result can
                        // read it back.
                        LawyerGoodAreaManager.getInstance().saveData(UserInfoActivity.this,lawyerId,response);
                        goGoodAreaModify();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                // Runs after success, a non-zero code or a parse failure alike.
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String errOrResultMsg) {
                hideWaitDialog();
            }
        });
    }

    /**
     *昵称
     */
    public void startNickNameActivity() {
        // Opened from the introduction row in onClick.
        intent = new Intent();
        intent.setClass(UserInfoActivity.this, NickNameActivity.class);
         startActivity(intent);
    }

    /**
     * 修改密码
     */
    public void startChangePwdActivity() {

        intent = new Intent();
        intent.setClass(UserInfoActivity.this, ModifyPwdActivity.class);
        startActivity(intent);
    }
}
