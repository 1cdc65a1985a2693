package com.brabedex.model;

/** The available-issue list of the magazine. */
public class Mag {
	public Issues issues;
}
