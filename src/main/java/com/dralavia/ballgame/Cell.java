/*
 * Holds a cell's picture number and opened flag as public mutable fields.
 */
package com.dralavia.ballgame;

public class Cell {

	public int pictureNum;
	public boolean opened;
	
	public Cell(int pictureNum, boolean opened) {
		this.pictureNum = pictureNum;
		this.opened = opened;
	}
	
}
