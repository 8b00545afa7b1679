/*
 * Holds one shared TimeCount built with 60000 and 1000 milliseconds and relays its tick and finish
 * callbacks to a single replaceable listener. Along the way it records in isClickable whether the
 * countdown is between ticks and its finish. Callers obtain it through get, register a listener,
 * then call start.
 */
package com.jalmeren.volute.util;

public class TimeUtils {
    private static TimeUtils instance;
    private TimeCount time;
    private boolean isClickable;
    private OnTimeCountListener listener;

    private TimeUtils() {
        time = new TimeCount(60000, 1000);
        time.setOnTimeCountListener(new TimeCount.OnTimeCountListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Set on each tick and cleared in onFinish, so isClickable is false before the
                // first tick and after the finish, and true in between.
                isClickable = true;
                if (listener != null)
                    listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                isClickable = false;
                if (listener != null)
                    listener.onFinish();
            }
        });
    }

    public interface OnTimeCountListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public static TimeUtils get() {
        if (instance == null) {
            synchronized (TimeUtils.class) {
                if (instance == null)
                    instance = new TimeUtils();
            }
        }
        return instance;
    }

    public void start() {
        time.start();
    }

    public boolean isClickable() {
        return isClickable;
    }

    /**
     * Only one listener is held, so each call replaces the previous one. Passing null stops the
     * relay while the flag keeps updating.
     */
    public void setOnTimeCountListener(OnTimeCountListener listener) {
        this.listener = listener;
    }
}
