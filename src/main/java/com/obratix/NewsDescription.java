/*
 * Shows one news item's title, body and date from the "tvtitledesc", "tvdescriptiondesc" and
 * "tvdatedesc" extras that NewsAdapter sets; back closes it with a slide-right transition.
 */
package com.obratix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NewsDescription extends Activity {

	Activity act;

	TextView tvTitleDesc;
	TextView tvDescriptionDesc;
	TextView tvDateDesc;

	String Title;
	String Description;
	String Date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsdescription);

		act = this;

		tvTitleDesc = (TextView)findViewById(R.id.tvTitleDesc);
		tvDescriptionDesc = (TextView)findViewById(R.id.tvDescriptionDesc);
		tvDateDesc = (TextView)findViewById(R.id.tvDateDesc);

		// Without extras getExtras returns null and the catch leaves all three strings null, so
		// the views show empty text.
		try{
			Title = getIntent().getExtras().getString("tvtitledesc");
			Description = getIntent().getExtras().getString("tvdescriptiondesc");
			Date = getIntent().getExtras().getString("tvdatedesc");
		}catch(Exception ex){

		}
		tvTitleDesc.setText(Title);
		tvDescriptionDesc.setText(Description);
		tvDateDesc.setText(Date);
	}
	@Override
	public void onBackPressed() { 
		finish();
		overridePendingTransition(R.anim.pushrightin, R.anim.pushrightout);
	}
}
