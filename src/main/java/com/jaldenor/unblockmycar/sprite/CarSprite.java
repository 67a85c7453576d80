/*
 * Models one car on the puzzle grid. The constructor turns a grid cell and car type into a length,
 * axis, size and pixel position. getSprite is called once per drawn frame and advances any running
 * animation before returning the bitmap, so movement speed is tied to frame rate. help sets a new
 * target cell, records the previous position as an UndoItem on the canvas, and starts a 5
 * dp-per-frame slide; the rotate animation drives the car off the board and then sends
 * MSG_FINISH_GAME.
 */
package com.jaldenor.unblockmycar.sprite;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import com.jaldenor.unblockmycar.activity.GameActivity;
import com.jaldenor.unblockmycar.canvas.GameCanvas;
import com.jaldenor.unblockmycar.dataitem.UndoItem;
import com.jaldenor.unblockmycar.util.Constant;

/**
 * car sprite
 */

public class CarSprite {
    public static final int CAR_DIRECTION_X = 0, CAR_DIRECTION_Y = 1;
    public static final int CAR_ANIM_STOP = 0, CAR_ANIM_TRANSLATE = 1, CAR_ANIM_ROTATE = 2;
    /**
     * Number of frames the exit animation waits before the car starts moving.
     */
    private final int DURATION = 50;
    /**
     * _iX and _iY are the grid column and row of the car's left or top cell.
     */
    public int _iAnimation = CAR_ANIM_STOP, _iX, _iY, _iID;
    public float _fX, _fY;
    private int _iType;
    public int _iDirection;
    public int _iLength;
    public float _fWidth, _fHeight;
    public Matrix _matrix;
    private float _fDegrees;
    private GameActivity _act;
    private GameCanvas mCanvas;
    /**
     * Target pixel coordinate on the car's axis: x for horizontal cars, y for vertical ones.
     */
    public float _fDestination;
    private int _iDuration = 0;
    /**
     * Stage of the exit animation: 0 waits then drives right, 1 turns, 2 drives up.
     */
    private int iState = 0;
    private Handler _mHandler;
    /**
     * construct of car sprites
     *
     * @param _iType  the type of cars
     *                type: {0,1:small horizontal,2:big horizontal,3:small vertical,4:big vertical}
     * @param index_x original sprite position x
     * @param index_y original sprite position y
     */
    public CarSprite(int index_x, int index_y, int _iType, int _iID,
                     Handler handler, GameActivity act, GameCanvas canvas) {
        this._iID = _iID;
        this._iY = index_y;
        this._iType = _iType;
        _mHandler = handler;
        mCanvas = canvas;
        _act = act;
        switch (_iType) {
            case 0://small horizontal
                // Horizontal types count index_x as the right-hand cell, so _iX is its left cell:
                // a big car at 5 gets _iX 3 and covers 3, 4 and 5.
                this._iX = index_x - 1;
                this._fWidth = 72f * Constant.DENSITY_DEFAULT;
                this._fHeight = Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT;
                this._iDirection = CAR_DIRECTION_X;
                this._iLength = 2;
                break;
            case 1://small horizontal
                this._iX = index_x - 1;
                this._fWidth = 72f * Constant.DENSITY_DEFAULT;
                this._fHeight = Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT;
                this._iDirection = CAR_DIRECTION_X;
                this._iLength = 2;
                break;
            case 2://big horizontal
                this._iX = index_x - 2;
                this._fWidth = 108f * Constant.DENSITY_DEFAULT;
                this._fHeight = Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT;
                this._iDirection = CAR_DIRECTION_X;
                this._iLength = 3;
                break;
            case 3://small vertical
                this._iX = index_x;
                this._fWidth = Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT;
                this._fHeight = 72f * Constant.DENSITY_DEFAULT;
                this._iDirection = CAR_DIRECTION_Y;
                this._iLength = 2;
                break;
            case 4://big vertical
                this._iX = index_x;
                this._fWidth = Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT;
                this._fHeight = 108f * Constant.DENSITY_DEFAULT;
                this._iDirection = CAR_DIRECTION_Y;
                this._iLength = 3;
                break;
            default:
                break;
        }
        // With _iX 2, _fX is LAYOUT_MARGIN_LEFT plus two WIDTH_GRID widths, all times
        // DENSITY_DEFAULT.
        _fX = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * _iX;
        _fY = Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * _iY;
        _matrix = new Matrix();
        _matrix.setTranslate(_fX, _fY);
    }

    /**
     * get sprite for paint
     *
     * @return sprite bitmap
     */
    public Bitmap getSprite() {
        // Slides 5 dp per frame toward _fDestination and clamps on arrival, so the last step may
        // be shorter; on arrival during help playback it calls playHelp(true) on the canvas.
        if (_iAnimation == CAR_ANIM_TRANSLATE) {
            if (_iDirection == CAR_DIRECTION_X) {
                if (_fX > _fDestination) {
                    _fX -= 5f * Constant.DENSITY_DEFAULT;
                    if (_fX <= _fDestination) {
                        _fX = _fDestination;
                        _iAnimation = CAR_ANIM_STOP;
                        if (GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP_PLAYING) {
                            mCanvas.playHelp(true);
                        }
                    }
                } else if (_fX < _fDestination) {
                    _fX += 5f * Constant.DENSITY_DEFAULT;
                    if (_fX >= _fDestination) {
                        _fX = _fDestination;
                        _iAnimation = CAR_ANIM_STOP;
                        if (GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP_PLAYING) {
                            mCanvas.playHelp(true);
                        }
                    }
                }
            } else {
                if (_fY > _fDestination) {
                    _fY -= 5f * Constant.DENSITY_DEFAULT;
                    if (_fY <= _fDestination) {
                        _fY = _fDestination;
                        _iAnimation = CAR_ANIM_STOP;
                        if (GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP_PLAYING) {
                            mCanvas.playHelp(true);
                        }
                    }
                } else if (_fY < _fDestination) {
                    _fY += 5f * Constant.DENSITY_DEFAULT;
                    if (_fY >= _fDestination) {
                        _fY = _fDestination;
                        _iAnimation = CAR_ANIM_STOP;
                        if (GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP_PLAYING) {
                            mCanvas.playHelp(true);
                        }
                    }
                }
            }
            _matrix.setTranslate(_fX, _fY);
        } else if (_iAnimation == CAR_ANIM_ROTATE) {
            if (iState == 0) {
                // The first DURATION calls only count frames; after that the car moves right 5 dp
                // per frame until it reaches _fDestination.
                if (_iDuration < DURATION) {
                    _iDuration++;
                } else if (_iDuration == DURATION) {
                    _fX += 5f * Constant.DENSITY_DEFAULT;
                    if (_fX >= _fDestination) {
                        _fX = _fDestination;
                        iState = 1;
                    }
                }
                _matrix.setTranslate(_fX, _fY);
            } else if (iState == 1) {
                // Turns 5 degrees per frame while moving 3 dp right; from 0 it reaches -90 after
                // 18 frames, about 54 dp to the right.
                _fDegrees -= 5;
                _fX += 3 * Constant.DENSITY_DEFAULT;
                if (_fDegrees <= -90) {
                    _fDegrees = -90;
                    iState = 2;
                }
                _matrix.setTranslate(_fX, _fY);
                // The rotation pivots on the car's top-left corner.
                _matrix.postRotate(_fDegrees, _fX, _fY);
            } else {
                // Drives up 5 dp per frame; once y reaches 0 the animation stops, so
                // MSG_FINISH_GAME is sent only once.
                _fY -= 5f * Constant.DENSITY_DEFAULT;
                if (_fY <= 0) {
                    _fY = 0;
                    _iAnimation = CAR_ANIM_STOP;
                    _mHandler.sendEmptyMessage(GameActivity.MSG_FINISH_GAME);
                }
                _matrix.setTranslate(_fX, _fY);
                _matrix.postRotate(-90, _fX, _fY);
            }
        }
        // Type 0 uses bmpMyCar and types 1 to 4 use bmpCar[type - 1].
        return _iType == 0 ? _act.bmpMyCar : _act.bmpCar[_iType - 1];
    }

    /**
     * make car move to correct position
     *
     * @param iCell
     */
    public void help(int iCell) {
        _iAnimation = CAR_ANIM_TRANSLATE;

        // The undo record stores the current pixel coordinate and cell on the car's axis before
        // they are overwritten.
        UndoItem item = new UndoItem();
        item.setId(_iID);

        if (_iDirection == CAR_DIRECTION_X) {
            item.setDestination(_fX);
            item.setPosition(_iX);
            if (_iType == 0 || _iType == 1) {
                // iCell is a cell number on a 7-wide grid, and the car's right end is moved to
                // that cell. For example, 17 gives column 3, so a length-2 car starts at column 2.
                this._iX = iCell % Constant.NUM_X - 1;
            } else {
                // Length-3 cars start two columns left of iCell's column: on the same grid cell 20
                // gives column 6, so _iX becomes 4.
                this._iX = iCell % Constant.NUM_X - 2;
            }
            this._fDestination = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * _iX;
        } else {
            item.setDestination(_fY);
            item.setPosition(_iY);
            // For vertical cars the row comes from iCell / 7: 17 gives row 2.
            this._iY = iCell / Constant.NUM_X;
            // The cell fields change at once, while _fX or _fY catch up frame by frame in
            // getSprite.
            this._fDestination = Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * _iY;
        }
        mCanvas.arrUndo.add(item);
    }

}
