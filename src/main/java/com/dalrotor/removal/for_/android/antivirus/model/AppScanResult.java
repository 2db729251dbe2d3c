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
  
  public String getVirus_name()
  {
    return this.virusName;
  }
  
  public boolean isChecked()
  {
    return this.checked;
  }
  
  public void setAppName(String paramString)
  {
    this.appName = paramString;
  }
  
  public void setChecked(boolean paramBoolean)
  {
    this.checked = paramBoolean;
  }
  
  public void setLastUpDataTime(long paramLong)
  {
    this.lastUpDataTime = paramLong;
  }
  
  public void setMd5(String paramString)
  {
    this.md5 = paramString;
  }
  
  public void setPackageInfo(PackageInfo paramPackageInfo)
  {
    this.packageInfo = paramPackageInfo;
  }
  
  public void setPkgName(String paramString)
  {
    this.pkgName = paramString;
  }
  
  public void setScore(int paramInt)
  {
    this.score = paramInt;
  }
  
  public void setTime(long paramLong)
  {
    this.time = paramLong;
  }
  
  public void setVirus_name(String paramString)
  {
    this.virusName = paramString;
  }
}
