/*
 * Sends one call of each kind and prints each call with its reply, asserting nothing. Objects that
 * come back by reference (tool, other, the map) are sent again as __this__, so each must be
 * created before any call that names it. The info-window part registers a listener channel before
 * the clicks so the button callbacks have a handler to reach.
 */
package me.nordador.amap_map_fluttify;

import static me.nordador.amap_map_fluttify.DartSide.args;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapViewStandIn;
import com.amap.api.maps.model.Gradient;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.UrlTileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.flutter.plugin.common.MethodChannel;

/**
 * The example: does the host's part (an Activity, the engine stand-in, registerWith), then plays
 * the Dart side and prints each call and its reply. Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * A method name is the class, "::" and the member; some names also add their parameter types
     * after double underscores.
     */
    private static final String TOOL = "com.amap.api.maps.utils.PathSmoothTool::";
    private final DartSide dart = new DartSide();

    private Object send(String method, Object arguments) {
        Object reply = dart.call(method, arguments);
        System.out.println(method + " " + arguments + "\n  -> " + reply);
        return reply;
    }

    @Test
    public void run() throws Exception {
        UrlTileProvider provider = (UrlTileProvider) send("com.amap.api.maps.model.UrlTileProviderX::create",
                args("width", 256, "height", 256, "urlTemplate", "https://tiles.example/{z}/{x}/{y}.png"));
        System.out.println("  tile x=3405 y=1550 zoom=12: " + provider.getTileUrl(3405, 1550, 12));
        Gradient gradient = (Gradient) send("ObjectFactory::createcom_amap_api_maps_model_Gradient__intArray__floatArrayX",
                args("var1", new int[]{0xFF00FF00, 0xFFFF0000}, "var2", new double[]{0.2, 1.0}));
        System.out.printf("  colours %s, start points %s%n", Arrays.toString(gradient.getColors()), Arrays.toString(gradient.getStartPoints()));
        send("com.amap.api.maps.AMap::noSuchCall", null);

        Object tool = send("ObjectFactory::createcom_amap_api_maps_utils_PathSmoothTool__", null);
        // tool crosses back as its HEAP id, so the handler acts on this same PathSmoothTool.
        send(TOOL + "setIntensity", args("__this__", tool, "mIntensity", 3));
        send(TOOL + "setThreshhold", args("__this__", tool, "mThreshhold", 0.5));
        send(TOOL + "setNoiseThreshhold", args("__this__", tool, "mnoiseThreshhold", 10));
        send(TOOL + "getIntensity", args("__this__", tool));
        send(TOOL + "getThreshhold", args("__this__", tool));
        List<LatLng> track = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            track.add(new LatLng(30, 120 + i * 0.00005));  // about 4.8 m apart, eastwards
        }
        // 120.0005 is point 10's own longitude, so the jump goes straight north, far over the 10 m
        // noise threshhold, and removeNoisePoint drops it.
        track.set(10, new LatLng(30.003, 120.0005));       // a jump some 330 m north
        List<?> optimized = (List<?>) send(TOOL + "pathOptimize", args("__this__", tool, "originlist", track));
        // Once the jump is gone every point lies on latitude 30. The filter keeps them there, and
        // no middle point is over 0.5 m off its line, so this should print 20 in and 2 out.
        System.out.println("  " + track.size() + " points in, " + optimized.size() + " out; the jump " + (optimized.contains(track.get(10)) ? "stays" : "is gone"));
        // With intensity 3 the gain is (4/5)^3 = 0.512, so the reply should be 30.0000512, 120.
        send(TOOL + "kalmanFilterPoint__com_amap_api_maps_model_LatLng__com_amap_api_maps_model_LatLng",
                args("__this__", tool, "lastLoc", new LatLng(30, 120), "curLoc", new LatLng(30.0001, 120)));
        Object other = send("ObjectFactory::createcom_amap_api_maps_utils_PathSmoothTool__", null);
        send(TOOL + "setIntensity", args("__this__", other, "mIntensity", 1));
        // A batch takes one argument map per call and replies with a list in the same order, here
        // 3 then 1.
        send(TOOL + "getIntensity_batch", Arrays.asList(args("__this__", tool), args("__this__", other)));

        MapViewStandIn mapView = new MapViewStandIn(dart.activity);
        // HostEngine.send answers null on a channel that has no handler, so this handler must be
        // set before the clicks or nothing prints.
        new MethodChannel(dart.engine, "com.amap.api.maps.AMap.OnInfoWindowExtraViewClickListener", DartSide.CODEC)
                .setMethodCallHandler((call, result) -> System.out.println("  Dart receives " + call.method + " " + call.arguments));
        send("com.amap.api.maps.AMap::initInfoWindow", null);
        // The empty altitude hides that row, as emptyOptionalRowsHideAndComeBack expects.
        send("com.amap.api.maps.AMap::setInfoWindowAdapterX",
                args("__this__", mapView.getMap(), "address", "1 Main Street", "infoObject", InfoWindowTest.FULL_INFO.replace("\"35 m\"", "\"\"")));
        View window = mapView.showInfoWindow(new Marker(null, new MarkerOptions(), "marker"));
        List<TextView> texts = InfoWindowTest.views(window, TextView.class, new ArrayList<>());
        for (TextView text : texts) {
            System.out.println("  window text: " + (text.getVisibility() == View.VISIBLE ? text.getText() : "(row hidden)"));
        }
        // In layout order, texts 12 to 14 are the three buttons; each click goes to the button's
        // parent, as in buttonsSendTheirCallbacks.
        for (TextView button : texts.subList(12, 15)) {
            System.out.println("  click " + button.getText());
            ((View) button.getParent()).performClick();
            // Running the main looper's queue lets a callback posted there print before the next
            // click.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
