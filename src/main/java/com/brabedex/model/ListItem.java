/*
 * A list row, made of its widgets kept in order.
 */
package com.brabedex.model;

import java.util.Vector;

public class ListItem {
	public Vector<ListWidget> listWidgets = new Vector<ListWidget>();
}
