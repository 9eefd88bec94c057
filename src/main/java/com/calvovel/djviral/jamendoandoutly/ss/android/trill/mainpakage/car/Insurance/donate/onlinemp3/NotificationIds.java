package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands out a new id on each call, for notifications and PendingIntent request codes. */
public class NotificationIds {

    private static final AtomicInteger lastId = new AtomicInteger(1000);

    public static int next() {
        return lastId.incrementAndGet();
    }
}
