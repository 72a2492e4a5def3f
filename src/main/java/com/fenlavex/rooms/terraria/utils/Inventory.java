/*
 * Keeps a 42-slot item grid keyed by slot index. Slots 0–5 form a hotbar that is always drawn, and
 * the rest appear only while the grid is open. Items enter through add, which stacks onto an
 * existing entry of the same category and type or takes the lowest free slot, and leave through
 * consumeItem or the trash area. While the grid is open, a libGDX gesture detector handles
 * tap-to-select-then-swap and long-press dragging, and update resolves the drag once the touch
 * lifts. Touch positions come from the shared Terraria fields x and y, and contents persist to its
 * preferences as comma-separated entries.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Main;
import com.fenlavex.rooms.terraria.screens.Terraria;

import java.util.HashMap;

public class Inventory {

    Terraria terraria;
    TerrariaAssets a;
    Main m;
    BitmapFont font;
    float delta;

    /**
     * Trash area in screen units, left of the slot grid (which starts at x=220), so one touch can
     * never hit a slot and the trash at once.
     */
    Rectangle trashRect = new Rectangle(46,140, 130, 190);
    /**
     * 60x60 slot rectangles, six per row, with index = row*6 + column; row 0 is the hotbar at y=0,
     * and rows 1–6 step down from y=400 to y=100.
     */
    Rectangle[] inventoryBounds = new Rectangle[7*6];
    /**
     * Keyed by slot index; each Item's own slot field must equal its key, which the swap and move
     * methods keep in step.
     */
    HashMap<Integer, Item> inventory = new HashMap<>();

    public boolean active;
    /**
     * firstItemToSwap is the item picked by a first tap and waiting for a second; dragingItem is
     * the long-pressed item until the touch is released.
     */
    Item firstItemToSwap, dragingItem;

    public static final int MATS_MADE = 12;

    static int[] GRASS_TILES;
    static int[] FLOATING_GRASS_TILES;
    static boolean tilesShifted;
    /**
     * Each row is a cycle of tile ids an item can step through; the rows are the same array
     * objects as GRASS_TILES and FLOATING_GRASS_TILES, so changing one changes both.
     */
    static int[][] CHANGEABLE_TILES = {
            GRASS_TILES = new int[]{0,1,2,3,4,5,6,7,8,9,10,11,12},
            FLOATING_GRASS_TILES = new int[]{19,20,21,22}
    };

    public Inventory(Terraria terraria){
        this.terraria = terraria;
        a = terraria.a;
        m = terraria.m;
        font = terraria.g.a.font;

        // The arrays are static, so the tilesShifted guard applies the shift once per class load
        // rather than once per Inventory; afterwards grass ids are 1–13 and floating grass ids are
        // 20–23.
        for(int i=0;i< CHANGEABLE_TILES.length && !tilesShifted;i++){
            for(int j=0;j<CHANGEABLE_TILES[i].length;j++){
                // shift every changeable tile id up by one
                CHANGEABLE_TILES[i][j]++;
            }
        }
        tilesShifted = true;

        int slot =0;
        // gestureAdapter's field initializer runs before the constructor body, so it is already
        // set here; the detector gets a 20-unit tap square, a 0.4s tap interval, a 0.5s long press
        // and a 0.15s fling delay.
        detector = new GestureDetector(20f, .4f, .5f, .15f, gestureAdapter);
        for(int j=0;j< 7;j++){
            for(int i=0;i< 6;i++){
                // Example: slot 7 is j=1, i=1, giving x=280, y=400; slot 41 is j=6, i=5, giving
                // x=520, y=100.
                inventoryBounds[slot++] = new Rectangle(220+60*i, j==0?0:400-60*(j-1), 60, 60);
            }
        }
    }

    GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter(){
        @Override
        public boolean tap(float x, float y, int count, int button){
            // A move takes two taps: the first on a filled slot selects it, and the second swaps
            // with another filled slot or moves into an empty one, then clears the selection. A
            // second tap on the same slot swaps the item with itself, so it stays put.
            for(int i=0;i<inventoryBounds.length;i++){
                if(inventoryBounds[i].contains(terraria.x, terraria.y)){ // a slot was tapped
                    if(inventory.containsKey(i)){ // the slot holds an item
                        if(firstItemToSwap == null){ // no item selected yet, select this one
                            firstItemToSwap = inventory.get(i);
                        } else {// swap check - I have already tapped an item space, so now I will swap spaces
                            Item secondItemToSwap = inventory.get(i);
                            swapInventorySlots(firstItemToSwap, secondItemToSwap);
                            firstItemToSwap = null;
                        }
                    } else { //there isnt an item at this slot but we have an item to swap, move the first item to this slot
                        if(firstItemToSwap != null) {
                            changeInventorySlot(firstItemToSwap, i);
                            firstItemToSwap = null;
                        }
                    }
                }
            }

            // Slots and trash don't overlap, so this only deletes a selection left over from an
            // earlier tap.
            if(firstItemToSwap != null){// delete check
                if(trashRect.contains(terraria.x, terraria.y)) deleteItem(firstItemToSwap);
            }
            return false;
        }

        @Override
        public boolean longPress(float x, float y){
            // A long press cancels any pending tap selection and hides the item in its slot, so
            // only the copy drawn at the touch point is visible.
            for(int i=0;i<inventoryBounds.length;i++){
                if(inventoryBounds[i].contains(terraria.x, terraria.y)){ // a slot was long pressed
                    if(inventory.containsKey(i)) { // the slot holds an item, start dragging it
                        firstItemToSwap = null; // destory this incase it holds an old value
                        dragingItem = inventory.get(i);
                        dragingItem.hidden = true; // hide me while I am being dragged
                    }
                }
            }
            return false;
        }
    };
    GestureDetector detector;

    public void saveData(){
        // Entries go under keys terrariaInventory0 to size-1 in map iteration order; each entry
        // stores its slot, so the order doesn't matter, and leftover higher keys are ignored
        // because loadData reads only size entries.
        terraria.prefs.putInteger("terrariaInventorySize", inventory.size());
        int i=0;
        for(HashMap.Entry<Integer, Item> entry : inventory.entrySet()){
            Item item = entry.getValue();
            terraria.prefs.putString("terrariaInventory"+i, item.category+","+item.type+","+item.slot+","+item.quantity);
            i++;
        }
    }

    public void loadData(){
        // getInteger gives 0 for a missing key, so nothing loads on a first run.
        for(int i=0;i<terraria.prefs.getInteger("terrariaInventorySize");i++){
            String[] info = terraria.prefs.getString("terrariaInventory"+i).split(",");
            int slot = Integer.parseInt(info[2]);
            // An entry like "MAT,3,7,12" becomes 12 of material 3 in slot 7; fromSave=true skips
            // the loot ghost.
            Item item = new Item(Category.valueOf(info[0]), Integer.parseInt(info[1]), slot, true);
            item.quantity = Integer.parseInt(info[3]);

            inventory.put(slot, item);
        }
    }

    public void postConstruct(){
        // Building items reads terraria.crafting and a.map, so both must be set before this runs.
        loadData();
    }

    public void update(float delta){
        // Stored for drawInventoryOverlay, which takes no delta.
        this.delta = delta;

        if(terraria.crafting.active) return;

        updateDragingItemResolution();

        // While the grid is open, touches go to the gesture detector, so hotbar picking works only
        // while it is closed.
        if(active) return;

        if(!terraria.justTouched) return;
        // Only hotbar slots can set the item to place, and MAT items are skipped. possibleTiles
        // becomes the cycle row holding the item's type, or null.
        for(int i=0;i<6;i++){
            if(inventoryBounds[i].contains(terraria.x, terraria.y)){
                if(inventory.containsKey(i)){
                    if(inventory.get(i).category == Category.MAT) continue;
                    terraria.placingItem = inventory.get(i);
                    terraria.possibleTiles = checkIfChangeableTile(terraria.placingItem.type);
                }
            }
        }

    }

    /**
     * Returns the shared row itself, compared against the already shifted ids.
     */
    private int[] checkIfChangeableTile(int type){
        for(int i=0;i< CHANGEABLE_TILES.length;i++){
            for(int j=0;j<CHANGEABLE_TILES[i].length;j++){
                if(type == CHANGEABLE_TILES[i][j]) return CHANGEABLE_TILES[i];
            }
        }
        return null;
    }

    private void updateDragingItemResolution(){
        // Waits until the touch is released; the drop point is the last touch position.
        if(dragingItem == null || terraria.isTouched) return;

        for(int i=0;i<inventoryBounds.length;i++){
            if(inventoryBounds[i].contains(terraria.x, terraria.y)){
                // Dropping onto the item's own slot swaps it with itself, so nothing moves.
                if(inventory.containsKey(i)){ // swap check - there is an item at this spot and its swap time
                    Item secondItemToSwap = inventory.get(i);
                    swapInventorySlots(dragingItem, secondItemToSwap);
                } else { // no item at the spot, move it here if its open
                    changeInventorySlot(dragingItem, i);
                }
            }
        }

        // deleteItem clears dragingItem, so the unhide step below is skipped for a trashed item.
        if(trashRect.contains(terraria.x, terraria.y)) deleteItem(dragingItem);

        if(dragingItem != null) {
            dragingItem.hidden = false;
            dragingItem = null;
        }
    }

    public void add(Category category, int type){

        Crafting.Craftable craftable = null;
        // Multi-tile pieces are all stored under the craftable's first tile type, so they stack
        // together.
        if(category == Category.TILE) craftable = terraria.crafting.isItemMultiTile(type);
        int tileType = craftable != null ? craftable.tileTypes[0] : type;

        Item item = get(category, tileType);
        if(item != null){ // item already exists in the stack
            item.quantity++;
            item.onLooted();
            return;
        }

        int freeSlot = getFirstFreeSlot(category);

        // 999 is getFirstFreeSlot's full sentinel; the item is dropped with only a console
        // message.
        if(freeSlot == 999) {
            System.out.println("Inventory full!");
            return;
        }
        // fromSave=false makes the constructor add a loot ghost, as the stacking branch does.
        Item inventoryItem = new Item(category, tileType, freeSlot, false);
        inventory.put(freeSlot, inventoryItem);
    }

    private int getFirstFreeSlot(Category category){
        // Category is not checked; the lowest free index wins, so the hotbar fills first.
        for(int i=0;i<inventoryBounds.length;i++){
            if(!inventory.containsKey(i)) return i;
        }
        return 999; // no free slot left
    }

    public Item get(Category category, int type){
        for(HashMap.Entry<Integer, Item> entry : inventory.entrySet()){
            Item item = entry.getValue();
            if(item.category == category && item.type == type) return item;
        }
        return null;
    }

    public void retrieve(int index){

    }

    public void toggle(boolean active){
        this.active = active;
        if(active) Gdx.input.setInputProcessor(detector);
        else firstItemToSwap = null;
    }

    void swapInventorySlots(Item firstItem, Item secondItem){
        // The map is rewritten using the old slot values before the fields are exchanged. Example:
        // first at 3, second at 10 gives map 3→second, 10→first, then first.slot=10,
        // second.slot=3.
        inventory.remove(firstItem.slot);
        inventory.remove(secondItem.slot);
        inventory.put(firstItem.slot, secondItem);
        inventory.put(secondItem.slot, firstItem);

        int tempSlot = firstItem.slot;
        firstItem.slot = secondItem.slot;
        secondItem.slot = tempSlot;
    }

    void changeInventorySlot(Item item, int newSlot){
        // Callers pass only an empty slot, so newSlot never equals item.slot and the remove clears
        // just the old key.
        inventory.put(newSlot, item);
        inventory.remove(item.slot);
        item.slot = newSlot;
    }

    public void deleteItem(Item item){
        // Both references are cleared so a removed item can't be swapped or dragged afterwards.
        inventory.remove(item.slot);
        firstItemToSwap = null;
        dragingItem = null;
    }

    public void consumeItem(Item item){
        item.quantity--;
        if(item.quantity <= 0) deleteItem(item);
    }

    public void consumeItem(Category category, int type){
        Item item = null;
        // item is reset on every non-matching pass, so it is null after the loop when nothing
        // matched.
        for(HashMap.Entry<Integer, Item> entry : inventory.entrySet()){
            item = entry.getValue();
            if(item.category == category && item.type == type) break;
            item = null;
        }
        if(item == null) return;
        item.quantity--;
        if(item.quantity <= 0) deleteItem(item);
    }

    public enum Category {
        TILE, CRAFTED, MAT
    }

    boolean activeSlot(int slot){
        // A slot is highlighted when it holds the tap-selected item or the item being placed.
        return (firstItemToSwap != null && slot == firstItemToSwap.slot) || (terraria.placingItem != null && terraria.placingItem.slot == slot);
    }

    public class Item {
        public int type, slot, quantity;
        Category category;
        /**
         * Both entries are used only by two-piece multi-tile items; the others use entry 0.
         */
        public TextureRegion[] textures = new TextureRegion[2];
        float textureScale;
        boolean hidden;

        public boolean multiTile;
        public boolean vertical;
        public int[] tileTypes;

        /**
         * Pending floating loot indicators; each add or stack increment queues one.
         */
        Array<Ghost> ghosts = new Array<>();

        Item(Category category, int type, int slot, boolean fromSave){
            this.category = category;
            this.type = type;
            this.slot = slot;

            quantity = 1;

            if(category == Category.TILE) {
                // A tile's icon comes from the map tile set by id. A multi-tile item takes the
                // craftable's whole texture array at a smaller 0.4 scale so both pieces fit in a
                // slot.
                textures[0] = a.map.getTileSets().getTile(type).getTextureRegion();
                textureScale = .6f;
                Crafting.Craftable craftable = terraria.crafting.isItemMultiTile(type);
                if(craftable != null) {
                    multiTile = true;
                    textureScale = .4f;
                    textures = craftable.textures;
                    tileTypes = craftable.tileTypes;
                    vertical = craftable.vertical;
                }
            } else if(category == Category.MAT){
                textures[0] = a.matR[type];
                textureScale = .9f;
            }

            if(!fromSave) onLooted();
        }

        void renderGhosts(float delta){
            // Iterates backwards so removeIndex doesn't skip the next ghost; a ghost lasts about
            // one second because alpha starts at 1 and drops by delta.
            for(int i=ghosts.size-1; i >= 0;i--){
                Ghost ghost = ghosts.get(i);
                ghost.render(delta);
                if(ghost.alpha <= 0) ghosts.removeIndex(i);
            }
        }

        public void incrementItemType(int[] possibleSequence){
            // A type not in the sequence leaves index 0, so it becomes the second entry. Example
            // with grass 1–13: type 13 is at index 12, index 13 wraps to 0, and the new type is 1.
            int index = 0;
            for(int i=0;i<possibleSequence.length;i++){
                if(type == possibleSequence[i]) {
                    index = i;
                    break;
                }
            }
            index++;
            if(index >= possibleSequence.length) index = 0;
            type = possibleSequence[index];
            textures[0] = a.map.getTileSets().getTile(type).getTextureRegion();
        }

        void draw(){
            if(hidden) return;

            // Slots 6 and up belong to the hidden part of the grid while it is closed.
            if(slot >= 6 && !active) return;

            // draw inventory item
            float x = inventoryBounds[slot].x + inventoryBounds[slot].width/2;
            float y = inventoryBounds[slot].y + inventoryBounds[slot].height/2;
            drawTexture(x+0, y+0, 1f);

            // The count is drawn only for stacks, right-aligned in a 60-wide box ending at x+25.
            if(quantity <= 1) return;

            font.getData().setScale(.25f);
            font.draw(terraria.b, ""+quantity, x-35, y-8, 60, Align.right, false);
        }

        void drawTexture(float x, float y, float alpha){
            if(!multiTile) m.drawTexture(textures[0], x, y, textureScale * alpha);
            else if (tileTypes.length == 2){
                if(vertical){
                    m.drawTexture(textures[0], x, y - 35 * textureScale * alpha, textureScale * alpha);
                    m.drawTexture(textures[1], x, y + 35 * textureScale * alpha, textureScale * alpha);
                } else {
                    m.drawTexture(textures[0], x - 35 * textureScale * alpha, y, textureScale * alpha);
                    m.drawTexture(textures[1], x + 35 * textureScale * alpha, y, textureScale * alpha);
                }
            }
        }

        public void onLooted(){
            ghosts.add(new Ghost());
        }

        class Ghost {
            float yPos, alpha;
            Ghost(){
                // Starts 50 units below the inventory toggle and rises 40 units per second.
                yPos = terraria.inventoryToggle.y-50;
                alpha = 1;
            }

            void render(float delta){
                yPos += delta * 40;
                alpha -= delta;
                // Opacity fades from 1 to 0.5. The value is also passed, times 1.1, as the scale
                // factor, so the ghost shrinks as well: alpha 0.4 gives opacity 0.7 and a factor
                // of 0.77.
                float opacity = alpha * .5f + .5f;
                terraria.b.setColor(1,1,1,opacity);
                drawTexture(terraria.inventoryToggle.x, yPos, opacity * 1.1f);
                // Reset so later batch draws aren't tinted.
                terraria.b.setColor(Color.WHITE);
            }
        }
    }

    public void draw(){
        // Darkens the screen by 30% behind the open grid.
        if(active) m.drawOverlay(Color.BLACK, .3f);

        for(int i=0;i<inventoryBounds.length;i++){
            // Backpack slot frames, like their items, show only while the grid is open.
            if(i >= 6 && !active) continue;
            terraria.m.drawTexture(activeSlot(i) ? a.inventorySlotSelectedR : a.inventorySlotR, inventoryBounds[i].x + inventoryBounds[i].width/2, inventoryBounds[i].y + inventoryBounds[i].height/2);
        }
        if(active)m.drawTexture(a.trashR, trashRect.x + trashRect.width/2, trashRect.y + trashRect.height/2);

        for (HashMap.Entry<Integer, Item> entry : inventory.entrySet()) {
            entry.getValue().draw();
        }

        // The dragged copy is drawn 70 units above the touch point, with multi-tile pieces offset
        // by 35*textureScale.
        if(dragingItem != null){
            if(dragingItem.multiTile){
                if(dragingItem.vertical) {
                    m.drawTexture(dragingItem.textures[0], terraria.x, terraria.y - 35 * dragingItem.textureScale + 70, dragingItem.textureScale, 0);
                    m.drawTexture(dragingItem.textures[1], terraria.x, terraria.y + 35 * dragingItem.textureScale + 70, dragingItem.textureScale, 0);
                } else {
                    m.drawTexture(dragingItem.textures[0], terraria.x - 35 * dragingItem.textureScale, terraria.y + 70, dragingItem.textureScale, 0);
                    m.drawTexture(dragingItem.textures[1], terraria.x + 35 * dragingItem.textureScale, terraria.y + 70, dragingItem.textureScale, 0);
                }
            }
            else m.drawTexture(dragingItem.textures[0], terraria.x, terraria.y + 70, dragingItem.textureScale, 0);

        }
    }

    // floating loot indicators of every item
    public void drawInventoryOverlay(){
        // Uses the delta stored by the last update call.
        for (HashMap.Entry<Integer, Item> entry : inventory.entrySet()) {
            entry.getValue().renderGhosts(delta);
        }
    }
}
