/*
 * Gets an access token from the server's /auth endpoint with a client-credentials POST. The
 * request uses Basic authentication built from the app id and secret, plus platform and device-id
 * headers. The XML reply is parsed and the msg and access_token attributes of its first mct
 * element are read. The token is stored through GeneralDAO only when it is non-empty and msg is
 * AUTHORIZED. It is returned in either case, and any exception makes the result null.
 */
package com.brabedex.parser;

import android.util.Base64;
import android.util.Log;

import com.brabedex.common.CommonUtil;
import com.brabedex.config.CommonStateParams;
import com.brabedex.config.RequestURL;
import com.brabedex.db.GeneralDAO;
import com.brabedex.log.LogHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MctAccessTokenParser 
{
    private static final String TAG = MctAccessTokenParser.class.getSimpleName();
    
    public static final String requestAccessToken(String appId,String secretToken)
    {
        LogHelper.handleLog(Log.DEBUG, TAG, "requestAccessToken()");

    	String accessToken = null;
    	String entityValue = "";
    	try
    	{

    		HttpParams httpParameters = new BasicHttpParams();
    		// 45 seconds each for connecting and for waiting on socket reads, so a stalled server
    		// fails the call after that time instead of blocking the thread.
    		int timeoutConnectionInMilliSec = 45000;
    		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnectionInMilliSec);
    		int timeoutSocketInMilliSec = 45000;
    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocketInMilliSec);
    		HttpClient httpclient = new DefaultHttpClient(httpParameters);
    	
    		HttpPost httppost = new HttpPost(RequestURL.getServer() + "/auth");
    		httppost.setHeader("Host", "magazine-platform.example");
    		String authString = appId + ":" + secretToken;
    		// Standard Basic credentials: appId "a" and secret "b" give "a:b", encoded as "Basic
    		// YTpi". NO_WRAP keeps the Base64 output free of line breaks, which would otherwise
    		// break the header. getBytes uses the platform default charset.
    		String httpPostAuthString = "Basic "+Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
    		httppost.setHeader("Authorization", httpPostAuthString);
    		httppost.setHeader("platform", ""+RequestURL.PLATFORM(GeneralDAO.getIsTablet()));
    		httppost.setHeader("udid", ""+CommonStateParams.macAddr);
    	
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
    		// The body is form-encoded as grant_type=client_credentials.
    		nameValuePairs.add(new BasicNameValuePair("grant_type", "client_credentials"));
    		
    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    	  
    		//Execute and get the response...
    		LogHelper.handleLog(Log.DEBUG, TAG, "Executing httppost with context...");
    		HttpResponse response =httpclient.execute(httppost);

    		if(response!=null)
    		{
    			LogHelper.handleLog(Log.DEBUG, TAG, "  if(response!=null)");
    			
    			LogHelper.handleLog(Log.DEBUG, TAG, "getStatusLine:" + response.getStatusLine());    		    

    			// Reads the whole response body into memory whatever the status line says; a
    			// non-XML error body makes parse throw, and the result is then null.
    			entityValue = EntityUtils.toString(response.getEntity());    

    			LogHelper.handleLog(Log.DEBUG, TAG, " entityValue length:"+((entityValue==null)?0:entityValue.length()));
    			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    			InputSource is = new InputSource();
    			is.setCharacterStream(new StringReader(entityValue));
    			Document doc=null;
    			doc = db.parse(is);
    			if(doc!=null)
    			{
    				// Merges adjacent text nodes so the DOM tree is in a consistent form before
    				// lookup.
    				doc.getDocumentElement().normalize();
    				
    				NodeList nodeListMcts = doc.getElementsByTagName("mct");
                    LogHelper.handleLog(Log.ERROR, TAG, "MCT Nodes:"+nodeListMcts);
                    LogHelper.handleLog(Log.ERROR, TAG, "MCT Nodes length:"+((nodeListMcts==null)?0:nodeListMcts.getLength()));
    				
    				if(nodeListMcts!=null && nodeListMcts.getLength() > 0)
    				{
                    	Element mctNodeElement = (Element) nodeListMcts.item(0);
                        String msg = mctNodeElement.getAttribute("msg");
                        // Assigned before the msg check, so a token with a different msg is still
                        // returned, just not saved.
                        accessToken = mctNodeElement.getAttribute("access_token");
                        if(!CommonUtil.isEmptyString(accessToken) && "AUTHORIZED".equalsIgnoreCase(msg))
                        {
                        	GeneralDAO.saveMctAccessTokenValue(accessToken);
                        }

    				}

    			}

    		}    	
    	}
    	catch(Exception e)
    	{
    		// Resets the result so that a failure after the token was read (for example while
    		// saving it) still reports null.
    		accessToken = null;
    		if(LogHelper.isDebugLoggingEnabled)
    			e.printStackTrace();
    	}
		
		return accessToken;
    }
}
