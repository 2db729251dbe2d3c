/*
 * Fragment that shows one fixed layout resource, inflated without a parent, so it is not attached
 * to the container passed in.
 */
package com.dalrotor.removal.for_.android.card;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public  class LayoutFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(2130903145, null);
	}

}
