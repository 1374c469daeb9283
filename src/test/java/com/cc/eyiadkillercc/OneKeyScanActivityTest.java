/*
 * Checks the scan screen against the packages TestApps installs: the count texts, the one ad app
 * listed first with the have_ad mark, the label for system apps, a rescan that rebuilds the list
 * without duplicates, the offer-wall and feedback buttons, and a confirmation before back leaves.
 */
package com.cc.eyiadkillercc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.model.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class OneKeyScanActivityTest {
	@Before
	public void setUp() {
		TestApps.install();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the row's result icon was created from, so rows are told apart by
	 * have_ad or have_no_ad instead of by pixels.
	 */
	static int mark(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.app_result_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void scanListsEveryAppWithAdsFirst() throws Exception {
		// An adaptive icon is not a BitmapDrawable, and its app is listed too.
		TestApps.installApp("com.example.adaptive", "自适应图标", 10052, 0);
		// Makes the package manager return this drawable for the package's ICON id in place of the
		// bitmap that installApp set, so the scan has to handle an icon that is not a bitmap.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addDrawableResolution("com.example.adaptive", TestApps.ICON,
				new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
		OneKeyScanActivity activity = TestApps.scanned();
		View top = activity.getWindow().getDecorView();
		// n counts every installed package, not only those added here, so the checks and the row
		// loop cover all of them.
		int n = TestApps.installedCount();
		// With n = 5 the text is 共5款软件，已完成5款.
		assertEquals("共" + n + "款软件，已完成" + n + "款", text(top, R.id.total_app_count));
		// Only AD_APP declares a known ad activity, so exactly one app has ads.
		assertEquals("发现1款软件有广告", text(top, R.id.ad_count));
		ListView list = activity.listView;
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("有广告的应用", text(first, R.id.app_name));
		assertEquals("程序类别：用户程序", text(first, R.id.app_type));
		assertEquals(R.drawable.have_ad, mark(first));
		boolean systemSeen = false;
		// Every later row must carry the no-ad mark. The app flagged FLAG_SYSTEM in TestApps must
		// be labelled 系统程序.
		for (int i = 1; i < n; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(R.drawable.have_no_ad, mark(row));
			if (text(row, R.id.app_name).equals("系统应用")) {
				assertEquals("程序类别：系统程序", text(row, R.id.app_type));
				systemSeen = true;
			}
		}
		assertTrue(systemSeen);
	}

	@Test
	public void rescanBuildsTheListAgain() throws Exception {
		final OneKeyScanActivity activity = TestApps.scanned();
		final int n = TestApps.installedCount();
		activity.findViewById(R.id.re_scam_btn).performClick();
		// The click empties the list at once, before the new scan fills it.
		assertEquals(0, activity.listView.getAdapter().getCount());
		TestApps.waitFor(() -> activity.listView.getAdapter().getCount() == n);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < n; i++) {
			names.add(((Program) activity.listView.getAdapter().getItem(i)).getProcessName());
		}
		// A package added twice, once by the old scan and once by the new one, would give fewer
		// distinct names than rows.
		assertEquals(n, names.size());
		View top = activity.getWindow().getDecorView();
		assertEquals("共" + n + "款软件，已完成" + n + "款", text(top, R.id.total_app_count));
		assertEquals("发现1款软件有广告", text(top, R.id.ad_count));
		assertEquals("全部软件扫描完成", text(top, R.id.current_appname));
		assertTrue(((Program) activity.listView.getAdapter().getItem(0)).isHaveAd());
	}

	@Test
	public void offerWallAndFeedbackAreReached() throws Exception {
		OneKeyScanActivity activity = TestApps.scanned();
		activity.findViewById(R.id.jingpin_btn).performClick();
		// Both calls only log, so the log entries show that the buttons reached them.
		assertTrue(ShadowLog.getLogsForTag("DianJinPlatform").toString().contains("showOfferWall"));
		activity.findViewById(R.id.fankui_btn).performClick();
		assertTrue(ShadowLog.getLogsForTag("UMFeedbackService").toString().contains("openUmengFeedbackSDK"));
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		OneKeyScanActivity activity = TestApps.scanned();
		// Back must be answered with a confirmation dialog, not by finishing the activity.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您要离开该程序了吗？", shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs posted work so that a finish triggered by the click has taken effect before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
