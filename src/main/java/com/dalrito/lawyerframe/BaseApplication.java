package com.dalrito.lawyerframe;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.dalrito.lawyerframe.push.MessageObserver;

import java.util.ArrayList;

/**
 * Holds the process-wide message observers. notifyObservers() is called after the pending
 * message ids change and calls update() on each observer on the main thread.
 */
public class BaseApplication extends Application {

    private final ArrayList<MessageObserver> messageObservers = new ArrayList<MessageObserver>();
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void registerObserver(MessageObserver messageObserver) {
        if (!messageObservers.contains(messageObserver)) {
            messageObservers.add(messageObserver);
        }
    }

    public void uNregisterObserver(MessageObserver messageObserver) {
        messageObservers.remove(messageObserver);
    }

    public void notifyObservers() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyObservers();
                }
            });
            return;
        }
        // A copy, since an observer may unregister itself while being updated.
        ArrayList<MessageObserver> observers = new ArrayList<MessageObserver>(messageObservers);
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).update();
        }
    }
}
