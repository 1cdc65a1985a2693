/*
 * One feed entry; IssueActivity shows title and description and opens itemUrl.
 */
package com.brabedex.model;

public class RssFeedItem {
	public String title;
	public String itemUrl;
	public String description;
	public String imageUrl;
}
