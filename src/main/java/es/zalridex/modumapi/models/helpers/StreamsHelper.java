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
	 */
	public static String streamToString(InputStream is) 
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
		catch (IOException e) 
		{
		} 
		finally 
		{
			try 
			{
				// The stream is always closed, even after a read error; text read before the error
				// is still returned.
				is.close();
			} 
			catch (IOException e) 
			{
			}
		}

		return sb.toString();
	}
	
	public static String readStream(InputStream in)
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
	            // error returns what was read so far.
	            page += line;
	        }
	    } 
	    catch (IOException e) 
	    {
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
