/*
 * Shows track-info dialog 2 from an AudioItem alone: title and description come from the item, and
 * the artist, album, year and shoutcast fields are set to empty strings.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

final class TrackInfoShowTask implements Runnable
{
  final Audioplayer_1597208542_c25496a001 player;
  final AudioItem item;

  TrackInfoShowTask(Audioplayer_1597208542_c25496a001 player,
                    AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  /*-------------------------------------------------------------
    Runnable implementation
   */

  @Override
  public final void run()
  {
    // Dialog 3 is removed first, as in TrackInfoReadyCallback and TrackInfoFailedTask, before
    // dialog 2 is shown.
    player.removeDialog(3);

    player.clearTrackInfoState();

    player.updateTrackInfoState();

    player.trackInfoTitle = item.title;
    player.trackInfoArtist = "";
    player.trackInfoAlbum = "";
    player.trackInfoYear = "";
    player.trackInfoShoutcast = "";

    player.trackInfoDescription = item.description;

    player.refreshTrackInfoViews();

    player.showingTrackInfo = true;

    player.showDialog(2);
  }
}
