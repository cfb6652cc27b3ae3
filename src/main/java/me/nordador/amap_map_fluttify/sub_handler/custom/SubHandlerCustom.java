/*
 * Exposes native map and path-smoothing calls to Flutter through a map from method names to
 * handlers, and builds the one custom info-window view that markers show. Each handler casts its
 * argument to a map, or to a list of maps for the batch forms. It takes the target native object
 * from the "__this__" key, calls it, and replies once through result.success or result.error. The
 * info window uses static state: initInfoWindow builds the view tree, stores each child view in
 * mapInfoWindow and sets mContext. After that, the adapter installed by setInfoWindowAdapterX
 * refills that same tree from a JSON string each time a window is requested. So initInfoWindow
 * must run before any window is shown, because onLoadInfoWindow, dp2px and the asset loading all
 * read what it stores.
 */
package me.nordador.amap_map_fluttify.sub_handler.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Gradient;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.utils.PathSmoothTool;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nordador.amap_map_fluttify.AmapMapFluttifyPlugin;
import me.nordador.amap_map_fluttify.sub_handler.custom.tile_provider.UrlTileProviderImpl;
import me.nordador.foundation_fluttify.FoundationFluttifyPluginKt;
import me.nordador.foundation_fluttify.core.FluttifyMessageCodec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member the rest of the code uses is static; the private constructor and the instance field
 * mean at most one object of this class is ever created.
 */
public class SubHandlerCustom {
    private SubHandlerCustom(){}

    public final static SubHandlerCustom instance = new SubHandlerCustom();
    // 所有的下划线请保留
    public static Map<String, AmapMapFluttifyPlugin.Handler> getSubHandler(final BinaryMessenger messenger, Activity activity) {
        // The double-brace initializer builds an anonymous HashMap subclass and fills it in its
        // instance initializer, so each call to getSubHandler returns a fresh map. Each key is the
        // exact method name the Dart side sends, and each value is a lambda taking the decoded
        // argument and the reply object. Suffixes such as "X", "_batch" and the mangled parameter
        // lists are part of those names and must match character for character.
        return new HashMap<String, AmapMapFluttifyPlugin.Handler>() {{
            // Installs an adapter that captures address and infoObject as they are at this call.
            // Every marker on this map therefore gets the same content until this handler runs
            // again with new strings and a new adapter replaces the old one.
            put("com.amap.api.maps.AMap::setInfoWindowAdapterX", (arg, result) -> {
                Map map = (Map) arg;
                // These casts sit outside the try block, so an argument of the wrong type throws
                // out of the lambda instead of reaching result.error.
                AMap aMap = (AMap) map.get("__this__");
                String address = (String) map.get("address");
                String infoObject = (String) map.get("infoObject");
                try{
                    // onInfoWindowAdapter
                    aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                        // The marker argument is not read. Each call refills and returns the
                        // single shared view held in mapInfoWindow, so two markers never have
                        // separate window objects.
                        @Override
                        public View getInfoWindow(Marker marker) {
                            return onLoadInfoWindow(infoObject, address);
                        }

                        // Only getInfoWindow supplies a view; this method contributes nothing.
                        @Override
                        public View getInfoContents(Marker marker) {
                            return null;
                        }
                    });
                } catch (Throwable throwable){
                    throwable.printStackTrace();
                    // The heap dump goes to the log only when logging is switched on;
                    // printStackTrace above runs either way.
                    if (FoundationFluttifyPluginKt.getEnableLog()) {
                        Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                    }
                    // The throwable's message becomes the error code and may be null, for example
                    // when the exception was thrown without a message.
                    result.error(throwable.getMessage(), null, null);
                    return;
                }
                // The reply is the fixed string "success", sent only after the adapter is set
                // without an exception.
                result.success("success");
            });
            // The argument is ignored. Each call opens a MethodChannel with the given name and the
            // Fluttify codec, then rebuilds the whole info-window tree and overwrites every stored
            // view and mContext. The adapter reads mapInfoWindow each time it is called, so it
            // picks up the newest tree without being installed again.
            put("com.amap.api.maps.AMap::initInfoWindow", (arg, result) -> {
                // The click listeners set up in initInfoWindow send onTrack, onDetail and onNavi
                // through this channel, so the Dart side must listen under this channel name.
                MethodChannel callbackChannel = new MethodChannel(messenger, "com.amap.api.maps.AMap.OnInfoWindowExtraViewClickListener", new StandardMethodCodec(new FluttifyMessageCodec()));
                initInfoWindow(callbackChannel);
                result.success("success");
            });
            put("com.amap.api.maps.model.UrlTileProviderX::create", (arg, result) -> {
                Map map = (Map) arg;
                // Casting to int unboxes an Integer; any other boxed type here fails with
                // ClassCastException before the try block is reached.
                int width = (int) map.get("width");
                int height = (int) map.get("height");
                String urlTemplate = (String) map.get("urlTemplate");
                UrlTileProviderImpl provider = null;
                try {
                    // Only the constructor call is guarded; a failure there is reported through
                    // result.error and no provider is returned.
                    provider = new UrlTileProviderImpl(width, height, urlTemplate);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (FoundationFluttifyPluginKt.getEnableLog()) {
                        Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                    }
                    result.error(throwable.getMessage(), null, null);
                    return;
                }
                // The native provider object itself is handed to result.success, and the channel's
                // codec decides how it reaches Dart.
                result.success(provider);
            });
            // No try block guards this factory, so a null or mistyped "var1" or "var2", or an
            // exception inside the Gradient constructor, escapes the handler and result is never
            // answered.
            put("ObjectFactory::createcom_amap_api_maps_model_Gradient__intArray__floatArrayX", (arg, result) -> {
                if (FoundationFluttifyPluginKt.getEnableLog()) {
                    Log.d("ObjectFactory", "创建对象: com_amap_api_maps_model_Gradient__intArray__floatArray");
                }
                Map map = (Map) arg;
                // colors is passed on as received; nothing here checks that its length equals the
                // length of startPoints.
                final int[] colors = (int[]) map.get("var1");
                final double[] startPoints = (double[]) map.get("var2");
                // The channel carries the start points as double[], but the Gradient constructor
                // takes float[], so each value is narrowed in place. For example {0.2, 1.0}
                // becomes {0.2f, 1.0f}, and an empty array gives an empty float array.
                float[] startPointsFloat = new float[startPoints.length];
                for (int i = 0; i < startPoints.length; i++) {
                    startPointsFloat[i] = (float) startPoints[i];
                }
                Gradient gradient = new Gradient(colors, startPointsFloat);
                result.success(gradient);
            });
            // This handler shows the pattern all the single PathSmoothTool handlers follow: read
            // the arguments, log the call when logging is on, call the tool inside try, and either
            // reply with the result or reply with an error and return. Reading the arguments
            // happens before the try, so a missing key only fails when the value is used inside
            // it.
            put("com.amap.api.maps.utils.PathSmoothTool::setIntensity", (arg, result) -> {
                Map m = (Map) arg;
                // Reading through Number accepts whichever boxed numeric type the codec produced;
                // intValue truncates, so 3.7 becomes 3.
                final Number mIntensity = (Number) m.get("mIntensity");
                com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                if (FoundationFluttifyPluginKt.getEnableLog()) {
                    Log.d("fluttify-java", "fluttify-java: com.amap.api.maps.utils.PathSmoothTool@" + __this__ + "::setIntensity(" + mIntensity + ")");
                }
                try {
                    // If "mIntensity" is absent, mIntensity is null and the NullPointerException
                    // is caught below and sent back as an error.
                    __this__.setIntensity(mIntensity.intValue());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (FoundationFluttifyPluginKt.getEnableLog()) {
                        Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                    }
                    result.error(throwable.getMessage(), null, null);
                    return;
                }
                // Setters reply with null, which the Dart side receives as a plain completion.
                result.success(null);
            });
            put("com.amap.api.maps.utils.PathSmoothTool::getThreshhold", (arg, result) -> {
                Map m = (Map) arg;
                com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                if (FoundationFluttifyPluginKt.getEnableLog()) {
                    Log.d("fluttify-java", "fluttify-java: com.amap.api.maps.utils.PathSmoothTool@" + __this__ + "::getThreshhold()");
                }
                // A boxed Float lets the reply carry the value as an object; the null start value
                // is never sent, because the catch branch returns first.
                Float res = null;
                try {
                    res = __this__.getThreshhold();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (FoundationFluttifyPluginKt.getEnableLog()) {
                        Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                    }
                    result.error(throwable.getMessage(), null, null);
                    return;
                }
                result.success(res);
            });
            // floatValue narrows the received number, so a double such as 0.1 arrives at the tool
            // as the nearest float.
            put("com.amap.api.maps.utils.PathSmoothTool::setThreshhold", (arg, result) -> {
                Map m = (Map) arg;
                final Number mThreshhold = (Number) m.get("mThreshhold");
                com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                if (FoundationFluttifyPluginKt.getEnableLog()) {
                    Log.d("fluttify-java", "fluttify-java: com.amap.api.maps.utils.PathSmoothTool@" + __this__ + "::setThreshhold(" + mThreshhold + ")");
                }
                try {
                    __this__.setThreshhold(mThreshhold.floatValue());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (FoundationFluttifyPluginKt.getEnableLog()) {
                        Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                    }
                    result.error(throwable.getMessage(), null, null);
                    return;
                }
                result.success(null);
            });
            put("com.amap.api.maps.utils.PathSmoothTool::setNoiseThreshhold", (arg, result) -> {
                Map m = (Map) arg;
                // The key "mnoiseThreshhold", with its lowercase n and spelling, must match what
                // the Dart side puts in the map, or the value is null and the call fails with an
                // error reply.
                final Number mnoiseThreshhold = (Number) m.get("mnoiseThreshhold");
                com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                if (FoundationFluttifyPluginKt.getEnableLog()) {
                    Log.d("fluttify-java", "fluttify-java: com.amap.api.maps.utils.PathSmoothTool@" + __this__ + "::setNoiseThreshhold(" + mnoiseThreshhold + ")");
                }
                try {
                    __this__.setNoiseThreshhold(mnoiseThreshhold.floatValue());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (FoundationFluttifyPluginKt.getEnableLog()) {
                        Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                    }
                    result.error(throwable.getMessage(), null, null);
                    return;
                }
                result.success(null);
            });
            put("com.amap.api.maps.utils.PathSmoothTool::pathOptimize", (arg, result) -> {
                Map m = (Map) arg;
                // The cast to List<LatLng> is unchecked: a list holding other element types passes
                // here and only fails when the tool reads an element inside the try.
                final List<LatLng> originlist = (List<LatLng>) m.get("originlist");
                com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                if (FoundationFluttifyPluginKt.getEnableLog()) {
                    Log.d("fluttify-java", "fluttify-java: com.amap.api.maps.utils.PathSmoothTool@" + __this__ + "::pathOptimize(" + originlist + ")");
                }
                List<LatLng> res = null;
                try {
                    // The list returned by the tool is sent back as is; a null return is passed on
                    // as a null reply, not treated as an error.
                    res = __this__.pathOptimize(originlist);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (FoundationFluttifyPluginKt.getEnableLog()) {
                        Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                    }
                    result.error(throwable.getMessage(), null, null);
                    return;
                }
                result.success(res);
            });
            // The parameter type is encoded in the method name so that Dart can pick between
            // overloads of kalmanFilterPath; this handler serves the single-list form.
            put("com.amap.api.maps.utils.PathSmoothTool::kalmanFilterPath__List_com_amap_api_maps_model_LatLng_", (arg, result) -> {
                Map m = (Map) arg;
                final List<LatLng> originlist = (List<LatLng>) m.get("originlist");
                com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                if (FoundationFluttifyPluginKt.getEnableLog()) {
                    Log.d("fluttify-java", "fluttify-java: com.amap.api.maps.utils.PathSmoothTool@" + __this__ + "::kalmanFilterPath(" + originlist + ")");
                }
                List<LatLng> res = null;
                try {
                    res = __this__.kalmanFilterPath(originlist);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (FoundationFluttifyPluginKt.getEnableLog()) {
                        Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                    }
                    result.error(throwable.getMessage(), null, null);
                    return;
                }
                result.success(res);
            });
            // Same flow as pathOptimize, calling removeNoisePoint on the list from "originlist".
            put("com.amap.api.maps.utils.PathSmoothTool::removeNoisePoint", (arg, result) -> {
                Map m = (Map) arg;
                final List<LatLng> originlist = (List<LatLng>) m.get("originlist");
                com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                if (FoundationFluttifyPluginKt.getEnableLog()) {
                    Log.d("fluttify-java", "fluttify-java: com.amap.api.maps.utils.PathSmoothTool@" + __this__ + "::removeNoisePoint(" + originlist + ")");
                }
                List<LatLng> res = null;
                try {
                    res = __this__.removeNoisePoint(originlist);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (FoundationFluttifyPluginKt.getEnableLog()) {
                        Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                    }
                    result.error(throwable.getMessage(), null, null);
                    return;
                }
                result.success(res);
            });
            // Two points are read, lastLoc then curLoc, and passed to the tool in that order;
            // swapping the keys would swap the arguments.
            put("com.amap.api.maps.utils.PathSmoothTool::kalmanFilterPoint__com_amap_api_maps_model_LatLng__com_amap_api_maps_model_LatLng", (arg, result) -> {
                Map m = (Map) arg;
                final LatLng lastLoc = (LatLng) m.get("lastLoc");
                final LatLng curLoc = (LatLng) m.get("curLoc");
                com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                if (FoundationFluttifyPluginKt.getEnableLog()) {
                    // lastLoc and curLoc are concatenated into the log line with no separator
                    // between them.
                    Log.d("fluttify-java", "fluttify-java: com.amap.api.maps.utils.PathSmoothTool@" + __this__ + "::kalmanFilterPoint(" + lastLoc + curLoc + ")");
                }
                LatLng res = null;
                try {
                    res = __this__.kalmanFilterPoint(lastLoc, curLoc);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (FoundationFluttifyPluginKt.getEnableLog()) {
                        Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                    }
                    result.error(throwable.getMessage(), null, null);
                    return;
                }
                result.success(res);
            });
            // The list is read from "inPoints", not "originlist", matching the parameter name on
            // the Dart side.
            put("com.amap.api.maps.utils.PathSmoothTool::reducerVerticalThreshold__List_com_amap_api_maps_model_LatLng_", (arg, result) -> {
                Map m = (Map) arg;
                final List<LatLng> inPoints = (List<LatLng>) m.get("inPoints");
                com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                if (FoundationFluttifyPluginKt.getEnableLog()) {
                    Log.d("fluttify-java", "fluttify-java: com.amap.api.maps.utils.PathSmoothTool@" + __this__ + "::reducerVerticalThreshold(" + inPoints + ")");
                }
                List<LatLng> res = null;
                try {
                    res = __this__.reducerVerticalThreshold(inPoints);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (FoundationFluttifyPluginKt.getEnableLog()) {
                        Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                    }
                    result.error(throwable.getMessage(), null, null);
                    return;
                }
                result.success(res);
            });
            put("com.amap.api.maps.utils.PathSmoothTool::getIntensity", (arg, result) -> {
                Map m = (Map) arg;
                com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                if (FoundationFluttifyPluginKt.getEnableLog()) {
                    Log.d("fluttify-java", "fluttify-java: com.amap.api.maps.utils.PathSmoothTool@" + __this__ + "::getIntensity()");
                }
                // The Integer box lets the reply carry the value as an object, as with
                // getThreshhold.
                Integer res = null;
                try {
                    res = __this__.getIntensity();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (FoundationFluttifyPluginKt.getEnableLog()) {
                        Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                    }
                    result.error(throwable.getMessage(), null, null);
                    return;
                }
                result.success(res);
            });
            // Each call creates a new, separate PathSmoothTool; settings made on one tool do not
            // carry over to another.
            put("ObjectFactory::createcom_amap_api_maps_utils_PathSmoothTool__", (arg, result) -> {
                if (FoundationFluttifyPluginKt.getEnableLog()) {
                    Log.d("ObjectFactory", "创建对象: com_amap_api_maps_utils_PathSmoothTool__");
                }
                com.amap.api.maps.utils.PathSmoothTool pathSmoothTool = new com.amap.api.maps.utils.PathSmoothTool();
                if (FoundationFluttifyPluginKt.getEnableLog()) {
                    // The heap is logged after creation, so the entry shows the state just before
                    // the new tool is handed to result.
                    Log.d("ObjectFactory", "HEAP: " + FoundationFluttifyPluginKt.getHEAP());
                }
                result.success(pathSmoothTool);
            });
            // Batch form: arg is a list of argument maps, one per call, run in list order, and
            // reply element i belongs to arg element i. The first throwable stops the loop, sends
            // one error and drops the results gathered so far. With three maps where the second
            // throws, the first call has already run, the third never runs, and Dart gets only the
            // error. An empty list replies with an empty list.
            put("com.amap.api.maps.utils.PathSmoothTool::getIntensity_batch", (arg, result) -> {
                List resultList = new ArrayList();
                for (int i = 0; i < ((List) arg).size(); i++) {
                    Map m = (Map) ((List) arg).get(i);
                    com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                    Integer singleRes = null;
                    try {
                        singleRes = __this__.getIntensity();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (FoundationFluttifyPluginKt.getEnableLog()) {
                            Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                        }
                        result.error(throwable.getMessage(), null, null);
                        return;
                    }
                    resultList.add(singleRes);
                }
                result.success(resultList);
            });
            // Setter batches add a null for each element so the reply keeps one entry per input:
            // two maps give [null, null]. Setters applied before a failing element stay applied,
            // because nothing is rolled back.
            put("com.amap.api.maps.utils.PathSmoothTool::setIntensity_batch", (arg, result) -> {
                List resultList = new ArrayList();
                for (int i = 0; i < ((List) arg).size(); i++) {
                    Map m = (Map) ((List) arg).get(i);
                    final Number mIntensity = (Number) m.get("mIntensity");
                    com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                    try {
                        __this__.setIntensity(mIntensity.intValue());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (FoundationFluttifyPluginKt.getEnableLog()) {
                            Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                        }
                        result.error(throwable.getMessage(), null, null);
                        return;
                    }
                    resultList.add(null);
                }
                result.success(resultList);
            });
            // Same loop as getIntensity_batch, collecting each tool's getThreshhold value in input
            // order.
            put("com.amap.api.maps.utils.PathSmoothTool::getThreshhold_batch", (arg, result) -> {
                List resultList = new ArrayList();
                for (int i = 0; i < ((List) arg).size(); i++) {
                    Map m = (Map) ((List) arg).get(i);
                    com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                    Float singleRes = null;
                    try {
                        singleRes = __this__.getThreshhold();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (FoundationFluttifyPluginKt.getEnableLog()) {
                            Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                        }
                        result.error(throwable.getMessage(), null, null);
                        return;
                    }
                    resultList.add(singleRes);
                }
                result.success(resultList);
            });
            // Same loop as setIntensity_batch; each value is narrowed with floatValue before
            // setThreshhold.
            put("com.amap.api.maps.utils.PathSmoothTool::setThreshhold_batch", (arg, result) -> {
                List resultList = new ArrayList();
                for (int i = 0; i < ((List) arg).size(); i++) {
                    Map m = (Map) ((List) arg).get(i);
                    final Number mThreshhold = (Number) m.get("mThreshhold");
                    com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                    try {
                        __this__.setThreshhold(mThreshhold.floatValue());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (FoundationFluttifyPluginKt.getEnableLog()) {
                            Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                        }
                        result.error(throwable.getMessage(), null, null);
                        return;
                    }
                    resultList.add(null);
                }
                result.success(resultList);
            });
            // Same loop as setThreshhold_batch, using the "mnoiseThreshhold" key and
            // setNoiseThreshhold.
            put("com.amap.api.maps.utils.PathSmoothTool::setNoiseThreshhold_batch", (arg, result) -> {
                List resultList = new ArrayList();
                for (int i = 0; i < ((List) arg).size(); i++) {
                    Map m = (Map) ((List) arg).get(i);
                    final Number mnoiseThreshhold = (Number) m.get("mnoiseThreshhold");
                    com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                    try {
                        __this__.setNoiseThreshhold(mnoiseThreshhold.floatValue());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (FoundationFluttifyPluginKt.getEnableLog()) {
                            Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                        }
                        result.error(throwable.getMessage(), null, null);
                        return;
                    }
                    resultList.add(null);
                }
                result.success(resultList);
            });
            // Each element's "originlist" is optimized on its own "__this__", so one batch can mix
            // different tools; the reply is a list of result lists.
            put("com.amap.api.maps.utils.PathSmoothTool::pathOptimize_batch", (arg, result) -> {
                List resultList = new ArrayList();
                for (int i = 0; i < ((List) arg).size(); i++) {
                    Map m = (Map) ((List) arg).get(i);
                    final List<LatLng> originlist = (List<LatLng>) m.get("originlist");
                    com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                    List<LatLng> singleRes = null;
                    try {
                        singleRes = __this__.pathOptimize(originlist);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (FoundationFluttifyPluginKt.getEnableLog()) {
                            Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                        }
                        result.error(throwable.getMessage(), null, null);
                        return;
                    }
                    resultList.add(singleRes);
                }
                result.success(resultList);
            });
            // Batch form of the single-list kalmanFilterPath overload; its name keeps the mangled
            // parameter suffix before "_batch".
            put("com.amap.api.maps.utils.PathSmoothTool::kalmanFilterPath__List_com_amap_api_maps_model_LatLng__batch", (arg, result) -> {
                List resultList = new ArrayList();
                for (int i = 0; i < ((List) arg).size(); i++) {
                    Map m = (Map) ((List) arg).get(i);
                    final List<LatLng> originlist = (List<LatLng>) m.get("originlist");
                    com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                    List<LatLng> singleRes = null;
                    try {
                        singleRes = __this__.kalmanFilterPath(originlist);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (FoundationFluttifyPluginKt.getEnableLog()) {
                            Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                        }
                        result.error(throwable.getMessage(), null, null);
                        return;
                    }
                    resultList.add(singleRes);
                }
                result.success(resultList);
            });
            // Same loop as pathOptimize_batch, calling removeNoisePoint for each element.
            put("com.amap.api.maps.utils.PathSmoothTool::removeNoisePoint_batch", (arg, result) -> {
                List resultList = new ArrayList();
                for (int i = 0; i < ((List) arg).size(); i++) {
                    Map m = (Map) ((List) arg).get(i);
                    final List<LatLng> originlist = (List<LatLng>) m.get("originlist");
                    com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                    List<LatLng> singleRes = null;
                    try {
                        singleRes = __this__.removeNoisePoint(originlist);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (FoundationFluttifyPluginKt.getEnableLog()) {
                            Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                        }
                        result.error(throwable.getMessage(), null, null);
                        return;
                    }
                    resultList.add(singleRes);
                }
                result.success(resultList);
            });
            // Each element supplies its own lastLoc and curLoc pair; the reply holds one filtered
            // point per element.
            put("com.amap.api.maps.utils.PathSmoothTool::kalmanFilterPoint__com_amap_api_maps_model_LatLng__com_amap_api_maps_model_LatLng_batch", (arg, result) -> {
                List resultList = new ArrayList();
                for (int i = 0; i < ((List) arg).size(); i++) {
                    Map m = (Map) ((List) arg).get(i);
                    final LatLng lastLoc = (LatLng) m.get("lastLoc");
                    final LatLng curLoc = (LatLng) m.get("curLoc");
                    com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                    LatLng singleRes = null;
                    try {
                        singleRes = __this__.kalmanFilterPoint(lastLoc, curLoc);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (FoundationFluttifyPluginKt.getEnableLog()) {
                            Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                        }
                        result.error(throwable.getMessage(), null, null);
                        return;
                    }
                    resultList.add(singleRes);
                }
                result.success(resultList);
            });
            // Same loop as the other list batches, reading "inPoints" from each element.
            put("com.amap.api.maps.utils.PathSmoothTool::reducerVerticalThreshold__List_com_amap_api_maps_model_LatLng__batch", (arg, result) -> {
                List resultList = new ArrayList();
                for (int i = 0; i < ((List) arg).size(); i++) {
                    Map m = (Map) ((List) arg).get(i);
                    final List<LatLng> inPoints = (List<LatLng>) m.get("inPoints");
                    com.amap.api.maps.utils.PathSmoothTool __this__ = (com.amap.api.maps.utils.PathSmoothTool) m.get("__this__");
                    List<LatLng> singleRes = null;
                    try {
                        singleRes = __this__.reducerVerticalThreshold(inPoints);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (FoundationFluttifyPluginKt.getEnableLog()) {
                            Log.d("Current HEAP: ", FoundationFluttifyPluginKt.getHEAP().toString());
                        }
                        result.error(throwable.getMessage(), null, null);
                        return;
                    }
                    resultList.add(singleRes);
                }
                result.success(resultList);
            });
        }};
    }

    /**
     * Holds direct references to the child views made in initInfoWindow so that onLoadInfoWindow
     * can update them without searching the view tree. Fields stay null until initInfoWindow
     * assigns them.
     */
    private static class MapInfoWindow {
        private TextView tvAccState;
        private TextView tvState;
        private ImageView ivSatellite;
        private TextView tvSatelliteNumber;
        private ImageView ivSignal;
        private TextView tvSignalNumber;
        private TextView tvElectric;
        private TextView tvLocationTime;
        private ImageView ivLocationType;
        private TextView tvDeviceName;
        private TextView tvSpeed;
        private TextView tvDayDistance;
        private TextView tvAcc;
        private TextView tvLocationMode;
        private TextView tvStaticTime;
        private TextView tvCommunicationTime;
        private TextView tvAltitude;
        private TextView tvAddress;
        private TextView tvHistoryTrack;
        private TextView tvDeviceDetail;
        private TextView tvNavigation;

        /**
         * The root of the tree that getInfoWindow returns; it is null until initInfoWindow
         * finishes, because it is assigned last there.
         */
        private View viewInfoWindows;
    }

    /**
     * A single static holder, so every map and marker that uses this adapter shares one view tree
     * and its last-written content.
     */
    private static MapInfoWindow mapInfoWindow = new MapInfoWindow();
    /**
     * Set from BitmapDescriptorFactory.getContext() in initInfoWindow; dp2px and every asset load
     * read it, so both need initInfoWindow to have run first.
     */
    private static Context mContext;
    /**
     * Fills the shared view from a JSON object string and returns it. A null infoObject skips
     * every JSON field, so the previous content stays. If the string is not valid JSON, the
     * JSONObject constructor throws before any view is touched, and the exception is only printed.
     * In both cases only the address step below can still change the view.
     */
    private static View onLoadInfoWindow(String infoObject, String address) {
        if (infoObject!=null){
            try {

                JSONObject object = new JSONObject(infoObject);
                // optString returns the fallback "" for a missing key. For a JSON null value it
                // returns the text "null", which is why the checks below compare against that
                // word.
                final String state = object.optString("state", "");
                final String stateColor = object.optString("stateColor", "");
                final String locTypeImage = object.optString("locTypeImage", "");
                final String satelliteImage = object.optString("satelliteImage", "");
                final String satelliteNum = object.optString("satelliteNum", "");
                final String signalImage = object.optString("signalImage", "");
                final String signalNum = object.optString("signalNum", "");
                final String powerImage = object.optString("powerImage", "");
                final String powerNum = object.optString("powerNum", "");
                final String speed  = object.optString("speed", "");
                final String dayMileage = object.optString("dayMileage", "");
                final String accState = object.optString("accState", "");
                final String mode = object.optString("mode", "");
                final String staticTime = object.optString("staticTime", "");  // 静止时间
                final String commTime = object.optString("commTime", "");  //  通信时间
                final String altitude = object.optString("altitude", "");
                final String historyTrack = object.optString("historyTrack", "");

                // Text fields are set even when empty, so a missing key clears whatever the
                // previous marker left there.
                mapInfoWindow.tvState.setText(state);
                // Color.parseColor reads forms such as "#FF152C5B" and throws
                // IllegalArgumentException for any other text. When stateColor is absent or
                // unreadable, the previous color stays, starting with the white set in
                // initInfoWindow.
                if(stateColor!=null && !stateColor.equals("null") && stateColor.length()>0) {
                    try {
                        mapInfoWindow.tvState.setTextColor(Color.parseColor(stateColor));
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }
                }
                // A missing "satelliteNum" sets "" and blanks the number next to the satellite
                // icon.
                mapInfoWindow.tvSatelliteNumber.setText(satelliteNum);
                mapInfoWindow.tvSignalNumber.setText(signalNum);
                mapInfoWindow.tvElectric.setText(powerNum);
                mapInfoWindow.tvSpeed.setText(speed);
                mapInfoWindow.tvDayDistance.setText(dayMileage);
                // The ACC badge shows only for text other than "null". Both {"accState":null} and
                // a missing key set GONE, so the badge takes no space and tvDayDistance, weighted
                // 1, widens to fill the row.
                if(accState!=null && !accState.equals("null") && accState.length()>0) {
                    mapInfoWindow.tvAcc.setVisibility(View.VISIBLE);
                    mapInfoWindow.tvAcc.setText(accState);
                }else{
                    mapInfoWindow.tvAcc.setVisibility(View.GONE);
                }
                // With no usable "historyTrack" the label under the track icon is hidden, leaving
                // only the icon in that button; otherwise the given text replaces the default
                // label set in initInfoWindow.
                if(historyTrack!=null && !historyTrack.equals("null") && historyTrack.length()>0) {
                    mapInfoWindow.tvHistoryTrack.setVisibility(View.VISIBLE);
                    mapInfoWindow.tvHistoryTrack.setText(historyTrack);
                }else{
                    mapInfoWindow.tvHistoryTrack.setVisibility(View.GONE);
                }
                mapInfoWindow.tvLocationMode.setText(mode);
                mapInfoWindow.tvStaticTime.setText(staticTime);
                mapInfoWindow.tvCommunicationTime.setText(commTime);
                // The altitude row collapses with GONE when empty, so the address row moves up
                // instead of leaving a blank line.
                if(altitude!=null && !altitude.equals("null") && altitude.length()>0) {
                    mapInfoWindow.tvAltitude.setVisibility(View.VISIBLE);
                    mapInfoWindow.tvAltitude.setText(altitude);
                }else{
                    mapInfoWindow.tvAltitude.setVisibility(View.GONE);
                }
                // Each image name is appended to "flutter_assets/", the folder where Flutter
                // places its assets inside the app's assets. A missing key gives only the folder
                // path, which cannot be opened, so toBitmap returns null and setImageBitmap(null)
                // clears the default icon instead of keeping it.
                mapInfoWindow.ivLocationType.setImageBitmap(toBitmap("flutter_assets/" + locTypeImage,mContext));
                // The battery image is the background of tvElectric, so the percentage text from
                // powerNum is drawn over it.
                mapInfoWindow.tvElectric.setBackground(new BitmapDrawable(toBitmap("flutter_assets/" + powerImage,mContext)));
                mapInfoWindow.ivSignal.setImageBitmap(toBitmap("flutter_assets/" + signalImage,mContext));
                mapInfoWindow.ivSatellite.setImageBitmap(toBitmap("flutter_assets/" + satelliteImage,mContext));

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        // Address is handled outside the JSON block, so it updates even when infoObject is null or
        // malformed; a null address keeps the old text while "" clears it.
        if (address != null) {
            mapInfoWindow.tvAddress.setText(address);
        }
        // Always the same object that initInfoWindow stored, refilled in place.
        return mapInfoWindow.viewInfoWindows;
    }

     /**
      * Builds the card view tree in code and records its parts in mapInfoWindow. The order is:
      * card with header, detail rows and three action buttons; then an arrow image under the card;
      * then measure and layout so the tree has a size without being attached to a window. mContext
      * must be assigned first, because every dp2px and toBitmap call below reads it.
      */
     private static void initInfoWindow(MethodChannel callbackChannel) {
         mContext= BitmapDescriptorFactory.getContext();
         int screenWidthDp = getScreenWidthDp(mContext);
         // The card is 60 dp narrower than the screen: on a 411 dp wide screen it is 351 dp, which
         // dp2px then turns into pixels.
         int screenWidth = screenWidthDp-60;

         // -----------------------构建View层级
         LinearLayout rootLayout=new LinearLayout(mContext);
         rootLayout.setOrientation(LinearLayout.VERTICAL);
         rootLayout.setBackgroundColor(Color.TRANSPARENT);

         // 父级白色背景
         LinearLayout parentLayoutBackground=new LinearLayout(mContext);
         parentLayoutBackground.setOrientation(LinearLayout.VERTICAL);
         // The fixed width set here is the width the UNSPECIFIED measure at the end respects, so
         // long text wraps within the card instead of widening it.
         parentLayoutBackground.setLayoutParams(new ViewGroup.LayoutParams(dp2px(screenWidth),LinearLayout.LayoutParams.WRAP_CONTENT));
         parentLayoutBackground.setBackground(new CustomShapeDrawable(Color.parseColor("#FFFFFFFF"),dp2px(12)));

         // ----------标题栏
         LinearLayout linearLayoutHead=new LinearLayout(mContext);
         // The header row has a fixed 25 dp height; its children use MATCH_PARENT height to fill
         // that band.
         LinearLayout.LayoutParams layoutParamsHead = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(25));
         layoutParamsHead.topMargin=dp2px(10);
         linearLayoutHead.setLayoutParams(layoutParamsHead);
         parentLayoutBackground.addView(linearLayoutHead);

         // 设备状态
         TextView tvState=new TextView(mContext);
         // Width 0 with weight 1 gives tvState all header width left after the status group, which
         // takes its content width.
         tvState.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
         tvState.setGravity(Gravity.CENTER_VERTICAL);
         tvState.setPadding(dp2px(10),0,0,0);
         // A single line keeps a long state text from growing the fixed-height header; the extra
         // text is not wrapped.
         tvState.setSingleLine();
         // White is only the starting color; onLoadInfoWindow replaces it when stateColor is
         // present and readable.
         tvState.setTextColor(Color.parseColor("#FFFFFFFF"));
         tvState.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
         tvState.setText("");
         linearLayoutHead.addView(tvState);
         mapInfoWindow.tvState=tvState;

         // 设备状态右侧布局
         LinearLayout linearLayoutStateRight=new LinearLayout(mContext);
         LinearLayout.LayoutParams layoutParamsStateRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
         linearLayoutStateRight.setBackground(new CustomShapeDrawable(Color.parseColor("#FFF8F8F8"),dp2px(20)));
         linearLayoutStateRight.setPadding(dp2px(12),0,dp2px(12),0);
         // The right margin keeps the status group 15 dp from the card's right edge.
         layoutParamsStateRight.rightMargin=dp2px(15);
         linearLayoutStateRight.setLayoutParams(layoutParamsStateRight);
         linearLayoutStateRight.setGravity(Gravity.CENTER_VERTICAL);
         linearLayoutStateRight.setOrientation(LinearLayout.HORIZONTAL);
         linearLayoutHead.addView(linearLayoutStateRight);

         // 定位类型
         ImageView ivLocationType=new ImageView(mContext);
         LinearLayout.LayoutParams layoutParamsLocationType = new LinearLayout.LayoutParams(dp2px(18), dp2px(17));
         layoutParamsLocationType.rightMargin=dp2px(6);
         ivLocationType.setLayoutParams(layoutParamsLocationType);
         // 默认：基站
         ivLocationType.setImageBitmap(toBitmap("flutter_assets/" + "images/map/icon_jizan.png",mContext));
         ivLocationType.setPadding(dp2px(1),dp2px(1),dp2px(1),dp2px(1));
         mapInfoWindow.ivLocationType=ivLocationType;

         // 卫星
         ImageView ivSatellite=new ImageView(mContext);
         ivSatellite.setLayoutParams(new ViewGroup.LayoutParams(dp2px(18), dp2px(17)));
         ivSatellite.setImageBitmap(toBitmap("flutter_assets/" + "images/map/icon_GPS.png",mContext));
         ivSatellite.setPadding(dp2px(1),dp2px(1),dp2px(1),dp2px(1));
         mapInfoWindow.ivSatellite=ivSatellite;

         // 卫星个数
         TextView tvSatelliteNumber=new TextView(mContext);
         LinearLayout.LayoutParams layoutParamsSatelliteNumber = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
         layoutParamsSatelliteNumber.rightMargin=dp2px(7);
         tvSatelliteNumber.setLayoutParams(layoutParamsSatelliteNumber);
         tvSatelliteNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
         tvSatelliteNumber.setText("");
         // Top gravity places the small 8 dp number at the top of the row, next to the upper part
         // of the satellite icon.
         tvSatelliteNumber.setGravity(Gravity.TOP);
         tvSatelliteNumber.setTextColor(Color.parseColor("#FF152C5B"));
         mapInfoWindow.tvSatelliteNumber=tvSatelliteNumber;

         // 信号强度
         ImageView ivSignal=new ImageView(mContext);
         ivSignal.setLayoutParams(new ViewGroup.LayoutParams(dp2px(18), dp2px(17)));
         ivSignal.setImageBitmap(toBitmap("flutter_assets/" + "images/map/xinhao1.png",mContext));
         mapInfoWindow.ivSignal=ivSignal;

         // 信号强度数字
         TextView tvSignalNumber=new TextView(mContext);
         LinearLayout.LayoutParams layoutParamsSignalNumber = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
         layoutParamsSignalNumber.rightMargin=dp2px(7);
         tvSignalNumber.setLayoutParams(layoutParamsSignalNumber);
         tvSignalNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
         tvSignalNumber.setText("");
         tvSignalNumber.setGravity(Gravity.TOP);
         tvSignalNumber.setTextColor(Color.parseColor("#FF152C5B"));
         mapInfoWindow.tvSignalNumber=tvSignalNumber;

         // 电量
         TextView tvElectric=new TextView(mContext);
         tvElectric.setLayoutParams(new LinearLayout.LayoutParams(dp2px(24), dp2px(14)));
         // LinearLayout.LayoutParams extends MarginLayoutParams, so this cast works, and changing
         // the margin here changes the params object the view already holds.
         LinearLayout.MarginLayoutParams layoutMarginParamsElectric=(LinearLayout.MarginLayoutParams) tvElectric.getLayoutParams();
         layoutMarginParamsElectric.setMarginStart(dp2px(5));
         tvElectric.setGravity(Gravity.CENTER);
         // The battery image is a background, so it stretches to the fixed 24 by 14 dp box rather
         // than keeping its own size.
         tvElectric.setBackground(new BitmapDrawable(toBitmap("flutter_assets/" + "images/map/dianliang1.png",mContext)));
         tvElectric.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
         tvElectric.setText("");
         tvElectric.setTextColor(Color.parseColor("#FF000000"));
         mapInfoWindow.tvElectric=tvElectric;

         // 添加状态下面布局
         linearLayoutStateRight.addView(ivLocationType);
         linearLayoutStateRight.addView(ivSatellite);
         linearLayoutStateRight.addView(tvSatelliteNumber);
         linearLayoutStateRight.addView(ivSignal);
         linearLayoutStateRight.addView(tvSignalNumber);
         linearLayoutStateRight.addView(tvElectric);

         // Vertical container for the body rows under the header, with 5 dp margins on three sides
         // and a 5 dp left padding.
         LinearLayout parentLayoutLinearLayout =new LinearLayout(mContext);
         parentLayoutLinearLayout.setOrientation(LinearLayout.VERTICAL);
         LinearLayout.LayoutParams parentLayoutParamsLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         parentLayoutParamsLinearLayout.bottomMargin=dp2px(5);
         parentLayoutParamsLinearLayout.leftMargin=dp2px(5);
         parentLayoutParamsLinearLayout.rightMargin=dp2px(5);
         parentLayoutLinearLayout.setLayoutParams(parentLayoutParamsLinearLayout);
         parentLayoutLinearLayout.setPadding(dp2px(5),0,0,0);
         parentLayoutBackground.addView(parentLayoutLinearLayout);

         // ------------- -----布局控制
         // -----------第一行
         LinearLayout linearLayoutFirst=new LinearLayout(mContext);
         LinearLayout.LayoutParams layoutParamsFirst = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         layoutParamsFirst.leftMargin=dp2px(8);
         layoutParamsFirst.topMargin=dp2px(8);
         layoutParamsFirst.rightMargin=dp2px(8);
         layoutParamsFirst.bottomMargin=dp2px(2);
         linearLayoutFirst.setLayoutParams(layoutParamsFirst);
         linearLayoutFirst.setOrientation(LinearLayout.HORIZONTAL);
         parentLayoutLinearLayout.addView(linearLayoutFirst);

         // 速度
         TextView tvSpeed=new TextView(mContext);
         tvSpeed.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
         tvSpeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
         tvSpeed.setText("");
         tvSpeed.setGravity(Gravity.CENTER_VERTICAL);
         tvSpeed.setTextColor(Color.parseColor("#FF152C5B"));
         mapInfoWindow.tvSpeed=tvSpeed;

         // 当日里程
         TextView tvDayDistance=new TextView(mContext);
         // Width 0 with weight 1 makes the day-mileage text take the space between the speed text
         // and the ACC badge, pushing the badge to the right edge.
         LinearLayout.LayoutParams layoutParamsTvDayDistance = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1);
         tvDayDistance.setLayoutParams(layoutParamsTvDayDistance);
         LinearLayout.MarginLayoutParams layoutMarginParamsTvDayDistance=(LinearLayout.MarginLayoutParams) tvDayDistance.getLayoutParams();
         layoutMarginParamsTvDayDistance.setMarginStart(dp2px(6));
         tvDayDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
         tvDayDistance.setText("");
         tvDayDistance.setGravity(Gravity.CENTER_VERTICAL);
         tvDayDistance.setTextColor(Color.parseColor("#FF152C5B"));
         mapInfoWindow.tvDayDistance=tvDayDistance;

         // Acc
         TextView tvAcc=new TextView(mContext);
         tvAcc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
         tvAcc.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
         tvAcc.setText("");
         tvAcc.setPadding(dp2px(8),dp2px(4),dp2px(8),dp2px(4));
         // The ACC badge gets its own filled background with padding so the white text sits inside
         // it.
         tvAcc.setBackground(new CustomShapeDrawable(Color.parseColor("#FF2488FF"),dp2px(15)));
         tvAcc.setGravity(Gravity.RIGHT);
         tvAcc.setTextColor(Color.parseColor("#FFFFFFFF"));
         mapInfoWindow.tvAcc=tvAcc;

         linearLayoutFirst.addView(tvSpeed);
         linearLayoutFirst.addView(tvDayDistance);
         linearLayoutFirst.addView(tvAcc);


         // 定位方式
         TextView tvLocationMode=new TextView(mContext);
         // The detail rows below each span the full body width and share the same margins, except
         // the address row's larger bottom margin.
         tvLocationMode.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         LinearLayout.MarginLayoutParams layoutMarginParamsLocationMode=(LinearLayout.MarginLayoutParams) tvLocationMode.getLayoutParams();
         layoutMarginParamsLocationMode.setMargins(dp2px(8),0,dp2px(8),dp2px(2));
         tvLocationMode.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
         tvLocationMode.setText("");
         tvLocationMode.setGravity(Gravity.CENTER_VERTICAL);
         tvLocationMode.setTextColor(Color.parseColor("#FF152C5B"));
         parentLayoutLinearLayout.addView(tvLocationMode);
         mapInfoWindow.tvLocationMode=tvLocationMode;

         // 静止时间
         TextView tvStaticTime=new TextView(mContext);
         tvStaticTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         LinearLayout.MarginLayoutParams layoutMarginParamsStaticTime=(LinearLayout.MarginLayoutParams) tvStaticTime.getLayoutParams();
         layoutMarginParamsStaticTime.setMargins(dp2px(8),0,dp2px(8),dp2px(2));
         tvStaticTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
         tvStaticTime.setText("");
         tvStaticTime.setGravity(Gravity.CENTER_VERTICAL);
         tvStaticTime.setTextColor(Color.parseColor("#FF152C5B"));
         parentLayoutLinearLayout.addView(tvStaticTime);
         mapInfoWindow.tvStaticTime=tvStaticTime;

         // 通信时间
         TextView tvCommunicationTime=new TextView(mContext);
         tvCommunicationTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         LinearLayout.MarginLayoutParams layoutMarginParamsCommunicationTime=(LinearLayout.MarginLayoutParams) tvCommunicationTime.getLayoutParams();
         layoutMarginParamsCommunicationTime.setMargins(dp2px(8),0,dp2px(8),dp2px(2));
         tvCommunicationTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
         tvCommunicationTime.setText("");
         tvCommunicationTime.setGravity(Gravity.CENTER_VERTICAL);
         tvCommunicationTime.setTextColor(Color.parseColor("#FF152C5B"));
         parentLayoutLinearLayout.addView(tvCommunicationTime);
         mapInfoWindow.tvCommunicationTime=tvCommunicationTime;

         // 海拔
         TextView tvAltitude=new TextView(mContext);
         tvAltitude.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         LinearLayout.MarginLayoutParams layoutMarginParamsAltitude=(LinearLayout.MarginLayoutParams) tvAltitude.getLayoutParams();
         layoutMarginParamsAltitude.setMargins(dp2px(8),0,dp2px(8),dp2px(2));
         tvAltitude.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
         tvAltitude.setText("");
         tvAltitude.setGravity(Gravity.CENTER_VERTICAL);
         tvAltitude.setTextColor(Color.parseColor("#FF152C5B"));
         parentLayoutLinearLayout.addView(tvAltitude);
         mapInfoWindow.tvAltitude=tvAltitude;

         // 地址
         TextView tvAddress=new TextView(mContext);
         tvAddress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         LinearLayout.MarginLayoutParams layoutMarginParamsAddress=(LinearLayout.MarginLayoutParams) tvAddress.getLayoutParams();
         layoutMarginParamsAddress.setMargins(dp2px(8),0,dp2px(8),dp2px(8));
         tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
         tvAddress.setText("");
         tvAddress.setGravity(Gravity.CENTER_VERTICAL);
         tvAddress.setTextColor(Color.parseColor("#FF152C5B"));
         // The minimum height keeps the address row from collapsing when the address text is
         // empty.
         tvAddress.setMinHeight(dp2px(30));
         parentLayoutLinearLayout.addView(tvAddress);
         mapInfoWindow.tvAddress=tvAddress;

         // 第三行
         LinearLayout linearLayoutThird=new LinearLayout(mContext);
         LinearLayout.LayoutParams layoutParamsThird = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         layoutParamsThird.topMargin=dp2px(8);
         layoutParamsThird.leftMargin=dp2px(8);
         layoutParamsThird.rightMargin=dp2px(8);
         layoutParamsThird.bottomMargin=dp2px(8);
         linearLayoutThird.setLayoutParams(layoutParamsThird);
         linearLayoutThird.setOrientation(LinearLayout.HORIZONTAL);
         parentLayoutLinearLayout.addView(linearLayoutThird);

         // -------------轨迹
         LinearLayout linearLayoutHistoryTrack=new LinearLayout(mContext);
         // Each of the three buttons has width 0 and weight 1, so they split the row's width
         // equally after margins; the middle one's 20 dp margins on both sides set the gaps
         // between them.
         LinearLayout.LayoutParams layoutParamsHistoryTrack = new LinearLayout.LayoutParams(0, dp2px(28),1);
         linearLayoutHistoryTrack.setBackground(new CustomShapeDrawable(Color.parseColor("#262488FF"),dp2px(20)));
         linearLayoutHistoryTrack.setLayoutParams(layoutParamsHistoryTrack);
         linearLayoutHistoryTrack.setGravity(Gravity.CENTER);
         linearLayoutHistoryTrack.setOrientation(LinearLayout.HORIZONTAL);

         // 图标
         ImageView ivHistoryTrack=new ImageView(mContext);
         ivHistoryTrack.setLayoutParams(new LinearLayout.LayoutParams(dp2px(17), dp2px(17)));
         ivHistoryTrack.setImageBitmap(toBitmap("flutter_assets/" + "images/map/icon_track.png",mContext));
         linearLayoutHistoryTrack.addView(ivHistoryTrack);

         // 轨迹文字
         TextView tvHistoryTrack=new TextView(mContext);
         tvHistoryTrack.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
         tvHistoryTrack.setGravity(Gravity.CENTER_VERTICAL);
         tvHistoryTrack.setTextColor(Color.parseColor("#FF009FE8"));
         tvHistoryTrack.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
         LinearLayout.MarginLayoutParams layoutMarginParamsHistoryTrack=(LinearLayout.MarginLayoutParams) tvHistoryTrack.getLayoutParams();
         layoutMarginParamsHistoryTrack.setMarginStart(dp2px(5));
         // This default label stays until a non-empty "historyTrack" value replaces it in
         // onLoadInfoWindow.
         tvHistoryTrack.setText("轨迹");
         linearLayoutHistoryTrack.addView(tvHistoryTrack);
         mapInfoWindow.tvHistoryTrack=tvHistoryTrack;

         // -------------详情
         LinearLayout linearLayoutDeviceDetail=new LinearLayout(mContext);
         LinearLayout.LayoutParams layoutParamsDeviceDetail = new LinearLayout.LayoutParams(0, dp2px(28),1);
         linearLayoutDeviceDetail.setBackground(new CustomShapeDrawable(Color.parseColor("#26FF4862"),dp2px(20)));
         layoutParamsDeviceDetail.leftMargin=dp2px(20);
         layoutParamsDeviceDetail.rightMargin=dp2px(20);
         linearLayoutDeviceDetail.setLayoutParams(layoutParamsDeviceDetail);
         linearLayoutDeviceDetail.setGravity(Gravity.CENTER);
         linearLayoutDeviceDetail.setOrientation(LinearLayout.HORIZONTAL);

         // 图标
         ImageView ivDeviceDetail=new ImageView(mContext);
         ivDeviceDetail.setLayoutParams(new LinearLayout.LayoutParams(dp2px(17), dp2px(17)));
         ivDeviceDetail.setImageBitmap(toBitmap("flutter_assets/" + "images/map/icon_detail.png",mContext));
         linearLayoutDeviceDetail.addView(ivDeviceDetail);

         // 详情文字
         TextView tvDeviceDetail=new TextView(mContext);
         tvDeviceDetail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
         tvDeviceDetail.setGravity(Gravity.CENTER);
         tvDeviceDetail.setTextColor(Color.parseColor("#FFFF4862"));
         tvDeviceDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
         LinearLayout.MarginLayoutParams layoutMarginParamsDeviceDetail=(LinearLayout.MarginLayoutParams) tvDeviceDetail.getLayoutParams();
         layoutMarginParamsDeviceDetail.setMarginStart(dp2px(5));
         tvDeviceDetail.setText("详情");
         linearLayoutDeviceDetail.addView(tvDeviceDetail);
         mapInfoWindow.tvDeviceDetail=tvDeviceDetail;

         // -------------导航
         LinearLayout linearLayoutNavigation=new LinearLayout(mContext);
         LinearLayout.LayoutParams layoutParamsNavigation = new LinearLayout.LayoutParams(0, dp2px(28),1);
         linearLayoutNavigation.setBackground(new CustomShapeDrawable(Color.parseColor("#26FFC353"),dp2px(20)));
         linearLayoutNavigation.setLayoutParams(layoutParamsNavigation);
         linearLayoutNavigation.setGravity(Gravity.CENTER);
         linearLayoutNavigation.setOrientation(LinearLayout.HORIZONTAL);

         // 图标
         ImageView ivNavigation=new ImageView(mContext);
         ivNavigation.setLayoutParams(new LinearLayout.LayoutParams(dp2px(17), dp2px(17)));
         ivNavigation.setImageBitmap(toBitmap("flutter_assets/" + "images/map/icon_navi.png",mContext));
         linearLayoutNavigation.addView(ivNavigation);

         // 导航文字
         TextView tvNavigation=new TextView(mContext);
         tvNavigation.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
         tvNavigation.setGravity(Gravity.CENTER);
         tvNavigation.setTextColor(Color.parseColor("#FFFFC353"));
         tvNavigation.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
         LinearLayout.MarginLayoutParams layoutMarginParamsTvNavigation=(LinearLayout.MarginLayoutParams) tvNavigation.getLayoutParams();
         layoutMarginParamsTvNavigation.setMarginStart(dp2px(5));
         tvNavigation.setText("导航");
         linearLayoutNavigation.addView(tvNavigation);
         mapInfoWindow.tvNavigation=tvNavigation;

         // ---------------------添加到父级
         linearLayoutThird.addView(linearLayoutHistoryTrack);
         linearLayoutThird.addView(linearLayoutDeviceDetail);
         linearLayoutThird.addView(linearLayoutNavigation);

         // ----------------设置点击事件


         final Handler handler = new Handler(Looper.getMainLooper());
         linearLayoutHistoryTrack.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 handler.post(new Runnable() {
                     @Override
                     public void run() {
                         // Each button sends its own method name with a one-entry map under
                         // "var1". No result callback is passed, so whatever the Dart side returns
                         // is dropped.
                         callbackChannel.invokeMethod("onTrack", new HashMap<String, Object>() {{
                             put("var1", "666");
                         }});
                     }
                 });
             }
         });

         linearLayoutDeviceDetail.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 handler.post(new Runnable() {
                     @Override
                     public void run() {
                         callbackChannel.invokeMethod("onDetail", new HashMap<String, Object>() {{
                             put("var1", "777");
                         }});
                     }
                 });
             }
         });

         linearLayoutNavigation.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 handler.post(new Runnable() {
                     @Override
                     public void run() {
                         callbackChannel.invokeMethod("onNavi", new HashMap<String, Object>() {{
                             put("var1", "888");
                         }});
                     }
                 });
             }
         });


         // Arrow image under the card, spanning the root's width at a fixed 13 dp height.
         ImageView ivDown=new ImageView(mContext);
         ivDown.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(13)));
         // dp2px(-5) gives a negative top padding, which shifts the arrow image upward toward the
         // card's bottom edge.
         ivDown.setPadding(0,dp2px(-5),0,0);
         ivDown.setImageBitmap(toBitmap("flutter_assets/" + "images/paopao_arrow.png",mContext));

         // The card is added before the arrow, so in the vertical root the arrow is drawn directly
         // below it.
         rootLayout.addView(parentLayoutBackground);
         rootLayout.addView(ivDown);

         // The tree is never attached to a window here, so it is measured with UNSPECIFIED on both
         // axes to take its natural size, then laid out at that size. Without this the views would
         // have zero bounds when the map first draws the window.
         rootLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                 View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                 .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
         rootLayout.layout(0, 0, rootLayout.getMeasuredWidth(),
                 rootLayout.getMeasuredHeight());
         rootLayout.buildDrawingCache();

         // Assigned last, so getInfoWindow gets a view only after the whole tree is built,
         // measured and laid out.
         mapInfoWindow.viewInfoWindows = rootLayout;
     }

    /**
     * applyDimension multiplies dp by the display density, and adding 0.5 before the int cast
     * rounds positive results to the nearest pixel. At density 2.75, 25 dp is 68.75 and becomes
     * 69. For negative input the cast truncates toward zero: -5 dp at density 3 is -15 + 0.5 =
     * -14.5, which becomes -14.
     */
    private static int dp2px(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Opens the path inside the app's assets and decodes it. Any exception, such as a missing file
     * or a null context, is swallowed and gives null, as does data BitmapFactory cannot decode.
     * Callers pass the null on, which clears the target image.
     */
    public static Bitmap toBitmap(String urlString, Context context) {
        Bitmap bitmap=null;
        try {
            InputStream in=context.getAssets().open(urlString);
            if(in!=null) {
                bitmap =BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch(Exception e) {
        }
        return bitmap;
    }


    /**
     * 获取屏幕宽度（dp）
     */
    public static int getScreenWidthDp(Context context) {
        // widthPixels is the current display width, so the result follows orientation. Dividing by
        // density and casting truncates: 1080 px at density 2.625 is 411.43, giving 411 dp.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dm.widthPixels / density);
    }

}
