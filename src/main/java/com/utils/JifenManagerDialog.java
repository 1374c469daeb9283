/*
 * Sells feature unlocks for points held on the DianJin platform. openFunction and openVip fetch
 * the balance and pass it through a Handler to a confirmation dialog. A confirmed purchase calls
 * DianJinPlatform.consume, and its listener sets each given preference key to true on success. The
 * constructor must run first: it initializes the platform, reads the UMENG_CHANNEL meta-data, and
 * keeps the Activity and default SharedPreferences that the other methods share. removeAdTips runs
 * on a background thread and stores "online_value" as true once the publish date read from assets
 * is at least one day old.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bodong.dianjinweb.DianJinPlatform;
import com.bodong.dianjinweb.listener.AppActiveListener;
import com.bodong.dianjinweb.listener.ConsumeListener;
import com.cc.eyiadkillercc.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JifenManagerDialog {
	
	private String online_key_string,online_key_value;
	/**
	 * Two hours in milliseconds: 1000*60*60*2 = 7,200,000.
	 */
	final static long SPAN_TIME=1000*60*60*2;
	
	private SharedPreferences spf;
	private Activity context;
	/**
	 * Preference key that removeAdTips reads, with false as the default.
	 */
	public static final String XML_NODE_REMOVE_AD = "remove_ad";
	static String[] keyArray=new String[]{
			"YOUR_KEY_01",
			"YOUR_KEY_02",
			"YOUR_KEY_03",
			"YOUR_KEY_04",
			"YOUR_KEY_05",
			"YOUR_KEY_06",
			"YOUR_KEY_07",
			"YOUR_KEY_08",
			"YOUR_KEY_09",
			"YOUR_KEY_10",
			"YOUR_KEY_11",
			"YOUR_KEY_12",
			"YOUR_KEY_13",
			"YOUR_KEY_14",

	};
	static String key="YOUR_KEY";
	
	

	public JifenManagerDialog(Activity context) {
		spf = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Any failure here leaves an empty string, and removeAdTips then does nothing.
			online_key_string = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
			online_key_string = "";
		}
		// DianJin app id and app key
		DianJinPlatform.initialize(context, 0,
				"YOUR_DIANJIN_APP_KEY");
		// Activation results are reported as toasts by MYAppActiveListener.
		DianJinPlatform.setAppActivedListener(new MYAppActiveListener());
		DianJinPlatform.hideFloatView(context);
	}

	public void init(){
	}

	public static void showDianlePush(Context adActivity){
	}
	
	/**
	 * 网络是否可用
	 * @param mContext
	 * @return
	 */
	public static boolean isNetActive(Context mContext){
		// Returns false when there is no connectivity service or no active network. Otherwise it
		// reports whether the active network is available.
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);   
		if (cm != null) {
			NetworkInfo aActiveInfo = cm.getActiveNetworkInfo(); 
			if (aActiveInfo != null) {
				return aActiveInfo.isAvailable();
			}
		}  
		return false;
	}
	
	/**
	 * Parses a yyyy-MM-dd string and subtracts it from the current time. Integer division by
	 * 86,400,000 ms drops any partial day, so 2 days and 5 hours gives 2.
	 */
	public static int getDiffDays(String date) {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date publish_date=null;
		
		try {
			publish_date=sdf.parse(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		long time1=publish_date.getTime();
		long time2=new java.util.Date().getTime();
		
		int iDay = (int)((time2 - time1) / (1000 * 60 * 60 * 24));
		System.out.println("publish_date="+date+",iDay="+iDay);
		return iDay;
	}

	/**
	 * The balance check happens only when the positive button is clicked, using the balance
	 * captured when the dialog was built. Enough points starts a consume of xiaohaoJifen whose
	 * result goes to DianJinSpendMoneyUtil with xmlNode. Too few points only shows a toast.
	 */
	private void showRemoveAdDialog(final int curentJifen, final int xiaohaoJifen, String yesBtnTips, boolean isHtmlXml
			, final String[] xmlNode, String strings){
		
		View dialogContent = LayoutInflater.from(context).inflate(R.layout.jfdialog_tips, null);
		final TextView tv_tips = (TextView) dialogContent.findViewById(R.id.dianjoy_tip_text);
		tv_tips.setText(strings);
		new AlertDialog.Builder(context).setTitle("温馨提示").setView(dialogContent)
		.setPositiveButton(yesBtnTips, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// With a balance of 45 and a cost of 60, this is false and the toast reports 45
				// points.
				if(curentJifen>=xiaohaoJifen){
					DianJinPlatform.consume(context,
							xiaohaoJifen,
							new DianJinSpendMoneyUtil(context,xmlNode));
				}else{
					Toast.makeText(context, "对不起，积分不足，您当前积分为"+curentJifen+"积分", Toast.LENGTH_LONG).show();
				}
			}
			
		}).setNeutralButton("免费获积分", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The neutral button opens the offer wall, where points can be earned.
				DianJinPlatform.showOfferWall(context);
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Error codes outside 0 to 3 show nothing.
	 */
	class MYAppActiveListener implements AppActiveListener{
		@Override
		public void onError(int errorCode, String message) {
			switch (errorCode) {
				case 0:
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					break;
			}
		}

		@Override
		public void onSuccess(long awardAmount) {
			// Shows the reward amount that the platform reports on activation.
			Toast.makeText(context, "奖励金额:"+awardAmount,Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Every feature unlock through this entry point costs 60 points.
	 */
	public void openFunction(String tips_info,String[] xml_nodes){
		openOneFunction(60,tips_info,xml_nodes);
	}
	
	public void openVip(String tips_info){
		new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage(tips_info+",因为你还没有完全开启该功能，如果完全开启该功能，您可以使用本软件所有功能，并且永久有效，完全开启该功能只需要60积分，积分可以完全免费获取。")
		.setPositiveButton("我的积分", new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Toast.makeText(context, "正在获取你的积分，请稍等...", Toast.LENGTH_LONG).show();
				// Runs the same 60-point purchase with no tip text. On success the only key
				// written is "openvip_save_success".
				openOneFunction(60,"",new String[]{"openvip_save_success"});
			}
		}).setNeutralButton("免费获积分", new DialogInterface.OnClickListener() {
						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openOfferWall();
			}
		}).show();
	}
	public void openOfferWall(){
		DianJinPlatform.showOfferWall(context);
	}
	/**
	 * The Handler is built without a Looper argument, so it binds to the calling thread's Looper,
	 * and the call must come from a thread that has one. The balance travels as msg.what and is
	 * handled after this method returns, not inline.
	 */
	void openOneFunction(final int jifen,final String tips_info,final String[] xml_nodes){
		final Handler han=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				int moneys=msg.what;
				// A value of zero or more is a real balance and opens the purchase dialog. A
				// negative value marks a failed balance fetch.
				if(msg.what>=0){
					showRemoveAdDialog(moneys,jifen,"立即开启",false,xml_nodes
							,tips_info+String.format("您当前积分为%s积分，要永久开启该功能只需要%s积分，一旦开启将永久有效，您可以完全免费获取积分!",moneys,jifen));         
				}else{
					Toast.makeText(context, "对不起，积分不足！", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});	
		try {
			// The long balance is cast to int so it fits in msg.what.
			han.sendEmptyMessage((int) DianJinPlatform.getBalance(context));
		} catch (Exception e) {
			e.printStackTrace();
			// -1 routes the handler to the insufficient-points toast instead of the dialog.
			han.sendEmptyMessage(-1);
		}
	}

	/**
	 * Joins every line of the "publishdate" asset with no separators and trims the result. If
	 * reading fails, today's date is used instead. getDiffDays then returns 0, so removeAdTips
	 * stores false.
	 */
	public String getPublishDateFromAssets(){
		String publish_date = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(context.getAssets().open("publishdate") );
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line="";
			while((line = bufReader.readLine()) != null)
				publish_date += line;
		} catch (Exception e) {
			e.printStackTrace();
			publish_date=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}
		return publish_date.trim();
	}
	
	public void removeAdTips() {
		if(online_key_string != null && !online_key_string.trim().equals("")){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{
						
						// True only when at least one whole day has passed since the publish date.
						if(JifenManagerDialog.getDiffDays(getPublishDateFromAssets())>=1){
							online_key_value = "true";
						}else{
							online_key_value = "false";
						}
						System.out.println(online_key_string+"=="+online_key_value);
						if (online_key_value != null && online_key_value.trim().equals("true")) {		
							// commit writes synchronously, which is acceptable here because this
							// runs on the background thread.
							spf.edit().putBoolean("online_value", true).commit();
							if(!spf.getBoolean(XML_NODE_REMOVE_AD, false)){
								
							}
						} else {
							spf.edit().putBoolean("online_value", false).commit();
						
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();	
		}
		
	}
	
	//点金币工具类
	class DianJinSpendMoneyUtil implements ConsumeListener {

		private Activity context = null;
		private String[] xmlNodeArray;

		public DianJinSpendMoneyUtil() {

		}

		public DianJinSpendMoneyUtil(Activity context,String[] xmlNodeArray) {
			this.context = context;
			this.xmlNodeArray = xmlNodeArray;
		}

		@Override
		public void onError(int err, final String msg) {
			// Error toasts are posted to the UI thread with runOnUiThread. They are suppressed
			// when the first key is "consume_all_jifen".
			if(xmlNodeArray.length>0&&!xmlNodeArray[0].equals("consume_all_jifen")){
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onSuccess() {
			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
			// Each key is committed on its own. An empty array writes nothing and shows no toast.
			for(String xmlnode:xmlNodeArray)
				ed.putBoolean(xmlnode, true).commit();
			
			// Uses the same "consume_all_jifen" rule as onError to decide whether to show the
			// success toast.
			if(xmlNodeArray.length>0&&!xmlNodeArray[0].equals("consume_all_jifen")){
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "恭喜，操作成功！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

	}
}
