/*
 * A gift placed in one of three rooms, whose active state and room are kept in preferences.
 * Tapping it in its room opens it once and picks a reward: a card, a sticker or coins. It then
 * plays the matching animation and goes inactive when that animation's length has passed. A
 * "spawn_coins" event from the animation spawns ten coins at the reward bone and adds 100 coins to
 * the game. The coins keep updating and drawing after the gift is gone.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Bone;
import com.fenlavex.cat.Game;
import com.fenlavex.interfaces.SpineListener;

public class Gift extends BaseClass {

    SpineObject gift;
    Bone rewardBone;
    CoinManager coinManager;
    public Circle bounds = new Circle();

    public boolean active, opened;
    public int room;
    /**
     * Indexed by room 0 to 2, so room 1 places the gift at (314, 169).
     */
    float[] roomLocX = {74.0f, 314.0f, 371.0f}, roomLocY = {183.0f, 169.0f, 300.0f};

    float posX, posY, duration, timer;

    SpineListener listener = new SpineListener() {
        @Override
        public void onEvent(String type) {
            if (type.equals("spawn_coins")) {
                // The coins start at the gift's position plus the reward bone's position.
                coinManager.addCoins(10, gift.getX() + rewardBone.getWorldX(),
                        gift.getY() + rewardBone.getWorldY(), 1.0f);
                g.addCoins(100);
            }
        }
    };

    public Gift(Game g) {
        super(g);

        gift = new SpineObject(g, a.giftD, "idle");
        gift.setSize(0.70f);
        gift.setListener(listener);

        rewardBone = gift.getSkel().findBone("Reward");
        coinManager = new CoinManager(g);

        // Missing keys read as false and 0, so the first run has no gift, in room 0.
        active = prefs.getBoolean("giftActive");
        room = prefs.getInteger("giftRoom");

        if (active) {
            setLocation();
        }
    }

    /**
     * Only puts the values; flushing is left to the caller.
     */
    public void saveData() {
        prefs.putBoolean("giftActive", active);
        prefs.putInteger("giftRoom", room);
    }

    public void activate() {
        if (!active) {
            active = true;
            // random(2) is inclusive, so the room is 0, 1 or 2.
            room = MathUtils.random(2);
            setLocation();
        }
    }

    /**
     * Clearing opened lets a newly placed gift be tapped. The bounds are a circle of radius 45
     * around the spot.
     */
    void setLocation() {
        opened = false;
        posX = roomLocX[room];
        posY = roomLocY[room];

        bounds.set(posX, posY, 45);
    }

    public void onTap(int r) {
        // A second tap does nothing because opened is already set.
        if (active && room == r && !opened) {
            opened = true;
            g.playSound(a.openGiftS);

            int rand = MathUtils.random(2);

            // Reroll rewards the player can no longer obtain
            while ((!g.cards.canObtainMoreCards() && rand == 0)
                    || (!g.stickers.canObtainMoreStickers() && rand == 1)) {
                rand = MathUtils.random(2);
            }

            // Cards and stickers raise a counter here. The coin reward comes from the animation
            // event instead.
            if (rand == 0) {
                gift.setAnimation("win_cards", false);
                duration = gift.getAnimationDuration("win_cards");
                g.cards.cardsAvailable ++;
            } else if (rand == 1) {
                gift.setAnimation("win_stickers", false);
                duration = gift.getAnimationDuration("win_stickers");
                g.stickers.stickersAvailable ++;
            } else if (rand == 2) {
                gift.setAnimation("win_coin", false);
                duration = gift.getAnimationDuration("win_coin");
            }
        }
    }

    public void update(float delta) {
        this.delta = delta;

        // Stops updating once the gift is gone, all coins are done and the animation has finished.
        if (!active && coinManager.isComplete() && gift.isComplete()) {
            return;
        }

        // Counts down from the chosen animation's length. At 0 the gift turns inactive while its
        // coins keep moving.
        if (duration > 0) {
            duration -= delta;
            if (duration <= 0) {
                onGiftRemoved();
            }
        }

        coinManager.update(delta);
        gift.update(delta);
    }

    private void onGiftRemoved() {
        active = false;
    }

    public void draw(int r, float x) {
        // Draws while the gift is active or coins are still flying, and only in the gift's room. x
        // shifts both the coins and the gift horizontally.
        if (active || !coinManager.isComplete()) {
            if (room == r) {

                coinManager.draw(x, 0);

                if (gift.active()) {
                    gift.setPosition(posX + x, posY);
                    gift.draw();
                }
            }
        }
    }
}
