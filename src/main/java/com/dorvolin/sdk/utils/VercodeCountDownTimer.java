/*
 * Wraps CountDownTimer for a verification-code button. start records the finish time and calls
 * onStart before the timer runs, and ticks and finish are forwarded to the callback. getLeftTime
 * derives the remaining time from the clock rather than from the ticks.
 */
package com.dorvolin.sdk.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;

import com.dorvolin.sdk.callback.CountDownCallback;

/**
 * 标题：验证码按钮的倒计时
 */
public class VercodeCountDownTimer {

    private final long millisInFuture;
    private final CountDownCallback callback;
    private final CountDownTimer timer;
    private long finishTime;

    public VercodeCountDownTimer(Context context, long millisInFuture, long countDownInterval, final CountDownCallback callback) {
        this.millisInFuture = millisInFuture;
        this.callback = callback;
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                callback.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        };
    }

    public void start() {
        // elapsedRealtime keeps counting during deep sleep and ignores wall-clock changes. Before
        // the first start finishTime is 0, so getLeftTime returns 0.
        finishTime = SystemClock.elapsedRealtime() + millisInFuture;
        callback.onStart();
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }

    public long getLeftTime() {
        return Math.max(0, finishTime - SystemClock.elapsedRealtime());
    }
}
