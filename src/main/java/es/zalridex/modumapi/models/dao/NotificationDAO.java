/*
 * Parses a notification payload from JSON into a NotificationEntity and fills in its body and
 * content type. Non-empty unicast text becomes the body directly; otherwise a non-empty link is
 * fetched over HTTP, and the page body and its reported content type are used. Both fetch methods
 * share one retry loop. Each attempt adds 5000 to 16000 ms to a running timeout that is used for
 * both connect and read. Retries stop once that total reaches 60000 ms, and the method then
 * returns null.
 */
package es.zalridex.modumapi.models.dao;

import es.zalridex.modumapi.models.entity.NotificationEntity;
import es.zalridex.modumapi.models.helpers.StreamsHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

/**
 * Accede a la información de la notificacion recibida y la parsea
 * 
 */
public class NotificationDAO {
  private static final String TAG = "NotificationDAO";

  /** Obtiene la notificacion recibida */
  public static NotificationEntity getNotifEntity(String payload) {
    NotificationEntity ne = null;
    try {
      JSONObject jsonNotif = new JSONObject(payload);
      ne = NotificationEntity.fromJSON(jsonNotif);
      // A null unicast text or link throws here, and the catch turns the whole result into null.
      if (!ne.getUnicastText().equals("")) {
        ne.setNotificationBody(ne.getUnicastText());
        if (ne.getNotificationBody().startsWith("http://"))
          ne.setNotifContentType("url/ext");
        else
          ne.setNotifContentType("text/plain");

      } else if (!ne.getLink().equals("")) {
        // If every fetch attempt fails, this array is null and indexing it throws, so the entity
        // is discarded.
        String[] notBodyAndContentType = getBodyAndContentTypeFromExtUrl(ne
            .getLink());

        ne.setNotificationBody(notBodyAndContentType[0]);
        ne.setNotifContentType(notBodyAndContentType[1]);
      }
    } catch (Exception e) {
      // Any parse or fetch failure gives null rather than a partly filled entity.
      ne = null;
    }
    return ne;
  }

  /** Obtiene el contenido de la notificación si lo hubiera */
  public static String getBodyFromExtUrl(String extUrl) {
    int minTimeout = 5000;
    int maxTotalTimeout = 60000;
    Random r = new Random();
    // nextInt(11001) yields 0 to 11000, so the first timeout is between 5000 and 16000 ms.
    int totalTimeout = minTimeout + r.nextInt(11001);
    // Reintenta con un timeout creciente hasta superar el maximo
    while (totalTimeout < maxTotalTimeout) {
      HttpURLConnection con = null;
      try {
        URL url = new URL(extUrl);
        con = (HttpURLConnection) url.openConnection();
        con.setRequestProperty("connection", "close");

        con.setConnectTimeout(totalTimeout);
        con.setReadTimeout(totalTimeout);

        return StreamsHelper.readStream(con.getInputStream());
      } catch (Exception e) {
        // Example: starting at 16000 and adding 16000 each time gives 32000, 48000 and then 64000,
        // so there are 3 attempts. At the 5000 minimum each time, 5000 to 55000 allows 11
        // attempts.
        totalTimeout += (minTimeout + r.nextInt(11001));
      } finally {
        // This also runs after a successful return, once the stream has been fully read.
        if (con != null) con.disconnect();
      }
    }
    return null;
  }

  /** Obtiene el contenido de la notificacion y su tipo si lo hubiera */
  public static String[] getBodyAndContentTypeFromExtUrl(String extUrl) {
    String[] result = new String[2];
    int minTimeout = 5000;
    int maxTotalTimeout = 60000;
    Random r = new Random();
    int totalTimeout = minTimeout + r.nextInt(11001);
    // Reintenta con un timeout creciente hasta superar el maximo
    while (totalTimeout < maxTotalTimeout) {
      HttpURLConnection con = null;
      try {
        URL url = new URL(extUrl);
        con = (HttpURLConnection) url.openConnection();
        con.setRequestProperty("connection", "close");

        con.setConnectTimeout(totalTimeout);
        con.setReadTimeout(totalTimeout);
        result[0] = StreamsHelper.readStream(con.getInputStream());
        // The content type is taken from the same connection after the body has been read.
        result[1] = con.getContentType();
        return result;
      } catch (Exception e) {
        totalTimeout += (minTimeout + r.nextInt(11001));
      } finally {
        if (con != null) con.disconnect();
      }
    }
    return null;
  }
}
