package com.brabedex.model;

/** An issue update offered by the server: the address of its package and its version. */
public class UpdateList {
	public String updateDownload;
	public String version;
}
