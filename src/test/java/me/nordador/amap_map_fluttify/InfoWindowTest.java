/*
 * Tests the info window built by initInfoWindow and setInfoWindowAdapterX. The map is a
 * MapViewStandIn, which keeps the adapter the call installs and returns that adapter's window for
 * a marker. Each test reads the window back as its text and image views in layout order. The cases
 * are a full JSON infoObject, optional rows emptied and then refilled, an unreadable stateColor,
 * malformed JSON, and the three buttons calling back to Dart.
 */
package me.nordador.amap_map_fluttify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapViewStandIn;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class InfoWindowTest {
    /**
     * Tests build variants with String.replace on quoted values; the quotes stop "Track" from
     * matching the historyTrack key.
     */
    static final String FULL_INFO = "{\"state\":\"Moving\",\"stateColor\":\"#FF2E7D32\",\"speed\":\"42 km/h\",\"dayMileage\":\"18 km\","
            + "\"accState\":\"ACC on\",\"mode\":\"GPS\",\"staticTime\":\"0 min\",\"commTime\":\"12:00\",\"altitude\":\"35 m\","
            + "\"historyTrack\":\"Track\",\"satelliteNum\":\"9\",\"signalNum\":\"4\",\"powerNum\":\"80\","
            + "\"locTypeImage\":\"images/map/icon_GPS.png\",\"satelliteImage\":\"images/map/icon_GPS.png\","
            + "\"signalImage\":\"images/map/xinhao1.png\",\"powerImage\":\"images/map/dianliang1.png\"}";
    private final DartSide dart = new DartSide();
    private MapViewStandIn mapView;

    @Before
    public void initInfoWindow() throws Exception {
        mapView = new MapViewStandIn(dart.activity);
        // @Before runs before each test, so initInfoWindow always comes before
        // setInfoWindowAdapterX.
        assertEquals("success", dart.call("com.amap.api.maps.AMap::initInfoWindow", null));
    }

    /** The window the map shows after setInfoWindowAdapterX with infoObject and address. */
    private View showWindow(String infoObject, String address) {
        Map<String, Object> args = new HashMap<>();
        // The AMap crosses as a HEAP reference, so the adapter lands on this map's delegate, where
        // MapViewStandIn keeps it.
        args.put("__this__", mapView.getMap());
        args.put("infoObject", infoObject);
        args.put("address", address);
        assertEquals("success", dart.call("com.amap.api.maps.AMap::setInfoWindowAdapterX", args));
        // showInfoWindow gives null unless the call above has set an adapter.
        return mapView.showInfoWindow(new Marker(null, new MarkerOptions(), "marker"));
    }

    /** The window's views of a type, in layout order: texts are state, satellites, signal, battery, speed, mileage, acc, mode, static time, comm time, altitude, address, and the three buttons. */
    static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // Pre-order: a view is counted before its children, and the loop condition skips the
        // children of non-ViewGroup leaves.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private static List<String> texts(View window) {
        List<String> texts = new ArrayList<>();
        for (TextView textView : views(window, TextView.class, new ArrayList<>())) {
            // Hidden views stay in the list as "(hidden)" so every field keeps its index.
            texts.add(textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : "(hidden)");
        }
        return texts;
    }

    @Test
    public void windowIsFilledFromInfoObject() {
        View window = showWindow(FULL_INFO, "1 Main Street");
        // Fifteen texts: twelve fields, with the address at index 11, then the buttons, with the
        // history-track label at index 12.
        assertEquals(Arrays.asList("Moving", "9", "4", "80", "42 km/h", "18 km", "ACC on", "GPS", "0 min", "12:00", "35 m", "1 Main Street", "Track", "详情", "导航"), texts(window));
        List<TextView> textViews = views(window, TextView.class, new ArrayList<>());
        assertEquals(Color.parseColor("#FF2E7D32"), textViews.get(0).getCurrentTextColor());
        // Index 3 is the battery text, drawn over a bitmap background.
        assertNotNull(((BitmapDrawable) textViews.get(3).getBackground()).getBitmap());
        for (ImageView image : views(window, ImageView.class, new ArrayList<>())) {
            assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        }
    }

    @Test
    public void emptyOptionalRowsHideAndComeBack() {
        // ACC and track become empty strings and altitude becomes a JSON null; each must hide its
        // row (indices 6, 12 and 10).
        String empty = FULL_INFO.replace("\"ACC on\"", "\"\"").replace("\"35 m\"", "null").replace("\"Track\"", "\"\"");
        List<String> texts = texts(showWindow(empty, "1 Main Street"));
        assertEquals(Arrays.asList("(hidden)", "(hidden)", "(hidden)"), Arrays.asList(texts.get(6), texts.get(10), texts.get(12)));
        // A full infoObject set afterwards must make all three rows visible again.
        texts = texts(showWindow(FULL_INFO, "1 Main Street"));
        assertEquals(Arrays.asList("ACC on", "35 m", "Track"), Arrays.asList(texts.get(6), texts.get(10), texts.get(12)));
    }

    @Test
    public void unreadableStateColorKeepsTheColorAndFillsTheRest() {
        // Color.parseColor accepts only # hex forms and colour names, so this value fails to
        // parse; the state text is expected to stay white while the other fields still fill.
        View window = showWindow(FULL_INFO.replace("#FF2E7D32", "rgb(46,125,50)"), "1 Main Street");
        List<TextView> textViews = views(window, TextView.class, new ArrayList<>());
        assertEquals(Color.WHITE, textViews.get(0).getCurrentTextColor());
        assertEquals(Arrays.asList("Moving", "42 km/h"), Arrays.asList(texts(window).get(0), texts(window).get(4)));
    }

    @Test
    public void malformedInfoObjectKeepsTextsButChangesAddress() {
        List<String> before = texts(showWindow(FULL_INFO, "1 Main Street"));
        // The JSON is cut off after "state", so parsing fails; only the address at index 11 is
        // expected to change.
        List<String> after = texts(showWindow("{\"state\":", "2 Side Road"));
        before.set(11, "2 Side Road");
        assertEquals(before, after);
    }

    @Test
    public void buttonsSendTheirCallbacks() {
        List<String> received = new ArrayList<>();
        // Registered before the clicks, because HostEngine.send answers null when a channel has no
        // handler.
        new MethodChannel(dart.engine, "com.amap.api.maps.AMap.OnInfoWindowExtraViewClickListener", DartSide.CODEC)
                .setMethodCallHandler((call, result) -> received.add(call.method + " " + ((Map<?, ?>) call.arguments).get("var1")));
        List<TextView> textViews = views(showWindow(FULL_INFO, "1 Main Street"), TextView.class, new ArrayList<>());
        for (TextView button : textViews.subList(12, 15)) {
            ((View) button.getParent()).performClick();
        }
        // There is one idle after all three clicks, so the list also checks that the callbacks
        // arrive in click order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onTrack 666", "onDetail 777", "onNavi 888"), received);
    }
}
