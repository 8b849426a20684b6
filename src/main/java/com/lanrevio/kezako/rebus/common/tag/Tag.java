/*
 * Gson-mapped holder that reads profiles from JSON key "p" and cross-promos from key "3". The
 * getters return the lists exactly as deserialized, so either is null when its key is absent.
 */
package com.lanrevio.kezako.rebus.common.tag;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.kezako.rebus.common.crosspromo.CrossPromo;
import com.lanrevio.kezako.rebus.common.profile.Profile;

import java.util.ArrayList;

/**
 * @class	Tag
 */
public class Tag {

	// *************************************** //
	// Params
	// *************************************** //

	@SerializedName("p")
	private ArrayList<Profile> mProfiles;

    @SerializedName("3")
    private ArrayList<CrossPromo> mCrossPromos;

	// *************************************** //

	public ArrayList<Profile> getProfiles() {
		return mProfiles;
	}

    public ArrayList<CrossPromo> getCrossPromos() {
        return mCrossPromos;
    }

}
