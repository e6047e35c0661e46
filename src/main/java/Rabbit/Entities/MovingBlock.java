/*
 * Moves a box or crate cell by cell across the grid in 16.16 fixed-point coordinates until it
 * lands. activation removes it from the block grid and turns it into a rendered object. advance
 * then steps posX/posY each tick, and at each cell boundary it looks one cell further to decide
 * whether to keep sliding, settle back into the grid, or set off TNT. updatePos repaints and marks
 * squash damage under the block on every step.
 */
package Rabbit.Entities;

import Rabbit.Playing;
import Rabbit.RenderLayer;

class MovingBlock extends GameObject {

    private static final int SPEED_CRATE = 327;
    private static final int SPEED_BOX = 218;
    private boolean isBox;
    private int ix, iy, ixTo, iyTo;
    protected int posX, posY, dir, speed, shape;

    public MovingBlock(int ix, int iy, int dir, boolean isBox) {
        this.isBox = isBox;
        this.ix = ix;
        this.iy = iy;
        // Whole-cell indices go into the upper 16 bits; ixTo/iyTo is always the next cell along
        // dir.
        posX = ix << 16;
        posY = iy << 16;
        this.dir = dir;
        speed = isBox ? SPEED_BOX : SPEED_CRATE;
        shape = isBox ? Background.IMG_BOX : Background.IMG_CRATE;
        ixTo = ix + MOVE_X[dir];
        iyTo = iy + MOVE_Y[dir];
        setDisplayColour(isBox ? 0x9988FF : 0x2211BB);
    }

    @Override
    public void activation(Playing playing) {
        Background background = playing.getBackground();
        // The start cell becomes GROUND while the block travels as an object. The cell and its
        // right, lower and diagonal neighbours are invalidated so the area is repainted without
        // the block.
        background.setBlockAt(ix, iy, Background.GROUND);
        background.updateShadowReceiver(ix, iy);
        background.updateShadowCaster(ix, iy);
        RenderLayer render = playing.getRender();
        render.invalidateBlock(ix, iy);
        render.invalidateBlock(ix + 1, iy);
        render.invalidateBlock(ix, iy + 1);
        render.invalidateBlock(ix + 1, iy + 1);
        setFlags(RENDER);
        super.activation(playing);
    }

    private void updatePos(int posX, int posY, Playing playing) {
        RenderLayer render = playing.getRender();
        // The old position is invalidated before the update and the new one after it, so both the
        // vacated area and the covered area repaint.
        render.invalidatePos(this.posX, this.posY);
        this.posX = posX;
        this.posY = posY;
        render.invalidatePos(this.posX, this.posY);
        Background background = playing.getBackground();
        // Damage uses half-cell units (>> 15), so a block marks 2x2 entries, plus a third column
        // or row when it is off a half-cell boundary. For example, posX 0x1C000 gives cellX = 3 with
        // remainder 0x4000, so cellX + 2 is marked as well.
        int cellX = this.posX >> 15;
        int cellY = this.posY >> 15;
        background.setDamageAt(cellX, cellY, DAMAGE_SQUASH);
        background.setDamageAt(cellX + 1, cellY, DAMAGE_SQUASH);
        background.setDamageAt(cellX, cellY + 1, DAMAGE_SQUASH);
        background.setDamageAt(cellX + 1, cellY + 1, DAMAGE_SQUASH);
        if ((this.posX & 0x7fff) > 0) {
            background.setDamageAt(cellX + 2, cellY, DAMAGE_SQUASH);
            background.setDamageAt(cellX + 2, cellY + 1, DAMAGE_SQUASH);
        }
        if ((this.posY & 0x7fff) > 0) {
            background.setDamageAt(cellX, cellY + 2, DAMAGE_SQUASH);
            background.setDamageAt(cellX + 1, cellY + 2, DAMAGE_SQUASH);
        }
    }

    public void advance(int deltaTime, Playing playing) {
        // For example, a crate at speed 327 with deltaTime 20 moves 6540 units per tick, so it
        // passes one cell (65536) on the eleventh tick.
        int newPosX = posX + MOVE_X[dir] * speed * deltaTime;
        int newPosY = posY + MOVE_Y[dir] * speed * deltaTime;
        // Reached or passed the target cell along the direction of travel
        if (((ixTo << 16) - newPosX) * MOVE_X[dir] + ((iyTo << 16) - newPosY) * MOVE_Y[dir] <= 0) {
            // On arrival the next target cell is checked. When the block keeps sliding, the
            // overshoot in newPosX/newPosY is kept rather than snapped.
            ix = ixTo;
            ixTo = ix + MOVE_X[dir];
            iy = iyTo;
            iyTo = iy + MOVE_Y[dir];
            Background background = playing.getBackground();
            int blockAt = background.getBlockAt(ixTo, iyTo);
            // A crate facing TNT explodes there and stops on its current cell.
            if (!isBox && blockAt == Background.TNT) {
                setFlags(DEAD);
                playing.addObject(new BlockTransition(ix, iy, Background.IMG_CRATESMASH), true);
                playing.addObject(new Explosion(ixTo, iyTo, ix, iy), true);
                newPosX = ix << 16;
                newPosY = iy << 16;
            } else if (isBox || Background.isSolid(blockAt)) {
                background.setBlockAt(ix, iy, isBox ? Background.BOX : Background.CRATE);
                background.setBlockImageAt(ix, iy, 0, isBox ? Background.IMG_BOX : Background.IMG_CRATE);
                setFlags(DEAD);
                background.updateShadowCaster(ix, iy);
                RenderLayer render = playing.getRender();
                render.invalidateBlock(ix, iy);
                render.invalidateBlock(ix + 1, iy);
                render.invalidateBlock(ix, iy + 1);
                render.invalidateBlock(ix + 1, iy + 1);
                newPosX = ix << 16;
                newPosY = iy << 16;
            }
        }
        updatePos(newPosX, newPosY, playing);
    }

    @Override
    public void render(RenderLayer layer) {
        // Paints only while alive and only where its position was invalidated; a settled block is
        // left to the grid image set when it stopped.
        if ((getFlags() & DEAD) == 0 && layer.isPosInvalid(posX, posY)) {
            layer.paintImage(shape, posX, posY);
        }
    }
}
