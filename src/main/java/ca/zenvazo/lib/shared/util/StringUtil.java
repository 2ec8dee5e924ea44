/*
 * Reads an input stream to its end and decodes the bytes as UTF-8, closing the stream whatever
 * happens; null input and read failures both give null, read failures after being logged.
 */
package ca.zenvazo.lib.shared.util;

import ca.zenvazo.lib.shared.util.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Common String Utility class.
 */
public class StringUtil {

    public static String inputStreamToString(InputStream inputStream) {

        if (inputStream == null) {
            return null;
        }

        try {

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len;
            // Reads in chunks of up to 1024 bytes until read returns -1, keeping only len bytes of
            // each chunk; 2500 bytes could arrive as 1024, 1024 and 452.
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }

            return byteBuffer.toString(Charset.forName("UTF-8").name());

        } catch (IOException e) {
            LogFactory.newInstance().e("Error writing to buffer stream.", e);
        } finally {
            try {
                // The stream is closed here even on success, so callers cannot read from it
                // afterwards; a failure to close is only logged.
                inputStream.close();
            } catch (IOException e) {
                LogFactory.newInstance().w("Error closing inputStream.", e);
            }
        }
        return null;
    }

}
