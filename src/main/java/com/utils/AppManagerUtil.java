/*
 * Scans the installed packages on a new background thread and builds one Program per package. Each
 * record gets its type from the FLAG_SYSTEM bit, its user name from the uid, its label and package
 * name, and PNG icon bytes. Ad entries come from activity class names that are keys in
 * AdListManagerUtils.adList. Each finished record goes to the caller's Handler as a Message whose
 * obj is the record and whose what is the total package count. The Activity overload also updates
 * a current icon, name and done/total counter on the UI thread. Both overloads return null at
 * once, so results arrive only through the handler.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.Program;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class AppManagerUtil {
	/**
	 * The icon's bitmap. An icon of another kind, such as an adaptive one, is drawn into a new bitmap
	 * at its own size.
	 */
	private static Bitmap toBitmap(Drawable icon) {
		if (icon instanceof BitmapDrawable) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		// getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable with no natural size,
		// and createBitmap rejects sizes below 1, so such an icon gets a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		// draw paints into the drawable's bounds, so without this the icon would land in the
		// bounds it already had rather than filling the bitmap.
		icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Fetches the package's activities. For each activity whose class name is a key in the ad map,
	 * it marks the program as having ads and appends the mapped entry. Any lookup failure is
	 * printed and leaves whatever was already added.
	 */
	public static void getActivity(Context context, String pkgName, Program program) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo result = pm.getPackageInfo(pm.getPackageInfo(pkgName, 0).packageName, PackageManager.GET_ACTIVITIES);
			try {
				ActivityInfo[] list = result.activities;
				// activities is null for a package that declares no activity.
				if (list != null) {
					for (ActivityInfo ai : list) {
						if (AdListManagerUtils.adList.containsKey(ai.name)) {
							program.setHaveAd(true);
							program.addAd(AdListManagerUtils.adList.get(ai.name));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getPermisson(Context context, String pkgName, Program program) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo result = pm.getPackageInfo(pm.getPackageInfo(pkgName, 0).packageName, PackageManager.GET_PERMISSIONS);
			String[] pers = result.requestedPermissions;
			if (pers != null && pers.length > 0) {
				for (int i = 0; i < pers.length; i++) {
					// An unknown permission name throws here, and the outer catch then ends the
					// loop, so the remaining permissions are not looked up.
					PermissionInfo pinfo = pm.getPermissionInfo(pers[i], 0);
					if (pinfo != null) {
						pm.getPermissionGroupInfo(pinfo.group, 0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static List<Program> getInstalledApplications(final Activity context, final Handler handler,final TextView current_appname, final ImageView current_icon,final TextView totalAppCount){
		Thread thread = new Thread(){
			// Changed only inside runnables posted to the UI thread, so only one thread writes it.
			// For example, after 12 runnables have run with 240 packages the counter reads
			// "12/240".
			private int finishedCount = 0;
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					PackageManager pm = context.getPackageManager();
					// Declared final so the posted runnable can read its size.
					final List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
					int scammed = 0;
					for (Iterator<PackageInfo> iterator = packs.iterator(); iterator.hasNext();) {
					
						PackageInfo pInfo = iterator.next();
						scammed++;
						// A failure here skips only this package, sending no message.
						try {
							ApplicationInfo info = pInfo.applicationInfo;
							final Program program = new Program();
							// Any program with the FLAG_SYSTEM bit set counts as a system program,
							// and all others as user programs.
							if((info.flags & ApplicationInfo.FLAG_SYSTEM)>0){
								program.setAppType(Program.APP_TYPE_SYSTEM);
							}else{
								program.setAppType(Program.APP_TYPE_USER);
							}
							program.setUsername(pm.getNameForUid(info.uid));
							
							AppManagerUtil.getActivity(context, pInfo.packageName, program);
							AppManagerUtil.getPermisson(context, pInfo.packageName, program);
							
							program.setName(info.loadLabel(pm).toString());
							program.setProcessName(info.packageName);
							Bitmap bitmap = toBitmap(info.loadIcon(pm));
							// compress appends to the shared stream, and toByteArray copies the
							// bytes out. Resetting afterwards makes the next package's icon start
							// from an empty stream; without it each icon would carry every earlier
							// icon's bytes in front.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
							program.setIcon(baos.toByteArray());
							
							baos.flush();
							baos.reset();
							// The program is final here so this runnable, which runs later on the
							// UI thread, can read its icon and name.
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									current_icon.setImageBitmap(BitmapFactory.decodeByteArray(program.getIcon(),0,program.getIcon().length));
									current_appname.setText(program.getName());
									finishedCount++;
									totalAppCount.setText(finishedCount+ "/" + packs.size());
								}
							});
							Message mesg = handler.obtainMessage();
							// what holds the same total for every message. A package that failed
							// inside the try sends nothing, so fewer messages than that total can
							// arrive.
							mesg.what = packs.size();
							mesg.obj = program;
							handler.sendMessage(mesg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if(baos!=null){
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			};
		};
		thread.start();
		// Returns before the scan has done any work.
		return null;
	}

	/**
	 * Same scan without the UI progress updates and without the permission lookups.
	 */
	public static List<Program> getInstalledApplications(final Context context, final Handler handler) {
		Thread thread = new Thread(){
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					PackageManager pm = context.getPackageManager();
					List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
					int count = 0;
					for (Iterator<PackageInfo> iterator = packs.iterator(); iterator.hasNext();) {
					
						PackageInfo pInfo = iterator.next();
						count++;
						try {
							ApplicationInfo info = pInfo.applicationInfo;
							Program program = new Program();
							if((info.flags & ApplicationInfo.FLAG_SYSTEM)>0){
								program.setAppType(Program.APP_TYPE_SYSTEM);
							}else{
								program.setAppType(Program.APP_TYPE_USER);
							}
							program.setUsername(pm.getNameForUid(info.uid));
							
							AppManagerUtil.getActivity(context, pInfo.packageName, program);
							
							program.setName(info.loadLabel(pm).toString());
							program.setProcessName(info.packageName);
							Bitmap bitmap = toBitmap(info.loadIcon(pm));
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
							program.setIcon(baos.toByteArray());
							
							baos.flush();
							baos.reset();
							
							// Sent only after the icon bytes are set, so the receiver always gets
							// a filled record.
							Message mesg = handler.obtainMessage();
							mesg.what = packs.size();
							mesg.obj = program;
							handler.sendMessage(mesg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if(baos!=null){
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			};
		};
		thread.start();
		return null;
	}
}
