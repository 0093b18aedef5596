package es.zalridex.modumapi.models.http;

import es.zalridex.modumapi.models.crypt.Generator;
import es.zalridex.modumapi.models.helpers.StreamsHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	private static final String TAG = Request.class.getCanonicalName();
	private static final String ERROR_MSG_KEY = "et";
	private static final String ERROR_CODE_KEY = "ec";
	private static final String NO_INTERNET_ERROR_MSG = "No Internet connection";
	/**
	 * Shared by every request method and overwritten on each call, so it must be read right after
	 * the call it belongs to. Concurrent requests on different threads see each other's values.
	 */
	public static String lastErrorCode = "NO_ERROR";
	/**
	 * Companion of lastErrorCode. It is set to the empty string at the start of each parse and
	 * stays empty on success.
	 */
	public static String lastErrorMsg;
	private static final String UNKNOWN_ERROR_MSG = "Unknown error";
	private static final String NO_USER_MSG = "User not found";
	private static final String WRONG_PASS_MSG = "Wrong password";

	/**
	 * Ejecuta una petición POST a la URL especificada. Sólo se parseará
	 * respuestas en formato JSON.
	 * 
	 * @param uri
	 *            La URI a la que realizar la petición.
	 * @param data
	 *            El JSON a enviar.
	 * @return Un objeto JSONObject o JSONArray o null en caso de error.
	 */
	public static Object postRequest(String uri, JSONObject data) {
		Object fin = null;
		try {
			// With no charset given, the JSON is sent in UTF-8.
			StringEntity entity = new StringEntity(data.toString(), "UTF-8");
			BasicHeader param = new BasicHeader("Content-Type",
					"application/json");
			entity.setContentType(param);
			fin = parseResponse("POST", uri, entity);
		} catch (Exception e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
		}

		return fin;

	}
	
	/**
	 * Ejecuta una petición POST a la URL especificada. Sólo se parseará
	 * respuestas en formato JSON.
	 * 
	 * @param uri
	 *            La URI a la que realizar la petición.
	 * @param data
	 *            El JSON a enviar.
	 * @param charset
	 *          El charset a usar
	 * 
	 * @return Un objeto JSONObject o JSONArray o null en caso de error.
	 */
	public static Object postRequest(String uri, JSONObject data, String charset) {
		Object fin = null;
		try {
			// An unsupported charset name throws here and is reported as E_UNKNOWN.
			StringEntity entity = new StringEntity(data.toString(), charset);
			BasicHeader param = new BasicHeader("Content-Type",
					"application/json");
			entity.setContentType(param);
			fin = parseResponse("POST", uri, entity);
		} catch (Exception e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
		}

		return fin;

	}
	
	/**
	 * Ejecuta una petición POST a la URL especificada. Sólo se parseará
	 * respuestas en formato JSON. En caso de error esta versión considerará que
	 * es debido al usuario o a la contraseña, no a un error en base de datos,
	 * como getRequest. Usar este método para el login de un usuario.
	 * 
	 * @param url
	 *            La URI a la que realizar la petición.
	 * @param data
	 *            El JSON a enviar.
	 * 
	 * @return Un objeto JSONObject o JSONArray o null en caso de error.
	 */
	public static Object postRequestUsr(String url, JSONObject data) {
		Object fin = null;
		try {
			StringEntity entity = new StringEntity(data.toString(), "UTF-8");
			BasicHeader param = new BasicHeader("Content-Type",
					"application/json");
			entity.setContentType(param);
			// Uses the login parser, so HTTP 404 and 403 map to E_NO_USER and E_PASS instead of a
			// generic error.
			fin = parseResponseUsr("POST", url, entity);
		} catch (Exception e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
		}

		return fin;

	}

	/**
	 * Ejecuta una petición POST a la URL especificada. Sólo se parseará
	 * respuestas en formato JSON. En caso de error esta versión considerará que
	 * es debido al usuario o a la contraseña, no a un error en base de datos,
	 * como getRequest. Usar este método para el login de un usuario.
	 * 
	 * @param url
	 *            La URI a la que realizar la petición.
	 * @param data
	 *            El JSON a enviar.
	 * @param charset
	 *          El charset a usar
	 * 
	 * @return Un objeto JSONObject o JSONArray o null en caso de error.
	 */
	public static Object postRequestUsr(String url, JSONObject data, String charset) {
		Object fin = null;
		try {
			StringEntity entity = new StringEntity(data.toString(), charset);
			BasicHeader param = new BasicHeader("Content-Type",
					"application/json");
			entity.setContentType(param);
			fin = parseResponseUsr("POST", url, entity);
		} catch (Exception e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
		}

		return fin;

	}
	
	/**
	 * Ejecuta una petición POST cifrada a la URL especificada. Sólo se parseará
	 * respuestas en formato JSON o byte.
	 * 
	 * @param uri
	 *            La URI a la que realizar la petición.
	 * @param data
	 *            El JSON a enviar.
	 * 
	 * @return Un objeto JSONObject o JSONArray, un String con la respuesta
	 *         descifrada o null en caso de error.
	 */
	public static Object postRequestCrypt(String uri, JSONObject data) {

		Object resp = null;
		byte[] rec_bytes;
		byte[] rec_cryipt_bytes;

		try {

			// One Generator instance both encrypts the request and decrypts the reply.
			Generator gen = new Generator();
			byte[] encrypted_data = gen.getEncryptedData(data.toString());
			ByteArrayEntity bytes = new ByteArrayEntity(encrypted_data);

			resp = parseResponseCrypt("POST", uri, bytes);
			// The response is decrypted only when it came back as bytes. A JSONObject or JSONArray
			// answer is passed through unencrypted, so the return type tells which path was taken.
			if ((resp != null) && resp.getClass().equals(byte[].class)) {

				rec_cryipt_bytes = (byte[]) resp;
				// The encrypted payload is treated as UTF-8 text, not raw binary, before it goes
				// to the generator.
				rec_bytes = gen.getDecryptedData(new String(rec_cryipt_bytes,
						"UTF-8"));
				resp = new String(rec_bytes, "UTF-8");
			}

		} catch (Exception e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
		}

		return resp;

	}

	/**
	 * Ejecuta una petición POST cifrada a la URL especificada. En caso de
	 * error esta versión considerará que es debido al usuario o a la
	 * contraseña, no a un error en base de datos, como postRequestCrypt. Usar
	 * este método para el login de un usuario.
	 * 
	 * @param uri
	 *            La URI a la que realizar la petición.
	 * @param data
	 *            El JSON a enviar.
	 * 
	 * @return Un objeto JSONObject o JSONArray, un String con la respuesta
	 *         descifrada o null en caso de error.
	 */
	public static Object postRequestUsrCrypt(String uri, JSONObject data) {

		Object resp = null;
		byte[] rec_bytes;
		byte[] rec_cryipt_bytes;

		try {

			Generator gen = new Generator();
			byte[] encrypted_data = gen.getEncryptedData(data.toString());
			ByteArrayEntity bytes = new ByteArrayEntity(encrypted_data);

			resp = parseResponseUsrCrypt("POST", uri, bytes);
			// Same flow as postRequestCrypt, except that 404 and 403 are reported as user and
			// password errors.
			if ((resp != null) && resp.getClass().equals(byte[].class)) {

				rec_cryipt_bytes = (byte[]) resp;
				rec_bytes = gen.getDecryptedData(new String(rec_cryipt_bytes,
						"UTF-8"));
				resp = new String(rec_bytes, "UTF-8");
			}

		} catch (Exception e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
		}

		return resp;

	}

	/**
	 * Ejecuta una petición GET a la URL especificada. Sólo se parseará
	 * respuestas en formato JSON.
	 * 
	 * @param uri
	 *            La URI a la que realizar la petición.
	 * @return Un objeto JSONObject o JSONArray o null en caso de error.
	 */
	public static Object getRequest(String uri) {
		// A GET sends no body, so the entity is null.
		return parseResponse("GET", uri, null);
	}

	private static Object parseResponse(String httpMethod, String uri,
			AbstractHttpEntity entity) {

		Object resp = null;
		InputStream instream = null;
		// Resetting here means a successful call clears the error left by the previous request.
		lastErrorCode = "NO_ERROR";
		lastErrorMsg = "";

		try {

			HttpResponse response = ModumClient.executeRequest(httpMethod, uri, entity);
			if (response != null) {
				// The status code is not used on this path. Only the body decides success or
				// failure.
				HttpEntity responseEntity = response.getEntity();
				Integer respCode = response.getStatusLine().getStatusCode();
				if (responseEntity != null) {
					instream = responseEntity.getContent();
					String result = StreamsHelper.streamToString(instream);
					// The body may arrive with six leading newlines before the object, and that
					// exact prefix is accepted as JSON. Any other leading whitespace falls through
					// to the array check and then to null.
					if (result.startsWith("{")
							|| result.startsWith("\n\n\n\n\n\n{")) {
						resp = new JSONObject(result);
						// An error object is never returned. The caller gets null and must read
						// lastErrorCode to tell it from a network failure.
						if (parseError((JSONObject) resp)) {
							lastErrorMsg = ((JSONObject) resp)
									.optString(ERROR_MSG_KEY);
							resp = null;
						}
					} else {
						// Bodies that are neither an object nor an array give null with
						// lastErrorCode left at NO_ERROR.
						if (result.startsWith("[")) {
							resp = new JSONArray(result);
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			resp = null;
		} catch (IOException e) {
			// Failures are told apart by the exception's package name. Connection and socket
			// errors from the Apache conn package or java.net become E_NO_INTERNET, and every
			// other IOException becomes E_UNKNOWN.
			if (e.getClass().getPackage().getName()
					.contains("org.apache.http.conn")
					|| e.getClass().getPackage().getName()
							.contains("java.net")) {
				lastErrorCode = "E_NO_INTERNET";
				lastErrorMsg = NO_INTERNET_ERROR_MSG;
			} else {
				lastErrorCode = "E_UNKNOWN";
				lastErrorMsg = UNKNOWN_ERROR_MSG;
			}
			resp = null;
		} catch (JSONException e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			resp = null;
		} finally {
			// A failure while closing is ignored so it cannot replace the result or error already
			// recorded.
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException ioe) {
				}
			}
		}

		return resp;

	}

	private static Object parseResponseUsr(String httpMethod, String uri,
			AbstractHttpEntity entity) {

		Object resp = null;
		InputStream instream = null;
		lastErrorCode = "NO_ERROR";
		lastErrorMsg = "";

		try {

			HttpResponse response = ModumClient.executeRequest(httpMethod, uri, entity);
			HttpEntity responseEntity = response.getEntity();
			Integer respCode = response.getStatusLine().getStatusCode();
			// 404 and 403 are checked before the body is read, so for login calls they always map
			// to the user and password errors, whatever the body contains.
			if (respCode == HttpStatus.SC_NOT_FOUND) {
				lastErrorCode = "E_NO_USER";
				lastErrorMsg = NO_USER_MSG;
				resp = null;
			} else if (respCode == HttpStatus.SC_FORBIDDEN) {
				lastErrorCode = "E_PASS";
				lastErrorMsg = WRONG_PASS_MSG;
				resp = null;
			} else if (responseEntity != null) {
				instream = responseEntity.getContent();
				String result = StreamsHelper.streamToString(instream);
				// Unlike the other parsers, this one has no branch for the six-newline prefix, so
				// such a body returns null here.
				if (result.startsWith("{")) {
					resp = new JSONObject(result);
					if (parseError((JSONObject) resp)) {
						lastErrorMsg = ((JSONObject) resp)
								.optString(ERROR_MSG_KEY);
						resp = null;
					}
				} else {
					if (result.startsWith("[")) {
						resp = new JSONArray(result);
					}
				}
			}
		} catch (ClientProtocolException e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			resp = null;
		} catch (IOException e) {
			if (e.getClass().getPackage().getName()
					.contains("org.apache.http.conn")
					|| e.getClass().getPackage().getName()
							.contains("java.net")) {
				lastErrorCode = "E_NO_INTERNET";
				lastErrorMsg = NO_INTERNET_ERROR_MSG;
			} else {
				lastErrorCode = "E_UNKNOWN";
				lastErrorMsg = UNKNOWN_ERROR_MSG;
			}
			resp = null;
		} catch (JSONException e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			resp = null;
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException ioe) {
				}
			}
		}

		return resp;

	}

	private static Object parseResponseCrypt(String httpMethod, String uri,
			AbstractHttpEntity entity) {

		Object resp = null;
		InputStream instream = null;
		lastErrorCode = "NO_ERROR";
		lastErrorMsg = "";

		try {

			// Crypt requests go through executeRequestCrypt rather than executeRequest.
			HttpResponse response = ModumClient.executeRequestCrypt(httpMethod, uri, entity);
			if (response != null) {
				HttpEntity responseEntity = response.getEntity();
				Integer respCode = response.getStatusLine().getStatusCode();
				if (responseEntity != null) {
					instream = responseEntity.getContent();
					String result = StreamsHelper.streamToString(instream);
					if (result.startsWith("{")
							|| result.startsWith("\n\n\n\n\n\n{")) {
						resp = new JSONObject(result);
						if (parseError((JSONObject) resp)) {
							lastErrorMsg = ((JSONObject) resp)
									.optString(ERROR_MSG_KEY);
							resp = null;
						}
					} else {
						if (result.startsWith("[")) {
							resp = new JSONArray(result);
						} else {
							// Non-JSON bodies are handed back as raw bytes for the caller to
							// decrypt. getBytes uses the platform default charset, while
							// postRequestCrypt decodes them as UTF-8, so this round trip assumes
							// the ciphertext text is ASCII.
							resp = result.getBytes();
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			resp = null;
		} catch (IOException e) {
			if (e.getClass().getPackage().getName()
					.contains("org.apache.http.conn")
					|| e.getClass().getPackage().getName()
							.contains("java.net")) {
				lastErrorCode = "E_NO_INTERNET";
				lastErrorMsg = NO_INTERNET_ERROR_MSG;
			} else {
				lastErrorCode = "E_UNKNOWN";
				lastErrorMsg = UNKNOWN_ERROR_MSG;
			}
			resp = null;
		} catch (JSONException e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			resp = null;
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException ioe) {
				}
			}
		}

		return resp;

	}

	/**
	 * Same as parseResponseCrypt, but with the login status handling of parseResponseUsr.
	 */
	private static Object parseResponseUsrCrypt(String httpMethod, String uri,
			AbstractHttpEntity entity) {

		Object resp = null;
		InputStream instream = null;
		lastErrorCode = "NO_ERROR";
		lastErrorMsg = "";

		try {

			HttpResponse response = ModumClient.executeRequestCrypt(httpMethod, uri, entity);
			if (response != null) {
				HttpEntity responseEntity = response.getEntity();
				Integer respCode = response.getStatusLine().getStatusCode();
				if (respCode == HttpStatus.SC_NOT_FOUND) {
					lastErrorCode = "E_NO_USER";
					lastErrorMsg = NO_USER_MSG;
					resp = null;
				} else if (respCode == HttpStatus.SC_FORBIDDEN) {
					lastErrorCode = "E_PASS";
					lastErrorMsg = WRONG_PASS_MSG;
					resp = null;
				} else if (responseEntity != null) {
					instream = responseEntity.getContent();
					String result = StreamsHelper.streamToString(instream);
					if (result.startsWith("{")
							|| result.startsWith("\n\n\n\n\n\n{")) {
						resp = new JSONObject(result);
						if (parseError((JSONObject) resp)) {
							lastErrorMsg = ((JSONObject) resp)
									.optString(ERROR_MSG_KEY);
							resp = null;
						}
					} else {
						if (result.startsWith("[")) {
							resp = new JSONArray(result);
						} else {
							resp = result.getBytes();
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			resp = null;
		} catch (IOException e) {
			if (e.getClass().getPackage().getName()
					.contains("org.apache.http.conn")
					|| e.getClass().getPackage().getName()
							.contains("java.net")) {
				lastErrorCode = "E_NO_INTERNET";
				lastErrorMsg = NO_INTERNET_ERROR_MSG;
			} else {
				lastErrorCode = "E_UNKNOWN";
				lastErrorMsg = UNKNOWN_ERROR_MSG;
			}
			resp = null;
		} catch (JSONException e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			resp = null;
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException ioe) {
				}
			}
		}

		return resp;

	}
	
	/**
	 * Returns true only when the object carries a non-empty "ec" value, and then sets both
	 * lastErrorCode and lastErrorMsg. A missing or empty "ec" counts as success even if "et" is
	 * present. A known token inside the message text takes precedence over the code field, so
	 * {"ec":"E_DB","et":"E_TIMEOUT ..."} yields E_TIMEOUT. Anything unmatched in both fields
	 * becomes E_UNKNOWN.
	 */
	private final static boolean parseError(JSONObject object) {

		boolean hasError = false;
		String errCode = object.optString(ERROR_CODE_KEY);
		if (!errCode.equals("")) {
			String errMsg = object.optString(ERROR_MSG_KEY);
			// The message is matched with contains, so order matters: the first listed token found
			// anywhere in the text wins.
			if (errMsg.contains("E_DB")) {
				lastErrorCode = "E_DB";
			} else if (errMsg.contains("E_MISSING")) {
				lastErrorCode = "E_MISSING";
			} else if (errMsg.contains("E_NO_MATCH")) {
				lastErrorCode = "E_NO_MATCH";
			} else if (errMsg.contains("E_TYPE")) {
				lastErrorCode = "E_TYPE";
			} else if (errMsg.contains("E_FORMAT")) {
				lastErrorCode = "E_FORMAT";
			} else if (errMsg.contains("E_TIMEOUT")) {
				lastErrorCode = "E_TIMEOUT";
			} else if (errMsg.contains("E_PERMISSION")) {
				lastErrorCode = "E_PERMISSION";
			} else if (errMsg.contains("E_RANGE")) {
				lastErrorCode = "E_RANGE";
			} else if (errMsg.contains("E_REFUSED")) {
				lastErrorCode = "E_REFUSED";
			} else if (errMsg.contains("E_DEV")) {
				lastErrorCode = "E_DEV";
			} else {
				// The code field is reached only when no token appears in the message, and it must
				// match exactly, not as a substring.
				if (errCode.equals("E_DB")) {
					lastErrorCode = "E_DB";
				} else if (errCode.equals("E_MISSING")) {
					lastErrorCode = "E_MISSING";
				} else if (errCode.equals("E_NO_MATCH")) {
					lastErrorCode = "E_NO_MATCH";
				} else if (errCode.equals("E_TYPE")) {
					lastErrorCode = "E_TYPE";
				} else if (errCode.equals("E_FORMAT")) {
					lastErrorCode = "E_FORMAT";
				} else if (errCode.equals("E_TIMEOUT")) {
					lastErrorCode = "E_TIMEOUT";
				} else if (errCode.equals("E_PERMISSION")) {
					lastErrorCode = "E_PERMISSION";
				} else if (errCode.equals("E_RANGE")) {
					lastErrorCode = "E_RANGE";
				} else if (errCode.equals("E_REFUSED")) {
					lastErrorCode = "E_REFUSED";
				} else if (errCode.equals("E_DEV")) {
					lastErrorCode = "E_DEV";
				} else {
					lastErrorCode = "E_UNKNOWN";
				}
			}
			// The raw server message is kept even when the code was mapped from it.
			lastErrorMsg = errMsg;
			hasError = true;
		}

		return hasError;
	}

}
