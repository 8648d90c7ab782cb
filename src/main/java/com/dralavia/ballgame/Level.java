package com.dralavia.ballgame;

/**
 * One board: its cell table, width rows of height cells each.
 */
public class Level {

	public int[][] level;
	public int width;
	public int height;
	
	public Level(int[][] level, int width, int height) {
		this.level = level;
		this.width = width;
		this.height = height;
	}
	
}
