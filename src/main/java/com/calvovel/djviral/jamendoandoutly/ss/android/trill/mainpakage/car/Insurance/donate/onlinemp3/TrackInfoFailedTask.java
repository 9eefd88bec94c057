/*
 * Ends a failed track-info lookup: it removes player dialog 3, the same dialog the success paths
 * remove, and tells the user with a long toast.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.widget.Toast;

final class TrackInfoFailedTask implements Runnable
{
  final Audioplayer_1597208542_c25496a001 player;

  TrackInfoFailedTask(Audioplayer_1597208542_c25496a001 player)
  {
    this.player = player;
  }

  /*-------------------------------------------------------------
    Runnable implementation
   */

  @Override
  public final void run()
  {
    player.removeDialog(3);
    // The player itself serves as the toast's Context.
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
