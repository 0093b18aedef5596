/*
 * Holds a favourite entry's company name, image and phone number as mutable fields with plain
 * getters and setters; the strings default to empty and the image to null.
 */
package com.i800.apps.hablaya.model;

import android.graphics.Bitmap;

public class FavModel {
	
	
	private String CompanyName = "";
    private Bitmap Image = null;
    private String Phone = "";
   
    
    public void setCompanyName(String CompanyName) {
    	this.CompanyName = CompanyName;
    }

    public void setImage(Bitmap Image) {
    	this.Image = Image;
    }
    
    public void setPhone(String Phone) {
    	this.Phone = Phone;
    }

    public String getCompanyName() {
    	return this.CompanyName;
    }

    public Bitmap getImage() {
    	return this.Image;
    }
    
    public String getPhone() {
    	return this.Phone;
    }
    
    
}
