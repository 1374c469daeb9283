package com.umeng.fb;

/**
 * Stand-in for the Umeng feedback SDK's notification types: how a new reply would be announced.
 */
public enum NotificationType {
	AlertDialog
}
