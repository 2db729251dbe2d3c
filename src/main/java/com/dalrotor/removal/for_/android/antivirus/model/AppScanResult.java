/*
 * Holds one app's scan data: names, package, detected virus name, MD5 string, two timestamps, a
 * score, the PackageInfo and a checked flag. It is a plain bean with a no-argument constructor and
 * a getter and setter per field. Nothing is validated, so unset strings and PackageInfo are null,
 * numbers are 0 and checked is false. ScanResultModel and VirusItemListBase use it as their
 * element type.
 */
package com.dalrotor.removal.for_.android.antivirus.model;

import android.content.pm.PackageInfo;

public class AppScanResult
{
  private String appName;
  private String pkgName;
  private String virusName;
  private boolean checked;
  private String md5;
  private long time;
  private int score;
  private PackageInfo packageInfo;
  private long lastUpDataTime;
  
  public AppScanResult() {}
  
  public String getAppName()
  {
    return this.appName;
  }
  
  public long getLastUpDataTime()
  {
    return this.lastUpDataTime;
  }
  
  public String getMd5()
  {
    return this.md5;
  }
  
  public PackageInfo getPackageInfo()
  {
    return this.packageInfo;
  }
  
  public String getPkgName()
  {
    return this.pkgName;
  }
  
  public int getScore()
  {
    return this.score;
  }
  
  public long getTime()
  {
    return this.time;
  }
  
  /**
   * The virus name accessors use the underscored property name virus_name while the field is
   * virusName.
   */
  public String getVirus_name()
  {
    return this.virusName;
  }
  
  public boolean isChecked()
  {
    return this.checked;
  }
  
  public void setAppName(String appName)
  {
    this.appName = appName;
  }
  
  public void setChecked(boolean checked)
  {
    this.checked = checked;
  }
  
  public void setLastUpDataTime(long lastUpDataTime)
  {
    this.lastUpDataTime = lastUpDataTime;
  }
  
  public void setMd5(String md5)
  {
    this.md5 = md5;
  }
  
  public void setPackageInfo(PackageInfo packageInfo)
  {
    this.packageInfo = packageInfo;
  }
  
  public void setPkgName(String pkgName)
  {
    this.pkgName = pkgName;
  }
  
  public void setScore(int score)
  {
    this.score = score;
  }
  
  public void setTime(long time)
  {
    this.time = time;
  }
  
  public void setVirus_name(String virusName)
  {
    this.virusName = virusName;
  }
}
