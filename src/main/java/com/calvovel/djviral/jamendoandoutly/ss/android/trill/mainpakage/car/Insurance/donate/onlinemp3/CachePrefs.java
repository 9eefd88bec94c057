package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.os.Environment;

/** The storage state that the audio cache depends on. */
public class CachePrefs {

    /** Downloads go to external storage, so they need it mounted and writable. */
    public static boolean isDownloadAllowed() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
