// Stand-in for the analytics SDK's block file: describes a store, reads and writes nothing.
package com.flurry.sdk;

import java.io.File;

public class BlockFile {
    final File file;
    final String prefix;
    final int format;
    final SerializerFactory serializerFactory;

    public BlockFile(File file, String prefix, int format, SerializerFactory serializerFactory) {
        this.file = file;
        this.prefix = prefix;
        this.format = format;
        this.serializerFactory = serializerFactory;
    }
}
