/*
 * Drives the detail screen opened from a scan row: its header and ad page, uninstall and back, the
 * points dialogs that gate blocking after the trial, and blocking through Api's iptables script.
 * Each test starts from a zeroed DianJin balance and a finished scan of the TestApps packages. The
 * blocking tests set openvip_save_success directly so that they skip the points path.
 */
package com.cc.eyiadkillercc;

import static com.cc.eyiadkillercc.OneKeyScanActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bodong.dianjinweb.DianJinPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdDetailActivityTest {
	OneKeyScanActivity scan;

	@Before
	public void setUp() throws Exception {
		// The balance is a static field in DianJinPlatform, so it is reset here; otherwise points
		// left by another test would carry over.
		DianJinPlatform.setBalance(0);
		TestApps.install();
		scan = TestApps.scanned();
	}

	/**
	 * Presses a button on the most recent dialog, then runs the main looper's queued work, so a
	 * follow-up dialog or toast posted by the click already exists when the caller checks.
	 */
	static AlertDialog clickDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	static String status(AdDetailActivity detail) {
		return text(detail.getWindow().getDecorView(), R.id.app_status);
	}

	/** 禁止广告, then 确定 on the warning, and waits for the worker's answer. */
	static void confirmStopAd(AdDetailActivity detail) throws Exception {
		detail.findViewById(R.id.app_stop_ad).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Either outcome ends the wait, so callers must check which toast or status actually came.
		TestApps.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("当前状态")
				|| ShadowToast.getTextOfLatestToast().equals("对不起，操作失败，请重试！"));
	}

	@Test
	public void rowOpensTheAppWithItsAds() {
		AdDetailActivity detail = TestApps.openDetail(scan, TestApps.AD_APP);
		View top = detail.getWindow().getDecorView();
		assertEquals("有广告的应用", text(top, R.id.current_appname));
		assertEquals("当前状态：未禁止广告", status(detail));
		assertNotNull(((ImageView) detail.findViewById(R.id.current_icon)).getDrawable());
		// Reads the HTML last passed to loadDataWithBaseURL. AD_APP declares
		// com.google.ads.AdActivity, so AdMob should be listed.
		String page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("有广告的应用") && page.contains("AdMob"));
	}

	@Test
	public void uninstallAsksTheSystemAndBackCloses() {
		AdDetailActivity detail = TestApps.openDetail(scan, TestApps.AD_APP);
		detail.findViewById(R.id.app_uninstall).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		// ACTION_DELETE takes the app to remove as a package: URI.
		assertEquals("package:" + TestApps.AD_APP, intent.getDataString());
		// Starting the uninstall must not close the screen; only back does.
		assertFalse(detail.isFinishing());
		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void afterTheTrialBlockingNeedsVipBoughtWithPoints() {
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(scan);
		// Asserts the precondition this test depends on: the scan's check has left online_value
		// true.
		assertTrue(spf.getBoolean("online_value", false));
		AdDetailActivity detail = TestApps.openDetail(scan, TestApps.AD_APP);

		detail.findViewById(R.id.app_stop_ad).performClick();
		clickDialog(AlertDialog.BUTTON_NEUTRAL); // 免费获积分
		// DianJinPlatform.showOfferWall only logs, so the log entry is what shows that the wall
		// was asked for.
		assertTrue(ShadowLog.getLogsForTag("DianJinPlatform").toString().contains("showOfferWall"));

		detail.findViewById(R.id.app_stop_ad).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE); // 我的积分
		// The second press is on the dialog that the first press opened.
		AlertDialog tips = clickDialog(AlertDialog.BUTTON_POSITIVE); // 立即开启
		assertTrue(text(tips.getWindow().getDecorView(), R.id.dianjoy_tip_text).contains("您当前积分为0积分"));
		// With a balance of 0, consume fails with 积分不足, and the toast adds the current balance to
		// that message.
		assertEquals("对不起，积分不足，您当前积分为0积分", ShadowToast.getTextOfLatestToast());
		// A failed purchase must not grant VIP.
		assertFalse(spf.getBoolean("openvip_save_success", false));

		// The purchase below succeeds only if the price asked is at most 60, since
		// DianJinPlatform.consume needs balance ≥ points.
		DianJinPlatform.setBalance(60);
		detail.findViewById(R.id.app_stop_ad).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(spf.getBoolean("openvip_save_success", false));
		assertEquals("恭喜，操作成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vipBlocksAndUnblocksTheAppsTraffic() throws Exception {
		// Marks the user as VIP directly, so 禁止广告 goes straight to the warning dialog that
		// confirmStopAd expects.
		PreferenceManager.getDefaultSharedPreferences(scan).edit().putBoolean("openvip_save_success", true).commit();
		AdDetailActivity detail = TestApps.openDetail(scan, TestApps.AD_APP);
		confirmStopAd(detail);
		assertEquals("当前状态：广告已禁止", status(detail));
		// Expects each iptables command run to be recorded in iptables.log in the files folder.
		File log = new File(detail.getFilesDir(), "iptables.log");
		String rules = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// A REJECT for AD_UID shows that the saved uid reached the script that appendRejects
		// builds.
		assertTrue(rules, rules.contains("-m owner --uid-owner " + TestApps.AD_UID + " -j REJECT"));

		// A newly opened screen must read the blocked state back from storage rather than from the
		// earlier activity.
		detail = TestApps.openDetail(scan, TestApps.AD_APP);
		assertEquals("当前状态：广告已禁止", status(detail));
		confirmStopAd(detail);
		assertEquals("当前状态：未禁止广告", status(detail));
		rules = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// Only the text after the last flush is checked, because earlier runs' REJECT lines stay
		// in the log. Unblocking drops the uid, so the flushed chain gets no rejects.
		assertFalse(rules, rules.substring(rules.lastIndexOf("-F adkiller")).contains("REJECT"));
	}

	@Test
	public void failingScriptShowsTheError() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(scan).edit().putBoolean("openvip_save_success", true).commit();
		AdDetailActivity detail = TestApps.openDetail(scan, TestApps.AD_APP);
		File iptables = new File(detail.getFilesDir(), "iptables_armv5");
		// assertBinaries never overwrites an existing file, so this script is what runs. -N and -D
		// ignore its failure, but the guarded -I step ends the rule script with status 3.
		Files.write(iptables.toPath(), "#!/bin/sh\nexit 3\n".getBytes(StandardCharsets.UTF_8));
		confirmStopAd(detail);
		assertEquals("对不起，操作失败，请重试！", ShadowToast.getTextOfLatestToast());
		// A failed script must leave the state at not blocked.
		assertEquals("当前状态：未禁止广告", status(detail));
	}
}
