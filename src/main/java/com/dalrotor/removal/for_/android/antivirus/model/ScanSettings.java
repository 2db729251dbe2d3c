/*
 * Mutable settings record with public fields that default to 0, false, empty text and position 0.
 */
package com.dalrotor.removal.for_.android.antivirus.model;

public class ScanSettings
{
  public int checkState = 0;
  public boolean selected = false;
  public String text = "";
  public int position = 0;
  
  public ScanSettings() {}
}
