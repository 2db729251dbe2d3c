/*
 * Translucent result dialog for a widget boost. onCreate finds the views, starts fentedexService
 * and calls showBoostResult. That method shows the intent's widget_result_info as HTML, or an
 * already-boosted message within five minutes of the last recorded boost. It then shrinks the top
 * layout, reveals the content and grows the layout back. Two seconds after the shrink ends the
 * dialog finishes unless adReady is set; applyAdType chooses which ad container is visible, and a
 * tap on the top area then closes the dialog.
 */
package com.dalrotor.removal.for_.android.widget;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.fentedex.util.DateUtils;
import com.fentedex.util.theme.ThemeUtils;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.service.fentedexService;

import java.lang.ref.WeakReference;

public class WidgetBoostResultActivity extends SystemDialogWatchActivity
{

	private long lastUpdateTime = 0l;
	private long lastClickTime = 0l;
	private View animatedView;
	private View contentView;
	
	
	/**
	 * adShown records that the containers were applied at animation end, so the delayed task does
	 * not apply them again.
	 */
	private boolean adReady;
	private boolean adShown;
	private FrameLayout clickableContainer;
	private LinearLayout facebookAdContainer;
	private String adType;
	FrameLayout adContainer;
	private AppEventsLogger fbLogger;
	/**
	 * This sets the result text and starts the reveal animation. It needs the
	 * views found in onCreate.
	 */
	private void showBoostResult()
	{
		TextView dialog_description = (TextView) findViewById(R.id.dialog_description);
		String text = getIntent().getStringExtra("widget_result_info");

		// Within 300000 ms of the stored boost time the message replaces the text and the stored
		// time is left unchanged. For example, a boost 2 minutes after the last one shows the
		// message and still counts from the earlier time.
		if (System.currentTimeMillis() - DateUtils.getMemoryBoostTime() < 5 * 60 * 1000)
		{
			dialog_description.setText(getResources().getString(R.string.boost_already_boosted));
		} else
		{
			dialog_description.setText(Html.fromHtml(text));
			DateUtils.setMemoryBoostTime();
		}

		// Shrink phase of 300 ms; the reveal runs from onAnimationEnd.
		animatedView.animate().scaleX(0).scaleY(0).setDuration(300).setInterpolator(new AccelerateInterpolator())
				.setListener(new Animator.AnimatorListener()
				{

					@Override
					public void onAnimationCancel(Animator arg0)
					{

					}

					@Override
					public void onAnimationEnd(Animator arg0)
					{
						// When the activity is finishing, nothing is revealed or scheduled.
						if (!isFinishing())
						{
							// Exceptions while revealing are swallowed, so the delayed close below
							// is still posted.
							try
							{
								contentView.setVisibility(View.VISIBLE);
								findViewById(R.id.top_root_layout).setBackgroundDrawable(
										getResources().getDrawable(R.drawable.boost_banner_bg));
								// The grow-back starts after 300 ms. Clearing the listener stops
								// this animation's end from re-entering onAnimationEnd.
								animatedView.animate().scaleX(1).scaleY(1).setDuration(300).setStartDelay(300)
										.setListener(null).start();
								
								if(adReady)
								{
									adShown = true;
									applyAdType(adType);
									clickableContainer.setOnClickListener(new View.OnClickListener()
									{
										
										@Override
										public void onClick(View view)
										{
											finish();
										}
									});
								}
							} catch (Exception e)
							{
							}
							WeakHandler handler = new WeakHandler(WidgetBoostResultActivity.this);
							handler.postDelayed(new Runnable()
							{

								@Override
								public void run()
								{
									boolean isFinish = isFinishing();
									try
									{
										if (!isFinish)
										{
											// Without an ad the dialog closes itself about 2.3 s
											// after opening: 300 ms of shrink plus the 2000 ms
											// delay.
											if(!adReady)
											{
												finish();
											}
											else if(!adShown)
											{
												applyAdType(adType);
												clickableContainer.setOnClickListener(new View.OnClickListener()
												{
													
													@Override
													public void onClick(View view)
													{
														finish();
													}
												});
											}
										}
									} catch (Exception e)
									{
									}
								}
							}, 2000L);
						}
					}

					@Override
					public void onAnimationRepeat(Animator arg0)
					{
						
					}

					@Override
					public void onAnimationStart(Animator arg0)
					{
						
					}
				});
	}

	
	private void applyAdType(String from)
	{
		// A String switch throws NullPointerException on null. onCreate sets adType to "", which
		// reaches default and changes nothing.
		switch(from)
		{
		case "admob":
			// admob keeps the facebookAdContainer when it is already visible and hides
			// adContainer. Otherwise it falls through into admob_ecpm_floor and shows adContainer
			// instead.
			if(facebookAdContainer != null && adContainer != null && facebookAdContainer.getVisibility() == View.VISIBLE){
				adContainer.setVisibility(View.GONE);
				adReady = true;
				break;
			}
		case "admob_ecpm_floor":
			if (facebookAdContainer != null)
				facebookAdContainer.setVisibility(View.GONE);
			if (adContainer != null){
				adContainer.setVisibility(View.VISIBLE);
			}
			adReady = true;
			break;
		case "facebook":
			if (facebookAdContainer != null)
				facebookAdContainer.setVisibility(View.VISIBLE);
			if (adContainer != null){
				adContainer.setVisibility(View.GONE);
			}
			adReady = true;
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// NOT_TOUCH_MODAL passes touches outside the window to the window behind, and
		// WATCH_OUTSIDE_TOUCH still delivers ACTION_OUTSIDE events here.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		ThemeUtils.setTitleColor(this, 2);
		setTheme(R.style.Theme_Translucent);

		setContentView(R.layout.widget_boost_result_activity_holo);
		fbLogger = AppEventsLogger.newLogger(getApplicationContext());
		
		clickableContainer = (FrameLayout)findViewById(R.id.dialog_top);
		contentView = findViewById(R.id.dialog_layout);
		animatedView = findViewById(R.id.top_root_layout);
		adType = "";

		Intent intent = new Intent(this, fentedexService.class);
		startService(intent);
		showBoostResult();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	
	/**
	 * Holds the activity only through a weak reference and handles no messages; it serves only for
	 * postDelayed.
	 */
	private static class WeakHandler extends Handler
	{
		private final WeakReference<WidgetBoostResultActivity>	activityRef;

		public WeakHandler(WidgetBoostResultActivity activity)
		{
			activityRef = new WeakReference<WidgetBoostResultActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			
		}

	}

}
