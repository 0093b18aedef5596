/*
 * Checks how NotificationDAO.getNotifEntity reads a JSON payload: c becomes the caption and p the
 * body, typed text/plain or, for an http link, url/ext, while u names a file whose content is
 * fetched and becomes the body with its type.
 */
package es.zalridex.modumapi.models.dao;

import static org.junit.Assert.*;

import es.zalridex.modumapi.models.entity.NotificationEntity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ModumServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationDAOTest {

	/** Text, http text and link payloads; a link's body and type are fetched */
	@Test
	public void payloads() throws Exception {
		NotificationEntity ne = NotificationDAO.getNotifEntity("{\"c\":\"Hola\",\"p\":\"Texto\"}");
		assertEquals("Hola", ne.getCaption());
		assertEquals("Texto", ne.getNotificationBody());
		assertEquals("text/plain", ne.getNotifContentType());
		ne = NotificationDAO.getNotifEntity("{\"p\":\"http://x.example/a\"}");
		assertEquals("http://x.example/a", ne.getNotificationBody());
		assertEquals("url/ext", ne.getNotifContentType());

		// The u payload needs the stub server running and empty, and the page is uploaded through
		// UserDAO so that its URL points there.
		ModumServer.start();
		ModumServer.reset();
		File f = File.createTempFile("page", ".html");
		Files.writeString(f.toPath(), "<p>Oferta</p>\n<p>hoy</p>\n");
		String url = UserDAO.uploadFileToMDBFS(f, "o.html", "text/html");
		ne = NotificationDAO.getNotifEntity("{\"c\":\"Mira\",\"u\":\"" + url + "\"}");
		// The fetched two-line page comes back as one string with its line ends dropped.
		assertEquals("<p>Oferta</p><p>hoy</p>", ne.getNotificationBody());
		assertEquals("text/html", ne.getNotifContentType());
		// A URL with nothing behind it (the uploaded one with x appended) and text that is not
		// JSON both give null instead of an entity.
		assertNull(NotificationDAO.getNotifEntity("{\"u\":\"" + url + "x\"}"));
		assertNull(NotificationDAO.getNotifEntity("no json"));
	}
}
