/*
 * Background task that tells the server a given issue has been downloaded. It builds a GET URL
 * from fixed operation fields, then the stored sign-in user key/value pairs, then the stored
 * download pairs with any IssueId-type entry set to the requested issue. If the XML reply contains
 * a success element, the issue is recorded as registered through PcdDesDBManager. The pre- and
 * post-execute hooks only log.
 */
package com.brabedex.parser;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brabedex.common.CommonUtil;
import com.brabedex.config.CommonStateParams;
import com.brabedex.config.RequestURL;
import com.brabedex.db.GeneralDAO;
import com.brabedex.db.PcdDesDBManager;
import com.brabedex.log.LogHelper;
import com.brabedex.model.PcdDESSignInDetail;
import com.brabedex.model.PcdDESSignInInfo;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class PcdDESTrackDownloadedIssue extends AsyncTask<String, Void, Void> {
	private static final String TAG =PcdDESTrackDownloadedIssue.class.getSimpleName();

	@Override 
	protected void onPreExecute() {
		
		LogHelper.handleLog(Log.DEBUG, TAG,"MyDESSignIn3.onPreExecute()");

	}

	@Override
	protected Void doInBackground(String... params) {
		String requestingIssueID="";
		// Only the first argument is used, as the issue id.
		if(params!=null)
			requestingIssueID = params[0];
		LogHelper.handleLog(Log.DEBUG, TAG,"doInBackground(), DES 3rd Req for issue id:"+requestingIssueID);

		String strUrl = RequestURL.getServer()+"/mobile.do?"+
				   "op="+"entitlementIssueDownloaded"+
				   "&fulfillmentHouse="+"PCD"
				   +"&udid="+CommonStateParams.macAddr
				   +"&platform="+RequestURL.PLATFORM(GeneralDAO.getIsTablet())
		           
		;

			// Checked after the base URL is built; an empty id sends nothing and records nothing.
			if(CommonUtil.isEmptyString(requestingIssueID))
			{
				LogHelper.handleLog(Log.WARN, TAG,"doInBackground(), Requesting issue id is null!So not sending DES 3rd request ");
				return null;
			}

		PcdDESSignInInfo desSignInInfo = PcdDesDBManager.getDesSignInInfo();
		
		// Stored user credentials are required; the download pairs below are optional.
		if(desSignInInfo==null||desSignInInfo.users==null  )
		{
			LogHelper.handleLog(Log.WARN, TAG,"doInBackground(), No DES 'sign in info'/'users' found!So not sending DES 3rd request ");
			return null;
		}
		for(PcdDESSignInDetail detailObj:desSignInInfo.users)
		{
			// Only the values are URI-encoded; keys are appended as stored.
			strUrl+="&"+detailObj.key+"="+Uri.encode(detailObj.value);
		}
		
		strUrl+="&"+"pubId"+"="+"YOUR_PUB_ID";
		
		
		if(desSignInInfo!=null&&desSignInInfo.downloads!=null)
		{
			for(PcdDESSignInDetail detailObj:desSignInInfo.downloads)
			{
				// Overwrites the value on the IssueId-type entry itself, so the URL carries the
				// issue being reported rather than a previously stored one.
				if(detailObj.type.equalsIgnoreCase("IssueId"))
					detailObj.value=requestingIssueID;

				strUrl+="&"+detailObj.key+"="+Uri.encode(detailObj.value);
			}
		}


		HttpURLConnection urlConnection = null;
		try{
			LogHelper.handleLog(Log.DEBUG, TAG,"MyDESSignIn3.doInBackground(),Sending DES 3rd request,url:"+strUrl);
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			if(urlConnection==null)
				return null;
			// Sends the request and waits for the status; the status code is not examined, and the
			// body is parsed either way.
			urlConnection.getResponseCode();

		    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		       
		    Document doc=db.parse(urlConnection.getInputStream());
		    LogHelper.handleLog(Log.DEBUG, TAG,"doInBackground(),Sending DES 3rd request seems successful!,Verifying response now..");
			if(doc!=null){
				NodeList successNodes = doc.getElementsByTagName("success");
				// Only the presence of a success element counts; any other reply, or an exception,
				// leaves the issue unrecorded.
				if(successNodes!=null&&successNodes.getLength()>0)
				{
					LogHelper.handleLog(Log.DEBUG, TAG,"MyDESSignIn3.doInBackground(),DES 3rd request's response has success tag!");
					PcdDesDBManager.saveIssueDownloadedStateRegisteredWithDESServer(requestingIssueID,true);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the connection whether parsing succeeded or threw.
			if(urlConnection!=null)
				urlConnection.disconnect();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		LogHelper.handleLog(Log.DEBUG, TAG,"MyDESSignIn3.onPostExecute()");

	}



}
