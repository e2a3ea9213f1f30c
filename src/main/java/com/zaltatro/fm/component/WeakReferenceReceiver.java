/*
 * Abstract BroadcastReceiver base tied to a target object: the constructor wraps it in a
 * WeakReference and also copies it into the protected referent field for subclasses, and finalize
 * clears the reference and both fields.
 */
package com.zaltatro.fm.component;

import android.content.BroadcastReceiver;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceReceiver<T> extends BroadcastReceiver {

    private WeakReference<T> weakRef;
    protected T referent;

    public WeakReferenceReceiver(T referent) {
        super();
        weakRef = new WeakReference<T>(referent);
        this.referent = weakRef.get();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (weakRef != null) {
            weakRef.clear();
        }
        referent = null;
        weakRef = null;
    }
}
