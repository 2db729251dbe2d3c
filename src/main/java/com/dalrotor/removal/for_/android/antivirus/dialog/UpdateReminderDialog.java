/*
 * Shows a reminder dialog whose two texts are string resources formatted with the given
 * description and virus code, and offers Later and Update buttons. Both buttons log the choice,
 * call the matching ReminderListener method if one is set, and dismiss. The back key is ignored,
 * so a button is the only way out. Update also saves virusCode under "old_virus_code" through
 * PrefsCache before notifying, so the code is stored even when no listener is set.
 */
package com.dalrotor.removal.for_.android.antivirus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.util.EventLogger2;
import com.fentedex.util.prefs.PrefsCache;

public class UpdateReminderDialog
  extends Dialog
{
  private Context context;
  private final String description;
  /**
   * Inserted into the second text and, on Update, written to preferences.
   */
  private final String virusCode;
  private UpdateReminderDialog.ReminderListener listener;
  
  public UpdateReminderDialog(Context context, String description, String virusCode)
  {
    super(context, 2131492885);
    
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.context = context;
    this.description = description;
    this.virusCode = virusCode;
  }
  
  /**
   * Empty, so the back key leaves the dialog open.
   */
  public void onBackPressed() {}
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(2130903221);
    ((TextView)findViewById(2131559336)).setText(this.context.getResources().getString(2131230973, new Object[] { this.description }));
    ((TextView)findViewById(2131559337)).setText(this.context.getResources().getString(2131231165, new Object[] { this.virusCode }));
    findViewById(2131558788).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        EventLogger2.virusDatabaseUpdateReminder("Later");
        if (UpdateReminderDialog.this.listener != null) {
          UpdateReminderDialog.this.listener.onCancelClick();
        }
        UpdateReminderDialog.this.dismiss();
      }
    });
    findViewById(2131558789).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        EventLogger2.virusDatabaseUpdateReminder("Update");
        PrefsCache.put(UpdateReminderDialog.this.context, "old_virus_code", UpdateReminderDialog.this.virusCode);
        if (UpdateReminderDialog.this.listener != null) {
          UpdateReminderDialog.this.listener.onOKClick();
        }
        UpdateReminderDialog.this.dismiss();
      }
    });
  }
  
  public void setListener(UpdateReminderDialog.ReminderListener listener)
  {
    this.listener = listener;
  }
  
  public static abstract interface ReminderListener
  {
    public abstract void onCancelClick();
    
    public abstract void onOKClick();
  }
}
