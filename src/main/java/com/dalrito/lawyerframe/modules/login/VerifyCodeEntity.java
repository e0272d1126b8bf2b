package com.dalrito.lawyerframe.modules.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Process-wide countdown of the SMS code button, with the input it was sent for. Being a single
 * instance, the countdown outlives the screen that started it.
 */
public class VerifyCodeEntity {

    private static VerifyCodeEntity verifyCodeEntity;

    private int countDown = 0;
    private String phone;
    private String pwd;
    private String pwd2;
    private Class cls;
    private CountDwonListener countDwonListener;

    private VerifyCodeEntity() {
    }

    /**
     * Every call replaces the listener; only the most recent caller is told of the ticks.
     */
    public static VerifyCodeEntity getInstance(CountDwonListener countDwonListener) {
        if (verifyCodeEntity == null) {
            synchronized (VerifyCodeEntity.class) {
                if (verifyCodeEntity == null) {
                    verifyCodeEntity = new VerifyCodeEntity();
                }
            }
        }
        verifyCodeEntity.countDwonListener = countDwonListener;
        return verifyCodeEntity;
    }

    public int getCountDown() {
        return countDown;
    }

    /**
     * Reports the given value, then one less each second down to 0.
     */
    public void startCountDown(int countDown) {
        this.countDown = countDown;
        if (countDwonListener != null) {
            countDwonListener.onCountDown(countDown);
        }
        mHandler.removeMessages(1);
        if (countDown > 0) {
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * The screen the countdown belongs to. Another screen ends the running countdown.
     */
    public void setCls(Class cls) {
        if (this.cls != null && cls != null && !this.cls.getName().equals(cls.getName())) {
            countDown = 0;
            mHandler.removeMessages(1);
            if (countDwonListener != null) {
                countDwonListener.onCountDown(countDown);
            }
        }
        this.cls = cls;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPwd2() {
        return pwd2;
    }

    public void setPwd2(String pwd2) {
        this.pwd2 = pwd2;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && countDown > 0) {
                startCountDown(countDown - 1);
            }
        }
    };

    public interface CountDwonListener {
        void onCountDown(int countDown);
    }
}
