// Stand-in for the analytics SDK's serializer factory.
package com.flurry.sdk;

public interface SerializerFactory {
    Serializer createSerializer(int format);
}
