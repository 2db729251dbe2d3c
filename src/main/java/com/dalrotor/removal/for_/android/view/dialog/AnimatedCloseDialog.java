/*
 * Shows a full-screen dialog whose message is chosen from a type and code pair, loops a
 * seven-stage icon animation while it is attached, and plays a shrink-and-fade exit before
 * dismissing when back is pressed or the button is tapped. The constructor registers a receiver
 * for the system close-dialogs broadcast, and dismiss unregisters it, so the two are paired over
 * the dialog's life. onCreate inflates the layout and caches the views in fields, and
 * onAttachedToWindow needs those fields when it starts the loop. onDetachedFromWindow cancels the
 * loop, and the dismissing flag keeps the exit animation from starting twice.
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
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.R;

public class AnimatedCloseDialog extends AlertDialog {
    private Context context;
    /**
     * type and code select the message text in onCreate; a pair outside the listed cases leaves
     * the layout's own text.
     */
    private int type = 0;
    private int code = 0;
    private View toggleView;

    private View mainView;
    private View contentView;
    private View circleView;
    private ImageView iconView;
    private View ringView;
    private View arrowView;
    private View cardView;
    private AnimatorSet openAnimator;
    private View panelView;

    private View closeButton;
    /**
     * Set once the exit animation begins and never cleared, so a second back press or tap during
     * or after the exit does nothing.
     */
    private boolean dismissing;
    /**
     * Registered in the constructor and unregistered in dismiss; being final, dismiss always
     * unregisters the same instance that was registered.
     */
    private final CloseReceiver closeReceiver;

    public AnimatedCloseDialog(Context context, int type, int code) {
        super(context, R.style.AnimatedCloseDialog);
        LanguageUtil.initLanguage(context);

        // A transparent window background keeps the dialog's default frame from showing behind the
        // layout.
        if (null != getWindow()) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        this.type = type;
        this.code = code;
        this.context = context;
        this.dismissing = false;

        closeReceiver = new CloseReceiver();
        // The receiver is only registered with a non-null context, and dismiss checks the same
        // condition before unregistering.
        if (null != context) {
            context.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    /**
     * Caches the layout's views; must run after setContentView in onCreate and before
     * playOpenAnimation, which dereferences these fields.
     */
    private void findViews() {
        iconView = (ImageView) findViewById(R.id.cd_icon);
        cardView = findViewById(R.id.cd_card);
        circleView = findViewById(R.id.cd_circle);
        ringView = findViewById(R.id.cd_ring);
        mainView = findViewById(R.id.cd_main);
        contentView = findViewById(R.id.cd_content);
        toggleView = findViewById(R.id.cd_toggle);
        arrowView = findViewById(R.id.cd_arrow);
        panelView = findViewById(R.id.cd_panel);
        closeButton = findViewById(R.id.btn_install);
    }

    /**
     * Builds seven AnimatorSets, chains them one after another inside openAnimator and starts it;
     * when the whole chain ends normally its listener resets every touched view and starts it
     * again, so it loops until cancelled. Below, D = dpToPx(164), L = dpToPx(62), U = dpToPx(77),
     * M = dpToPx(56).
     */
    private void playOpenAnimation() {
        openAnimator = new AnimatorSet();
        // The icon's starting translation is captured once, so every stage's positions and the
        // end-of-pass reset are relative to it.
        final float initialX = iconView.getTranslationX();
        final float initialY = iconView.getTranslationY();
        final int dpToPx = ViewUtils.dpToPx(context, 164);

        // first animation
        AnimatorSet set1 = new AnimatorSet();
        // Stage 1: the main view and the icon rise together by D over 1000 ms; the icon starts
        // from initialY so any offset it already had is kept.
        ObjectAnimator mainAnim = ObjectAnimator.ofFloat(mainView, "translationY", 0, -dpToPx).setDuration(1000);
        ObjectAnimator iconAnim = ObjectAnimator.ofFloat(iconView, "translationY", initialY, initialY - dpToPx).setDuration(1000);
        set1.play(mainAnim).with(iconAnim);
        set1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                cardView.setBackground(AnimatedCloseDialog.this.getContext().getResources().getDrawable(R.drawable
                        .cd_card_bg));
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // second animation
        AnimatorSet set2 = new AnimatorSet();
        // Stage 2 starts the icon exactly where stage 1 left it (initialY - D) and moves it left
        // by L and down by U; if stage 1's distance changes, these start values must change with
        // it or the icon jumps.
        ObjectAnimator iconLeftAnim = ObjectAnimator.ofFloat(iconView, "translationX", initialX, initialX - ViewUtils
                .dpToPx(context, 62)).setDuration(1000);
        ObjectAnimator iconUpAnim = ObjectAnimator.ofFloat(iconView, "translationY", initialY - dpToPx, initialY -
                dpToPx + ViewUtils.dpToPx(context, 77)).setDuration(1000);
        set2.play(iconLeftAnim).with(iconUpAnim);
        set2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                circleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // third animation
        AnimatorSet set3 = new AnimatorSet();
        // Stage 3 grows the circle from 1 to 200 times its size over 500 ms, and its end listener
        // hides the circle again.
        ObjectAnimator evaluator1 = ObjectAnimator.ofFloat(circleView, "scaleX", 1, 200).setDuration(500);
        ObjectAnimator evaluator2 = ObjectAnimator.ofFloat(circleView, "scaleY", 1, 200).setDuration(500);
        set3.play(evaluator1).with(evaluator2);
        set3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                circleView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // forth animation
        AnimatorSet set4 = new AnimatorSet();
        // Stage 4 cross-fades the main view out and the content view in; the content view is made
        // visible at the start so its fade-in is seen, and the main view ends INVISIBLE, which
        // keeps its layout space.
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(mainView, "alpha", 1, 0).setDuration(500);
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(contentView, "alpha", 0, 1).setDuration(500);
        set4.play(alphaOut).with(alphaIn);
        set4.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mainView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // fifth animation
        AnimatorSet set5 = new AnimatorSet();
        // Stage 5 moves the icon right by L back to initialX and up by M, ending at initialY - D +
        // U - M; e.g. if D, U and M come out as 328, 154 and 112 pixels, the icon ends 286 pixels
        // above its start.
        ObjectAnimator iconRightAnim = ObjectAnimator.ofFloat(iconView, "translationX", initialX - ViewUtils
                .dpToPx(context, 62), initialX).setDuration(1000);
        ObjectAnimator iconDownAnim = ObjectAnimator.ofFloat(iconView, "translationY", initialY - dpToPx + ViewUtils
                .dpToPx(context, 77), initialY - dpToPx + ViewUtils.dpToPx(context, 77) - ViewUtils
                .dpToPx(context, 56)).setDuration(1000);
        set5.play(iconRightAnim).with(iconDownAnim);
        set5.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ringView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // sixth animation
        AnimatorSet set6 = new AnimatorSet();
        // Stage 6, 300 ms: the ring grows to 56 times its size while the arrow slides right by
        // dpToPx(16); the toggle shows the close background only while this runs, then switches to
        // the open background and the ring and arrow are hidden.
        ObjectAnimator evaluator3 = ObjectAnimator.ofFloat(ringView, "scaleX", 1, 56).setDuration(300);
        ObjectAnimator evaluator4 = ObjectAnimator.ofFloat(ringView, "scaleY", 1, 56).setDuration(300);
        ObjectAnimator evaluator5 = ObjectAnimator.ofFloat(arrowView, "translationX", 0, ViewUtils.dpToPx(context, 16))
                .setDuration(300);
        set6.play(evaluator3).with(evaluator4).with(evaluator5);
        set6.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                toggleView.setBackgroundResource(R.drawable.cd_close_bg);
                arrowView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ringView.setVisibility(View.GONE);
                toggleView.setBackgroundResource(R.drawable.cd_open_bg);
                arrowView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // seventh animation
        AnimatorSet set7 = new AnimatorSet();
        // Stage 7 waits 700 ms, then fades the icon out and after it the content view; before()
        // makes the two 500 ms fades run one after the other.
        ObjectAnimator alphaOut2 = ObjectAnimator.ofFloat(contentView, "alpha", 1, 0).setDuration(500);
        ObjectAnimator alphaOut3 = ObjectAnimator.ofFloat(iconView, "alpha", 1, 0).setDuration(500);
        set7.setStartDelay(700);
        set7.play(alphaOut3).before(alphaOut2);
        set7.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Each before() links one stage to the next, so the seven stages run strictly in sequence
        // within openAnimator.
        openAnimator.play(set1).before(set2);
        openAnimator.play(set2).before(set3);
        openAnimator.play(set3).before(set4);
        openAnimator.play(set4).before(set5);
        openAnimator.play(set5).before(set6);
        openAnimator.play(set6).before(set7);
        openAnimator.addListener(new Animator.AnimatorListener() {
            // AnimatorSet.cancel() reports onAnimationEnd after onAnimationCancel, so this flag is
            // what stops a cancel from onDetachedFromWindow from restarting the loop.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // reset state
                mainView.clearAnimation();
                iconView.clearAnimation();
                contentView.clearAnimation();
                circleView.clearAnimation();
                ringView.clearAnimation();
                mainView.setTranslationX(mainView.getTranslationX());
                mainView.setTranslationY(mainView.getTranslationY());
                iconView.setTranslationX(initialX);
                iconView.setTranslationY(initialY);
                cardView.setBackground(null);
                iconView.setAlpha(1f);
                mainView.setAlpha(1f);
                contentView.setAlpha(1f);
                toggleView.setBackgroundResource(R.drawable.cd_open);
                mainView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                ringView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                // Restarting from inside onAnimationEnd is what makes the animation repeat for as
                // long as the dialog stays attached.
                openAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        openAnimator.start();
    }

    /**
     * Unregisters the receiver after the normal dismissal; this is the only place the
     * constructor's registration is undone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (null != closeReceiver && null != context) {
            context.unregisterReceiver(closeReceiver);
        }
    }

    /**
     * Starts the loop once the window is attached; show() has already run onCreate by then, so
     * findViews has filled the fields.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        playOpenAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling here ends the loop (see the cancelled flag) so it does not keep running on
        // views that are no longer attached.
        if (null != openAnimator) {
            openAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {
        // Back press and the button both lead here; the guard lets the exit animation start only
        // once, and only while the dialog is showing.
        if (isShowing() && !dismissing) {
            // Removing the click listener keeps further taps from reaching this method during the
            // exit.
            closeButton.setOnClickListener(null);
            dismissing = true;
            final AnimatorSet closeSet = new AnimatorSet();
            // Pivot at the right edge and vertical centre, so the panel shrinks and rotates toward
            // that point; e.g. a 600 by 400 panel pivots at (600, 200).
            panelView.setPivotX(panelView.getWidth());
            panelView.setPivotY(panelView.getHeight() / 2);

            AnimatorSet step1 = new AnimatorSet();
            AnimatorSet step2 = new AnimatorSet();
            ObjectAnimator sizeAnim1 = ObjectAnimator.ofFloat(panelView, "scaleX", 1, 1.05f).setDuration(200);
            ObjectAnimator sizeAnim11 = ObjectAnimator.ofFloat(panelView, "scaleY", 1, 1.05f).setDuration(200);
            step2.play(sizeAnim1).with(sizeAnim11);
            ObjectAnimator sizeAnim2 = ObjectAnimator.ofFloat(panelView, "scaleX", 1.05f, 0).setDuration(500);
            ObjectAnimator sizeAnim22 = ObjectAnimator.ofFloat(panelView, "scaleY", 1.05f, 0).setDuration(500);
            ObjectAnimator rotAnim = ObjectAnimator.ofFloat(panelView, "rotation", 0, -22.5f).setDuration(500);
            ObjectAnimator alphaOutAnim = ObjectAnimator.ofFloat(closeButton, "alpha", 1, 0).setDuration(700);
            ObjectAnimator backgroundAnim = ObjectAnimator.ofInt(findViewById(R.id.cd_bg), "backgroundColor",
                    0xe6232c3d, getContext().getResources().getColor(R.color.close_base));
            // ArgbEvaluator blends each colour channel separately; without it the int animation
            // would step through the packed colour as one number and pass through unrelated
            // colours on the way from the fixed ARGB start to close_base.
            backgroundAnim.setEvaluator(new ArgbEvaluator());
            backgroundAnim.setDuration(700);
            // Timing: step2 grows the panel to 1.05 over 200 ms, then step1 shrinks it to 0 while
            // rotating to -22.5 degrees over 500 ms; the button fade and the background colour
            // change both last 700 ms, so all three end together.
            step1.play(sizeAnim2).with(sizeAnim22).with(rotAnim).after(step2);
            closeSet.play(step1).with(alphaOutAnim).with(backgroundAnim);
            // An interpolator set on the whole set applies to every child animation, so each part
            // speeds up toward its end.
            closeSet.setInterpolator(new AccelerateInterpolator());
            closeSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // isShowing is checked because the dialog may already have been closed another
                    // way, such as by the close-dialogs broadcast, while the exit ran.
                    if (isShowing()) {
                        dismiss();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            closeSet.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_animated_close);
        TextView msgView = (TextView) findViewById(R.id.cd_message);
        // The message is picked by type first and code second; e.g. type 3 with code 4 shows
        // alert_delete_cache_content, while type 2 with code 4 matches no case and the layout's
        // text stays.
        switch (type) {
            case 1:
                switch (code) {
                    case 2:
                        msgView.setText(context.getResources().getString(R.string.file_pdf));
                        break;
                    case 3:
                        msgView.setText(context.getResources().getString(R.string.file_doc));
                        break;
                    case 1:
                        msgView.setText(context.getResources().getString(R.string.file_apk));
                        break;
                    case 7:
                        msgView.setText(context.getResources().getString(R.string.photo_recovery));
                        break;
                }
                break;
            case 2:
                switch (code) {
                    case 6:
                        msgView.setText(context.getResources().getString(R.string.do_you_want_to_delete_the_ignore_list));
                        break;
                    case 7:
                        msgView.setText(context.getResources().getString(R.string.file_video));
                        break;
                }
                break;
            case 3:
                switch (code) {
                    case 5:
                        msgView.setText(context.getResources().getString(R.string.alert_delete_photos_content));
                        break;
                    case 4:
                        msgView.setText(context.getResources().getString(R.string.alert_delete_cache_content));

                        break;
                    case 8:
                        msgView.setText(context.getResources().getString(R.string.alert_delete_apks_content));
                        break;
                    case 9:
                        msgView.setText(context.getResources().getString(R.string.alert_delete_downloads_content));
                        break;
                    case 10:

                        msgView.setText(context.getResources().getString(R.string.alert_delete_musics_content));
                        break;
                }
                break;
        }
        // The button takes the same exit path as a back press instead of dismissing directly.
        findViewById(R.id.btn_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    onBackPressed();
                }
            }
        });
        // findViews runs after setContentView so its lookups find the inflated views.
        findViews();

    }

    /**
     * Dismisses the dialog on the system close-dialogs broadcast; going through dismiss also
     * unregisters this receiver.
     */
    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isShowing()) {
                dismiss();
            }
        }
    }
}
