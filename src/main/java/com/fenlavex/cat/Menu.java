/*
 * Drives the main-room radial menu and the apps window. update copies the frame's delta, touch
 * flag and touch position, then handleInput sends a tap either to the open apps window (close
 * button, icon launch, category strip) or to the menu toggle and its fanned-out buttons. Two
 * Tweenable values hold the animation state: menuTween drives the button fan-out in draw and gates
 * button taps above 0.8, while appWindowTween fades and scales the window in drawAppWindow.
 * toggleAppsWindow flips appWindowOpen only in its tween's completion callback, and
 * appWindowTweening blocks further toggles until then.
 */
package com.fenlavex.cat;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Menu extends BaseClass {
    enum CATEGORY {CASUAL, ACTION, VEHICLE, PUZZLE, ROOM}
    /**
     * Each order array lists ids used as indices into an icon texture array; gameOrder is indexed
     * by category ordinal for the first four categories, while ROOM uses roomOrder directly.
     */
    public static final int[]
    casualOrder = {37,4,38,1,21,18,10,8,11,15,32,0,30,52},
    actionOrder = {35,3,40,25,28,12,43,31,29,42,36,50,53},
    vehicleOrder = {6,19,13,16,23,48,24,27,46,45,17,2,33,51},
    puzzleOrder = {26,5,34,39,49,41,47,14,44,20,7,9,22},
    roomOrder = {18,17,16,15,3,5,2,1,4,6,0,7,14,9,13,11,12,10,8,19,20},
    gameOrder[] = {casualOrder, actionOrder, vehicleOrder, puzzleOrder};
    /**
     * Ids listed here get the "new" badge in drawAppWindow; GAMES_NEW serves all four game
     * categories and ROOMS_NEW the room category.
     */
    static final int[] GAMES_NEW = {52,53,20}, ROOMS_NEW = {20};
    /**
     * Menu buttons zigzag by this amount to the right and left of x 418.
     */
    static float BTN_OFFSET = 21;
    public float delta;
    public boolean appWindowOpen, openingMenu;
    ShapeRenderer renderer = new ShapeRenderer();
    TextureRegion[] appIconsR;
    private float x, y;
    private boolean justTouched, tweenActive, appWindowTweening;
    /**
     * appOrder and NEWS are always swapped together with appIconsR when the category changes.
     */
    int[] appOrder = casualOrder, NEWS = GAMES_NEW;
    Menu.CATEGORY category = CATEGORY.CASUAL;
    /**
     * appIconBounds gets its 100 circles in the instance initializer below; only the first
     * appOrder.length of them are hit-tested and drawn.
     */
    Circle menuBounds = new Circle(416, 84,50),
    closeAppWindowBounds = new Circle(445,765,35),
    menuBtnBounds[] = new Circle[]{
            new Circle(418+BTN_OFFSET,180,40), // shop
            new Circle(418-BTN_OFFSET,260,40), // closet
            new Circle(418+BTN_OFFSET,340,40), // apps
            new Circle(418-BTN_OFFSET,420,40), // settings
    },
    // game icon bounds
    appIconBounds[] = new Circle[100];
    
    Vector2 start = new Vector2(), end = new Vector2();
    Tweenable menuTween = new Tweenable(), appWindowTween = new Tweenable();

    {
        float iconX = 60, iconY = 135;
        // The flag is read before it flips, so it describes the row just finished: after a
        // four-icon row the next row starts at x 120 and holds three icons.
        boolean rowOfThree = false; // true is 3 objects on a row, otherwise 4
        for (int i = 0, inRow = 0; i < appIconBounds.length; i++) {
            // Trace: slots 0 to 3 sit at x 60, 180, 300, 420 on y 135; slot 4 wraps to x 120, y
            // 230 and fills 120, 240, 360; slot 7 wraps back to x 60, y 325, so rows alternate
            // four and three icons, with three-icon rows shifted 60 to centre them.
            if (i > 0 && inRow % (rowOfThree ? 3 : 4) == 0) {
                iconX = 60 + (rowOfThree ? 0 : 60);
                iconY += 95;
                rowOfThree = !rowOfThree;
                inRow = 0;
            }
            appIconBounds[i] = new Circle(iconX, iconY, 46);
            iconX += 120;
            inRow ++;
        }
    }
    public Menu(Game game){
        super(game);
    }

    public void update(float delta) {
        // The frame delta is taken from the game object, not from the parameter.
        this.delta  = g.delta;
        this.justTouched = m.justTouched;
        this.x = m.x;
        this.y = m.y;

        handleInput();
    }

    boolean inputDisabled() {
        // && binds tighter than ||, so tweenActive only blocks input while menuTween is still
        // below 0.8.
        return g.appTransition.active() || tweenActive && menuTween.getValue() < 0.8f
                || g.mainRoomShop.active || g.mainRoomShop.tweenActive || g.mainRoom.changingRoom
                || g.mainRoom.kitchen.fridgeActive() || g.mainRoom.bathroom.washerActive();
    }


    void handleInput() {
        if (inputDisabled()) return; // room shop or smth is open

        // The back key is accepted only while g.backInputT is below zero; setting it to 0.5 stops
        // a held key from repeating.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
            g.backInputT = 0.5f;
            if (appWindowOpen) {
                toggleAppsWindow();
            }
        }

        // Everything below reacts only to the frame in which a touch began.
        if (!justTouched) return;

        if (appWindowOpen){
            // app window buttons
            if (closeAppWindowBounds.contains(x, y)) {
                toggleAppsWindow();
                g.playSound(a.menuButtonS);
            }
            // open game or room
            for (int loop = 0; loop < appOrder.length; loop++) {
                // The slot index maps to an app id through appOrder, so the same circle launches
                // different apps per category.
                if (appIconBounds[loop].contains(x, y)){
                    g.playSound(a.menuButton1S);
                    if (category == CATEGORY.ROOM) g.appLoader.loadRoom(appOrder[loop]);
                    else g.appLoader.loadGame(appOrder[loop]);
                }

            }
            // set category
            if (y < 72) {
                // The strip is split into 96-pixel columns: x 250 gives floor 2, VEHICLE, and x
                // 470 gives 4, ROOM, the clamp keeping any x past 480 on ROOM. The left ordinal is
                // read before the assignment, so the sound plays only when the category actually
                // changes.
                if (category.ordinal() != (category = CATEGORY.values()[Math.min(4, MathUtils.floor(x / 96))])
                        .ordinal()) g.playSound(a.menuButtonS);
                // Textures, order and badge list must change as a set, or appOrder ids would index
                // the wrong texture array.
                if (category == CATEGORY.ROOM) {
                    appIconsR = a.roomIconR;
                    appOrder = roomOrder;
                    NEWS = ROOMS_NEW;
                } else {
                    appIconsR = a.gameIconR;
                    appOrder = gameOrder[category.ordinal()];
                    NEWS = GAMES_NEW;
                }
            }
            // While the window is open, taps never reach the menu handling below.
            return;
        }

        // menu
        if (menuBounds.contains(x, y)) toggleMenu();

        // menu button bounds
        if (menuTween.getValue() > 0.8f && ! appWindowOpen) {
            // Buttons accept taps only once the fan-out has passed 80 percent.
            for (int loop = 0; loop < menuBtnBounds.length; loop++) {
                if (menuBtnBounds[loop].contains(x, y)) {
                    switch (loop){
                        case 0:
                            openShop(); // shop
                            break;
                        case 1: // closet
                            g.playSound(a.menuButtonS);
                            // appToLoad must be set before the transition starts so the transition
                            // has a target.
                            g.appToLoad = g.closet;
                            g.appTransition.start(Game.MAIN_TO_APP);
                            break;
                        case 2: // apps
                            g.playSound(a.menuButtonS);
                            toggleAppsWindow();
                            break;
                        case 3: // settings
                            toggleMenu();
                            g.toggleMenuWindow(g.settingsTween, Assets.SETTINGS);
                            break;
                        case 4: // IAP
                            toggleMenu();
                            g.toggleMenuWindow(g.iapTween, Assets.IAP);
                            break;
                    }

                }
            }
        }
    }

    /**
     * Closes the menu, shows the room shop and toggles stats, then clears the input processor so
     * no processor receives events while the shop is up.
     */
    private void openShop() {
        toggleMenu();
        g.mainRoomShop.toggle();
        g.stats.toggle();
        Gdx.input.setInputProcessor(null);
    }

    public void toggleMenu() {
        openingMenu = !openingMenu;
        // The tween starts from the current value, so reversing mid-animation continues from where
        // the menu is; the full run takes one second.
        Tween.to(menuTween, 0, 1).target(openingMenu ? 1 : 0).ease(TweenEquations.easeOutCubic).start(m.tweenManager);
        g.playSound(a.menuButtonS);
    }
    private void toggleAppsWindow() {
        if (appWindowTweening) return;
        appWindowTweening = true; // ignore toggles while tweening
        Gdx.input.setInputProcessor(null);
        // Opening hides banners, toggles the menu, coins and stats, and defaults the icons to
        // games on first use.
        if (!appWindowOpen) {
            com.showBanners(false);
            toggleMenu();
            g.toggleCoins();
            g.stats.toggle();
            if (appIconsR == null) appIconsR = a.gameIconR; // default to games
        }
        // appWindowOpen is read here before the callback flips it; closing starts at once, while
        // opening waits 0.5 s so the menu's own tween gets going first.
        Tween.to(appWindowTween, 0, 0.5f).target(appWindowOpen ? 0: 1).
                delay(appWindowOpen ? 0 : 0.5f).ease(TweenEquations.easeOutCubic).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                // On closing, the callback reverses the opening steps and hands input back to the
                // main room.
                if (type == COMPLETE) {
                    appWindowTweening = false;
                    appWindowOpen = !appWindowOpen;
                    if (!appWindowOpen) {
                        com.showBanners(true);
                        g.mainRoom.setInputProcessor();
                        g.stats.toggle();
                        g.toggleCoins();
                    }
                }
            }
        }).start(m.tweenManager);
    }

    public void draw() {
        int loop = menuBtnBounds.length - 1;
        for (; loop >= 0; loop--) {
            // menuTween is cut into equal segments, one per button. With four buttons and tween
            // 0.6, button 2 has startT 0.5 and completion 0.4: it sits 40 percent of the way from
            // button 1 toward its own spot, at scale 0.4 and 144 degrees, while buttons 0 and 1
            // are at 1 and button 3 at 0.
            float tween =menuTween.getValue(), segment = 1f / menuBtnBounds.length, startT = loop * segment, endT = startT + segment,
            completionPercent = tween >= startT && tween <= endT ? (tween - startT) / segment : (tween > endT ? 1 : 0),
            startX = loop == 0 ? 418 : menuBtnBounds[loop-1].x, startY = loop == 0 ? 84 : menuBtnBounds[loop-1].y,
            endX = startX + (menuBtnBounds[loop].x - startX) * completionPercent,
            endY = startY + (menuBtnBounds[loop].y - startY) * completionPercent;

            drawConnectingLines(startX, startY, endX, endY, completionPercent);
            m.drawTexture(a.menuButtonR[loop], endX, endY - g.stats.tweenY, completionPercent, completionPercent * 360 + 0);
        }
        // The scale dips to 0.8 at tween 0.5, where sin 90 is 1, and returns to 1 at both ends.
        m.drawTexture(a.menuOpenR, 418, 84 - g.stats.tweenY, 1 - MathUtils.sinDeg(menuTween.getValue() * 180) * 0.2f,
                menuTween.getValue() * 360);
        if (menuTween.getValue() > 0) {
            // The close icon fades in with the tween on top of the open icon, turned a further -90
            // degrees.
            b.setColor(1, 1, 1, menuTween.getValue());
            m.drawTexture(a.menuCloseR, 418, 84 - g.stats.tweenY, 1 - MathUtils.sinDeg(menuTween.getValue() * 180) * 0.2f,
                    -90 + menuTween.getValue() * 360);
            b.setColor(Color.WHITE);
        }
    }
    private void drawConnectingLines(float x1, float y1, float x2, float y2, float tween){
        start.set(x1, y1 - g.stats.tweenY);
        end.set(x2,y2 - g.stats.tweenY);

        // The shape renderer cannot draw inside an active batch, so the batch is ended and
        // restarted around it; the 480 by 800 projection matches the sprite coordinates.
        b.end();
        renderer.getProjectionMatrix().setToOrtho2D(0,0,480,800);
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(Color.BLACK);

        // Line thickness grows with the button's completion, up to 4.
        renderer.rectLine(start, end, tween * 4);

        renderer.end();
        b.begin();
    }
    public void drawAppWindow() {
        // Nothing is drawn once the window tween is back at zero.
        if (appWindowTween.getValue() <= 0) {
            return;
        }
        m.drawOverlay(Color.BLACK, appWindowTween.getValue() * 0.7f);

        for (int loop = 0; loop < appOrder.length; loop++) {
            float appX = appIconBounds[loop].x, appY = appIconBounds[loop].y;
            // Icons scale with the tween up to 0.85 of their size.
            m.drawTexture(appIconsR[appOrder[loop]], appX, appY, appWindowTween.getValue() * 0.85f, 0);
            if (loop < appOrder.length && Tools.arrayContainsValue(NEWS, appOrder[loop]) ) {
                m.drawTexture(a.newR, appX + 35,appY -25, appWindowTween.getValue() * 0.85f, 0);
            }
        }
        // The strip slides up from y -h to 0; the highlight is top-aligned with it and placed at
        // ordinal times 96, the same columns the tap test uses.
        b.draw(a.appCategoriesR, 0, -a.h(a.appCategoriesR) + a.h(a.appCategoriesR) * appWindowTween.getValue());
        b.draw(a.appCategoriesHighlightR, category.ordinal() * 96, a.h(a.appCategoriesR) * appWindowTween.getValue() - a.h(a.appCategoriesHighlightR));

        m.drawTexture(a.button_exitR, closeAppWindowBounds.x, closeAppWindowBounds.y, appWindowTween.getValue(), 0);
    }
    
    /**
     * Closes the menu in 0.5 s without sound and leaves the apps window alone.
     */
    public void forceCloseMenu() {
        tweenActive = openingMenu = false;
        Tween.to(menuTween, 0, 0.5f).target(0).ease(TweenEquations.easeOutCubic).start(m.tweenManager);
    }

    public boolean open() {
        // Stays true while the menu is closing, until the tween reaches exactly zero.
        return menuTween.getValue() > 0;
    }
}
