/*
 * Contract for a list footer that reports its height and draws itself onto a given canvas area.
 */
package com.tordetix.android.CustomView.ZrcListView.util;

import android.graphics.Canvas;

public interface Footable {
	/**
	 * 脚部结构的高度
	 */
	public abstract int getHeight();

	/**
	 * 脚部结构的显示
	 */
	public abstract boolean draw(Canvas canvas, int canvasWidth, int canvasHeight, int headBgWidth, int headBgHeight);
}
