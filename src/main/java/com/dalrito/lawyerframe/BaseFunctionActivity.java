/*
 * Each request is wrapped in a BodyRequest, given a 15 s timeout by addRequest and put on a Volley
 * queue held in static fields, so all activities of the process share it. Successful replies pass
 * through deliver, which can turn a reply carrying a non-zero err.code into onErrResponse. Images
 * load through an ImageLoader built on that same queue, with an 8 MB memory cache. A static list
 * records activities from onCreate to onDestroy for the close methods, and each activity tracks at
 * most one dialog at a time.
 */
package com.dalrito.lawyerframe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.dalrito.lawyerframe.mydialog.dialog.WaitDialog;
import com.dalrito.lawyerframe.network.volley.RequestQueue;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.network.volley.toolbox.ImageLoader;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

/**
 * Base of every screen: HTTP requests over Volley, image loading, the one current dialog, toasts,
 * the registry of live activities and hiding the keyboard on a tap outside an input.
 */
public class BaseFunctionActivity extends FragmentActivity {

    /**
     * Callbacks of a request; both run on the main thread.
     */
    public interface RequestResult {
        void onResponse(String result);

        /**
         * result is the raw reply body: the whole JSON when deliver rejects it, the server's body
         * decoded as UTF-8 for an HTTP error, and "" when no reply came at all.
         */
        void onErrResponse(VolleyError error, String result);
    }

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Activities in the order their onCreate ran. One stays listed until its onDestroy, so an
     * activity that is finishing but not yet destroyed can still be found here.
     */
    private static final ArrayList<Activity> activities = new ArrayList<Activity>();
    /**
     * The application context the queue was made for, compared by identity in getRequestQueue to
     * tell when the queue belongs to another Application object.
     */
    private static Context queueContext;
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    /**
     * The dialog last given to showDialog, or null. It is kept so that the next showDialog or
     * onDestroy can dismiss it.
     */
    private Dialog currentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still shown, so that no dialog outlives its window.
        hideDialog();
        activities.remove(this);
        super.onDestroy();
    }

    public RequestQueue getRequestQueue() {
        // Locks on the class because the queue fields are static and shared by all activities.
        synchronized (BaseFunctionActivity.class) {
            // One queue for the application; a new application (as in tests) gets a new one.
            if (requestQueue == null || queueContext != getApplicationContext()) {
                if (requestQueue != null) {
                    // The old queue is stopped so that its dispatcher threads end before the new
                    // one takes over.
                    requestQueue.getQueue().stop();
                }
                queueContext = getApplicationContext();
                requestQueue = new RequestQueue(Volley.newRequestQueue(queueContext));
                // The old loader is bound to the old queue; clearing it makes getImageLoader build
                // a new one on this queue.
                imageLoader = null;
            }
            return requestQueue;
        }
    }

    // ---- requests ----

    /**
     * GET; the query is already in the url. A reply whose err.code is not 0 shows its err.msg and
     * goes to onErrResponse.
     */
    public void doRequestJson(String url, RequestResult requestResult) {
        addRequest(new BodyRequest(Request.Method.GET, url, null, null, null, requestResult, true));
    }

    /**
     * POST of the params as a form.
     */
    public void doRequestJson(String url, Map<String, String> params, RequestResult requestResult) {
        addRequest(new BodyRequest(Request.Method.POST, url, params, null, null, requestResult, true));
    }

    /**
     * Like doRequestJson, but silent: every reply goes to onResponse.
     */
    public void doRequestJsonNoDealResult(String url, RequestResult requestResult) {
        addRequest(new BodyRequest(Request.Method.GET, url, null, null, null, requestResult, false));
    }

    public void doRequestJsonNoDealResult(String url, Map<String, String> params, RequestResult requestResult) {
        addRequest(new BodyRequest(Request.Method.POST, url, params, null, null, requestResult, false));
    }

    public void doRequestString(String url, RequestResult requestResult) {
        doRequestJson(url, requestResult);
    }

    public void doRequestString(String url, Map<String, String> params, RequestResult requestResult) {
        doRequestJson(url, params, requestResult);
    }

    /**
     * POST multipart/form-data: one file part named filePartName and the params as text parts.
     */
    public void doMultipartRequest(String url, String filePartName, File file, Map<String, String> params,
                                   RequestResult requestResult) {
        addRequest(new BodyRequest(Request.Method.POST, url, params, filePartName, file, requestResult, true));
    }

    private void addRequest(BodyRequest request) {
        // Nothing is sent twice: a timeout is an error, not a retry.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        // Replies are neither stored in nor served from Volley's cache, so each call reaches the
        // server.
        request.setShouldCache(false);
        getRequestQueue().getQueue().add(request);
    }

    /**
     * With dealResult, a body like {"err":{"code":3,"msg":"x"}} shows the toast "x" and goes to
     * onErrResponse. The bodies {"err":{"code":0}}, a body without "err", or one without a code
     * (optInt gives 0) go to onResponse.
     */
    private void deliver(String body, RequestResult requestResult, boolean dealResult) {
        if (dealResult) {
            try {
                JSONObject err = new JSONObject(body).optJSONObject("err");
                if (err != null && err.optInt("code") != 0) {
                    String msg = err.optString("msg");
                    // An empty or missing msg (optString gives "") shows no toast but still counts
                    // as an error.
                    if (!MyUtils.isEmpty(msg)) {
                        showToast(msg);
                    }
                    requestResult.onErrResponse(new VolleyError(msg), body);
                    return;
                }
            } catch (Exception e) {
                // Not JSON: the caller reads it as it is.
            }
        }
        requestResult.onResponse(body);
    }

    /**
     * One request type for all calls: a form POST, or a GET when there are no params, when
     * filePartName is null, and a multipart upload otherwise. The reply is always read as a
     * string.
     */
    private class BodyRequest extends Request<String> {
        private final Map<String, String> params;
        private final String filePartName;
        private final File file;
        private final RequestResult requestResult;
        private final boolean dealResult;
        /**
         * Built from the time at which the request object is made. getBodyContentType and getBody
         * read this same value, so the header and the body agree.
         */
        private final String boundary = "----lawyer" + System.currentTimeMillis();

        BodyRequest(int method, String url, Map<String, String> params, String filePartName, File file,
                    final RequestResult requestResult, boolean dealResult) {
            // The url is percent-encoded before Volley sees it. The error listener wraps Volley's
            // error in the framework's VolleyError and passes on whatever body the server sent.
            super(method, encodeUrl(url), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    String body = "";
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        body = new String(error.networkResponse.data, UTF_8);
                    }
                    requestResult.onErrResponse(new VolleyError(error), body);
                }
            });
            this.params = params;
            this.filePartName = filePartName;
            this.file = file;
            this.requestResult = requestResult;
            this.dealResult = dealResult;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Volley's default getBody form-encodes this map; a null map, as in the GET calls,
            // gives no body.
            return params;
        }

        @Override
        public String getBodyContentType() {
            if (filePartName != null) {
                return "multipart/form-data; boundary=" + boundary;
            }
            return super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (filePartName == null) {
                return super.getBody();
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // params must not be null when a file is sent. Each entry becomes one text part
                // ahead of the file: the boundary line, a Content-Disposition line naming the key,
                // a blank line, then the value.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(UTF_8));
                }
                // The file part always declares image/jpeg, whatever the file holds.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + filePartName
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(UTF_8));
                out.write(readFile(file));
                out.write("\r\n".getBytes(UTF_8));
                // The boundary followed by "--" closes the multipart body.
                out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
                return out.toByteArray();
            } catch (IOException e) {
                // A read failure is raised as AuthFailureError, the only checked exception getBody
                // declares.
                throw new AuthFailureError("cannot read " + file, e);
            }
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The server speaks UTF-8 whatever its Content-Type says.
            return Response.success(new String(response.data, UTF_8), HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            // Volley calls this only for a successful HTTP reply; HTTP errors and timeouts go to
            // the listener set in the constructor.
            deliver(response, requestResult, dealResult);
        }
    }

    /**
     * Percent-encodes (UTF-8) each character that a URL can't carry as it is, such as Chinese
     * text, spaces and '|'; the rest of the url stays as the caller built it.
     */
    private static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        // Works on the UTF-8 bytes, so a three-byte Chinese character becomes three %XX groups.
        // For example, "a b|c" becomes "a%20b%7Cc".
        for (byte b : url.getBytes(UTF_8)) {
            int c = b & 0xFF;
            // Bytes 33 to 126 are kept unless they are listed here; space, control bytes and every
            // byte of 128 or more are escaped. '%', '?', '&', '=' and '/' stay as they are.
            if (c > 32 && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
                sb.append((char) c);
            } else {
                sb.append(String.format("%%%02X", c));
            }
        }
        return sb.toString();
    }

    private static byte[] readFile(File file) throws IOException {
        // Reads the whole file into memory in 8 KB steps; try-with-resources closes the stream
        // even when a read fails.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    // ---- images ----

    public void doImageRequest(String url, ImageView imageView) {
        doImageRequest(url, imageView, 0, 0);
    }

    /**
     * Shows defaultRes at once, then the image at url, or errorRes when it can't be had.
     */
    public void doImageRequest(final String url, final ImageView imageView, int defaultRes, final int errorRes) {
        // A defaultRes or errorRes of 0 means no placeholder or no error picture.
        if (defaultRes != 0) {
            imageView.setImageResource(defaultRes);
        }
        // The tag is set before the empty check. A late reply for an earlier url on this view is
        // then ignored, even when the new url is empty.
        imageView.setTag(R.id.image_url, url);
        if (MyUtils.isEmpty(url)) {
            if (errorRes != 0) {
                imageView.setImageResource(errorRes);
            }
            return;
        }
        getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(Bitmap bitmap, boolean isImmediate) {
                // A recycled row may have asked for another picture since.
                if (bitmap != null && url.equals(imageView.getTag(R.id.image_url))) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error picture is applied only while the view still wants this url.
                if (errorRes != 0 && url.equals(imageView.getTag(R.id.image_url))) {
                    imageView.setImageResource(errorRes);
                }
            }
        });
    }

    public void doImageRequestFromNet(String url, ImageView imageView, int defaultRes, int errorRes) {
        doImageRequest(url, imageView, defaultRes, errorRes);
    }

    /**
     * The same for a picture file on this device, scaled down to at most about 1024 px.
     */
    public void doLocalImageRequest(String path, ImageView imageView, int defaultRes, int errorRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Decoding the bounds first reads only the size. The sample size is the longer side
        // divided by 1024, rounded down: 4000 by 3000 gives 3, while a 2000 px picture gives 1 and
        // is decoded at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = MyUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path, options);
        // With no bitmap, the error picture wins over the default one; with neither set, the view
        // keeps what it showed.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (errorRes != 0) {
            imageView.setImageResource(errorRes);
        } else if (defaultRes != 0) {
            imageView.setImageResource(defaultRes);
        }
    }

    private ImageLoader getImageLoader() {
        // Called first, so that a replaced queue clears imageLoader before the null check below.
        RequestQueue queue = getRequestQueue();
        if (imageLoader == null) {
            // The limit is 8 MB counted in bytes through sizeOf. An ARGB_8888 bitmap of 1000 by
            // 1000 (4,000,000 bytes) fills about half of it; the least recently used pictures are
            // dropped first.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            imageLoader = new ImageLoader(queue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    // ---- dialogs and toasts ----

    /**
     * Replaces the current dialog with a wait dialog.
     */
    public void showWaitDialog() {
        showDialog(new WaitDialog(this));
    }

    /**
     * Closes whatever dialog is current, whether or not it is the wait dialog.
     */
    public void hideWaitDialog() {
        hideDialog();
    }

    /**
     * Replaces the current dialog with this one.
     */
    public void showDialog(Dialog dialog) {
        hideDialog();
        // The old dialog is closed first, so at most one is tracked. A finishing activity neither
        // shows nor keeps the new dialog.
        if (isFinishing()) {
            return;
        }
        currentDialog = dialog;
        dialog.show();
    }

    public void hideDialog() {
        if (currentDialog != null) {
            // A dialog already closed is not dismissed again; the reference is cleared in both
            // cases.
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        }
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId) {
        showToast(getString(resId), Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    // ---- the activity registry ----

    /**
     * Finishes every live activity of the named classes.
     */
    public void closeActivity(String... classNames) {
        // Loops over a copy so that the registry may change meanwhile. Names are compared with the
        // full class name from getName, such as
        // "com.dalrito.lawyerframe.modules.CityList.LawyerAuth.LawyerAuthCityActivity".
        for (Activity activity : new ArrayList<Activity>(activities)) {
            for (String className : classNames) {
                if (activity.getClass().getName().equals(className)) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Finishes every registered activity, this one included.
     */
    public void closeAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    public void closeActivityExcept(String className) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Every live instance of className is kept; all others, possibly this one, are
            // finished.
            if (!activity.getClass().getName().equals(className)) {
                activity.finish();
            }
        }
    }

    // ---- the keyboard ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on the first touch of a gesture. The event is passed on either way, so the tap
        // still reaches its view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // v is not null here, since isShouldHideInput returns false for anything that is
                // not an EditText, null included.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True when the touch falls outside the focused input.
     */
    public boolean isShouldHideInput(View v, MotionEvent ev) {
        if (v instanceof EditText) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            // Compares the tap with the input's rectangle in window coordinates. With the input at
            // x 100 and 200 wide, a tap at x 350 is outside and hides the keyboard, while x 150 is
            // inside.
            return ev.getX() < location[0] || ev.getX() > location[0] + v.getWidth()
                    || ev.getY() < location[1] || ev.getY() > location[1] + v.getHeight();
        }
        return false;
    }
}
