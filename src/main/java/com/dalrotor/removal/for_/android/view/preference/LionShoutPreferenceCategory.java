/*
 * Restyles the category header each time it is bound. It always sets a background. When the header
 * view is a TextView, it also applies a light typeface in bold style, wrap-content width, a fixed
 * height from a dimension resource, 16 horizontal padding passed through ViewUtils.dpToPx, 14sp
 * text and a text color from resources.
 */
package com.dalrotor.removal.for_.android.view.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.util.ViewUtils;

public class LionShoutPreferenceCategory extends PreferenceCategory {
	public LionShoutPreferenceCategory(Context context) {
		super(context);
	}

	public LionShoutPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LionShoutPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Raw resource ids are used here and below, so they must match the resources generated for
		// the build.
		view.setBackgroundResource(2131427474);
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			ViewGroup.LayoutParams params = tv.getLayoutParams();
			try{
				// Typeface errors are swallowed, so the header still binds with its default font.
				tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), Typeface.BOLD);
			}catch (Exception e){}

			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			// getDimension returns pixels, and the cast drops the fraction.
			params.height = (int)getContext().getResources().getDimension(2131165463);
			tv.setPadding(ViewUtils.dpToPx(getContext(),16), 0, ViewUtils.dpToPx(getContext(),16),0);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(getContext().getResources().getColor(2131427462));
			// Reapplied so the changed width and height take effect.
			tv.setLayoutParams(params);
		}
	}
}
