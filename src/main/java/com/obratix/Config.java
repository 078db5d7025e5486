package com.obratix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Config {

	/** The project number that the push service registers this app for. */
	public static final String GCMSenderId = "";
	/** Set once push registration answers; SendToken posts it, so it is never null. */
	public static String registrationId = "";

	public static boolean checkInternetConnection(Activity act, ProgressDialog pDialog) {
		ConnectivityManager cm = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info != null && info.isConnected()){
			return true;
		}
		if(pDialog != null && pDialog.isShowing()){
			pDialog.dismiss();
		}
		Toast.makeText(act, R.string.errorInConnection, Toast.LENGTH_LONG).show();
		return false;
	}

	public static void showdialog(ProgressDialog pDialog, Activity act) {
		pDialog.show();
	}
}
