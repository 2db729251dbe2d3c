/*
 * Keeps the whitelist type in a static field, so each construction replaces the value that every
 * caller of getwhitelisttype sees. The no-argument constructor sets TYPE_ONE.
 */
package com.dalrotor.removal.for_.android.model.event;

public class WhitelistConfig {
	
	private static int whitelistType = 0;
	
	public static int TYPE_ONE = 1;
	public static int TYPE_TWO = 2;
	
	public WhitelistConfig (){
		whitelistType = TYPE_ONE;
	}
	
	public WhitelistConfig(int type){
		whitelistType = type;
	}
	
	public static int getwhitelisttype(){
		return whitelistType;
	}

	
}
