package com.brabedex.db;

import com.brabedex.model.PcdDESSignInDetail;
import com.brabedex.model.PcdDESSignInInfo;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DES state of the PCD fulfillment house: the reader's sign-in details, kept as JSON
 * ({"users":[{"key","value","type"}],"downloads":[...]}), and the downloads registered with DES.
 */
public class PcdDesDBManager {

	public static PcdDESSignInInfo getDesSignInInfo() {
		final String json = InAppDBSaveManager.fetchString(DBKeys.DES_SIGN_IN_INFO, null);
		if (json == null) {
			return null;
		}
		try {
			final JSONObject object = new JSONObject(json);
			final PcdDESSignInInfo info = new PcdDESSignInInfo();
			info.users = getDetails(object.optJSONArray("users"));
			info.downloads = getDetails(object.optJSONArray("downloads"));
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	private static Vector<PcdDESSignInDetail> getDetails(JSONArray array) throws JSONException {
		if (array == null) {
			return null;
		}
		final Vector<PcdDESSignInDetail> details = new Vector<PcdDESSignInDetail>();
		for (int i = 0; i < array.length(); i++) {
			final JSONObject item = array.getJSONObject(i);
			final PcdDESSignInDetail detail = new PcdDESSignInDetail();
			detail.key = item.getString("key");
			detail.value = item.optString("value");
			detail.type = item.optString("type");
			details.add(detail);
		}
		return details;
	}

	public static void saveIssueDownloadedStateRegisteredWithDESServer(String issueId, boolean isRegistered) {
		InAppDBSaveManager.saveBoolean(DBKeys.getKeyForDesIssueDownloaded(issueId), isRegistered);
	}
}
