/*
 * Returns a new one-element list holding a single path string on every call, so callers may change
 * it.
 */
package com.dalrotor.removal.for_.android.common;

import java.util.ArrayList;
import java.util.List;

public class ApkWhiteList {
	public static List<String> getWhiteListforApk() {
		List<String> whiteList = new ArrayList<>();
		whiteList.add("/lionbackup");
		return whiteList;
	}
}
