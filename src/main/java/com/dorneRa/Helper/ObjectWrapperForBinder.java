package com.dorneRa.Helper;

import android.os.Binder;

/**
 * Carries an object inside a Bundle (Bundle.putBinder) within the same process, so the receiver
 * gets the very same instance instead of a copy.
 */
public class ObjectWrapperForBinder extends Binder {

    private final Object mData;

    public ObjectWrapperForBinder(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
