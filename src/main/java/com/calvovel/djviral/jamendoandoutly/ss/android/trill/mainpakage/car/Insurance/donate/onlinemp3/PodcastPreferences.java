/*
 * Shows the podcast preferences fragment under a toolbar whose up button closes the screen, and
 * provides a static lookup of the stored play mode. When it stops, it notifies AdManager.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class PodcastPreferences extends AppCompatActivity
{

    protected Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_preferences_layout);
        // replace rather than add, so after the activity is recreated the restored fragment is
        // swapped for a new one instead of a second copy being stacked.
        getSupportFragmentManager().
          beginTransaction().
          replace(R.id.podcast_pref_content,
              new PodcastPreferencesFragment()).
          commit();

        // The toolbar is optional; without it, the action bar setup below depends on whatever
        // getSupportActionBar returns.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
          setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
          actionBar.show();
          actionBar.setDisplayShowHomeEnabled(false);
          actionBar.show();
          actionBar.setDisplayHomeAsUpEnabled(true);
          actionBar.setDisplayShowTitleEnabled(true);
          actionBar.setTitle(R.string.options_menu_preferences);
        }
    }


    /**
     * Returns the play mode stored in the default preferences.
     *
     * @return the stored {@code PlayerType}, or {@code PlayerType.STREAM} if
     * no preferences are available or no mode is stored
     */
  public static PlayerType getPlayerType(Context context)
  {
    PlayerType playerType = PlayerType.STREAM;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    if (prefs != null)
    {
      // valueOf throws IllegalArgumentException if the stored string is not the name of a
      // PlayerType constant.
      playerType = PlayerType.valueOf(
        prefs.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name()));
    }
    return playerType;
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch(id)
        {
            case android.R.id.home:
            {
                // The activity finishes on the up button, and the item is still passed to super
                // afterwards.
                finish();
                break;
            }
            default:
            {
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }

  @Override
  public void onStop()
  {
    super.onStop();
    // AdManager is told about the stop after the framework's own onStop has run.
    AdManager.onActivityStop(this);
  }

    @Override
    public void onResume()
    {
        super.onResume();
    }

}
