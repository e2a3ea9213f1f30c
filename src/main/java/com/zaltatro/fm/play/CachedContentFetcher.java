/*
 * Fetches the body of a program-list URL chosen by a preference key and returns it as text.
 * fetchCachedContent stores the key in the prefKey field, and CacheKeyRequest.getUrl reads that
 * field back when RequestExecutor runs the request. ByteResponse keeps only the raw bytes handed
 * to setResponseData, and those bytes are then decoded into the returned string. An ApiException
 * from the executor reaches the caller unchanged through rethrowUnchecked.
 */
package com.zaltatro.fm.play;

import com.zaltatro.fm.common.BaseRequest;
import com.zaltatro.fm.common.ResultCallback;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.device.RequestExecutor;

import java.util.LinkedHashMap;

public class CachedContentFetcher {
	private long prefKey;

	public String fetchCachedContent(long prefKey) throws ApiException {
		 String json = "";
		 // Must be stored before the request runs, because CacheKeyRequest.getUrl reads this
		 // field to build the URL.
		 this.prefKey = prefKey;
         LinkedHashMap params = new LinkedHashMap();
         CacheKeyRequest request = new CacheKeyRequest(params);
         ByteResponse response = new ByteResponse();
         try {
				RequestExecutor.execute(request, response);
			} catch (final ApiException ex) {
				// rethrowUnchecked throws the exception itself, so this throw statement never
				// completes; it only lets the compiler see the catch block end.
				throw rethrowUnchecked(ex);
			}
         if(response != null){
        	 byte[] data = response.getData();
             if(data != null){
            	 // Decodes with the platform default charset; when no bytes were stored the method
            	 // returns the empty string it started with.
            	 json = new String(data);
             }
         }
         return json;
        
	}

	  // Rethrows a checked exception without declaring it on the caller.
	  @SuppressWarnings("unchecked")
	  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	  {
		  // The cast to T is erased at run time, so the original exception propagates without
		  // being wrapped.
		  throw (T) thrown;
	  }

	  private class CacheKeyRequest extends BaseRequest
	  {
		  public CacheKeyRequest(LinkedHashMap<String, Object> paramLinkedHashMap)
		    {
		      setParams(paramLinkedHashMap);
		    }

		    @Override
		    public String getUrl()
		    {
		    	return UrlPreference.getInstance().getProgramListUrl(prefKey);
		    }

	    @Override
	    public int getMethod()
	    {
	    	return 1;
	    }
	  }
	  
	  class ByteResponse extends ResultCallback<Object>
	  {
	    private byte[] data;

	    ByteResponse()
	    {
	    }

	    public byte[] getData()
	    {
	      return this.data;
	    }

	    @Override
	    public void setResponseData(byte[] data)
	    {
	    	this.data = data;
	    }

	    /**
	     * Only the raw bytes from setResponseData are kept; any parsed result is discarded.
	     */
	    @Override
	    public void parseResult(Object arg1)
	    {
	    }
	  }
}
