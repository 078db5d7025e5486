/*
 * Holds one news item's title, body and created date, built from a JSON object or restored from a
 * Parcel so it can pass between activities.
 */
package com.obratix;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsParcelable implements Parcelable {
	public String  NewsTitle;
	public String  NewsBody;
	public String  NewsCreated;

	/**
	 * A missing key and the text "null" in any letter case both become "", so fields built from
	 * JSON are never null. Example: {"title":null} yields "" because getString returns "null".
	 */
	public static String StringWithKey(JSONObject StringToParse, String Key){
		String val;
		try{
			val = StringToParse.getString(Key);
			if(val.equalsIgnoreCase("null")){
				val = "";
			}
		}catch(JSONException ex){
			val = "";
		}
		return val;
	}

	public NewsParcelable(JSONObject StringToParse){
		this.NewsTitle = StringWithKey(StringToParse, "title");  
		this.NewsBody = StringWithKey(StringToParse, "body");
		this.NewsCreated = StringWithKey(StringToParse, "created");
	}

	public NewsParcelable(Parcel in) {
		// must match the length written by writeToParcel
		String [] data = new String[3];

		in.readStringArray(data);

		this.NewsTitle = data[0];
		this.NewsBody = data[1];
		this.NewsCreated = data[2];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override 
	public void writeToParcel(Parcel dest, int flags) {
		// The order title, body, created must match the indexes the Parcel constructor reads.
		dest.writeStringArray(new String[] {this.NewsTitle,
				this.NewsBody,
				this.NewsCreated});
	}
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public NewsParcelable createFromParcel(Parcel in) {
			return new NewsParcelable(in); 
		}

		public NewsParcelable[] newArray(int size) {
			return new NewsParcelable[size];
		}
	};
}
