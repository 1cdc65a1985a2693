package com.brabedex.model;

/** One parameter of a DES request: its key, value and type (e.g. "IssueId"). */
public class PcdDESSignInDetail {
	public String key;
	public String value;
	public String type;
}
