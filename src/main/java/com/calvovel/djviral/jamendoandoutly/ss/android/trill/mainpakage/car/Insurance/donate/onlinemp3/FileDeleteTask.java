/*
 * Deletes the given paths on a background thread, then reports through an optional callback on the
 * main thread whether every path ended up absent.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.os.AsyncTask;

import java.io.File;

/** Deletes files off the main thread, then reports on it whether all of them are gone. */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface FileDeleteCallback {
        void onDeleted(boolean deleted);
    }

    private final FileDeleteCallback callback;

    public FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // With no paths, the result stays true.
        boolean deleted = true;
        for (String path : paths) {
            File file = new File(path);
            // A file that is already missing counts as deleted. One that still exists after
            // delete() makes the result false, but later paths are still tried.
            deleted &= file.delete() || !file.exists();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (callback != null) callback.onDeleted(deleted);
    }
}
