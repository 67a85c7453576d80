/*
 * Moves the car marker along a chain of waypoints, each with an x, y and angle, stepping linearly
 * over the frame count stored for each segment. setDesDoc picks the direction and sets the
 * per-frame increments. getSprite is called once per frame: it advances the car, snaps it to each
 * waypoint it reaches, and sets up the next segment until the destination is reached. Reaching
 * index 0 sends MSG_LAST_SCENE to the handler. Reaching index (iTotalTheme+1)*3, or a forward
 * segment with zero steps, sends MSG_NEXT_SCENE.
 */
package com.jaldenor.unblockmycar.sprite;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import com.jaldenor.unblockmycar.activity.SceneActivity;
import com.jaldenor.unblockmycar.util.Constant;

/**
 * 地图上小车精灵
 */
public class LittleCarSprite {
	/**
	 * Frames done in the current segment; reaching STEP ends the segment.
	 */
	private int iStep = 0;
	/** 车中心相对于车首位置 */
	private final float X = 7 * Constant.DENSITY_DEFAULT, Y = 11
			* Constant.DENSITY_DEFAULT;
	/**
	 * Waypoint x and y, scaled by density. _arrStep[i] is the number of frames from waypoint i to
	 * waypoint i+1.
	 */
	private float[] _arrDocX, _arrDocY;
	private int[] _arrDocDeg, _arrStep;

	/** 当前点，目的点 */
	private int _iCurDoc, _iDesDoc;
	/** 是否前进 */
	private boolean _bFront;
	/** XY坐标，角度 */
	private float _fX, _fY, _fDegrees;
	/** 每次增长量 */
	public float _fSpeedX, _fSpeedY, _fSpeedDeg;
	/** 步数 */
	private int STEP;
	/** 轨迹 */
	public Matrix matrix;
	/** 移动动画 */
	private boolean _bAnimation;
	/** 消息接口handler */
	private Handler _mHandler;
	/** 地图活动 */
	private SceneActivity _act;

	public LittleCarSprite(int[] arrDocX, int[] arrDocY, int[] arrDocDeg,
			int[] arrStep, int iStartDoc, Handler handler, SceneActivity act) {

		// Current and destination start equal, so the car is idle until setDesDoc is called.
		_iCurDoc = iStartDoc;
		_iDesDoc = iStartDoc;
		_arrDocX = new float[arrDocX.length];
		_arrDocY = new float[arrDocX.length];
		int j = 0;
		// arrDocY is read at arrDocX's indices, so it must be at least as long as arrDocX.
		for (int i : arrDocX) {
			_arrDocX[j] = i * Constant.DENSITY_DEFAULT;
			_arrDocY[j] = arrDocY[j] * Constant.DENSITY_DEFAULT;
			j++;
		}
		_arrStep = arrStep;
		_arrDocDeg = arrDocDeg;

		_fX = _arrDocX[iStartDoc];
		_fY = _arrDocY[iStartDoc];
		_fDegrees = arrDocDeg[iStartDoc];
		matrix = new Matrix();
		matrix.setTranslate(_fX, _fY);
		// Translates first, then rotates about (_fX+X, _fY+Y), the car centre measured from its
		// front, so the bitmap turns around that point.
		matrix.postRotate(_fDegrees, _fX + X, _fY + Y);

		_bAnimation = false;

		_mHandler = handler;
		_act = act;
	}

	/**
	 * 进行移动
	 */
	public void setDesDoc(int iDoc) {
		// Picking the current waypoint just snaps the car there and reruns the arrival checks,
		// which can send a scene message.
		if (iDoc == _iCurDoc) {
			_iDesDoc = iDoc;
			arriveDestination();
		} else {
			if (iDoc > _iCurDoc)// 向后移动
			{
				STEP = _arrStep[_iCurDoc];
				if (STEP == 0)// 本身处在终点位置，跳转返回
				{
					_bAnimation = false;
					_mHandler.sendEmptyMessage(SceneActivity.MSG_NEXT_SCENE);
					return;
				}
				_bFront = true;
				// Each increment is the segment's change divided by STEP; for example, x going
				// from 100 to 130 over 10 steps moves 3 per frame.
				_fSpeedX = (_arrDocX[_iCurDoc + 1] - _fX) / STEP;
				_fSpeedY = (_arrDocY[_iCurDoc + 1] - _fY) / STEP;
				_fSpeedDeg = (_arrDocDeg[_iCurDoc + 1] - _fDegrees) / STEP;
			} else if (iDoc < _iCurDoc)// 向前移动
			{
				_bFront = false;
				STEP = _arrStep[_iCurDoc - 1];
				_fSpeedX = (_arrDocX[_iCurDoc - 1] - _fX) / STEP;
				_fSpeedY = (_arrDocY[_iCurDoc - 1] - _fY) / STEP;
				_fSpeedDeg = (_arrDocDeg[_iCurDoc - 1] - _fDegrees) / STEP;
			}
			// Only the first segment is set up here; getSprite chains the segments that follow.
			iStep = 0;
			_iDesDoc = iDoc;
			_bAnimation = true;
		}
	}

	/**
	 * 到达目的地
	 */
	public void arriveDestination() {
		_bAnimation = false;
		_iCurDoc = _iDesDoc;

		_fX = _arrDocX[_iCurDoc];
		_fY = _arrDocY[_iCurDoc];
		_fDegrees = _arrDocDeg[_iCurDoc];
		matrix.setTranslate(_fX, _fY);
		matrix.postRotate(_fDegrees, _fX + X, _fY + Y);

		// For example, with iTotalTheme 2 the last waypoint is index 9.
		if (_iCurDoc == 0) {
			_mHandler.sendEmptyMessage(SceneActivity.MSG_LAST_SCENE);
		} else if (_iCurDoc == (_act.iTotalTheme + 1) * 3) {
			_mHandler.sendEmptyMessage(SceneActivity.MSG_NEXT_SCENE);
		}
	}

	/**
	 * 动画流，更新点的值
	 * 
	 * @return 小车Bitmap
	 */
	public Bitmap getSprite() {
		if (_bAnimation) {
			_fX += _fSpeedX;
			_fY += _fSpeedY;
			_fDegrees += _fSpeedDeg;
			matrix.setTranslate(_fX, _fY);
			matrix.postRotate(_fDegrees, _fX + X, _fY + Y);
			iStep++;
			// At the end of a segment the position snaps exactly to the waypoint, so float
			// rounding does not build up over segments.
			if (iStep == STEP)// 已经到达
			{
				iStep = 0;
				if (_bFront) {
					_iCurDoc++;
				} else {
					_iCurDoc--;
				}
				_fX = _arrDocX[_iCurDoc];
				_fY = _arrDocY[_iCurDoc];
				_fDegrees = _arrDocDeg[_iCurDoc];
				// 到达目的地，动画结束，并进行跳转
				if (_iCurDoc == _iDesDoc) {
					_bAnimation = false;

					if (_iCurDoc == 0) {
						_mHandler.sendEmptyMessage(SceneActivity.MSG_LAST_SCENE);
					} else if (_iCurDoc == (_act.iTotalTheme + 1) * 3) {
						_mHandler.sendEmptyMessage(SceneActivity.MSG_NEXT_SCENE);
					}
				} else {
					// The destination is still further on, so the next segment's increments are
					// computed from the waypoint just reached.
					if (_bFront) {
						STEP = _arrStep[_iCurDoc];
						if (STEP == 0)// 本身处在终点位置，跳转返回
						{
							_bAnimation = false;
							_mHandler.sendEmptyMessage(SceneActivity.MSG_NEXT_SCENE);
						} else {
							_fSpeedX = (_arrDocX[_iCurDoc + 1] - _fX) / STEP;
							_fSpeedY = (_arrDocY[_iCurDoc + 1] - _fY) / STEP;
							_fSpeedDeg = (_arrDocDeg[_iCurDoc + 1] - _fDegrees)
									/ STEP;
						}
					} else {
						STEP = _arrStep[_iCurDoc - 1];
						_fSpeedX = (_arrDocX[_iCurDoc - 1] - _fX) / STEP;
						_fSpeedY = (_arrDocY[_iCurDoc - 1] - _fY) / STEP;
						_fSpeedDeg = (_arrDocDeg[_iCurDoc - 1] - _fDegrees)
								/ STEP;
					}
				}
			}
		}
		return _act.bmpCarInScene;
	}
}
