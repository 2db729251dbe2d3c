/*
 * Pairs a title string with an int type through plain getters and setters; nothing is validated
 * and the defaults are null and 0.
 */
package com.dalrotor.removal.for_.android.antivirus.model;

public class ItemInfo
{
  private String title;
  private int type;
  
  public ItemInfo() {}
  
  public String getTitle()
  {
    return this.title;
  }
  
  public int getType()
  {
    return this.type;
  }
  
  public void setTitle(String paramString)
  {
    this.title = paramString;
  }
  
  public void setType(int paramInt)
  {
    this.type = paramInt;
  }
}
