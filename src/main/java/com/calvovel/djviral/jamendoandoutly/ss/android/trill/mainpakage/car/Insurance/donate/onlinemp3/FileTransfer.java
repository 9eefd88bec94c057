package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/** Downloads a URL to a file over HTTP. */
public class FileTransfer {

    /** Appended to the file's path while it is incomplete: the file itself only ever appears whole. */
    public static final String PARTIAL_SUFFIX = ".part";

    public interface ProgressListener {
        /** How many bytes to read between two onProgress calls. */
        int getChunkSize();

        void setTotalBytes(long totalBytes);

        /** Returns true to stop the transfer. */
        boolean onProgress(long progress);
    }

    /**
     * GETs fromUri with the Accept header and writes the body to file. A status other than 200 or
     * a Content-Type in unacceptableMimeTypes throws IOException. When the listener stops it, or on
     * any failure, the partial data is deleted and file is left as it was. Returns whether the
     * file was written.
     */
    public static boolean download(String fromUri, File file, String acceptHeader, Collection<String> unacceptableMimeTypes,
                                   ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        File partial = new File(file.getPath() + PARTIAL_SUFFIX);
        boolean complete = false;
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (acceptHeader != null) connection.setRequestProperty("Accept", acceptHeader);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            }
            String type = connection.getContentType();
            if (type != null && unacceptableMimeTypes != null) {
                String mimeType = type.split(";")[0].trim().toLowerCase();
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + ": " + fromUri);
                }
            }
            if (listener != null) listener.setTotalBytes(connection.getContentLength());
            File parent = partial.getParentFile();
            if (parent != null) parent.mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            boolean stopped = false;
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                long reported = 0;
                for (int read; !stopped && (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    total += read;
                    if (listener != null && total - reported >= listener.getChunkSize()) {
                        reported = total;
                        stopped = listener.onProgress(total);
                    }
                }
                // The last part of the file is reported too, and may still stop the transfer.
                if (!stopped && listener != null && total > reported) stopped = listener.onProgress(total);
            } finally {
                out.close();
                in.close();
            }
            if (!stopped && !(partial.renameTo(file) || (file.delete() && partial.renameTo(file)))) {
                throw new IOException("Unable to write " + file.getPath());
            }
            complete = !stopped;
            return complete;
        } finally {
            connection.disconnect();
            if (!complete) partial.delete();
        }
    }
}
