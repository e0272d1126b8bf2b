/*
 * Base for the app's activities, built on BaseFunctionActivity: it reports app start to the Umeng
 * push agent, pauses and resumes Umeng analytics with the activity, and offers AMap location
 * updates, full-width dialogs and a photo picker. Message observers registered here are also
 * registered with the application, and onDestroy removes them all from it, along with any active
 * location listener. Picking a photo takes two parts: getMenuDialog stores the callback in the
 * shared ImagePicker and starts the gallery or camera, and onActivityResult matches the request
 * code and saves the result through that same picker.
 */
package com.dalrito.lawyerframe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dalrito.lawyerframe.mydialog.dialog.DialogForThreeMenu;
import com.dalrito.lawyerframe.mydialog.dialog.DialogForTwoMenu;
import com.dalrito.lawyerframe.push.MessageObserver;
import com.dalrito.lawyerframe.push.MyPushIntentService;
import com.dalrito.lawyerframe.utils.imagepicker.ImagePicker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;

public class BaseActivity extends BaseFunctionActivity {

    /**
     * Request codes that let onActivityResult tell a gallery result from a camera result.
     */
    private static final int REQUEST_PHOTOS_SELECT = 1;
    private static final int REQUEST_CAMERA_SELECT = 2;

    /**
     * Observers this activity added to the application, kept so onDestroy can unregister exactly
     * those.
     */
    private ArrayList<MessageObserver> messageObservers;

    private LocationManagerProxy mLocationManagerProxy;
    private AMapLocationListener aMapLocationListener;

    /**
     * One picker per activity; getMenuDialog and onActivityResult must use the same object because
     * it holds the selection callback.
     */
    private ImagePicker imagePicker = new ImagePicker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any registerObserver call so uNregisterObserver in onDestroy has a list
        // to walk.
        messageObservers = new ArrayList<>();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        // Writes the push registration id through MyUtils.log.
        MyUtils.log(MyPushIntentService.class, "device_token=" + UmengRegistrar.getRegistrationId(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Observers are removed from the application here so it holds none of this activity's
        // observers once the activity is gone.
        uNregisterObserver();
        //gps
        if (null != mLocationManagerProxy) {
            // The listener is detached before destroy so no further location callbacks reach this
            // activity.
            mLocationManagerProxy.removeUpdates(aMapLocationListener);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
        aMapLocationListener = null;
    }

    //gps
    public void getLocation(AMapLocationListener aMapLocationListener) {
        // Kept so onDestroy can pass the same listener to removeUpdates.
        this.aMapLocationListener = aMapLocationListener;
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.requestLocationData(
                "lbs", -1, 15, aMapLocationListener);
        // GPS is enabled on top of the "lbs" provider requested above.
        mLocationManagerProxy.setGpsEnable(true);
    }

    //友盟推送
    public void startPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Turns push on and routes incoming messages to MyPushIntentService.
        mPushAgent.enable();
        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
    }

    private void test(PushAgent mPushAgent) {
        MyUtils.log(BaseActivity.class, getPackageName());
        MyUtils.log(BaseActivity.class, "mPushAgent.isEnabled()=" + mPushAgent.isEnabled());

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                    MyUtils.log(BaseActivity.class, " UmengRegistrar.getRegistrationId(this)=" + UmengRegistrar.getRegistrationId(BaseActivity.this));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void registerObserver(MessageObserver messageObserver) {
        BaseApplication baseApplication = (BaseApplication) getApplication();
        // A null observer is ignored; duplicates are not checked, so an observer added twice is
        // stored and registered twice.
        if (null != messageObserver) {
            if (null == messageObservers) {
                messageObservers = new ArrayList<MessageObserver>();
            }
            messageObservers.add(messageObserver);
            baseApplication.registerObserver(messageObserver);
        }
    }

    private void uNregisterObserver() {
        BaseApplication baseApplication = (BaseApplication) getApplication();
        for (int i = 0; i < messageObservers.size(); i++) {
            MessageObserver messageObserver = messageObservers.get(i);
            baseApplication.uNregisterObserver(messageObserver);
        }
        // Cleared so a second call finds nothing to unregister.
        messageObservers.clear();
    }

    /**
     * 选择图片
     */
    public DialogForTwoMenu getMenuDialog(ImagePicker.OnImageSelected onImageSelected) {
        // The callback is stored before the dialog exists, so a later result from either menu
        // entry reaches it.
        imagePicker.setOnImageSelected(onImageSelected);
        DialogForTwoMenu changeIconMenu = new DialogForTwoMenu(this, R.style.AnimationUpEnterDownExitDialogTransparent);
        changeIconMenu.setFirstMenuText("手机相册选取");
        changeIconMenu.setFirstMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album entry passes mode 0 with REQUEST_PHOTOS_SELECT; the camera entry below
                // passes 1 with REQUEST_CAMERA_SELECT.
                imagePicker.getImage(BaseActivity.this, 0,  REQUEST_PHOTOS_SELECT);
            }
        });
        changeIconMenu.setSecondMenuText("拍照");
        changeIconMenu.setSecondMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePicker.getImage(BaseActivity.this, 1, REQUEST_CAMERA_SELECT);
            }
        });
        changeIconMenu.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = changeIconMenu.getWindow().getAttributes();
        // The dialog stretches to the full display width and dims what lies behind it to half.
        p.width = d.getWidth();
        p.dimAmount = 0.5f;
        changeIconMenu.getWindow().setAttributes(p);
        changeIconMenu.setCanceledOnTouchOutside(true);
        // Returned unshown; the caller decides when to call show().
        return changeIconMenu;
    }

    //退出对话框
    public void showExitMenu(View.OnClickListener listener) {
        DialogForTwoMenu exitMenu = new DialogForTwoMenu(this, R.style.AnimationUpEnterDownExitDialogTransparent);
        exitMenu.setFirstMenuText("您确定要退出账户吗?");
        // Here the first entry acts as a grey prompt line, and only the second, "确定", gets the
        // listener.
        exitMenu.setFirstMenuTextColor(getResources().getColor(R.color.c_999999));
        exitMenu.setFirstMenuTextSize(12);
        exitMenu.setSecondMenuText("确定");
        exitMenu.setSecondMenuTextColor(getResources().getColor(R.color.red));
        exitMenu.setSecondMenuClick(listener);
        exitMenu.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = exitMenu.getWindow().getAttributes();
        p.width = d.getWidth();
        p.dimAmount = 0.5f;
        exitMenu.getWindow().setAttributes(p);
        exitMenu.setCanceledOnTouchOutside(true);
        exitMenu.show();
    }

    //拨打电话对话框
    public DialogForThreeMenu showCallPhoneMenu(String phoneNum, View.OnClickListener listener1, View.OnClickListener listener2) {
        DialogForThreeMenu callPhoneMenu = new DialogForThreeMenu(this, R.style.AnimationUpEnterDownExitDialogTransparent);
        callPhoneMenu.setDescPhoneNum(phoneNum);
        callPhoneMenu.setFirstMenuClick(listener1);
        callPhoneMenu.setSecondMenuClick(listener2);
        callPhoneMenu.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = callPhoneMenu.getWindow().getAttributes();
        p.width = d.getWidth();
        p.dimAmount = 0.5f;
        callPhoneMenu.getWindow().setAttributes(p);
        callPhoneMenu.setCanceledOnTouchOutside(true);
        callPhoneMenu.show();
        // Already shown, and returned so the caller can dismiss it.
        return callPhoneMenu;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PHOTOS_SELECT:
                if (RESULT_OK == resultCode) {
                    // The gallery hands back a content Uri, which is saved into a new file path
                    // made by the picker.
                    Uri uri = data.getData();
                    imagePicker.saveImage(this, imagePicker.creatFilePath(this), uri);
                }
                break;
            case REQUEST_CAMERA_SELECT:
                if (RESULT_OK == resultCode) {
                    // The camera result is read from the picker's image file path, so the Intent
                    // is not used here.
                    imagePicker.saveImage(this, imagePicker.getIamgeFilePath(this));
                }
                break;
            default:
                break;
        }
        // Passed on so the parent class also sees every result, including codes not matched above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
