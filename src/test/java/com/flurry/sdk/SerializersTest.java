/*
 * Checks the byte layout of the serializers. SenderBlock.BlockSerializer writes a big-endian
 * length, two bytes in mode 1 and four in mode 2, then the payload and then two zero bytes;
 * reading takes one whole record, so records can sit back to back in one stream. A zero-length
 * record reads back as null, and reading carries on after it. ByteArraySerializer writes the array
 * unchanged and reads it back whole.
 */
package com.flurry.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerializersTest {

    /**
     * Collects everything a serializer writes for one object into a byte array.
     */
    private static byte[] write(Serializer serializer, Object obj) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.write(out, obj);
        return out.toByteArray();
    }

    @Test
    public void blockSerializerWritesRecordLayoutAndReadsItBack() throws IOException {
        SenderBlock.BlockSerializer shortMode = new SenderBlock.BlockSerializer(1);
        SenderBlock.BlockSerializer intMode = new SenderBlock.BlockSerializer(2);
        byte[] payload = {7, 8, 9};
        // Three payload bytes give length bytes 0 3 in mode 1, or 0 0 0 3 in mode 2, each followed
        // by 7 8 9 and two zeros.
        assertArrayEquals(new byte[] {0, 3, 7, 8, 9, 0, 0}, write(shortMode, new SenderBlock(payload)));
        byte[] intRecord = write(intMode, new SenderBlock(payload));
        assertArrayEquals(new byte[] {0, 0, 0, 3, 7, 8, 9, 0, 0}, intRecord);
        assertArrayEquals(payload, ((SenderBlock) intMode.read(new ByteArrayInputStream(intRecord))).payload);

        // Two records back to back: each read leaves the stream at the next one.
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[] {0, 3, 7, 8, 9, 0, 0, 0, 1, 5, 0, 0});
        assertArrayEquals(payload, ((SenderBlock) shortMode.read(in)).payload);
        assertArrayEquals(new byte[] {5}, ((SenderBlock) shortMode.read(in)).payload);

        // Zero length plus the two trailing zeros is a whole empty record in each mode, and it
        // reads as null.
        assertNull(shortMode.read(new ByteArrayInputStream(new byte[] {0, 0, 0, 0})));
        assertNull(intMode.read(new ByteArrayInputStream(new byte[] {0, 0, 0, 0, 0, 0})));
    }

    @Test
    public void shortLengthFormatKeepsLongPayloadsRefusesTooLongOnesAndReadsOnAfterAnEmptyOne() throws IOException {
        SenderBlock.BlockSerializer shortMode = new SenderBlock.BlockSerializer(1);
        // 40000 is above 32767 but within 65535, so the two-byte length must be read as unsigned
        // to recover the payload; the fixed seed makes the bytes the same on every run.
        byte[] payload = new byte[40000];
        new Random(2).nextBytes(payload);
        byte[] record = write(shortMode, new SenderBlock(payload));
        assertArrayEquals(payload, ((SenderBlock) shortMode.read(new ByteArrayInputStream(record))).payload);
        // 70000 does not fit in two bytes, so writing it in mode 1 must throw IOException.
        assertThrows(IOException.class, () -> write(shortMode, new SenderBlock(new byte[70000])));

        // An empty record followed by a one-byte record: the null read must still consume all four
        // bytes so the payload 5 is found next.
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[] {0, 0, 0, 0, 0, 1, 5, 0, 0});
        assertNull(shortMode.read(in));
        assertArrayEquals(new byte[] {5}, ((SenderBlock) shortMode.read(in)).payload);
    }

    @Test
    public void byteArraySerializerRoundTrips() throws IOException {
        byte[] data = new byte[10000];
        new Random(1).nextBytes(data);
        ByteArraySerializer serializer = new ByteArraySerializer();
        byte[] written = write(serializer, data);
        // The written bytes equal the input exactly, with no length or framing added.
        assertArrayEquals(data, written);
        assertArrayEquals(data, (byte[]) serializer.read(new ByteArrayInputStream(written)));
    }
}
