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
  private int checkedIndex;
  private SingleChoiceDialog.ChoiceListener listener;
  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
  {
    public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
    {
      SingleChoiceDialog.this.checkedIndex = paramAnonymousInt;
      SingleChoiceDialog.this.adapter.setCheckedIndex(SingleChoiceDialog.this.checkedIndex);
      SingleChoiceDialog.this.adapter.notifyDataSetChanged();
      if (SingleChoiceDialog.this.listener != null) {
        SingleChoiceDialog.this.listener.changePW(paramAnonymousInt);
      }
      SingleChoiceDialog.this.checkedIndex = paramAnonymousInt;
    }
  };
  
  public SingleChoiceDialog(Context paramContext, CharSequence[] paramArrayOfCharSequence1, CharSequence[] paramArrayOfCharSequence2, int paramInt, String paramString)
  {
    super(paramContext, 2131492885);
    
    getWindow().setBackgroundDrawableResource(17170445);
    this.context = paramContext;
    this.titles = new ArrayList();
    int j = paramArrayOfCharSequence1.length;
    for (int m = 0; m < j; m++) {
      this.titles.add(paramArrayOfCharSequence1[m]);
    }
    this.subTitles = new ArrayList();
    if (paramArrayOfCharSequence2 != null)
    {
      int n = paramArrayOfCharSequence2.length;
      for (int m = 0; m < n; m++) {
        this.subTitles.add(paramArrayOfCharSequence2[m]);
      }
    }
    this.title = paramString;
    this.checkedIndex = paramInt;
  }
  
  public void onBackPressed() {}
  
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.viewUtils = new ViewHelper();
    setContentView(2130903189);
    ListView listView = (ListView)findViewById(2131559205);
    this.adapter = new SingleChoiceDialog.ChoiceAdapter(this.context, this.titles, this.subTitles, this.checkedIndex);
    listView.setAdapter(this.adapter);
    ((TextView)findViewById(2131559204)).setText(this.title);
    listView.setOnItemClickListener(this.itemClickListener);
    this.viewUtils.setListViewHeightBasedOnChildrenNumber(listView, 8);
    findViewById(2131558711).setVisibility(0);
    findViewById(2131558788).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        EventLogger2.virusDatabaseUpdateReminderFrequency(-1);
        if (SingleChoiceDialog.this.listener != null) {
          SingleChoiceDialog.this.listener.onCancelClick(SingleChoiceDialog.this.checkedIndex);
        }
        SingleChoiceDialog.this.dismiss();
      }
    });
    findViewById(2131558789).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        EventLogger2.virusDatabaseUpdateReminderFrequency(SingleChoiceDialog.this.checkedIndex);
        if (SingleChoiceDialog.this.listener != null) {
          SingleChoiceDialog.this.listener.onOKClick(SingleChoiceDialog.this.checkedIndex);
        }
        SingleChoiceDialog.this.dismiss();
      }
    });
  }
  
  public void setListener(SingleChoiceDialog.ChoiceListener paramChoiceListener)
  {
    this.listener = paramChoiceListener;
  }
  
  public static class ChoiceAdapter
    extends BaseAdapter
  {
    private Context context;
    private List<CharSequence> titles;
    private List<CharSequence> subTitles;
    private int checkedIndex = 0;
    
    public ChoiceAdapter(Context paramContext, List<CharSequence> paramList1, List<CharSequence> paramList2, int paramInt)
    {
      this.context = paramContext;
      this.titles = paramList1;
      this.subTitles = paramList2;
      this.checkedIndex = paramInt;
    }
    
    public int getCount()
    {
      return this.titles.size();
    }
    
    public Object getItem(int paramInt)
    {
      return null;
    }
    
    public long getItemId(int paramInt)
    {
      return 0L;
    }
    
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      CharSequence titleText;
      if ((this.titles != null) && (this.titles.size() > paramInt)) {
        titleText = (CharSequence)this.titles.get(paramInt);
      } else {
        titleText = null;
      }
      CharSequence localObject;
      if ((this.subTitles != null) && (this.subTitles.size() > paramInt)) {
        localObject = (CharSequence)this.subTitles.get(paramInt);
      } else {
        localObject = null;
      }
      if (paramView == null) {
        paramView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(2130903407, null);
      }
      TextView localTextView = (TextView)paramView.findViewById(2131559675);
      if (titleText == null) {
        localTextView.setVisibility(8);
      } else {
        localTextView.setText(titleText);
      }
      localTextView = (TextView)paramView.findViewById(2131559676);
      if (localObject == null) {
        localTextView.setVisibility(8);
      } else {
        localTextView.setText(localObject);
      }
      ImageView checkView = (ImageView)paramView.findViewById(2131559677);
      if (paramInt == this.checkedIndex) {
        checkView.setImageResource(2130837955);
      } else {
        checkView.setImageResource(2130837956);
      }
      return paramView;
    }
    
    public void setCheckedIndex(int paramInt)
    {
      this.checkedIndex = paramInt;
    }
  }
  
  public static abstract interface ChoiceListener
  {
    public abstract void changePW(int paramInt);
    
    public abstract void onCancelClick(int paramInt);
    
    public abstract void onOKClick(int paramInt);
  }
}
