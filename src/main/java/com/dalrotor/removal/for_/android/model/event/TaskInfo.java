/*
 * Describes a task either by a pid and type code, or by a copied list whose element type depends
 * on the type code.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

import java.util.ArrayList;
import java.util.List;

public class TaskInfo {

	/**
	 * packageName and clip have no setter or constructor argument, so they keep their initial
	 * values.
	 */
	private int pid=0;
	private String packageName ="";
	private boolean clip = false;
	int type = 0;
	
	List<AppInfo2> tasklist;
	List<String> stringTasklist;
	public TaskInfo(int pid, int type)
	{
		this.pid = pid;
		this.type = type;
	}
	
	
	/**
	 * Type 3 copies the raw list into stringTasklist, and type 1 copies it into tasklist. Any
	 * other type stores only the code and leaves both lists null. The copy is unchecked, so a
	 * wrong element type shows up only when an element is read.
	 */
	public TaskInfo(List tasklist,int type){
		
		switch (type){
		case 3:this.stringTasklist=new ArrayList<String>(tasklist);break;
		case 1:this.tasklist=new ArrayList<AppInfo2>(tasklist);break;
		}
		
		this.type=type;
	}
	
    
  public String getPackagename()
  {
	  return packageName;
  }
  
  public List<AppInfo2> getTasklist(){
	  return tasklist;
  }
	public int getType(){
		return type;
	}
	
	public int getpid()
	{
		return pid;
	}
	
	public List<String> getsTasklist(){
		return stringTasklist;
	}
	
    public boolean isClip()
    {
    	return clip;
    }
}
