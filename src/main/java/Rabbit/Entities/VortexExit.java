/*
 * Animates an exit that completes the level once the player is able to rescue and then reaches it.
 * advance runs the frame timer and moves state from 0 to 1. collide moves state from 1 to 2 when
 * the player's fixed-point position lies within one cell on both axes.
 */
package Rabbit.Entities;

import Rabbit.Playing;

public class VortexExit extends AnimatedBlock {

    private static final int ANIM_SPEED = 100;
    private int timer = 0, state = 0;
    private boolean shadowRemoved = true;

    public VortexExit(int x, int y) {
        super(x, y, Background.IMG_ARCHIE, 0);
        setDisplayColour(0x448833);
    }

    @Override
    public void activation(Playing playing) {
        setFlags(COLLIDE);
        super.activation(playing);
    }

    @Override
    public void advance(int deltaTime, Playing playing) {
        Gromit player = playing.getPlayer();
        // In state 0 the animation runs only after the tool is collected. States 1 and 2 scale the
        // timer by the state, so state 2 animates twice as fast.
        if (state == 0) {
            if (player.getToolCollected()) {
                timer += deltaTime;
            }
            if (playing.getPlayer().canRescueArchie()) {
                state = 1;
            }
        } else {
            timer += deltaTime * state;
        }
        // Wrapping at 500 keeps frame offsets 0 to 4; the remainder is dropped rather than carried
        // over.
        if (timer >= 5 * ANIM_SPEED) {
            timer = 0;
        }
        byte frame = (byte) (Background.IMG_ARCHIE + timer / ANIM_SPEED);
        if (frame != shape) {
            changed = true;
            shape = frame;
        }
        super.advance(deltaTime, playing);
    }

    @Override
    public void collide(Playing playing) {
        if (state == 1) {
            Gromit player = playing.getPlayer();
            int posX = player.getPosX();
            int posY = player.getPosY();
            int dx = posX - (ix << 16);
            int dy = posY - (iy << 16);
            if (dx >= -65536 && dx <= 65536 && dy >= -65536 && dy <= 65536) {
                playing.levelComplete(true);
                // Moving to state 2 stops further collisions from completing the level again.
                state = 2;
            }
        }
    }
}
