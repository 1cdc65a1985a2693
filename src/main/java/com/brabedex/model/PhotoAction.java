package com.brabedex.model;

/** A tappable region (xywh, in the same "x1,y1,x2,y2" form as every region) and its "type:value" action. */
public class PhotoAction {
	public String action;
	public String xywh;
}
