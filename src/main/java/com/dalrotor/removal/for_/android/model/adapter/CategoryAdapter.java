/*
 * Presents several inner adapters as one sectioned list, where each category adds a title row
 * followed by its inner adapter's rows. Every position lookup walks the categories in insertion
 * order and subtracts each section's size until the position falls inside one. View types are
 * offset the same way: type 0 is for titles and each category gets its own range, so a recycled
 * view only goes back to the adapter that made it. addCategory and clearData change the categories
 * without calling notifyDataSetChanged.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

  private List<TitledAdapter> categories = new ArrayList<TitledAdapter>();
  private Context context;

  public CategoryAdapter(Context context) {
    this.context = context;
  }

  public void addCategory(String title, Adapter adapter) {
    categories.add(new TitledAdapter(title, adapter));
  }

  public void clearData() {
    categories.clear();
  }

  /**
   * Returns the live list, so changes made through it alter what the adapter shows.
   */
  public List<TitledAdapter> getContent() {
    return categories;
  }

  @Override
  public int getCount() {
    // every category takes one extra row for its title
    int total = 0;
    for (TitledAdapter category : categories)
      total += category.getAdapter().getCount() + 1;
    return total;
  }

  @Override
  public Object getItem(int position) {
    // Example with sections of 3 and 2 items: position 0 is the first title and positions 1 to 3
    // map to inner items 0 to 2. Position 5 becomes 1 after subtracting the first section's size
    // of 4, which is inner item 0 of the second category. A position past the last section gives
    // null.
    for (TitledAdapter category : categories) {
      if (position == 0)
        return category;
      
      int size = category.getAdapter().getCount() + 1;
      if (position < size)
        return (category.getAdapter().getItem(position - 1));
      
      position -= size;
    }
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // type 0 is the title row, the inner adapters' types follow
    int type = 1;
    for (TitledAdapter category : categories) {
      if (position == 0)
        return 0;
      
      int size = category.getAdapter().getCount() + 1;
      if (position < size)
        return type + category.getAdapter().getItemViewType(position - 1);
      
      position -= size;
      // Each later category's types start after all types of the categories before it, e.g. if the
      // first inner adapter has 2 types, the second one's type 0 becomes 3.
      type += category.getAdapter().getViewTypeCount();
    }
    return (-1);
  }

  protected View getTitleView(String title, int index, View convertView, ViewGroup parent) {
    View convertView1;

    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView1 = inflater.inflate(2130903267, null);
      TextView titleText = (TextView) convertView1.findViewById(R.id.text);
      titleText.setText(title);
    }else{
      // A recycled title row keeps its inflated layout and only gets the new title text.
      convertView1 = convertView;
      TextView titleText = (TextView) convertView1.findViewById(R.id.text);
      titleText.setText(title);
    }
    return convertView1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    int index = 0;
    for (TitledAdapter category : categories) {
      if (position == 0)
        return (getTitleView(category.getTitle(), index, convertView, parent));

      int size = category.getAdapter().getCount() + 1;
      // Titles and each category have separate view types, so the list hands in a convertView made
      // for this same type, and it can go straight to the inner adapter or to getTitleView.
      if (position < size)
        return category.getAdapter().getView(position - 1, convertView, parent);

      position -= size;
      index++;
    }
    return null;
  }

  @Override
  public int getViewTypeCount() {
    // One type for title rows plus each inner adapter's own count, matching the offsets built in
    // getItemViewType.
    int total = 1;
    for (TitledAdapter category : categories)
      total += category.getAdapter().getViewTypeCount();
    return total;
  }
}
