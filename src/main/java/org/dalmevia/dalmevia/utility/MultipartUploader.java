/*
 * Builds a multipart/form-data POST by hand. The constructor opens the connection and its output
 * stream, addFormField and addFilePart each write one part, and finish writes the closing
 * boundary, sends the request and decodes the answer. Calls must come in that order, and finish
 * only once, because it closes the stream and disconnects.
 */
package org.dalmevia.dalmevia.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/** Posts a multipart/form-data request and decodes the image the server answers with. */
public class MultipartUploader {
    private static final String CRLF = "\r\n";
    /**
     * A random UUID with its dashes removed adds 32 hex digits, which makes a clash with the
     * uploaded bytes unlikely.
     */
    private final String boundary = "----dalmevia" + UUID.randomUUID().toString().replace("-", "");
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream out;

    public MultipartUploader(String requestURL, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Opening the output stream connects, so every request setting must be made before this
        // line.
        out = connection.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        // Each part is the boundary line, its headers, a blank line, the value and a CRLF. A null
        // value is sent as empty.
        write("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + "Content-Type: text/plain; charset=" + charset + CRLF + CRLF
                + (value == null ? "" : value) + CRLF);
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        // A file name with no recognised extension falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        write("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + file.getName() + "\"" + CRLF
                + "Content-Type: " + (type != null ? type : "application/octet-stream") + CRLF + CRLF);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            // The file's bytes go out unchanged. Only the header text passes through the charset.
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        }
        write(CRLF);
    }

    /** Closes the form and returns the server's picture; throws on any status but 200. */
    public Bitmap finish() throws IOException {
        try {
            write("--" + boundary + "--" + CRLF);
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) throw new IOException("Server returned status " + status);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null when the body is not a decodable image, so a null
                // result means the server sent no usable picture.
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            // Disconnects whether decoding succeeds or an exception is thrown.
            connection.disconnect();
        }
    }

    private void write(String s) throws IOException {
        out.write(s.getBytes(charset));
    }
}
