/*
 * Stand-in for Google Mobile Ads (AdMob), which cannot be had here: no ad ever loads and no listener
 * is called.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

public interface bsh {
    void a() throws RemoteException;

    void a(kl adapterCreator) throws RemoteException;

    void a(String appId, ObjectWrapper callback) throws RemoteException;
}
