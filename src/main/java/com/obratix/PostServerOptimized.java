/*
 * Runs one HTTP POST to the REST base address plus a partial path on a background thread and hands
 * the reply back on the UI thread. A constructor stores the partial path, optional parallel key
 * and value lists, the activity, a progress dialog, a request type and one of two callback kinds.
 * onPreExecute cancels the task when the connection check fails. doInBackground builds a multipart
 * body, sends or saves the session cookie in default shared preferences, and returns the body text
 * or an empty string on error. onPostExecute parses that text, gives News replies to ListCallback
 * as a list and other replies to MyAsyncCallback as raw text, and shows an error dialog on
 * failure.
 */
package com.obratix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PostServerOptimized extends AsyncTask<String, String, String> {
	
	/**
	 * Read once from a system property, with a fallback; the fallback ends in a slash, so
	 * CreateUrl can append partial paths such as news without adding one.
	 */
	public static final String MainUrlLink=System.getProperty("obratix.api", "https://api.example/Rest/");

	TextView Approved;
	public static String decrypt;
	/**
	 * The activity that created this task; its dialogs and connection check use it.
	 */
	Activity activity;
	AlertDialog alertDialog;
	public static final int progress_bar_type = 0;
	/**
	 * Plain concatenation: with the fallback base, "news" becomes the base followed directly by
	 * news, with no encoding or separator added.
	 */
	public String CreateUrl(String ParsialUrl)
	{
		return MainUrlLink+ParsialUrl;
	}
	/**
	 * Parallel lists: element i of ArrayKey names the form field whose value is element i of
	 * ArrayValue, so ArrayValue must be at least as long as ArrayKey.
	 */
	ArrayList<Object> ArrayKey;
	ArrayList<Object> ArrayValue;
	ListView listhistory;
	static String lattitude;
	static String longitude;
	List<NameValuePair> nameValuePairs;
	String hexstring,hexstring2;
	String keyword;
	/**
	 * Receives raw text for every request that is not News; the ListCallback constructors leave it
	 * null.
	 */
	public MyAsyncCallback mCallback =null;
	ListCallback ListCallBack=null;
	SharedPreferences app_preferences;
	String cookie;
	RequestType SelectedRequestType;
	StringBuffer buffer;
	HttpClient httpclient;
	HttpResponse response;
	ProgressDialog pdDialog;
	HttpPost httppost;
	Context context;
	String xml,ResponseGetAccs,ResponseHistory;
	String ParsialURL;
	String[] SSplit,SSplit2;
	//GetNews
	public static void getNews(ListCallback callback, Activity act,ProgressDialog pdDialog) {
		// Sends no form fields, so only the cookie header and an empty multipart body go out, and
		// the reply reaches callback as a parsed list.
		PostServerOptimized asynpostoptimized = new PostServerOptimized(callback,"news",act,pdDialog, RequestType.News);
		// From Honeycomb plain execute() runs tasks one at a time; the thread pool lets this request
		// run alongside others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asynpostoptimized.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else 
			asynpostoptimized.execute();
	}
	//ListCallBack 
	public PostServerOptimized(ListCallback callback,String ParsialURL, Activity activity,ProgressDialog pdDialog,RequestType ReqT) {
		app_preferences=PreferenceManager.getDefaultSharedPreferences(activity);
		ListCallBack = callback;
		this.activity=activity;
		this.ParsialURL=ParsialURL;
		this.SelectedRequestType=ReqT;
		this.pdDialog=pdDialog;
		mCallback=null;
	}
	//ListCallBack 
	public PostServerOptimized(ListCallback callback,String ParsialURL,ArrayList<Object> ArrayKey,ArrayList<Object> ArrayValue,Activity activity,ProgressDialog pdDialog,RequestType ReqT) {
		app_preferences=PreferenceManager.getDefaultSharedPreferences(activity);
		ListCallBack = callback;
		this.ArrayKey=ArrayKey;
		this.ArrayValue=ArrayValue;
		this.activity=activity;
		this.pdDialog=pdDialog;
		this.ParsialURL=ParsialURL;
		this.SelectedRequestType=ReqT;
	}
	public PostServerOptimized(MyAsyncCallback callback,String ParsialURL, Activity activity,ProgressDialog pdDialog,RequestType ReqT) {
		app_preferences=PreferenceManager.getDefaultSharedPreferences(activity);
		this.activity=activity;
		this.ParsialURL=ParsialURL;
		this.SelectedRequestType=ReqT;
		this.pdDialog=pdDialog;
		mCallback = callback;
	}
	public PostServerOptimized(String strcall,MyAsyncCallback callback,String ParsialURL, ArrayList<Object> ArrayKey,ArrayList<Object>ArrayValue,Activity activity,ProgressDialog pdDialog,RequestType ReqT) {
		app_preferences=PreferenceManager.getDefaultSharedPreferences(activity);
		mCallback = callback;
		this.ArrayKey=ArrayKey;
		this.ArrayValue=ArrayValue;
		this.activity=activity;
		this.pdDialog=pdDialog;
		this.ParsialURL=ParsialURL;
		this.SelectedRequestType=ReqT;
	}
	public PostServerOptimized(String ParsialURL, ArrayList<Object> ArrayKey,ArrayList<Object> ArrayValue,Activity activity,ProgressDialog pdDialog,RequestType ReqT) {
		app_preferences=PreferenceManager.getDefaultSharedPreferences(activity);
		mCallback = null;
		this.ArrayKey=ArrayKey;
		this.ArrayValue=ArrayValue;
		this.activity=activity;
		this.pdDialog=pdDialog;
		this.ParsialURL=ParsialURL;
		this.SelectedRequestType=ReqT;
	}
	@Override
	protected void onPreExecute() {
		// On failure the task is cancelled before doInBackground starts, whose isCancelled checks
		// then return "cancel"; AsyncTask calls onCancelled instead of onPostExecute, so no
		// callback fires.
		if(Config.checkInternetConnection(activity, pdDialog)== false)
		{
			cancel(true);
		}
		super.onPreExecute();
	}
	@SuppressLint("CommitPrefEdits") @Override
	protected String doInBackground(String... url) {
		if (isCancelled()) {
			return "cancel";
		}
		else
		{
			try{
				// Replaces the process-wide default cookie handler with a fresh one on every run.
				CookieHandler.setDefault(new CookieManager());
				HttpParams httpParams = new BasicHttpParams();
				// 30000 ms limits only connection setup; no socket read timeout is set here.
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				httpclient = new DefaultHttpClient(httpParams);
				if (isCancelled()) {
					return "cancel";
				}
				 httppost = new HttpPost(CreateUrl(ParsialURL));
				 // Send the stored session cookie on every request except login and register
				 if(!ParsialURL.equalsIgnoreCase("login")&&!ParsialURL.equalsIgnoreCase("register"))
				 {
					 // Falls back to an empty string when no cookie has been saved yet, so the
					 // header is then sent empty.
					 cookie=app_preferences.getString("Cookie","");
					 httppost.setHeader("Cookie",cookie);
				 }
		         MultipartEntity multipartContent = new MultipartEntity();

		         // Without both lists the body is an empty multipart entity.
		         if(ArrayValue!=null && ArrayKey!=null)
		         {
		        	 nameValuePairs = new ArrayList<NameValuePair>(ArrayKey.size());
		        	 for(int i=0;i<ArrayKey.size();i++)
		        	 {
		        		 // Image fields must hold a ByteArrayBody; any other value makes the cast
		        		 // throw, and the catch below returns an empty string, which onPostExecute
		        		 // treats as a connection error.
		        		 if(ArrayKey.get(i).toString().equalsIgnoreCase("data[User][image]") || ArrayKey.get(i).toString().equalsIgnoreCase("data[Business][image]") )
		        		 {
		        			 multipartContent.addPart(ArrayKey.get(i).toString(),(ByteArrayBody)ArrayValue.get(i)); 
		        		 }
		        		 else
		        		 {
		        			 // Only String, Integer and Double values become text parts; values of
		        			 // other classes are left out, and a null value throws and ends the
		        			 // request as an empty reply.
		        			 if(ArrayValue.get(i).getClass().equals(String.class))
		        			 {
		        				 multipartContent.addPart(ArrayKey.get(i).toString(),new StringBody(ArrayValue.get(i).toString()));
		        			 }
		        			 if(ArrayValue.get(i).getClass().equals(Integer.class))
		        			 {
		        				 multipartContent.addPart(ArrayKey.get(i).toString(),new StringBody(ArrayValue.get(i).toString()));
		        			 }
		        			 if(ArrayValue.get(i).getClass().equals(Double.class))
		        			 {
		        				 multipartContent.addPart(ArrayKey.get(i).toString(),new StringBody(ArrayValue.get(i).toString()));
		        			 }
		        		 }
		        	 }
		         }
		         httppost.setEntity(multipartContent);
		         if (isCancelled()) {
						return "cancel";
					}
		         
				}
			 catch(Exception e)
			 {
				 // Any failure while building the request ends it with an empty string.
				 e.printStackTrace();
				 xml="";
				 return xml;
			 }
			try
			{
				HttpResponse httpResponse=httpclient.execute(httppost);
				HttpEntity httpEntity = httpResponse.getEntity();
				xml= EntityUtils.toString(httpEntity);
		        // Only these three paths save the session cookie; each Set-Cookie header
		        // overwrites the stored value, so with several the last wins, and the whole header
		        // value, attributes included, is kept.
		        if(ParsialURL.equalsIgnoreCase("login") || ParsialURL.equalsIgnoreCase("register") || ParsialURL.equalsIgnoreCase("updateInfo"))
				{
		        	Header[] headers = httpResponse.getAllHeaders();
		        	for(int i =0 ; i < headers.length ; i++) {
		        	    Header h = headers[i];
		        	    Log.i("TAG", "Header names: " + h.getName());
		        	    // Every header name is logged, but Set-Cookie values are kept out of the
		        	    // log.
		        	    if(!h.getName().equalsIgnoreCase("Set-Cookie"))
		        	    {
		        	    	Log.i("TAG", "Header Value: " + h.getValue());
		        	    }
		        	    if(h.getName().equalsIgnoreCase("Set-Cookie"))
		        	    {
		        	    	cookie=h.getValue();
					        SharedPreferences.Editor editor = app_preferences.edit();
					        editor.putString("Cookie", cookie); 
					        // commit writes synchronously, which is acceptable here because this
					        // runs off the UI thread.
					        editor.commit();
		        	    }
		        	    
		        	}
				}
			}
			catch(Exception e)
			{
				// Network or read failure; the empty return sends onPostExecute to its error
				// branch.
				xml="";
				e.printStackTrace();
			}
			return xml;
		}
	}
	@Override
	protected void onPostExecute(String Response) {
		if(Response!=null)
		{
			if(Response.equals("")==false)
			{
				// IsValid turns false only when the reply is a JSON object whose response member
				// reads "false" ignoring case, such as {"response":false}; arrays, plain text and
				// a missing member all stay valid.
				boolean IsValid=true;
				JSONObject Res=null;
				try {
					Res = new JSONObject(Response) ;
				} catch (JSONException e) {
				}
				if(Res!=null)
				{
					if(StringWithKey(Res,"response").equalsIgnoreCase("false"))
					{
						IsValid=false;
					}
				}
				// News replies must be a JSON array; an object or unparsable text leaves the list
				// empty, yet ListCallBack is still called with it.
				if(SelectedRequestType==RequestType.News)
				{
					 ArrayList<Object> MyNews = new ArrayList<Object>();
					 JSONArray NewsArray = null;
					 try {
						  NewsArray = new JSONArray(Response) ;
					  } catch (JSONException e) {
					  }
					 if(NewsArray!=null)
					 {
					  	for (int i=0;i < NewsArray.length();i++)
					  	{
					  		try
					  		{
					  			JSONObject newsObject = NewsArray.getJSONObject(i);
					  			// Inserting at index 0 reverses the server order, so the last
					  			// array element comes first; elements that fail to convert are
					  			// skipped.
					  			MyNews.add(0,new NewsParcelable(newsObject));
					  		}
					  		catch(Exception e)
					  		{
					  				
					  		}
					  	}
					 }	
					ListCallBack.setResult(MyNews,IsValid,RequestType.News);
				}
				else
				{
					// Non-News replies go through as raw text; with no MyAsyncCallback set, the
					// reply is dropped.
					if(mCallback!=null)
					{
						mCallback.setResult(Response,IsValid);
					}
				}
			}
			else
			{
				// An empty body means the request failed. Token requests fail silently; others
				// show the error dialog while their screen is open and report ("", false) to
				// mCallback, while ListCallBack is not called.
				if(SelectedRequestType==RequestType.Token)
				{
					//When try to get token only
				}
				else
				{
					if(!activity.isFinishing())
						createalertdialog(activity.getResources().getString(R.string.errorInConnection));
					if(mCallback!=null)
					{
						mCallback.setResult("",false);
					}
				}
			}
		}	
	}
	/**
	 * Returns the member as text, or an empty string when it is missing or unreadable, so callers
	 * can compare without null checks.
	 */
	public String StringWithKey(JSONObject StringToParse,String Key)
	{
		String val="";
		try {
			val=StringToParse.getString(Key);
		} catch (JSONException e) {
		}
		return val;
	}
	public void onCanceled()
	{
		// cancel(true) also interrupts the worker thread if it is running.
		cancel(true);
	}
	public void createalertdialog(String reply)
	{
		// The dialog is built once per task and then reused, so a second call replaces its message
		// instead of stacking another dialog.
		if(alertDialog==null)
			alertDialog=new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(activity.getResources().getString(R.string.titleapp));
		
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(reply);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming Back means the dialog can only be closed with OK.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					return true;
				}   
				return false;
				
			}
		});
		alertDialog.setButton(activity.getResources().getString(R.string.btnOK),new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				// OK also closes the caller's progress dialog, which no other method of this class
				// dismisses.
				if(pdDialog!=null)
				{
					if(pdDialog.isShowing())
					{
						pdDialog.dismiss();
					}
				}
				alertDialog.dismiss();
			}
			
			
		});
		alertDialog.show();
	}
	public interface ListCallback {
		/**
		 * Receives the parsed News list together with the validity flag and the request type.
		 */
		public void setResult(ArrayList<Object> res,boolean isValid,RequestType RequestType) ;
	}
	public interface MyAsyncCallback {
		public void setResult(String res,boolean isValid);
	}
	/**
	 * News selects list parsing for the reply; Token suppresses the error dialog and callback on
	 * an empty reply.
	 */
	public enum RequestType
	{ 
	   News,Token;
	}
}
