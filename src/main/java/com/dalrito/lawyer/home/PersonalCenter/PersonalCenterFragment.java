/*
 * Shows the signed-in lawyer's personal centre and sends taps on its rows either to other screens
 * or to network requests. Redraws go through myHandler: onResume, the observer registered on the
 * host activity, and a successful logout each post message 1. That message runs updataView, which
 * reads the cached profile from the data managers and redraws the logout button, avatar, name, sex
 * and unread dot. The wallet, invite and user-info rows first fetch JSON and store it in a data
 * manager or in preferences, and only then open their screen.
 */
package com.dalrito.lawyer.home.PersonalCenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.home.MainActivity;
import com.dalrito.lawyer.home.PersonalCenter.Invite.InviteActivity;
import com.dalrito.lawyer.home.PersonalCenter.Invite.InviteCodeManager;
import com.dalrito.lawyer.home.PersonalCenter.MessageSetting.MessageSettingActivity;
import com.dalrito.lawyer.home.PersonalCenter.MyWallet.MyWalleyActivity;
import com.dalrito.lawyer.home.main.MainPageDataManage;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyer.login.LoginActivity;
import com.dalrito.lawyer.login.VerifyDataManager;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.modules.PrivateMessage.PrivateMessageActivity;
import com.dalrito.lawyerframe.modules.complaints.ComplaintsSuggestionsActivity;
import com.dalrito.lawyerframe.modules.helpabout.HelpAboutActivity;
import com.dalrito.lawyerframe.modules.mainpage.MyFragment;
import com.dalrito.lawyerframe.modules.message.bigImg.BigImageViewActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.push.MessageObserver;
import com.dalrito.lawyerframe.push.MessageSubject;
import com.dalrito.lawyerframe.view.circularImage.CircularImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */

public class PersonalCenterFragment extends MyFragment implements View.OnClickListener {

    private Button logoutBtn;
    private View view;
    private CircularImageView lawyerImg;    // 头像
    private TextView nameTv, tv_sex,tv_position,more_info,tel_num;
    private ImageView img_sex;
    private LinearLayout myWalletLl, messageReminderLl, complaintsSuggestionsLl, helpAboutLl,customerServicePhoneLl,shareLl;
    /**
     * Last sex code read from MainPageDataManage; updataView maps 2 to female, 1 to male and 0 to
     * unknown, and leaves the sex views as they were for any other value.
     */
    private int sex;
    /**
     * Entry row for private messages, and also the view on which updateRightBtn draws or removes
     * the red unread dot.
     */
    private ViewGroup privateMessage;

    /**
     * Built without an explicit Looper, so it runs on the thread that creates the fragment. The
     * only code it handles is what 1, which redraws the profile, so observer callbacks reach the
     * views on that thread.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    updataView();
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params in the layout's root are not resolved
        // against the container.
        view = inflater.inflate(R.layout.personal_center_fragment, null);
        myWalletLl = (LinearLayout) view.findViewById(R.id.myWalletLl);
        complaintsSuggestionsLl = (LinearLayout) view.findViewById(R.id.complaintsSuggestionsLl);
        messageReminderLl = (LinearLayout) view.findViewById(R.id.messageReminderLl);
        helpAboutLl = (LinearLayout) view.findViewById(R.id.helpAboutLl);
        customerServicePhoneLl = (LinearLayout) view.findViewById(R.id.customerServicePhoneLl);
        logoutBtn = (Button) view.findViewById(R.id.logoutBtn);

        lawyerImg = (CircularImageView) view.findViewById(R.id.lawyerImg);

        nameTv = (TextView) view.findViewById(R.id.nameTv);
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        img_sex = (ImageView) view.findViewById(R.id.img_sex);

        shareLl =  (LinearLayout) view.findViewById(R.id.shareLayout);
        tel_num = (TextView) view.findViewById(R.id.tel_num);
        tv_position = (TextView) view.findViewById(R.id.tv_position);
        more_info = (TextView) view.findViewById(R.id.more_info);
        privateMessage = (ViewGroup) view.findViewById(R.id.privateMessage);
        privateMessage.setOnClickListener(this);
        myWalletLl.setOnClickListener(this);
        complaintsSuggestionsLl.setOnClickListener(this);
        messageReminderLl.setOnClickListener(this);
        helpAboutLl.setOnClickListener(this);
        customerServicePhoneLl.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        shareLl.setOnClickListener(this);
        more_info.setOnClickListener(this);
        // The district is set only here and not in updataView, so it changes only when the view is
        // recreated.
        tv_position.setText(MainPageDataManage.getInstance().getDistrict(getActivity()));

        // When the host activity calls this observer's update, it posts message 1 and the profile
        // is redrawn.
        registerObserver();
        lawyerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The big-image viewer takes a list of URLs, so the single avatar URL is wrapped
                // in a one-element list.
                ArrayList<String> imglist=new ArrayList<>();
                imglist.add(LawyerDataManager.getInstance().getHeadURL(baseActivity));
                goCheckHead(LawyerDataManager.getInstance().getName(baseActivity),imglist);
            }
        });
        return view;
    }

    /**
     * Opens BigImageViewActivity with the URL list under the extra picUrls and the name under
     * lawyerName.
     */
    private void  goCheckHead(String lawyerName, ArrayList<String> imglist){

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("picUrls", imglist);

        Intent intent=new Intent(baseActivity, BigImageViewActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("lawyerName",lawyerName);
        baseActivity.startActivity(intent);
    }

    /**
     * Returns a new fragment on every call; PersonalCenterPage calls it once and keeps that
     * instance.
     */
    public static MyFragment getInstance() {
        return new PersonalCenterFragment();
    }

    private void registerObserver() {
        baseActivity.registerObserver(new MessageObserver() {
            @Override
            public void update() {
                myHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Rebuilds the profile area from cached data. The logout button shows only when a lawyer id is
     * stored. The avatar loads only when a head URL exists, with the default head as both
     * placeholder and error image. The name keeps its previous text when none is cached.
     */
    private void updataView() {
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(baseActivity);
        if (MyUtils.isEmpty(lawyerId)) {
            logoutBtn.setVisibility(View.GONE);
        } else {
            logoutBtn.setVisibility(View.VISIBLE);
        }
        String headUrl = LawyerDataManager.getInstance().getHeadURL(baseActivity);
        if (!MyUtils.isEmpty(headUrl)) {
            baseActivity.doImageRequest(headUrl, lawyerImg, R.drawable.img_default_head, R.drawable.img_default_head);
        }

        String name = MainPageDataManage.getInstance().getLawyerName();
        if (!MyUtils.isEmpty(name)){
            nameTv.setText(name);
        }

        sex = MainPageDataManage.getInstance().getLawyerSex(baseActivity);
        if(sex == 2){
            img_sex.setImageResource(R.drawable.female);
            tv_sex.setText("女");
        }else if(sex == 1){
            img_sex.setImageResource(R.drawable.male);
            tv_sex.setText("男");
        }else if (sex == 0){
            img_sex.setImageResource(R.drawable.male);
            tv_sex.setText("未知");
        }

        // Also refreshes the unread dot on the private-message entry.
        updateRightBtn();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every time the screen comes back, so changes made in other activities appear.
        myHandler.sendEmptyMessage(1);
        baseActivity.hideWaitDialog();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The logout row only opens the host's exit menu here; the logout
        // request runs when that menu's listener fires.
        switch (view.getId()) {
            case R.id.privateMessage:
                startPrivateMessageActivity(LawyerDataManager.getInstance().getLawyerId(baseActivity));
                break;
            case R.id.more_info:
                startUserInfoActivity();
                break;
            case R.id.myWalletLl:
                getMyMoney();
                break;
            case R.id.complaintsSuggestionsLl:
                startComplaintsSuggestionsActivity();
                break;
            case R.id.messageReminderLl:
                messageSetting();
                break;
            case R.id.helpAboutLl:
                startHelpAboutActivity();
                break;
            case R.id.shareLayout:
                getInviteCode();
                break;
            case R.id.customerServicePhoneLl:
                customerServicePhone();
                break;
            case R.id.logoutBtn:
                baseActivity.showExitMenu(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                });
                break;
        }
    }

    /**
     * Fetches the invite code for the stored lawyer id and hands the raw JSON to InviteCodeManager
     * before InviteActivity is opened. On a network error only the dialog is hidden and no screen
     * opens.
     */
    public void getInviteCode(){
        baseActivity.showWaitDialog();
        String url= Protocol.GET_INVITECODE+"?lawyerId="+LawyerDataManager.getInstance()
                .getLawyerId(baseActivity);
        baseActivity.doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String json) {
                InviteCodeManager.getInstance().setJson(json);
                baseActivity.hideWaitDialog();
                goInvite();
            }
            @Override
            public void onErrResponse(VolleyError error, String errorString) {
                baseActivity.hideWaitDialog();
            }
        });
    }

    public void customerServicePhone(){
        // Surrounding spaces are trimmed from the displayed number before the tel: URI is built.
        String num = tel_num.getText().toString().trim();
        // ACTION_CALL dials at once instead of opening the dialer, and it needs the CALL_PHONE
        // permission; without it, startActivity throws a SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + num);
        intent.setData(data);
        startActivity(intent);
    }

    public void messageSetting() {
        Intent intent = new Intent();
        intent.setClass(baseActivity, MessageSettingActivity.class);
        baseActivity.startActivity(intent);
    }
    /**
     * 打开邀请码、分享页面
     */
    public void goInvite() {
        Intent intent = new Intent();
        intent.setClass(baseActivity, InviteActivity.class);
        baseActivity.startActivity(intent);
    }

    /**
     * 打开提现页面
     */
    public void startMyWalletActivity() {
        Intent intent = new Intent();
        intent.setClass(baseActivity, MyWalleyActivity.class);
        startActivity(intent);
    }

    /**
     * 调取提现接口
     */
    public void getMyMoney() {
        baseActivity.showWaitDialog();
        String url = Protocol.GET_MY_MONEY + "?lawyerId=" + LawyerDataManager.getInstance().getLawyerId(getActivity());
        baseActivity.doRequestJson(url, getRequestResult());
    }

    /**
     * Callback for the balance request. When err.code is 0, myMoney is formatted and saved in
     * shared preferences under the key myMoney, and only then is the wallet screen started. A JSON
     * parse error is logged and only hides the dialog.
     */
    public BaseFunctionActivity.RequestResult getRequestResult() {
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject allJson = new JSONObject(json);
                    JSONObject errJson = allJson.optJSONObject("err");
                    int code = errJson.optInt("code");
                    if (code == 0) {
                        // Grouping is turned off so the stored amount has no thousands separators,
                        // and the US format gives a '.' decimal point whatever the device's
                        // locale, e.g. 12345.5 becomes "12345.5" rather than "12,345.5" or
                        // "12345,5". The instance also rounds to at most three fraction digits,
                        // so 1.23456 becomes "1.235".
                        NumberFormat nf = NumberFormat.getInstance(Locale.US);
                        nf.setGroupingUsed(false);
                        // optDouble gives NaN when myMoney is missing from the reply instead of
                        // throwing.
                        String myMoney = "" + nf.format(allJson.optDouble("myMoney"));
                        Mysharedperferences.getIinstance().putString(getActivity(), "myMoney", "" + myMoney);
                        startMyWalletActivity();
                        baseActivity.hideWaitDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    baseActivity.hideWaitDialog();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String errorString) {
                baseActivity.hideWaitDialog();
            }
        };
    }


    /**
     * Loads the first page of workplace entries, 20 per page, stores the JSON in LawyerDataManager
     * and only then opens UserInfoActivity; on error no screen opens.
     */
    private void startUserInfoActivity() {
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(getActivity());
        String url = Protocol.GETWORKPLACELIST + "?lawyerId=" + lawyerId + "&page=" + "1" + "&size=" + "20";
        baseActivity.doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String json) {
                baseActivity.hideWaitDialog();
                LawyerDataManager.getInstance().setPersonalSpaceList(baseActivity, json);
                Intent intent = new Intent();
                intent.setClass(baseActivity, UserInfoActivity.class);
                baseActivity.startActivity(intent);
            }

            @Override
            public void onErrResponse(VolleyError error, String errorString) {
                baseActivity.hideWaitDialog();
            }
        });
    }

    /**
     * 私信
     *
     * @param lawyerId
     */
    private void startPrivateMessageActivity(String lawyerId) {
        Intent intent = new Intent();
        intent.putExtra("ID", lawyerId);
        intent.setClass(baseActivity, PrivateMessageActivity.class);
        // Started for a result with request code 111.
        baseActivity.startActivityForResult(intent, 111);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Removes the dot without checking requestCode or resultCode, so any result delivered here
        // clears it. updateRightBtn draws it again on the next redraw if unread letters remain.
        MyUtils.removeRedPoint(privateMessage);
    }

    /**
     * 跳转到 帮助与关于
     */
    private void startHelpAboutActivity() {
        Intent intent = new Intent();
        intent.setClass(baseActivity, HelpAboutActivity.class);
        baseActivity.startActivity(intent);
    }


    /**
     * 跳转到投诉建议
     */
    private void startComplaintsSuggestionsActivity() {
        Intent intent = new Intent();
        intent.putExtra("type", "0");
        intent.putExtra("lawyerId", LawyerDataManager.getInstance().getLawyerId(getActivity()));
        intent.setClass(baseActivity, ComplaintsSuggestionsActivity.class);
        baseActivity.startActivity(intent);
    }


    /**
     * 退出登录
     */
    private void logout() {

        // On err.code 0 this clears push messages, lawyer data and verification data, and then
        // posts message 1. Because the data is already cleared, the redraw finds no lawyer id and
        // hides the logout button. It then opens the login screen and shows the logout toast.
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(baseActivity);
        String url = Protocol.LOGOUT + "?lawyerId=" + lawyerId;
        baseActivity.showWaitDialog();
        baseActivity.doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject errJson = jsonObject.optJSONObject("err");
                    int code = errJson.optInt("code");

                    if (code == 0) {

                        MessageSubject.getInstance().clearAll(baseActivity);
                        LawyerDataManager.getInstance().clearData(baseActivity);
                        VerifyDataManager.getInstance().clearData(baseActivity);
                        myHandler.sendEmptyMessage(1);
                        startLoginActivity();
                        baseActivity.showToast(R.string.logout);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every reply that reaches onResponse, whether the code was 0, another
                // code, or the JSON failed to parse.
                baseActivity.hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String errorString) {
                baseActivity.hideWaitDialog();
            }
        });
    }


    /**
     * Puts a plain red dot at the top-right of privateMessage, inset 10 dp from the top and the
     * right, when MessageSubject holds at least one inside-letter id. It removes the dot when that
     * list is empty.
     */
    private void updateRightBtn() {
        ViewGroup rightBtn = privateMessage;
        // privateMessage is null until onCreateView has run.
        if (rightBtn != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
            params.rightMargin = MyUtils.dipToPx(baseActivity, 10);
            params.topMargin = MyUtils.dipToPx(baseActivity, 10);
            ArrayList<Long> insideLetterIdList = MessageSubject.getInstance().getInsideLetterIdList();
            if (insideLetterIdList.size() > 0) {
                MyUtils.addPlainRedPointToTarget(rightBtn, params);
            } else {
                MyUtils.removeRedPoint(rightBtn);
            }
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(baseActivity, LoginActivity.class);
        baseActivity.startActivity(intent);
        // After LoginActivity is started, asks the host to close MainActivity by its class name.
        baseActivity.closeActivity(MainActivity.class.getName());
    }
}
