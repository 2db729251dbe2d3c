/*
 * A mutable holder for two strings, a vendor and a renderer, both null until their setters are
 * called.
 */
package com.dalrotor.removal.for_.android.model.event;

public class GpuInfo {

	String vendor;
	String renderer;
	
	public String getRenderer() {
		return renderer;
	}
	public String getVendor() {
		return vendor;
	}

	public void setRenderer(String renderer) {
		this.renderer = renderer;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
}
