package com.dalrotor.removal.for_.android.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalrotor.removal.for_.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A PIN pad: digits 1 to 9, then OK, 0 and delete (OK and delete trade places with
 * setSwitchButtons). It keeps the typed digits and reports each key to its listener.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    /** The longest PIN; further digits are refused until the buttons are enabled again. */
    private static final int MAX_DIGITS = 6;

    private final List<Button> digitButtons = new ArrayList<Button>();
    private final Button okButton;
    private final Button backButton;
    private final LinearLayout lastRow;
    private Listener listener;
    private String password = "";
    private boolean tactileFeedback;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 3; row++) {
            LinearLayout rowLayout = addRow();
            for (int col = 1; col <= 3; col++) {
                digitButtons.add(addButton(rowLayout, String.valueOf(row * 3 + col)));
            }
        }
        lastRow = addRow();
        okButton = addButton(lastRow, context.getString(R.string.sec_pin_ok));
        digitButtons.add(addButton(lastRow, "0"));
        backButton = addButton(lastRow, context.getString(R.string.sec_pin_delete));
        backButton.setOnLongClickListener(this);
        okButton.setOnLongClickListener(this);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return row;
    }

    private Button addButton(LinearLayout row, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        row.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    private List<Button> allButtons() {
        List<Button> buttons = new ArrayList<Button>(digitButtons);
        buttons.add(okButton);
        buttons.add(backButton);
        return buttons;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth);
        int height = Math.min(MeasureSpec.getSize(heightMeasureSpec), maxHeight);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        if (tactileFeedback) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (v == okButton) {
            if (listener != null) listener.onOkButton();
        } else if (v == backButton) {
            if (password.length() > 0) {
                password = password.substring(0, password.length() - 1);
                setDigitsEnabled(true);
            }
            if (listener != null) listener.onBackButton();
        } else if (password.length() < MAX_DIGITS) {
            if (password.length() == 0 && listener != null) {
                listener.onStart();
            }
            password += ((Button) v).getText();
            if (password.length() == MAX_DIGITS) {
                setDigitsEnabled(false);
            }
            if (listener != null) listener.onNumberButton(password);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == backButton) {
            clearPassword();
            if (listener != null) listener.onBackButtonLong();
        } else if (listener != null) {
            listener.onOkButtonLong();
        }
        return true;
    }

    private void setDigitsEnabled(boolean enabled) {
        for (Button button : digitButtons) {
            button.setEnabled(enabled);
        }
    }

    public void setButtonBackgrounds(int drawableId) {
        for (Button button : allButtons()) {
            button.setBackgroundResource(drawableId);
        }
    }

    public void setButtonTextColors(int colorId) {
        for (Button button : allButtons()) {
            button.setTextColor(getResources().getColorStateList(colorId));
        }
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void setHorizontalSpacing(int spacing) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout row = (LinearLayout) getChildAt(i);
            for (int j = 1; j < row.getChildCount(); j++) {
                ((LayoutParams) row.getChildAt(j).getLayoutParams()).leftMargin = spacing;
            }
        }
        requestLayout();
    }

    public void setVerticalSpacing(int spacing) {
        for (int i = 1; i < getChildCount(); i++) {
            ((LayoutParams) getChildAt(i).getLayoutParams()).topMargin = spacing;
        }
        requestLayout();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /** With true the delete key sits at the bottom left and OK at the bottom right. */
    public void setSwitchButtons(boolean switched) {
        LayoutParams first = (LayoutParams) lastRow.getChildAt(0).getLayoutParams();
        LayoutParams last = (LayoutParams) lastRow.getChildAt(2).getLayoutParams();
        lastRow.removeView(okButton);
        lastRow.removeView(backButton);
        lastRow.addView(switched ? backButton : okButton, 0, first);
        lastRow.addView(switched ? okButton : backButton, last);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        setDigitsEnabled(password.length() < MAX_DIGITS);
    }

    public void clearPassword() {
        setPassword("");
    }

    public void setButtonsEnabled() {
        for (Button button : allButtons()) {
            button.setEnabled(true);
        }
    }

    public interface Listener {
        void onBackButton();

        void onBackButtonLong();

        void onNumberButton(String password);

        void onOkButton();

        void onOkButtonLong();

        void onStart();
    }
}
