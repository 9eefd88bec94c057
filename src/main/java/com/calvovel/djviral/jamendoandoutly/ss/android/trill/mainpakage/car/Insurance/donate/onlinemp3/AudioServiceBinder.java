package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.os.Binder;

import java.lang.ref.WeakReference;

/** The binder of a local service: it hands the bound screen its service. */
public class AudioServiceBinder<T> extends Binder {

    public final WeakReference<T> serviceRef;

    public AudioServiceBinder(T service) {
        serviceRef = new WeakReference<>(service);
    }
}
