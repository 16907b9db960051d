/*
 * A line segment held as two Vector2 endpoints that can be translated together.
 */
package com.zalmemex.turnbased.warsteps.utils;

import com.badlogic.gdx.math.Vector2;

public class MyLine {
	
	Vector2 start;
	Vector2 end;
	
	/**
	 * Endpoints stay null until set, so calling move before then throws NullPointerException.
	 */
	public MyLine() {
		
	}
	
	/**
	 * Stores the given vectors themselves, so move also shifts the caller's vectors.
	 */
	public MyLine(Vector2 start, Vector2 end) {
		this.start = start;
		this.end = end;
	}
	
	public MyLine(float startX, float startY, float endX, float endY) {
		start = new Vector2(startX, startY);
		end = new Vector2(endX, endY);
	}
	
	public void setStart(Vector2 start) {
		this.start = start; 
	}
	
	public void setEnd(Vector2 end) {
		this.end = end;
	}
	
	public void move(float dx, float dy) {
		start.x += dx;
		start.y += dy;
		
		end.x +=dx;
		end.y += dy;
	}
	
	public Vector2 getStart() {
		return start;
	}
	
	public Vector2 getEnd() {
		return end;
	}
}
