/*
 * CountDownTimer that reports each tick and the end to a Handler rather than to a listener.
 */
package com.jalvotra.motherandbaby.time;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * 倒计时：每个间隔向 handler 发 what=1（obj 为剩余毫秒数，按间隔向上取整，开始时即为总时长），结束时发 what=2
 */
public class KjCountDownTimer extends CountDownTimer {
	/**
	 * Kept here because CountDownTimer offers no getter for its interval.
	 */
	private final long interval;
	private final Handler handler;

	public KjCountDownTimer(long total, long interval, Handler handler) {
		super(total, interval);
		this.interval = interval;
		this.handler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Rounds up to a whole interval: with interval 1000, 8995 gives (8995+999)/1000*1000 =
		// 9000, so the shown value never drops early; the obj is a boxed Long.
		handler.obtainMessage(1, (millisUntilFinished + interval - 1) / interval * interval).sendToTarget();
	}

	@Override
	public void onFinish() {
		handler.sendEmptyMessage(2);
	}
}
