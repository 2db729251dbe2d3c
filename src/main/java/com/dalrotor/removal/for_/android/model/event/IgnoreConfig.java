/*
 * Bundles three package-name collections, two lists and a set, with an int of flags, all supplied
 * by the constructor.
 */
package com.dalrotor.removal.for_.android.model.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IgnoreConfig {

	/**
	 * The constructor replaces these empty-collection initializers with its arguments, so a null
	 * argument makes the matching getter return null.
	 */
	private List<String> ignoreCurrPkg = new ArrayList<String>();
	private Set<String> ignoreSysDefPkg = new HashSet<String>();
	private List<String> ignoreUserPkg = new ArrayList<String>();
	
	public static int TYPE_ONE = 1;
	public static int TYPE_TWO = 2;
	
	/**
	 * The constructor stores this value; no getter in the class returns it.
	 */
	private int flags = 0;
	
	public IgnoreConfig(List<String> ignoreCurrPkg, Set<String> ignoreSysDefPkg, List<String> ignoreUserPkg, int flags) {
		this.ignoreCurrPkg = ignoreCurrPkg ;
		this.ignoreSysDefPkg = ignoreSysDefPkg;
		this.ignoreUserPkg = ignoreUserPkg;
		this.flags = flags;
	}
	
	/**
	 * The getters return the stored collections themselves, so a caller that modifies one changes
	 * this config.
	 */
	public List<String> getIgnorecurrpkglist() {
		return ignoreCurrPkg;
	}
	
	public Set<String> getIgnoresysdefpkg() {
		return ignoreSysDefPkg;
	}
	
	public List<String> getIgnoreuserpkg() {
		return ignoreUserPkg;
	}
}
