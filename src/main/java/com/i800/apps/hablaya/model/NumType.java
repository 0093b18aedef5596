/*
 * Pairs a number with a type string, both initialised empty.
 */
package com.i800.apps.hablaya.model;

public class NumType {

	public String mNumero;
	public String type;

	public NumType(){
		this.mNumero ="";
		this.type = "";
	}

}
