/*
 * Holds the data of one notification as plain fields with getters and setters. fromJSON fills only
 * caption, link, topic and unicast text from a payload, so title, body, icon and content type must
 * be set afterwards through their setters.
 */
package es.zalridex.modumapi.models.entity;

import org.json.JSONObject;

public class NotificationEntity {
	private String link;
	private String caption;
	private String topic;
	private String unicastText;
	private String notifTitle;
	private String notificationBody;
	/**
	 * Stays 0 unless setNotificationIcon is called, because fromJSON never reads an icon.
	 */
	private int notifIcon;
	private String notifContentType;
	
	/**
	 * Builds a new entity each call, mapping the payload keys "c", "u", "t" and "p" to caption,
	 * link, topic and unicast text.
	 */
	public static NotificationEntity fromJSON(JSONObject notifPayload)
	{
		NotificationEntity ne = new NotificationEntity();
	       
        // optString returns an empty string for a missing key, so these four fields are never null
        // after parsing.
        String caption = notifPayload.optString("c");
        ne.setCaption(caption); 
        
        String link = notifPayload.optString("u");
        ne.setLink(link);
        
        String topic = notifPayload.optString("t");
        ne.setTopic(topic);
        
        String unicastText = notifPayload.optString("p");
        ne.setUnicastText(unicastText);
		
		return ne;
	}
	
	public String getCaption() 
	{
		return caption;
	}
	
	public void setCaption(String caption) 
	{
		this.caption = caption;
	}
	
	public String getLink() 
	{
		return link;
	}
	
	public void setLink(String link) 
	{
		this.link = link;
	}
	
	public String getTopic() 
	{
		return topic;
	}
	
	public void setTopic(String topic) 
	{
		this.topic = topic;
	}
	
	public String getUnicastText() {
		return unicastText;
	}

	public void setUnicastText(String unicastText) {
		this.unicastText = unicastText;
	}
	
	
	/**
	 * Returns null until setNotificationTitle has been called.
	 */
	public String getNotificationTilte() {
		return notifTitle;
	}

	public void setNotificationTitle(String notifTitle) {
		this.notifTitle = notifTitle;
	}
	
	
	public int getNotificationIcon() {
		return notifIcon;
	}

	public void setNotificationIcon(int id) {
		this.notifIcon = id;
	}
	
	public String getNotifContentType() {
		return notifContentType;
	}

	public void setNotifContentType(String notifContentType) {
		this.notifContentType = notifContentType;
	}

	public String getNotificationBody() {
		return notificationBody;
	}
	
	public void setNotificationBody(String body) {
		this.notificationBody = body;
	}
}
