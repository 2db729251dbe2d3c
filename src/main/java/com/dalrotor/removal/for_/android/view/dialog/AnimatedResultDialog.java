/*
 * Shows a result dialog that plays a looping entrance animation and a one-time exit animation
 * before it closes. The constructor registers a receiver for the close-system-dialogs broadcast,
 * and dismiss cancels the loop and unregisters that receiver. onCreate sets the layout, picks the
 * title from type and code, and binds the views. onAttachedToWindow then starts the loop, which
 * restarts itself from its own end listener for as long as the dialog is showing. Back press and
 * the OK button both run the exit animation once, guarded by the dismissing flag, and dismiss the
 * dialog when it ends.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.LanguageUtil;
import com.fentedex.util.DensityUtil;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.R;

public class AnimatedResultDialog extends AlertDialog {
    private View        closeButton;
    private View        circle;
    private View        badge;
    private View        arrow;
    private View        hintView;
    private ImageView   icon;
    /**
     * Read only in onCreate, together with code, to choose the title; only type 2 with code 6 or 7
     * changes the text.
     */
    private int         type = 0;
    private int         code = 0;
    private Context     context;
    private View        bubble;
    /**
     * Set true when the exit animation starts and never reset, so each instance runs that
     * animation at most once.
     */
    private boolean     dismissing;
    /**
     * The looping entrance sequence, kept in a field so dismiss can cancel it and the end listener
     * can restart the same set.
     */
    private AnimatorSet animator;

    private final CloseDialogReceiver closeReceiver;

    public AnimatedResultDialog(Context context, int type, int code) {
        super(context, R.style.CloseBlast_Alert_Dialog);
        LanguageUtil.initLanguage(context);
        if (getWindow() != null) {
            // A transparent window background lets the layout's own shapes show instead of the
            // theme's window background.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        this.type = type;
        this.code = code;
        this.context = context;
        dismissing = false;
        
        closeReceiver = new CloseDialogReceiver();
        if (context != null) {
            // Registered here and unregistered in dismiss; while registered, the
            // close-system-dialogs broadcast dismisses this dialog through CloseDialogReceiver.
            context.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    /**
     * Must run after setContentView in onCreate, because the animation methods use these fields
     * and would fail on null views otherwise.
     */
    private void initViews() {
        icon = (ImageView) findViewById(R.id.cleaning_result_icon);
        circle = findViewById(R.id.interstitial_circle_view);
        hintView = findViewById(R.id.cleaning_result_hint);
        badge = findViewById(R.id.dialog_status);
        arrow = findViewById(R.id.interstitial_arrow);
        bubble = findViewById(R.id.cleaning_result_bubble);
        closeButton = findViewById(R.id.fillet_ok);
    }

    /**
     * Builds a four-stage chain and starts it. The hint fades in over 500 ms and the icon slides
     * right over 1000 ms. The circle and arrow then burst over 300 ms, and after a 700 ms delay
     * the icon and hint fade out for 500 ms each, so one pass lasts about 3500 ms.
     */
    private void startEntranceAnimation() {
        animator = new AnimatorSet();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(hintView, "alpha", 0f, 1.f).setDuration(500);
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {
                // The end listener leaves the hint GONE, so each pass makes it visible again as
                // its fade-in begins.
                hintView.setVisibility(View.VISIBLE);
            }
        });
        // Slides the icon by half the screen width minus 50 dp; for example, a 1080 px screen at
        // density 3 gives 540 − 150 = 390 px.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(icon, "translationX", 0,
                                                          (DensityUtil.getScreenWidth(getContext()) / 2 - ViewUtils.dpToPx(getContext(), 50)))
                                                 .setDuration(1000);

        AnimatorSet animator3 = new AnimatorSet();

        // Both axes grow 56-fold together, so the circle stays round while it expands.
        ObjectAnimator circleScaleX = ObjectAnimator.ofFloat(circle, "scaleX", 1f, 56f).setDuration(300);
        ObjectAnimator circleScaleY = ObjectAnimator.ofFloat(circle, "scaleY", 1f, 56f).setDuration(300);
        ObjectAnimator arrowSlide = ObjectAnimator.ofFloat(arrow, "translationX", 0f, ViewUtils.dpToPx(context, 16)).setDuration(300);
        animator3.play(circleScaleX).with(circleScaleY).with(arrowSlide);
        animator3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hides the burst pieces and swaps the badge back to the plain background once the
                // 300 ms burst finishes; the start listener shows them and uses the framed
                // background only during the burst.
                circle.setVisibility(View.GONE);
                badge.setBackgroundResource(R.drawable.bg_honeycomb_interstitial);
                arrow.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {
                circle.setVisibility(View.VISIBLE);
                badge.setBackgroundResource(R.drawable.bg_honeycomb_interstitial_with_frame);
                arrow.setVisibility(View.VISIBLE);
            }
        });
        final AnimatorSet animator4 = new AnimatorSet();

        ObjectAnimator hintFade = ObjectAnimator.ofFloat(hintView, "alpha", 1.f, 0.f).setDuration(500);
        ObjectAnimator iconFade = ObjectAnimator.ofFloat(icon, "alpha", 1f, 0f).setDuration(500);
        animator4.setStartDelay(700);
        // The icon fades first and the hint only after it, giving two consecutive 500 ms fades
        // once the 700 ms delay has passed.
        animator4.play(iconFade).before(hintFade);

        animator4.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });
        // These three calls chain the stages strictly one after another: 1, then 2, then 3, then
        // 4.
        animator.play(animator1).before(animator2);
        animator.play(animator2).before(animator3);
        animator.play(animator3).before(animator4);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Reset all views and play the whole sequence again
                icon.clearAnimation();
                hintView.clearAnimation();
                circle.clearAnimation();
                // Restores the icon's alpha and position, which the previous pass left at 0 and
                // slid right, so the next pass starts from the same state.
                icon.setAlpha(1f);
                icon.setTranslationX(0);
                hintView.setAlpha(1f);
                badge.setBackgroundResource(R.drawable.bg_honeycomb_interstitial_and_back);
                hintView.setVisibility(View.GONE);
                circle.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
                // Restarting only while showing is what stops the loop after dismiss; without this
                // check the set would replay on a closed dialog.
                if (isShowing()) {
                    AnimatedResultDialog.this.animator.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });
        animator.start();
    }
    
    @Override
    public void dismiss(){
        // super.dismiss runs before cancel so that, when cancel dispatches onAnimationEnd to the
        // loop listener, isShowing already returns false and the loop does not restart.
        super.dismiss();
        if (animator != null) {
            animator.cancel();
        }
        if(closeReceiver != null && context != null) {
            context.unregisterReceiver(closeReceiver);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting here rather than in onCreate means the views are attached when the animation
        // begins, and it starts again on each attach.
        startEntranceAnimation();
    }

    @Override
    public void onBackPressed() {
        // Repeated presses during the exit animation, and presses after closing, are ignored;
        // super.onBackPressed is never called, so back never closes the dialog directly.
        if (!isShowing() || dismissing) {
            return;
        }

        // Removing the OK listener keeps a tap during the exit animation from entering this method
        // again.
        closeButton.setOnClickListener(null);

        dismissing = true;
        AnimatorSet set = new AnimatorSet();

        // The pivot sits at the right edge and vertical middle, so the bubble shrinks and rotates
        // toward its right side.
        bubble.setPivotX(bubble.getWidth());
        bubble.setPivotY(bubble.getHeight() / 2);

        AnimatorSet rightPart = new AnimatorSet();
        AnimatorSet rightPartPartA = new AnimatorSet();
        ObjectAnimator rightPartPartAPartA = ObjectAnimator.ofFloat(bubble, "scaleX", 1f, 1.05f).setDuration(200);
        ObjectAnimator rightPartPartAPartB = ObjectAnimator.ofFloat(bubble, "scaleY", 1f, 1.05f).setDuration(200);
        rightPartPartA.play(rightPartPartAPartA).with(rightPartPartAPartB);
        // After a 200 ms swell to 1.05, the bubble shrinks to zero and tilts −22.5 degrees over
        // 500 ms, so this part also totals 700 ms, matching the fade and colour change.
        ObjectAnimator rightPartPartB = ObjectAnimator.ofFloat(bubble, "scaleX", 1.05f, 0).setDuration(500);
        ObjectAnimator rightPartPartC = ObjectAnimator.ofFloat(bubble, "scaleY", 1.05f, 0).setDuration(500);
        ObjectAnimator rightPartPartD = ObjectAnimator.ofFloat(bubble, "rotation", 0, -22.5f).setDuration(500);
        ObjectAnimator rightPartPartE = ObjectAnimator.ofFloat(closeButton, "alpha", 1f, 0f).setDuration(700);

        ObjectAnimator rightPartPartF = ObjectAnimator.ofInt(findViewById(R.id.closeblast_result_count_bg), "backgroundColor", 0xe6232c3d,
                                                             getContext().getResources().getColor(R.color.acb_red));

        // ArgbEvaluator blends each colour channel separately; without it, ofInt would interpolate
        // the packed int and pass through unrelated colours.
        rightPartPartF.setEvaluator(new ArgbEvaluator());
        rightPartPartF.setDuration(700);
        rightPart.play(rightPartPartB).with(rightPartPartC).with(rightPartPartD).after(rightPartPartA);
        set.play(rightPart).with(rightPartPartE).with(rightPartPartF);

        // Set on the parent, this interpolator is applied to every child animation, so all parts
        // speed up toward their end.
        set.setInterpolator(new AccelerateInterpolator());

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The broadcast receiver may already have closed the dialog, so dismiss runs only
                // while it still shows.
                if (isShowing()) {
                    dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });

        set.start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaning_result);
        TextView name = (TextView) findViewById(R.id.cleaning_result_name);
        // Only type 2 is handled here; other types and codes keep the title text from the layout.
        switch (type) {
            case 2:
                if(code == 6){
                    name.setText(context.getResources().getString(R.string.title_power_manage));
                }else if(code == 7){
                    name.setText(context.getResources().getString(R.string.boost_boosted));
                }
                break;
        }
        findViewById(R.id.fillet_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    // Routes the OK button through the same animated exit as back.
                    onBackPressed();
                }
            }
        });
        initViews();
    }
    /**
     * Closes the dialog when system dialogs are asked to close, but only if it is still showing.
     */
    private class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(AnimatedResultDialog.this.isShowing()){
                AnimatedResultDialog.this.dismiss();
            }
        }

    }
}
