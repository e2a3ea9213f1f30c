/*
 * Finds the byte length of a network audio file by sending a GET with HttpURLConnection, using
 * 14-second connect and read timeouts. The public getNetLength resets the static MAX_RETRY to 10
 * and makes the first request. An IOException from that request reaches the caller. If the request
 * yields no length, the private overload retries recursively, spending the same shared counter. In
 * the retries, exceptions are swallowed and treated as a failed attempt.
 */
package com.zaltatro.fm.internalplayer.player;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class LengthRequestor2 {
    /**
     * Fixed log tag for this class; the tag2 argument is only handed on between calls and is never
     * logged.
     */
    private static String tag = LengthRequestor2.class.getSimpleName();
    private static final int TIEM_OUT = 14000;

	private static int MAX_RETRY = 10;
	
	public static long getNetLength(String url ,String tag2) throws IOException{
	    MAX_RETRY = 10;
	    
	    VoiceLog.debug(tag, "openConnection--->");
	    URL url2 = new URL(url.trim());
        HttpURLConnection httpURLConnection = (HttpURLConnection) url2.openConnection();
        int responseCode;
        long contentLength = -1;
        try {

        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setConnectTimeout(TIEM_OUT);
        httpURLConnection.setReadTimeout(TIEM_OUT);
        
        VoiceLog.info(tag, "connect--->");
        httpURLConnection.connect();
        
        responseCode = httpURLConnection.getResponseCode();
        
        // Only 200 and 206 are read. Any other status leaves contentLength at -1, and so does a
        // server that sends no length, because getContentLength returns -1 for an unknown length;
        // either case leads to a retry.
        if (responseCode == HttpURLConnection.HTTP_OK
                || responseCode == HttpURLConnection.HTTP_PARTIAL) {
            contentLength = httpURLConnection.getContentLength();
            VoiceLog.verbose(tag, "getContentLength--->" + contentLength);
        }
        } finally {
            // Runs on success and on exception alike, so each attempt frees its connection before
            // any retry or rethrow.
            httpURLConnection.disconnect();
        }
	    if(-1 == contentLength){
            MAX_RETRY --;
            contentLength = getNetLength(url, contentLength, tag2, responseCode);
        }else{
            VoiceLog.debug(tag, "return length--->" + contentLength);
        }
        return contentLength;
    }
	
	/**
	 * Each level spends one unit of MAX_RETRY. Starting from 9 after the first failure, at most
	 * nine more requests are made before 0 ends the chain with -1. The chain also ends early when
	 * the app is exiting or the current listen key has changed.
	 */
	private static long getNetLength(String url, long length, String tag2, int httpState) throws IOException{
	    VoiceLog.warn(tag, "retry--->");
	    
        if(MAX_RETRY <= 0 || ((KugouFMApplication)KugouFMApplication.getInstance()).exiting){
            return length;
        }
        // 中断检查
        if(url.equals(NetPlayControler.getInstance().mCurrentListenKey)==false){
        	return length;
        }
        
        URL url2 = new URL(url.trim());
        HttpURLConnection httpURLConnection = (HttpURLConnection) url2.openConnection();
        try {

            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(TIEM_OUT);
            httpURLConnection.setReadTimeout(TIEM_OUT);

            httpURLConnection.connect();
            httpState = httpURLConnection.getResponseCode();
            
            if (httpState == HttpURLConnection.HTTP_OK
                    || httpState == HttpURLConnection.HTTP_PARTIAL) {
                length = httpURLConnection.getContentLength();
            }else{
                length = -1;
            }
        } catch (Exception e) {
        } finally {
            httpURLConnection.disconnect();
        }
        
        if(-1 == length){
            MAX_RETRY --;
            // Recursion depth is bounded by MAX_RETRY, so a server that never gives a length costs
            // ten requests in all.
            length = getNetLength(url, length, tag2, httpState);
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
			throw LengthRequestor2.<RuntimeException>rethrowUnchecked(t);
		}
	}
	
	/**
	 * Same normalisation as LengthRequestor.sanitizeMimeType: " Audio/MPEG;x " becomes
	 * "audio/mpeg", and null gives null.
	 */
	private static String sanitizeMimeType(String mimeType) {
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
		// The erased cast throws the original throwable as-is, including checked ones, while the
		// declared RuntimeException return lets callers write "throw".
		throw (T) thrown;
	}
}
