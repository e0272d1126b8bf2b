/*
 * Holds process-wide state for the withdrawal form in a single lazily created instance, so it
 * outlives the activity that shows it. It keeps the holder name, bank number, hint text and the
 * "doc" text, plus a countdown for the verification code button. startCountDown notifies the one
 * registered listener and posts a delayed message. The handler lowers the count once per second
 * and calls startCountDown again, so starting at 60 gives callbacks 60, 59, … 0 and then stops.
 * setCls resets the countdown to 0 when the owning class changes.
 */
package com.dalrito.lawyer.home.PersonalCenter.MyWallet;

import android.os.Handler;
import android.os.Message;

import com.dalrito.lawyerframe.modules.login.VerifyCodeEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CashManager {

    private String name;
    private String bankNum;
    /**
     * Seconds left on the code countdown; 0 means no tick chain is running.
     */
    private int countDown = 0;
    private String doc;
    private String hint_text;
    private static CashManager manager;
    private Class cls;

    /**
     * There is only one listener slot, and it is replaced on every getInstance call.
     */
    private void setCountDwonListener(CountDwonListener countDwonListener) {
        this.countDwonListener = countDwonListener;
    }

    /**
     * Only the name and bank number are cleared; hint text, doc, cls and any running countdown
     * stay as they are.
     */
    public void clearDate(){
        this.bankNum = "";
        this.name = "";
    }

    private CashManager() {

    }

    public static CashManager getInstance(CountDwonListener countDwonListener) {
        if (manager == null) {
            // Double-checked creation, locking on VerifyCodeEntity.class.
            synchronized (VerifyCodeEntity.class) {
                if (manager == null) {
                    manager = new CashManager();
                }
            }
        }
        // Every call replaces the listener, and a null argument removes it until the next call
        // passes one.
        manager.setCountDwonListener(countDwonListener);
        return manager;
    }

    public void setDoc(String json){
        this.doc = analyzeDoc(json);
    }

    public String getDoc(){
        return doc;
    }

    /**
     * Returns "" when the JSON does not parse; optString also gives "" when "doc" is absent.
     */
    public String analyzeDoc(String json) {
        String doc = "";
        try {
            JSONObject object = new JSONObject(json);
            doc = object.optString("doc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public String getHint_text() {
        return hint_text;
    }

    public void setHint_text(String hint_text) {
        this.hint_text = hint_text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBankNum() {
        return bankNum;
    }

    public void setBankNum(String bankNum) {
        this.bankNum = bankNum;
    }

    public int getCountDown() {
        return countDown;
    }

    /**
     * Notifies the listener at once with the new value, then schedules what=1 one second later;
     * the handler re-enters this method to continue.
     */
    public void startCountDown(int countDown) {
        this.countDown = countDown;
        if(countDwonListener!=null){
            countDwonListener.onCountDown(countDown);
        }
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    public Class getCls() {
        return cls;
    }

    public void setCls(Class cls) {

        // A reset happens only when both the old and new classes are non-null and their names
        // differ. Setting cls for the first time, or passing null, keeps the countdown. Setting
        // countDown to 0 also stops the pending tick, because the handler only continues while
        // countDown is above 0.
        if (this.cls != null && cls != null && !this.cls.getName().equals(cls.getName())) {
            countDown = 0;
            if (countDwonListener != null) {
                countDwonListener.onCountDown(countDown);
            }
        }
        this.cls = cls;
    }



    /**
     * The no-argument Handler binds to the looper of the thread that first creates the singleton.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                // Trace from 1: 1 > 0, so countDown becomes 0 and startCountDown(0) notifies 0 and
                // posts once more. The next message finds 0 and ends the chain.
                if (countDown > 0) {
                    countDown--;
                    startCountDown(countDown);
                }
            }
        }
    };

    /**
     * The only receiver of countdown callbacks; it may be null.
     */
    private CountDwonListener countDwonListener;

    public interface CountDwonListener {

        void onCountDown(int countDown);
    }
}
