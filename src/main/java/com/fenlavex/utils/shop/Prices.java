package com.fenlavex.utils.shop;

/**
 * Static price tables; final fixes only each array reference, so any code can still change the
 * elements, and the grouped tables share those same arrays.
 */
public class Prices {
    // cloths
    public static final int[] SHIRT = {200, 200, -1, 500, 750, 800, 900, 1100, -1, 1300, 1500, -1, 1900, 0, 2300,
            2500, 2700, -1, 2900, 3000, 3000, -1, 3200, 3250, 3500, 4000, 4500, -1, 5500};
    /**
     * HAT holds 30 entries against SHIRT's 29, so an index valid for one clothing table may be out
     * of range for another.
     */
    public static final int[] HAT = {200, -1, 750, 900, 1200, 1300, 1450, -1, 1600, 1600, 1900, -1, 2200, 2200, 2400,
            2500, 2500, -1, 2750, 2750, 3000, -1, 3100, 3500, 4000, 4500, 5000, -1, 6000, 6500};
    public static final int[] GLASSES = {250, 750, -1, 1000, 1250, 1250, -1, 2500, 2500, 2500, 2700, -1, 3200};
    public static final int[] PUPILS = {0, -1, 500, 500, 750, 750, 1200, -1, 1500, 1500, 1500, -1, 1700, 1750, 1750, 2000, 2000, -1};
    public static final int[] SKIN = {0, -1, 5000, 6000};
    public static final int[] BEARD = {200, -1, 750, 750, 1000, 1250, 1250, -1, 1500, 1750, 1750, -1, 2250, 2500};
    /**
     * The outer index follows the listed order, so CLOTHES[1][2] is HAT[2], which is 750;
     * reordering this list shifts every lookup through CLOTHES.
     */
    public static final int[][] CLOTHES = {SHIRT, HAT, GLASSES, PUPILS, SKIN, BEARD};
    // pets
    public static final int[] FOOD = {65, 60, 50, 70, 55, 80, 60, 80, 80, 60, 90, 90, 60, 50, 80, 50, 55, 70, 50};
    // decorations
    // *** aquarium ***
    public static int[] FISH = {250, 300, 350, 750, 1250, 500, 2000, 2500, 3500};
    /**
     * The aquarium arrays are not final, so they can be reassigned; AQUARIUM keeps the arrays it
     * captured when the class was initialised.
     */
    public static int[] AQ_LEFT = {0, 250, 750, 500, 750, 1000, 1250, 1500, 1500, 1500}; // 10 items
    public static int[] AQ_RIGHT = {0, 250, 500, 1000, 750, 2000, 2000, 2500, 3000, 3250, 3250, 3250}; // 12 items
    public static int[] AQ_SAND = {0, 200, 350, 450, 450}; // 5 items
    /**
     * FISH is placed last even though it is declared first, so AQUARIUM[3][0] is FISH[0], which is
     * 250.
     */
    public static int[][] AQUARIUM = {AQ_LEFT, AQ_RIGHT, AQ_SAND, FISH};
    // *** Themes ***
    public static int[] OUTDOOR_THEME = {0, 2000, 5000, 10000, 15000};
    // *** main rooms ***
    public static final int[] KITCHEN_FLOOR = {1300, -1, 700, 600, 1600, 2500,
            3000, -1, 5000, 6000, -1, 8200, 0};
    public static final int[] KITCHEN_WALL = {1000, -1, 700, 1300, 1600, 2500,
            3000, -1, 5000, 6000, -1, 8200, 0};
    public static final int[] KITCHEN_LEFT = {800, -1, 500, 1100, 1400, 2100,
            2800, -1, 4200, 5000, 7500, -1, 0};
    public static final int[] KITCHEN_RIGHT = {300, -1, 500, 1100, 1400, 2100,
            2800, -1, 4200, 5000, -1, 8200, 0};
    public static final int[] BATHROOM_FLOOR = {1500, -1, 700, 1300, 1600, 2500,
            3000, -1, 4500, 5000, -1, 7000, 0};
    public static final int[] BATHROOM_WALL = {1500, 400, 700, -1, 1600, 2500,
            -1, 4000, 4500, 5000, 6000, -1, 0};
    public static final int[] BATHROOM_LEFT = {700, 300, -1, 1100, 1400, 2100,
            2800, -1, 3800, 5000, -1, 7000, 0};
    public static final int[] BATHROOM_RIGHT = {700, -1, 500, 1100, 1400, 2100,
            2800,  -1, 3800, 5000, 6000, -1, 0};
    /**
     * Bedroom tables hold 12 entries while kitchen and bathroom tables hold 13.
     */
    public static final int[] BEDROOM_WALL = {1000, -1, 700, 1300, 1600, 2500,
            3000, 3600, -1, 5200, 0, -1};
    public static final int[] BEDROOM_FLOOR = {1000, -1, 700, 1300, 1600, 2500,
            3000, -1, 4800, 5200, 0, -1};
    public static final int[] BEDROOM_LEFT = {800, 300, 500, -1, 1400, 2100,
            -1, 3400, 4800, 5200, 0, 6000};
    public static final int[] BEDROOM_RIGHT = {800, -1, 500, 1100, 1400, 2100,
            2800, 3400, -1, 5200, 0, 6000};
    /**
     * WALL comes before FLOOR here although FLOOR is declared first, so KITCHEN[0] is
     * KITCHEN_WALL.
     */
    public static final int[][] KITCHEN = {KITCHEN_WALL, KITCHEN_FLOOR,
            KITCHEN_LEFT, KITCHEN_RIGHT};
    public static final int[][] BATHROOM = {BATHROOM_WALL, BATHROOM_FLOOR,
            BATHROOM_LEFT, BATHROOM_RIGHT};
    public static final int[][] BEDROOM = {BEDROOM_WALL, BEDROOM_FLOOR,
            BEDROOM_LEFT, BEDROOM_RIGHT};
    /**
     * Lookups go room, then surface, then item: MAIN_ROOM[0][1][2] is KITCHEN_FLOOR[2], which is
     * 700.
     */
    public static final int[][][] MAIN_ROOM = {KITCHEN, BATHROOM, BEDROOM};

}
