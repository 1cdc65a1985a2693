package com.brabedex.model;

/** An available issue; an empty purchaseid marks a free issue. */
public class Issue {
	public String id;
	public String purchaseid;
	public String title;
	/** Publication time in seconds (UNIX_TIME). */
	public long date;
	public String version;
}
