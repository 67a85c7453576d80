package com.jaldenor.unblockmycar.dataitem;

/**
 * One move that undo can take back: the car's id, its pixel destination and its grid position
 * (column for a horizontal car, row for a vertical one) from before the move.
 */
public class UndoItem {
	private int iId;
	private float fDestination;
	/**
	 * Column for a horizontal car, row for a vertical one; it is restored together with
	 * fDestination on undo.
	 */
	private int iPosition;

	public int getId() {
		return iId;
	}

	public void setId(int id) {
		iId = id;
	}

	public float getDestination() {
		return fDestination;
	}

	public void setDestination(float destination) {
		fDestination = destination;
	}

	public int getPosition() {
		return iPosition;
	}

	public void setPosition(int position) {
		iPosition = position;
	}
}
