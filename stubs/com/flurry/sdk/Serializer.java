// Stand-in for the analytics SDK's serializer contract.
package com.flurry.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Serializer {
    void write(OutputStream outputStream, Object obj) throws IOException;

    Object read(InputStream inputStream) throws IOException;
}
