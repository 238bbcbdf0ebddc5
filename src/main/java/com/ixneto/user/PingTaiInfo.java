package com.ixneto.user;

/**
 * One share target: its name and the id of its icon.
 */
public class PingTaiInfo {
	private String name;
	private int iconID;

	public PingTaiInfo(String name, int iconID) {
		this.name = name;
		this.iconID = iconID;
	}
	public String getName(){return name;}
	public int getIconID(){return iconID;}
}
