/*
 * Stand-in for Google Mobile Ads (AdMob), which cannot be had here: no ad ever loads and no listener
 * is called.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.a.b;

public interface bsh {
    void a() throws RemoteException;

    void a(kl adapterCreator) throws RemoteException;

    void a(String appId, b callback) throws RemoteException;
}
