/*
 * Shows a titled list dialog where the user picks one row, marked by a check image, and confirms
 * with OK or Cancel. The constructor copies the title and subtitle arrays into lists that onCreate
 * hands to ChoiceAdapter, which keeps those same list objects. Each row tap updates checkedIndex,
 * redraws the list and calls ChoiceListener.changePW at once. Each button logs an event, passes
 * the current index to onOKClick or onCancelClick, and dismisses. setListener may be called at any
 * time, since every callback checks the listener for null first.
 */
package com.dalrotor.removal.for_.android.antivirus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.util.EventLogger2;
import com.fentedex.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialog
  extends Dialog
{
  private SingleChoiceDialog.ChoiceAdapter adapter;
  private ViewHelper viewUtils;
  private Context context;
  private String title;
  private List<CharSequence> titles;
  private List<CharSequence> subTitles;
  /**
   * Selected row: starts at the constructor value and is overwritten on each tap, so Cancel also
   * reports the last tapped row, not the initial one.
   */
  private int checkedIndex;
  private SingleChoiceDialog.ChoiceListener listener;
  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
  {
    // Tapping row 3 sets checkedIndex to 3 and passes it to the adapter before
    // notifyDataSetChanged, so the redraw moves the check image to that row.
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      SingleChoiceDialog.this.checkedIndex = position;
      SingleChoiceDialog.this.adapter.setCheckedIndex(SingleChoiceDialog.this.checkedIndex);
      SingleChoiceDialog.this.adapter.notifyDataSetChanged();
      if (SingleChoiceDialog.this.listener != null) {
        SingleChoiceDialog.this.listener.changePW(position);
      }
      SingleChoiceDialog.this.checkedIndex = position;
    }
  };
  
  /**
   * titles must be non-null and its length sets the row count; subtitles may be null or shorter,
   * and rows without one show no subtitle.
   */
  public SingleChoiceDialog(Context context, CharSequence[] titles, CharSequence[] subtitles, int checkedIndex, String title)
  {
    super(context, 2131492885);
    
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.context = context;
    this.titles = new ArrayList();
    int titleCount = titles.length;
    for (int i = 0; i < titleCount; i++) {
      this.titles.add(titles[i]);
    }
    this.subTitles = new ArrayList();
    if (subtitles != null)
    {
      int subtitleCount = subtitles.length;
      for (int i = 0; i < subtitleCount; i++) {
        this.subTitles.add(subtitles[i]);
      }
    }
    this.title = title;
    this.checkedIndex = checkedIndex;
  }
  
  /**
   * Empty, so the back key leaves the dialog open; only the two buttons dismiss it.
   */
  public void onBackPressed() {}
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.viewUtils = new ViewHelper();
    setContentView(2130903189);
    ListView listView = (ListView)findViewById(2131559205);
    this.adapter = new SingleChoiceDialog.ChoiceAdapter(this.context, this.titles, this.subTitles, this.checkedIndex);
    listView.setAdapter(this.adapter);
    ((TextView)findViewById(2131559204)).setText(this.title);
    listView.setOnItemClickListener(this.itemClickListener);
    this.viewUtils.setListViewHeightBasedOnChildrenNumber(listView, 8);
    findViewById(2131558711).setVisibility(View.VISIBLE);
    findViewById(2131558788).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Cancel logs -1 instead of the index, so the logged value tells a cancel apart from any
        // chosen row, while the listener still gets the current index.
        EventLogger2.virusDatabaseUpdateReminderFrequency(-1);
        if (SingleChoiceDialog.this.listener != null) {
          SingleChoiceDialog.this.listener.onCancelClick(SingleChoiceDialog.this.checkedIndex);
        }
        SingleChoiceDialog.this.dismiss();
      }
    });
    findViewById(2131558789).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        EventLogger2.virusDatabaseUpdateReminderFrequency(SingleChoiceDialog.this.checkedIndex);
        if (SingleChoiceDialog.this.listener != null) {
          SingleChoiceDialog.this.listener.onOKClick(SingleChoiceDialog.this.checkedIndex);
        }
        SingleChoiceDialog.this.dismiss();
      }
    });
  }
  
  public void setListener(SingleChoiceDialog.ChoiceListener listener)
  {
    this.listener = listener;
  }
  
  /**
   * Renders each title and subtitle pair, with the checked image on the row whose position equals
   * checkedIndex; an index outside 0..count-1 leaves every row unchecked.
   */
  public static class ChoiceAdapter
    extends BaseAdapter
  {
    private Context context;
    private List<CharSequence> titles;
    private List<CharSequence> subTitles;
    private int checkedIndex = 0;
    
    public ChoiceAdapter(Context context, List<CharSequence> titles, List<CharSequence> subTitles, int checkedIndex)
    {
      this.context = context;
      this.titles = titles;
      this.subTitles = subTitles;
      this.checkedIndex = checkedIndex;
    }
    
    public int getCount()
    {
      return this.titles.size();
    }
    
    /**
     * No item objects or ids are exposed; the dialog's click listener works from the position
     * alone.
     */
    public Object getItem(int position)
    {
      return null;
    }
    
    public long getItemId(int position)
    {
      return 0L;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
      CharSequence titleText;
      if ((this.titles != null) && (this.titles.size() > position)) {
        titleText = this.titles.get(position);
      } else {
        titleText = null;
      }
      CharSequence subtitleText;
      // Example: with three titles and two subtitles, row 2 gets a null subtitle and its subtitle
      // view is hidden.
      if ((this.subTitles != null) && (this.subTitles.size() > position)) {
        subtitleText = this.subTitles.get(position);
      } else {
        subtitleText = null;
      }
      if (convertView == null) {
        convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2130903407, null);
      }
      TextView titleView = (TextView)convertView.findViewById(2131559675);
      if (titleText == null) {
        titleView.setVisibility(View.GONE);
      } else {
        titleView.setText(titleText);
      }
      TextView subtitleView = (TextView)convertView.findViewById(2131559676);
      if (subtitleText == null) {
        subtitleView.setVisibility(View.GONE);
      } else {
        subtitleView.setText(subtitleText);
      }
      ImageView checkView = (ImageView)convertView.findViewById(2131559677);
      // For checkedIndex 1 in a three-row list, row 1 gets the checked image and rows 0 and 2 get
      // the other image.
      if (position == this.checkedIndex) {
        checkView.setImageResource(2130837955);
      } else {
        checkView.setImageResource(2130837956);
      }
      return convertView;
    }
    
    public void setCheckedIndex(int checkedIndex)
    {
      this.checkedIndex = checkedIndex;
    }
  }
  
  /**
   * changePW fires on every row tap before any button is pressed; onCancelClick and onOKClick fire
   * from the buttons just before dismissal.
   */
  public static abstract interface ChoiceListener
  {
    public abstract void changePW(int position);
    
    public abstract void onCancelClick(int checkedIndex);
    
    public abstract void onOKClick(int checkedIndex);
  }
}
