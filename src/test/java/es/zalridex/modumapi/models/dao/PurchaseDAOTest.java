/*
 * Checks PurchaseDAO against the stub server: a Google Play receipt made from signed data and a
 * signature is refused or accepted for a user, and a Samsung receipt is added and then stored by
 * the resource id the add returns.
 */
package es.zalridex.modumapi.models.dao;

import static org.junit.Assert.*;

import es.zalridex.modumapi.models.http.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ModumServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDAOTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from an empty server holding one user, did d1@, whom the purchases
		// belong to.
		ModumServer.start();
		ModumServer.reset();
		UserDAO.createUser(UserDAOTest.byDid("d1@"));
	}

	/** An unpaid purchase is refused; a paid one is added and stored with its receipt */
	@Test
	public void addAndStore() throws Exception {
		JSONObject gplay = PurchaseDAO.getGPlayReceipt("{\"orderId\":\"1\"}", "sig");
		// Until setAcceptPurchases(true) the stub server refuses purchases, so the call returns
		// false and leaves E_REFUSED as the last error code.
		assertFalse(PurchaseDAO.addAndStorePurchase("d1@", "gplay", gplay));
		assertEquals("E_REFUSED", Request.lastErrorCode);
		ModumServer.setAcceptPurchases(true);
		assertTrue(PurchaseDAO.addAndStorePurchase("d1@", "gplay", gplay));
		JSONObject added = PurchaseDAO.addPurchase("d1@", "samsung", PurchaseDAO.getSamsungAppsReceipt("i", "p", "q"));
		JSONObject stored = (JSONObject) PurchaseDAO.storePurchase("d1@", added.getString("resource-id"));
		assertEquals("{\"itemID\":\"i\",\"paymentID\":\"p\",\"PurchaseID\":\"q\"}",
				stored.getJSONObject("purchase").getJSONObject("receipt").toString());
		// A resource id that was never added gives null.
		assertNull(PurchaseDAO.storePurchase("d1@", "none"));
		// The receipt keeps the signature under Signature and the signed data, unparsed, under
		// SignedData.
		assertEquals("sig", gplay.getString("Signature"));
		assertEquals("{\"orderId\":\"1\"}", gplay.getString("SignedData"));
	}
}
