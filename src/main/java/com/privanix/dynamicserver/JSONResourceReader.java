/*
 * Reads a raw resource as UTF-8 text into a string once, at construction, and hands it out through
 * `getJsonString` without parsing it. If reading fails, it logs a warning and the string keeps its
 * "{}" default.
 */
package com.privanix.dynamicserver;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class JSONResourceReader {
    private static final String TAG = "JsonReader";

    /**
     * Stays "{}" when reading throws an `IOException`, so callers always get text they can parse
     * as an empty object.
     */
    private String jsonString = "{}";

    public JSONResourceReader(final Resources resources, final int respourceId) {
        // Opened outside the try block, so an invalid resource id throws
        // `Resources.NotFoundException` to the caller instead of being logged.
        final InputStream rawResource = resources.openRawResource(respourceId);
        final char[] buffer = new char[1024]; // Adjust buffer size as needed
        // The try-with-resources block closes the reader, and the stream under it, as well as the
        // writer, whether or not reading succeeds.
        try (final Reader reader = new BufferedReader(new InputStreamReader(rawResource, StandardCharsets.UTF_8));
             final Writer writer = new StringWriter()) {
            int charactersRead;
            // `read` returns -1 at the end of the stream. Only the first `charactersRead`
            // characters are copied, because the last chunk may not fill the buffer: a
            // 2500-character file is read as 1024, 1024 and then 452 characters.
            while ((charactersRead = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, charactersRead);
            }
            jsonString = writer.toString();

        } catch (final IOException ex) {
            Log.w(TAG, "Could not read json file: " + respourceId);
        }
    }

    public String getJsonString() {
        return jsonString;
    }
}
