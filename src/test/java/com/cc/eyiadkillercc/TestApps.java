/*
 * Registers fake packages in Robolectric's package manager: an ad app whose manifest lists
 * com.google.ads.AdActivity, a clean app, and a system app, each with its own 8×8 bitmap icon.
 * Tests call install in setup, then scanned to start the scan screen and wait for its background
 * work, then openDetail to follow a row to the detail screen. waitFor is the polling loop they all
 * share.
 */
package com.cc.eyiadkillercc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.model.Program;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Installs the packages that the scan finds, and waits for the app's worker threads. */
public class TestApps {
	static final String AD_APP = "com.example.adapp";
	static final int AD_UID = 10050;
	/**
	 * One id serves as every package's icon; addDrawableResolution binds it per package, so each
	 * package still gets its own drawable.
	 */
	static final int ICON = 0x7f020001;

	static void install() {
		installApp(AD_APP, "有广告的应用", AD_UID, 0, "com.example.adapp.Main", "com.google.ads.AdActivity");
		installApp("com.example.clean", "干净的应用", 10051, 0, "com.example.clean.Main");
		// FLAG_SYSTEM and no activities, so this app can't match the ad table and should be
		// labelled a system program.
		installApp("com.example.system", "系统应用", 1000, ApplicationInfo.FLAG_SYSTEM);
	}

	public static void installApp(String pkg, String label, int uid, int flags, String... activities) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.uid = uid;
		info.applicationInfo.flags = flags;
		info.applicationInfo.icon = ICON;
		// No activities give an empty array, not null, so the scan sees a package with nothing to
		// match.
		info.activities = new ActivityInfo[activities.length];
		for (int i = 0; i < activities.length; i++) {
			info.activities[i] = new ActivityInfo();
			info.activities[i].name = activities[i];
			info.activities[i].packageName = pkg;
			// Each ActivityInfo points back at the package's ApplicationInfo.
			info.activities[i].applicationInfo = info.applicationInfo;
		}
		shadowOf(pm).installPackage(info);
		shadowOf(pm).addDrawableResolution(pkg, ICON, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	static int installedCount() {
		return RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0).size();
	}

	/**
	 * Runs the main looper's queued tasks, then checks done, and sleeps 10 ms between tries so
	 * that worker threads can post their results. It fails once 20 seconds have passed.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			// The clock is checked only after a failed check, so a condition met at the last
			// moment still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** The launcher screen, once its scan and trial check are done. */
	static OneKeyScanActivity scanned() throws Exception {
		final OneKeyScanActivity activity = Robolectric.setupActivity(OneKeyScanActivity.class);
		// Ready means one row per installed package, 全部软件扫描完成 in the header, and online_value
		// saved by the trial check. If any of these never happens, for example because the scan
		// skips an app, scanned times out.
		waitFor(() -> activity.listView.getAdapter().getCount() == installedCount()
				&& "全部软件扫描完成".equals(((TextView) activity.findViewById(R.id.current_appname)).getText().toString())
				&& android.preference.PreferenceManager.getDefaultSharedPreferences(activity).contains("online_value"));
		return activity;
	}

	/** Taps the app's row on the scan screen and opens the detail screen it starts. */
	static AdDetailActivity openDetail(OneKeyScanActivity scan, String pkg) {
		ListView list = scan.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (pkg.equals(((Program) list.getAdapter().getItem(i)).getProcessName())) {
				// performItemClick runs the list's item listener, which is expected to start the
				// detail screen. The shadow records the Intent instead of launching it.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				Intent intent = shadowOf(scan).getNextStartedActivity();
				// The recorded Intent is used to build and create the detail screen directly.
				return Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
			}
		}
		throw new AssertionError(pkg + " not listed");
	}
}
