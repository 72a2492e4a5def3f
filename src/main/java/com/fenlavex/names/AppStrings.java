/*
 * Gathers constant display and link strings for the app. Most share texts are built at class
 * initialization by concatenating PetName and PetType, so editing those two constants changes
 * every message derived from them.
 */
package com.fenlavex.names;

public class AppStrings {
	public static final String PetName = "Oliver";
	public static final String PetType = "Cat";
	/**
	 * Reuses the pet name unchanged, so the title reads "Oliver".
	 */
	public static final String notif_title = PetName;

	/*
	First part is link to Play Store only without category:
	http://play.google.com/store/apps/details?id=your package
	market://details?id=the.package.name
	 */

	public static final String gameWeb = "http://play.google.com/store/apps/details?id=com.fenlavex.cat";
	/**
	 * The market scheme opens the store app directly, while gameWeb is the browser form of the
	 * same package page.
	 */
	public static final String gameMarket = "market://details?id=com.fenlavex.cat";
	public static final String facebook = "https://social.example/pages/sample-page";
	
	public static final String share_prompt = "Share your "+PetName+"!";
	public static final String share_title = "Here's a picture of my "+PetName+"!";
	/**
	 * The text ends with a trailing space: "... Oliver the Virtual Cat! ".
	 */
	public static final String share_description = "You can also get your own cute pet by downloading "+PetName+" the Virtual "+PetType+"! ";
	public static final String share_pic_title = "My "+PetName+" Drawing";
	public static final String share_pic_description = "I made this beautiful drawing with "+PetName+" the Virtual "+PetType+"!";
	public static final String gift_title = "Gift for your " + PetName + "!";
	public static final String gift_description = "Can you find it? ;)";
}
