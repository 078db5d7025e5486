/*
 * Binds NewsParcelable items to news_item rows for a ListView and opens NewsDescription when a row
 * is tapped. Rows are recycled through a holder kept in each view's tag. Each bound row plays an
 * animation whose direction depends on whether its position is past the previously bound one,
 * tracked in lastPosition. A tap passes the item's title, body and date as extras that
 * NewsDescription reads by the same keys.
 */
package com.obratix;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
	/**
	 * Held by reference, so it must not be null, and getCount and getView read its current
	 * contents.
	 */
	ArrayList<NewsParcelable> newsParce;
	Activity act;
	
	public NewsAdapter(Activity act,ArrayList<NewsParcelable> newsParce) {
		this.newsParce = newsParce;
		this.act = act;
	} 

	@Override
	public int getCount() {
		return newsParce.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the title string, not the NewsParcelable itself.
		return newsParce.get(position).NewsTitle;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position bound by the previous getView call; the start value -1 makes the first row animate
	 * up from the bottom.
	 */
	private int lastPosition = -1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Groupholder groupholder;
		if(convertView == null){
			// With a null parent the root layout params declared in news_item are not applied.
			convertView = LayoutInflater.from(act).inflate(R.layout.news_item, null);
			groupholder = new Groupholder();  
			groupholder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			groupholder.tvDescription = (TextView)convertView.findViewById(R.id.tvDescription);
			groupholder.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
			groupholder.rlbackg = (RelativeLayout)convertView.findViewById(R.id.rel1);
			convertView.setTag(groupholder);
		}
		else {
			groupholder = (Groupholder)convertView.getTag();
			
		}
        // Example: binding 5 after 4 plays up_from_bottom, and binding 3 after 5 plays
        // down_from_top; rebinding the same position also plays down_from_top, since it is not
        // greater.
        Animation animation = AnimationUtils.loadAnimation(act.getBaseContext(),
            (position > lastPosition) ? R.anim.up_from_bottom
                    : R.anim.down_from_top);
        convertView.startAnimation(animation); 
        lastPosition = position;
		groupholder.tvTitle.setText(newsParce.get(position).NewsTitle);
		groupholder.tvDescription.setText(newsParce.get(position).NewsBody);
		groupholder.tvDate.setText(newsParce.get(position).NewsCreated);
		
		// A new listener is set on each bind so the captured position matches the item now shown,
		// not the one the recycled view last held.
		groupholder.rlbackg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(act.getBaseContext(),NewsDescription.class);
				i.putExtra("tvtitledesc",newsParce.get(position).NewsTitle);
				i.putExtra("tvdescriptiondesc",newsParce.get(position).NewsBody);
				i.putExtra("tvdatedesc",newsParce.get(position).NewsCreated);
				act.startActivity(i);
				act.overridePendingTransition(R.anim.pusleftin, R.anim.pushleftout);
			}
		});
		
		return convertView;
	}
	class Groupholder{
		TextView tvTitle;
		TextView tvDescription;
		TextView tvDate;
		RelativeLayout rlbackg;
	}

}
