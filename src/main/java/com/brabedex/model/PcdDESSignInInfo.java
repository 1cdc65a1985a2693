package com.brabedex.model;

import java.util.Vector;

/** The reader's DES sign-in: the user parameters and the download parameters of DES requests. */
public class PcdDESSignInInfo {
	public Vector<PcdDESSignInDetail> users;
	public Vector<PcdDESSignInDetail> downloads;
}
