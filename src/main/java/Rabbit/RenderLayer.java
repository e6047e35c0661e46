/*
 * Renders a tile-based level onto a MIDP canvas, along with an intro animation, a wipe transition,
 * a bottom HUD strip and a pause box. Positions are 16.16 fixed point in block units, where 65536
 * is one 16-pixel block. The level is drawn through a wrap-around back buffer that holds only the
 * blocks around the camera. Between beginFrame and endFrame, setCameraPosition moves the buffer
 * window and marks newly exposed blocks in per-row bitmasks, and doFrame hands this layer to the
 * background, every render object and the player. paintImage draws a tile into the buffer, and
 * isPosInvalid reports whether a position touches a marked block. paint copies the buffer to the
 * screen and returns early while a redraw is in progress; it checks that state under this object's
 * monitor.
 */
package Rabbit;

import Rabbit.Entities.Background;
import Rabbit.Entities.GameObject;
import Rabbit.Entities.Gromit;

import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RenderLayer
{
    /**
     * Tile edge in pixels. One block is also 65536 fixed-point units, so toPix and fromPix scale
     * by this value and shift by 16.
     */
    public final static int BLOCK_SIZE = 16;
    public final static int EDGE_SIZE = 8;

    private Image hud;
    public Image intro;
    private Image blocks;
    private Image chars;
    /**
     * Off-screen image of bufferWidth by bufferHeight blocks, used as a torus: level column
     * bufferLeftBlock sits at buffer column bufferWrapIX, and later columns wrap round to buffer
     * column 0.
     */
    private Image buffer;

    private Graphics graphics;

    /**
     * Level size in fixed-point block units, that is blocks times 65536.
     */
    private int levelSpanX;
    private int levelSpanY;

    private int canvasHeight;
    private int canvasWidth;

    /**
     * Visible canvas size in fixed-point block units; together with levelSpan it bounds the scroll
     * origin.
     */
    private int availScreenX;
    private int availScreenY;

    private int bufferHeight;
    private int bufferWidth;
    /**
     * Sub-block offset, in fixed point, of the scroll origin from the buffer's first block; paint
     * converts it to pixels.
     */
    private int bufferOriginX;
    private int bufferOriginY;

    /**
     * Last scroll origin used; when it changes, setCameraPosition sets screenChanged.
     */
    private int canvasOriginX;
    private int canvasOriginY;

    private int bufferLeftBlock;
    private int bufferTopBlock;
    /**
     * Buffer column (row) that holds bufferLeftBlock (bufferTopBlock). It stays within 0 to
     * bufferWidth-1 (bufferHeight-1) because it is only ever reset to 0 or taken modulo the buffer
     * size.
     */
    private int bufferWrapIX;
    private int bufferWrapIY;

    /**
     * Pixel offset of the level area inside the screen. It is nonzero when an axis does not scroll
     * and the level is centred.
     */
    private int borderPX;
    private int borderPY;

    /**
     * Height in pixels of the HUD strip at the bottom of the screen; zero means paint skips the
     * HUD.
     */
    private int innerBordBotPY;

    /**
     * Widths of black margins shown when the view reaches into the half-block apron past a level
     * edge that the scroll range allows. paint fills them and narrows the level clip by them.
     */
    private int extendedLevelEdgeLeftPX;
    private int extendedLevelEdgeRightPX;
    private int extendedLevelEdgeTopPY;
    private int extendedLevelEdgeBottomPY;

    /**
     * Set by setCameraPosition on scrolling axes so that the next paint refills the margins.
     */
    private boolean doNewLevelEdges;

    /**
     * Makes setCameraPosition recompute even when the camera has not moved, after the vertical
     * layout has changed.
     */
    private boolean backBufferOffsetsInvalid;
    private int prevCameraX;
    private int prevCameraY;
    /**
     * Screen pixel position of the camera point. The wipe shrinks toward it and the intro sprite
     * flies to it.
     */
    private int cameraPosPX;
    private int cameraPosPY;

    private boolean scrollX;
    private boolean scrollY;

    private int levelWidth;
    private int levelHeight;

    /**
     * Set when a block is invalidated or the view moves. endFrame repaints only when this is set,
     * the intro is running, or a repaint is forced.
     */
    private boolean screenChanged = false;
    private boolean firstFrame = true;

    /**
     * True between beginFrame and endFrame; paint skips drawing while it is set, so the buffer is
     * not shown while it is being rebuilt.
     */
    private volatile boolean redrawing = false;
    private volatile boolean initialised = false;
    private volatile boolean dead = false;

    /**
     * One long per level row, with bit n set when column n must be redrawn; a single long per row
     * is why levels are limited to 64 columns.
     */
    private long[] invalidBlocks;
    /**
     * One long per row marking the level blocks currently held in the buffer. Every invalidation
     * is ANDed with it, so blocks outside the buffer are not marked.
     */
    private long[] invalidMask;

    private GameMIDlet theMidlet;
    private GameThread cGameThread;
    private Playing theGame;

    private boolean fullScreen;

    /**
     * HUD state as last drawn. renderHUD compares against it to redraw only changed digits and to
     * blank items that have disappeared.
     */
    private boolean hudRabbitVisible = false;
    private boolean hudRabbitCountVisible = false;
    private int hudRabbitCountOnes = 0;
    private int hudRabbitCountTens = 0;

    private boolean hudCoinCountVisible = false;
    private int hudCoinCountOnes = 0;
    private int hudCoinCountTens = 0;

    private boolean hudTimeVisible = false;
    private int hudMinutes = 0;
    private int hudSecondsTens = 0;
    private int hudSecondsOnes = 0;
    private int hudTenths = 0;
    /**
     * Widest minute field drawn so far, in digits. It only grows until initBackBuffer resets it,
     * so stale leading positions get blanked.
     */
    private int hudMaxMinutes = 1;

    /**
     * Wipe state as a fraction of 65536: 65536 shows no level and 0 shows all of it; values in
     * between shrink the level clip by that proportion.
     */
    private int wipeProp = 65536;
    /**
     * Intro timeline on the same 0 to 65536 scale: the background sweep runs below 52428, the
     * world is drawn after 56797, and the falling sprite is drawn below 65536.
     */
    private int introTime = 0;
    /**
     * Intro sprite frames: one leading unused element, then records of five ints. Each record
     * gives the source x, y, width and height in the intro image, then the introTime at which
     * renderIntro replaces it with the next record.
     */
    private static final int introGraphicsAnim[] = {
            0, 0, 0, 76, 123, 0x1111,
            76, 0, 73, 123, 0x2222,
            149, 0, 66, 123, 0x3333,
            76, 0, 73, 123, 0x4444,
            0, 0, 76, 123, 0x5555,
            76, 0, 73, 123, 0x6666,
            149, 0, 66, 123, 0xb000,
            0, 123, 81, 120, 0xb888,
            81, 123, 60, 59, 0xc444,
            141, 123, 36, 37, 0xcccc,
            177, 123, 24, 24, 0xd333,
            201, 123, 14, 13, 0xffff
    };
    /**
     * Index of the element just before the current record; it advances by five.
     */
    private int introAnimPos = 0;
    /**
     * Cubic coefficients in 16.16 fixed point for the two intro flight segments, evaluated in
     * Horner form as ((A t + B) t + C) t + O. The first segment moves only vertically, so it has
     * no X terms.
     */
    private int bezFirstOY;
    private int bezFirstAY;
    private int bezFirstBY;
    private int bezFirstCY;
    private int bezSecondOX;
    private int bezSecondOY;
    private int bezSecondAX;
    private int bezSecondAY;
    private int bezSecondBX;
    private int bezSecondBY;
    private int bezSecondCX;
    private int bezSecondCY;
    /**
     * Intro target in screen pixels. It is -1 until renderIntro first copies cameraPosPX/PY, and
     * any change triggers a coefficient recompute.
     */
    private int bezDestPX = -1;
    private int bezDestPY = -1;

    /**
     * Keeps the game thread, its MIDlet and the game model; no images or buffers exist until
     * initBackBuffer runs.
     */
    public RenderLayer(GameThread theGameThread, Playing theGameUpdate)
    {
        cGameThread = theGameThread;
        theMidlet = theGameThread.cMidlet;
        theGame = theGameUpdate;
        fullScreen = true;
    }

    /**
     * Drops every image and array so they can be collected. Drawing needs initBackBuffer again
     * afterwards, which reloads the images because loadImages fills only null fields.
     */
    public final void closeDown()
    {
        hud = null;
        intro = null;
        blocks = null;
        chars = null;
        buffer = null;
        invalidBlocks = null;
        graphics = null;
        invalidMask = null;
    }

    /**
     * Resets the HUD cache, intro and wipe state for a new level, then sizes the back buffer and
     * the centring borders from the screen size. paint does nothing until this sets initialised.
     */
    public void initBackBuffer(int levelWidth, int levelHeight)
    {
        introTime = 0;
        wipeProp = 65536;
        hudRabbitVisible = false;
        hudRabbitCountVisible = false;
        hudRabbitCountOnes = 0;
        hudRabbitCountTens = 0;
        hudCoinCountVisible = false;
        hudCoinCountOnes = 0;
        hudCoinCountTens = 0;
        hudTimeVisible = false;
        hudMinutes = 0;
        hudSecondsTens = 0;
        hudSecondsOnes = 0;
        hudTenths = 0;
        hudMaxMinutes = 1;
        introAnimPos = 0;
        bezDestPX = -1;
        bezDestPY = -1;

        this.levelWidth = levelWidth;
        this.levelHeight = levelHeight;

        levelSpanX = levelWidth * 65536;
        levelSpanY = levelHeight * 65536;

        // Each row's invalid flags live in one long, so a wider level cannot be tracked.
        if (levelWidth > 64)
            throw new Error("Level too big");

        invalidBlocks = new long[levelHeight];
        invalidMask = new long[levelHeight];

        loadImages();

        canvasWidth = cGameThread.screenWidth;
        canvasHeight = cGameThread.screenHeight;

        final int fullCanvasWidth = canvasWidth;
        final int fullCanvasHeight = canvasHeight;

        availScreenX = fromPix(canvasWidth);
        availScreenY = fromPix(canvasHeight);

        scrollX = true;
        scrollY = true;

        // Enough whole blocks to cover the canvas, plus two spare blocks so the view can move
        // within the buffer before the buffer itself must move. For example, a 176-pixel canvas
        // gives (176+15)/16 = 11, plus 2 = 13.
        bufferWidth = (canvasWidth + BLOCK_SIZE - 1) / BLOCK_SIZE + 2;
        bufferHeight = (canvasHeight + BLOCK_SIZE - 1) / BLOCK_SIZE + 2;

        // The buffer never needs more blocks than the level has.
        if (bufferWidth > levelWidth)
            bufferWidth = levelWidth;
        if (bufferHeight > levelHeight)
            bufferHeight = levelHeight;

        // Both differences are zero here because the full sizes were just copied; the centring
        // below adds to these borders.
        borderPX = (fullCanvasWidth - canvasWidth) / 2;
        borderPY = (fullCanvasHeight - canvasHeight) / 2;

        // An axis where the level plus one spare block fits on screen does not scroll; the level
        // is centred and the canvas is shrunk to it. For example, 8 blocks (128 px) on a 176-pixel
        // width: 144 <= 176, so borderPX becomes 24 and canvasWidth becomes 128.
        if (levelWidth * BLOCK_SIZE + BLOCK_SIZE <= canvasWidth)
        {
            scrollX = false;
            borderPX += (canvasWidth - levelWidth * BLOCK_SIZE) / 2;
            canvasWidth = levelWidth * BLOCK_SIZE;
        }

        if (levelHeight * BLOCK_SIZE + BLOCK_SIZE <= canvasHeight)
        {
            scrollY = false;
            borderPY += (canvasHeight - levelHeight * BLOCK_SIZE) / 2;
            canvasHeight = levelHeight * BLOCK_SIZE;
        }

        innerBordBotPY = 0;
        extendedLevelEdgeLeftPX = 0;
        extendedLevelEdgeRightPX = 0;
        extendedLevelEdgeTopPY = 0;
        extendedLevelEdgeBottomPY = 0;

        // Sentinel values so setCameraPosition knows the buffer has not been placed yet.
        bufferLeftBlock = -1;
        bufferTopBlock = -1;

        // Makes the next paint draw the background and margins, and the next setCameraPosition
        // place and fully mark the buffer.
        firstFrame = true;
        doNewLevelEdges = true;
        backBufferOffsetsInvalid = true;

        RecreateBuffer();

        // initialised is written under the same monitor that paint uses to check it.
        synchronized (this)
        {
            initialised = true;
        }
    }

    /**
     * Replaces the back buffer with a new image of the current block size and points graphics at
     * it; the tiles held in the previous buffer are lost.
     */
    public void RecreateBuffer()
    {
        DestroyBuffer();

        // Guards against a zero-sized image, which createImage rejects.
        if (bufferWidth == 0)
            bufferWidth = 1;
        if (bufferHeight == 0)
            bufferHeight = 1;

        // DestroyBuffer has just cleared intro, so the image is fetched again while the intro
        // still needs it.
        if (!isIntroOver())
            intro = ImageBank.Get().GetImage("/gfx/Drop.png");

        buffer = Image.createImage(bufferWidth * BLOCK_SIZE, bufferHeight * BLOCK_SIZE);
        graphics = buffer.getGraphics();
    }

    /**
     * Releases the buffer and intro image and gives the collector a chance to reclaim them before
     * a new allocation.
     */
    public void DestroyBuffer()
    {
        buffer = null;
        graphics = null;
        intro = null;
        System.gc();
        Thread.yield();
    }

    /**
     * Full screen size from the game thread, unlike canvasWidth, which may have been shrunk to fit
     * the level.
     */
    public int getWidth()
    {
        return cGameThread.screenWidth;
    }

    public int getHeight()
    {
        return cGameThread.screenHeight;
    }

    /**
     * Converts fixed-point block units to pixels, truncating: 1.5 blocks (98304) gives 24.
     */
    private static final int toPix(int i)
    {
        return (i * BLOCK_SIZE) >> 16;
    }

    /**
     * Like toPix but rounds any fraction up: 16384 gives 4, while 16385 gives 5.
     */
    private static final int toPixRoundUp(int i)
    {
        return (i * BLOCK_SIZE + 65535) >> 16;
    }

    /**
     * Converts pixels to fixed-point block units: 176 pixels gives 720896, which is 11 blocks.
     */
    private static final int fromPix(int i)
    {
        return (i << 16) / BLOCK_SIZE;
    }

    private final boolean isIntroOver()
    {
        return introTime > 56797;
    }

    /**
     * Derives both intro curves from the screen size and bezDest. The first runs vertically from
     * half the first frame's height, so the sprite's top starts at the screen top, to the screen
     * centre, with both inner control points at a third of the height. The second runs from the
     * centre to bezDest. In each curve, A is the end point minus O, B and C, so t = 65536 lands
     * exactly on the end point.
     */
    private void calculateBezierCoefficients()
    {
        int cx = getWidth();
        int cy = getHeight();

        bezFirstOY = Vector2.inttofp(introGraphicsAnim[4] / 2);
        bezSecondOX = Vector2.inttofp(cx / 2);
        bezFirstCY = 3 * (Vector2.inttofp((cy * 2) / 6) - bezFirstOY);
        bezFirstBY = -bezFirstCY;
        bezSecondOY = Vector2.inttofp(cy / 2);
        bezFirstAY = bezSecondOY - bezFirstOY;
        bezSecondCX = 0;
        bezSecondCY = 3 * (Vector2.inttofp((cy * 2) / 3) - bezSecondOY);
        bezSecondBX = 3 * (Vector2.inttofp((cx + 8 * bezDestPX) / 10) - bezSecondOX);
        bezSecondBY = 3 * (Vector2.inttofp((cy + 8 * bezDestPY) / 10) - bezSecondOY) -
                bezSecondCY;
        bezSecondAX = Vector2.inttofp(bezDestPX) - bezSecondOX - bezSecondBX - bezSecondCX;
        bezSecondAY = Vector2.inttofp(bezDestPY) - bezSecondOY - bezSecondBY - bezSecondCY;
    }

    private void renderBG(final Graphics g)
    {
        // During the sweep, t falls from the screen height to minus the height as introTime goes
        // from 0 to 52428; at 26214 it is 0.
        if (introTime < 52428)
        {
            int cy = getHeight();
            int cx = getWidth();

            int t = cy - ((introTime * cy * 2) / 52428);
            int ch = cy / 16;

            // Walks 16 bands from top to bottom. Band 15 fills everything above its end, bands 14
            // to 0 are ch pixels high and darken as i falls, and anything below the last band is
            // black. At introTime 0 the first band already covers the screen, so the loop stops at
            // once.
            for (int i = 15; i >= 0; --i)
            {
                final int e = t + ch;
                if (e >= 0)
                {
                    if (i == 15)
                    {
                        g.setColor(0x7878B4);
                        g.fillRect(0, 0, cx, e);
                    }
                    else
                    {
                        g.setColor((i * 8 << 16) | (i * 8 << 8) | i * 12);
                        g.fillRect(0, t, cx, ch);
                    }
                }

                t = e;
                if (t >= cy)
                    break;
            }

            if (t < cy)
            {
                g.setColor(0x000000);
                g.fillRect(0, t, cx, cy - t);
            }
        }
        else
        {
            // After the sweep, the whole screen is cleared to black each paint.
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Draws one frame of the intro sprite, centred on a point moving along the two curves and
     * clipped to the frame's rectangle in the intro image.
     */
    private void renderIntro(final Graphics g)
    {
        // Recomputes the curves whenever the camera's screen position differs from the current
        // target, so the flight follows a camera that moves.
        if (cameraPosPX != bezDestPX || cameraPosPY != bezDestPY)
        {
            bezDestPX = cameraPosPX;
            bezDestPY = cameraPosPY;
            calculateBezierCoefficients();
        }

        // Advances at most one record per call, once introTime reaches the current record's switch
        // time.
        if (introTime >= introGraphicsAnim[introAnimPos + 5])
            introAnimPos += 5;

        int posX, posY, t;

        // Each curve takes half of the timeline, so t is doubled to span 0 to 65536 per half. For
        // example, introTime 16384 gives t 32768, the middle of the first fall.
        if (introTime < 32768)
        {
            t = introTime * 2;

            posX = bezSecondOX;
            posY = Vector2.fpmul(Vector2.fpmul(Vector2.fpmul(bezFirstAY, t) + bezFirstBY, t) + bezFirstCY, t) +
                    bezFirstOY;
        }
        else
        {
            t = (introTime - 32768) * 2;
            posX = Vector2.fpmul(Vector2.fpmul(Vector2.fpmul(bezSecondAX, t) + bezSecondBX, t) + bezSecondCX, t) +
                    bezSecondOX;
            posY = Vector2.fpmul(Vector2.fpmul(Vector2.fpmul(bezSecondAY, t) + bezSecondBY, t) + bezSecondCY, t) +
                    bezSecondOY;
        }

        int w, h;
        int o = 0;
        // Before introTime 40000 the sprite bobs: o falls and rises between 8 and 0 pixels over a
        // 16000 period.
        if (introTime < 40000)
            o = Math.abs((introTime % 16000) / 1000 - 8);

        int x = introGraphicsAnim[introAnimPos + 1];
        int y = introGraphicsAnim[introAnimPos + 2];
        w = introGraphicsAnim[introAnimPos + 3];
        h = introGraphicsAnim[introAnimPos + 4];

        int canvasX = Vector2.fptoint(posX) - (w / 2);
        int canvasY = Vector2.fptoint(posY) + o - (h / 2);

        // The clip exposes only the frame's w by h area, and the image is offset so the frame's
        // source corner lands at canvasX, canvasY.
        g.setClip(canvasX, canvasY, w, h);
        g.drawImage(intro, canvasX - x, canvasY - y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the bottom strip: the tools icon and count, the diamonds count and the timer, all cut
     * from the HUD image by clipping. With underlay true, the strip is cleared and every visible
     * item is drawn. With underlay false, only items whose visibility or digits changed since the
     * last call are drawn, or blanked in black. showFlash forces every item visible.
     */
    private void renderHUD(final Graphics g, final boolean underlay)
    {
        final boolean showFlash = theGame.getFlash();

        Gromit avatar = theGame.getPlayer();
        final int tools = avatar.getTools();
        final boolean toolCollected = avatar.getToolCollected();
        final int diamonds = avatar.getDiamonds();
        final boolean diamondCollected = avatar.getDiamondCollected();
        final int levelTime = avatar.getLevelTime();

        final int cy = getHeight();
        final int cx = getWidth();

        // Top edge of the HUD strip in screen pixels.
        final int borderY = cy - innerBordBotPY;

        final boolean rabbitImgVisible = tools > 0 || showFlash;
        // The tool count is hidden while toolCollected is set, unless the flash is on.
        final boolean rabbitCountVisible = (tools > 0 && !toolCollected) || showFlash;
        // Only two digits are kept, so 123 tools would show as 23.
        final int rabbitCountOnes = tools % 10;
        final int rabbitCountTens = (tools / 10) % 10;

        final boolean coinVisible = (!diamondCollected) || showFlash;
        final int coinOnes = diamonds % 10;
        final int coinTens = (diamonds / 10) % 10;

        final boolean timerVisible = (!diamondCollected) || showFlash;
        // levelTime is in milliseconds: 83450 gives 1 minute, seconds digits 2 and 3, and tenths
        // 4.
        final int minutes = levelTime / 60000;
        final int secTen = (levelTime / 1000 % 60) / 10;
        final int secOnes = (levelTime / 1000) % 10;
        final int tenths = (levelTime / 100) % 10;

        if (underlay)
        {
            g.setClip(0, borderY, cx, innerBordBotPY);
            g.setColor(0);
            g.fillRect(0, borderY, cx, innerBordBotPY);
            g.setColor(0xFFFFFF);
            g.drawLine(0, borderY, cx - 1, borderY);
        }

        g.setColor(0x000000);

        if (rabbitImgVisible)
        {
            // In incremental mode the icon is drawn only when it has just become visible.
            if (underlay || !hudRabbitVisible)
            {
                g.setClip(1, borderY + 2, 5, 6);
                // Icons and digits share one strip image; the negative x offset slides the wanted
                // cell under the clip.
                g.drawImage(hud, -40, borderY + 2, Graphics.LEFT | Graphics.TOP);
            }
        }
        else if (!underlay && hudRabbitVisible)
        {
            g.setClip(0, borderY, cx, innerBordBotPY);
            g.fillRect(1, borderY + 2, 5, 6);
        }

        if (rabbitCountVisible)
        {
            if (underlay || !hudRabbitCountVisible || hudRabbitCountTens != rabbitCountTens)
            {
                g.setClip(7, borderY + 2, 4, 6);
                // Digit glyphs sit 4 pixels apart starting at image x 0, so digit d is exposed by
                // drawing the image at the cell's x minus 4d.
                g.drawImage(hud, 7 - rabbitCountTens * 4, borderY + 2, Graphics.LEFT | Graphics.TOP);
            }

            if (underlay || !hudRabbitCountVisible || hudRabbitCountOnes != rabbitCountOnes)
            {
                g.setClip(12, borderY + 2, 4, 6);
                g.drawImage(hud, 12 - rabbitCountOnes * 4, borderY + 2, Graphics.LEFT | Graphics.TOP);
            }
        }
        else if (!underlay && hudRabbitCountVisible)
        {
            g.setClip(0, borderY, cx, innerBordBotPY);
            g.fillRect(7, borderY + 2, 9, 6);
        }

        if (underlay)
        {
            g.setClip(18, borderY + 2, 5, 6);
            g.drawImage(hud, -28, borderY + 2, Graphics.LEFT | Graphics.TOP);
        }

        if (coinVisible)
        {
            if (underlay || !hudCoinCountVisible || hudCoinCountTens != coinTens)
            {
                g.setClip(24, borderY + 2, 4, 6);
                g.drawImage(hud, 24 - coinTens * 4, borderY + 2, Graphics.LEFT | Graphics.TOP);
            }

            if (underlay || !hudCoinCountVisible || hudCoinCountOnes != coinOnes)
            {
                g.setClip(29, borderY + 2, 4, 6);
                g.drawImage(hud, 29 - coinOnes * 4, borderY + 2, Graphics.LEFT | Graphics.TOP);
            }
        }
        else if (!underlay && hudCoinCountVisible)
        {
            g.setClip(0, borderY, cx, innerBordBotPY);
            g.fillRect(24, borderY + 2, 9, 6);
        }

        if (timerVisible)
        {
            if (underlay || !hudTimeVisible || hudMinutes != minutes)
            {
                int ot = 0;
                int m = minutes;
                // Draws minute digits right to left, 5 pixels apart, ending left of the seconds; a
                // zero value still draws one 0. The loop continues while digits remain or until
                // the widest earlier field is covered, blanking positions the current value no
                // longer needs. For example, with hudMaxMinutes 2 and 9 minutes, the 9 is drawn
                // and the tens position is filled black.
                do
                {
                    if (m <= 0 && ot != 0)
                    {
                        g.setClip(0, borderY, cx, innerBordBotPY);
                        g.fillRect(cx - 24 - (ot * 5), borderY + 2, 4, 6);
                    }
                    else
                    {
                        g.setClip(cx - 24 - (ot * 5), borderY + 2, 4, 6);
                        g.drawImage(hud, cx - 24 - (ot * 5) - (m % 10) * 4, borderY + 2, Graphics.LEFT | Graphics.TOP);
                    }

                    m /= 10;
                    ++ot;
                }
                while (m > 0 || ot < hudMaxMinutes);

                // Remembers the widest field so later blanking covers it.
                if (ot > hudMaxMinutes)
                    hudMaxMinutes = ot;
            }

            // The two separator dots never change, so they are drawn only on a full draw or when
            // the timer reappears.
            if (underlay || !hudTimeVisible)
            {
                g.setClip(cx - 19, borderY + 2, 1, 6);
                g.drawImage(hud, cx - 19 - 40, borderY + 2, Graphics.LEFT | Graphics.TOP);

                g.setClip(cx - 7, borderY + 2, 1, 6);
                g.drawImage(hud, cx - 7 - 40, borderY + 2, Graphics.LEFT | Graphics.TOP);
            }

            if (underlay || !hudTimeVisible || hudSecondsTens != secTen)
            {
                g.setClip(cx - 17, borderY + 2, 4, 6);
                g.drawImage(hud, cx - 17 - secTen * 4, borderY + 2, Graphics.LEFT | Graphics.TOP);
            }

            if (underlay || !hudTimeVisible || hudSecondsOnes != secOnes)
            {
                g.setClip(cx - 12, borderY + 2, 4, 6);
                g.drawImage(hud, cx - 12 - secOnes * 4, borderY + 2, Graphics.LEFT | Graphics.TOP);
            }

            if (underlay || !hudTimeVisible || hudTenths != tenths)
            {
                g.setClip(cx - 5, borderY + 2, 4, 6);
                g.drawImage(hud, cx - 5 - tenths * 4, borderY + 2, Graphics.LEFT | Graphics.TOP);
            }
        }
        else if (!underlay && hudTimeVisible)
        {
            // Blanks the whole timer area, sized from the widest minute field seen.
            g.setClip(0, borderY, cx, innerBordBotPY);
            g.fillRect(cx - 19 - (hudMaxMinutes * 5), borderY + 2, (hudMaxMinutes * 5) + 18, 6);
        }

        // Saves what is now on screen for the next incremental call.
        hudRabbitVisible = rabbitImgVisible;
        hudRabbitCountVisible = rabbitCountVisible;
        hudRabbitCountOnes = rabbitCountOnes;
        hudRabbitCountTens = rabbitCountTens;
        hudCoinCountVisible = coinVisible;
        hudCoinCountOnes = coinOnes;
        hudCoinCountTens = coinTens;
        hudTimeVisible = timerVisible;
        hudMinutes = minutes;
        hudSecondsTens = secTen;
        hudSecondsOnes = secOnes;
        hudTenths = tenths;
    }

    /**
     * Canvas paint: draws the background when needed, then the level area from the back buffer
     * under the wipe or margin clip, then the intro sprite, the HUD and the pause box on top.
     */
    public void paint(final Graphics g)
    {
        // Read outside the lock. The background is redrawn on the first frame and on every wipe
        // frame, because the buffer then covers only the shrinking clip.
        boolean doPaintBkg = firstFrame || wipeProp > 0;

        synchronized (this)
        {
            // Nothing is drawn before initBackBuffer finishes or while a frame is being rebuilt.
            if (dead || !initialised || redrawing)
                return;

            if (doPaintBkg)
            {
                firstFrame = false;
                renderBG(g);
            }

            // Pixel size of the level area once the black margins are taken off.
            int dispX = canvasWidth - extendedLevelEdgeLeftPX - extendedLevelEdgeRightPX;
            int dispY = canvasHeight - extendedLevelEdgeTopPY - extendedLevelEdgeBottomPY;

            if (wipeProp > 0)
            {
                // At exactly 65536 no clip is set and the buffer is not drawn, so only the
                // background shows.
                if (wipeProp < 65536)
                {
                    // The clip shrinks by wipeProp of the display and moves toward the camera
                    // point. At 32768 it is half the width, and its left edge lies halfway between
                    // the display's left edge and the camera.
                    int wipeOffsetX = (((cameraPosPX - borderPX - extendedLevelEdgeLeftPX) * wipeProp) / 65536) +
                            extendedLevelEdgeLeftPX;
                    int wipeOffsetY = (((cameraPosPY - borderPY - extendedLevelEdgeTopPY) * wipeProp) / 65536) +
                            extendedLevelEdgeTopPY;
                    int wipeShrinkX = (dispX * wipeProp) / 65536;
                    int wipeShrinkY = (dispY * wipeProp) / 65536;
                    g.setClip(borderPX + wipeOffsetX, borderPY + wipeOffsetY, dispX - wipeShrinkX, dispY - wipeShrinkY);
                }
            }
            else
            {
                // Margins are refilled only when they may have changed or the background was just
                // redrawn.
                if (doNewLevelEdges || doPaintBkg)
                {
                    doNewLevelEdges = false;

                    if (extendedLevelEdgeLeftPX > 0)
                    {
                        g.setColor(0x000000);
                        g.fillRect(0, 0, extendedLevelEdgeLeftPX, getHeight() - innerBordBotPY);
                    }

                    if (extendedLevelEdgeRightPX > 0)
                    {
                        g.setColor(0x000000);
                        g.fillRect(getWidth() - extendedLevelEdgeRightPX, 0, extendedLevelEdgeRightPX,
                                getHeight() - innerBordBotPY);
                    }

                    if (extendedLevelEdgeTopPY > 0)
                    {
                        g.setColor(0x000000);
                        g.fillRect(0, 0, getWidth(), extendedLevelEdgeTopPY);
                    }

                    if (extendedLevelEdgeBottomPY > 0)
                    {
                        g.setColor(0x000000);
                        g.fillRect(0, getHeight() - extendedLevelEdgeBottomPY - innerBordBotPY, getWidth(),
                                extendedLevelEdgeBottomPY);
                    }
                }

                g.setClip(borderPX + extendedLevelEdgeLeftPX, borderPY + extendedLevelEdgeTopPY, dispX, dispY);
            }

            // Draws the toroidal buffer up to four times so its wrapped parts line up. The main
            // copy places buffer column bufferWrapIX at the view origin; the other copies place
            // the wrapped-around part to the right, below and diagonally.
            if (wipeProp < 65536)
            {
                // With a left margin the level starts after it. With only a right margin, the
                // level is pulled left by that margin so its right edge meets the margin.
                int drawX = borderPX + extendedLevelEdgeLeftPX -
                        (extendedLevelEdgeLeftPX > 0 ? 0 : extendedLevelEdgeRightPX);
                int drawY = borderPY + extendedLevelEdgeTopPY -
                        (extendedLevelEdgeTopPY > 0 ? 0 : extendedLevelEdgeBottomPY);
                g.drawImage(buffer,
                        drawX - bufferWrapIX * BLOCK_SIZE - toPix(bufferOriginX),
                        drawY - bufferWrapIY * BLOCK_SIZE - toPix(bufferOriginY),
                        Graphics.LEFT | Graphics.TOP);
                if (bufferWrapIX > 0)
                {
                    g.drawImage(buffer,
                            drawX + (bufferWidth - bufferWrapIX) * BLOCK_SIZE - toPix(bufferOriginX),
                            drawY - bufferWrapIY * BLOCK_SIZE - toPix(bufferOriginY),
                            Graphics.LEFT | Graphics.TOP);
                }
                if (bufferWrapIY > 0)
                {
                    g.drawImage(buffer,
                            drawX - bufferWrapIX * BLOCK_SIZE - toPix(bufferOriginX),
                            drawY + (bufferHeight - bufferWrapIY) * BLOCK_SIZE - toPix(bufferOriginY),
                            Graphics.LEFT | Graphics.TOP);
                    if (bufferWrapIX > 0)
                    {
                        g.drawImage(buffer,
                                drawX + (bufferWidth - bufferWrapIX) * BLOCK_SIZE - toPix(bufferOriginX),
                                drawY + (bufferHeight - bufferWrapIY) * BLOCK_SIZE - toPix(bufferOriginY),
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        }

        // Overlays are drawn outside the lock, after the level area.
        if (introTime < 65536)
            renderIntro(g);
        // The HUD is drawn in full on each paint.
        if (innerBordBotPY > 0)
            renderHUD(g, true);

        // Centres a black box with the localised pause text, padded by 10 pixels on each side.
        if (theGame.isPaused())
        {
            String pauseString = Locale.getString(Locale.TEXT_PAUSED);
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            int textWidth = font.stringWidth(pauseString);
            int wp = textWidth + 20;
            int hp = font.getHeight() + 20;
            int xp = (getWidth() - wp) / 2;
            int yp = (getHeight() - hp) / 2;

            g.setClip(xp, yp, wp, hp);
            g.setFont(font);

            g.setColor(0);
            g.fillRect(xp, yp, wp, hp);

            g.setColor(0xffffff);
            g.drawString(pauseString, xp + 10, yp + 10,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * 0 shows the level in full and 65536 hides it; see paint for the values between.
     */
    public void setWipe(int prop)
    {
        wipeProp = prop;
    }

    /**
     * Starts a redraw, which blocks paint until endFrame. Once the world is visible, all invalid
     * flags are cleared and the intro image is released after the intro ends. During the intro the
     * flags are left to accumulate.
     */
    public void beginFrame()
    {
        synchronized (this)
        {
            redrawing = true;
        }

        if (isIntroOver())
        {
            if (intro != null && introTime >= 65536)
                intro = null;

            int row = 0;
            while (row < levelHeight)
            {
                invalidBlocks[row] = 0;
                ++row;
            }
        }
    }

    /**
     * Marks the blocks an object at fixed-point x, y overlaps: one or two columns and one or two
     * rows, depending on whether each coordinate has a fraction; the second column or row is
     * skipped at the last one. For example, x = 3.5 blocks (229376) marks columns 3 and 4. x and y
     * must lie within the level, since yp indexes the row arrays directly.
     */
    public void invalidatePos(int x, int y)
    {
        int xp = x >> 16;
        int yp = y >> 16;

        long flags;
        if ((x & 65535) != 0 && xp < levelWidth - 1)
            flags = ((long)3 << xp);
        else
            flags = ((long)1 << xp);

        invalidBlocks[yp] |= flags & invalidMask[yp];
        if ((y & 65535) != 0 && yp < levelHeight - 1)
            invalidBlocks[yp + 1] |= flags & invalidMask[yp + 1];

        screenChanged = true;
    }

    /**
     * Marks a single block by block indices, ignoring positions outside the level.
     */
    public void invalidateBlock(int xp, int yp)
    {
        if (xp < 0 || xp >= levelWidth || yp < 0 || yp >= levelHeight)
            return;

        invalidBlocks[yp] |= ((long)1 << xp) & invalidMask[yp];
        screenChanged = true;
    }

    /**
     * Every intro phase, and whether the world is drawn, is derived from this value.
     */
    public void updateIntroTime(int introTime)
    {
        this.introTime = introTime;
    }

    /**
     * Takes the HUD height in fixed-point pixels (pixels times 65536) and redoes the vertical
     * layout.
     */
    public void updateInnerBorders(int innerBordBotQP)
    {
        innerBordBotPY = innerBordBotQP >> 16;
        updateScreenOffsets();
    }

    /**
     * Recomputes only the vertical layout for the space above the HUD strip, centring the level
     * when it fits with a spare block. It also makes the next setCameraPosition redo its work.
     */
    private void updateScreenOffsets()
    {
        backBufferOffsetsInvalid = true;

        scrollY = true;

        canvasHeight = getHeight() - innerBordBotPY;
        availScreenY = fromPix(canvasHeight);

        // The vertical border restarts at the screen top; only the centring below adds to it.
        borderPY = 0;

        if (levelHeight * BLOCK_SIZE + BLOCK_SIZE <= canvasHeight)
        {
            scrollY = false;
            borderPY = (canvasHeight - levelHeight * BLOCK_SIZE) / 2;
            canvasHeight = levelHeight * BLOCK_SIZE;
        }
    }

    /**
     * Positions the view around a fixed-point camera point. It clamps the scroll origin to the
     * level, works out the margin widths and the camera's screen position, moves the buffer window
     * when the view leaves it, rotates the wrap offsets, and marks blocks that entered the buffer.
     * It does nothing when the camera and layout are unchanged.
     */
    public void setCameraPosition(int camposx, int camposy)
    {
        if (bufferLeftBlock == -1 || bufferTopBlock == -1 ||
                camposx != prevCameraX || camposy != prevCameraY || backBufferOffsetsInvalid)
        {
            backBufferOffsetsInvalid = false;

            prevCameraX = camposx;
            prevCameraY = camposy;

            int x = 0;
            int y = 0;

            extendedLevelEdgeLeftPX = 0;
            extendedLevelEdgeRightPX = 0;
            extendedLevelEdgeTopPY = 0;
            extendedLevelEdgeBottomPY = 0;

            if (scrollX)
            {
                doNewLevelEdges = true;

                // Pixel scroll over a range extending half a block past each level edge; the part
                // beyond an edge becomes a black margin. For example, sx 0 gives an 8-pixel left
                // margin.
                final int sx = Math.max(0, Math.min(levelWidth * BLOCK_SIZE + BLOCK_SIZE - canvasWidth,
                        toPix(camposx) + (BLOCK_SIZE / 2) - (canvasWidth / 2)));

                extendedLevelEdgeLeftPX = Math.max(0, BLOCK_SIZE / 2 - sx);
                extendedLevelEdgeRightPX = Math.max(0,
                        (sx + canvasWidth - levelWidth * BLOCK_SIZE) - (BLOCK_SIZE / 2));

                // Scroll origin in fixed point, centred on the camera and clamped to the level.
                // With 11 visible blocks on a 20-block level, camera 3 gives 0, camera 10 gives
                // 4.5 blocks and camera 18 gives 9.
                if (levelSpanX < availScreenX)
                    x = 0;
                else if (camposx < (availScreenX >> 1))
                    x = 0;
                else if (camposx >= (levelSpanX - (availScreenX >> 1)))
                    x = levelSpanX - availScreenX;
                else
                    x = camposx - (availScreenX >> 1);
            }

            if (scrollY)
            {
                doNewLevelEdges = true;

                final int sy = Math.max(0, Math.min(levelHeight * BLOCK_SIZE + BLOCK_SIZE - canvasHeight,
                        toPix(camposy) + (BLOCK_SIZE / 2) - (canvasHeight / 2)));
                extendedLevelEdgeTopPY = Math.max(0, BLOCK_SIZE / 2 - sy);
                extendedLevelEdgeBottomPY = Math.max(0,
                        (sy + canvasHeight - levelHeight * BLOCK_SIZE) - (BLOCK_SIZE / 2));

                if (levelSpanY < availScreenY)
                    y = 0;
                else if (camposy < (availScreenY >> 1))
                    y = 0;
                else if (camposy >= (levelSpanY - (availScreenY >> 1)))
                    y = levelSpanY - availScreenY;
                else
                    y = camposy - (availScreenY >> 1);
            }

            // Camera point in screen pixels, offset by the border and left margin.
            cameraPosPX = borderPX + extendedLevelEdgeLeftPX + toPix(camposx - x);
            cameraPosPY = borderPY + extendedLevelEdgeTopPY + toPix(camposy - y);

            // Left block that centres the visible area in the buffer, rounded to the nearest
            // block. With buffer 13, visible 11 and x 4.5: 4.5 - 1 + 0.5 gives 4.
            final int expectedPosX = scrollX ? ((x - (((bufferWidth << 16) - availScreenX) / 2) + 32768) >> 16) : 0;
            final int expectedPosY = scrollY ? ((y - (((bufferHeight << 16) - availScreenY) / 2) + 32768) >> 16) : 0;

            int newLeftBlock = bufferLeftBlock;
            int newTopBlock = bufferTopBlock;
            boolean resift = false;

            // First placement after initBackBuffer: centre the buffer and mark all of it.
            if (bufferLeftBlock == -1 || bufferTopBlock == -1)
            {
                newLeftBlock = expectedPosX;
                newTopBlock = expectedPosY;
                resift = true;
            }
            else
            {
                if (scrollX)
                {
                    // The buffer moves only when the visible area would pass one of its ends, and
                    // then it is recentred.
                    if (x < (bufferLeftBlock << 16) || x > ((bufferLeftBlock + bufferWidth << 16) - availScreenX))
                        newLeftBlock = ((x - (((bufferWidth << 16) - availScreenX) / 2) + 32768) >> 16);
                }

                if (scrollY)
                {
                    if (y < (bufferTopBlock << 16) || y > ((bufferTopBlock + bufferHeight << 16) - availScreenY))
                        newTopBlock = ((y - (((bufferHeight << 16) - availScreenY) / 2) + 32768) >> 16);
                }
            }

            // Keeps the buffer window inside the level.
            if (scrollX)
            {
                if (newLeftBlock < 0)
                    newLeftBlock = 0;

                else if (newLeftBlock + bufferWidth > levelWidth)
                    newLeftBlock = levelWidth - bufferWidth;
            }

            if (scrollY)
            {
                if (newTopBlock < 0)
                    newTopBlock = 0;

                else if (newTopBlock + bufferHeight > levelHeight)
                    newTopBlock = levelHeight - bufferHeight;
            }

            // Rotates the wrap offsets by the shift so blocks still in the buffer keep their
            // pixels; for example, wrap 5 with a shift of 2 on width 13 gives 7. A jump of a whole
            // buffer or more keeps nothing, so the offset restarts at 0.
            if (!resift)
            {
                if (scrollX)
                {
                    final int shiftX = newLeftBlock - bufferLeftBlock;
                    if (shiftX > -bufferWidth && shiftX < bufferWidth)
                        bufferWrapIX = (bufferWrapIX + shiftX + bufferWidth) % bufferWidth;
                    else
                        bufferWrapIX = 0;
                }

                if (scrollY)
                {
                    final int shiftY = newTopBlock - bufferTopBlock;
                    if (shiftY > -bufferHeight && shiftY < bufferHeight)
                        bufferWrapIY = (bufferWrapIY + shiftY + bufferHeight) % bufferHeight;
                    else
                        bufferWrapIY = 0;
                }
            }

            bufferLeftBlock = newLeftBlock;
            bufferTopBlock = newTopBlock;

            // Rebuilds the per-row masks. After a resift every buffered block is marked; otherwise
            // only blocks in the new window that were not in the old one. For example, width 13 at
            // left block 4 gives bits 4 to 16.
            if (resift || scrollX || scrollY)
            {
                long lineMask = ((long)1 << bufferWidth) - 1;
                lineMask = lineMask << bufferLeftBlock;

                for (int t = 0; t < levelHeight; ++t)
                {
                    long edited = 0;
                    if (t >= bufferTopBlock && t < bufferTopBlock + bufferHeight)
                        edited = lineMask;

                    if (resift)
                        invalidBlocks[t] = invalidMask[t] = edited;
                    else
                    {
                        invalidBlocks[t] = edited & ~invalidMask[t];
                        invalidMask[t] = edited;
                    }
                }
            }

            // Fractional offset of the view inside the buffer's first block; paint subtracts it in
            // pixels.
            bufferOriginX = x - (bufferLeftBlock << 16);
            bufferOriginY = y - (bufferTopBlock << 16);

            if (resift || x != canvasOriginX || y != canvasOriginY)
            {
                screenChanged = true;
                canvasOriginX = x;
                canvasOriginY = y;
            }
        }
    }

    /**
     * Reports whether an object at fixed-point x, y overlaps a marked block, using the same
     * one-or-two footprint as invalidatePos. Positions up to one block left of or above the level
     * count as column 0 or row 0. Positions farther out, or past the right or bottom edge, give
     * false.
     */
    public boolean isPosInvalid(int x, int y)
    {
        if (x < -65536 || x >= (levelWidth << 16))
            return false;

        long flags;
        if (x < 0)
            flags = 1;
        else if ((x & 65535) != 0 && x <= ((levelWidth - 1) << 16))
            flags = ((long)3 << (x >> 16));
        else
            flags = ((long)1 << (x >> 16));

        if (y < -65536 || y >= (levelHeight << 16))
            return false;

        if (y < 0)
            return (invalidBlocks[0] & flags) != 0;

        if ((y & 65535) != 0 && y <= ((levelHeight - 1) << 16))
        {
            return ((invalidBlocks[y >> 16] & flags) != 0) || ((invalidBlocks[(y >> 16) + 1] & flags) != 0);
        }

        return (invalidBlocks[y >> 16] & flags) != 0;
    }

    /**
     * Returns the live array itself, so callers see and can change the current flags.
     */
    public long[] getInvalidBlocks()
    {
        return invalidBlocks;
    }

    /**
     * Renders the world once the intro has passed 56797. The background is called with false, then
     * every render object, then the player, then the background again with true.
     */
    public void doFrame()
    {
        if (isIntroOver())
        {
            Background theBackground = theGame.getBackground();

            theBackground.render(this, false);

            Enumeration e = theGame.getRenderObjects();
            while (e.hasMoreElements())
            {
                GameObject o = (GameObject)e.nextElement();
                o.render(this);
            }

            theGame.getPlayer().render(this);

            theBackground.render(this, true);
        }
    }

    /**
     * Draws one 16x16 tile into the wrapping back buffer. Bit 6 of imgBank selects the
     * character sheet instead of the block sheet; the low 6 bits are the tile index.
     */
    public void paintImage(final int imgBank, final int x, final int y)
    {
        final int imgBlkIdx = imgBank & 63;
        Image theImg;
        int imageBlocksWide;

        if ((imgBank & 64) == 0)
        {
            theImg = blocks;
            imageBlocksWide = 5;
        }
        else
        {
            theImg = chars;
            imageBlocksWide = 8;
        }

        // Maps the level position into the wrapped buffer as column (x - bufferLeftBlock) +
        // bufferWrapIX modulo bufferWidth; adding bufferWidth keeps the sum positive for tiles
        // just left of the window. For example, width 13, wrap 5, left 4 and x 6.0 give column 7.
        final int bx = (x + ((bufferWidth + bufferWrapIX - bufferLeftBlock) << 16)) %
                (bufferWidth << 16);
        final int by = (y + ((bufferHeight + bufferWrapIY - bufferTopBlock) << 16)) %
                (bufferHeight << 16);

        // Sheet offsets for the tile index; blocks has 5 tiles per row, so index 7 gives u -32 and
        // v -16.
        final int u = -((imgBlkIdx % imageBlocksWide) * BLOCK_SIZE);
        final int v = -((imgBlkIdx / imageBlocksWide) * BLOCK_SIZE);

        int clLeft = 0;
        int clTop = 0;
        int clWid = 0;
        int clHei = 0;

        // Trims the part of a tile lying left of, or past the right end of, the buffer's window,
        // so it does not overwrite blocks across the wrap seam.
        if (x < (bufferLeftBlock << 16))
        {
            clLeft = toPixRoundUp(((bufferLeftBlock) << 16) - x);
            clWid = -clLeft;
        }
        else if (x > (bufferLeftBlock + bufferWidth - 1 << 16))
        {
            clWid = -toPix((x - (bufferLeftBlock + bufferWidth - 1 << 16)));
        }

        // Applies the same trim vertically, for tiles above or below the window.
        if (y < (bufferTopBlock << 16))
        {
            clTop = toPixRoundUp(((bufferTopBlock) << 16) - y);
            clHei = -clTop;
        }
        else if (y > (bufferTopBlock + bufferHeight - 1 << 16))
        {
            clHei = -toPix(((y - (bufferTopBlock + bufferHeight - 1 << 16))));
        }

        int bpx = toPix(bx);
        int bpy = toPix(by);

        // The clip limits the drawn area to the tile's buffer cell minus any trimmed part.
        graphics.setClip(bpx + clLeft, bpy + clTop, BLOCK_SIZE + clWid, BLOCK_SIZE + clHei);
        graphics.drawImage(theImg,
                bpx + u,
                bpy + v,
                Graphics.LEFT | Graphics.TOP);

        // A tile whose buffer position passes the last column straddles the seam, so its remainder
        // is drawn again one buffer width to the left, starting at column 0.
        if (bx > ((bufferWidth - 1) << 16))
        {
            bpx = toPix(bx - (bufferWidth << 16));
            bpy = toPix(by);
            graphics.setClip(bpx + clLeft, bpy + clTop, BLOCK_SIZE + clWid, BLOCK_SIZE + clHei);
            graphics.drawImage(theImg,
                    bpx + u,
                    bpy + v,
                    Graphics.LEFT | Graphics.TOP);
        }

        // Repeats this for the bottom seam, and for the corner when a tile crosses both seams.
        if (by > ((bufferHeight - 1) << 16))
        {
            bpx = toPix(bx);
            bpy = toPix(by - (bufferHeight << 16));
            graphics.setClip(bpx + clLeft, bpy + clTop, BLOCK_SIZE + clWid, BLOCK_SIZE + clHei);
            graphics.drawImage(theImg,
                    bpx + u,
                    bpy + v,
                    Graphics.LEFT | Graphics.TOP);

            if (bx > ((bufferWidth - 1) << 16))
            {
                bpx = toPix(bx - (bufferWidth << 16));
                bpy = toPix(by - (bufferHeight << 16));
                graphics.setClip(bpx + clLeft, bpy + clTop, BLOCK_SIZE + clWid, BLOCK_SIZE + clHei);
                graphics.drawImage(theImg,
                        bpx + u,
                        bpy + v,
                        Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Ends a redraw, letting paint run again, and requests a repaint when one is needed;
     * serviceRepaints makes this call wait until the paint has been processed.
     */
    public void endFrame(boolean force)
    {
        synchronized (this)
        {
            redrawing = false;
        }

        if (introTime < 65536 || screenChanged || force)
        {
            cGameThread.canDraw = true;
            cGameThread.repaint();
            cGameThread.serviceRepaints();
        }
    }

    /**
     * Fetches each sheet from the image bank only if it is not already held, so later level starts
     * reuse them.
     */
    private void loadImages()
    {
        if (intro == null)
        {
            intro = ImageBank.Get().GetImage("/gfx/Drop.png");
        }

        if (chars == null)
        {
            chars = ImageBank.Get().GetImage("/gfx/chars.png");
        }

        if (blocks == null)
        {
            blocks = ImageBank.Get().GetImage("/gfx/blocks.png");
        }

        if (hud == null)
        {
            hud = ImageBank.Get().GetImage("/gfx/HUD.png");
        }
    }

    /**
     * Tests block coordinates against the buffer's window, which extends past the visible area by
     * the spare blocks.
     */
    public boolean IsOnScreenSoundTest(final int px, final int py)
    {
        if (px < bufferLeftBlock || px >= (bufferLeftBlock + bufferWidth) ||
                py < bufferTopBlock || py >= (bufferTopBlock + bufferHeight))
            return false;
        return true;
    }

    /**
     * Makes the next paint redraw the background and margins.
     */
    public void ForceRepaint()
    {
        firstFrame = true;
    }
}
