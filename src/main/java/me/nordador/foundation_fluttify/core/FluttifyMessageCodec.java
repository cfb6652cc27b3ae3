package me.nordador.foundation_fluttify.core;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import io.flutter.plugin.common.StandardMessageCodec;
import me.nordador.foundation_fluttify.FoundationFluttifyPluginKt;

/**
 * The standard codec plus references: a value that it can't write (a map, a tool, a LatLng) is put
 * into HEAP and travels as its id; reading the id gives back the same object.
 */
public class FluttifyMessageCodec extends StandardMessageCodec {
    /**
     * This is 0x80 on the wire, above the type bytes the standard codec uses, so the two never
     * clash.
     */
    private static final byte REFERENCE = (byte) 128;

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        try {
            super.writeValue(stream, value);
        } catch (IllegalArgumentException unsupported) {
            // The id is an identity hash, so the same object always gets the same id. It is
            // written as a standard int, so reading gives back an Integer that matches HEAP's
            // keys.
            int id = System.identityHashCode(value);
            FoundationFluttifyPluginKt.getHEAP().put(id, value);
            stream.write(REFERENCE);
            super.writeValue(stream, id);
        }
    }

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        if (type == REFERENCE) {
            return FoundationFluttifyPluginKt.getHEAP().get(readValue(buffer));
        }
        return super.readValueOfType(type, buffer);
    }
}
