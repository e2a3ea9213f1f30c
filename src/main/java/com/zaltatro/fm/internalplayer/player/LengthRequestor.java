/*
 * Finds the byte length of a network audio file from the Content-Length of a GET response sent
 * through CustomerHttpClient. The public getNetLength makes the first request and gives -1 for any
 * status other than 200 or 206. On -1 it hands over to the private overload, which keeps
 * requesting until a length arrives or it stops. Both methods share the static MAX_RETRY counter,
 * which the public method resets to 10. Any exception, checked or not, leaves the class through
 * rethrowUnchecked.
 */
package com.zaltatro.fm.internalplayer.player;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.net.URI;
import java.net.URLDecoder;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class LengthRequestor {
	private static final int TIEM_OUT = 6000;
	/**
	 * Static and shared by every call, so two lookups running at once count down the same budget.
	 */
	private static int MAX_RETRY = 10;
	
	public static long getNetLength(String url ,String tag){
		long length = -1;
		int httpState = 200;
		// Resetting here gives each new lookup a full budget: one request here plus up to nine in
		// the overload, ten in all.
		MAX_RETRY = 10;
		try {
			VoiceLog.error("infox", "URL: " + url);
			HttpGet getMethod = new HttpGet();
			getMethod.setURI(new URI(url.trim()));
			HttpResponse response = CustomerHttpClient.getHttpClient().execute(getMethod);
			
			Header typeHead = response.getFirstHeader("Content-Type");
	        if(typeHead != null) {
	        	String contentType = typeHead.getValue();
	        	contentType = sanitizeMimeType(contentType);
	        }
			
			int responseCode = response.getStatusLine().getStatusCode();
			
			if( responseCode != 200 && responseCode != 206 ){
				length = -1;
			}else{
				HttpEntity len = response.getEntity();
				// An entity with no known length reports a negative value. If that value is -1,
				// the lookup is retried just as a bad status is.
				length = len.getContentLength();				
			}
			VoiceLog.error("infox", tag + "答应码："+ response.getStatusLine().getStatusCode()+ ":文件大小3：" + length + ":" + url);
			httpState = responseCode;
			// Abort instead of reading the body, since only the headers were needed.
			getMethod.abort();
			
			if(-1 == length){
				MAX_RETRY --;
				length = getNetLength(url, length, tag, httpState);
			}
		} catch (Throwable t) {
			throw LengthRequestor.<RuntimeException>rethrowUnchecked(t);
		}
		return length;
	}
	
   /**
    * Retries recursively, one request per level. It stops on three conditions: when MAX_RETRY
    * reaches 0, when the app is exiting, or when url no longer equals NetPlayControler's
    * mCurrentListenKey, which means the user has moved on. In each case it returns the length it
    * was given (-1). Unlike the first request, only status 200 counts here.
    */
   private static long getNetLength(String url, long length, String tag, int httpState){
	    
        try {
            
            KugouFMApplication mApplication = (KugouFMApplication)KugouFMApplication.getInstance();
            
            if(MAX_RETRY <= 0 || mApplication.exiting){
                return length;
            }
            if(url.equals(NetPlayControler.getInstance().mCurrentListenKey)==false){
            	return length;
            }
            HttpGet getMethod = new HttpGet();
            getMethod.addHeader("UserAgent",URLDecoder.decode("5sing原创音乐"));
            getMethod.setURI(new URI(url.trim()));
            HttpResponse response = CustomerHttpClient.getHttpClient().execute(getMethod);
            
            Header typeHead = response.getFirstHeader("Content-Type");
            if(typeHead != null) {
                String contentType = typeHead.getValue();
                contentType = sanitizeMimeType(contentType);
                // Only the text before any semicolon is checked, so "audio/mpeg; charset=x" passes
                // and "text/html" throws. The exception then leaves through rethrowUnchecked and
                // ends all retrying.
                if(contentType.indexOf("audio") < 0){
                    getMethod.abort();
                    throw new Exception("返回Content-Type，不正确：" + contentType);
                }
            }
            
            int responseCode = response.getStatusLine().getStatusCode();
            
            if( responseCode != 200){
                length = -1;
            }else{
                HttpEntity len = response.getEntity();
                length = len.getContentLength();                
            }
            responseCode = response.getStatusLine().getStatusCode();
            VoiceLog.error("infox", tag + "：重试："+ MAX_RETRY + "答应码："+ response.getStatusLine().getStatusCode()+ ":文件大小3：" + length + ":" + url);
            getMethod.abort();
            if(-1 == length){
                MAX_RETRY --;
                length = getNetLength(url, length, tag, responseCode);
            }
        } catch (Throwable t) {
            throw LengthRequestor.<RuntimeException>rethrowUnchecked(t);
        }
        return length;
    }
	
	private static void addHead(String url){
		try{
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIEM_OUT);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			
			HttpClient mHttpClient = new DefaultHttpClient(httpParams);
			
			HttpGet getMethod = new HttpGet();
			getMethod.setURI(new URI(url));
			
			HttpResponse response = mHttpClient.execute(getMethod);
			
			HttpEntity entity = response.getEntity();
			getMethod.abort();
			VoiceLog.error("infox", "lenght:" + (int)entity.getContentLength());
			VoiceLog.error("infox", "code:" + response.getStatusLine().getStatusCode());
		}catch(Throwable t) {
			throw LengthRequestor.<RuntimeException>rethrowUnchecked(t);
		}
	}
	
	 /**
	  * Lowercases and trims the value and drops any parameters, so " Audio/MPEG; q=1 " becomes
	  * "audio/mpeg". A null input raises NullPointerException at trim, which is caught, and null
	  * is returned.
	  */
	 public static String sanitizeMimeType(String mimeType) {
		      try {
		        mimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);

		        final int semicolonIndex = mimeType.indexOf(';');
		         if (semicolonIndex != -1) {
		           mimeType = mimeType.substring(0, semicolonIndex);
		         }
		         return mimeType;
		      } catch (NullPointerException npe) {
		         return null;
		       }
	  }
	
	// Rethrows any exception, including checked ones, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, and the cast is erased, so the
		// original throwable is thrown unchanged. The return type lets callers write "throw" so
		// the compiler treats that line as an end point.
		throw (T) thrown;
	}
}
