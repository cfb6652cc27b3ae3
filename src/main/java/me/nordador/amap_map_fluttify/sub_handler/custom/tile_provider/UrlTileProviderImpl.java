package me.nordador.amap_map_fluttify.sub_handler.custom.tile_provider;

import com.amap.api.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tiles fetched from a URL template such as "https://tiles.example/{z}/{x}/{y}.png".
 */
public class UrlTileProviderImpl extends UrlTileProvider {
    private final String urlTemplate;

    public UrlTileProviderImpl(int width, int height, String urlTemplate) {
        super(width, height);
        this.urlTemplate = urlTemplate;
    }

    /** The template with the tile's numbers put in, or null when that makes no URL (getTile then gives no tile). */
    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        try {
            // String.replace fills every occurrence of a placeholder. x=3405, y=1550, zoom=12
            // turns ".../{z}/{x}/{y}.png" into ".../12/3405/1550.png". A template without a scheme
            // throws here.
            return new URL(urlTemplate.replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y)).replace("{z}", String.valueOf(zoom)));
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
