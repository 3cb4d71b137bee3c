/*
 * Serializes raw byte arrays as they are: write copies the array's bytes straight to the stream
 * with no length prefix, and read collects the whole input into a new array.
 */
package com.flurry.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArraySerializer implements Serializer {

    @Override
    public final void write(OutputStream outputStream, Object obj) throws IOException {
        byte[] bytes = (byte[]) obj;
        // A null stream or a null array writes nothing and raises no error.
        if (outputStream != null && bytes != null) {
            outputStream.write(bytes, 0, bytes.length);
        }
    }

    @Override
    public final Object read(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        StreamUtils.copy(inputStream, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
