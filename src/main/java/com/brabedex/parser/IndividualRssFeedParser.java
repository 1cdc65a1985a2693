/*
 * Fetches an RSS feed from a URL, parses it as a DOM, and turns each item element of the first
 * channel into an RssFeedItem. The link, title, description and imgSrc texts are each read in
 * their own try block, so one failing read leaves only that field unset. If the description or
 * image is still empty, the raw description content goes to RssFeedDescriptionSAXParser to fill
 * the gap, and then img tags are stripped from the description. A failure before the list exists
 * returns null; a later failure returns the items collected so far.
 */
package com.brabedex.parser;

import android.util.Log;

import com.brabedex.common.CommonUtil;
import com.brabedex.log.LogHelper;
import com.brabedex.model.RssFeedItem;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class IndividualRssFeedParser {
	private static final String TAG =IndividualRssFeedParser.class.getSimpleName();

	static public Vector<RssFeedItem> getFeedItemsList(String url)
	{

		Vector<RssFeedItem> rssFeedItemList=null;
		InputStream feedStream=null;
		try
		{
			LogHelper.handleLog(Log.DEBUG, TAG, "getFeedItemsList(),url:"+url);
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			InputSource inputSource = new InputSource();
			// Tells the parser the byte stream is UTF-8 instead of leaving it to detect the
			// encoding.
			inputSource.setEncoding("UTF-8");
			feedStream=new URL(url).openStream();
			inputSource.setByteStream(feedStream);

			Document doc = db.parse(inputSource);

			// No channel or no items gives null rather than an empty Vector, so callers must check
			// for null.
			NodeList channels = doc.getElementsByTagName("channel");
			if(channels==null)
				return rssFeedItemList;
			if(channels.getLength()<=0)
				return rssFeedItemList;


			// Only the first channel is read; items of any later channel are ignored.
			Element element = (Element) channels.item(0);
		    NodeList rssFeedItems = element.getElementsByTagName("item");
		    if(rssFeedItems==null)
		    	return rssFeedItemList;
		    if(rssFeedItems.getLength()<=0)
		    	return rssFeedItemList;

		    rssFeedItemList = new Vector<RssFeedItem>();


		    for(int i=0; i<rssFeedItems.getLength();i++)
		    {
		    	RssFeedItem rssFeedItem = new RssFeedItem();
		    	Element rssFeedItemElement = (Element)rssFeedItems.item(i);
		    	if(rssFeedItemElement==null)
		    	{
		    		continue;
		    	}

		    	try{

			    	NodeList links = rssFeedItemElement.getElementsByTagName("link"); 
			    	// Reads the first child node's value; an empty link element has no child, so
			    	// the null item throws, the catch below absorbs it, and itemUrl stays unset.
			    	if(links!=null && links.getLength() >0)
			    		rssFeedItem.itemUrl = links.item(0).getChildNodes().item(0).getNodeValue();

		    	}catch(Exception e)
		    	{
		    		if(LogHelper.isDebugLoggingEnabled)
		    			e.printStackTrace();
		    	}

		    	try
		    	{
			   		NodeList titles = rssFeedItemElement.getElementsByTagName("title"); 
			    	if(titles!=null && titles.getLength() >0)
			    		rssFeedItem.title = rssFeedItemElement.getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();
		    	}catch(Exception e)
		    	{
		    		if(LogHelper.isDebugLoggingEnabled)
		    			e.printStackTrace();
		    	}


		    	try
		    	{
		    	   	NodeList descriptions = rssFeedItemElement.getElementsByTagName("description"); 
			    	if(descriptions!=null && descriptions.getLength() >0)
			    		rssFeedItem.description = rssFeedItemElement.getElementsByTagName("description").item(0).getChildNodes().item(0).getNodeValue();

		    	}catch(Exception e)
		    	{
		    		if(LogHelper.isDebugLoggingEnabled)
		    			e.printStackTrace();
		    	}


		    	try
		    	{
		    	   	NodeList imgSrcs = rssFeedItemElement.getElementsByTagName("imgSrc"); 
			    	if(imgSrcs!=null && imgSrcs.getLength() >0)
			    		rssFeedItem.imageUrl = rssFeedItemElement.getElementsByTagName("imgSrc").item(0).getChildNodes().item(0).getNodeValue();

		    	}catch(Exception e)
		    	{
		    		if(LogHelper.isDebugLoggingEnabled)
		    			e.printStackTrace();
		    	}


		    	LogHelper.handleLog(Log.DEBUG, TAG, "[Before CDATA CHECK]rssFeedItem.description : "+rssFeedItem.description);
		    	LogHelper.handleLog(Log.DEBUG, TAG, "[Before CDATA CHECK]rssFeedItem.imageUrl : "+rssFeedItem.imageUrl);

		    	try
		    	{
			    	// The fallback runs when either field is missing, but each field is
			    	// overwritten below only if it is still empty.
			    	if(CommonUtil.isEmptyString(rssFeedItem.description)||
			    			CommonUtil.isEmptyString(rssFeedItem.imageUrl))
			    	{
				    	// With no description element, item(0) is null and the helper returns an
				    	// empty string, which is what the SAX parser then receives.
				    	String descriptionCdata =getCharacterDataFromElement ((Element) rssFeedItemElement.getElementsByTagName("description").item(0));
				    	
				    	LogHelper.handleLog(Log.DEBUG, TAG, "descriptionCdata : "+descriptionCdata);
				    	
				    	RssFeedDescriptionSAXParser descriptionParser = new RssFeedDescriptionSAXParser();
				    	
				    	descriptionParser.parse(descriptionCdata);
				    	
				    	LogHelper.handleLog(Log.DEBUG, TAG, "descriptionParser.description : "+descriptionParser.description);
				    	LogHelper.handleLog(Log.DEBUG, TAG, "descriptionParser.thumbnailUrl : "+descriptionParser.thumbnailUrl);
				    	
				    	if(CommonUtil.isEmptyString(rssFeedItem.description))
				    		rssFeedItem.description = descriptionParser.description;
				    	
				    	if(CommonUtil.isEmptyString(rssFeedItem.imageUrl))
				    		rssFeedItem.imageUrl = descriptionParser.thumbnailUrl;

			    	}
		    	}
		    	catch(Exception e)
		    	{
		    		if(LogHelper.isDebugLoggingEnabled)
		    			e.printStackTrace();
		    	}


		    	try{
		    		if(!CommonUtil.isEmptyString(rssFeedItem.description))
		    		{
		    			// The non-greedy pattern removes each img tag up to its first '>', e.g.
		    			// "a<img src='x'>b" becomes "ab", so images already taken as imageUrl are
		    			// not shown again in the text.
		    			rssFeedItem.description = rssFeedItem.description.replaceAll("<img.+?>", "");
		    		}

		    	}catch(Exception e)
		    	{
		    		if(LogHelper.isDebugLoggingEnabled)
		    			e.printStackTrace();
		    	}

		    	// Every non-null item element is added, even one whose fields all stayed null.
		    	rssFeedItemList.add(rssFeedItem);
		    }
		    

		   
		} catch (Exception e) 
		{
			LogHelper.handleLog(Log.ERROR, TAG, "getFeedItemsList(), the feed could not be read:"+e);
		}
		finally
		{
			try
			{
				// Closing in finally releases the connection on both the success and the failure
				// paths; an error while closing is ignored.
				if(feedStream!=null)
					feedStream.close();
			}catch(Exception e)
			{
			}
		}


		return rssFeedItemList;
	}

	/**
	 * Returns the raw text of the element's first child. CDATA sections and plain text nodes are
	 * both CharacterData, so markup inside a CDATA description comes back unparsed; a null element
	 * or one with no children gives an empty string.
	 */
	private static String getCharacterDataFromElement(Element e)
	{

		if (e==null)
			return "";
		Node child = e.getFirstChild();
		if (child == null)
			return "";
		if (child instanceof CharacterData)
		{
			CharacterData cd = (CharacterData) child;
			LogHelper.handleLog(Log.DEBUG, TAG,  "Node is an instanceof  CharacterData!,So returning : "+cd.getData());
			return cd.getData();
		}
		LogHelper.handleLog(Log.DEBUG, TAG,  "Node is not an instanceof  CharacterData!,So returning : "+child.getNodeValue());
		return child.getNodeValue();

	}

}
