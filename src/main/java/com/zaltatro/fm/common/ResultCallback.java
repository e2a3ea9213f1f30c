package com.zaltatro.fm.common;

import com.zaltatro.framework.device.ResponseListener;

/**
 * Holds the status code and headers handed over by the executor, for subclasses to read.
 */
public abstract class ResultCallback<T> implements ResponseListener<T> {

    protected org.a.a.a.l[] headers;

    protected int resultCode;

    @Override
    public void setHeaders(org.a.a.a.l[] headers) {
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
