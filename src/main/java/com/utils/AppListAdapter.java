/*
 * Binds a list of Program records to list rows, each showing the name, a system or user category
 * line, the decoded icon and an ad or no-ad marker. getView inflates a row only when no recycled
 * view is passed. It then stores the looked-up child views in a holder set as the row's tag, so a
 * recycled row skips the findViewById calls. The list is kept by reference, so getCount and
 * getItem always read its current contents.
 */
package com.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.eyiadkillercc.R;
import com.model.Program;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
	/**
	 * Not copied; any change the caller makes to this list is what the adapter counts and draws.
	 */
	private List<Program> propgramList;
	private Activity context = null;
	private LayoutInflater inflater = null;
	/**
	 * Reassigned on every getView call and only meaningful within that call.
	 */
	private AppItemHolder holder = null;

	public AppListAdapter(Activity context, List<Program> propgramList) {
		this.context = context;
		this.propgramList = propgramList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return propgramList.size();
	}

	@Override
	public Object getItem(int position) {
		return propgramList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes if earlier items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.oneke_scam_list_item, null);
			holder = new AppItemHolder();
			holder.appRsIcon = (ImageView) convertView.findViewById(R.id.app_result_icon);
			holder.appIcon= (ImageView) convertView.findViewById(R.id.app_icon);
			holder.appName = (TextView) convertView.findViewById(R.id.app_name);
			holder.appType = (TextView)convertView.findViewById(R.id.app_type);
			convertView.setTag(holder);
		} else {
			holder = (AppItemHolder) convertView.getTag();
		}
		Program program = propgramList.get(position);
		holder.appName.setText(program.getName());
		// Every value other than APP_TYPE_SYSTEM, including APP_TYPE_ALL, takes the user-program
		// label.
		if(program.getAppType()==Program.APP_TYPE_SYSTEM){
			holder.appType.setText("程序类别：系统程序");
		}else{
			holder.appType.setText("程序类别：用户程序");
		}
		// Decoding is skipped for a null or zero-length icon, since decodeByteArray needs data to
		// work on.
		if(program.getIcon() != null && program.getIcon().length > 0){
			Bitmap bitmap = BitmapFactory.decodeByteArray(program.getIcon(), 0, program.getIcon().length);
			holder.appIcon.setImageBitmap(bitmap);
		}
		if(program.isHaveAd()){
			holder.appRsIcon.setImageResource(R.drawable.have_ad);
		}else{
			holder.appRsIcon.setImageResource(R.drawable.have_no_ad);
		}
		return convertView;
	}
	
	class AppItemHolder {
		public CheckBox appCheckbox;
		public TextView appName;
		public TextView appType;
		public ImageView appIcon;
		public ImageView appRsIcon;
	}
}
