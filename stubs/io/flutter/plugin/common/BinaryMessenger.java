// Stand-in for Flutter's embedding, which no registry here serves: the messenger that carries
// encoded channel messages between the Dart side and this plugin.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    /** Sends a message to the handler of the channel; callback, if any, gets its reply (null when none answers). */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets the handler for messages on the channel, or removes it when handler is null. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
