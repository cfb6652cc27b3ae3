// Stand-in for the AMap SDK's map view, whose native renderer can't run here and is not rebuilt.
// It initialises the SDK as a map view does and makes a real AMap whose delegate keeps the
// InfoWindowAdapter it is given; when the host asks for a marker's window, it returns the adapter's
// getInfoWindow(marker). Every other call on the delegate does nothing.
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;

import com.amap.api.maps.model.Marker;
import com.autonavi.amap.mapcore.interfaces.IAMap;

import java.lang.reflect.Proxy;

public class MapViewStandIn {
    private AMap.InfoWindowAdapter infoWindowAdapter;
    private final AMap map = new AMap((IAMap) Proxy.newProxyInstance(IAMap.class.getClassLoader(), new Class<?>[]{IAMap.class}, (proxy, method, args) -> {
        if (method.getName().equals("setInfoWindowAdapter")) {
            infoWindowAdapter = (AMap.InfoWindowAdapter) args[0];
        }
        return null;
    }));

    public MapViewStandIn(Context context) throws RemoteException {
        MapsInitializer.initialize(context);
    }

    public AMap getMap() {
        return map;
    }

    /** The window the map shows for marker, or null while no adapter is set. */
    public View showInfoWindow(Marker marker) {
        return infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
    }
}
