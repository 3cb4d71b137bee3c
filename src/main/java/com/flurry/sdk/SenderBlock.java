/*
 * Holds one queued payload under a random UUID and defines how it is stored on disk.
 * openBlockStore opens a BlockFile in the app's files directory under a prefixed name, and the
 * store gets a BlockSerializer for each format it requests through the factory. A record is a
 * length prefix, then the payload bytes, then a two-byte zero marker, and read consumes the same
 * layout. The blockId is never written, so blocks read back have a null id.
 */
package com.flurry.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public final class SenderBlock {
    String blockId = null;
    byte[] payload = null;

    /**
     * Builds an empty block with a null id and a null payload; the byte argument is ignored, and
     * read uses this before filling in the payload.
     */
    SenderBlock(byte b) {
        this();
    }

    private SenderBlock() {
    }

    public SenderBlock(byte[] payload) {
        // Each new block gets a fresh random id; the payload array is stored as passed, not
        // copied.
        this.blockId = UUID.randomUUID().toString();
        this.payload = payload;
    }

    public static String blockFileName(String name) {
        return ".yflurrydatasenderblock." + name;
    }

    public static BlockFile openBlockStore(String name) {
        return new BlockFile(AppContext.getContext().getFileStreamPath(blockFileName(name)), ".yflurrydatasenderblock.", 2, new SerializerFactory() {
            @Override
            public final Serializer createSerializer(int format) {
                return new BlockSerializer(format);
            }
        });
    }

    public static final class BlockSerializer implements Serializer {
        /**
         * Format flag: 1 selects a two-byte unsigned length prefix, and any other value a
         * four-byte int.
         */
        private int useShortLength;

        // Leaves the underlying stream open when closed.
        final class NoCloseDataInputStream extends DataInputStream {
            NoCloseDataInputStream(InputStream inputStream) {
                super(inputStream);
            }

            @Override
            public final void close() {
            }
        }

        // Leaves the underlying stream open when closed.
        final class NoCloseDataOutputStream extends DataOutputStream {
            NoCloseDataOutputStream(OutputStream outputStream) {
                super(outputStream);
            }

            @Override
            public final void close() {
            }
        }

        public BlockSerializer(int useShortLength) {
            this.useShortLength = useShortLength;
        }

        @Override
        public final void write(OutputStream outputStream, Object obj) throws IOException {
            SenderBlock senderBlock = (SenderBlock) obj;
            if (outputStream != null && senderBlock != null) {
                DataOutputStream dataOutputStream = new NoCloseDataOutputStream(outputStream);
                int length = senderBlock.payload.length;
                if (this.useShortLength == 1) {
                    // Two bytes hold at most 65535; a longer payload would misframe the stream.
                    if (length > 0xFFFF) {
                        throw new IOException("payload too long for a two-byte length: " + length);
                    }
                    // For example, a 300-byte payload in format 1 takes 2 + 300 + 2 = 304 bytes;
                    // in any other format it takes 4 + 300 + 2 = 306.
                    dataOutputStream.writeShort(length);
                } else {
                    dataOutputStream.writeInt(length);
                }
                dataOutputStream.write(senderBlock.payload);
                // trailing marker after the payload
                dataOutputStream.writeShort(0);
                dataOutputStream.flush();
            }
        }

        @Override
        public final Object read(InputStream inputStream) throws IOException {
            if (inputStream == null) {
                return null;
            }
            NoCloseDataInputStream noCloseDataInputStream = new NoCloseDataInputStream(inputStream);
            SenderBlock senderBlock = new SenderBlock((byte) 0);
            // readUnsignedShort matches the write side's 0 to 65535 range, so lengths above 32767
            // are not read back as negative.
            int length = this.useShortLength == 1 ? noCloseDataInputStream.readUnsignedShort() : noCloseDataInputStream.readInt();
            // A zero length reads back as null, so an empty payload does not survive a round trip.
            // Its trailing marker is still consumed, which leaves the stream at the next record.
            if (length == 0) {
                noCloseDataInputStream.readUnsignedShort();
                return null;
            }
            senderBlock.payload = new byte[length];
            noCloseDataInputStream.readFully(senderBlock.payload);
            // Consumes the trailing marker without checking its value, which leaves the stream at
            // the start of the next record.
            noCloseDataInputStream.readUnsignedShort();
            return senderBlock;
        }
    }
}
