package me.nordador.amap_map_fluttify;

import android.app.Activity;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.HostEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;
import me.nordador.foundation_fluttify.core.FluttifyMessageCodec;

/**
 * Does the host's part for the tests and the example: registers the plugin on the engine stand-in
 * for a new Activity, then plays the Dart side, sending calls with the plugin's codec.
 */
public class DartSide {
    public static final String NOT_IMPLEMENTED = "notImplemented";
    public static final StandardMethodCodec CODEC = new StandardMethodCodec(new FluttifyMessageCodec());
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final HostEngine engine = new HostEngine(activity);
    private final MethodChannel channel;

    public DartSide() {
        AmapMapFluttifyPlugin.registerWith(engine);
        // This channel only sends. Setting a handler on it would replace the plugin's handler in
        // the engine, which keeps one handler per channel name.
        channel = new MethodChannel(engine, "me.nordador/amap_map_fluttify", CODEC);
    }

    /** An error reply. */
    public static final class ErrorReply {
        public final String code;

        ErrorReply(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "error(" + code + ")";
        }
    }

    /** A call's arguments from keys and values in turn. */
    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // keysAndValues alternates String keys and values. An odd count throws
            // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }

    /** Sends the call; the reply is its result, NOT_IMPLEMENTED or an ErrorReply. */
    public Object call(String method, Object arguments) {
        // Returning reply[0] right after invokeMethod works only because HostEngine delivers the
        // reply before send returns. A handler that answered later would leave null.
        Object[] reply = new Object[1];
        channel.invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = new ErrorReply(errorCode);
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        return reply[0];
    }
}
