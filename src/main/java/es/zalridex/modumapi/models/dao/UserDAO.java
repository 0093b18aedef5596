/*
 * Static helpers that build JSON request bodies for a user service's "/usr" endpoints, send them
 * through Request, and reduce each reply to a result. Bodies built here carry ModelConstants.UV
 * under "uv". Tag calls pick the user by a "user"/"passwd" pair, by a "did" nested in an "id"
 * object, or by a top-level "uid". Boolean and uid results count as success only when the reply is
 * a JSONObject whose "res" is "ok". updateUserTags chooses among the set-tags variants from a user
 * record, and uploadFileToMDBFS posts a raw file with Apache HttpClient instead of Request.
 */
package es.zalridex.modumapi.models.dao;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import biz.source_code.base64Coder.Base64Coder;
import es.zalridex.modumapi.models.http.ModelConstants;
import es.zalridex.modumapi.models.http.Request;

import java.io.File;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so calls share no state and can be made in any order.
 */
public class UserDAO {

	/**
	 * Looks a user up by name and password through postRequestUsrCrypt rather than
	 * postRequestCrypt. Any exception, including a ClassCastException when the reply is not a
	 * JSONObject, is swallowed and the method returns null.
	 */
	public static JSONObject getUser(String username, String pass){
		String URL = "/usr?i=1";
		JSONObject ret=null;

		Object resp;
		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			data.put("user", username);
			data.put("passwd", pass);
			resp = Request.postRequestUsrCrypt(URL, data);
			ret = (JSONObject)resp;
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Sends the caller's object exactly as given, so it must already hold "uv" and the identity
	 * fields. With no try block here, a reply that is not a JSONObject throws ClassCastException
	 * to the caller.
	 */
	public static JSONObject getUser(JSONObject user_info){
		String URL = "/usr?i=1";
		Object resp = Request.postRequestUsrCrypt(URL, user_info);
		return (JSONObject)resp;
	}

	/**
	 * Same as getUser(JSONObject) but posts to "/usr" without the "?i=1" query.
	 */
	public static JSONObject getUserNoUvInfo(JSONObject user_info){
		String URL = "/usr";
		Object resp = Request.postRequestUsrCrypt(URL, user_info);
		return (JSONObject)resp;
	}

	/**
	 * Returns the new user's "uid" only when "res" is "ok", otherwise null. If "res" is "ok" but
	 * "uid" is missing, optString yields "" rather than null.
	 */
	public static String createUser(JSONObject data){
		String URL = "/usr/create";
		String ret=null;

		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject create_user_resp = (JSONObject)resp;
			if(create_user_resp!=null && create_user_resp.optString("res").equals("ok")){
				ret = create_user_resp.optString("uid");
			}
		}
		return ret;
	}

	/**
	 * Does the same as createUser(JSONObject), but first adds a "cc" tag describing the active
	 * network.
	 */
	public static String createUser(JSONObject data, Context context){
		String URL = "/usr/create";
		String ret = null;

		String connTag=null;
		// connTag is set only for an active Wi-Fi ("wifi") or mobile ("3g") network; no network or
		// any other type leaves it null and no tag is added.
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connManager!=null){
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if(networkInfo!=null && networkInfo.getType()==ConnectivityManager.TYPE_WIFI){
				connTag = "wifi";
			}else if(networkInfo!=null && networkInfo.getType()==ConnectivityManager.TYPE_MOBILE){
				connTag = "3g";	
			}
		}
		// The tag is added only when the caller already supplied a "tags" object. optJSONObject
		// returns the instance held in data, so the caller's own tags object gains the "cc" entry.
		JSONObject newTags= data.optJSONObject("tags");
		if(connTag!=null && newTags!=null){
			try {
				newTags.put("cc", connTag);
				data.remove("tags");
				data.put("tags", newTags);
			} catch (Exception e1) {
			}
		}
		// From here on the steps match createUser(JSONObject): null unless "res" is "ok", then the
		// "uid" string.
		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject create_user_resp = (JSONObject)resp;
			if(create_user_resp!=null && create_user_resp.optString("res").equals("ok")){
				ret = create_user_resp.optString("uid");
			}
		}
		return ret;
	}

	/**
	 * Posts the caller's body unchanged. Without a try block, a non-JSONObject reply throws
	 * ClassCastException instead of returning false.
	 */
	public static boolean deleteUser(JSONObject data) {
		boolean ret = false;
		String URL = "/usr/delete";

		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject del_user_resp = (JSONObject)resp;
			if(del_user_resp!=null && del_user_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}

	//Add tags by user and pass
	public static boolean addUserTags(String username, String pass, JSONObject tags){
		// Posts to "/usr/add-tags" identifying the user by name and password. Any exception while
		// building or reading the reply gives false.
		String URL = "/usr/add-tags";
		boolean ret = false;

		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			data.put("user", username);
			data.put("passwd", pass);
			data.put("tags", tags);

			Object resp = Request.postRequestCrypt(URL, data);
			if (resp != null){
				JSONObject add_tags_resp = (JSONObject)resp;
				if(add_tags_resp!=null && add_tags_resp.optString("res").equals("ok")){
					ret = true;
				}
			}
		} catch (Exception e) {

		}
		return ret;
	}

	//Add tags by DID
	public static boolean addUserTagsByDID(String did, JSONObject tags){
		// The DID is wrapped as {"id": {"did": ...}} rather than sent at top level.
		String URL = "/usr/add-tags";
		boolean ret=false;
		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			JSONObject id = new JSONObject();
			id.put("did", did);
			data.put("id", id);
			data.put("tags", tags);

			Object resp = Request.postRequestCrypt(URL, data);
			if (resp != null){
				JSONObject add_tags_resp = (JSONObject)resp;
				if(add_tags_resp!=null && add_tags_resp.optString("res").equals("ok")){
					ret = true;
				}
			}
		} catch (Exception e) {

		}
		return ret;
	}

	//Add tags by UID
	public static boolean addUserTagsByUID(String uid, JSONObject tags){
		// The uid goes at the top level of the body, unlike the DID variant.
		String URL = "/usr/add-tags";

		boolean ret = false;

		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			data.put("uid", uid);
			data.put("tags", tags);

			Object resp = Request.postRequestCrypt(URL, data);
			if (resp != null){
				JSONObject add_tags_resp = (JSONObject)resp;
				if(add_tags_resp!=null && add_tags_resp.optString("res").equals("ok")){
					ret = true;
				}
			}
		} catch (Exception e) {

		}
		return ret;
	}

	//Del tags by user and pass
	public static boolean delUserTag(String username, String pass, String tag){
		// Removes one tag, sent as the single string "tag" rather than a "tags" object.
		String URL = "/usr/unset-tag";
		boolean ret = false;
		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			data.put("user", username);
			data.put("passwd", pass);
			data.put("tag", tag);

			Object resp = Request.postRequestCrypt(URL, data);
			if (resp != null){
				JSONObject del_tags_resp = (JSONObject)resp;
				if(del_tags_resp!=null && del_tags_resp.optString("res").equals("ok")){
					ret = true;
				}
			}
		} catch (Exception e) {

		}

		return ret;
	}

	//Del tags by DID
	public static boolean delUserTagByDID(String did, String tag){
		// Same DID wrapping as addUserTagsByDID.
		String URL = "/usr/unset-tag";
		boolean ret=false;
		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			JSONObject id = new JSONObject();
			id.put("did", did);
			data.put("id", id);
			data.put("tag", tag);

			Object resp = Request.postRequestCrypt(URL, data);
			if (resp != null){
				JSONObject del_tags_resp = (JSONObject)resp;
				if(del_tags_resp!=null && del_tags_resp.optString("res").equals("ok")){
					ret = true;
				}
			}
		} catch (Exception e) {

		}
		return ret;
	}

	//Del tags by UID
	public static boolean delUserTagByUID(String uid, String tag){
		String URL = "/usr/unset-tag";
		boolean ret = false;
		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			data.put("uid", uid);
			data.put("tag", tag);

			Object resp = Request.postRequestCrypt(URL, data);
			if (resp != null){
				JSONObject del_tags_resp = (JSONObject)resp;
				if(del_tags_resp!=null && del_tags_resp.optString("res").equals("ok")){
					ret = true;
				}
			}
		} catch (Exception e) {

		}
		return ret;
	}

	//Set tags by user and pass
	public static boolean setUserTags(String username, String pass, JSONObject tags){
		// Posts to "/usr/set-tags"; the body has the same shape as addUserTags.
		String URL = "/usr/set-tags";

		boolean ret = false;
		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			data.put("user", username);
			data.put("passwd", pass);
			data.put("tags", tags);

			Object resp = Request.postRequestCrypt(URL, data);
			if (resp != null){
				JSONObject add_tags_resp = (JSONObject)resp;
				if(add_tags_resp!=null && add_tags_resp.optString("res").equals("ok")){
					ret = true;
				}
			}
		} catch (Exception e) {

		}
		return ret;


	}

	//Set tags by DID
	public static boolean setUserTagsByDID(String did, JSONObject tags){
		// Same nested DID form as the other ByDID tag calls.
		String URL = "/usr/set-tags";
		boolean ret=false;
		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			JSONObject id = new JSONObject();
			id.put("did", did);
			data.put("id", id);
			data.put("tags", tags);

			Object resp = Request.postRequestCrypt(URL, data);
			if (resp != null){
				JSONObject add_tags_resp = (JSONObject)resp;
				if(add_tags_resp!=null && add_tags_resp.optString("res").equals("ok")){
					ret = true;
				}
			}
		} catch (Exception e) {

		}
		return ret;
	}

	//Set tags by UID
	public static boolean setUserTagsByUID(String uid, JSONObject tags){
		// Same top-level uid form as the other ByUID tag calls.
		String URL = "/usr/set-tags";
		boolean ret = false;

		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			data.put("uid", uid);
			data.put("tags", tags);

			Object resp = Request.postRequestCrypt(URL, data);
			if (resp != null){
				JSONObject add_tags_resp = (JSONObject)resp;
				if(add_tags_resp!=null && add_tags_resp.optString("res").equals("ok")){
					ret = true;
				}
			}
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Chooses how to identify the user from user_info and sends newTags to the matching set-tags
	 * call; a null user_info returns false.
	 */
	public static boolean updateUserTags(JSONObject user_info, JSONObject newTags, boolean overwrite){
		boolean ret =false;
		try{
			if(user_info!=null){
				// Stored tags are read as an array of {"k": key, "v": value} pairs, while newTags
				// is a flat key-to-value object.
				JSONArray oldTags = user_info.optJSONArray("tags");
				// Without overwrite, each stored pair whose key is absent from newTags is copied
				// in, and newTags itself is changed. Example: stored [{k:"a",v:1},{k:"b",v:2}] and
				// newTags {b:3} become {b:3,a:1}, so the new "b" wins. opt returns
				// JSONObject.NULL, not null, for an explicit null value, so such a key counts as
				// present.
				if(!overwrite && oldTags!=null){
					for(int i=0;i<oldTags.length();i++){
						String key = oldTags.getJSONObject(i).getString("k");
						if(newTags.opt(key)==null)
							newTags.put(key, oldTags.getJSONObject(i).get("v"));//Not overwriting old values
					}
				}
				// Identity priority is "_id"."$oid" as uid, then a non-empty "id"."did", then
				// "user" with "passwd". If none applies the method returns false.
				JSONObject _id = user_info.optJSONObject("_id");
				if(_id!=null)
					ret = setUserTagsByUID(_id.optString("$oid"), newTags);
				else{
					JSONObject id = user_info.optJSONObject("id");
					if(id!=null){
						String did = id.optString("did");
						if(did!=null && did.length()>0){
							// Returns at once, so the user/password branch below is skipped once a
							// DID is found.
							return setUserTagsByDID(did, newTags);
						}
					}
					String user = user_info.optString("user");
					String pass = user_info.optString("passwd");
					// Both strings must be non-empty; optString gives "" for missing keys, so
					// absent credentials fail this test.
					if(user.length() > 0 && pass.length() > 0){
						ret = setUserTags(user, pass, newTags);
					}
				}
			}
		}catch(Exception e){

		}
		// A missing "k" or "v" in a stored pair, or a null newTags when merging, throws, and the
		// catch turns that into false.
		return ret;
	}

	//Add device by DID
	public static boolean addUserDeviceByDID(String oldDID, String newDID, String gcm_reg_id){
		// The existing device's DID goes at the top level as "did", and the device being added
		// goes inside "id".
		boolean ret=false;
		String URL = "/usr/add-device";
		JSONObject id_extra;
		JSONObject data = new JSONObject();
		try {
			JSONObject newID = new JSONObject();
			newID.put("dtype", "adr");
			newID.put("did", newDID);
			// "extra" is added only for a non-null, non-empty registration id, so "" sends a
			// device without it.
			if(gcm_reg_id!=null && gcm_reg_id.length() > 0){
				id_extra = new JSONObject();
				id_extra.put("gcm-reg-id", gcm_reg_id);
				newID.put("extra", id_extra);
			}
			data.put("uv", ModelConstants.UV);
			data.put("did", oldDID);
			data.put("id", newID);
		} catch (Exception e) {

		}

		// A failure while building data is swallowed and the request is still sent with whatever
		// was filled in.
		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject add_device_resp = (JSONObject)resp;
			if(add_device_resp!=null && add_device_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}

	//Add device by DID with generic id_extra parameter
	public static boolean addUserDeviceByDID(String oldDID, String newDID, JSONObject id_extra){
		// Same body as the String overload, but id_extra is placed under "extra" as given. A
		// literal null third argument is ambiguous between the two overloads and needs a cast to
		// compile.
		boolean ret=false;
		String URL = "/usr/add-device";
		JSONObject data = new JSONObject();
		try {
			JSONObject newID = new JSONObject();
			newID.put("dtype", "adr");
			newID.put("did", newDID);
			if(id_extra!=null){
				newID.put("extra", id_extra);
			}
			data.put("uv", ModelConstants.UV);
			data.put("did", oldDID);
			data.put("id", newID);
		} catch (Exception e) {

		}

		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject add_device_resp = (JSONObject)resp;
			if(add_device_resp!=null && add_device_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}

	//Add device by UID
	public static boolean addUserDeviceByUID(String uid, String newDID, String gcm_reg_id){
		// Same device body as the DID variant; only the owner key changes to "uid".
		boolean ret=false;
		String URL = "/usr/add-device";
		JSONObject id_extra;
		JSONObject data = new JSONObject();
		try {
			JSONObject newID = new JSONObject();
			newID.put("dtype", "adr");
			newID.put("did", newDID);
			if(gcm_reg_id!=null && gcm_reg_id.length() > 0){
				id_extra = new JSONObject();
				id_extra.put("gcm-reg-id", gcm_reg_id);
				newID.put("extra", id_extra);
			}
			data.put("uv", ModelConstants.UV);
			data.put("uid", uid);
			data.put("id", newID);
		} catch (Exception e) {

		}

		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject add_device_resp = (JSONObject)resp;
			if(add_device_resp!=null && add_device_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}

	//Add device by UID with generic id_extra parameter
	public static boolean addUserDeviceByUID(String uid, String newDID, JSONObject id_extra){
		// As addUserDeviceByDID with a JSONObject, but keyed by uid; a literal null id_extra needs
		// a cast here as well.
		boolean ret=false;
		String URL = "/usr/add-device";
		JSONObject data = new JSONObject();
		try {
			JSONObject newID = new JSONObject();
			newID.put("dtype", "adr");
			newID.put("did", newDID);
			if(id_extra!=null){
				newID.put("extra", id_extra);
			}
			data.put("uv", ModelConstants.UV);
			data.put("uid", uid);
			data.put("id", newID);
		} catch (Exception e) {

		}

		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject add_device_resp = (JSONObject)resp;
			if(add_device_resp!=null && add_device_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}

	//Add device by USER y PASS
	public static boolean addUserDevice(String user, String pass, String newDID, String gcm_reg_id){
		// Identifies the owner by "user" and "passwd", with the same new-device object and
		// optional "extra" as the other variants.
		boolean ret=false;
		String URL = "/usr/add-device";
		JSONObject id_extra;
		JSONObject data = new JSONObject();
		try {
			JSONObject newID = new JSONObject();
			newID.put("dtype", "adr");
			newID.put("did", newDID);
			if(gcm_reg_id!=null && gcm_reg_id.length() > 0){
				id_extra = new JSONObject();
				id_extra.put("gcm-reg-id", gcm_reg_id);
				newID.put("extra", id_extra);
			}
			data.put("uv", ModelConstants.UV);
			data.put("user", user);
			data.put("passwd", pass);
			data.put("id", newID);
		} catch (Exception e) {

		}

		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject add_device_resp = (JSONObject)resp;
			if(add_device_resp!=null && add_device_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}

	//Add device by USER y PASS with generic id_extra parameter
	public static boolean addUserDevice(String user, String pass, String newDID, JSONObject id_extra){
		// JSONObject form of addUserDevice; a null id_extra leaves "extra" out.
		boolean ret=false;
		String URL = "/usr/add-device";
		JSONObject data = new JSONObject();
		try {
			JSONObject newID = new JSONObject();
			newID.put("dtype", "adr");
			newID.put("did", newDID);
			if(id_extra!=null){
				newID.put("extra", id_extra);
			}
			data.put("uv", ModelConstants.UV);
			data.put("user", user);
			data.put("passwd", pass);
			data.put("id", newID);
		} catch (Exception e) {

		}

		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject add_device_resp = (JSONObject)resp;
			if(add_device_resp!=null && add_device_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}

	//Delete device by DID
	public static boolean delUserDeviceByDID(String oldDID, String didToDel){
		// Posts to "/usr/remove-device"; the device to drop is described by the same "dtype"/"did"
		// pair used when adding.
		boolean ret=false;
		String URL = "/usr/remove-device";
		JSONObject data = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("dtype", "adr");
			id.put("did", didToDel);
			data.put("uv", ModelConstants.UV);
			data.put("did", oldDID);
			data.put("id", id);
		} catch (Exception e) {

		}

		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject del_device_resp = (JSONObject)resp;
			if(del_device_resp!=null && del_device_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}

	//Delete device by UID
	public static boolean delUserDeviceByUID(String uid, String didToDel){
		// Same removal body, with the owner given by top-level "uid".
		boolean ret=false;
		String URL = "/usr/remove-device";
		JSONObject data = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("dtype", "adr");
			id.put("did", didToDel);
			data.put("uv", ModelConstants.UV);
			data.put("uid", uid);
			data.put("id", id);
		} catch (Exception e) {

		}

		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject del_device_resp = (JSONObject)resp;
			if(del_device_resp!=null && del_device_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}

	//Delete device by USER y PASS
	public static boolean delUserDevice(String user, String pass, String didToDel){
		// Same removal body, with the owner given by "user" and "passwd".
		boolean ret=false;
		String URL = "/usr/remove-device";
		JSONObject data = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("dtype", "adr");
			id.put("did", didToDel);
			data.put("uv", ModelConstants.UV);
			data.put("user", user);
			data.put("passwd", pass);
			data.put("id", id);
		} catch (Exception e) {

		}

		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject del_device_resp = (JSONObject)resp;
			if(del_device_resp!=null && del_device_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * The device-level "extra" (holding the registration id) sits inside "id", while the extra
	 * argument goes at the top level of the body; either is left out when empty or null.
	 */
	public static boolean modifyUser(String did, String gcm_reg_id, JSONObject extra){
		boolean ret=false;
		String URL = "/usr/modify";
		JSONObject id_extra;
		JSONObject data = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("did", did);
			if(gcm_reg_id!=null && gcm_reg_id.length() > 0){
				id_extra = new JSONObject();
				id_extra.put("gcm-reg-id", gcm_reg_id);
				id.put("extra", id_extra);
			}
			data.put("uv", ModelConstants.UV);
			data.put("id", id);
			if(extra!=null)
				data.put("extra", extra);
		} catch (Exception e) {

		}

		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject modify_user_resp = (JSONObject)resp;
			if(modify_user_resp!=null && modify_user_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Same as the String overload, but id_extra goes into "id"."extra" as given.
	 */
	public static boolean modifyUser(String did, JSONObject id_extra, JSONObject extra){
		boolean ret=false;
		String URL = "/usr/modify";
		JSONObject data = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("did", did);
			if(id_extra!=null){
				id.put("extra", id_extra);
			}
			data.put("uv", ModelConstants.UV);
			data.put("id", id);
			if(extra!=null)
				data.put("extra", extra);
		} catch (Exception e) {

		}

		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject modify_user_resp = (JSONObject)resp;
			if(modify_user_resp!=null && modify_user_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Sends topic under the key "topic-mask" for the device given by did.
	 */
	public static boolean subscribe(String did, String topic){

		boolean ret = false;
		String URL = "/usr/subscribe";
		JSONObject data = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("did", did);
			data.put("uv", ModelConstants.UV);
			data.put("id", id);
			data.put("topic-mask", topic);
		} catch (Exception e) {

		}

		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject subscribe_resp = (JSONObject)resp;
			if(subscribe_resp!=null && subscribe_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}


	/**
	 * Mirror of subscribe, posted to "/usr/unsubscribe".
	 */
	public static boolean unsubscribe(String did, String topic){

		boolean ret = false;
		String URL = "/usr/unsubscribe";
		JSONObject data = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("did", did);
			data.put("uv", ModelConstants.UV);
			data.put("id", id);
			data.put("topic-mask", topic);
		} catch (Exception e) {

		}


		Object resp = Request.postRequestCrypt(URL, data);
		if (resp != null){
			JSONObject unsubscribe_resp = (JSONObject)resp;
			if(unsubscribe_resp!=null && unsubscribe_resp.optString("res").equals("ok")){
				ret = true;
			}
		}
		return ret;
	}


	/**
	 * Queries "/usr?i=1" with the fixed did "empty" and postRequestCrypt, unlike getUser. Returns
	 * null on any exception, including a non-JSONObject reply.
	 */
	public static JSONObject getUVInfo(){
		String URL = "/usr?i=1";
		JSONObject ret=null;

		Object resp;
		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			JSONObject id = new JSONObject();
			id.put("did", "empty");
			data.put("id", id);
			resp = Request.postRequestCrypt(URL, data);
			ret = (JSONObject)resp;
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Gives the user with this uid a name and password. The cast sits inside the try, so a
	 * non-JSONObject reply returns false.
	 */
	public static boolean set_user_pass(String uid, String user, String passwd){
		String URI = "/usr/set-user";
		boolean ret = false;

		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			data.put("uid", uid);
			data.put("user", user);
			data.put("passwd", passwd);
			JSONObject resp = (JSONObject)Request.postRequestCrypt(URI, data);
			if(resp!=null && resp.has("res")){
				if(resp.optString("res").equals("ok"))
					ret = true;
			}
		} catch (Exception e) {
		}

		return ret;
	}

	//Uploads the file to the public MDBFS folder; returns its URL, or null on failure
	public static String uploadFileToMDBFS(File source,String destiny_name,String contentType){

		// The destination URL is this base plus destiny_name appended as given, with no encoding.
		String pubUlr = "http://files.example:8080/mdbfs/"+ModelConstants.UV+"/pub/";
		String destinyUrl = null;

		try{
			HttpPost postRequest = new HttpPost(pubUlr + destiny_name);
			// The Basic auth header is sent only when credentials are non-empty; Base64Coder
			// encodes the credentials string as it stands.
			if(ModelConstants.MDBFS_CREDENTIALS.length() > 0){
				String encoding = Base64Coder.encodeString(ModelConstants.MDBFS_CREDENTIALS);
				postRequest.setHeader("Authorization", "Basic " + encoding);//auth;
			}
			FileEntity entity = new FileEntity(source, contentType);
			postRequest.setEntity(entity);

			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(postRequest);
			if(response !=null){
				// The response body is consumed before the status check so the connection is
				// released whatever the status.
				EntityUtils.consume(response.getEntity());

				// Only HTTP 200 returns the public URL; any other status leaves destinyUrl null.
				if(response.getStatusLine().getStatusCode()==HttpURLConnection.HTTP_OK){
					destinyUrl = pubUlr + destiny_name;
				}
			}
			client.getConnectionManager().shutdown();

		}catch(Exception e){

			// Exceptions are printed and the method returns null.
			e.printStackTrace();
		}

		return destinyUrl;
	}

}
