/*
 * Receives VercodeCountDownTimer events: one start, ticks with the remaining milliseconds, then
 * finish.
 */
package com.dorvolin.sdk.callback;

/**
 * 标题：倒计时回调
 */
public interface CountDownCallback {

    void onStart();

    void onTick(long leftTime);

    void onFinish();
}
