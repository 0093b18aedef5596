package es.zalridex.modumapi.models.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objetos que se convierten a JSON y se crean desde JSON
 */
public interface JSONizable {

	public JSONObject jsonize() throws JSONException;

	/**
	 * Unlike the other two methods, declares no JSONException, so implementations must deal with
	 * bad input themselves.
	 */
	public JSONizable dejsonize(JSONObject json);

	public JSONObject toJSON() throws JSONException;
}
