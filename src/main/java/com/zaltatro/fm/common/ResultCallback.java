/*
 * Stores the response headers and status code that the request framework passes in, for subclasses
 * to read. Subclasses supply the body handling and parsing.
 */
package com.zaltatro.fm.common;

import com.zaltatro.framework.device.ResponseListener;

import org.apache.commons.httpclient.Header;

public abstract class ResultCallback<T> implements ResponseListener<T> {

    protected org.apache.commons.httpclient.Header[] headers;

    /**
     * Stays 0 until setResultCode is called.
     */
    protected int resultCode;

    @Override
    public void setHeaders(org.apache.commons.httpclient.Header[] headers) {
        this.headers = headers;
    }

    @Override
    public void setResultCode(int code) {
        this.resultCode = code;
    }

    public int getResultCode() {
        return resultCode;
    }

}
