/*
 * Represents a phone contact and converts it to and from JSON, encoding the photo as a Base64 PNG
 * string. toJSON and fromJSON do the real conversion using the keys name, image, phone, type and
 * contactid, while the JSONizable methods jsonize and dejsonize return null. A null image is put
 * as a JSON null, which org.json treats as removing the key.
 */
package com.i800.apps.hablaya.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import es.zalridex.modumapi.models.json.JSONizable;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact implements JSONizable{
	
	
	private String CompanyName = "";
    private Bitmap Image = null;
    private String Phone = "";
    /**
     * New contacts default to type "Movil" until setType changes it.
     */
    private String Type = "Movil";
    private String ContactID = "";
   
    
    public void setCompanyName(String CompanyName) {
    	this.CompanyName = CompanyName;
    }

    public void setImage(Bitmap Image) {
    	this.Image = Image;
    }
    
    public void setPhone(String Phone) {
    	this.Phone = Phone;
    }

    public void setType(String type) {
    	this.Type = type;
    }
    
    public void setContactID(String contactId) {
    	this.ContactID = contactId;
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
    
    public String getType() {
    	return this.Type;
    }
    
    public String getContactID() {
    	return this.ContactID;
    }
    
	public JSONObject toJSON() throws JSONException {
		 JSONObject jsObject = new JSONObject();

		 jsObject.put("name", this.CompanyName);
		 String img = null;
		 if (this.Image != null){
			 img = BitMapToString(this.Image);
		 }
		 jsObject.put("image", img);
		 jsObject.put("phone", this.Phone);
		 jsObject.put("type", this.Type);
		 jsObject.put("contactid", this.ContactID);

		 return jsObject;
	 		
	}

	public void fromJSON(JSONObject json) {
		JSONObject user_info = json;
		this.CompanyName = user_info.optString("name");
		// optString gives "" for a missing key, not null; that empty string decodes to no bytes,
		// StringToBitMap then returns null, and the contact ends with a null Image.
		String img = user_info.optString("image");
		if (img != null){
			this.Image = StringToBitMap(img);
		}else{
			this.Image=null;
		}
		this.Phone = user_info.optString("phone");
		this.Type = user_info.optString("type");
		this.ContactID = user_info.optString("contactid");
	}
	
	@Override
	public JSONizable dejsonize(JSONObject json) {
		return null;
	}
	
	@Override
	public JSONObject jsonize() throws JSONException {
		return null;
	}
	
	public String BitMapToString(Bitmap bitmap ){
		   ByteArrayOutputStream baos = new  ByteArrayOutputStream();
		   // The quality value is ignored for PNG, which is lossless; Base64.DEFAULT inserts line
		   // breaks, which decode in StringToBitMap accepts.
		   bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		   String temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		   return temp;
	}
	
	
	public Bitmap StringToBitMap(String encodedString) {
	     try {
	        // Any decoding failure, such as malformed Base64, is caught and yields null instead of
	        // throwing; undecodable image bytes also give null from decodeByteArray.
	        byte [] encodeByte = Base64.decode(encodedString,Base64.DEFAULT);
	        Bitmap bitmap =BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
	        return bitmap;
	     } catch(Exception e) {
	        e.getMessage();
	       return null;
	     }
	}
    
}
