/*
 * Groups a page's embeds under that page's id string.
 */
package com.brabedex.model;

import java.util.Vector;

public class EmbedMedia {
	public String pageid;
	public Vector<Embed> embed = new Vector<Embed>();
}
