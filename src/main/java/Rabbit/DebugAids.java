/*
 * Compile-time switches for debug features; of the six, only FULLSCREEN is on and the rest are
 * off.
 */
package Rabbit;

class DebugAids
{
    public static final boolean PAUSE         = false;
    public static final boolean FRAMERATE     = false;
    public static final boolean TIMERS        = false;
    public static final boolean BACKBUFFER    = false;
    public static final boolean FULLSCREEN    = true;
    public static final boolean CHEATS        = false;
}
