/*
 * Scans installed apps and lists them as results arrive. AppManagerUtil.getInstalledApplications
 * is given handler, and each message it receives carries one scanned Program. The handler updates
 * the progress bar, counters and current-app row, puts the Program at the top of propgramList and
 * refreshes the adapter. When the finished count reaches the total carried in the message, the
 * list is sorted with ComparatorProgram and the done text is shown. Tapping a row opens
 * AdDetailActivity with that Program; the rescan button clears the list and counters and scans
 * again.
 */
package com.cc.eyiadkillercc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.model.Program;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.utils.Api;
import com.utils.AppListAdapter;
import com.utils.AppManagerUtil;
import com.utils.ComparatorProgram;
import com.utils.JifenManagerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OneKeyScanActivity extends Activity implements View.OnClickListener {
	ProgressBar progressBar;
	TextView total_app_count, ad_count, current_appname;
	ImageView current_icon;
	ListView listView;
	Button reScamBtn;
	AppListAdapter adapter = null;
	

	/**
	 * Built in onCreate before the scan starts, since the scan is handed this handler.
	 */
	Handler handler = null;

	Button fankui_btn;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_scam_btn:
			// The counters go back to their field start values before the scan restarts.
			propgramList.removeAll(propgramList);
			adapter.notifyDataSetChanged();
			finishedCount = 0;
			haveAdCount = 0;
			// Reuses the handler from onCreate, so rescan results go through the same per-app
			// update as the first scan.
			AppManagerUtil.getInstalledApplications(OneKeyScanActivity.this, handler);
			break;
			
		case R.id.fankui_btn:
			UMFeedbackService.openUmengFeedbackSDK(OneKeyScanActivity.this);
			break;
		case R.id.jingpin_btn:
			new JifenManagerDialog(OneKeyScanActivity.this).openOfferWall();
			break;

		default:
			break;
		}
	}
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onekeyscam);

		current_icon = (ImageView) this.findViewById(R.id.currentapp_icon);
		current_appname = (TextView) this.findViewById(R.id.current_appname);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		total_app_count = (TextView) this.findViewById(R.id.total_app_count);
		ad_count = (TextView) this.findViewById(R.id.ad_count);

		listView = (ListView) this.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		reScamBtn = (Button) this.findViewById(R.id.re_scam_btn);
		reScamBtn.setOnClickListener(this);
		this.findViewById(R.id.jingpin_btn).setOnClickListener(this);
		fankui_btn = (Button) this.findViewById(R.id.fankui_btn);
		fankui_btn.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(OneKeyScanActivity.this, AdDetailActivity.class);
				// position indexes propgramList directly; the Program travels as a Serializable
				// extra, which AdDetailActivity reads with getSerializableExtra("app").
				intent.putExtra("app", propgramList.get(position));
				startActivity(intent);
			}
		});
		// Each message carries one scanned Program in obj and the total app count in what.
		// finishedCount is incremented, then clamped to the total. With 10 apps the first message
		// shows 1 of 10, and the count never passes 10.
		handler = new Handler() {
			public void dispatchMessage(android.os.Message msg) {
				// The base dispatch runs first, then the per-message UI update below.
				super.dispatchMessage(msg);
				Program program = (Program) msg.obj;
				current_icon.setImageBitmap(BitmapFactory.decodeByteArray(program.getIcon(), 0, program.getIcon().length));
				current_appname.setText("正在扫描 " + program.getName() + "...");
				finishedCount++;
				finishedCount = msg.what >= finishedCount ? finishedCount : msg.what;
				progressBar.setMax(msg.what);
				progressBar.setProgress(finishedCount);
				total_app_count.setText("共" + msg.what + "款软件，已完成" + finishedCount + "款");
				if (program.isHaveAd())
					haveAdCount++;

				// Newest result goes to the top of the list until the final sort reorders it.
				propgramList.add(0, program);
				// adapter is only assigned after the scan is started in onCreate, so this guards
				// against it still being null.
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
				ad_count.setText("发现" + haveAdCount + "款软件有广告");
				// Thanks to the clamp above, the last message, or any after it, leaves
				// finishedCount equal to the total, so sorting and the done text run at that
				// point.
				if (msg.what == finishedCount) {
					Collections.sort(propgramList, new ComparatorProgram());
					adapter.notifyDataSetChanged();
					current_icon.setImageResource(R.drawable.ic_launcher);
					current_appname.setText("全部软件扫描完成");
				}
			}

		};
		AppManagerUtil.getInstalledApplications(this, handler);
		// The adapter wraps propgramList itself, so later inserts and the sort appear after
		// notifyDataSetChanged.
		adapter = new AppListAdapter(this, propgramList);
		listView.setAdapter(adapter);

		// 在子线程加载应用列表
		new Thread() {
			public void run() {
				// The return value is dropped; AdDetailActivity calls Api.getApps again for
				// itself.
				Api.getApps(OneKeyScanActivity.this);
			}
		}.start();
		JifenManagerDialog adm = new JifenManagerDialog(OneKeyScanActivity.this);
		adm.removeAdTips();
		// 统计错误次数
		MobclickAgent.onError(this);

		// 添加Umeng用户反馈有新回复时的通知机制
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press opens the exit dialog and leaves ret false; repeats and other
		// keys go to the default handling.
		boolean ret = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			// Not cancelable, so only a button closes it; 取消 has no listener and just dismisses.
			new AlertDialog.Builder(OneKeyScanActivity.this).setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.app_name).setMessage("您要离开该程序了吗？").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							OneKeyScanActivity.this.finish();
						}
					}).setNegativeButton("取消", null).show();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;

	}

	/**
	 * Starts at 0. The rescan button resets it to the same value.
	 */
	int finishedCount = 0;
	/**
	 * Counts scanned Programs whose isHaveAd is true; rescan sets it back to 0.
	 */
	int haveAdCount = 0;
	/**
	 * Shared by the handler, the adapter and the item click listener, all of which run on the main
	 * thread.
	 */
	List<Program> propgramList = new ArrayList<Program>();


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

}
