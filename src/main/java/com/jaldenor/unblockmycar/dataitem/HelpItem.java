package com.jaldenor.unblockmycar.dataitem;

/**
 * One step of a level's solution: the piece's id in the level's whole entry list and the 0-based
 * cell its right end (horizontal) or top (vertical) moves to. Barriers listed before the id are
 * counted with setCount(); resetId() then turns the id into an index of the car list.
 */
public class HelpItem {
	private int iId;
	private int iIndex;
	private int iCount;

	public int getId() {
		return iId;
	}

	public void setId(int id) {
		iId = id;
	}

	public int getIndex() {
		return iIndex;
	}

	public void setIndex(int index) {
		iIndex = index;
	}

	/**
	 * Adds one on each call, once for each barrier listed before this step's id.
	 */
	public void setCount() {
		iCount++;
	}

	/**
	 * For example, id 7 with 2 barriers before it gives car index 5. The count restarts at 0, so a
	 * second call leaves the id unchanged.
	 */
	public void resetId() {
		iId -= iCount;
		iCount = 0;
	}
}
