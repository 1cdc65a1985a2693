/*
 * Worker thread that asks the server whether a stored issue has an update. It looks up the issue's
 * local XML version, builds a checkUpdate URL from it, and parses the reply with
 * UpdateIssueParser. The listener is called on this worker thread, and only when an update
 * download is present.
 */
package com.brabedex.parser;

import android.util.Log;

import com.brabedex.common.CommonUtil;
import com.brabedex.config.CommonStateParams;
import com.brabedex.config.RequestURL;
import com.brabedex.db.GeneralDAO;
import com.brabedex.db.IssueDAO;
import com.brabedex.log.LogHelper;
import com.brabedex.model.UpdateList;

public class MyIssueUpdateCheckThread extends Thread{
	
    private static final String TAG =MyIssueUpdateCheckThread.class.getSimpleName();
    private String mIssueId=null;
    private IIssueUpdateCheckCallbacks mListener=null;
	
	public MyIssueUpdateCheckThread(String issueId,IIssueUpdateCheckCallbacks listener)
    {
		
		mIssueId= issueId;
		mListener=listener;

    }
    @Override
    public void run()
    {
        LogHelper.handleLog(Log.DEBUG, TAG, "run()");

        String xmlVer = IssueDAO.getIssueVersion(mIssueId);
        
        // The placeholder numbers follow argument order, so {3}, the server base, opens the URL
        // even though it is passed last; the udid is appended outside the template.
        String url = CommonUtil.formatMessage("{3}/mobile.do?op=checkUpdate&platform={0}&issueID={1}&xmlver={2}&appversion=1&exporttype=live",RequestURL.PLATFORM(GeneralDAO.getIsTablet()),mIssueId,xmlVer,RequestURL.getServer())
        +"&udid="+CommonStateParams.macAddr;
        
        LogHelper.handleLog(Log.DEBUG, TAG, "run(),url:"+url);
        
        UpdateList updateInfo =UpdateIssueParser.runParse(url);
        
        LogHelper.handleLog(Log.DEBUG, TAG, "run(),updateInfo:"+updateInfo);
        
        // With no update, or a failed parse, the method returns silently and the listener is never
        // called, so callers cannot tell "no update" from an error.
        if (updateInfo == null || updateInfo.updateDownload == null) {
            return;
        }

        if(mListener!=null)
        	mListener.onIssueUpdateCheckComplete(updateInfo);
    }

    /**
     * Callback delivered from run(), so implementations that touch the UI must switch threads
     * themselves.
     */
    public interface IIssueUpdateCheckCallbacks {
    	void onIssueUpdateCheckComplete(UpdateList updateList);
    }

}
