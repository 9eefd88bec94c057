/*
 * Connects a MetadataLookupTask to the player: a loaded TrackMetadata goes to showTrackInfo with
 * the stored item, and a load error clears the track-info state, then runs TrackInfoFailedTask.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

final class TrackLoadListener implements MetadataLookupTask.LoadListener
{
  final Audioplayer_1597208542_c25496a001 player;
  final AudioItem item;

  TrackLoadListener(Audioplayer_1597208542_c25496a001 player,
                    AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  /*-------------------------------------------------------------
    LoadListener implementation
   */

  @Override
  public final void onLoaded(TrackMetadata result)
  {
    player.showTrackInfo(item, result);
  }

  @Override
  public final void onLoadError(String url, int responseCode)
  {
    // Only response codes -3 and -1 record the URL in lastBadPage. Every error ends the lookup.
    if (responseCode == MetadataLookupTask.ERROR_NO_STATUS_PAGE ||
        responseCode == MetadataLookupTask.ERROR_CONNECTION)
    {
      player.lastBadPage = url;
    }
    player.clearTrackInfoState();
    // run() is called directly, not posted, so the toast is shown on whichever thread delivers
    // onLoadError.
    new TrackInfoFailedTask(player).run();
  }
}
