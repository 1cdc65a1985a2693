/*
 * Holds the magazine's issues in order; PostInAppPurchaseManager iterates vIssue.
 */
package com.brabedex.model;

import java.util.Vector;

public class Issues {
	public Vector<Issue> vIssue = new Vector<Issue>();
}
