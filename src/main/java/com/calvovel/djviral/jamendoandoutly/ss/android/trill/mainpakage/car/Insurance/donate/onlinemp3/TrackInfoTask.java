package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Base of every track-info lookup, so that a player keeps whichever lookup is pending in one field
 * and can cancel it. Results reach the lookup's listener on the main thread.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    private static final String[] TEXT_ENCODINGS = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};

    /**
     * Reads title, artist, album and year from the ID3v2.3 or v2.4 tag at the start of an MP3 file.
     * A file without such a tag gives details with every field empty.
     */
    static TrackDetails readTags(InputStream in) throws IOException {
        TrackDetails details = new TrackDetails();
        DataInputStream data = new DataInputStream(in);
        byte[] header = new byte[10];
        data.readFully(header);
        int version = header[3];
        if (header[0] != 'I' || header[1] != 'D' || header[2] != '3' || version < 3 || version > 4) {
            return details;
        }
        byte[] tag = new byte[synchsafe(header, 6)];
        data.readFully(tag);
        int pos = 0;
        if ((header[5] & 0x40) != 0) {
            // extended header: v2.3 gives its size without the 4 size bytes, v2.4 with them
            pos = version == 3 ? 4 + bigEndian(tag, 0) : synchsafe(tag, 0);
        }
        while (pos + 10 <= tag.length && tag[pos] != 0) {
            String id = new String(tag, pos, 4, "ISO-8859-1");
            int size = version == 4 ? synchsafe(tag, pos + 4) : bigEndian(tag, pos + 4);
            pos += 10;
            if (size < 1 || pos + size > tag.length) {
                break;
            }
            String text = text(tag, pos, size);
            if (id.equals("TIT2")) {
                details.title = text;
            } else if (id.equals("TPE1")) {
                details.artist = text;
            } else if (id.equals("TALB")) {
                details.album = text;
            } else if (id.equals("TYER") || id.equals("TDRC")) {
                // TDRC is a time stamp such as 2019-05-01; the year is its start
                details.year = text.length() > 4 ? text.substring(0, 4) : text;
            }
            pos += size;
        }
        return details;
    }

    /** A text frame: one encoding byte, then the text, which may end with a terminator. */
    private static String text(byte[] tag, int start, int size) {
        int encoding = tag[start];
        if (encoding < 0 || encoding >= TEXT_ENCODINGS.length) {
            return "";
        }
        String text = new String(tag, start + 1, size - 1, Charset.forName(TEXT_ENCODINGS[encoding]));
        int end = text.indexOf('\0');
        return end < 0 ? text : text.substring(0, end);
    }

    private static int synchsafe(byte[] b, int i) {
        return (b[i] & 0x7f) << 21 | (b[i + 1] & 0x7f) << 14 | (b[i + 2] & 0x7f) << 7 | (b[i + 3] & 0x7f);
    }

    private static int bigEndian(byte[] b, int i) {
        return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
    }
}
