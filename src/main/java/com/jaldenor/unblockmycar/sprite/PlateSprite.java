/*
 * Cycles through bmpPlate indices 0 to 2, showing each for DURATION getSprite calls, so a full
 * loop takes 15 calls.
 */
package com.jaldenor.unblockmycar.sprite;

import android.graphics.Bitmap;

import com.jaldenor.unblockmycar.activity.SceneActivity;

/**
 * 场景中车牌精灵
 */
public class PlateSprite {
	private SceneActivity _act;

	/** 常量  每张图片持续时间 */
	private static final int DURATION = 5;

	/** 图片下标，持续时间 */
	private int _iIndex, _iDuration;

	public PlateSprite(SceneActivity act) {
		_act = act;

		_iIndex = 0;
		_iDuration = 0;
	}

	public Bitmap getSprite() {
		_iDuration++;
		if (_iDuration == DURATION) {
			_iDuration = 0;
			_iIndex++;
			if (_iIndex == 3) {
				_iIndex = 0;
			}
		}

		return _act.bmpPlate[_iIndex];
	}
}
