// Stand-in for the Flutter engine, the host program, which is not rebuilt here: it hands each
// message, in process, to the handler set for its channel and the reply back to the sender, and
// registers plugins for one Activity.
package io.flutter.embedding.engine;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class HostEngine implements BinaryMessenger, PluginRegistry.Registrar {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Activity activity;

    public HostEngine(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = handlers.get(channel);
        BinaryReply reply = callback != null ? callback : ignored -> { };
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public Activity activity() {
        return activity;
    }

    @Override
    public BinaryMessenger messenger() {
        return this;
    }
}
