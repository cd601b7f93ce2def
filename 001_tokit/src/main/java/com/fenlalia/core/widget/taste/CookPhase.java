/*
 * Holds the display data for one cooking phase: a name fixed at construction, and an x position, a
 * Path, begin and end colors and an end-temperature index, all filled in through setters.
 */
package com.fenlalia.core.widget.taste;

import android.graphics.Path;

/**
 * 烹饪阶段
 */
public class CookPhase {
	/**
	 * Six fully opaque ARGB colors (alpha byte 0xff).
	 */
	public static final int[] PHASE_COLORS = new int[] { 0xff96e9d2, 0xffd0e194, 0xffffb04f, 0xfff77249, 0xffed6581, 0xffdd6eec };
	private String name;
	private float locationX;
	private Path path;
	private int beginColor;
	private int endColor;
	private int endTemperatureIndex;

	public CookPhase(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getLocationX() {
		return locationX;
	}

	public void setLocationX(float locationX) {
		this.locationX = locationX;
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public int getBeginColor() {
		return beginColor;
	}

	public void setBeginColor(int beginColor) {
		this.beginColor = beginColor;
	}

	public int getEndColor() {
		return endColor;
	}

	public void setEndColor(int endColor) {
		this.endColor = endColor;
	}

	public int getEndTemperatureIndex() {
		return this.endTemperatureIndex;
	}

	public void setEndTemperatureIndex(int index) {
		this.endTemperatureIndex = index;
	}

	@Override
	public String toString() {
		// Prints the name, a space and the end-temperature index, for example "soak 12".
		return name + " " + endTemperatureIndex;
	}
}
