/*
 * Shows one scanned app, passed in as a serialized Program under the "app" extra: its icon, its
 * name, an HTML ad list in a WebView, and whether the app is currently blocked. The stop-ad button
 * goes through a preference check and a confirmation dialog and then calls opAd. opAd flips the
 * app's selected_3g and selected_wifi flags in Api.applications on a worker thread, saves and
 * applies the rules, and posts the outcome to opRsHandler. opRsHandler runs on the main thread,
 * and after a toggle it is what updates the status label and button text. The uninstall button
 * hands the package name to the system uninstall screen.
 */
package com.cc.eyiadkillercc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.Program;
import com.umeng.analytics.MobclickAgent;
import com.utils.AdListManagerUtils;
import com.utils.Api;
import com.utils.JifenManagerDialog;

import java.io.DataOutputStream;

public class AdDetailActivity extends Activity implements View.OnClickListener {
	ImageView back;
	Button appUninstall, appStopAd;
	Program program = null;
	WebView webView;
	LinearLayout progressLayout;
	/**
	 * Values for Message.what sent from the opAd worker thread; the blocked flag travels
	 * separately as a "true"/"false" string in Message.obj.
	 */
	static final int OP_FAILED = 0;
	static final int OP_SUCCESS = 1;
	private SharedPreferences spf;
	private ImageView current_icon;
	private TextView current_appname;
	private TextView app_status;
	
	/**
	 * Written and read only inside the opAd worker thread; the handler uses the string copy in
	 * msg.obj instead.
	 */
	private boolean status;
	
	/**
	 * Runs on the thread that created the activity, so it may touch views the worker thread must
	 * not.
	 */
	final Handler opRsHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case OP_SUCCESS:
				// This local shadows the field; parseBoolean gives true only for "true" (any
				// case), so any other value, or a failed cast, shows the not-blocked text.
				boolean status = false;
				try {
					status = Boolean.parseBoolean((String)(msg.obj));
				} catch(Exception e) {
					e.printStackTrace();
				}

				if(status) {

					app_status.setText("当前状态：广告已禁止");
					appStopAd.setText("取消禁止");
				} else {

					app_status.setText("当前状态：未禁止广告");
					appStopAd.setText("禁止广告");
				}
				Toast.makeText(AdDetailActivity.this, app_status.getText(),Toast.LENGTH_LONG).show();
				break;
			case OP_FAILED:
				Toast.makeText(AdDetailActivity.this, "对不起，操作失败，请重试！",Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	/**
	 * If Api.isEnabled is false after the setup calls, nothing further happens: no thread, no
	 * message, no toast.
	 */
	private void opAd() {
		Api.assertBinaries(this, true);						
		Api.setEnabled(this, true);
		if(Api.isEnabled(this)) {
			new Thread() {
				public void run() {
					status = false;
					// Finds the entry whose package name equals the Program's process name and
					// inverts both flags; status takes the new selected_3g, so false/false becomes
					// true/true and status is true. With no match, status stays false.
					for (Api.DroidApp app : Api.applications) {				
						try{
							if(app.appinfo!=null){
								if (app.appinfo.packageName.equals(program.getProcessName())) {
									app.selected_3g = !app.selected_3g;
									app.selected_wifi = !app.selected_wifi;
									status = app.selected_3g;
									break;
								}
							}
						}catch(Exception e) {
							// A failing entry is skipped and the loop moves on to the next app.
							e.printStackTrace();
						}
						
					}
					boolean _ret = false;

					Message msg = new Message();

					// Save rules and apply
					try {
						Api.saveRules(AdDetailActivity.this);
						// An exception from saving or applying is handled the same as a false
						// return and ends up as OP_FAILED.
						_ret = Api.applySavedIptablesRules(AdDetailActivity.this, true);
					} catch(Exception e) {
						e.printStackTrace();
						_ret = false;
					}

					msg.obj = Boolean.toString(status); // 是否阻止了广告
					// obj is filled in even on failure, but the OP_FAILED branch ignores it.
					if(_ret) msg.what = OP_SUCCESS;
					else msg.what = OP_FAILED;
					
					opRsHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	private void websSetting(WebView webView){
	    webView.setHorizontalScrollBarEnabled(false);//水平不显示
	    webView.setHorizontalScrollbarOverlay(false);
	    webView.setVerticalScrollBarEnabled(true); //垂直显示
	    webView.setVerticalScrollbarOverlay(true);
	    webView.getSettings().setJavaScriptEnabled(true);
	    // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and goes to the
	    // network only when nothing is cached.
	    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);     
	    // Transparent, so the layout background shows through.
	    webView.setBackgroundColor(Color.TRANSPARENT); //背景颜色
	    webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hidden on finish and also on error below, so the progress area does not stay up
				// after a failed load.
				progressLayout.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressLayout.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels every link navigation inside the WebView, so the
				// generated ad list page is never replaced by a clicked page.
				return true;
			}});
	    webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				 // Downloads are not handled in-app; the URL is handed to whatever activity
				 // answers ACTION_VIEW for it.
				 Intent intent = new Intent(Intent.ACTION_VIEW, Uri
	                        .parse(url));
	                startActivity(intent);
	        }
	    });
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.app_uninstall:
			// ACTION_DELETE takes the app as a package: URI built from the Program's process name;
			// the result is not observed here.
			Uri packageUri = Uri.parse("package:" + program.getProcessName());
			Intent intent = new Intent(android.content.Intent.ACTION_DELETE,packageUri);
			startActivity(intent);
			break;
		case R.id.app_stop_ad:
			spf = PreferenceManager.getDefaultSharedPreferences(this);
			// The confirmation path runs when openvip_save_success is true or online_value is
			// false; with neither key stored, both defaults lead here. Otherwise the trial-state
			// dialog opens.
			if(spf.getBoolean("openvip_save_success", false) ||!spf.getBoolean("online_value", false)){
				LayoutInflater inflater = LayoutInflater.from(this);
				Toast.makeText(this, "正在操作，请稍等...", Toast.LENGTH_LONG).show();
				View view2 = inflater.inflate(R.layout.jfdialog_tips,null);
				TextView text = (TextView) view2.findViewById(R.id.dianjoy_tip_text);
				text.setText("尊敬的用户您好，如果《"+program.getName()+"》程序必须连接网络才可用，" +
						"禁止广告后有可能导致该程序无法连接网络，如果您取消禁止广告，则广告可以正常显示" +
						"，该软件有可能发送恶意广告或者后台自动下载，您确定要执行该操作吗？");
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("温馨提示")
						.setView(view2)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Dismiss first, then start the toggle; the result toast
										// arrives later from opRsHandler.
										opAd();
									}
								})
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			}else{
				new JifenManagerDialog(this).openVip("对不起，您当前为试用状态，还不能使用该功能");
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_detail);
		
		current_icon = (ImageView) this.findViewById(R.id.current_icon);
		current_appname = (TextView) this.findViewById(R.id.current_appname);
		app_status = (TextView) this.findViewById(R.id.app_status);
		
		// program and its icon bytes must be non-null, since the next lines dereference both.
		program = (Program) getIntent().getSerializableExtra("app");
		
		// decodeByteArray returns null for bytes it cannot decode, which leaves the ImageView
		// empty.
		current_icon.setImageBitmap(BitmapFactory.decodeByteArray(program.getIcon(), 0, program.getIcon().length));
		
		current_appname.setText(program.getName());
		
		back = (ImageView) findViewById(R.id.back);
		appUninstall = (Button) findViewById(R.id.app_uninstall);
		appStopAd = (Button) findViewById(R.id.app_stop_ad);
		back.setOnClickListener(this);
		appUninstall.setOnClickListener(this);
		appStopAd.setOnClickListener(this);
		
		progressLayout = (LinearLayout) this.findViewById(R.id.progressLayout);
		webView = (WebView)this.findViewById(R.id.webView);
		websSetting(webView);
		// The page is HTML built from the Program; the base URL resolves its relative links and
		// resources, and the last argument is the history URL.
		webView.loadDataWithBaseURL("http://203.0.113.10:8080/", AdListManagerUtils.getAdListHtml(program), "text/html", "utf-8", "");
		
		// Sets the blocked label when either flag is set for the matching package; otherwise the
		// layout's own text stays.
		for (Api.DroidApp app : Api.getApps(this)) {
			try{
				if(app.appinfo!=null){
					if (app.appinfo.packageName.equals(program.getProcessName())) {
						if(app.selected_wifi||app.selected_3g) {
							
							app_status.setText("当前状态：广告已禁止");
							appStopAd.setText("取消禁止广告");
						}
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
		}
		// 统计错误次数
		MobclickAgent.onError(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计对应函数
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计对应函数
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Runs one command in a su shell by writing it and "exit" to the shell's stdin, then waits for
	 * the shell to end. Returns false only if starting, writing or waiting throws; the exit value
	 * is not read, so a command that fails inside the shell still yields true.
	 */
	public boolean rootCommand(String command)

	{

	     Process process = null;

	     DataOutputStream os = null;

	     try

	     {

	         process = Runtime.getRuntime().exec("su");

	         os = new DataOutputStream(process.getOutputStream());

	         os.writeBytes(command + "\n");

	         os.writeBytes("exit\n");

	         os.flush();

	         process.waitFor();

	     } catch (Exception e) {

	          return false;

	     } finally {

	          try {

	               if (os != null)

	               {

	                    os.close();

	               }

	               // Cleanup shares one try with close, so any error here is swallowed and leaves
	               // the return value unchanged.
	               process.destroy();

	          } catch (Exception e) {}

	     }

	     return true;

	}
}
