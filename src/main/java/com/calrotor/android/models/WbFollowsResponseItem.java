/*
 * Carries the list of follow records from a response; the no-argument constructor leaves it null,
 * so callers must check before iterating.
 */
package com.calrotor.android.models;

import java.util.ArrayList;

public class WbFollowsResponseItem extends WbBaseItem {

	private ArrayList<WbFollowItem> follows;

	public WbFollowsResponseItem() {

		this.follows = null;
	}

	public WbFollowsResponseItem(ArrayList<WbFollowItem> follows) {

		this.follows = follows;
	}

	public ArrayList<WbFollowItem> getFollows() {
		return follows;
	}

	public void setFollows(ArrayList<WbFollowItem> follows) {
		this.follows = follows;
	}

}
