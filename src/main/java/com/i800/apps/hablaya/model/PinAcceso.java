/*
 * Public mutable number string with an active flag, false by default.
 */
package com.i800.apps.hablaya.model;

public class PinAcceso {
	
	public String mNumero;
	public boolean mActive = false;
	
}
