package com.bodong.dianjinweb;

import android.content.Context;
import android.util.Log;

import com.bodong.dianjinweb.listener.AppActiveListener;
import com.bodong.dianjinweb.listener.ConsumeListener;

/**
 * Stand-in for the DianJin points offer wall, a billing service no registry serves. It answers
 * unpaid: the balance is 0 and the wall can't open here, so no points are earned. Only a test's own
 * call to setBalance raises it.
 */
public class DianJinPlatform {
	static final String TAG = "DianJinPlatform";
	private static float balance = 0;

	public static void initialize(Context context, int appId, String appKey) {
		Log.i(TAG, "initialize " + appId);
	}

	public static void setAppActivedListener(AppActiveListener listener) {
	}

	public static void hideFloatView(Context context) {
	}

	public static void showOfferWall(Context context) {
		Log.i(TAG, "showOfferWall: the offer wall can't open here");
	}

	public static float getBalance(Context context) {
		return balance;
	}

	/** Only for tests: the points a user would have earned on the wall. */
	public static void setBalance(float points) {
		balance = points;
	}

	public static void consume(Context context, int points, ConsumeListener listener) {
		if (balance >= points) {
			balance -= points;
			listener.onSuccess();
		} else {
			listener.onError(1, "对不起，积分不足");
		}
	}
}
