/*
 * Sends HTTP requests to a fixed list of base URLs, appending the caller's path to each and trying
 * them one after another until one returns a response. The public executeRequest variants pick a
 * POST or GET helper by method name; POST may be plain, carry the x-ubk-uv header or carry Basic
 * auth, while GET is always plain. Each helper asks getEndPoint for the base URL of attempt n,
 * following the static policy: in order for master/slave, or random untried picks tracked in a
 * shared flag array for balance. When every attempt throws, the helpers record an error in
 * Request's static fields and return null.
 */
package es.zalridex.modumapi.models.http;

import biz.source_code.base64Coder.Base64Coder;

import java.io.IOException;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ModumClient 
{
	private static final String TAG = ModumClient.class.getCanonicalName();
	private static final String NO_RESPONSE_FROM_SERVER_MSG = "No response from server";
	
	/*
	 *  IMPORTANT: This variable determines the API that we are using!!!
	 *  With the master/slave policy the endpoints are tried in order.
	 */
	private static final String[] endpoints =  new String[]{"http://primary.example:8080", "http://secondary.example"};
	
	// Endpoints already tried under the balance policy
	private static final boolean[]choosenEndpoins = new boolean[endpoints.length];
	
	/**
	 * Milliseconds, used as both the connect timeout and the socket read timeout of every attempt;
	 * for example, two endpoints that both time out on connect take about 20 s before null comes
	 * back.
	 */
	private static int connection_timeout = 10000;

	/**
	 * Read on every attempt rather than captured per request, so changing the policy mid-request
	 * changes how the remaining attempts pick endpoints.
	 */
	private static int policy = ModelConstants.MASTER_SLAVE_POLICY;
	
	/**
	 * All members are static; an instance carries no state.
	 */
	public ModumClient()
	{
	}

	/**
	 * An httpMethod other than "POST" or "GET" returns null without touching Request's error
	 * fields, and a null httpMethod throws NullPointerException.
	 */
	public static org.apache.http.HttpResponse executeRequest(String httpMethod, String httpRequest, AbstractHttpEntity entity)
	{
		org.apache.http.HttpResponse response = null;
		
		// Dispatch by HTTP method
		if(httpMethod.equals(ModelConstants.httpPostMethod))
		{
			response = executePostRequest(httpRequest, entity);
		}
		else if(httpMethod.equals(ModelConstants.httpGetMethod))
		{
			response = executeGetRequest(httpRequest);
		}

		return response;
	}
	
	/**
	 * Only POST gets the custom Content-Type and x-ubk-uv headers; a GET here is sent exactly like
	 * executeRequest's GET.
	 */
	public static org.apache.http.HttpResponse executeRequestCrypt(String httpMethod, String httpRequest, AbstractHttpEntity entity)
	{
		org.apache.http.HttpResponse response = null;
		
		// Dispatch by HTTP method
		if(httpMethod.equals(ModelConstants.httpPostMethod))
		{
			response = executePostRequestCrypt(httpRequest, entity);
		}
		else if(httpMethod.equals(ModelConstants.httpGetMethod))
		{
			response = executeGetRequest(httpRequest);
		}

		return response;
	}
	
	/**
	 * The Authorization header is added only on POST; a GET goes through executeGetRequest with no
	 * credentials.
	 */
	public static org.apache.http.HttpResponse executeRequestWithAuth(String httpMethod, String httpRequest, AbstractHttpEntity entity)
	{
		org.apache.http.HttpResponse response = null;
		
		// Dispatch by HTTP method
		if(httpMethod.equals(ModelConstants.httpPostMethod))
		{
			response = executePostRequestWithAuth(httpRequest, entity);
		}
		else if(httpMethod.equals(ModelConstants.httpGetMethod))
		{
			response = executeGetRequest(httpRequest);
		}
		
		return response;
	}
	
	private static org.apache.http.HttpResponse executePostRequest(String httpRequest, AbstractHttpEntity entity)
	{
		org.apache.http.HttpResponse response = null;
		
		// n_endpoints is an attempt counter that getEndPoint maps to a URL according to the
		// policy; the loop makes at most endpoints.length attempts.
		for(int n_endpoints=0; n_endpoints<endpoints.length; ++n_endpoints){
			try{
				String comet_endpoint = getEndPoint(n_endpoints);
				
				HttpPost httpPost = new HttpPost(comet_endpoint+httpRequest);

				// A null entity sends the POST with no body.
				if(entity!=null){
					httpPost.setEntity(entity);
				}
				
				// Fresh params and a new DefaultHttpClient on each attempt, so the current
				// connection_timeout is picked up every time and no client is shared between
				// endpoints.
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, connection_timeout);
				HttpConnectionParams.setSoTimeout(httpParameters, connection_timeout);

				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				// Execute HTTP Post Request
				response = httpClient.execute(httpPost);	
				// Any response ends the loop whatever its status code, so HTTP error statuses are
				// returned rather than retried; clearing the balance flags lets the next request
				// choose from all endpoints again.
				if(policy == ModelConstants.BALANCE_POLICY){
					unChooseEndPoints();
				}
				return response;
			} catch (ConnectTimeoutException e){
				Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
				Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
				continue;
			} catch(ClientProtocolException e){
				continue;
			} catch (IOException e){
				continue;
			}
		}
		// Reached only when every attempt threw, so response is still null here.
		Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
		Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
		return response;
	}
	
	private static org.apache.http.HttpResponse executePostRequestCrypt(String httpRequest, AbstractHttpEntity entity)
	{
		org.apache.http.HttpResponse response = null;
		for(int n_endpoints=0; n_endpoints<endpoints.length; ++n_endpoints){
			try{
				String comet_endpoint = getEndPoint(n_endpoints);
				
				HttpPost httpPost = new HttpPost(comet_endpoint+httpRequest);

				if(entity!=null){
					httpPost.setEntity(entity);
				}
				httpPost.setHeader("Content-Type", "application/ubk-raus");
				// UV is read from ModelConstants when each attempt is built, so a change between
				// attempts affects the later ones.
				httpPost.addHeader("x-ubk-uv", ModelConstants.UV);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, connection_timeout);
				HttpConnectionParams.setSoTimeout(httpParameters, connection_timeout);

				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				// Execute HTTP Post Request
				response = httpClient.execute(httpPost);				
				if(policy == ModelConstants.BALANCE_POLICY){
					unChooseEndPoints();
				}
				return response;
			} catch (ConnectTimeoutException e){
				Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
				Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
				continue;
			} catch(ClientProtocolException e){
				continue;
			} catch (IOException e){
				continue;
			}
		}
		Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
		Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
		return response;
	}
	
	private static org.apache.http.HttpResponse executePostRequestWithAuth(String httpRequest, AbstractHttpEntity entity)
	{
		org.apache.http.HttpResponse response = null;
		
		for(int n_endpoints=0; n_endpoints<endpoints.length; ++n_endpoints){
			try{
				String comet_endpoint = getEndPoint(n_endpoints);
				
				HttpPost httpPost = new HttpPost(comet_endpoint+httpRequest);
		        // Credentials are read on every attempt and Base64-encoded for Basic auth; for
		        // example "user:pass" yields "Authorization: Basic dXNlcjpwYXNz". With empty
		        // credentials the POST goes out without an Authorization header.
		        if(ModelConstants.API_CREDENTIALS.length() > 0){
		        	final String base64EncodedCredentials = Base64Coder.encodeString(ModelConstants.API_CREDENTIALS); 
		        	httpPost.setHeader("Authorization","Basic "+base64EncodedCredentials);
		        }
				
				if(entity!=null){
					httpPost.setEntity(entity);
				}
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, connection_timeout);
				HttpConnectionParams.setSoTimeout(httpParameters, connection_timeout);

				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				// Execute HTTP Post Request
				response = httpClient.execute(httpPost);
				if(policy == ModelConstants.BALANCE_POLICY){
					unChooseEndPoints();
				}
				return response;
			} catch (ConnectTimeoutException e){
				Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
				Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
				continue;
			} catch(ClientProtocolException e){
				continue;
			} catch (IOException e){
				continue;
			}
		}
		Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
		Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
		return response;
	}
	
	private static org.apache.http.HttpResponse executeGetRequest(String httpRequest)
	{
		org.apache.http.HttpResponse response = null;

		// GET sends no body and no extra headers; endpoint choice, retries and error recording
		// match the POST helpers.
		for(int n_endpoints=0; n_endpoints<endpoints.length; ++n_endpoints){
			try{
				String comet_endpoint = getEndPoint(n_endpoints);
				
				HttpGet httpGet = new HttpGet(comet_endpoint+httpRequest);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, connection_timeout);
				HttpConnectionParams.setSoTimeout(httpParameters, connection_timeout);

				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				// Execute HTTP Get Request
				response = httpClient.execute(httpGet);
				if(policy == ModelConstants.BALANCE_POLICY){
					unChooseEndPoints();
				}
				return response;
			} catch (ConnectTimeoutException e){
				Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
				Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
				continue;
			} catch(ClientProtocolException e){
				continue;
			} catch (IOException e){
				continue;
			}
		}
		Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
		Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
		return response;
	}
	
	/**
	 * Master/slave maps attempt n straight to endpoints[n], so attempt 0 always uses the first
	 * URL. Balance draws random indexes until one is unflagged, flags it and returns it; the
	 * do/while ends because allEndPointsChoosen has just confirmed a free slot. When all are
	 * flagged, allEndPointsChoosen clears them and this call returns endpoints[0] without flagging
	 * it. With two URLs, a request whose attempts both fail leaves both flagged; the next
	 * request's attempt 0 resets and uses endpoints[0], and attempt 1 then draws randomly from
	 * both.
	 */
	private static String getEndPoint(int n){
		String endpoint;
		if(policy == ModelConstants.MASTER_SLAVE_POLICY && n < endpoints.length){
			endpoint = endpoints[n];
		} else {
			if(policy == ModelConstants.BALANCE_POLICY && !allEndPointsChoosen()){
				// Pick a random endpoint that has not been tried yet
				int i=0;
				do{
					Random rnd = new Random();
					i = rnd.nextInt(choosenEndpoins.length);
				}while(choosenEndpoins[i]);
				choosenEndpoins[i] = true;
				endpoint = endpoints[i];
			} else {
				endpoint = endpoints[0];
			}
		}
		return endpoint;
	}
	
	/**
	 * Has a side effect: when every flag is set it clears them all before returning true, so the
	 * following call starts a fresh round.
	 */
	private static boolean allEndPointsChoosen(){
		boolean choosen = true;
		for(int i=0;i<choosenEndpoins.length;++i){
			if(!choosenEndpoins[i]){
				choosen = false;
				break;
			}
		}
		if(choosen)
			unChooseEndPoints();
		return choosen;
	}
	
	/**
	 * Called after any successful attempt under the balance policy, and by allEndPointsChoosen
	 * when a round is used up.
	 */
	private static void unChooseEndPoints(){
		for(int i=0;i<choosenEndpoins.length;++i){
			choosenEndpoins[i] = false;
		}
	}
	
	// SETTERS
	public static void setConnectionTimeout(int connectionTimeout){
		// Applies from the next attempt of any request, since each attempt builds its params from
		// this field; the value is in milliseconds.
		connection_timeout = connectionTimeout;
	}
	
	/**
	 * Attempts then follow the array order, first URL first.
	 */
	public static void setMasterSlavePolicy(){
		policy = ModelConstants.MASTER_SLAVE_POLICY;
	}
	
	/**
	 * Flags left over from earlier balance attempts are kept; only a success or a used-up round
	 * clears them.
	 */
	public static void setBalancePolicy(){
		policy = ModelConstants.BALANCE_POLICY;
	}
}
