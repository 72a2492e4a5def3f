package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.utils.Tools;

/**
 * The cook: the menu, the customer being served and which appliances are promised to seated
 * customers.
 */
public class Player {
    /**
     * Each dish is its steps in order. 3 pot, 4 pan, 5 blender, 6 cutting board (the Timer
     * appliance + 3); 7..17 ingredients. Every dish needs exactly one of pot, pan or blender, so
     * three seats never wait on each other: pan dishes 0-4, blender 5-9, pot soups 10-15.
     */
    static int[][] DISHES = {
            {7, 4},
            {8, 9, 4},
            {10, 6, 4},
            {11, 7, 4},
            {12, 6, 13, 4},
            {14, 5},
            {15, 16, 5},
            {14, 6, 5},
            {17, 15, 5},
            {16, 6, 17, 5},
            {9, 3},
            {10, 6, 3},
            {8, 12, 3},
            {13, 6, 3},
            {11, 9, 3},
            {12, 6, 10, 3},
    };

    Customer customer;      //the one being served; the others are dimmed
    boolean[] applianceUsed = new boolean[4];   //pot, pan, blender, cutting board

    /**
     * Picks a dish for a free pot, pan or blender, and one that needs the cutting board only if
     * the board is free, then reserves them. A free slot always exists, since at most two other
     * seated customers hold one.
     */
    int[] getDishToOrder() {
        int slot, dish;
        do {
            slot = MathUtils.random(2);
        } while (applianceUsed[slot]);
        do {
            dish = MathUtils.random(DISHES.length - 1);
        } while (!Tools.arrayContainsValue(DISHES[dish], slot + 3)
                || applianceUsed[3] && Tools.arrayContainsValue(DISHES[dish], 6));
        boolean cut = Tools.arrayContainsValue(DISHES[dish], 6);
        applianceUsed[slot] = true;
        if (cut) applianceUsed[3] = true;
        return new int[]{dish, slot, cut ? 1 : 0};
    }
}
