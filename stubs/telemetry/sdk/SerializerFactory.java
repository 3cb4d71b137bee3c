// Stand-in for the analytics SDK's serializer factory.
package telemetry.sdk;

public interface SerializerFactory {
    Serializer createSerializer(int format);
}
