package com.amap.api.maps.utils;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Smooths a GPS track: drops jumps, filters the rest with a simple Kalman filter and thins the
 * straight stretches. Distances are in metres. The defaults fit a walked track sampled every few
 * metres: intensity 3 passes of the filter, threshhold 0.3 m, noise threshhold 10 m.
 */
public class PathSmoothTool {
    /**
     * Metres in one degree of a great circle on a sphere of the WGS 84 equatorial radius, about
     * 111 319.5. Used as is for latitude and scaled by cos(latitude) for longitude.
     */
    private static final double METRES_PER_DEGREE = 6378137 * Math.PI / 180;
    /** Variances of a measured point and of the move between two points, relative to each other. */
    private static final double MEASUREMENT_NOISE = 1;
    private static final double PROCESS_NOISE = 3;

    private int mIntensity = 3;
    private float mThreshhold = 0.3f;
    private float mNoiseThreshhold = 10;

    public int getIntensity() {
        return mIntensity;
    }

    public void setIntensity(int mIntensity) {
        this.mIntensity = mIntensity;
    }

    public float getThreshhold() {
        return mThreshhold;
    }

    public void setThreshhold(float mThreshhold) {
        this.mThreshhold = mThreshhold;
    }

    public void setNoiseThreshhold(float mnoiseThreshhold) {
        this.mNoiseThreshhold = mnoiseThreshhold;
    }

    /** removeNoisePoint, then kalmanFilterPath, then reducerVerticalThreshold. */
    public List<LatLng> pathOptimize(List<LatLng> originlist) {
        return reducerVerticalThreshold(kalmanFilterPath(removeNoisePoint(originlist)));
    }

    /** Each point filtered after the estimate of the one before it; as many points come out as went in. */
    public List<LatLng> kalmanFilterPath(List<LatLng> originlist) {
        List<LatLng> filtered = new ArrayList<>(originlist.size());
        for (LatLng point : originlist) {
            // The first point passes unchanged. Every later point is filtered against the previous
            // output, not the raw previous point. An empty list gives an empty list.
            filtered.add(filtered.isEmpty() ? point : kalmanFilterPoint(filtered.get(filtered.size() - 1), point));
        }
        return filtered;
    }

    /**
     * The filter's estimate for curLoc after lastLoc, over intensity passes. Each pass predicts
     * from the last estimate, whose variance is that of a measurement, and corrects it towards
     * curLoc by the Kalman gain.
     */
    public LatLng kalmanFilterPoint(LatLng lastLoc, LatLng curLoc) {
        double predicted = MEASUREMENT_NOISE + PROCESS_NOISE;
        // Each pass multiplies the gain by 4 / (4 + 1) = 0.8. The default intensity 3 gives 0.8^3
        // = 0.512, so the result lies 51.2% of the way from lastLoc to curLoc. Intensity 0 gives
        // gain 1, which is curLoc itself.
        double gain = Math.pow(predicted / (predicted + MEASUREMENT_NOISE), mIntensity);
        return new LatLng(lastLoc.latitude + gain * (curLoc.latitude - lastLoc.latitude),
                lastLoc.longitude + gain * (curLoc.longitude - lastLoc.longitude));
    }

    /** Drops each point more than noiseThreshhold off the line through its neighbours. */
    public List<LatLng> removeNoisePoint(List<LatLng> originlist) {
        return keepByDistance(originlist, mNoiseThreshhold, false);
    }

    /** Drops each point within threshhold of the line through its neighbours. */
    public List<LatLng> reducerVerticalThreshold(List<LatLng> inPoints) {
        return keepByDistance(inPoints, mThreshhold, true);
    }

    /**
     * Keeps the first and last points, and each point between whose distance from the line
     * through the last kept point and the next point is over threshold when keepFar, or not over
     * it otherwise. A list too short to have neighbours comes back as it is.
     */
    private static List<LatLng> keepByDistance(List<LatLng> points, float threshold, boolean keepFar) {
        if (points.size() < 3) {
            return new ArrayList<>(points);
        }
        List<LatLng> kept = new ArrayList<>();
        kept.add(points.get(0));
        for (int i = 1; i < points.size() - 1; i++) {
            // The line starts at the last kept point, not the raw previous one, so a dropped point
            // never anchors a line. A distance exactly at threshold counts as near:
            // removeNoisePoint keeps it and reducerVerticalThreshold drops it.
            boolean far = distanceToLine(points.get(i), kept.get(kept.size() - 1), points.get(i + 1)) > threshold;
            if (far == keepFar) {
                kept.add(points.get(i));
            }
        }
        kept.add(points.get(points.size() - 1));
        return kept;
    }

    /** Metres from p to the line through a and b, on a plane that touches the earth at a. */
    private static double distanceToLine(LatLng p, LatLng a, LatLng b) {
        double metresPerLongitude = METRES_PER_DEGREE * Math.cos(Math.toRadians(a.latitude));
        double px = (p.longitude - a.longitude) * metresPerLongitude;
        double py = (p.latitude - a.latitude) * METRES_PER_DEGREE;
        double bx = (b.longitude - a.longitude) * metresPerLongitude;
        double by = (b.latitude - a.latitude) * METRES_PER_DEGREE;
        double length = Math.hypot(bx, by);
        // This is the cross product over the base length. When a and b coincide there is no line,
        // so the distance to a is used instead; a point 5 m north of both gives 5.
        return length == 0 ? Math.hypot(px, py) : Math.abs(px * by - py * bx) / length;
    }
}
