/*
 * Drives a wall-following creature on the block grid: evaluate picks its next direction from which
 * of the four neighbouring cells can be walked over, and animate picks its sprite frame. evaluate
 * first tries the ANG_MINUS90 turn to keep an unwalkable cell beside it, and otherwise falls back
 * to DIRECTION_DECISIONS. walkTimer is shared by the walking and death cycles.
 */
package Rabbit.Entities;

import Rabbit.Playing;

public class Harmadillo extends Entity {

    private static final int SPEED = 87;
    private static final int WALK_SPEED = 100;
    private static final int DEATH_SPEED = 75;
    // Indexed by the blocked-side bitmask, then by the current direction
    private static final byte[][] DIRECTION_DECISIONS = {
        {2, 1, 2, 3, 4},
        {2, 2, 2, 2, 4},
        {3, 1, 3, 3, 3},
        {3, 4, 3, 3, 3},
        {4, 4, 2, 4, 4},
        {4, 4, 2, 4, 4},
        {4, 4, 1, 4, 4},
        {4, 4, 4, 4, 4},
        {1, 1, 1, 3, 1},
        {2, 2, 2, 2, 3},
        {1, 1, 1, 3, 1},
        {3, 3, 3, 3, 3},
        {1, 1, 1, 2, 1},
        {2, 2, 2, 2, 2},
        {1, 1, 1, 1, 1},
        {0, 0, 0, 0, 0}
    };
    private int walkTimer = 0;
    int faceDir = MOVING_LEFT;

    public Harmadillo(int x, int y) {
        super(x, y, SPEED, Background.IMG_HARMADILLO);
    }

    @Override
    public int evaluate(int time, Playing playing) {
        Background background = playing.getBackground();
        // Bits 1, 2, 4 and 8 mark the y-1, x+1, y+1 and x-1 neighbours as not walkable. For
        // example, a wall only at x+1 with dir 1 gives DIRECTION_DECISIONS[2][1] = 1, and all four
        // blocked gives row 15, which is 0 for every direction.
        byte blocked = 0;
        if (!Background.canEntityWalkOver(background.getBlockAt(ix, iy - 1))) {
            blocked |= 1;
        }
        if (!Background.canEntityWalkOver(background.getBlockAt(ix + 1, iy))) {
            blocked |= 2;
        }
        if (!Background.canEntityWalkOver(background.getBlockAt(ix, iy + 1))) {
            blocked |= 4;
        }
        if (!Background.canEntityWalkOver(background.getBlockAt(ix - 1, iy))) {
            blocked |= 8;
        }

        // Takes the rotated direction only if that side is open and the AHEADL cell for it is not
        // walkable, so the creature turns to keep hugging a wall.
        int rotDir = rotDir(dir, ANG_MINUS90);
        if ((blocked & 1 << (rotDir - 1)) == 0 && !Background.canEntityWalkOver(background.getBlockAt(ix + AHEADL_X[rotDir], iy + AHEADL_Y[rotDir]))) {
            return rotDir;
        }
        return DIRECTION_DECISIONS[blocked][dir];
    }

    @Override
    public int animate(int elapsed, Playing playing) {
        int baseFrame = Background.IMG_HARMADILLO;
        int frame;
        if (dead) {
            // The death cycle shows frame offsets 0, 2, 4 and 6 over 300 time units.
            walkTimer = (walkTimer + elapsed) % (4 * DEATH_SPEED);
            frame = baseFrame + (walkTimer / DEATH_SPEED) * 2;
        } else {
            if (dir != MOVING_NONE) {
                walkTimer = (walkTimer + elapsed) % (2 * WALK_SPEED);
                faceDir = dir;
            }
            // There are two frames per direction. walkTimer stops while dir is MOVING_NONE, so the
            // last facing and frame hold; for example, walkTimer 150 adds 1.
            frame = baseFrame + (faceDir - MOVING_UP) * 2 + (walkTimer / WALK_SPEED);
        }
        return frame;
    }
}
