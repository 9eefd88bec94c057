package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

/**
 * Passes a loaded result to the player's track info display for this item.
 */
final class TrackLoadListener implements Listener.LoadListener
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
  public final void onLoaded(PlaylistResult result)
  {
    player.showTrackInfo(item, result);
  }

  @Override
  public final void onLoadError(String url, int responseCode)
  {
    // Only response codes -3 and -1 record the URL in lastBadPage; other errors are ignored.
    if (responseCode == -3 ||
        responseCode == -1)
    {
      player.lastBadPage = url;
    }
  }
}
