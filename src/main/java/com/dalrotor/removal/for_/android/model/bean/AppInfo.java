/*
 * Holds an app's label, version name and package name, and orders instances by label.
 */
package com.dalrotor.removal.for_.android.model.bean;

/*使用Comparable实现泛型方法排序*/
public class AppInfo implements Comparable<AppInfo>{
	private String appLabel;
	private String versionName;
	private String pkgName;

	@Override
	public int compareTo(AppInfo ai) {
		// Returns 0 when this label, the other item or its label is null, so such items count as
		// equal. Otherwise String.compareTo orders case-sensitively by char code, so "Apple" sorts
		// before "apple", which sorts before "banana".
		if (appLabel==null||ai==null|| ai.getAppLable()==null)return 0;
		return appLabel.compareTo(ai.getAppLable());
	}
	public String getAppLable() {
		return appLabel;
	}
	public String getPkgName() {
		return pkgName;
	}
	
	public String getVersionName() {
		return versionName;
	}
	public void setAppLable(String appLable) {
		this.appLabel = appLable;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
