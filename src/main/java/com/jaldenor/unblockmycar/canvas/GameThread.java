/*
 * Runs the board's frame loop on its own thread and turns touch events into car drags on a grid.
 * run() locks the surface canvas, has GameCanvas draw one frame, then sleeps out the rest of
 * Constant.THREAD_SLEEP milliseconds. doOnTouch handles down, move and up under the same lock on
 * mHolder, so a frame never reads a half-updated car. A drag is set up on down (grab offset and
 * free range from the occupied-cell list arrStop), clamped to that range on move, and settled on
 * up by snapping to the nearest cell and updating arrStop, the step count and the undo list. After
 * a release the target car's row is checked for a clear exit; on a pass, best-step strings and
 * unlock counters on the app object are updated and saved.
 */
package com.jaldenor.unblockmycar.canvas;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.jaldenor.unblockmycar.activity.GameActivity;
import com.jaldenor.unblockmycar.dataitem.UndoItem;
import com.jaldenor.unblockmycar.sprite.CarSprite;
import com.jaldenor.unblockmycar.util.Constant;
import com.jaldenor.unblockmycar.util.SoundManager;

public class GameThread extends Thread {
	// 初始化游戏主循环线程
	SurfaceHolder mHolder;
	GameCanvas gameCanvas;
	/**
	 * Written by setFlag from another thread and read by the loop; volatile makes that write
	 * visible to the loop.
	 */
	private volatile boolean bThreadFlag;  // 线程运行的标记
	private SoundManager sm;
	private Matrix matrix;
	
	/**
	 * Car being dragged: set on a down that hits a car, cleared on up. While it is null, move and
	 * up events are ignored.
	 */
	private CarSprite curCar;
	private float fLength; // 车辆边界到触摸点的距离
	/**
	 * These four pixel limits are computed on down. Each is the edge of the nearest occupied cell
	 * beside the car in its line, or the board edge if there is none.
	 */
	private float fBorderLeft;
	private float fBorderRight;
	private float fBorderTop;
	private float fBorderBottom;
	private float fTouchX;
	private float fTouchY;

	public GameThread(SurfaceHolder surfaceHolder, GameCanvas canvas) {
		this.mHolder = surfaceHolder;
		gameCanvas = canvas;
		this.bThreadFlag = true;
		
		matrix = new Matrix();
		matrix.setScale(2.0f, 2.0f);
		
		sm = SoundManager.getInstance(canvas.act);
	}
	
	public void run() {
		Canvas c = null;
		while (bThreadFlag) {
			try {
				c = this.mHolder.lockCanvas(null);
				
				long start = System.currentTimeMillis();
				
				// Drawn under the lock that the touch handler holds, so a frame never shows a car
				// mid-move.
				synchronized (mHolder) {
					gameCanvas.onDraw(c);
				}
				
				long end = System.currentTimeMillis();
				int sleep = Constant.THREAD_SLEEP - (int)(end - start);
				if (sleep > 0) {
					Thread.sleep(sleep);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					this.mHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
	
	public void setFlag(boolean bFlag) {
		bThreadFlag = bFlag;
	}
	
	/**
	 * Returns true on every path, so every event counts as consumed.
	 */
	public boolean doOnTouch(MotionEvent event) {
		// The touch handler locks mHolder, as the draw loop does for each frame.
		synchronized(mHolder){
			fTouchX = event.getX();
			fTouchY = event.getY();
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Presses are ignored unless the game is running, e.g. once a level is passed.
				if (GameCanvas.iGameStatus != Constant.GAME_STATUS_RUNNING) return true;
				
				CarSprite touchedCar = null;
				// The hit test uses strict inequalities, so a touch exactly on a car's edge misses
				// it. The first car in arrCar order wins.
				for (CarSprite car : gameCanvas.arrCar) {
					if (fTouchX > car._fX && fTouchX < (car._fX + car._fWidth) && 
							fTouchY > car._fY && fTouchY < (car._fY + car._fHeight)) {
						touchedCar = car;
						break;
					}
				}
				if (touchedCar == null) return true;
				curCar = touchedCar;
				if (curCar._iDirection == CarSprite.CAR_DIRECTION_X) {
					// Keeps the grab offset so the car does not jump under the finger on the first
					// move.
					fLength = fTouchX - curCar._fX;
					fBorderLeft = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT;
					fBorderRight = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * Constant.NUM_X;
					// arrStop holds occupied cells as row * NUM_X + column. The first occupied
					// cell i to the left puts the border at that cell's right edge (i + 1). E.g. a
					// car at column 3 with cell 1 occupied can slide back only to column 2.
					for (int i = curCar._iX - 1; i >= 0; i--) {
						if (gameCanvas.arrStop.contains(curCar._iY * Constant.NUM_X + i)) {
							fBorderLeft = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT + 
									(i + 1) * Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT;
							break;
						}
					}
					// The scan starts at the first cell past the car's tail and puts the border at
					// the blocking cell's left edge. E.g. a car at column 1 of length 2 with
					// column 4 occupied can end at columns 2 and 3.
					for (int i = curCar._iX + curCar._iLength; i < Constant.NUM_X; i++) {
						if (gameCanvas.arrStop.contains(curCar._iY * Constant.NUM_X + i)) {
							fBorderRight = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT + 
									i * Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT;
							break;
						}
					}
				} else {
					// Vertical mirror of the horizontal case; the cell index here is i * NUM_X +
					// _iX.
					fLength = fTouchY - curCar._fY;
					fBorderTop = Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT;
					fBorderBottom = Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * Constant.NUM_Y;
					for (int i = curCar._iY - 1; i >= 0; i--) {
						if (gameCanvas.arrStop.contains(i * Constant.NUM_X + curCar._iX)) {
							fBorderTop = Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT + 
									(i + 1) * Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT;
							break;
						}
					}
					for (int i = curCar._iY + curCar._iLength; i < Constant.NUM_Y; i++) {
						if (gameCanvas.arrStop.contains(i * Constant.NUM_X + curCar._iX)) {
							fBorderBottom = Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT + 
									i * Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT;
							break;
						}
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (curCar == null) return true;
				if (curCar._iDirection == CarSprite.CAR_DIRECTION_X) {
					// The car follows the finger minus the grab offset and is then clamped between
					// the borders found on down.
					curCar._fX = fTouchX - fLength;
					if (curCar._fX <= fBorderLeft) curCar._fX = fBorderLeft;
					else if (curCar._fX + curCar._fWidth >= fBorderRight) curCar._fX = fBorderRight - curCar._fWidth;
				} else {
					curCar._fY = fTouchY - fLength;
					if (curCar._fY <= fBorderTop) curCar._fY = fBorderTop;
					else if (curCar._fY + curCar._fHeight >= fBorderBottom) curCar._fY = fBorderBottom - curCar._fHeight;
				}
				// The draw code reads the position from the car's matrix, so the translate must be
				// refreshed after each change.
				curCar._matrix.setTranslate(curCar._fX, curCar._fY);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (curCar == null) return true;
				
				if (curCar._iDirection == CarSprite.CAR_DIRECTION_X) {
					int iTempX = curCar._iX;
					float fOldDestination = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT
							+ Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * iTempX;
					// Adding half a cell before the integer cast rounds to the nearest column.
					// E.g. with a 40 px cell and no margin, _fX 70 gives (70+20)/40 = 2.25, so
					// column 2, and _fX 50 gives 1.75, so column 1.
					curCar._iX = (int) ((curCar._fX - Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT +
							Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT / 2.0F) / (Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT));
					if (iTempX != curCar._iX) {
						sm.play(SoundManager.SOUND_MOVE_CAR);
						
						for (int i = 0; i < curCar._iLength; i++) {
							// Integer.valueOf makes this remove the cell value rather than the
							// element at that index. The old cells are freed before the new ones
							// are added, so overlapping cells end up occupied.
							gameCanvas.arrStop.remove(Integer.valueOf(curCar._iY * Constant.NUM_X + iTempX + i));
						}
						curCar._fX = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT + 
								Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * curCar._iX;
						for (int i = 0; i < curCar._iLength; i++) {
							gameCanvas.arrStop.add(curCar._iY * Constant.NUM_X + curCar._iX + i);
						}
						
						gameCanvas.iStep++;
						// Every move to a new cell counts one step and asks the activity's handler
						// to refresh the UI.
						gameCanvas.mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_UI);
						
						// The undo entry keeps the car id, its old pixel position and its old cell
						// so the move can be reversed.
						UndoItem undo = new UndoItem();
						undo.setId(curCar._iID);
						undo.setDestination(fOldDestination);
						undo.setPosition(iTempX);
						gameCanvas.arrUndo.add(undo);
					} else {
						// A release in the same cell sends the car back to its exact grid position
						// with no step, sound or undo.
						curCar._fX = fOldDestination;
					}
				} else {
					int iTempY = curCar._iY;
					float fOldDestination = Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT +
							Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * iTempY;
					curCar._iY = (int) ((curCar._fY - Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT +
							Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT / 2.0F) / (Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT));
					if (iTempY != curCar._iY) {
						sm.play(SoundManager.SOUND_MOVE_CAR);
						
						for (int i = 0; i < curCar._iLength; i++) {
							gameCanvas.arrStop.remove(Integer.valueOf((iTempY + i) * Constant.NUM_X + curCar._iX));
						}
						curCar._fY = Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT + 
								Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * curCar._iY;
						for (int i = 0; i < curCar._iLength; i++) {
							gameCanvas.arrStop.add((curCar._iY + i) * Constant.NUM_X + curCar._iX);
						}
						
						gameCanvas.iStep++;
						gameCanvas.mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_UI);
						
						UndoItem undo = new UndoItem();
						undo.setId(curCar._iID);
						undo.setDestination(fOldDestination);
						undo.setPosition(iTempY);
						gameCanvas.arrUndo.add(undo);
					} else {
						curCar._fY = fOldDestination;
					}
				}
				curCar._matrix.setTranslate(curCar._fX, curCar._fY);
				
				// 判断是否过关
				// 先检测目标车辆后是否有障碍物
				CarSprite targetCar = gameCanvas.arrCar.get(gameCanvas.iTargetCar);
				boolean bTempPass = true;
				for (int i = targetCar._iX + targetCar._iLength; i < Constant.NUM_X; i++) {
					if (gameCanvas.arrStop.contains(targetCar._iY * Constant.NUM_X + i)) {
						bTempPass = false;
						break;
					}
				}
				if (bTempPass) {
					// Setting the pass status makes later presses return early, so nothing can be
					// dragged during the exit animation.
					GameCanvas.iGameStatus = Constant.GAME_STATUS_PASS;
					// 播放过关声音
					sm.iStreamID = sm.play(SoundManager.SOUND_START_CAR);
					// 设置目标车辆向右移动出界的动画
					targetCar._iAnimation = CarSprite.CAR_ANIM_ROTATE;
					// The target is sent to the right edge of the board, which is past its last
					// cell.
					targetCar._fDestination = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT + 
							Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * Constant.NUM_X;
					// 判断是否需要修改最佳步数
					if (gameCanvas.iBestStep == 0) {
						if (gameCanvas.act.app.gChristmas) {
							gameCanvas.arrBest[gameCanvas.act.app.gCurThemeChr * Constant.TOTAL_LEVEL + gameCanvas.act.app.gCurLevelChr] = 
									String.valueOf(gameCanvas.iStep);
							StringBuffer sb = new StringBuffer();
							for (String s : gameCanvas.arrBest) {
								sb.append(s).append(",");
							}
							sb.append("0,");
							gameCanvas.act.app.gBest99 = sb.toString();
						} else {
							int index = 0;
							
							// Scenes 2 and 3 use TOTAL_LEVEL_BMW as the row stride and other
							// scenes use TOTAL_LEVEL, so the slot is theme * stride + level.
							if (gameCanvas.act.app.gCurScene == 2 || gameCanvas.act.app.gCurScene == 3) {
								index = gameCanvas.act.app.gCurTheme * Constant.TOTAL_LEVEL_BMW + gameCanvas.act.app.gCurLevel;
							} else {
								index = gameCanvas.act.app.gCurTheme * Constant.TOTAL_LEVEL + gameCanvas.act.app.gCurLevel;
							}
							
							gameCanvas.arrBest[index] = String.valueOf(gameCanvas.iStep);
							StringBuffer sb = new StringBuffer();
							for (String s : gameCanvas.arrBest) {
								sb.append(s).append(",");
							}
							sb.append("0,");
							// Scenes 0 to 4 each have their own best-step string; any other scene
							// value stores nothing.
							switch (gameCanvas.act.app.gCurScene) {
							case 0:
								gameCanvas.act.app.gBest01 = sb.toString();
								break;
							case 1:
								gameCanvas.act.app.gBest02 = sb.toString();
								break;
							case 2:
								gameCanvas.act.app.gBest03 = sb.toString();
								break;
							case 3:
								gameCanvas.act.app.gBest04 = sb.toString();
								break;
							case 4:
								gameCanvas.act.app.gBest05 = sb.toString();
								break;
							default:
								break;
							}
						}
					} else {
						if (gameCanvas.iStep < gameCanvas.iBestStep) {
							if (gameCanvas.act.app.gChristmas) {
								gameCanvas.arrBest[gameCanvas.act.app.gCurThemeChr * Constant.TOTAL_LEVEL + gameCanvas.act.app.gCurLevelChr] = 
										String.valueOf(gameCanvas.iStep);
								StringBuffer sb = new StringBuffer();
								for (String s : gameCanvas.arrBest) {
									sb.append(s).append(",");
								}
								gameCanvas.act.app.gBest99 = sb.toString();
							} else {
								int index = 0;
								
								if (gameCanvas.act.app.gCurScene == 2 || gameCanvas.act.app.gCurScene == 3) {
									index = gameCanvas.act.app.gCurTheme * Constant.TOTAL_LEVEL_BMW + gameCanvas.act.app.gCurLevel;
								} else {
									index = gameCanvas.act.app.gCurTheme * Constant.TOTAL_LEVEL + gameCanvas.act.app.gCurLevel;
								}
								
								gameCanvas.arrBest[index] = String.valueOf(gameCanvas.iStep);
								StringBuffer sb = new StringBuffer();
								for (String s : gameCanvas.arrBest) {
									sb.append(s).append(",");
								}
								switch (gameCanvas.act.app.gCurScene) {
								case 0:
									gameCanvas.act.app.gBest01 = sb.toString();
									break;
								case 1:
									gameCanvas.act.app.gBest02 = sb.toString();
									break;
								case 2:
									gameCanvas.act.app.gBest03 = sb.toString();
									break;
								case 3:
									gameCanvas.act.app.gBest04 = sb.toString();
									break;
								case 4:
									gameCanvas.act.app.gBest05 = sb.toString();
									break;
								default:
									break;
								}
							}
						}
					}
					// Progress advances only when the cleared level is the furthest unlocked one.
					// After level 20 the level resets to 0 and the theme advances with ANIM_LEVEL;
					// clearing theme 4 moves the theme to 5 and switches to ANIM_THEME.
					if (gameCanvas.act.app.gChristmas) {
						if (gameCanvas.act.app.gCurThemeChr == gameCanvas.act.app.gThemeChr) {
							if (gameCanvas.act.app.gLevelChr == gameCanvas.act.app.gCurLevelChr) {
								if (gameCanvas.act.app.gLevelChr < 20) {
									gameCanvas.act.app.gLevelChr++;
								} else if (gameCanvas.act.app.gLevelChr == 20) {
									gameCanvas.act.app.gLevelChr = 0;
									gameCanvas.act.app.gAnimation = Constant.ANIM_LEVEL;
									if (gameCanvas.act.app.gThemeChr < 4) {
										gameCanvas.act.app.gThemeChr++;
									} else if (gameCanvas.act.app.gThemeChr == 4) {
										gameCanvas.act.app.gAnimation = Constant.ANIM_THEME;
										gameCanvas.act.app.gThemeChr++;
										gameCanvas.act.app.gLevelChr = 0;
									}
								}
							}
						} else {
							// Once every theme is unlocked (theme 5), replaying theme 4 level 20
							// plays the theme animation again.
							if (gameCanvas.act.app.gThemeChr == 5) {
								if (gameCanvas.act.app.gCurThemeChr == 4) {
									if (gameCanvas.act.app.gCurLevelChr == 20) {
										gameCanvas.act.app.gAnimation = Constant.ANIM_THEME;
									}
								}
							}
						}
					} else {
						int iMaxTheme;
						int iMaxLevel;
						// Scenes 0–1 and 2–3 take their theme and level counts from Constant; any
						// later scene uses 5 themes of TOTAL_LEVEL levels.
						if (gameCanvas.act.app.gCurScene < 2) {
							iMaxTheme = Constant.TOTAL_THEME;
							iMaxLevel = Constant.TOTAL_LEVEL;
						} else if (gameCanvas.act.app.gCurScene < 4) {
							iMaxTheme = Constant.TOTAL_THEME_BMW;
							iMaxLevel = Constant.TOTAL_LEVEL_BMW;
						} else {
							iMaxTheme = 5;
							iMaxLevel = Constant.TOTAL_LEVEL;
						}
						
						// Unlocking happens only when the cleared scene, theme and level match the
						// furthest unlocked ones. The last level of a theme opens the next theme,
						// and the last theme opens the next scene with theme 0. Leaving scene 4
						// sets ANIM_SCENE instead of ANIM_THEME.
						if (gameCanvas.act.app.gScene == gameCanvas.act.app.gCurScene) {
							if (gameCanvas.act.app.gTheme == gameCanvas.act.app.gCurTheme) {
								if (gameCanvas.act.app.gLevel == gameCanvas.act.app.gCurLevel) {
									if (gameCanvas.act.app.gLevel < iMaxLevel - 1) {
										gameCanvas.act.app.gLevel++;
									} else if (gameCanvas.act.app.gLevel == iMaxLevel - 1) {
										gameCanvas.act.app.gLevel = 0;
										gameCanvas.act.app.gAnimation = Constant.ANIM_LEVEL;
										if (gameCanvas.act.app.gTheme < iMaxTheme - 1) {
											gameCanvas.act.app.gTheme++;
										} else if (gameCanvas.act.app.gTheme == iMaxTheme - 1) {
											gameCanvas.act.app.gAnimation = Constant.ANIM_THEME;
											if (gameCanvas.act.app.gScene < 4) {
												gameCanvas.act.app.gTheme = 0;
												gameCanvas.act.app.gScene++;
											} else if (gameCanvas.act.app.gScene == 4) {
												gameCanvas.act.app.gTheme = 0;
												gameCanvas.act.app.gScene++;
												gameCanvas.act.app.gAnimation = Constant.ANIM_SCENE;
											} 
										}
									} 
								}
							}
						} else {
							// After every scene is unlocked, replaying the very last level of
							// scene 4 triggers the scene animation again.
							if (gameCanvas.act.app.gScene == Constant.TOTAL_SCENE) {
								if (gameCanvas.act.app.gCurScene == 4) {
									if (gameCanvas.act.app.gCurTheme == iMaxTheme - 1) {
										if (gameCanvas.act.app.gCurLevel == iMaxLevel - 1) {
											gameCanvas.act.app.gAnimation = Constant.ANIM_SCENE;
										}
									}
								}
							}
						}
					}
					// The new best strings and unlock counters are stored in one save call, only
					// after a pass.
					gameCanvas.act.app.save();
				}
				
				// Ends the drag, so further moves or ups do nothing until a new down hits a car.
				curCar = null;
			}
		}
		return true;
	}
	
}
