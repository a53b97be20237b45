/*
 * Keeps the game settings as string properties and moves them between a file and the program's
 * static state. The constructor fills in defaults and `saveProperties` writes every property to
 * `Evolution.settingsFilename`. `loadFromFile` reads the same file over those defaults, then
 * parses each value into fields of `Constants`, `Evolution` and `Rules`. Unparsable or
 * out-of-range values are replaced by fixed fallbacks, so the static fields always end up in their
 * accepted ranges.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

/**
 * Implements game settings, stored in a file.
 */

@SuppressWarnings("serial")
public class Settings extends Properties
{
   /**
    * Seeds every key that `loadFromFile` reads, so a settings file that lacks some keys still
    * leaves a value for each of them.
    */
   public Settings()
   {
      super();
      setProperty("size", "0");
      setProperty("language", "en");
      setProperty("volume", "100");
      setProperty("checkVersion", "true");
      setProperty("autoSave", "true");
      // The save folder defaults to a subfolder of the user's home directory, joined with the
      // platform's separator.
      setProperty("pathsave", System.getProperty("user.home") + File.separator + "Evolution saves");
      setProperty("packShare", "1");
      setProperty("packSize", "186");
      setProperty("isPackFixed", "true");
      setProperty("useTiming", "true");
      setProperty("timingMinutes", "45");
      setProperty("timingTurns", "3");
      setProperty("addFlight", "true");
      setProperty("addCont", "true");
      setProperty("addGift", "true");
      setProperty("addPlants", "true");
      setProperty("cardsOnly", "false");
      setProperty("myID", "");
      setProperty("myColor", "");
      setProperty("myName", "");
      setProperty("myEmail", "");
   }


   //Saves properties to file
   void saveProperties()
   {
      // The stream is closed by try-with-resources; a write failure is swallowed, so the settings
      // simply stay unsaved.
      try (FileOutputStream ofstr = new FileOutputStream(Evolution.settingsFilename)) {
         store(ofstr, "Evolution settings");
      }
      catch (IOException e) {
      }
   }

   //Loads properties from the relevant file.
   void loadFromFile()
   {
      // A missing or unreadable file is ignored and the constructor defaults remain, so the
      // parsing below always has values to work on.
      try (FileInputStream ifstr = new FileInputStream(Evolution.settingsFilename)) {
         load(ifstr);
      }
      catch (IOException e) {
      }

      try {
         Constants.cardSize = Integer.parseInt(getProperty("size", "0"));
      }
      catch (NumberFormatException e) {
         //An unreadable card size falls back to the default one.
         Constants.cardSize = 0;
      }
      // Only sizes 0 to 3 are accepted; any other number, e.g. 7, reverts to 0.
      if (Constants.cardSize < 0 || Constants.cardSize > 3)
         Constants.cardSize = 0;

      String dflt = Locale.getDefault().getLanguage();
      String lang = getProperty("language", dflt);
      // Only Russian and English are supported; any other code, e.g. "de", is replaced by "en"
      // before the language is applied.
      if (!lang.equals("ru") && !lang.equals("en")) lang = "en";
      Evolution.changeLang(lang, true);

      try {
         Evolution.currentVolume = Integer.parseInt(getProperty("volume", "100"));
      }
      catch (NumberFormatException e) {
         Evolution.currentVolume = 100;
      }
      Evolution.checkVersion = Boolean.parseBoolean(getProperty("checkVersion", "true"));
      Evolution.autoSave = Boolean.parseBoolean(getProperty("autoSave", "true"));
      Evolution.pathSave = getProperty("pathsave", "");

      Rules.useTiming = Boolean.parseBoolean(getProperty("useTiming", "true"));
      try {
         // A non-numeric value falls back to 5 turns, not the constructor's 3, and the range check
         // below also turns values outside 1..99 into 5.
         Rules.timingTurns = Integer.parseInt(getProperty("timingTurns", "5"));
      }
      catch (NumberFormatException e) {
         Rules.timingTurns = 5;
      }
      if (Rules.timingTurns <= 0 || Rules.timingTurns > 99) Rules.timingTurns = 5;

      int minutes;
      try {
         minutes = Integer.parseInt(getProperty("timingMinutes", "15"));
      }
      catch (NumberFormatException e) {
         minutes = 15;
      }
      if (minutes <= 0 || minutes > 99) minutes = 15;
      // Kept in seconds: the default 45 minutes gives 45 * 60 = 2700.
      Rules.timingSeconds = minutes * 60;


      // The add-on set is rebuilt from scratch, so add-ons switched off in the file do not linger
      // from an earlier load.
      Rules.curAdds.clear();
      if (Boolean.parseBoolean(getProperty("addFlight", "true"))) //Flight
         Rules.curAdds.add(Rules.Adds.FLIGHT);
      if (Boolean.parseBoolean(getProperty("addCont", "true"))) //Continents
         Rules.curAdds.add(Rules.Adds.CONTINENTS);
      if (Boolean.parseBoolean(getProperty("addGift", "true"))) //Gift
         Rules.curAdds.add(Rules.Adds.GIFT);
      if (Boolean.parseBoolean(getProperty("addPlants", "true"))) //Plants
         Rules.curAdds.add(Rules.Adds.PLANTS);

      Rules.cardsOnly = Boolean.parseBoolean(getProperty("cardsOnly", "false"));
      // Must run after the add-on flags and `cardsOnly` are read: continents count only when that
      // add-on is on and `cardsOnly` is false.
      Rules.withContinents = Rules.curAdds.contains(Rules.Adds.CONTINENTS) && !Rules.cardsOnly;
      Rules.withPlants = Rules.curAdds.contains(Rules.Adds.PLANTS);

      try {
         Rules.packShare = Double.parseDouble(getProperty("packShare", "1"));
      }
      catch (NumberFormatException e) {
         Rules.packShare = 1;
      }
      // Only the five listed shares are allowed, so e.g. 0.75 becomes 1; exact comparison works
      // because each listed value is exactly representable as a double.
      if (Rules.packShare != 0 && Rules.packShare != 0.5 && Rules.packShare != 1 && Rules.packShare != 1.5 &&
            Rules.packShare != 2) Rules.packShare = 1;

      try {
         Rules.packSize = Integer.parseInt(getProperty("packSize", "186"));
      }
      catch (NumberFormatException e) {
         Rules.packSize = 186;
      }
      // The pack size must lie in 1..999; otherwise the default of 186 is used.
      if (Rules.packSize <= 0 || Rules.packSize > 999) Rules.packSize = 186;

      Rules.isPackFixed = Boolean.parseBoolean(getProperty("isPackFixed", "true"));

      Evolution.myID = getProperty("myID", "");
      try {
         Evolution.myColor = Integer.parseInt(getProperty("myColor", "1"));
      }
      catch (NumberFormatException e) {
         Evolution.myColor = 1;
      }
      // The color must be a valid index into `Player.colors`; a non-numeric or out-of-range value
      // becomes 1.
      if (Evolution.myColor < 0 || Evolution.myColor > Player.colors.length - 1) Evolution.myColor = 1;
      Evolution.myName = getProperty("myName", "");
      Evolution.myEmail = getProperty("myEmail", "");
   }
}
