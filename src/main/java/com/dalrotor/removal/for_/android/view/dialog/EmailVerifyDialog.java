/*
 * Asks for an email address twice and checks it before handing it to a listener: OK validates and
 * shows a status icon and message, while cancel hides the keyboard, notifies the listener,
 * dismisses and resets the fields. Two focus listeners swap each field's label and underline so
 * the focused field shows its underline. The views are looked up in onCreate, so initEdit and the
 * click handling only work after the dialog has been created.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.R;

public class EmailVerifyDialog extends Dialog implements View.OnClickListener{
	
	private Context context;
	private EditText emailInput,confirmInput;
	private TextView messageView;
	private EmailListener listener;
	private ImageView statusIcon;
	private View emailLabel,emailUnderline,confirmLabel,confirmUnderline;
	
	public interface EmailListener {
		public void OkBtn(String str);
		public void CancelBtn();
	}
	
	public EmailVerifyDialog(Context context) {
		super(context, R.style.dialog_enter_animation);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		this.context = context;
	}
	
	public void setListener(EmailListener l){
		listener = l;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_email_verify);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		//cancel button
		findViewById(R.id.cancel_op).setOnClickListener(this);
		emailLabel = findViewById(R.id.email_label);
		emailUnderline = findViewById(R.id.email_underline);
		confirmLabel = findViewById(R.id.confirm_label);
		confirmUnderline = findViewById(R.id.confirm_underline);
		statusIcon = (ImageView) findViewById(R.id.status_icon);
		emailInput = (EditText)findViewById(R.id.et_email);
		confirmInput = (EditText)findViewById(R.id.et_confirm);
		// hasFocus is ignored, so this applies the email-focused layout whenever the field gains
		// or loses focus; the confirm field's listener applies the mirror layout.
		emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				emailLabel.setVisibility(View.GONE);
				emailUnderline.setVisibility(View.VISIBLE);
				confirmLabel.setVisibility(View.VISIBLE);
				confirmUnderline.setVisibility(View.GONE);
			}
		});
		confirmInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				confirmLabel.setVisibility(View.GONE);
				confirmUnderline.setVisibility(View.VISIBLE);
				emailLabel.setVisibility(View.VISIBLE);
				emailUnderline.setVisibility(View.GONE);
			}
		});
		messageView = (TextView)findViewById(R.id.message_view);
	}

	/**
	 * Hides the soft keyboard for both fields; before onCreate the fields are null and this does
	 * nothing.
	 */
	public void closeInput(){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(emailInput != null && confirmInput != null){
			imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(confirmInput.getWindowToken(), 0);
		}
	}
	
	public EditText getEd_enter_email() {
		return emailInput;
	}
	
	/**
	 * Clears both fields, hides the status icon, and restores the grey hint and the email-focused
	 * label layout; it needs the views from onCreate.
	 */
	public void initEdit(){
		emailInput.requestFocus();
		emailInput.setText("");
		confirmInput.setText("");
		statusIcon.setVisibility(View.GONE);
		messageView.setText(R.string.dialog_email_hint);
		messageView.setTextColor(context.getResources().getColor(R.color.gray65));
		emailLabel.setVisibility(View.GONE);
		confirmLabel.setVisibility(View.VISIBLE);
		emailUnderline.setVisibility(View.VISIBLE);
		confirmUnderline.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
            String email = emailInput.getText().toString();
            String confirmEmail = confirmInput.getText().toString();
            // The first entry must be non-empty and pass ViewUtils.isEmail before the two entries
            // are compared; e.g. entries that pass the check but differ by one character get the
            // mismatch message, and an empty first entry gets the error message whatever the
            // second holds.
            if (email!=null&&!TextUtils.isEmpty(email)&&ViewUtils.isEmail(email)) {
				if(email.equals(confirmEmail)){
					statusIcon.setImageResource(R.drawable.dialog_icon_done);
					statusIcon.setVisibility(View.VISIBLE);
					messageView.setTextColor(context.getResources().getColor(R.color.cyan));
					messageView.setText(R.string.dialog_email_ok);
					// On success the dialog stays open; closing it is left to the listener or the
					// cancel button.
					if (listener != null) {
						listener.OkBtn(confirmEmail);
					}
				}else{
					statusIcon.setImageResource(R.drawable.dialog_icon_error);
					statusIcon.setVisibility(View.VISIBLE);
					messageView.setTextColor(Color.RED);
					messageView.setText(R.string.dialog_email_notmatchhint);
				}
			}
            else{
            	statusIcon.setImageResource(R.drawable.dialog_icon_error);
				statusIcon.setVisibility(View.VISIBLE);
				messageView.setTextColor(Color.RED);
				messageView.setText(R.string.dialog_email_errorhint);
            }
			break;
		case R.id.cancel_op:
			closeInput();
			if (listener != null) {
				listener.CancelBtn();
			}
			dismiss();
			// initEdit runs after dismiss, so the next show starts with empty fields and the hint
			// text.
			initEdit();
			break;
		default:
			break;
		}
		
	}
}
