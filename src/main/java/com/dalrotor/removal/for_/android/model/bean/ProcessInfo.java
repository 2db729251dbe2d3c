/*
 * Describes one running process: its pid, process name, package name, memory, cpu figure,
 * systemProcess and whiteProcess flags, and two cpu time counters. Most fields are package-private
 * and are read and written through getters and setters with a Process_ prefix.
 */
package com.dalrotor.removal.for_.android.model.bean;

public final class ProcessInfo {

	/**
	 * -1 marks a pid that was never set, since real process ids are positive.
	 */
	int pid = -1;
	String name = "";
	String pkgName = "";
	long mem = 0;
	float cpu = 0;
	boolean systemProcess = false;
	boolean whiteProcess = false;
	/**
	 * totalCpuTime and appCpuTime are public and also have setters; no method here derives cpu
	 * from them.
	 */
	public long totalCpuTime = 0;
	public long appCpuTime = 0;

	@Override
	public String toString() {
		// Shows only the package and cpu. For example, pkgName "com.example" with cpu 2.5f gives
		// "packagename:com.example", a newline, then "Cpu:2.5".
		return "packagename:" + pkgName + "\nCpu:" + cpu;
	}

	boolean killable = false;

	/**
	 * @return the isSystemProcess
	 */
	public boolean getIsSystemProcess() {
		return systemProcess;
	}

	public boolean getIsWhiteProcess() {
		return whiteProcess;
	}

	public float getProcess_Cpu() {
		return cpu;
	}

	public long getProcess_Mem() {
		return mem;
	}

	public String getProcess_Name() {
		return name;
	}

	public String getProcess_PackgeName() {

		return pkgName;
	}

	public int getProcess_id() {
		return pid;
	}

	public void setIsSystemProcess(boolean systemProcess) {
		this.systemProcess = systemProcess;
	}

	public void setIsWhiteProcess(boolean whiteProcess) {
		this.whiteProcess = whiteProcess;
	}

	public void setProcess_Cpu(float cpu) {
		this.cpu = cpu;
	}

	public void setProcess_Mem(long mem) {
		this.mem = mem;
	}

	public void setProcess_Name(String processName) {
		this.name = processName;
	}

	public void setProcess_PackgeName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setProcess_id(int pid) {
		this.pid = pid;
	}

	/**
	 * @param totalTime
	 *            the totalTime to set
	 */
	public void setTotalCpuTime(long totalTime) {
		this.totalCpuTime = totalTime;
	}

	/**
	 * @param appTime
	 *            the appTime to set
	 */
	public void setAppCpuTime(long appTime) {
		this.appCpuTime = appTime;
	}

}
