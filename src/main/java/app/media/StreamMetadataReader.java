/*
 * Fetches a stream once with ICY metadata requested, skips the audio up to the first metadata
 * block, and splits that block's StreamTitle value into artist and title. Each read call opens,
 * reads and disconnects its own connection, so every call costs one request and nothing is kept
 * between calls.
 */
package app.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// reads the now-playing text that a stream carries as ICY metadata
public class StreamMetadataReader {
    /**
     * The lazy group stops at the first quote followed by a semicolon, so "StreamTitle='It's';"
     * yields "It's".
     */
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    public static class Metadata {
        public String artist = "";
        public String title = "";
    }

    public Metadata read(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
            // Without the header the interval is 0 and the response is refused, because there
            // would be no block to find.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            if (metaInt <= 0) {
                throw new IOException("No ICY metadata in " + url);
            }
            // the audio before the first metadata block is skipped
            in.readFully(new byte[metaInt]);
            // The length byte counts 16-byte units: a byte of 3 gives a 48-byte block, and 0 gives
            // an empty block, no match and two empty fields.
            byte[] block = new byte[in.readUnsignedByte() * 16];
            in.readFully(block);
            Metadata metadata = new Metadata();
            Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
            if (matcher.find()) {
                // "Artist - Title"; without the separator all of it is the title
                String text = matcher.group(1);
                // The first separator wins: "A - B - C" gives artist "A" and title "B - C".
                int separator = text.indexOf(" - ");
                metadata.artist = separator < 0 ? "" : text.substring(0, separator);
                metadata.title = separator < 0 ? text : text.substring(separator + 3);
            }
            return metadata;
        } finally {
            connection.disconnect();
        }
    }
}
