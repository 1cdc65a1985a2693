/*
 * One widget of a list row: id, xywh placement string, file name.
 */
package com.brabedex.model;

public class ListWidget {
	public String id;
	public String xywh;
	public String filename;
}
