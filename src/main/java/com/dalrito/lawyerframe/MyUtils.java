package com.dalrito.lawyerframe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Small static helpers: strings, logging, sizes, dates and the red points drawn over views.
 */
public class MyUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean strIsEqual(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static void log(Class<?> cls, String msg) {
        if (AppConfig.isShowLog) {
            Log.d(cls.getSimpleName(), msg);
        }
    }

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getYesterdayDate(String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 1 to 12.
     */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * A writable folder for the app's own files, without a trailing slash.
     */
    public static String getAppPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.DATA_NAME_DALRITO);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A red point showing text, placed over the target by the gravity and margins of lp.
     */
    public static void addRedPointToTarget(ViewGroup target, FrameLayout.LayoutParams lp, String text) {
        addRedPoint(target, new RedPoint(target, lp, text));
    }

    /**
     * A plain red point placed over the target by the gravity and margins of lp. Adding it again
     * replaces the one already there.
     */
    public static void addPlainRedPointToTarget(View target, FrameLayout.LayoutParams lp) {
        addRedPoint(target, new RedPoint(target, lp, null));
    }

    public static void removeRedPoint(View target) {
        Object redPoint = target.getTag(R.id.red_point);
        if (redPoint != null) {
            target.getOverlay().remove((Drawable) redPoint);
            target.setTag(R.id.red_point, null);
        }
    }

    private static void addRedPoint(View target, RedPoint redPoint) {
        removeRedPoint(target);
        // A layout without a background skips its own drawing, overlay included.
        target.setWillNotDraw(false);
        target.setTag(R.id.red_point, redPoint);
        target.getOverlay().add(redPoint);
        target.invalidate();
    }

    /**
     * Drawn in the target's overlay, so it works for any view and follows the target's size.
     */
    private static class RedPoint extends Drawable {
        private final View target;
        private final FrameLayout.LayoutParams lp;
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        RedPoint(View target, FrameLayout.LayoutParams lp, String text) {
            this.target = target;
            this.lp = lp;
            this.text = isEmpty(text) ? null : text;
            setBounds(0, 0, Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        }

        @Override
        public void draw(Canvas canvas) {
            Context context = target.getContext();
            float height = dipToPx(context, text == null ? 8 : 16);
            paint.setTextSize(dipToPx(context, 11));
            float width = text == null ? height : Math.max(height, paint.measureText(text) + height / 2);
            float right = target.getWidth() - lp.rightMargin;
            float top = lp.topMargin;
            RectF rect = new RectF(right - width, top, right, top + height);
            paint.setColor(0xFFFF3B30);
            canvas.drawRoundRect(rect, height / 2, height / 2, paint);
            if (text != null) {
                paint.setColor(0xFFFFFFFF);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, rect.centerX(), rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
