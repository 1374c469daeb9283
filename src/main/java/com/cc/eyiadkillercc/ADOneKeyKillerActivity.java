/*
 * Shows a single ScanView, created in code with this activity as its context, as the whole screen.
 */
package com.cc.eyiadkillercc;

import android.app.Activity;
import android.os.Bundle;

import com.view.ScanView;

public class ADOneKeyKillerActivity extends Activity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ScanView scanview = new ScanView(this);
		this.setContentView(scanview);

	}

	
	
}
