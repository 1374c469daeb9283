/*
 * Unit checks for the scan's rules: trial days counted from a publish date, which manifest
 * activities mark an app as having ads, how the ad page escapes the app name, and the sort that
 * puts apps with ads first.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cc.eyiadkillercc.TestApps;
import com.model.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {
	static Program program(String name, boolean haveAd) {
		Program program = new Program();
		program.setName(name);
		program.setHaveAd(haveAd);
		return program;
	}

	@Test
	public void trialDaysCountWholeDaysSinceThePublishDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long day = 1000L * 60 * 60 * 24;
		// Today gives 0 and yesterday gives 1. A date two days ahead only has to give less than 1,
		// so zero or a negative number both pass.
		assertEquals(0, JifenManagerDialog.getDiffDays(sdf.format(new Date())));
		assertEquals(1, JifenManagerDialog.getDiffDays(sdf.format(new Date(System.currentTimeMillis() - day))));
		assertTrue(JifenManagerDialog.getDiffDays(sdf.format(new Date(System.currentTimeMillis() + 2 * day))) < 1);
	}

	@Test
	public void onlyKnownAdActivitiesMarkAnApp() {
		// Two known ad activities next to a plain one should yield exactly two ad entries.
		TestApps.installApp("com.example.two", "two", 10060, 0, "com.example.two.Main",
				"com.google.ads.AdActivity", "net.youmi.android.AdBrowser");
		TestApps.installApp("com.example.none", "none", 10061, 0);
		Program ads = new Program();
		AppManagerUtil.getActivity(RuntimeEnvironment.getApplication(), "com.example.two", ads);
		assertTrue(ads.isHaveAd());
		assertEquals(2, ads.getAdList().size());
		// An app named <b> must come out escaped.
		String page = AdListManagerUtils.getAdListHtml(program("<b>", true));
		assertTrue(page, page.contains("&lt;b&gt;"));

		Program none = program("none", false);
		AppManagerUtil.getActivity(RuntimeEnvironment.getApplication(), "com.example.none", none);
		// A package that isn't installed must not throw and must add no ads.
		AppManagerUtil.getActivity(RuntimeEnvironment.getApplication(), "com.example.missing", none);
		assertFalse(none.isHaveAd());
		assertTrue(AdListManagerUtils.getAdListHtml(none).contains("未发现广告"));
	}

	@Test
	public void sortPutsAppsWithAdsFirstAndKeepsTheOrderOtherwise() {
		Program a = program("a", false), b = program("b", true), c = program("c", false), d = program("d", true);
		List<Program> list = new ArrayList<Program>(Arrays.asList(a, b, c, d));
		Collections.sort(list, new ComparatorProgram());
		// b and d have ads and move ahead of a and c, and each pair keeps its input order, so b
		// stays before d and a before c.
		assertEquals(Arrays.asList(b, d, a, c), list);
	}
}
