package com.bodong.dianjinweb.listener;

/**
 * Stand-in for the DianJin offer wall's listener for spending points.
 */
public interface ConsumeListener {
	void onError(int err, String msg);

	void onSuccess();
}
