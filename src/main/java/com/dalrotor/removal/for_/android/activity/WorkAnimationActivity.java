/*
 * Abstract base that shows a looping scan animation while subclass work runs on a background
 * HandlerThread, then reveals the subclass content. onCreate sets the shared layout, adds the view
 * from getContentView to the container and starts the animation. It then starts the worker thread,
 * calls init and posts this Runnable, so run() executes dowork off the main thread. run marks
 * workFinished unless keepWorking is set. The animation checks workFinished only at the end of
 * each reverse pass, then calls AnimatorFinish and swaps views on the main thread.
 */
package com.dalrotor.removal.for_.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.WarningMsgManager;

public abstract class WorkAnimationActivity extends SystemDialogWatchActivity
		implements Runnable {

	/**
	 * Holds the animation views; hidden after work completes unless isNoneApp() is true.
	 */
	private ViewGroup contentParent;
	private FrameLayout contentContainer;
	/**
	 * Built by the subclass hook and inserted at index 0 of the container. It is made visible only
	 * when the animation ends and isNoneApp() is false.
	 */
	private View contentView;
	/**
	 * Runs this activity's run() once per onCreate and is quit in onDestroy.
	 */
	protected HandlerThread workThread;
	protected Handler workHandler;
	/**
	 * If dowork leaves this true, run() does not set workFinished, and the animation keeps looping
	 * until workFinished is set elsewhere.
	 */
	protected volatile boolean keepWorking;
	/**
	 * Written on the worker thread and read in animation callbacks on the main thread; volatile
	 * makes the write visible there.
	 */
	protected volatile boolean workFinished;
	/**
	 * From the "fromWarning" extra, default 0. Values 1 and 2 cancel the pending warning message
	 * in onCreate.
	 */
	protected int warningSource;
	protected int toolBarSource;

	/**
	 * Loops the blue and gray scan animation until workFinished is set, then calls AnimatorFinish
	 * and shows the content view, or only hides the animation when isNoneApp.
	 */
	private void startScanAnimation() {
		final View blueView = findViewById(R.id.d_cleanfinish_check_blue);
		final View grayView = findViewById(R.id.d_scaning_check_gray);

		blueView.setVisibility(View.VISIBLE);
		grayView.setVisibility(View.GONE);

		// Forward moves from -0.5 to 1.0 of parent height and reverse from 0.5 to -1.0, each in
		// 1000 ms, so one cycle is 2000 ms. Work done 0.3 s in is shown at the 2.0 s mark.
		final TranslateAnimation forwardAnim = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT,
				1.0f);
		forwardAnim.setDuration(1000);
		forwardAnim.setRepeatCount(0);
		forwardAnim.setInterpolator(new LinearInterpolator());

		final TranslateAnimation reverseAnim = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
				-1.0f);
		reverseAnim.setDuration(1000);
		reverseAnim.setRepeatCount(0);
		reverseAnim.setInterpolator(new LinearInterpolator());

		forwardAnim.setAnimationListener(new TranslateAnimation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hands over from the blue view to the gray view for the reverse pass. These two
				// listeners chain the animations without using the repeat count.
				grayView.setVisibility(View.VISIBLE);
				blueView.setVisibility(View.GONE);
				grayView.startAnimation(reverseAnim);
			}

		});

		reverseAnim.setAnimationListener(new TranslateAnimation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!workFinished) {
					blueView.setVisibility(View.VISIBLE);
					grayView.setVisibility(View.GONE);
					blueView.startAnimation(forwardAnim);
				} else {
					// Runs once, on the main thread, before the views are swapped. No further
					// animation is started after this branch.
					AnimatorFinish();
					// When true, only the two animation views are hidden; contentParent and
					// contentView are left as they were.
					if (isNoneApp()) {
						blueView.setVisibility(View.GONE);
						grayView.setVisibility(View.GONE);
					} else {
						contentParent.setVisibility(View.GONE);
						contentView.setVisibility(View.VISIBLE);
					}
				}
			}

		});
		blueView.startAnimation(forwardAnim);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the base layout; subclasses supply their UI through getContentView, not
		// setContentView.
		super.setContentView(R.layout.a_layout_work_animation);

		warningSource = getIntent().getIntExtra("fromWarning", 0);
		toolBarSource = getIntent().getIntExtra("fromToolBar", 0);

		contentParent = (ViewGroup) findViewById(R.id.work_parent_content);
		contentContainer = (FrameLayout) findViewById(R.id.container);
		contentView = getContentView(contentContainer);
		contentContainer.addView(contentView, 0);
		startScanAnimation();

		// The thread must be started before getLooper, which returns null for a thread that is not
		// alive.
		workThread = new HandlerThread("");
		workThread.start();
		workHandler = new Handler(workThread.getLooper());
		// init runs on the main thread after the worker exists but before dowork is posted, so
		// state it prepares is ready for dowork.
		init(savedInstanceState);
		workHandler.post(this);

		if (warningSource == 1 || warningSource == 2) {
			WarningMsgManager.cancelWarningMsgCommit();
		}
	}

	@Override
	protected void onDestroy() {
		// quit drops pending messages but does not interrupt a dowork call that is already
		// running.
		workThread.quit();
		super.onDestroy();
	}

	@Override
	public void run() {
		// Runs on workThread, so dowork must not touch views directly.
		dowork();
		if (!keepWorking) {
			workFinished = true;
		}

	}

	/**
	 * Receives the same Bundle passed to onCreate, which may be null on a fresh start.
	 */
	protected abstract void init(Bundle savedInstanceState);

	protected abstract void dowork();

	protected abstract boolean isNoneApp();

	protected abstract void AnimatorFinish();

	protected abstract View getContentView(ViewGroup parentview);

}
