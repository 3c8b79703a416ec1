/*
 * Contract for a pull-to-refresh header: besides reporting its height and drawing itself onto a
 * canvas, it works with one of six integer states (rest, loading, success, fail, pull, release),
 * receives state changes with a tip text through stateChange, reports its current state through
 * getState, and can show a result another way through toastResultInOtherWay.
 */
package com.tordetix.android.CustomView.ZrcListView.util;

import android.content.Context;
import android.graphics.Canvas;

public interface Headable {
	/**
	 * 无状态
	 */
	public static final int STATE_REST = 0;

	/** 加载状态 */
	public static final int STATE_LOADING = 1;

	/** 加载成功 */
	public static final int STATE_SUCCESS = 2;

	/** 加载失败 */
	public static final int STATE_FAIL = 3;

	/** 提示用户下拉刷新 */
	public static final int STATE_PULL = 4;

	/** 提示用户释手刷新 */
	public static final int STATE_RELEASE = 5;

	/**
	 * 头部结构的高度
	 */
	public abstract int getHeight();

	/**
	 * 头部结构的显示
	 */
	public abstract boolean draw(Canvas canvas, int canvasWidth, int canvasHeight, int headBgWidth, int headBgHeight);

	/**
	 * 状态变化事件
	 */
	public abstract void stateChange(int headState, String tip);

	/**
	 * 状态
	 */
	public abstract int getState();

	/**
	 * 以其他方式提示结果
	 */
	public abstract void toastResultInOtherWay(Context context, int action);
}
