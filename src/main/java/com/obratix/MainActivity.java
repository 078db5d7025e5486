/*
 * Shows the news list and drives the fetch-then-register sequence. onCreate shows any notification
 * text from the "tvtitlenoti" extra in a dialog and then calls GetNews, which PostServerOptimized
 * answers through setResult; the refresh image repeats the fetch. A failed result shows an error
 * dialog whose OK closes the activity. A valid News result fills the list through NewsAdapter, and
 * after every valid result SendToken posts the device id and Config.registrationId as a Token
 * request whose answer returns to setResult too.
 */
package com.obratix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

public class MainActivity extends Activity implements PostServerOptimized.MyAsyncCallback, PostServerOptimized.ListCallback{

	ListView ListMain;
	Activity act;
	ImageView imgRefresh;

	/**
	 * Static, so the loaded items outlive this instance; each valid News result replaces it
	 * wholesale.
	 */
	public static ArrayList<NewsParcelable> NewsParce;
	NewsAdapter adap;
	public ProgressDialog pDialog;
	String TitleNoti;
	public PostServerOptimized asynpostoptimized;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		act = this;
		pDialog = new ProgressDialog(act);
		ListMain = (ListView)findViewById(R.id.ListNews);
		imgRefresh = (ImageView)findViewById(R.id.imgRefresh);
		try{
			// Without extras, as on a launcher start, getExtras returns null and the catch skips
			// the dialog; with extras but no key, the dialog shows a null message.
			TitleNoti = getIntent().getExtras().getString("tvtitlenoti");
			AlertDialogShow(act, TitleNoti, null, false);
		}catch(Exception ex){

		}
		GetNews();
		imgRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetNews();
			}
		});
	}

	
	public void GetNews(){
		try{
			// The request starts only when the connection check returns true; any exception is
			// swallowed and the list stays as it was.
			if(Config.checkInternetConnection(act, pDialog)){
				Config.showdialog(pDialog, act);
				PostServerOptimized.getNews(this, act, pDialog);
			}
		}catch(Exception ex){

		}
	}

	public void SendToken() {
		try{
			String android_id = Settings.Secure.getString(act.getBaseContext().getContentResolver(),
					Settings.Secure.ANDROID_ID); 
			int itemsize = 2;
			// Values pair by index with arKeys below, so both lists must keep the order device
			// type, device id, registration id.
			ArrayList<Object> arValues = new ArrayList<Object>(itemsize);
			arValues.add("Android");
			arValues.add(android_id);
			arValues.add(Config.registrationId);

			ArrayList<Object> arKeys = new ArrayList<Object>(itemsize);
			arKeys.add("data[Token][device]");
			arKeys.add("data[Token][deviceId]");
			arKeys.add("data[Token][token]");

			asynpostoptimized = new PostServerOptimized("", this, "token", arKeys, arValues, act, 
					pDialog, PostServerOptimized.RequestType.Token);
			// From Honeycomb on, plain execute runs tasks one at a time on a single thread; the
			// thread pool lets this post run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asynpostoptimized.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				asynpostoptimized.execute();

			}
		}catch(Exception ex){

		}

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.pushrightin, R.anim.pushrightout);
	}

	/**
	 * When OK is pressed, a non-null i is started and goBack true finishes this activity through
	 * onBackPressed; touches outside the dialog do not dismiss it.
	 */
	public void AlertDialogShow(Activity activity, String messege, final Intent i, final boolean goBack){
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(activity.getResources().getString(R.string.titleapp));
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(messege);
		alertDialog.setButton(activity.getResources().getString(R.string.btnOK),new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface arg0, int arg1) {
				if(i != null){
					startActivity(i);
				}
				if(goBack == true){
					onBackPressed();
				}
				alertDialog.dismiss(); 
			}
		});
		alertDialog.show();

	}
	/**
	 * Required by MyAsyncCallback; it does nothing, so results delivered this way are ignored.
	 */
	@Override
	public void setResult(String xml, boolean hasFailed) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void setResult(ArrayList<Object> ListOfData, boolean isValid, PostServerOptimized.RequestType Type) {
		// The error dialog gets goBack true, so pressing OK closes the activity.
		if(!isValid){
			String message = act.getResources().getString(R.string.errorTryAgain);
			AlertDialogShow(act, message, null, true);
			if (pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
			}
		}

		else{
			if(Type == PostServerOptimized.RequestType.News){
				// For News requests every element must be a NewsParcelable; the raw cast checks
				// nothing, so a wrong element fails only when the adapter reads it.
				NewsParce = (ArrayList<NewsParcelable>) (ArrayList) ListOfData;
				adap = new NewsAdapter(act, NewsParce);
				ListMain.setAdapter(adap);
			}
			// Runs after every valid result, a Token result included.
			SendToken();
			
			if (pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
			}

		}
		
	}
}
