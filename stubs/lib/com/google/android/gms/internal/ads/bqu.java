/*
 * Stand-in for Google Mobile Ads (AdMob), which cannot be had here: no ad ever loads and no listener
 * is called.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class bqu {
    public bqu(bqo clientFactory, Context context) {
    }

    /** Creates the settings manager, which does nothing here. */
    public Object a(Context context, boolean unused) {
        return new bsh() {
            @Override
            public void a() throws RemoteException {
            }

            @Override
            public void a(kl adapterCreator) throws RemoteException {
            }

            @Override
            public void a(String appId, ObjectWrapper callback) throws RemoteException {
            }
        };
    }
}
