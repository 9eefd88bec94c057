/*
 * Binds each playlist row: title, description, a bold title and an activated row for the current
 * track, and a status line from the track's live type or cache state. While attached to a
 * RecyclerView it binds AudioCacheService and redraws every row once connected. Until then a
 * cacheable row reads as NONE and shows no status. On a long press, the screen's listener fills
 * the menu first, then cache entries chosen by the track's state are appended.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a player's playlist. A tap and a long press go to the screen's listeners; the
 * long-press menu also gets the audio cache's entries (groups 11 to 19, item id = row) for the
 * track's cache state, which the adapter reads from the bound AudioCacheService.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackHolder> {

    public interface OnItemClickListener {
        void onPlaylistItemClick(int position);
    }

    public interface ContextMenuListener {
        void onCreateTrackContextMenu(ContextMenu menu, int position);
    }

    private final Context context;
    private final OnItemClickListener clickListener;
    private final ContextMenuListener menuListener;
    private final int rowLayout;
    private Playlist playlist;
    private AudioCacheService cacheService;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Rows drawn before the service arrived showed no cache status, hence the full
            // refresh.
            cacheService = (AudioCacheService) ((AudioServiceBinder) binder).serviceRef.get();
            notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    public PlaylistAdapter(Context context, OnItemClickListener clickListener, ContextMenuListener menuListener,
            Playlist playlist, int rowLayout) {
        this.context = context;
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        // Redraws every row, as the new list may differ in size and tracks.
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // Null for any position outside the list, including RecyclerView.NO_POSITION (-1), and
        // when no playlist is set.
        return playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Each attach binds and each detach unbinds the same connection, so the two calls must
        // stay paired.
        context.bindService(new Intent(context, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        context.unbindService(cacheConnection);
        cacheService = null;
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackHolder holder, int position) {
        // There is no null check: with no playlist, getItemCount is 0, so no row is bound.
        AudioItem item = playlist.getItem(position);
        boolean current = playlist.isCurrentIndex(position);
        holder.title.setText(item.title);
        holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        holder.description.setText(item.description);
        holder.itemView.setActivated(current);
        // 0 means no status line; any other value is a string resource.
        int status = statusText(item);
        holder.status.setVisibility(status != 0 ? View.VISIBLE : View.GONE);
        if (status != 0) {
            holder.status.setText(status);
        }
    }

    private CacheItem.CacheState cacheState(AudioItem item) {
        // NONE unless the service is connected, the track is cacheable and the service tracks its
        // URI.
        return cacheService != null && item.isCacheable() && cacheService.isTracked(item.uri)
                ? cacheService.getCacheItem(item.uri).state : CacheItem.CacheState.NONE;
    }

    private int statusText(AudioItem item) {
        // A live stream shows the live label whatever its cache state.
        if (item.type.isLiveStream()) {
            return R.string.playlist_row_live;
        }
        switch (cacheState(item)) {
            case QUEUED: return R.string.playlist_row_queued;
            case DOWNLOADING: return R.string.playlist_row_downloading;
            case ERROR: return R.string.playlist_row_error;
            case NONE: case READY: case CANCELLED: return 0;
            // The default branch is reached only with a connected service, since cacheState gives
            // NONE without one; the remaining states show the cached label only if the file is in
            // the cache.
            default: return cacheService.isInCache(item.uri) ? R.string.playlist_row_cached : 0;
        }
    }

    /** The cache entries for a track in the given cache state. */
    private void addCacheEntries(ContextMenu menu, int position, CacheItem.CacheState state) {
        // Group ids name the action: 11 download and play, 12 download, 13 cancel download, 14
        // play, 15 stream, 16 pause, 17 stop, 18 rewind, 19 delete. The item id carries the row,
        // so the menu handler knows which track it acts on.
        switch (state) {
            case QUEUED:
            case DOWNLOADING:
                menu.add(13, position, Menu.NONE, R.string.cache_menu_cancel_download);
                menu.add(15, position, Menu.NONE, R.string.cache_menu_stream);
                break;
            case PLAYING:
            case STREAMING:
                menu.add(16, position, Menu.NONE, R.string.cache_menu_pause);
                menu.add(17, position, Menu.NONE, R.string.cache_menu_stop);
                menu.add(18, position, Menu.NONE, R.string.cache_menu_rewind);
                break;
            case PAUSED:
                menu.add(14, position, Menu.NONE, R.string.cache_menu_play);
                menu.add(17, position, Menu.NONE, R.string.cache_menu_stop);
                menu.add(18, position, Menu.NONE, R.string.cache_menu_rewind);
                break;
            case DOWNLOADED:
            case STOPPED:
                menu.add(14, position, Menu.NONE, R.string.cache_menu_play);
                menu.add(19, position, Menu.NONE, R.string.cache_menu_delete);
                break;
            // States not listed above, such as NONE, ERROR or READY, offer download or stream.
            default:
                menu.add(11, position, Menu.NONE, R.string.cache_menu_download_and_play);
                menu.add(12, position, Menu.NONE, R.string.cache_menu_download);
                menu.add(15, position, Menu.NONE, R.string.cache_menu_stream);
                break;
        }
    }

    final class TrackHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;
        final TextView status;

        TrackHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.row_title);
            description = (TextView) row.findViewById(R.id.row_description);
            status = (TextView) row.findViewById(R.id.row_status);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may give NO_POSITION (-1) for a row that is no longer bound; it
            // is passed on unchanged.
            clickListener.onPlaylistItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            int position = getAdapterPosition();
            // The screen's entries come first; getItem gives null for NO_POSITION, so such a row
            // gets no cache entries.
            menuListener.onCreateTrackContextMenu(menu, position);
            AudioItem item = (AudioItem) getItem(position);
            if (item != null && item.isCacheable()) {
                addCacheEntries(menu, position, cacheState(item));
            }
        }
    }
}
