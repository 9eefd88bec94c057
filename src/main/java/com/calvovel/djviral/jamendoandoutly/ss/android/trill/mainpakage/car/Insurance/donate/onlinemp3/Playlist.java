/*
 * Keeps a player's tracks with a current index, a shuffle permutation and the order and repeat
 * modes, and steps through them on next and previous. Steps work on positions in play order: a
 * position is the track index itself when sequential and maps through order[] when shuffled.
 * PlaylistBuilder gathers tracks from parallel string arrays, fetching M3U lists over HTTP, and
 * build() makes the Playlist and shuffles it if asked. PlaylistLoader writes a playlist with its
 * order, current index and save time to a JSON file in the app's private files and reads it back.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one player with their current index, order and repeat mode. A playlist's id is
 * also its asset folder, e.g. "Audioplayer_1588858955_4d01141c0c/playlist_0".
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum PlaybackOrder { SEQUENTIAL, SHUFFLE }

    public enum PlaylistSource { MANUAL, AUTOMATIC }

    /** MANUAL is a user's next/previous; TRACK_COMPLETED is the end of a track. */
    public enum TrackAdvanceReason { MANUAL, TRACK_COMPLETED }

    public String id;
    public String name;
    /** The asset sub-folder that holds the playlist's ASSET tracks. */
    public String folder;
    public PlaylistSource source = PlaylistSource.MANUAL;
    public PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public String ownerClassName;
    public AudioService.PlayerState playerState = AudioService.PlayerState.Stopped;

    private final List<AudioItem> items;
    /**
     * Starts at -1 only for an empty list and at 0 otherwise; setCurrentIndex ignores an index out
     * of range.
     */
    private int currentIndex;
    /** The shuffle order: track indexes in the order SHUFFLE plays them. */
    private int[] order;

    /**
     * The list is held as given, not copied; build() and the loader each hand in a list of their
     * own.
     */
    Playlist(List<AudioItem> items) {
        this.items = items;
        currentIndex = items.isEmpty() ? -1 : 0;
        order = new int[items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }

    /** True if one of the tracks is a playlist that must be fetched before it can be played. */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesRes);
        String[] files = resources.getStringArray(filesRes);
        // The walk stops at the shorter array, and a PLAYLIST entry with an empty file does not
        // count.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (typeOf(types[i]) == AudioItem.Type.PLAYLIST && !"".equals(files[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case and surrounding spaces are ignored; a null name or one matching no type gives null, as
     * the NullPointerException or IllegalArgumentException is caught.
     */
    static AudioItem.Type typeOf(String name) {
        try {
            return AudioItem.Type.valueOf(name.trim().toUpperCase());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index) {
        // -1 never matches, so an empty playlist reports no current row.
        return index != -1 && index == currentIndex;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    private boolean shuffled() {
        return playbackOrder == PlaybackOrder.SHUFFLE;
    }

    /**
     * Finds the current track's place in play order. Under SHUFFLE it scans order[]: order {2,0,1}
     * with current track 0 gives position 1. If the track is absent it gives -1, so next() then
     * starts at position 0.
     */
    private int position() {
        if (!shuffled()) {
            return currentIndex;
        }
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The inverse of position(): under SHUFFLE, position 1 of order {2,0,1} is track 0.
     */
    private int trackAt(int position) {
        return shuffled() ? order[position] : position;
    }

    /**
     * Moves to the next track in playback order. A finished track stays current under ONE_TRACK;
     * the end wraps to the start under ALL_TRACKS. Returns false when there is no next track.
     */
    public boolean next(TrackAdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // Only a finished track is held under ONE_TRACK; a user's next still moves on.
        if (reason != TrackAdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        // Example: three tracks, sequential, current 2. Position 3 is past the end, so OFF returns
        // false and leaves track 2 current, while ALL_TRACKS wraps to position 0. Shuffled with
        // order {2,0,1} and current 1, position 2 becomes 3 and wraps to 0, which plays track 2.
        int position = position() + 1;
        if (position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = trackAt(position);
        return true;
    }

    /** Moves to the previous track in playback order; the start wraps to the end under ALL_TRACKS. */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        // There is no ONE_TRACK case here: previous steps back, and at position 0 it fails unless
        // ALL_TRACKS wraps it to the last position.
        int position = position() - 1;
        if (position < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = items.size() - 1;
        }
        currentIndex = trackAt(position);
        return true;
    }

    /** Makes a new shuffle order that starts with the current track. */
    public void shuffle() {
        // Every index but the current one is shuffled and the current index is put in front, so
        // play continues from position 0 and reaches every other track once before the end. With
        // four tracks and current 2, {0,1,3} might become {3,0,1}, giving order {2,3,0,1}.
        List<Integer> rest = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex) {
                rest.add(i);
            }
        }
        Collections.shuffle(rest);
        if (currentIndex != -1) {
            rest.add(0, currentIndex);
        }
        // rest holds exactly size entries here, as currentIndex is -1 only when the list is empty.
        for (int i = 0; i < order.length; i++) {
            order[i] = rest.get(i);
        }
    }

    public boolean hasSameShuffleOrder(Playlist other) {
        // Compares the arrays even when the order is SEQUENTIAL, so two unshuffled playlists of
        // equal length match.
        return other != null && Arrays.equals(order, other.order);
    }

    /** The same playlist: the same id. */
    public boolean isSameAs(Playlist other) {
        // A null id never matches, not even the playlist itself.
        return other != null && id != null && id.equals(other.id);
    }

    /** The same playlist with the same tracks in the same places. */
    public boolean matches(Playlist other) {
        // Position matters: the same tracks in another order do not match.
        if (!isSameAs(other) || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameAs(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a playlist from the four parallel arrays of a player: files, titles, descriptions and
     * track types. A PLAYLIST entry is an M3U file on a server; it is fetched and its entries
     * become FILE tracks. cancel() stops the build between tracks.
     */
    public static class PlaylistBuilder {
        public String id;
        public String name;
        public PlaylistSource source = PlaylistSource.MANUAL;
        public PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String ownerClassName;

        private final List<AudioItem> items = new ArrayList<>();
        /**
         * pending stays true until addTracks starts, and running is true only while it runs. Being
         * volatile, these flags can be watched from another thread, which can also set cancelled
         * while a build runs.
         */
        private volatile boolean pending = true;
        private volatile boolean running;
        private volatile boolean cancelled;
        /**
         * Set when any PLAYLIST entry fails to fetch; build() then returns null even though the
         * other entries were added.
         */
        private boolean failed;

        /**
         * Leaves id and name null, so a playlist built this way has a null id, name and folder
         * unless the fields are set first.
         */
        public PlaylistBuilder(Context context) {
        }

        public PlaylistBuilder(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public PlaylistBuilder addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                    resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
        }

        /** An entry of an unknown type is left out; a missing title or description is empty. */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            pending = false;
            running = true;
            // cancelled is checked before each entry; tracks added so far stay, and build() still
            // returns them.
            for (int i = 0; i < files.length && !cancelled; i++) {
                String title = i < titles.length ? titles[i] : "";
                String description = i < descriptions.length ? descriptions[i] : "";
                AudioItem.Type type = i < types.length ? typeOf(types[i]) : null;
                // A PLAYLIST entry adds the fetched tracks in its place; its own title is unused
                // and its description goes to each fetched track. A failed fetch is recorded and
                // the loop goes on with the next entry.
                if (type == AudioItem.Type.PLAYLIST) {
                    try {
                        fetch(files[i], description);
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                } else if (type != null) {
                    items.add(new AudioItem(title, description, files[i], type));
                }
            }
            running = false;
            return this;
        }

        /** Reads an M3U list; "#EXTINF:seconds,Artist - Title" names the entry that follows it. */
        private void fetch(String url, String description) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any answer but 200 is thrown as an IOException, which addTracks records as a
                // failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String artist = null;
                String title = null;
                String line;
                // cancelled is also checked per line, so a long list stops part-way with the
                // tracks read so far.
                while (!cancelled && (line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        // Takes the text after the first comma: "#EXTINF:215,Some Artist - Song"
                        // gives artist "Some Artist" and title "Song". Without " - ", the whole
                        // text is the title and the artist is null. A line without a comma keeps
                        // all of it, since indexOf gives -1 and the cut starts at 0.
                        String info = line.substring(line.indexOf(',') + 1).trim();
                        int dash = info.indexOf(" - ");
                        artist = dash < 0 ? null : info.substring(0, dash);
                        title = dash < 0 ? info : info.substring(dash + 3);
                    } else if (!line.isEmpty() && !line.startsWith("#")) {
                        // Relative entries are resolved against the list's own URL, so "a.mp3"
                        // lands in the list's directory; absolute entries stay as they are.
                        String uri = new URL(new URL(url), line).toString();
                        // With no #EXTINF line before it, the title is the last path segment of
                        // the URI.
                        AudioItem item = new AudioItem(title != null ? title : uri.substring(uri.lastIndexOf('/') + 1),
                                description, uri, AudioItem.Type.FILE);
                        item.artist = artist;
                        items.add(item);
                        // Cleared so one #EXTINF line names only the entry right after it.
                        artist = null;
                        title = null;
                    }
                }
            } finally {
                connection.disconnect();
            }
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPending() {
            return pending;
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * The playlist, or null when an entry could not be fetched. The id and name stand in for
         * each other, and the id names the asset folder.
         */
        public Playlist build() {
            if (failed) {
                return null;
            }
            // The items are copied, so tracks added to the builder later do not reach this
            // playlist.
            Playlist playlist = new Playlist(new ArrayList<>(items));
            // With id null and name "Rock", the id, name and folder all become "Rock".
            playlist.id = id != null ? id : name;
            playlist.name = name != null ? name : id;
            playlist.folder = playlist.id;
            playlist.source = source;
            playlist.playbackOrder = playbackOrder;
            playlist.repeatMode = repeatMode;
            playlist.ownerClassName = ownerClassName;
            // Shuffling here puts track 0, the starting track, first in the new order.
            if (playbackOrder == PlaybackOrder.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }
    }

    /**
     * Reads and writes a playlist as JSON in the app's files, with the time it was saved, so that
     * a manager can tell a stale playlist by its age.
     */
    public static class PlaylistLoader {
        public enum State { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * Public and volatile, so another thread can set CANCELLED to stop load() between tracks.
         */
        public volatile State state = State.PENDING;
        /** When the file was saved, in milliseconds since the epoch. */
        public long timestamp;
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * A file name with a path separator makes openFileInput throw IllegalArgumentException,
         * which is rethrown as an IOException with state FAILED.
         */
        public void load(Context context, String filename) throws IOException {
            state = State.RUNNING;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = context.openFileInput(filename)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            } catch (IllegalArgumentException e) {
                state = State.FAILED;
                throw new IOException(e);
            }
            try {
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                JSONArray tracks = json.getJSONArray("tracks");
                List<AudioItem> items = new ArrayList<>();
                // If state turns CANCELLED, the loop stops early; the partial playlist is still
                // stored, but state stays CANCELLED.
                for (int i = 0; i < tracks.length() && state != State.CANCELLED; i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    AudioItem item = new AudioItem(track.optString("title"), track.optString("description"),
                            track.getString("uri"), AudioItem.Type.valueOf(track.getString("type")));
                    // save() leaves out null fields, since org.json drops a key put with null, so
                    // an absent key comes back as null here.
                    item.artist = track.optString("artist", null);
                    item.album = track.optString("album", null);
                    item.year = track.optString("year", null);
                    items.add(item);
                }
                Playlist result = new Playlist(items);
                result.id = json.optString("id", null);
                result.name = json.optString("name", null);
                result.folder = json.optString("folder", null);
                // source, playbackOrder, repeatMode, order and timestamp are required too; only
                // id, name, folder, ownerClassName and currentIndex may be absent.
                result.source = PlaylistSource.valueOf(json.getString("source"));
                result.playbackOrder = PlaybackOrder.valueOf(json.getString("playbackOrder"));
                result.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                result.ownerClassName = json.optString("ownerClassName", null);
                JSONArray order = json.getJSONArray("order");
                // Copies up to the shorter length; entries past the file's list keep the
                // constructor's identity values.
                for (int i = 0; i < order.length() && i < result.order.length; i++) {
                    result.order[i] = order.getInt(i);
                }
                // An absent or out-of-range index is ignored, leaving 0, or -1 for an empty list.
                result.setCurrentIndex(json.optInt("currentIndex", -1));
                timestamp = json.getLong("timestamp");
                playlist = result;
                if (state != State.CANCELLED) {
                    state = State.DONE;
                }
            } catch (JSONException | IllegalArgumentException e) {
                state = State.FAILED;
                throw new IOException("Bad playlist file " + filename, e);
            }
        }

        /**
         * Needs a playlist, given to the constructor or stored by an earlier load. Every field,
         * the shuffle order and the save time go into one JSON object.
         */
        public void save(Context context, String filename) throws IOException {
            state = State.RUNNING;
            try {
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    tracks.put(new JSONObject().put("title", item.title).put("description", item.description)
                            .put("uri", item.uri).put("type", item.type.name()).put("artist", item.artist)
                            .put("album", item.album).put("year", item.year));
                }
                JSONArray order = new JSONArray();
                for (int index : playlist.order) {
                    order.put(index);
                }
                // The saved time is also kept in timestamp, so the caller can read it without
                // loading the file again.
                timestamp = System.currentTimeMillis();
                JSONObject json = new JSONObject().put("timestamp", timestamp).put("id", playlist.id)
                        .put("name", playlist.name).put("folder", playlist.folder)
                        .put("source", playlist.source.name()).put("playbackOrder", playlist.playbackOrder.name())
                        .put("repeatMode", playlist.repeatMode.name()).put("ownerClassName", playlist.ownerClassName)
                        .put("currentIndex", playlist.currentIndex).put("order", order).put("tracks", tracks);
                // The file is opened only after the JSON is complete, so a JSON error leaves an
                // existing file as it was.
                try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                    out.write(json.toString().getBytes("UTF-8"));
                }
                state = State.DONE;
            } catch (JSONException | IllegalArgumentException e) {
                state = State.FAILED;
                throw new IOException("Unable to save " + filename, e);
            }
        }

        /**
         * The context is not used; the result is null until a load stores a playlist, unless the
         * loader was made with one.
         */
        public Playlist toPlaylist(Context context) {
            return playlist;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean hasFailed() {
            return state == State.FAILED;
        }
    }
}
