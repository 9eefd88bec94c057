/*
 * Ends a failed track-info lookup: it closes progress dialog 3 on the owner and shows a long toast
 * with the unable_to_get_track_info message; PlaylistLoadListener runs it directly from
 * onLoadError.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1600788911_776b8675ee owner;

    TrackInfoErrorRunnable(Audioplayer_1600788911_776b8675ee owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // close the progress dialog
        owner.removeDialog(3);
        Toast.makeText(owner,
                       R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
