/*
 * Wraps a list of ProcessInfo entries; getContent returns the very list passed in, not a copy.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.ProcessInfo;

import java.util.List;

public class ContentHolder {

	List<ProcessInfo> content= null;
	
    
    public ContentHolder(List<ProcessInfo> content)
    {
    	this.content=content;
    }


	public List<ProcessInfo> getContent() {
		return content;
	}
}
