/*
 * Builds encrypted requests through Request.postRequestCrypt that register a purchase and store it
 * on the server, and builds the receipt objects sent inside them. Every request carries "uv" and
 * an "id" object holding dtype "adr" and the device id. addAndStorePurchase chains the two steps:
 * it posts to "/purchase/add", and only when "res" is "ok" does it post the returned "resource-id"
 * to "/store" and check that reply. addPurchase and storePurchase send the same requests but
 * return the raw reply unchecked. Every method swallows exceptions and reports failure as false or
 * null.
 */
package es.zalridex.modumapi.models.dao;

import es.zalridex.modumapi.models.http.ModelConstants;
import es.zalridex.modumapi.models.http.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accede a la información para añadir una compra para el producto.
 * 
 */
public class PurchaseDAO {
  /** Añade y almacena la compra */
  public static boolean addAndStorePurchase(String did, String method,
      JSONObject purchaseReceipt) {
    boolean ret = false;
    String uri = "/purchase/add";
    try {
      JSONObject purchaseData = new JSONObject();
      purchaseData.put("uv", ModelConstants.UV);
      JSONObject id = new JSONObject();
      id.put("dtype", "adr");

      id.put("did", did);
      purchaseData.put("id", id);
      purchaseData.put("method", method);
      purchaseData.put("receipt", purchaseReceipt);

      // A reply that is not a JSONObject fails the cast below; that exception is caught and ret
      // stays false.
      Object resp = Request.postRequestCrypt(uri, purchaseData);
      if (resp != null) {
        JSONObject add_purchase_resp = (JSONObject) resp;
        if (add_purchase_resp == null || !add_purchase_resp.has("res")
            || !add_purchase_resp.optString("res").equals("ok")) {
          ret = false;
        } else {
          // The result of the store check becomes the overall result.
          ret = storePurchase2(did, add_purchase_resp.optString("resource-id"));
        }
      }
    } catch (Exception e) {
    }
    return ret;
  }

  /** Añade la compra */
  public static JSONObject addPurchase(String did, String method,
      JSONObject purchaseReceipt) {
    JSONObject ret = null;
    String uri = "/purchase/add";
    try {
      JSONObject purchaseData = new JSONObject();
      purchaseData.put("uv", ModelConstants.UV);
      JSONObject id = new JSONObject();
      id.put("dtype", "adr");

      id.put("did", did);
      purchaseData.put("id", id);
      purchaseData.put("method", method);
      purchaseData.put("receipt", purchaseReceipt);

      Object resp = Request.postRequestCrypt(uri, purchaseData);
      if (resp != null) {
        // The reply is returned without checking "res", so callers must inspect it themselves.
        ret = (JSONObject) resp;
      }
    } catch (Exception e) {
    }
    return ret;
  }

  /** Almacena la compra */
  public static Object storePurchase(String did, String rid) {
    Object resp = null;
    String uri = "/store";
    try {
      JSONObject storeData = new JSONObject();
      storeData.put("uv", ModelConstants.UV);
      JSONObject id = new JSONObject();
      id.put("dtype", "adr");

      id.put("did", did);
      storeData.put("id", id);
      storeData.put("rid", rid);

      resp = Request.postRequestCrypt(uri, storeData);
    } catch (Exception e) {
    }

    // Null when the post fails or building the request throws.
    return resp;
  }

  /** Almacena la compra y comprueba que la respuesta sea valida */
  private static boolean storePurchase2(String did, String rid) {
    boolean ret = false;
    String uri = "/store";
    try {
      JSONObject storeData = new JSONObject();
      storeData.put("uv", ModelConstants.UV);
      JSONObject id = new JSONObject();
      id.put("dtype", "adr");

      id.put("did", did);
      storeData.put("id", id);
      storeData.put("rid", rid);

      Object resp = Request.postRequestCrypt(uri, storeData);
      if (resp == null) {
        return false;
      }
      JSONObject store_resp = (JSONObject) resp;

      // Success needs only the "product" and "purchase" keys to be present; their values are not
      // checked.
      if (store_resp == null || !store_resp.has("product")
          || !store_resp.has("purchase")) {
        ret = false;
      } else
        ret = true;
    } catch (Exception e) {
    }
    return ret;
  }

  /** Obtiene el recibo de la compra en Google Play */
  public static JSONObject getGPlayReceipt(String signedData, String signature) {
    JSONObject receipt = new JSONObject();
    try {
      // A null signedData throws NullPointerException, which this catch does not handle, so it
      // reaches the caller.
      receipt.put("SignedData", signedData.toString());
      receipt.put("Signature", signature);
    } catch (JSONException e) {
      // A failed put gives null instead of a partial receipt.
      receipt = null;
    }
    return receipt;
  }

  /** Obtiene un recibo de compra en SamsungApps */
  public static JSONObject getSamsungAppsReceipt(String itemID,
      String paymentID, String purchaseID) {
    JSONObject receipt = new JSONObject();
    try {
      receipt.put("itemID", itemID);
      receipt.put("paymentID", paymentID);
      receipt.put("PurchaseID", purchaseID);
    } catch (JSONException e) {
      // As with the Google Play receipt, a failed put gives null rather than a partial receipt.
      receipt = null;
    }

    return receipt;
  }
}
