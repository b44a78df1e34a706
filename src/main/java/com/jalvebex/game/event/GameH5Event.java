/*
 * An event pairing a type code, TYPE_ONE or TYPE_TWO, with an integer value.
 */
package com.jalvebex.game.event;

public class GameH5Event {
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;

	public int type;
	public int value;

	public GameH5Event(int type, int value){
		this.type = type;
		this.value = value;
	}
}
