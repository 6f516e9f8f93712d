package com.syverex.virobim;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate sets the content view through the setContentView() hook, so
 * a subclass finds its views right after super.onCreate, and sets up the action bar from the
 * hooks below.
 */
public abstract class AndromoActivity extends Activity {
	protected abstract String getActivityTitleForAnalytics();
	protected abstract String getActivityTypeForAnalytics();
	protected abstract boolean getHandleCustomWindowColor();
	public abstract String[] getParentClassNamesArray();
	protected abstract boolean isDetailActivity();
	protected abstract boolean isParentReachable();
	protected abstract boolean isToolbarEnabled();
	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();

		ActionBar actionBar = getActionBar();
		if (isToolbarEnabled()) {
			// Up shows only where a parent screen lies beneath this one.
			actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
		} else {
			actionBar.hide();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up returns to the screen beneath.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void setToolbarTitle(int titleId) {
		getActionBar().setTitle(titleId);
	}
}
