/*
 * Stand-in for the remote audio host that the app's playlists name, which can't be had here.
 * A small HTTP server on this machine (port 8765 unless another is given) that serves:
 *   /music/<name>.mp3  placeholder MP3 files it makes: ID3v2.3 tags (title, artist, album, year)
 *                      and a few seconds of silent MPEG audio frames
 *   /playlist.m3u      an M3U playlist listing those files on this host
 *   /live              a live stream: MPEG frames sent for as long as the client listens
 *   /7.html            the stream server's status page: current listeners, status, peak listeners,
 *                      max listeners, unique listeners, bitrate, song title
 *   /index.html        an HTML page (what a wrong link gives instead of audio)
 * Anything else answers 404. Start it with:
 *   mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioHost
 * After a build, it writes placeholder files into a folder (as the app's assets were made) with:
 *   java -cp target/test-classes com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3.AudioHost write <folder> "<name>[=title|artist|album|year]"...
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioHost {

    public static final int DEFAULT_PORT = 8765;
    public static final int MAX_LISTENERS = 100;
    public static final int BITRATE = 128;

    /** The files it makes: name, then title, artist, album, year. */
    public static final Map<String, String[]> TRACKS = new LinkedHashMap<>();

    static {
        TRACKS.put("morning", new String[] {"Morning Light", "The Placeholders", "Test Tones", "2019"});
        TRACKS.put("evening", new String[] {"Evening Road", "The Placeholders", "Test Tones", "2020"});
        TRACKS.put("night", new String[] {"Night Drive", "Silent Band", "Quiet Hours", "2021"});
    }

    private final HttpServer server;
    private final AtomicInteger listeners = new AtomicInteger();
    private final AtomicInteger peak = new AtomicInteger();
    private final Set<String> unique = new HashSet<>();
    private volatile String songTitle = "";

    public AudioHost(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public AudioHost start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/music/") && path.endsWith(".mp3")) {
                String[] tags = TRACKS.get(path.substring(7, path.length() - 4));
                if (tags == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "audio/mpeg", mp3(tags, 3));
                }
            } else if (path.equals("/playlist.m3u")) {
                StringBuilder m3u = new StringBuilder("#EXTM3U\n");
                for (Map.Entry<String, String[]> track : TRACKS.entrySet()) {
                    m3u.append("#EXTINF:3,").append(track.getValue()[1]).append(" - ").append(track.getValue()[0]).append('\n');
                    m3u.append(base()).append("/music/").append(track.getKey()).append(".mp3\n");
                }
                send(exchange, 200, "audio/x-mpegurl", m3u.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/live")) {
                live(exchange);
            } else if (path.equals("/7.html")) {
                String status = listeners.get() + "," + (listeners.get() > 0 ? 1 : 0) + "," + peak.get() + ","
                        + MAX_LISTENERS + "," + unique.size() + "," + BITRATE + "," + songTitle;
                send(exchange, 200, "text/html", ("<html><body>" + status + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/index.html")) {
                send(exchange, 200, "text/html", "<html><body>Audio host</body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** Sends MPEG frames until the client hangs up, counting it as a listener meanwhile. */
    private void live(HttpExchange exchange) throws IOException {
        synchronized (unique) {
            unique.add(exchange.getRemoteAddress().getAddress().getHostAddress() + ":" + exchange.getRequestHeaders().getFirst("User-Agent"));
        }
        peak.accumulateAndGet(listeners.incrementAndGet(), Math::max);
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            String[][] songs = TRACKS.values().toArray(new String[0][]);
            for (int second = 0; ; second++) {
                String[] song = songs[(second / 10) % songs.length];
                songTitle = song[1] + " - " + song[0];
                out.write(frames(38));
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException hungUp) {
            // The listener left.
        } finally {
            listeners.decrementAndGet();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    /** An MP3 file: ID3v2.3 tags (title, artist, album, year), then silent frames for the given seconds. */
    public static byte[] mp3(String[] tags, int seconds) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        String[] ids = {"TIT2", "TPE1", "TALB", "TYER"};
        for (int i = 0; i < ids.length; i++) {
            byte[] text = tags[i].getBytes(StandardCharsets.ISO_8859_1);
            frames.write(ids[i].getBytes(StandardCharsets.ISO_8859_1), 0, 4);
            int size = text.length + 1;
            frames.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 0}, 0, 7);
            frames.write(text, 0, text.length);
        }
        int tagSize = frames.size();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(new byte[] {'I', 'D', '3', 3, 0, 0,
                (byte) ((tagSize >> 21) & 0x7f), (byte) ((tagSize >> 14) & 0x7f), (byte) ((tagSize >> 7) & 0x7f), (byte) (tagSize & 0x7f)}, 0, 10);
        file.write(frames.toByteArray(), 0, tagSize);
        byte[] audio = frames(38 * seconds);
        file.write(audio, 0, audio.length);
        return file.toByteArray();
    }

    /** MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono, with all-zero (silent) content. */
    private static byte[] frames(int count) {
        byte[] out = new byte[417 * count];
        for (int i = 0; i < count; i++) {
            out[i * 417] = (byte) 0xFF;
            out[i * 417 + 1] = (byte) 0xFB;
            out[i * 417 + 2] = (byte) 0x90;
            out[i * 417 + 3] = (byte) 0xC0;
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 1 && args[0].equals("write")) {
            for (int i = 2; i < args.length; i++) {
                String[] name = args[i].split("=", 2);
                try (FileOutputStream out = new FileOutputStream(new File(args[1], name[0] + ".mp3"))) {
                    out.write(mp3(name.length > 1 ? name[1].split("\\|", 4) : TRACKS.get(name[0]), 3));
                }
            }
            return;
        }
        AudioHost host = new AudioHost(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("Audio host on " + host.base());
    }
}
