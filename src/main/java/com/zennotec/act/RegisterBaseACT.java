/*
 * Base for registration step screens that carries a RegisterSession between steps. On create the
 * session comes from saved instance state, else from the intent, else is new. It is put into
 * instance state and returned with RESULT_BACK_PRESSED on back. Subclasses implement saveState,
 * which runs on pause and back, and restoreState, which runs once per instance at the first
 * onStart.
 */
package com.zennotec.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zennotec.model.RegisterSession;
import com.zennotec.utils.DialogUtils;

public abstract class RegisterBaseACT extends BaseActivity {
	protected static final int RESULT_BACK_PRESSED = 187;
	protected DialogUtils dialogUtils;
	protected RegisterSession registerSession;
	private final String TAG = RegisterBaseACT.class.getSimpleName();
	private boolean activityInMemory;

	protected abstract void saveState();

	protected abstract void restoreState();

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		// saveState runs first so the returned session holds the current input.
		saveState();
		Intent intent = new Intent();
		intent.putExtra("session", registerSession);
		setResult(RESULT_BACK_PRESSED, intent);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogUtils = new DialogUtils(this);
		Intent intent = getIntent();
		initRegistSession(intent, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		saveState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("session", registerSession);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Later onStart calls on the same instance skip restoreState.
		if (!activityInMemory) {
			activityInMemory = true;
			restoreState();
		}
	}

	private void initRegistSession(Intent intent, Bundle savedInstanceState) {
		// A saved session, kept across recreation, comes before the one the intent brought.
		if (intent != null && savedInstanceState == null) {
			RegisterSession nuxsession = (RegisterSession) intent
					.getSerializableExtra("session");
			if (nuxsession != null) {
				registerSession = nuxsession;
			}
		} else if (savedInstanceState != null) {
			RegisterSession ses = (RegisterSession) savedInstanceState
					.getSerializable("session");
			if (ses != null) {
				registerSession = ses;
			}
		}
		// Falls back to an empty session when neither source held one.
		if (registerSession == null) {
			registerSession = new RegisterSession();
		}
		Log.d(TAG, "initRegistSession:" + registerSession);
	}
}
