package com.brabedex.db;

/**
 * The version of each downloaded issue; an issue without one is not downloaded.
 */
public class IssueDAO {

	public static String getIssueVersion(String issueId) {
		return InAppDBSaveManager.fetchString(DBKeys.getKeyForIssueVersion(issueId), null);
	}

	public static void setIssueVersion(String issueId, String version) {
		InAppDBSaveManager.saveString(DBKeys.getKeyForIssueVersion(issueId), version);
	}
}
