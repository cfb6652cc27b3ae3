/*
 * Runs PathSmoothTool over the channel on tracks laid out in metres around 30°N 120°E, so each
 * expected keep or drop can be checked against the tool's metre thresholds. Each test gets a fresh
 * tool with the default settings from one factory call.
 */
package me.nordador.amap_map_fluttify;

import static me.nordador.amap_map_fluttify.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PathSmoothToolTest {
    private static final String TOOL = "com.amap.api.maps.utils.PathSmoothTool::";
    /**
     * The inverse of the tool's METRES_PER_DEGREE, using the same earth radius.
     */
    private static final double DEGREES_PER_METRE = 180 / (6378137 * Math.PI);
    private final DartSide dart = new DartSide();
    private final Object tool = dart.call("ObjectFactory::createcom_amap_api_maps_utils_PathSmoothTool__", null);

    /** A point the given metres north and east of 30°N 120°E. */
    private static LatLng at(double north, double east) {
        // At 30°N a degree of longitude spans cos 30° ≈ 0.866 of the distance of a degree of
        // latitude, hence the division.
        return new LatLng(30 + north * DEGREES_PER_METRE, 120 + east * DEGREES_PER_METRE / Math.cos(Math.toRadians(30)));
    }

    /** Points every 5 m east along the line north = 0. */
    private static List<LatLng> eastward(int count) {
        List<LatLng> track = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            track.add(at(0, 5 * i));
        }
        return track;
    }

    private static double metresNorth(LatLng point) {
        return (point.latitude - 30) / DEGREES_PER_METRE;
    }

    @Test
    public void settingsRoundTrip() {
        // The setters receive a long, a double and an int. 0.5 is exact as a float, so the
        // getter's answer equals the double 0.5.
        dart.call(TOOL + "setIntensity", args("__this__", tool, "mIntensity", 5L));
        dart.call(TOOL + "setThreshhold", args("__this__", tool, "mThreshhold", 0.5));
        dart.call(TOOL + "setNoiseThreshhold", args("__this__", tool, "mnoiseThreshhold", 20));
        assertEquals(5, dart.call(TOOL + "getIntensity", args("__this__", tool)));
        assertEquals(0.5, dart.call(TOOL + "getThreshhold", args("__this__", tool)));
    }

    @Test
    public void pathOptimizeDropsTheJumpAndShrinksTheStraightRun() {
        List<LatLng> track = eastward(20);
        // East 50 is point 10's own place, so the jump goes 300 m straight north.
        LatLng jump = at(300, 50);
        track.set(10, jump);
        List<?> optimized = (List<?>) dart.call(TOOL + "pathOptimize", args("__this__", tool, "originlist", track));
        // Point 10 lies 300 m off the line through its neighbours and is dropped. The rest stay on
        // north 0 through the filter, and with the 0.3 m default only the two ends survive.
        assertEquals(2, optimized.size());
        assertEquals(track.get(0), optimized.get(0));
        assertFalse(optimized.contains(jump));
    }

    @Test
    public void removeNoisePointDropsOnlyPointsBeyondTheNoiseThreshold() {
        List<LatLng> track = eastward(12);
        // near sits 5 m off its neighbours' line and far sits 50 m off; only far exceeds the 10 m
        // default, so 12 points become 11.
        LatLng near = at(5, 15);
        LatLng far = at(50, 40);
        track.set(3, near);
        track.set(8, far);
        List<?> kept = (List<?>) dart.call(TOOL + "removeNoisePoint", args("__this__", tool, "originlist", track));
        assertEquals(11, kept.size());
        assertTrue(kept.contains(near));
        assertFalse(kept.contains(far));
    }

    @Test
    public void reducerVerticalThresholdKeepsTheCornerOnly() {
        List<LatLng> track = new ArrayList<>(Arrays.asList(at(0, 0), at(0, 5), at(0, 10), at(0, 15), at(5, 15), at(10, 15), at(15, 15)));
        // With threshhold 1 m, points 1 and 2 lie on the line from point 0. Point 3 is about 4.7 m
        // off the line from point 0 to point 4 (75 / √250), so it stays. Points 4 and 5 lie on the
        // line from point 3 to point 6.
        dart.call(TOOL + "setThreshhold", args("__this__", tool, "mThreshhold", 1));
        List<?> reduced = (List<?>) dart.call(TOOL + "reducerVerticalThreshold__List_com_amap_api_maps_model_LatLng_", args("__this__", tool, "inPoints", track));
        assertEquals(Arrays.asList(track.get(0), track.get(3), track.get(6)), reduced);
    }

    @Test
    public void kalmanFilterMovesAZigZagTowardsTheLine() {
        List<LatLng> track = eastward(8);
        track.set(4, at(10, 20));
        List<?> filtered = (List<?>) dart.call(TOOL + "kalmanFilterPath__List_com_amap_api_maps_model_LatLng_", args("__this__", tool, "originlist", track));
        assertEquals(8, filtered.size());
        double zig = metresNorth((LatLng) filtered.get(4));
        // Points 0 to 3 filter to north 0, so point 4 moves from there by a gain of (4/5)^3 =
        // 0.512 of its 10 m, about 5.12 m.
        assertTrue(zig > 0 && zig < 10);
        LatLng point = (LatLng) dart.call(TOOL + "kalmanFilterPoint__com_amap_api_maps_model_LatLng__com_amap_api_maps_model_LatLng", args("__this__", tool, "lastLoc", at(0, 0), "curLoc", at(10, 0)));
        // The same single step, from north 0 towards north 10, must give that same value.
        assertEquals(zig, metresNorth(point), 1e-6);
    }

    @Test
    public void batchRepliesForEachToolInOrder() {
        Object other = dart.call("ObjectFactory::createcom_amap_api_maps_utils_PathSmoothTool__", null);
        dart.call(TOOL + "setIntensity_batch", Arrays.asList(args("__this__", tool, "mIntensity", 1), args("__this__", other, "mIntensity", 2)));
        // Batch replies come in the order of the argument maps.
        assertEquals(Arrays.asList(1, 2), dart.call(TOOL + "getIntensity_batch", Arrays.asList(args("__this__", tool), args("__this__", other))));
    }

    @Test
    public void missingToolIsAnErrorReply() {
        assertTrue(dart.call(TOOL + "getIntensity", args()) instanceof DartSide.ErrorReply);
        // The second entry lacks __this__; the test expects the whole batch to reply with an error
        // even though the first entry is complete.
        Object reply = dart.call(TOOL + "pathOptimize_batch", Arrays.asList(args("__this__", tool, "originlist", eastward(3)), args("originlist", eastward(3))));
        assertTrue(reply instanceof DartSide.ErrorReply);
    }
}
