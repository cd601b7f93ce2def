package com.fenlalia.core.widget.taste;

/**
 * Smooths a polyline into a Bezier curve that uses the polyline's points as control points.
 */
public class BezierCurve {

    /**
     * Samples the Bezier curve whose control points are the x,y pairs of in.
     *
     * @param in  control points as x0,y0,x1,y1,...
     * @param n   number of curve points to produce; RiceTasteView passes in.length, so a section of
     *            k control points gives 2k curve points
     * @param out receives the curve points as x,y pairs, from the first control point (t = 0) to
     *            the last one (t = 1) at even steps of t; must hold 2 * n floats
     */
    public void Bezier2D(float[] in, int n, float[] out) {
        int points = in.length / 2;
        if (points == 0 || n <= 0) {
            return;
        }
        double[] x = new double[points];
        double[] y = new double[points];
        for (int i = 0; i < n; i++) {
            double t = n == 1 ? 0 : (double) i / (n - 1);
            // de Casteljau: repeated linear interpolation between neighbouring points.
            for (int k = 0; k < points; k++) {
                x[k] = in[2 * k];
                y[k] = in[2 * k + 1];
            }
            for (int level = points - 1; level > 0; level--) {
                for (int k = 0; k < level; k++) {
                    x[k] = x[k] + (x[k + 1] - x[k]) * t;
                    y[k] = y[k] + (y[k + 1] - y[k]) * t;
                }
            }
            out[2 * i] = (float) x[0];
            out[2 * i + 1] = (float) y[0];
        }
    }
}
