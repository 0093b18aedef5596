/*
 * Holds one call's details as plain mutable fields, each with a getter and setter: company name,
 * image, source and destination numbers, start date and time, duration, end date, acceso and PIN.
 * Every string field starts empty except hora_ini, and the image starts null. Values are stored
 * exactly as given, with no validation or formatting.
 */
package com.i800.apps.hablaya.model;

import android.graphics.Bitmap;

public class Call {
	
	
	private String CompanyName = "";
    private Bitmap Image = null;
    private String Phone = "";
    private String PhoneDest = "";
    private String fecha_ini = "";
    /**
     * The only string field without an empty default, so getHoraIni returns null for a Call never
     * given a start time.
     */
    private String hora_ini;
    private String Duration ="";
    private String fecha_fin="";
    private String acceso="";
    private String pin="";
   
    
    public void setCompanyName(String CompanyName) {
    	this.CompanyName = CompanyName;
    }

    public void setImage(Bitmap Image) {
    	this.Image = Image;
    }
    
    public void setPhoneDest(String PhoneDest) {
    	this.PhoneDest = PhoneDest;
    }
    
    public void setPhone(String Phone) {
    	this.Phone = Phone;
    }

    public void setFechaIni(String Date) {
    	this.fecha_ini = Date;
    }
    
    public void setFechaFin(String Date) {
    	this.fecha_fin = Date;
    }
    
    public void setDuration(String Duration) {
    	this.Duration = Duration;
    }
    
    public void setAcceso(String acceso) {
    	this.acceso = acceso;
    }
    
    public void setPin(String pin) {
    	this.pin = pin;
    }
    
    public void setHoraIni(String hora) {
    	this.hora_ini = hora;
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
    
    public String getPhoneDest() {
    	return this.PhoneDest;
    }

    public String getFechaIni() {
    	return this.fecha_ini;
    }
    
    public String getDuration() {
    	return this.Duration;
    }
    
    public String getFechaFin() {
    	return this.fecha_fin;
    }
    
    public String getAcceso() {
    	return this.acceso;
    }
    
    public String getPin() {
    	return this.pin;
    }
    
    public String getHoraIni() {
    	return this.hora_ini;
    }
 
}
