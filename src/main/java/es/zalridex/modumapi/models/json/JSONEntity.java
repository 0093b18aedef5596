/*
 * Wraps a JSONObject as an Apache HTTP request body, serialized to UTF-8 bytes and always reported
 * as application/json.
 */
package es.zalridex.modumapi.models.json;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Entity for JSON
 *
 */

public class JSONEntity extends StringEntity {

    public JSONEntity(JSONObject obj) throws UnsupportedEncodingException {
        super(obj.toString(), "UTF-8");
    }

    /**
     * Overrides the content type the UTF-8 constructor sets, so the header carries no charset
     * parameter.
     */
    public Header getContentType () {
        return new BasicHeader(HTTP.CONTENT_TYPE, "application/json");
    }


}
