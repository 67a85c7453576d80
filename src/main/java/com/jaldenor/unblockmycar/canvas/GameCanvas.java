/*
 * Runs one level of a sliding-car puzzle on a SurfaceView. The constructor builds the fixed
 * backdrop for the current scene, then initGame resets per-level state, turns the level's string
 * resource into car and barrier sprites, and loads the best step count for the level. arrStop
 * holds the occupied board cells as row-major indices, and arrUndo stacks moves so that undo and
 * playHelp can step back. surfaceCreated starts a GameThread with this canvas, and touch events
 * are handed to it. onDraw adds passing cars or firework particles depending on iGameStatus and
 * paints every layer in a fixed order.
 */
package com.jaldenor.unblockmycar.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.util.EMUtil;

import com.jaldenor.unblockmycar.activity.GameActivity;
import com.jaldenor.unblockmycar.dataitem.HelpItem;
import com.jaldenor.unblockmycar.dataitem.UndoItem;
import com.jaldenor.unblockmycar.sprite.BarrierSprite;
import com.jaldenor.unblockmycar.sprite.CarSprite;
import com.jaldenor.unblockmycar.sprite.FrameSprite;
import com.jaldenor.unblockmycar.sprite.OtherCarSprite;
import com.jaldenor.unblockmycar.sprite.ParticleSprite;
import com.jaldenor.unblockmycar.sprite.StaticSprite;
import com.jaldenor.unblockmycar.util.Constant;
import com.jaldenor.unblockmycar.util.SoundManager;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameCanvas extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Static, so every instance of this canvas reads and writes the same status.
	 */
	public static int iGameStatus=Constant.GAME_STATUS_RUNNING; //0 normal, 1 success, 2 help
	public int iTargetCar=-1;
	/**
	 * Indexed by car ID: parseMap gives IDs 0, 1, 2… in the order cars appear, so help and undo
	 * items look cars up with arrCar.get(id).
	 */
	public CopyOnWriteArrayList<CarSprite> arrCar;
	private CopyOnWriteArrayList<OtherCarSprite> arrOtherCar; 
	/**
	 * Copy-on-write lists let onDraw iterate while entries are added or removed, and each
	 * ParticleSprite receives this list itself.
	 */
	public CopyOnWriteArrayList<ParticleSprite> arrParticle;
	private ArrayList<StaticSprite> arrStatic;
	private ArrayList<BarrierSprite> arrBarrier;
	private ArrayList<HelpItem> arrHelp;
	private ArrayList<FrameSprite> arrFrame;
	private StaticSprite spriteStreet;
	private StaticSprite spriteDoor;
	public ArrayList<UndoItem> arrUndo;
	public ArrayList<Integer> arrStop;
	public int iStep = 0;
	public int iBestStep;
	public String[] arrBest;
	
	private Random random;
	private int iDuration,iDistance,iDotDuration, iStreet;
	private GameThread mThread;
	private SurfaceHolder holder;
	Handler mHandler;
	private static final int  DURATION_DOT = 30;
	public GameActivity act;
	
	public GameCanvas(Context context,Handler hd) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		mHandler = hd;
		// The context must be a GameActivity, or this cast throws.
		act = (GameActivity)context;
		random = new Random();
		
		iDuration = 0;
		arrOtherCar = new CopyOnWriteArrayList<OtherCarSprite>();
		arrStatic = new ArrayList<StaticSprite>();
		
		StaticSprite staticBg = new StaticSprite(0, 0, act.arrBmp[0], false);
		arrStatic.add(staticBg);
		
		// The Christmas layout adds an extra overlay and skips the door and the animated frames.
		if(act.app.gChristmas){
			StaticSprite print = new StaticSprite(378*Constant.DENSITY_DEFAULT, 0, act.arrBmp[2], false);
			arrStatic.add(print);
		}else{
			if(act.app.gCurScene==0){
				// The door is kept out of arrStatic so that onDraw paints it after the passing
				// cars, over them.
				spriteDoor = new StaticSprite(333*Constant.DENSITY_DEFAULT, 123*Constant.DENSITY_DEFAULT, act.arrBmp[2], false);
			}else if(act.app.gCurScene==3){
				StaticSprite staticPlumber = new StaticSprite(0, 0, act.arrBmp[2], false);
				StaticSprite staticWall = new StaticSprite(Constant.SCREEN_WIDTH-act.arrBmp[3].getWidth(), 0, act.arrBmp[3], false);
				
				arrStatic.add(staticPlumber);
				arrStatic.add(staticWall);
				
				arrFrame = new ArrayList<FrameSprite>();
				FrameSprite frameLogo = new FrameSprite(act.arrBmp, 28*Constant.DENSITY_DEFAULT, 6,7,1,2);
				FrameSprite frameLight = new FrameSprite(act.arrBmp, 180*Constant.DENSITY_DEFAULT, 4,5,15,1);
				arrFrame.add(frameLogo);
				arrFrame.add(frameLight);
			}
		}
		// Passing true here makes the first level also pick a street picture.
		initGame(true);
	}
	
	public void initGame(boolean isNextLevel){
		iGameStatus = Constant.GAME_STATUS_RUNNING;
		arrParticle = new CopyOnWriteArrayList<ParticleSprite>();
		arrCar = new CopyOnWriteArrayList<CarSprite>();
		arrBarrier = new ArrayList<BarrierSprite>();
		arrUndo = new ArrayList<UndoItem>();
		arrStop = new ArrayList<Integer>();
		iTargetCar = -1;
		iStep = 0;
		iDotDuration = 0;
		// Christmas mode and scenes 3 and 4 get no new street, so spriteStreet keeps its last
		// value, which stays null if none was ever made.
		if(isNextLevel && (!act.app.gChristmas) && act.app.gCurScene!=3 && act.app.gCurScene!=4 ){
			int iTempStreet = iStreet;
			// nextInt(27) yields 0–26. A repeat of the previous street is moved up one, or down
			// one from 26, so two levels in a row never show the same street.
			iStreet = new Random().nextInt(27);
			if(iStreet==iTempStreet){
				if(iStreet<26) iStreet++;
				else iStreet--;
			}
			spriteStreet = new StaticSprite(380*Constant.DENSITY_DEFAULT, 0, act.arrStreet[iStreet], false);
		}
		parseMap(false,false);
		
		mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_UI);
		// Best scores are comma lists with one entry per level, at index
		// theme*levels-per-theme+level. Scenes 2 and 3 use TOTAL_LEVEL_BMW as the stride.
		if(act.app.gChristmas){
			arrBest = act.app.gBest99.split(",");
			int iIndex = act.app.gCurThemeChr*Constant.TOTAL_LEVEL+act.app.gCurLevelChr;
			int iLength = arrBest.length;
			// If the list is too short it is padded with "0," and saved. For example, a length of
			// 2 with index 4 runs i=1..4 and appends four zeros, giving length 6.
			if(iLength < iIndex+1){
				for( int i=iLength-1;i<(iIndex+1);i++){
					act.app.gBest99 += "0,";
				}
				arrBest = act.app.gBest99.split(",");
				act.app.save();
			}
			iBestStep = Integer.valueOf(arrBest[iIndex]);
		}else{
			int iIndex = 0;
			switch(act.app.gCurScene){
			case 0:
				arrBest = act.app.gBest01.split(",");
				iIndex = act.app.gCurTheme*Constant.TOTAL_LEVEL+act.app.gCurLevel;
				int iLength0 = arrBest.length;
				if(iLength0 < iIndex+1){
					for( int i=iLength0-1;i<(iIndex+1);i++){
						act.app.gBest01 += "0,";
					}
					arrBest = act.app.gBest01.split(",");
					act.app.save();
				}
				break;
			case 1:
				arrBest = act.app.gBest02.split(",");
				iIndex = act.app.gCurTheme*Constant.TOTAL_LEVEL+act.app.gCurLevel;
				int iLength1 = arrBest.length;
				if(iLength1 < iIndex+1){
					for( int i=iLength1-1;i<(iIndex+1);i++){
						act.app.gBest02 += "0,";
					}
					arrBest = act.app.gBest02.split(",");
					act.app.save();
				}
				break;
			case 2:
				arrBest = act.app.gBest03.split(",");
				iIndex = act.app.gCurTheme*Constant.TOTAL_LEVEL_BMW+act.app.gCurLevel;
				int iLength2 = arrBest.length;
				if(iLength2 < iIndex+1){
					for( int i=iLength2-1;i<(iIndex+1);i++){
						act.app.gBest03 += "0,";
					}
					arrBest = act.app.gBest03.split(",");
					act.app.save();
				}
				break;
			case 3:
				arrBest = act.app.gBest04.split(",");
				iIndex = act.app.gCurTheme*Constant.TOTAL_LEVEL_BMW+act.app.gCurLevel;
				int iLength3 = arrBest.length;
				if(iLength3 < iIndex+1){
					for( int i=iLength3-1;i<(iIndex+1);i++){
						act.app.gBest04 += "0,";
					}
					arrBest = act.app.gBest04.split(",");
					act.app.save();
				}
				break;
			case 4:
				arrBest = act.app.gBest05.split(",");
				iIndex = act.app.gCurTheme*Constant.TOTAL_LEVEL+act.app.gCurLevel;
				int iLength4 = arrBest.length;
				if(iLength4 < iIndex+1){
					for( int i=iLength4-1;i<(iIndex+1);i++){
						act.app.gBest05 += "0,";
					}
					arrBest = act.app.gBest05.split(",");
					act.app.save();
				}
				break;
			}
			iBestStep = Integer.valueOf(arrBest[iIndex]);
		}
	}
	
	/**
	 * Builds a resource name such as data_theme_01_02_03 for scene 1, theme 2, level 3, with 99 as
	 * the scene in Christmas mode. It reads "types|positions", two comma lists paired by position
	 * j.
	 */
	private void parseMap(boolean bHelp,boolean bFirst){
		String sID;
		if(act.app.gChristmas){
			sID = String.format("data_theme_%02d_%02d_%02d", 99, act.app.gCurThemeChr, act.app.gCurLevelChr);
		}else{
			sID = String.format("data_theme_%02d_%02d_%02d", act.app.gCurScene, act.app.gCurTheme, act.app.gCurLevel);
		}
		
		
		int iRes = act.getResources().getIdentifier(sID,"string", act.getPackageName());
		String sMap = act.getString(iRes);
		
		// The bar is escaped because String.split takes a regular expression.
		String[] arrString = sMap.split("\\|");
		String[] arrType = arrString[0].split(",");
		String[] arrPosition = arrString[1].split(",");

		int iCarID = 0;
		int j = 0;
		
		
		// Help mode only rebuilds the cars. It leaves arrBarrier, arrStop and iTargetCar as the
		// last normal parse set them.
		if(bHelp){
			// arrHelp is built only when bFirst is true, so the first help call must pass true or
			// later replays have no list.
			if(bFirst){
				arrHelp = new ArrayList<HelpItem>();
				String sHlpID;
				if(act.app.gChristmas){
					sHlpID = String.format("help_%02d_%02d_%02d", 99, act.app.gCurThemeChr, act.app.gCurLevelChr);
				}else{
					sHlpID = String.format("help_%02d_%02d_%02d", act.app.gCurScene, act.app.gCurTheme, act.app.gCurLevel);
				}
				
				int iHelpRes = act.getResources().getIdentifier(sHlpID,"string", act.getPackageName());
				String sHelp = act.getString(iHelpRes);
				
				// The help resource is "ids|indices", paired by position. Each pair becomes one
				// HelpItem, which playHelp replays in order.
				String[] arrTemp = sHelp.split("\\|");
				String[] arrID = arrTemp[0].split(",");
				String[] arrIndex = arrTemp[1].split(",");
				
				int i=0;
				for(String str : arrID){
					int id = Integer.valueOf(str);
					int index = Integer.valueOf(arrIndex[i]);
					HelpItem help = new HelpItem();
					help.setId(id);
					help.setIndex(index);
					arrHelp.add(help);
					i++;
				}
				
			
			}
			
			for(String str:arrType){
				int iType = Integer.valueOf(str);
				// Positions in the data are 1-based. For example, with NUM_X = 6, position 9
				// becomes cell 8, so iX=2 and iY=1.
				int iPosition = Integer.valueOf(arrPosition[j])-1;
				int iX = iPosition%Constant.NUM_X;
				int iY = iPosition/Constant.NUM_X;
				
				if(iType<5){//is car
					CarSprite car = new CarSprite(iX, iY, iType, iCarID,mHandler,act,this);
					
					arrCar.add(car);
					iCarID++;
				}else{
					// For every non-car entry at map position j, each help item whose id is
					// greater than j gets setCount. resetId runs on all of them after the whole
					// map has been scanned.
					if(bFirst){
						for(HelpItem help : arrHelp){
							if(help.getId()>j){
								help.setCount();
							}
						}
					}
				}
				j++;
			}
			if(bFirst){
				for(HelpItem help : arrHelp){
					help.resetId();
				}
			}
		}else{
			for(String str:arrType){
				int iType = Integer.valueOf(str);
				int iPosition = Integer.valueOf(arrPosition[j])-1;
				int iX = iPosition%Constant.NUM_X;
				int iY = iPosition/Constant.NUM_X;
				// Every entry's own cell is recorded, barriers included. Cars then add their other
				// cells: to the left for types 0, 1 and 2, and downward for types 3 and 4.
				arrStop.add(iPosition);
				
				if(iType<5){ //is car
					CarSprite car = new CarSprite(iX, iY, iType, iCarID,mHandler,act,this);
					arrCar.add(car);
					if(iType==0){
						// Type 0 is the car whose ID is stored as the target; it covers two cells.
						iTargetCar = iCarID;
						arrStop.add(iPosition-1);
					}
					if(iType==1){
						arrStop.add(iPosition-1);
					}else if(iType==2){
						arrStop.add(iPosition-1);
						arrStop.add(iPosition-2);
					}else if(iType==3){
						arrStop.add(iPosition+Constant.NUM_X);
					}else if(iType==4){
						arrStop.add(iPosition+Constant.NUM_X);
						arrStop.add(iPosition+Constant.NUM_X+Constant.NUM_X);
					}
					iCarID++;
				}else{//is barrier
					BarrierSprite barrier = new BarrierSprite(iX, iY,act);
					arrBarrier.add(barrier);
				}
				j++;
			}
		}
	}
	public void help(boolean bFirst){
		// Clears steps and the undo stack and re-parses the cars at their starting cells, so the
		// replay begins from the level's initial layout.
		iGameStatus = Constant.GAME_STATUS_HELP; 
		arrUndo = new ArrayList<UndoItem>();
		arrCar = new CopyOnWriteArrayList<CarSprite>();
		iStep =0;
		
		parseMap(true,bFirst);
		
		mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_HELP_STEP);
	}
	
	public void playHelp(boolean bFront){		
	 if(bFront){
		 // Forward plays the next recorded help move on its car and advances iStep. Once every
		 // move has been played, only the status is set.
		 if(arrHelp.size()>iStep){
			 HelpItem help = arrHelp.get(iStep);
			 CarSprite helpCar = arrCar.get(help.getId());
			 helpCar.help(help.getIndex());
			 iStep ++;
			 
			 mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_HELP_STEP);
		 }else{
			 iGameStatus=Constant.GAME_STATUS_HELP;
		 }
	 }else{
		 // Backward pops the newest UndoItem and sends its car back with a translate animation.
		 // Unlike undo, it leaves arrStop untouched.
		 if(arrUndo!=null&&arrUndo.size()>0){
			UndoItem undo = arrUndo.get(arrUndo.size()-1);
			CarSprite undoCar = arrCar.get(undo.getId());
			 
			undoCar._iAnimation = CarSprite.CAR_ANIM_TRANSLATE;
			undoCar._fDestination = undo.getDestination();
			if(undoCar._iDirection==CarSprite.CAR_DIRECTION_X){
				undoCar._iX = undo.getPosition();
			}else{
				undoCar._iY = undo.getPosition();
			}
			arrUndo.remove(undo);
			iStep--;
			mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_HELP_STEP);
		 }
	 }
	}
	
	/**
	 * Pops the newest move, clears the car's current cells from arrStop, moves the car back, and
	 * marks its new cells. An empty or null stack does nothing.
	 */
	public void undo(){
		 if(arrUndo!=null&&arrUndo.size()>0){
			 UndoItem undo = arrUndo.get(arrUndo.size()-1);
			 CarSprite undoCar = arrCar.get(undo.getId());
			 
			 undoCar._iAnimation = CarSprite.CAR_ANIM_TRANSLATE;
			 undoCar._fDestination = undo.getDestination();
			 if(undoCar._iDirection==CarSprite.CAR_DIRECTION_X){
				 int i;
				 for(i=0;i<undoCar._iLength;i++){
					 // Integer.valueOf makes this call remove(Object), deleting the cell value
					 // rather than the element at that index. For example, a horizontal car of
					 // length 2 at _iY=1, _iX=3 with NUM_X = 6 frees cells 9 and 10.
					 arrStop.remove(Integer.valueOf(undoCar._iY*Constant.NUM_X+undoCar._iX+i));
				 }
				 undoCar._iX = undo.getPosition();
				 for(i=0;i<undoCar._iLength;i++){
					 arrStop.add(undoCar._iY*Constant.NUM_X+undoCar._iX+i);
				 }
			 }else{
				 int i;
				 for(i=0;i<undoCar._iLength;i++){
					 arrStop.remove(Integer.valueOf((undoCar._iY+i)*Constant.NUM_X+undoCar._iX));
				 }
				 undoCar._iY = undo.getPosition();
				 for(i=0;i<undoCar._iLength;i++){
					 arrStop.add((undoCar._iY+i)*Constant.NUM_X+undoCar._iX);
				 }
			 }
			 arrUndo.remove(undo);
			 iStep--;
			 mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_UI);
		 }
	 }
	 
	/**
	 * Fires one burst every 31 calls: the counter climbs from 0 to DURATION_DOT, then the next
	 * call bursts and resets it.
	 */
	private void generateFire() {

		if (iDotDuration >= DURATION_DOT) {
			iDotDuration = 0;
			Random random = new Random();
			
			int iColor = act.getResources().getColor(EMUtil.getResIDByName(act, "particle", random.nextInt(5), "color"));
			
			// Burst centres fall in x from 40 to SCREEN_WIDTH−40 and y from 50 to 100, all scaled
			// by DENSITY_DEFAULT.
			float tempX = random.nextInt((int)(Constant.SCREEN_WIDTH-80*Constant.DENSITY_DEFAULT))+(40*Constant.DENSITY_DEFAULT);
			float tempY = random.nextInt((int)(50*Constant.DENSITY_DEFAULT))+(50*Constant.DENSITY_DEFAULT);
			for (int i = 0; i < Constant.PARTICLE_NUMBER; i++) {
				// Speed ranges from −MAXV+2 to MAXV and the angle from 0 to 3.13 radians. Negative
				// speeds send particles through the lower half-circle as well.
				float v = Constant.MAXV - random.nextInt(Constant.MAXV) * 2;
				float fRadians = random.nextInt(314) / 100.0f;
				float tempv_h = (float) (v * Math.cos(fRadians));
				float tempv_v = (float) (v * Math.sin(fRadians));
				// Radius is in [1, 4) before density scaling.
				float fTempR = (random.nextFloat() + random.nextInt(3) + 1.0f)*Constant.DENSITY_DEFAULT;
				ParticleSprite particle = new ParticleSprite(arrParticle,
						fTempR, tempX, tempY, tempv_v, tempv_h, iColor);
				arrParticle.add(particle);
			}
			
			// Plays a sound with index 2, 3 or 4.
			int index = random.nextInt(3)+2;
			SoundManager.getInstance(act).play(index);
		} else {
			iDotDuration++;
		}
	
	}
	
	/**
	 * Both counters start at 0, so the first call spawns a car at once. After that, a car spawns
	 * every iDistance calls, where iDistance is a multiple of 10 from 20 to 110.
	 */
	private void generateCar(){
		if(iDuration==iDistance){
			OtherCarSprite otherCar = new OtherCarSprite(act,random.nextInt(5),Constant.SCREEN_HEIGHT);
			arrOtherCar.add(otherCar);
			iDuration =0;
			iDistance = random.nextInt(10)*10+20;
		}
		iDuration++;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		mThread = new GameThread(holder, this);
		mThread.start();
	}
	

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Only clears the thread's flag; this method does not wait for the thread to finish.
		if(mThread!=null)    mThread.setFlag(false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Firework particles replace passing traffic once the level is passed.
		if(iGameStatus==Constant.GAME_STATUS_PASS){
			generateFire();
		}else{
			generateCar();
		}
		for (StaticSprite sprite : arrStatic) {
			sprite.draw(canvas);
		}
		if(arrFrame!=null){
			for (FrameSprite frame : arrFrame) {
				frame.draw(canvas);
			}
		}
		if(spriteStreet!=null) spriteStreet.draw(canvas);
		
		for(CarSprite car : arrCar){
			canvas.drawBitmap(car.getSprite(), car._matrix, null);
		}
		
		for(BarrierSprite barrier : arrBarrier){
			canvas.drawBitmap(barrier.getSprite(), barrier._fX, barrier._fY, null);
		}
		
		for(OtherCarSprite otherCar : arrOtherCar){
			canvas.drawBitmap(otherCar.getSprite(), 382*Constant.DENSITY_DEFAULT, otherCar._fY, null);
			// A car is dropped once it has moved 72 density units above the top edge. Removing it
			// during the loop is allowed because the copy-on-write iterator walks a snapshot.
			if(otherCar._fY<-72*Constant.DENSITY_DEFAULT){
				arrOtherCar.remove(otherCar);
			}
		}
		
		if(spriteDoor!=null) spriteDoor.draw(canvas);
		
		for (ParticleSprite particle : arrParticle) {
			canvas.drawCircle(particle.fX, particle.fY, particle.r, particle.getPaint());
		}
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Before the surface exists there is no thread, so the event is consumed and ignored.
		return mThread==null?true:mThread.doOnTouch(event);
	}
}
