/*
 * Keeps a process-wide table of icons loaded from application resources, filled once by initImages
 * and read through the lookup methods. Status icons are keyed by the status number followed by the
 * protocol character, so status 1 on protocol 'K' is stored under "1K"; other icons use fixed
 * names such as "unread_message" or "K_connecting". getContactImage chooses between an unread
 * marker, the status-7 icon when the 'K' client is disconnected, and the contact's own status icon
 * with status 7 as its fallback. Lookups made before initImages return null, since the table
 * starts empty.
 */
package unnamed;

import core.IMLoader;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache {

   /**
    * Shared by all callers; entries are only ever added, never removed.
    */
   private static Hashtable images = new Hashtable();
   /**
    * Set only at the end of populateImages, so later initImages calls return at once.
    */
   private static boolean imagesLoaded = false;


   /**
    * Returns null when the resource can't be read, because the IOException is caught here.
    */
   public static Image loadImage(String path) {

      Image image = null;

      try {

         image = Image.createImage(path);
      }
      catch(IOException e) {
      }

      return image;
   }

   public static Image getContactImage(Contact2 contact) {

      if(null == contact) {

         return null;
      }
      else if(IMLoader.getController().hasUnreadFrom(contact)) {

         return (Image)images.get("unread_message");
      }
      else if(!IMLoader.getClient().isConnected('K')) {

         // While the 'K' client is disconnected, every contact shows the status-7 icon, keyed "7"
         // followed by the contact's trType.
         return (Image)images.get("7" + contact.trType);
      }
      else {

         Image image = (Image)images.get("" + contact.status + "" + contact.trType);
         // Statuses without a loaded icon fall back to the status-7 icon for the same trType.
         if(image == null) {

            image = (Image)images.get("7" + contact.trType);
         }

         return image;
      }
   }

   /**
    * Uses the table's key layout of status then protocol, e.g. status 3 and 'K' give "3K".
    */
   public static Image getStatusImage(char protocol, byte status) {

      return (Image)images.get("" + status + "" + protocol);
   }

   public static void initImages() {

      if(imagesLoaded) {

         return;
      }
      else {

         // Status 7 is not in the list that populateImages walks, so its icon is loaded separately
         // here.
         putStatusImage('K', (byte)7);
         new ImageCache();
         populateImages();
      }
   }

   private static void populateImages() {

      Vector protocols;
      (protocols = new Vector()).addElement(new Character('K'));
      Vector statuses;
      (statuses = new Vector()).addElement(new Byte((byte)1));
      statuses.addElement(new Byte((byte)2));
      statuses.addElement(new Byte((byte)3));
      statuses.addElement(new Byte((byte)4));
      statuses.addElement(new Byte((byte)5));
      statuses.addElement(new Byte((byte)6));
      statuses.addElement(new Byte((byte)9));
      statuses.addElement(new Byte((byte)10));
      statuses.addElement(new Byte((byte)11));

      // Each listed status is paired with each protocol; with one protocol and nine statuses this
      // stores nine status icons.
      for(int statusIndex = 0; statusIndex < statuses.size(); ++statusIndex) {

         byte status = ((Byte)statuses.elementAt(statusIndex)).byteValue();

         for(int protocolIndex = 0; protocolIndex < protocols.size(); ++protocolIndex) {

            char protocol = ((Character)protocols.elementAt(protocolIndex)).charValue();
            putStatusImage(protocol, status);
            // Done only on the first status pass, so each protocol gets exactly one connecting
            // icon.
            if(statusIndex == 0) {

               images.put("" + protocol + "_connecting", loadImage("/sky_connecting.png"));
            }
         }
      }

      images.put("unread_message", loadImage("/message.png"));
      images.put("arrow_right", loadImage("/arr_right.png"));
      images.put("arrow_down", loadImage("/arr_down.png"));
      images.put("smiley_amused", loadImage("/amused.png"));
      images.put("smiley_sad", loadImage("/sad.png"));
      images.put("smiley_wink", loadImage("/wink.png"));
      images.put("smiley_ablush", loadImage("/ablush.png"));
      images.put("smiley_crying", loadImage("/crying.png"));
      images.put("smiley_tongueout", loadImage("/tongueout.png"));
      images.put("smiley_laughing", loadImage("/laughing.png"));
      images.put("smiley_surprised", loadImage("/surprised.png"));
      images.put("smiley_wicked", loadImage("/wicked.png"));
      imagesLoaded = true;
   }

   private static void putStatusImage(char protocol, byte status) {

      String name;
      // The file name is the lower-cased status abbreviation plus ".png"; status 4 drops its
      // abbreviation before the name is built.
      String abbrev = name = Contact2.getStatusAbbrev(status);
      if(status == 4) {

         abbrev = "";
      }

      name = "" + abbrev;
      abbrev = name.toLowerCase();
      images.put("" + status + "" + protocol, loadImage("" + abbrev + ".png"));
   }

   /**
    * Returns null for unknown keys and for every key before initImages has run.
    */
   public static Image getImage(String key) {

      return (Image)images.get(key);
   }
}
