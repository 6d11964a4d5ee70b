/*
 * Forwards the platform countdown's ticks and its end to a Handler as messages, so the receiving
 * screen updates on the handler's own thread.
 */
package galnovik.odcc.smb.utils;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * 倒计时：每次计时把剩余毫秒数（Long）以 what=1 发给 handler，结束时发 what=2
 */
public class KjCountDownTimer extends CountDownTimer {
	private Handler handler;

	public KjCountDownTimer(long millisInFuture, long countDownInterval, Handler handler) {
		super(millisInFuture, countDownInterval);
		this.handler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// msg.obj carries the remaining milliseconds as a Long, so receivers cast it back.
		handler.obtainMessage(1, Long.valueOf(millisUntilFinished)).sendToTarget();
	}

	@Override
	public void onFinish() {
		handler.sendEmptyMessage(2);
	}
}
