// Stand-in for Flutter's embedding, which no registry here serves: encodes method calls and their
// replies with a StandardMessageCodec. A call is its name and arguments; a reply starts with true
// and the result, or with false and the error's code, message and details.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class StandardMethodCodec {
    private final StandardMessageCodec messageCodec;

    public StandardMethodCodec(StandardMessageCodec messageCodec) {
        this.messageCodec = messageCodec;
    }

    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        return encode(methodCall.method, methodCall.arguments);
    }

    public MethodCall decodeMethodCall(ByteBuffer methodCall) {
        return new MethodCall((String) messageCodec.readValue(methodCall), messageCodec.readValue(methodCall));
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        // Envelopes here start with the boolean value true or false, where Flutter writes a raw
        // byte, 0 or 1.
        return encode(true, result);
    }

    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return encode(false, errorCode, errorMessage, errorDetails);
    }

    /** Hands a reply to result as success or error. */
    public void decodeEnvelope(ByteBuffer envelope, MethodChannel.Result result) {
        if ((Boolean) messageCodec.readValue(envelope)) {
            result.success(messageCodec.readValue(envelope));
        } else {
            result.error((String) messageCodec.readValue(envelope), (String) messageCodec.readValue(envelope), messageCodec.readValue(envelope));
        }
    }

    private ByteBuffer encode(Object... values) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (Object value : values) {
            messageCodec.writeValue(stream, value);
        }
        return ByteBuffer.wrap(stream.toByteArray());
    }
}
