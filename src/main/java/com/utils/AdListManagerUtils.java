/*
 * Maps activity class names found in an app's manifest to known ad SDKs, and renders an app's
 * found ads as a small HTML page. The map is filled once when the class loads. Lookups must match
 * the class name exactly, and iterating it gives no set order.
 */
package com.utils;

import android.text.TextUtils;

import com.model.AdModel;
import com.model.Program;

import java.util.HashMap;
import java.util.Map;

public class AdListManagerUtils {
	/**
	 * Known ad SDKs, keyed by the activity class name that an app declares in its manifest to use
	 * them.
	 */
	public static final Map<String, AdModel> adList = new HashMap<String, AdModel>();
	static {
		AdModel admob = new AdModel("AdMob", "广告条、插屏广告");
		// Both AdMob activity names map to the same AdModel object.
		adList.put("com.google.ads.AdActivity", admob);
		adList.put("com.google.android.gms.ads.AdActivity", admob);
		adList.put("net.youmi.android.AdBrowser", new AdModel("有米广告", "广告条、积分墙"));
		adList.put("com.waps.OffersWebView", new AdModel("万普广告", "积分墙、插屏广告"));
		adList.put("cn.domob.android.ads.DomobActivity", new AdModel("多盟广告", "广告条、插屏广告"));
		adList.put("com.adwo.adsdk.AdwoAdBrowserActivity", new AdModel("安沃广告", "广告条、全屏广告"));
		adList.put("com.airpush.android.PushAds", new AdModel("Airpush", "通知栏推送广告、桌面图标广告"));
		adList.put("com.millennialmedia.android.MMActivity", new AdModel("Millennial Media", "广告条、全屏广告"));
		adList.put("com.inmobi.androidsdk.IMBrowserActivity", new AdModel("InMobi", "广告条、插屏广告"));
	}

	/**
	 * The page of the detail screen: the app's name, then each of its ads. It has no links and
	 * loads nothing.
	 */
	public static String getAdListHtml(Program program) {
		// Declares utf-8 because the page carries Chinese text.
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"/></head><body>");
		// Only the app name is HTML-encoded, so a name of "<b>" becomes "&lt;b&gt;". Ad names and
		// descriptions come from the fixed table above and are appended as they are.
		html.append("<h3>").append(TextUtils.htmlEncode(program.getName())).append("</h3>");
		if (program.getAdList().isEmpty()) {
			html.append("<p>未发现广告</p>");
		} else {
			// The count is the list size, so two entries give 发现2个广告：.
			html.append("<p>发现").append(program.getAdList().size()).append("个广告：</p><ul>");
			for (AdModel ad : program.getAdList()) {
				html.append("<li><b>").append(ad.getName()).append("</b>：").append(ad.getDescription()).append("</li>");
			}
			html.append("</ul>");
		}
		return html.append("</body></html>").toString();
	}
}
