/*
 * Holds a title string paired with an Adapter; both are set once in the constructor and only read
 * afterwards.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.widget.Adapter;

public class TitledAdapter {
	private String title;
	private Adapter adapter;

	public TitledAdapter(String title, Adapter adapter) {
		this.title = title;
		this.adapter = adapter;
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public String getTitle() {
		return title;
	}
}
