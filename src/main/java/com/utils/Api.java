/*
 * Keeps a per-app network block list and enforces it with iptables. getApps loads the installed
 * apps and marks each one from the uid lists saved in shared preferences. Callers change the
 * selected flags on the shared applications array, and saveRules writes them back as '|'-joined
 * uid strings. applySavedIptablesRules turns those strings into a root shell script.
 * assertBinaries must have placed the binary in the files folder before rules are applied, and
 * saveRules needs getApps to have run first because it reads applications.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.cc.eyiadkillercc.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The firewall: blocks the network of the selected apps with iptables rules run as root.
 */
public class Api {
	public static final String PREFS_NAME = "AdKillerPrefs";
	static final String PREF_ENABLED = "Enabled";
	static final String PREF_3G_UIDS = "BlockedUids3G";
	static final String PREF_WIFI_UIDS = "BlockedUidsWifi";
	static final String CHAIN = "adkiller";
	static final String IPTABLES = "iptables_armv5";
	static final String[] ITFS_3G = { "rmnet+", "pdp+", "ppp+" };
	static final String[] ITFS_WIFI = { "tiwlan+", "wlan+", "eth+" };

	/** The installed apps, as the last getApps found them. */
	public static DroidApp[] applications = null;

	public static class DroidApp {
		public ApplicationInfo appinfo;
		public int uid;
		public boolean selected_wifi; // 禁止wifi
		public boolean selected_3g; // 禁止2g/3g
	}

	/**
	 * Lists the installed apps, each marked selected when its uid is in the saved rules.
	 */
	public static DroidApp[] getApps(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// An empty preference splits into one empty string, which matches no uid, so with nothing
		// saved no app is selected.
		List<String> uids3g = Arrays.asList(prefs.getString(PREF_3G_UIDS, "").split("\\|"));
		List<String> uidsWifi = Arrays.asList(prefs.getString(PREF_WIFI_UIDS, "").split("\\|"));
		List<ApplicationInfo> installed = ctx.getPackageManager().getInstalledApplications(0);
		DroidApp[] apps = new DroidApp[installed.size()];
		for (int i = 0; i < apps.length; i++) {
			DroidApp app = new DroidApp();
			app.appinfo = installed.get(i);
			app.uid = app.appinfo.uid;
			app.selected_3g = uids3g.contains(String.valueOf(app.uid));
			app.selected_wifi = uidsWifi.contains(String.valueOf(app.uid));
			apps[i] = app;
		}
		// Kept in the static field so that saveRules later reads these same objects and their
		// changed flags.
		applications = apps;
		return apps;
	}

	public static void setEnabled(Context ctx, boolean enabled) {
		ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(PREF_ENABLED, enabled).commit();
	}

	public static boolean isEnabled(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREF_ENABLED, false);
	}

	/**
	 * Copies the iptables binary that the app ships into its private folder, once, and makes it
	 * executable.
	 */
	public static boolean assertBinaries(Context ctx, boolean showErrors) {
		File file = new File(ctx.getFilesDir(), IPTABLES);
		try {
			// An existing file is kept as it is and is never overwritten, so whatever binary is
			// already there is the one the rules run.
			if (!file.exists()) {
				OutputStream out = new FileOutputStream(file);
				copy(ctx.getResources().openRawResource(R.raw.iptables_armv5), out);
				out.close();
			}
			// setExecutable runs on every call, so a file copied earlier without the bit still
			// gets it. A false result counts as failure.
			if (file.setExecutable(true)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on an exception and also when setExecutable returns false.
		if (showErrors) {
			showError(ctx, "无法安装iptables");
		}
		return false;
	}

	/**
	 * Saves the uids of the selected apps, for wifi and for mobile data.
	 */
	public static void saveRules(Context ctx) {
		// A LinkedHashSet drops duplicate uids, which occur when several packages share one uid,
		// and it keeps the order of the apps.
		Set<Integer> uids3g = new LinkedHashSet<Integer>();
		Set<Integer> uidsWifi = new LinkedHashSet<Integer>();
		for (DroidApp app : applications) {
			if (app.selected_3g) {
				uids3g.add(app.uid);
			}
			if (app.selected_wifi) {
				uidsWifi.add(app.uid);
			}
		}
		// Stored as uids joined with '|': uids 10050 and 10051 give "10050|10051". getApps and
		// appendRejects split on the same character.
		ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(PREF_3G_UIDS, TextUtils.join("|", uids3g))
				.putString(PREF_WIFI_UIDS, TextUtils.join("|", uidsWifi)).commit();
	}

	/**
	 * Flushes the app's own chain and rejects the saved uids' traffic on the mobile-data and wifi
	 * interfaces, as root. True only when the script exits 0.
	 */
	public static boolean applySavedIptablesRules(Context ctx, boolean showErrors) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The path is quoted so that a files folder containing spaces stays one shell word.
		String ipt = "\"" + new File(ctx.getFilesDir(), IPTABLES).getAbsolutePath() + "\"";
		StringBuilder script = new StringBuilder();
		// Creating the chain fails once it already exists, so its error output is discarded and
		// the script goes on.
		script.append(ipt).append(" -N ").append(CHAIN).append(" 2>/dev/null\n");
		// Removes a jump left by an earlier run, so the insert below doesn't stack a second one on
		// each call.
		script.append(ipt).append(" -D OUTPUT -j ").append(CHAIN).append(" 2>/dev/null\n");
		// The jump goes first in OUTPUT so these rejects are checked before other rules. From here
		// on, a failing command ends the script with that command's status.
		script.append(ipt).append(" -I OUTPUT 1 -j ").append(CHAIN).append(" || exit\n");
		// Flushing empties the chain, so the rules below replace those of the last run instead of
		// adding to them. With no saved uids the chain stays empty and nothing is blocked.
		script.append(ipt).append(" -F ").append(CHAIN).append(" || exit\n");
		appendRejects(script, ipt, prefs.getString(PREF_3G_UIDS, ""), ITFS_3G);
		appendRejects(script, ipt, prefs.getString(PREF_WIFI_UIDS, ""), ITFS_WIFI);
		String error;
		try {
			// Merging stderr into stdout lets the one read below collect both streams, so the
			// error text shows up in the message.
			Process process = new ProcessBuilder("su").redirectErrorStream(true).start();
			OutputStream os = process.getOutputStream();
			// The final exit ends su's shell after the script, so waitFor returns. Its status is
			// that of the last command, which is 0 when every guarded step passed.
			os.write(script.append("exit\n").toString().getBytes("UTF-8"));
			os.close();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Output is read to the end before waitFor, so the shell is never left blocked writing
			// to a full pipe.
			copy(process.getInputStream(), output);
			int exitCode = process.waitFor();
			if (exitCode == 0) {
				return true;
			}
			// A script that exits 3 with no output gives "exit 3: ".
			error = "exit " + exitCode + ": " + output.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			error = e.toString();
		}
		if (showErrors) {
			showError(ctx, "应用iptables规则出错 " + error);
		}
		return false;
	}

	/** Copies all of in to out, then closes in. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[1024];
		int len;
		// Stops at end of stream, when read returns -1.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
	}

	/**
	 * Adds one REJECT per uid per interface, so "10050|10051" with the three mobile interfaces
	 * gives six rules. Empty pieces, as from an empty preference or a doubled '|', are skipped. A
	 * trailing '+' is the iptables wildcard, so rmnet+ matches rmnet0, rmnet1 and so on.
	 */
	private static void appendRejects(StringBuilder script, String ipt, String uids, String[] itfs) {
		for (String uid : uids.split("\\|")) {
			if (uid.length() == 0) {
				continue;
			}
			for (String itf : itfs) {
				script.append(ipt).append(" -A ").append(CHAIN).append(" -o ").append(itf)
						.append(" -m owner --uid-owner ").append(uid).append(" -j REJECT || exit\n");
			}
		}
	}

	/** Posted to the main thread, so it also works from a worker thread without a Looper. */
	private static void showError(final Context ctx, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
