/*
 * Fills the player's track-info fields from an AudioItem plus looked-up TrackDetails and opens
 * dialog 2, like TrackInfoShowTask except that artist, album and year come from the details when
 * they are present.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

final class TrackInfoReadyCallback implements TrackDetailsListener
{
  final Audioplayer_1597208542_c25496a001 player;
  final AudioItem item;

  TrackInfoReadyCallback(Audioplayer_1597208542_c25496a001 player,
                         AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  /*-------------------------------------------------------------
    TrackDetailsListener methods
   */

  @Override
  public final void onTrackDetails(TrackDetails details)
  {
    player.removeDialog(3);

    player.clearTrackInfoState();

    player.updateTrackInfoState();

    player.trackInfoTitle = item.title;

    // A null details leaves artist, album and year as empty strings rather than null, as
    // TrackInfoShowTask does.
    if (details != null)
    {
      player.trackInfoArtist = details.artist;
      player.trackInfoAlbum = details.album;
      player.trackInfoYear = details.year;
    }
    else
    {
      player.trackInfoArtist = "";
      player.trackInfoAlbum = "";
      player.trackInfoYear = "";
    }

    // Shoutcast text is always blank on this path.
    player.trackInfoShoutcast = "";

    player.trackInfoDescription = item.description;

    player.refreshTrackInfoViews();

    player.showingTrackInfo = true;

    player.showDialog(2);
  }
}
