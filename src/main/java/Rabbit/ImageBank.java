/*
 * Loads and caches the game's bitmap resources behind one lazily created shared instance. Callers
 * ask for an image by path: listed paths are read once and then served from a parallel cache
 * array, and freeImage clears a slot so the next request reloads it. Unlisted paths are read fresh
 * each time. A separate blank 72x72 image is also kept for drawing into.
 */
package Rabbit;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageBank {
   /**
    * Index i here matches slot i in m_images; lookups compare against the lowercased request, so
    * entries must be lowercase to ever match.
    */
   public  String[] m_imageNames = { "/gfx/blocks.png", 
                                     "/gfx/chars.png", 
                                     "/gfx/complete.png", 
                                     "/gfx/completegrom.png", 
                                     "/gfx/completewal.png", 
                                     "/gfx/drop.png", 
                                     "/gfx/failedbg.png",
                                     "/gfx/failgromrun.png", 
                                     "/gfx/failgromsat.png", 
                                     "/gfx/failwallyface.png", 
                                     "/gfx/failwallyslide.png", 
                                     "/gfx/gromeyesleft.png", 
                                     "/gfx/gromeyesright.png", 
                                     "/gfx/gromithead.png", 
                                     "/gfx/hud.png", 
                                     "/gfx/icon.png", 
                                     "/gfx/lock.png", 
                                     "/gfx/logos.png", 
                                     "/gfx/pointer.png", 
                                     "/gfx/splash.png", 
                                     "/gfx/success.png", 
                                     "/gfx/thumbdown.png", 
                                     "/gfx/thumbup.png", 
                                     "/gfx/title.png", 
                                     "/gfx/wallace.png", 
                                     "/gfx/winbg.png", 
                                     "/gfx/wingromthumb.png", 
                                     "/gfx/winwallyslide.png",  
                                     "/gfx/winwandgsalute.png", 
                                     "/gfx/winwandgvan.png"
                                   };
   
   /**
    * A null slot means the image is not loaded yet or was freed.
    */
   private Image[] m_images;
   
   private Image   m_levelImage;
   
   static ImageBank s_instance;      
   
   /**
    * Creates the instance on the first call and returns the same one afterwards.
    */
   public static ImageBank Get() {
      if (s_instance == null) {
         s_instance = new ImageBank();
      }
      return s_instance;
   }
   
   private ImageBank() {
      m_images = new Image[m_imageNames.length]; 
   }
      
   public Image GetImage(String name) {      
      try {
         for (int i = 0; i < m_imageNames.length; i++) {
            // For example "/GFX/Hud.png" lowercases to match "/gfx/hud.png", though the load below
            // still uses the name exactly as passed.
            if (m_imageNames[i].compareTo(name.toLowerCase()) == 0) {
               if (m_images[i] == null) {
                  m_images[i] = Image.createImage(name);
               }
               
               return m_images[i];
            }
         }
         
         // Names not in the list are loaded again on each call and not cached.
         return Image.createImage(name);
      } catch (IOException ioex) {
         // A failed load becomes an unchecked Error, so callers need no IOException handling.
         throw new Error("Unable to load graphics (" + name + ")");
      }
	}

   public Image GetLevelImage() {
      if (m_levelImage == null) {
         // Made once as a mutable image, so every caller shares and draws into the same pixels.
         m_levelImage = Image.createImage(72, 72);
      }
      return m_levelImage;
   }
   
   public void freeImage(String name) {
      try { for (int i = 0; i < m_imageNames.length; i++) {
         if (m_imageNames[i].compareTo(name.toLowerCase()) == 0) {
            if (m_images[i] != null) {
               // Dropping the reference lets the image be collected; a later GetImage for this
               // name reloads it.
               m_images[i] = null;
            }
         }
      }} catch(Exception ex) {
         throw new Error("Unable to load graphics (" + name + ")");
      }
   }
}
