/*
 * Lists, for each colorable item type, the item indices that accept a color.
 */
package com.fenlavex.utils.shop;

public class Colored {
    public static final int[] SHIRT = {};
    public static final int[] HAT = {1,2,3,4,7,11};
    public static final int[] GLASSES = {};
    public static final int[] BEARD = {0,1,2,3,4,5,6,7,8,9,10,11,12,13};
}
