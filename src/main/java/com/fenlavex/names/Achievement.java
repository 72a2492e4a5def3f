/*
 * Holds fixed string keys that serve as achievement identifiers, one per achievement. Each value
 * is the prefix ACHIEVEMENT_ID_ followed by the achievement's name in upper case.
 */
package com.fenlavex.names;

public class Achievement {
	
	public static final String adopt = 		"ACHIEVEMENT_ID_ADOPT";
	public static final String clean = 		"ACHIEVEMENT_ID_CLEAN";
	public static final String money = 		"ACHIEVEMENT_ID_MONEY";
	public static final String cooking = 	"ACHIEVEMENT_ID_COOKING";
	public static final String evolution = 	"ACHIEVEMENT_ID_EVOLUTION";
	public static final String feeder = 	"ACHIEVEMENT_ID_FEEDER";
	public static final String fish = 		"ACHIEVEMENT_ID_FISH";
	public static final String gamer = 		"ACHIEVEMENT_ID_GAMER";
	public static final String multiplayer ="ACHIEVEMENT_ID_MULTIPLAYER";
	public static final String clothing = 	"ACHIEVEMENT_ID_CLOTHING";
	/**
	 * The key spells the name with underscores between words, as PIMP_CAR.
	 */
	public static final String pimpCar = 	"ACHIEVEMENT_ID_PIMP_CAR";
	public static final String garden = 	"ACHIEVEMENT_ID_GARDEN";
	public static final String sleep = 		"ACHIEVEMENT_ID_SLEEP";
	/**
	 * Same pattern, with the level number kept in the key.
	 */
	public static final String lvl5 = 	    "ACHIEVEMENT_ID_LVL5";
}
