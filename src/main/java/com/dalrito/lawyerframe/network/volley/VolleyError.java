package com.dalrito.lawyerframe.network.volley;

/**
 * The framework's name for a failed request; a thin class over Volley's error.
 */
public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
