/*
 * Shows a splash layout for one second, then registers for push messages and opens the main
 * screen. Leaving or pressing Back before the delay removes the pending runnable and finishes the
 * activity, so neither step runs.
 */
package com.obratix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gcm.GCMRegistrar;

public class Splash extends Activity {

	Runnable stopper;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		handler = new Handler();
		 stopper = new Runnable() {
			@Override
			public void run() {
				try {
					PostPushNotificationSettings();
					Intent i = new Intent(getBaseContext(), MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					overridePendingTransition(R.anim.pusleftin, R.anim.pushleftout);
				} catch (Exception e) {

				}
			}
		};
		// Runs on the main thread after 1000 ms; any exception in it is swallowed.
		handler.postDelayed(stopper, 1000);
	}
	public void PostPushNotificationSettings()
	{
		try {
		    GCMRegistrar.register(this, Config.GCMSenderId);
			String regId = GCMRegistrar.getRegistrationId(this);
			// An empty id means no registration is stored yet, so it unregisters, registers again
			// and stores whatever id is then available, which can still be empty.
			if (regId.equals("")) {
				GCMRegistrar.unregister(this);
			    GCMRegistrar.register(this, Config.GCMSenderId);
			    Config.registrationId=GCMRegistrar.getRegistrationId(this);
			}
			else
			{
				Config.registrationId=regId;
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		
	}
	@Override
	public void onPause() {
		// Remove the pending stopper before leaving.
		if (handler != null) {
			handler.removeCallbacks(stopper);
		}
		super.onPause();
		// onPause also fires once MainActivity starts, so finishing here keeps the splash out of
		// the back stack.
		finish();
	}

	@Override
	public void onBackPressed() {
		if (handler != null) {
			handler.removeCallbacks(stopper);
		}
		finish();
	}

}
