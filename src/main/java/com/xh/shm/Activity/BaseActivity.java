/*
 * Common superclass for the app's screens. The back key finishes the current activity, and
 * showToast shows a short message.
 */
package com.xh.shm.Activity;

import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

public abstract class BaseActivity extends AppCompatActivity {
	
	/**
	 * 按返回键的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event is consumed on key down, so the superclass back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 显示消息
	 */
	protected void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
}
