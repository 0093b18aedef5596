/*
 * Public mutable fields for an access number; every flag starts false, mIdioma "ES",
 * mLocatedIdioma 0.
 */
package com.i800.apps.hablaya.model;

public class NumAcceso {
	
	public String mNumero;
	public String mPais;
	public boolean mActive = false;
	public boolean mIternacional=false;
	public boolean mLocal = false;
	public String mIdioma = "ES";
	public Integer mLocatedIdioma = 0;
	
	
}
