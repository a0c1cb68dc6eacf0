/*
 * Two int codes, 0 and -1, marking whether a player image loaded.
 */
package com.soldatra.common;

public class EuroConstants {
	public final static int		PLAYER_IMAGE_LOADED			= 0;
	public final static int		PLAYER_IMAGE_NOT_LOADED		= -1;
}
