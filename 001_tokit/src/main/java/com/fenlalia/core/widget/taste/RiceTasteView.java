/*
 * Draws a rice-cooking temperature curve as a blurred line, with circles marking phase boundaries.
 * updateTemperatures slices measured segments and boundary indices from the caller's data.
 * setHardness then builds synthetic segments whose lengths depend on hardness, rewrites the
 * boundaries, and clears state through init. It appends every segment in order through
 * addTemperature, which tracks the value range. recalculatePoints maps the samples to pixels and a
 * smoothed Path, and onDraw paints the result. onMeasure and onSizeChanged replay setHardness
 * through updateCurve once updateTemperatures has run, and updateTemperatures must come before any
 * setHardness call.
 */
package com.fenlalia.core.widget.taste;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Customized view that draws the rice cooking temperature curve with phase markers.
 */
public class RiceTasteView extends View {

	private final String TAG = "CMK." + RiceTasteView.class.getSimpleName();

	private static final float curveWidth = 4;
	public static final int defaultCurveData[] = { 31, 31, 31, 31, 32, 33, 34, 37, 40, 43, 45, 46, 47, 47, 47, 47, 46,
			46, 46, 45, 45, 45, 45, 45, 45, 45, 45, 46, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 46, 46, 45,
			45, 46, 46, 47, 47, 47, 47, 47, 46, 46, 46, 46, 47, 47, 47, 47, 47, 47, 47, 47, 47, 46, 46, 46, 46, 46, 47,
			47, 47, 47, 47, 47, 47, 47, 47, 47, 47, 47, 46, 46, 46, 47, 48, 52, 54, 58, 61, 63, 66, 68, 70, 71, 73, 75,
			76, 78, 78, 80, 81, 82, 84, 85, 87, 88, 89, 90, 91, 92, 92, 92, 92, 92, 93, 93, 93, 94, 94, 94, 94, 95, 95,
			94, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 96, 96, 96, 96, 96, 96, 97, 97, 97, 99, 99, 100, 102, 103,
			103, 104, 104, 103, 103, 102, 101, 100, 100, 99, 98, 97, 97, 96, 96, 96, 95, 95, 94, 94, 94, 94, 94, 94, 94,
			94, 94, 94, 94, 94, 94, 94, 94, 94, 94, 94, 94, 94, 94, 94, 94, 94, 94, 94, 94, 94, 93, 93, 93, 93, 92, 92,
			92, 92, 92, 91, 91, 91, 91, 91, 90, 90, 90, 90, 90, 90, 90, 89, 89, 89, 89, 89, 89, 89, 88, 88, 88, 88, 88,
			88, 88, 0, 11, 86, 115, 137, 155, 230 };

	/**
	 * Sample-count bounds that setHardness interpolates between by hardness; both constructors set
	 * them.
	 */
	private int minPhase2PointCount;
	private int maxPhase2PointCount;
	private int minPhase4Pointcount;
	private int minPhase6APointCount;
	private int maxPhase6APointCount;
	private int minPhase6BPointCount;
	private int maxPhase6BPointCount;

	/**
	 * Zero, so plotHeight always equals the canvas height.
	 */
	private static final float textHeight = 0;

	/**
	 * Vertical range of the plot, kept by addTemperature; the low bound sits one degree below the
	 * minimum sample.
	 */
	private int temperatureLow;
	private int temperatureHigh;
	/**
	 * Pixels per sample along x and pixels per degree along y, set by recalculatePoints.
	 */
	private float pointGapX;
	private float pointGapY;

	private List<Integer> temperatures = new ArrayList<Integer>();
	private List<CookPhase> cookPhases = new ArrayList<CookPhase>();
	private CookPhase currentPhase;

	private int canvasWidth;
	private int canvasHeight;

	private boolean initialized;
	private Paint paintCurveCommon;
	private Paint paintLastCurve;
	private Paint paintPhaseDotGap;
	private Paint paintPhaseDot;
	private Path pathCurve;

	private int temperatureBoil; // 沸腾温度
	private int phase1MinPointCount = 10;
	/**
	 * Lengths of phase3FixedData and phase5DynamicData; setHardness uses phase3Length to place
	 * boundary 3.
	 */
	private int phase3Length;
	private int phase4Length;

	private int phase1MaxPointCount;
	private int[] phase2DynamicData;
	private int[] phase3FixedData; // 固定数据
	private int[] phase5DynamicData;

	/**
	 * Copy of the caller's boundary indices, with at least six entries. setHardness overwrites
	 * entries 2 to 5, and onDraw marks every entry except the last two.
	 */
	private int[] phaseStartEndIndex;

	private float plotHeight;
	/**
	 * One entry per temperature sample, in canvas pixels; onDraw reads it for circle positions.
	 */
	private List<PointInfo> points = new ArrayList<PointInfo>();

	private int hardness;

	/**
	 * Every construction in this class passes 0 for distance.
	 */
	private static class PointInfo {
		public float x;
		public float y;
		public float distance;

		public PointInfo(float x, float y, float distance) {
			this.x = x;
			this.y = y;
			this.distance = distance;
		}
	}

	public RiceTasteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		minPhase2PointCount = 50;
		maxPhase2PointCount = 115;
		minPhase4Pointcount = 25;
		minPhase6APointCount = 15;
		maxPhase6APointCount = 30;
		minPhase6BPointCount = 15;
		maxPhase6BPointCount = 35;
	}

	public RiceTasteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		minPhase2PointCount = 50;
		maxPhase2PointCount = 115;
		minPhase4Pointcount = 25;
		minPhase6APointCount = 15;
		maxPhase6APointCount = 30;
		minPhase6BPointCount = 15;
		maxPhase6BPointCount = 35;

	}

	/**
	 * Rebuilds the paints and clears samples and path, but keeps the segment slices and boundaries
	 * from updateTemperatures. This lets setHardness call it before each rebuild. plotHeight uses
	 * the current canvasHeight, which is 0 before the first measure.
	 */
	public void init() {
		currentPhase = null;
		paintCurveCommon = new Paint();
		paintCurveCommon.setAntiAlias(true);
		paintCurveCommon.setDither(true);
		paintCurveCommon.setColor(Color.argb(0xf8, 0xff, 0xff, 0xff));
		paintCurveCommon.setStrokeWidth(curveWidth);
		paintCurveCommon.setStyle(Paint.Style.STROKE);
		paintCurveCommon.setStrokeJoin(Paint.Join.ROUND);
		paintCurveCommon.setStrokeCap(Paint.Cap.ROUND);

		paintLastCurve = new Paint();
		// Copies paintCurveCommon's settings, then adds a blur of radius 15 and translucent white;
		// onDraw strokes the curve only with this paint.
		paintLastCurve.set(paintCurveCommon);
		paintLastCurve.setStrokeWidth(curveWidth);
		paintLastCurve.setStyle(Paint.Style.STROKE);
		paintLastCurve.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
		paintLastCurve.setColor(0x99ffffff);

		paintPhaseDotGap = new Paint();
		paintPhaseDotGap.setAntiAlias(true);
		paintPhaseDotGap.setStyle(Paint.Style.FILL);
		paintPhaseDotGap.setColor(0xffcc400e);

		paintPhaseDot = new Paint();
		paintPhaseDot.setAntiAlias(true);
		paintPhaseDot.setStyle(Paint.Style.STROKE);
		paintPhaseDot.setStrokeWidth(4.0f);
		paintPhaseDot.setColor(Color.WHITE);

		this.points.clear();
		this.temperatures.clear();
		this.pathCurve = null;
		this.initialized = false;

		plotHeight = canvasHeight - textHeight;
		this.initialized = true;

	}

	/**
	 * Example with boundaries {0, 9, 20, 29, 40, 50}: phase2DynamicData gets samples 0..9,
	 * phase3FixedData gets 21..29, temperatureBoil is sample 40, and phase5DynamicData gets
	 * 41..70.
	 */
	public void updateTemperatures(int hardness, int[] temperatures, int[] startEndIndex) {
		this.hardness = hardness;
		// Copied because setHardness writes into this array, which would otherwise change the
		// caller's array.
		this.phaseStartEndIndex = Arrays.copyOf(startEndIndex, startEndIndex.length);

		phase2DynamicData = Arrays.copyOfRange(temperatures, 0, phaseStartEndIndex[1] + 1);
		phase3FixedData = Arrays.copyOfRange(temperatures, phaseStartEndIndex[2] + 1, startEndIndex[3] + 1);
		temperatureBoil = temperatures[phaseStartEndIndex[4]];
		// Arrays.copyOfRange pads with zeros when the end index (boundary 5 plus 21) runs past the
		// array.
		phase5DynamicData = Arrays.copyOfRange(temperatures, phaseStartEndIndex[4] + 1, phaseStartEndIndex[5] + 1 + 20);
		phase3Length = phase3FixedData.length;
		phase4Length = phase5DynamicData.length;
	}

	private void updateCurve() {
		// Skipped until updateTemperatures has supplied boundaries. Replaying setHardness
		// regenerates the random block, so each resize shows new noise.
		if (this.phaseStartEndIndex != null)
			setHardness(this.hardness);
	}

	/* CURVE DATA */
	private void processCurveData(int[] curveData) {
		if (curveData != null) {
			for (int data : curveData)
				addTemperature(data);
		}
	}

	/* DYNAMIC DRAWING */
	private void addTemperature(int newTemperature) {
		// The first sample opens a two-degree window, so pointGapY never divides by zero. Example:
		// 45 gives 44..46, then 40 lowers the low bound to 39, then 50 raises the high bound to
		// exactly 50.
		if (temperatures.isEmpty()) {
			temperatureLow = newTemperature - 1;
			temperatureHigh = newTemperature + 1;
		} else if (newTemperature < temperatureLow) {
			temperatureLow = newTemperature - 1;
		} else if (newTemperature > temperatureHigh) {
			temperatureHigh = newTemperature;
		}
		temperatures.add(newTemperature);
	}

	/**
	 * recalculate points for curve drawing
	 */
	private void recalculatePoints() {
		// Up to 10 samples are spaced as if there were 10, so a short series fills only part of
		// the width. More samples stretch across the full width: 11 samples on a 1000 px canvas
		// gives a gap of 100.
		if (temperatures != null && temperatures.size() <= 10) {
			pointGapX = canvasWidth / 9f;
		} else
			pointGapX = canvasWidth / (temperatures.size() - 1f);

		// Example: plotHeight 300 with a range of 44..104 gives 5 px per degree, so 44 maps to y
		// 300 (bottom) and 104 maps to y 0 (top).
		pointGapY = plotHeight / (temperatureHigh - temperatureLow);

		if (pathCurve == null) {
			pathCurve = new Path();
		}
		points = new ArrayList<PointInfo>();

		// Needs at least one sample, because get(0) throws on an empty list.
		int temperature = temperatures.get(0);
		float py = plotHeight - (temperature - temperatureLow) * pointGapY;
		PointInfo pi = new PointInfo(0, py, 0);
		points.add(pi);

		// Interleaved x,y pairs, two floats per sample.
		float[] linePoint = new float[temperatures.size() * 2];

		int linePointIndex = 0;
		linePoint[linePointIndex++] = 0;
		linePoint[linePointIndex++] = py;
		for (int i = 1; i < temperatures.size(); i++) {
			temperature = temperatures.get(i);
			py = plotHeight - (temperature - temperatureLow) * pointGapY;
			linePoint[linePointIndex++] = i * pointGapX;
			linePoint[linePointIndex++] = py;
			pi = new PointInfo(i * pointGapX, py, 0);
			points.add(pi);
		}

		// smooth the polyline section by section
		int section = 60;
		// Bezier2D gets each 60-float chunk (30 points) and a buffer twice its length. Chunk i's
		// output lands at offset i*120 in smothPoint, which is sized for all chunks. Example: 250
		// samples give 500 floats, passes 0..8, and a last chunk of 20 floats written at 960..999.
		// When the length is a multiple of 60, the last pass copies an empty range.
		float smothPoint[] = new float[linePoint.length * 2];
		float tempData[] = null;
		float tempSmothPoint[] = null;
		BezierCurve bs = new BezierCurve();
		for (int i = 0; i <= (linePoint.length / section); i++) {
			int endIndex = (i + 1) * section;
			if (endIndex > linePoint.length) {
				endIndex = linePoint.length;
			}
			tempData = Arrays.copyOfRange(linePoint, i * section, endIndex);
			tempSmothPoint = new float[tempData.length * 2];
			bs.Bezier2D(tempData, tempData.length, tempSmothPoint);
			for (int j = 0; j < tempSmothPoint.length; j++) {
				smothPoint[i * section * 2 + j] = tempSmothPoint[j];
			}
		}
		pathCurve = new Path();
		pathCurve.moveTo(smothPoint[0], smothPoint[1]);
		// Joins linePoint.length vertices, twice the sample count, which covers all of smothPoint.
		for (int i = 1; i < linePoint.length; i++) {
			pathCurve.lineTo(smothPoint[i * 2], smothPoint[i * 2 + 1]);
		}
	}

	/**
	 * force system to repaint view
	 */
	public void redraw() {
		try {
			// invalidate only schedules onDraw; any exception here is logged, not rethrown.
			this.invalidate();
		} catch (IllegalArgumentException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

	}//end redraw

	public synchronized void setHardness(int hardness) {
		// Hardness is expected in 0..100, and lower hardness gives longer blocks. Example:
		// hardness 40 gives phase1Count = round(50 + 60 * 65 / 100) = 89.
		int phase1Count = Math.round(minPhase2PointCount + (100 - hardness) * (maxPhase2PointCount - minPhase2PointCount) / 100f);
		// Hardness 40 gives phase2Count round(25 + 3) = 28, phase3Count round(15 + 6) = 21 and
		// phase4Count round(15 + 8) = 23.
		int phase2Count = Math.round(minPhase4Pointcount + (100 - hardness) / 20f);
		int phase3Count = Math.round(minPhase6APointCount + (maxPhase6APointCount - minPhase6APointCount) * hardness / 100f);
		int phase4Count = Math.round(minPhase6APointCount + (maxPhase6BPointCount - minPhase6BPointCount) * hardness / 100f);

		int[] phase1Temperatures = new int[phase1Count];
		for (int i = 0; i < phase1Count; i++) {
			// Rounding 2*random gives 0 or 2 with probability 1/4 each and 1 with probability 1/2,
			// so values are 45 to 47, redrawn on every call.
			phase1Temperatures[i] = (int) Math.round(2 * Math.random()) + 45;
		}
		int[] phase2Temperatures = new int[phase2Count];
		// For hardness 0..100, phase2Count is 25..30, so cnt is 6 or 7 and never zero.
		int k = 0, temperature = 93, cnt = phase2Count / 4;
		// Climbs one degree per cnt samples, starting at 93. Example: phase2Count = 28 and cnt = 7
		// give 93 x8, 94 x7, 95 x7, 96 x6.
		for (int i = 0; i < phase2Temperatures.length; i++) {
			phase2Temperatures[i] = temperature + k;
			if (i > 0 && i % cnt == 0)
				k++;
		}
		int[] phase3Temperatures = new int[phase3Count];
		for (int j = 0; j < phase3Temperatures.length; j++) {
			phase3Temperatures[j] = 94;
		}
		// temperature drops by one degree after ever longer steps
		int[] phase4Temperatures = new int[phase4Count];
		int cnt4 = 0;
		int tb = 4;
		temperature = 93;
		int time4 = 1;
		// Example for phase4Count 23: 93 five times, 92 six times, 91 eight times, then 90 four
		// times, because the run lengths grow by 1, 2, 3 and so on.
		for (int j = 0; j < phase4Temperatures.length; j++) {
			phase4Temperatures[j] = temperature;
			if (cnt4 >= tb) {
				cnt4 = 0;
				tb += time4;
				time4++;
				temperature--;
			} else {
				cnt4++;
			}
		}

		// Rewrites entries 2 to 5 as running totals from entry 1, following the append order
		// below. Because they depend only on entry 1, repeated calls give the same values.
		// Example: entry 1 = 9, hardness 40 and phase3Length 9 give 98, 107, 135 and 199.
		this.phaseStartEndIndex[2] = phaseStartEndIndex[1] + phase1Count;
		this.phaseStartEndIndex[3] = phaseStartEndIndex[2] + this.phase3Length;
		this.phaseStartEndIndex[4] = phaseStartEndIndex[3] + phase2Count;
		this.phaseStartEndIndex[5] = phaseStartEndIndex[4] + phase3Count + phase4Count + 20;

		// Must run before the appends, because it empties temperatures so the first append resets
		// the range.
		this.init();
		this.processCurveData(this.phase2DynamicData); // add first soak phase
		this.processCurveData(phase1Temperatures); //  added temperatures random
		this.processCurveData(this.phase3FixedData); // add fixed data soak
		this.processCurveData(phase2Temperatures); // added temperatures
		this.processCurveData(this.phase5DynamicData); // data cold
		this.processCurveData(phase3Temperatures); // fixed data boil
		this.processCurveData(phase4Temperatures); // dynamic cold
		this.recalculatePoints();
		this.redraw();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		// Refreshed here in case the canvas size differs from the measured size; nothing is drawn
		// until setHardness has produced points.
		plotHeight = canvasHeight - textHeight;
		if (points.isEmpty()) {
			return;
		}
		if (pathCurve != null) {
			canvas.drawPath(pathCurve, paintLastCurve);
		}

		PointInfo pi;

		// Clamps each boundary into 1..points.size() and marks sample boundary-1, so an entry of 0
		// marks the first sample.
		for (int i = 0; i < phaseStartEndIndex.length - 2; i++) {
			int phaseIndex = phaseStartEndIndex[i];
			if (phaseIndex <= 0)
				phaseIndex = 1;
			if (phaseIndex - 1 >= points.size())
				phaseIndex = points.size();
			pi = points.get(phaseIndex - 1);
			drawPhaseCircle(canvas, getAdjustedPoint(pi));
		}
		// Marks the final sample as well.
		pi = points.get(points.size() - 1);
		drawPhaseCircle(canvas, getAdjustedPoint(pi));
	}

	/**
	 * Moves a marker at an edge 11 px inward. It scans from that edge for the sample whose x is
	 * nearest the inset line (within 11 px), takes that sample's y, and stops once distances grow.
	 * Example: gap 4 with samples at x 0, 4, 8, 12, 16 gives distances 11, 7, 3, 1, 5, so the
	 * marker uses x 11 with the y of the sample at 12. With no sample in reach, it keeps the
	 * original point. In both cases, y at or past the top or bottom edge is pulled 11 px inside.
	 */
	private PointF getAdjustedPoint(PointInfo point) {
		PointF result = null;
		int offsetAdjust = 11;
		float nearestDistance = offsetAdjust;
		if (point.x <= 0.0f) {
			for (int i = 0; i < points.size(); i++) {
				PointInfo temp = points.get(i);
				float newDistance = Math.abs(temp.x - offsetAdjust);
				if (newDistance < nearestDistance) {
					nearestDistance = newDistance;
					result = new PointF(offsetAdjust, temp.y);
				} else if (newDistance > nearestDistance && temp.x >= 0) {
					break;
				}
			}
		} else if ((int) point.x >= canvasWidth) {
			for (int i = points.size() - 1; i >= 0; i--) {
				PointInfo temp = points.get(i);
				float newDistance = Math.abs(temp.x - (canvasWidth - offsetAdjust));
				if (newDistance < nearestDistance) {
					nearestDistance = newDistance;
					result = new PointF(canvasWidth - offsetAdjust, temp.y);
				} else if (temp.x < canvasWidth && newDistance > nearestDistance) {
					break;
				}
			}
		}

		if (result != null) {
			if (result.y <= 0.0f) {
				result.y = offsetAdjust;
			} else if (result.y >= canvasHeight) {
				result.y = canvasHeight - offsetAdjust;
			}
		} else {
			result = new PointF(point.x, point.y);
			if (point.y <= 0.0f) {
				result.y = offsetAdjust;
			} else if (point.y >= canvasHeight) {
				result.y = canvasHeight - offsetAdjust;
			}
		}
		return result;
	}

	private void drawPhaseCircle(Canvas canvas, PointF p) {
		// An orange filled disk of radius 18, under a white ring of radius 8 with a 4 px stroke.
		canvas.drawCircle(p.x, p.y, 18.0f, paintPhaseDotGap);
		canvas.drawCircle(p.x, p.y, 8.0f, paintPhaseDot);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stored before updateCurve so that recalculatePoints and init use the new size.
		canvasWidth = w;
		canvasHeight = h;
		updateCurve();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		canvasWidth = getMeasuredWidth();
		canvasHeight = getMeasuredHeight();
		// Each measure pass rebuilds the curve, including a fresh random block.
		updateCurve();
	}

}
