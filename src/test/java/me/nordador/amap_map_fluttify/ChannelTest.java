/*
 * Drives the plugin through DartSide, which registers it on the in-process engine and sends each
 * call with the plugin's codec. The tests expect notImplemented for an unknown name, a tile
 * provider that fills or rejects its URL template, and a Gradient that is built from two arrays
 * or, when one array is absent, an error.
 */
package me.nordador.amap_map_fluttify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.Gradient;
import com.amap.api.maps.model.UrlTileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Activity, engine and
     * registration.
     */
    private final DartSide dart = new DartSide();

    @Test
    public void unknownCallIsNotImplemented() {
        // onMethodCall finds no handler under this name, and DartSide turns the notImplemented
        // reply into NOT_IMPLEMENTED.
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.call("com.amap.api.maps.AMap::noSuchCall", null));
    }

    private UrlTileProvider tileProvider(String urlTemplate) {
        Map<String, Object> args = new HashMap<>();
        args.put("width", 256);
        args.put("height", 256);
        args.put("urlTemplate", urlTemplate);
        // The codec can't write a provider, so the provider comes back as a HEAP id that reads
        // back as the same object, ready to cast.
        return (UrlTileProvider) dart.call("com.amap.api.maps.model.UrlTileProviderX::create", args);
    }

    @Test
    public void tileProviderPutsTheTileIntoTheTemplate() {
        UrlTileProvider provider = tileProvider("https://tiles.test/{z}/{x}/{y}.png");
        assertEquals("https://tiles.test/12/3405/1550.png", provider.getTileUrl(3405, 1550, 12).toString());
    }

    @Test
    public void templateWithoutSchemeGivesNoUrl() {
        // Without a scheme no java.net.URL can be made, so the test expects null rather than an
        // exception.
        assertNull(tileProvider("tiles.test/{z}/{x}/{y}.png").getTileUrl(1, 2, 3));
    }

    @Test
    public void gradientFromColorsAndStartPoints() {
        Map<String, Object> args = new HashMap<>();
        args.put("var1", new int[]{0xFF00FF00, 0xFFFF0000});
        args.put("var2", new double[]{0.2, 1.0});
        Gradient gradient = (Gradient) dart.call("ObjectFactory::createcom_amap_api_maps_model_Gradient__intArray__floatArrayX", args);
        assertArrayEquals(new int[]{0xFF00FF00, 0xFFFF0000}, gradient.getColors());
        assertArrayEquals(new float[]{0.2f, 1.0f}, gradient.getStartPoints(), 0f);
    }

    @Test
    public void gradientWithoutStartPointsIsAnError() {
        Map<String, Object> args = new HashMap<>();
        args.put("var1", new int[]{0xFF00FF00});
        // DartSide makes an ErrorReply only from Result.error.
        assertTrue(dart.call("ObjectFactory::createcom_amap_api_maps_model_Gradient__intArray__floatArrayX", args) instanceof DartSide.ErrorReply);
    }
}
