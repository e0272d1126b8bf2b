package com.dalrito.lawyerframe.network.volley;

/**
 * The framework's request queue; a thin class over Volley's.
 */
public class RequestQueue {

    private final com.android.volley.RequestQueue queue;

    public RequestQueue(com.android.volley.RequestQueue queue) {
        this.queue = queue;
    }

    public com.android.volley.RequestQueue getQueue() {
        return queue;
    }
}
