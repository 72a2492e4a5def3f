/*
 * Connects shop item-type codes to the pet's and aquarium's current fields on the shared game
 * object. It also holds fixed outlines and mouth circles for six pet sizes. The equip checks and
 * index getters read those fields, and setItemColor writes the pet's color fields. Each clothing
 * method uses the same numbering, 0 to 5, and each aquarium method uses 0 to 3. Unknown codes give
 * false, 0 or null, or do nothing, depending on the method.
 */
package com.fenlavex.utils.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.fenlavex.cat.Game;
import com.fenlavex.utils.BaseClass;

public class Helper extends BaseClass{
    /**
     * Each array is flat x,y vertex pairs, and the outlines grow taller from size 0 to size 5.
     */
    public static Polygon PET_SIZE_0 = new Polygon(new float[]{211,199, 262,200, 272,228, 264,255, 270,293, 202,298, 215,251});
    public static Polygon PET_SIZE_1 = new Polygon(new float[]{211,200, 268,200, 281,233, 271,315, 197,312, 199,233});
    public static Polygon PET_SIZE_2 = new Polygon(new float[]{205,199, 272,199, 286,243, 289,336, 191,331, 195,237});
    public static Polygon PET_SIZE_3 = new Polygon(new float[]{199,199, 274,201, 291,251, 288,349, 190,350, 188,253});
    public static Polygon PET_SIZE_4 = new Polygon(new float[]{199,199, 280,199, 300,260, 283,295, 300,343, 237,379, 177,336, 190,291, 180,251});
    public static Polygon PET_SIZE_5 = new Polygon(new float[]{194,291, 189,248, 199,203, 228,200, 230,225, 247,224, 256,202, 286,202, 283,243, 285,293, 310,311, 289,405, 236,416, 182,391, 173,306});

    /**
     * Every circle shares x 240 and radius 45. Its y rises from 260 to 319 as the pet size grows.
     */
    public static Circle MOUTH_BOUNDS_0 = new Circle(240, 260, 45);
    public static Circle MOUTH_BOUNDS_1 = new Circle(240, 273, 45);
    public static Circle MOUTH_BOUNDS_2 = new Circle(240, 283, 45);
    public static Circle MOUTH_BOUNDS_3 = new Circle(240, 297, 45);
    public static Circle MOUTH_BOUNDS_4 = new Circle(240, 307, 45);
    public static Circle MOUTH_BOUNDS_5 = new Circle(240, 319, 45);

    /**
     * Indexed by pet size 0–5, so MOUTH_BOUNDS[s] and PET_BOUNDS[s] describe the same size.
     */
    public static Circle[] MOUTH_BOUNDS = {MOUTH_BOUNDS_0, MOUTH_BOUNDS_1, MOUTH_BOUNDS_2, MOUTH_BOUNDS_3, MOUTH_BOUNDS_4, MOUTH_BOUNDS_5};
    public static Polygon[] PET_BOUNDS = {PET_SIZE_0, PET_SIZE_1, PET_SIZE_2, PET_SIZE_3, PET_SIZE_4, PET_SIZE_5};

    public Helper(Game game){
        super(game);
    }

    /**
     * Shirt, hat, glasses and beard count only when their visible flag is set, so a hidden item at
     * the same index returns false. Pupils and skin have no such flag, so an index match is
     * enough.
     */
    public boolean isItemEquipped(int type, int index) {
        switch (type){
            case 0: // shirt
                return g.pet.shirt == index && g.pet.shirtVisible;
            case 1: // hat
                return g.pet.hat == index && g.pet.hatVisible;
            case 2: // glasses
                return g.pet.glasses == index && g.pet.glassesVisible;
            case 3: // pupils
                return g.pet.pupils == index;
            case 4: // skin
                return g.pet.skin == index;
            case 5: // beard
                return g.pet.beard == index && g.pet.beardVisible;
            default:
                    return false;
        }
    }

    /**
     * Returns null for pupils, skin and unknown codes, so callers must check for it. Shirt and
     * glasses return empty arrays, meaning none of their items take a color.
     */
    public int[] getColoredItemsArray(int itemType){
        switch (itemType){
            case 0: // shirt
                return Colored.SHIRT;
            case 1: // hat
                return Colored.HAT;
            case 2: // glasses
                return Colored.GLASSES;
            case 5: // beard
                return Colored.BEARD;
            default:
                return null;
        }
    }

    /**
     * Only codes 0, 1, 2 and 5 have a color field; other codes leave the pet unchanged. The Color
     * reference itself is stored, so later changes to that object show on the pet.
     */
    public void setItemColor(int itemType, Color color) {
        switch (itemType){
            case 0: // shirt
                g.pet.shirtColor = color;
                break;
            case 1: // hat
                g.pet.hatColor = color;
                break;
            case 2: // glasses
                g.pet.glassesColor = color;
                break;
            case 5: // beard
                g.pet.beardColor = color;
                break;
        }
    }

    /**
     * An unknown code returns 0, which looks the same as item index 0.
     */
    public int getMoyItemIndex(int itemType) {
        switch (itemType){
            case 0: // shirt
                return g.pet.shirt;
            case 1: // hat
                return g.pet.hat;
            case 2: // glasses
                return g.pet.glasses;
            case 3: // pupils
                return g.pet.pupils;
            case 4: // skin
                return g.pet.skin;
            case 5: // beard
                return g.pet.beard;
        }

        return 0;
    }

    /**
     * Unknown codes return 0, the same as index 0.
     */
    public int getAquariumIndex(int itemType) {
        switch (itemType){
            case 0: // left decoration
                return g.aquarium.left;
            case 1: // right decoration
                return g.aquarium.right;
            case 2: // sand
                return g.aquarium.sand;
            case 3: // fish type
                return g.aquarium.shopFishType;
        }

        return 0;
    }

    /**
     * Fish type (code 3) has no case here, so it always reports false, though getAquariumIndex
     * returns it.
     */
    public boolean isAquariumItemEquipped(int itemType, int index) {
        switch (itemType){
            case 0: // left decoration
                return g.aquarium.left == index;
            case 1: // right decoration
                return g.aquarium.right == index;
            case 2: // sand
                return g.aquarium.sand == index;
            default:
                return false;
        }
    }
}
