/*
 * Keeps one record per URI (file name, completeness, state, size, temp path) in insertion order.
 * item() creates a record on first use, and every setter and getPath go through item(). File names
 * come from the URI's hash and last path segment, under a directory that prefers external app
 * storage. Evicted files are deleted on a FileDeleteTask and reported to the CacheMapListener,
 * state changes are pushed to statusListener, and writeTo and readFrom share one binary layout.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.content.Context;
import android.net.Uri;

import com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.CacheItem.CacheState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's entries by remote URI, at most maxEntries of them: a new entry beyond that
 * evicts the oldest one and deletes its file. Files live in getDirectory(). The loader and saver
 * services read and write a map with readFrom and writeTo.
 */
public class AudioCacheMap {

    /**
     * Zero capacity, but item() still lets an empty map take its first record. Each later new URI
     * then evicts the previous record, so this map keeps at most one.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public interface CacheMapListener {
        void onDeleteResult(String fromUri, String toPath, boolean deleted);
    }

    private final int maxEntries;
    /**
     * Insertion-ordered, and get does not reorder it, so the first entry is always the one added
     * earliest; eviction takes that entry.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();
    /**
     * Package-visible and set from outside; setState calls it after leaving the lock.
     */
    StatusListener statusListener;
    CacheMapListener cacheMapListener;

    public AudioCacheMap(int maxEntries, CacheMapListener cacheMapListener) {
        this.maxEntries = maxEntries;
        this.cacheMapListener = cacheMapListener;
    }

    /** The entry for the URI, made (and the oldest evicted when full) if it is not tracked yet. */
    private synchronized CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            // Evicts only when a new URI must be added and the map is full. For example, with
            // maxEntries 3 and three records, a fourth URI drops the first-added record before its
            // own record is put.
            if (items.size() >= maxEntries && !items.isEmpty()) {
                Iterator<Map.Entry<String, CacheItem>> eldest = items.entrySet().iterator();
                Map.Entry<String, CacheItem> evicted = eldest.next();
                eldest.remove();
                final String fromUri = evicted.getKey();
                final String path = new File(getDirectory(), evicted.getValue().fileName).getPath();
                // The evicted file is deleted off the caller's thread. The listener, if set, gets
                // the old URI, the file path and whether the delete succeeded.
                new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                    @Override
                    public void onDeleted(boolean deleted) {
                        if (cacheMapListener != null) cacheMapListener.onDeleteResult(fromUri, path, deleted);
                    }
                }).execute(path);
            }
            item = new CacheItem();
            String name = Uri.parse(uri).getLastPathSegment();
            // A URI ending in /tracks/song.mp3 gets "<hex of hashCode>_song.mp3"; a URI without a
            // path segment gets "<hex of hashCode>_audio".
            item.fileName = Integer.toHexString(uri.hashCode()) + "_" + (name != null ? name : "audio");
            items.put(uri, item);
        }
        return item;
    }

    public synchronized void mergeFrom(AudioCacheMap other) {
        synchronized (other) {
            // Records from other replace records under the same URIs. No eviction runs here, so
            // the result can exceed maxEntries.
            items.putAll(other.items);
        }
    }

    public synchronized boolean isTracked(String uri) {
        return items.containsKey(uri);
    }

    public synchronized boolean isInCache(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.cached;
    }

    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // Never null: an untracked URI gets CacheItem.empty(), and no record is created, unlike
        // item().
        return item != null ? item : CacheItem.empty();
    }

    public String getDirectory() {
        Context context = AndromoApplication.getInstance();
        File base = context.getExternalFilesDir(null);
        // Falls back to internal files when external storage is unavailable;
        // AndromoApplication.onCreate must already have run.
        return new File(base != null ? base : context.getFilesDir(), "audio_cache").getPath();
    }

    public String getPath(String uri) {
        // Unlike isInCache, this creates a record for an untracked URI and so may evict another
        // record.
        return new File(getDirectory(), item(uri).fileName).getPath();
    }

    /** Where a download of the URI is written until it is complete (see FileTransfer). */
    public String createTempPath(String uri) {
        // No record field is set here; the caller stores the result with setTempPath if it needs
        // it later.
        return getPath(uri) + FileTransfer.PARTIAL_SUFFIX;
    }

    public synchronized String getTempPath(String uri) {
        return item(uri).tempPath;
    }

    public synchronized void setTempPath(String uri, String tempPath) {
        item(uri).tempPath = tempPath;
    }

    public synchronized CacheState getState(String uri) {
        return getItem(uri).state;
    }

    public void setState(String uri, CacheState state) {
        synchronized (this) {
            item(uri).state = state;
        }
        StatusListener listener = statusListener;
        // The listener is read once into a local and called outside the lock, so a listener that
        // calls back into the map does not run under its monitor.
        if (listener != null) listener.onStatusChanged(uri, state);
    }

    public synchronized void setComplete(String uri, boolean complete) {
        item(uri).cached = complete;
    }

    public synchronized void setSize(String uri, int size) {
        item(uri).size = size;
    }

    public void updateState(String uri, int size, CacheState state) {
        setSize(uri, size);
        setState(uri, state);
    }

    public synchronized void writeTo(OutputStream stream) throws IOException {
        DataOutputStream out = new DataOutputStream(stream);
        // Layout: record count, then for each record its URI, file name, cached flag, state name
        // and size. tempPath is not written, so it does not survive a save and reload.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.fileName);
            out.writeBoolean(item.cached);
            out.writeUTF(item.state.name());
            out.writeInt(item.size);
        }
        out.flush();
    }

    public synchronized void readFrom(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        // A count of zero or less reads nothing. Read records are added to the existing ones
        // without eviction, and a URI already present is replaced.
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = new CacheItem();
            String uri = in.readUTF();
            item.fileName = in.readUTF();
            item.cached = in.readBoolean();
            try {
                item.state = CacheState.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                // An unknown state name becomes an IOException; records read before it stay in the
                // map.
                throw new IOException(e.getMessage());
            }
            item.size = in.readInt();
            items.put(uri, item);
        }
    }
}
