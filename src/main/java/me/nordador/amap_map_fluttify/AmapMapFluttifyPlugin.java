package me.nordador.amap_map_fluttify;

import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMethodCodec;
import me.nordador.amap_map_fluttify.sub_handler.custom.SubHandlerCustom;
import me.nordador.foundation_fluttify.core.FluttifyMessageCodec;

/**
 * The plugin's start: the host calls registerWith, and every call on the channel runs the handler
 * of its name.
 */
public class AmapMapFluttifyPlugin implements MethodChannel.MethodCallHandler {
    /** One job of the channel: its arguments in, its answer through result. */
    public interface Handler {
        void call(Object args, MethodChannel.Result result);
    }

    private final Map<String, Handler> handlerMap;

    private AmapMapFluttifyPlugin(Map<String, Handler> handlerMap) {
        this.handlerMap = handlerMap;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        // The channel name and codec must match the Dart side's exactly. With another codec,
        // objects sent by reference would not decode.
        MethodChannel channel = new MethodChannel(registrar.messenger(), "me.nordador/amap_map_fluttify", new StandardMethodCodec(new FluttifyMessageCodec()));
        channel.setMethodCallHandler(new AmapMapFluttifyPlugin(SubHandlerCustom.getSubHandler(registrar.messenger(), registrar.activity())));
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result methodResult) {
        // Handlers are looked up by the full method name, e.g.
        // "com.amap.api.maps.AMap::initInfoWindow". An unknown name answers notImplemented rather
        // than failing.
        Handler handler = handlerMap.get(methodCall.method);
        if (handler == null) {
            methodResult.notImplemented();
        } else {
            handler.call(methodCall.arguments, methodResult);
        }
    }
}
