package com.bodong.dianjinweb.listener;

/**
 * Stand-in for the DianJin offer wall's listener for the award of an app activated from the wall.
 */
public interface AppActiveListener {
	void onError(int errorCode, String message);

	void onSuccess(long awardAmount);
}
