/*
 * Shows the class interaction layout and nothing more; replies passed to getMessage are ignored.
 */
package com.evberix.zigui.home;

import android.os.Bundle;

import com.evberix.zigui.R;
import com.evberix.zigui.core.BaseActivity;

public class ClassInteractionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classinteraction_item);

	}

	@Override
	protected void getMessage(String data) {
		
	}

}
