/*
 * Gson fills it through the short JSON keys p and i, and it can be passed between components as a
 * Parcelable. Its image URL is built by TagsManager. Marking it displayed locks CrossPromoManager
 * for the session, and downloading opens the app's store page.
 */
package com.lanrevio.kezako.rebus.common.crosspromo;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.kezako.rebus.common.tag.TagsManager;
import com.lanrevio.kezako.rebus.util.AppUtils;

/**
 * One promoted app from the tags: its package name and the name of its promotion image.
 */
public class CrossPromo implements Parcelable {

	@SerializedName("p")
	private String mPackageName;

	@SerializedName("i")
	private String mImage;

	/**
	 * Reads in the same order that writeToParcel writes, package name then image; changing one
	 * order without the other swaps the fields.
	 */
	protected CrossPromo(Parcel in) {
		mPackageName = in.readString();
		mImage = in.readString();
	}

	public static final Creator<CrossPromo> CREATOR = new Creator<CrossPromo>() {
		@Override
		public CrossPromo createFromParcel(Parcel in) {
			return new CrossPromo(in);
		}

		@Override
		public CrossPromo[] newArray(int size) {
			return new CrossPromo[size];
		}
	};

	public String getPackageName() {
		return mPackageName;
	}

	public String getUrlImage() {
		return TagsManager.getUrlImgRes(mImage);
	}

	public void setDisplayed() {
		CrossPromoManager.lockDisplayedCrossPromo();
	}

	public void downloadApp(Activity activity) {
		AppUtils.openStorePage(activity, mPackageName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPackageName);
		dest.writeString(mImage);
	}
}
