package es.zalridex.modumapi.models.helpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamsHelper 
{
	/**
	 * Method which returns the content of the response in a String format
	 *
	 * @param  is input stream to read
	 * @return String
	 * @throws IOException when the stream fails before its end, so no partial text is returned
	 */
	public static String streamToString(InputStream is) throws IOException
	{
		// Uses the platform default charset; a stream in another encoding will decode wrongly.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String line;
		StringBuilder sb = new StringBuilder();

		try 
		{
			// Each line ends with "\n", including the last, so the text always has a trailing
			// newline once anything is read.
			while ((line = rd.readLine()) != null) 
			{
				sb.append(line + "\n");
			}
		} 
		finally 
		{
			try 
			{
				// The stream is always closed, even after a read error.
				is.close();
			} 
			catch (IOException e) 
			{
			}
		}

		return sb.toString();
	}
	
	public static String readStream(InputStream in) throws IOException
	{
		BufferedReader reader = null;
	    String page = "";
	    
	    try 
	    {
	        reader = new BufferedReader(new InputStreamReader(in));
	        String line = null;
	 
	        while ((line = reader.readLine()) != null) 
	        {
	            // Unlike streamToString, line breaks are dropped, so lines run together. A read
	            // error is thrown to the caller.
	            page += line;
	        }
	    } 
	    finally 
	    {
	        if (reader != null) 
	        {
	            try 
	            {
					reader.close();
				}
	            catch (IOException e) 
				{
				}
	        }
	    }
	    
	    return page;
	  }
}
