/*
 * A serializable record of one installed application: its label, package name, PNG icon bytes,
 * system or user type, owning user name and the ad entries matched among its activities.
 * AppManagerUtil fills one per package through the setters and addAd, then AppListAdapter reads it
 * back to draw a list row.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Program implements Serializable,Comparable<Program>{
	public static final String APP_TYPE = "app_type";
	public static final int APP_TYPE_USER = 1;
	public static final int APP_TYPE_SYSTEM = 2;
	public static final int APP_TYPE_ALL = 0;
	private static final long serialVersionUID = 1L;

	private String name; // 程序名
	private String processName; //程序进程名
	private Integer id;
	/**
	 * PNG-encoded bytes; the getter and setter pass the same array with no copy.
	 */
	private byte[] icon; // 程序图标
	/**
	 * Set to APP_TYPE_SYSTEM or APP_TYPE_USER by the scanner. It must be non-null before the
	 * adapter shows this record, because the adapter compares it with an int and so unboxes it.
	 */
	private Integer appType;
	private String username; // 所属用户
	private Integer status;
	/**
	 * No setter replaces this list, so getAdList never returns null and hands callers the live
	 * list rather than a copy.
	 */
	private List<AdModel> adList = new ArrayList<AdModel>();
	private String appSize = "";
	/**
	 * The scanner sets this together with each addAd call, so it is true exactly when adList
	 * gained an entry during the scan.
	 */
	private boolean haveAd;
	private boolean isSelected;
	private boolean changedStatus = false;
	private String displayType = ""; 
	
	/**
	 * Appends with no duplicate check, once for each matching activity.
	 */
	public void addAd(AdModel ad){
		adList.add(ad);
	}
	@Override
	public int compareTo(Program another) {
		return 0;
	}

	public List<AdModel> getAdList() {
		return adList;
	}

	public String getAppSize() {
		return appSize;
	}

	public Integer getAppType() {
		return appType;
	}

	public String getDisplayType() {
		return displayType;
	}

	public byte[] getIcon() {
		return icon;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProcessName() {
		return processName;
	}

	public Integer getStatus() {
		return status;
	}

	public String getUsername() {
		return username;
	}

	public boolean isChangedStatus() {
		return changedStatus;
	}

	public boolean isHaveAd() {
		return haveAd;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public void setAppType(Integer appType) {
		this.appType = appType;
	}

	public void setChangedStatus(boolean changedStatus) {
		this.changedStatus = changedStatus;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public void setHaveAd(boolean haveAd) {
		this.haveAd = haveAd;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
