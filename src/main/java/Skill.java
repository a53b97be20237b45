import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

/**
 * Contains features of the animal skills and possibility to draw them on the desk.
 */
public class Skill implements Comparable<Skill>
{
   /**
    * Also the prefix of the description keys: ID + ".tip1" for the desk tip, ID + ".tip2" for the
    * FAQ.
    */
   String ID = "";                 //key in Evolution.messages
   String txtName = "";            //name
   String upperName = "";          //if it differs from the name in upper case
   String altName = "";            //if it differs from the name (used for short names)
   String imgMain = "";            //The main image
   String imgLeft = "";            //Additional image on the left side (if there is)
   String imgRight = "";           //Additional image on the right side (if there is)
   String nFullImg = "";
   boolean isPaired = false;       //A skill that requires a pair
   boolean isHarmful = false;      //The skill is harmful
   boolean canBeIgnored = false;   //The skill can be ignored
   boolean oncePerTurn = false;    //The skill can be used once per turn
   boolean isObligatory = false;   //The skill must be used
   boolean isInsteadEat = false;   //Instead of eating
   boolean isUniversal = false;    //Including plants
   boolean forPlant = false;       //For plant
   boolean isPlant = false;        //Plant skill
   boolean likePlant = false;      //it's better to play this skill like a plant skill
   boolean predFood = false;       //Predator food
   boolean isFictive = false;      //Fake skill
   int iniFood = 0;                //initial food
   int mxFood = 0;                 //maximum food
   int qtyShelters = 0;            //quantity of shelters
   byte plusPoints = 0;            //additional points in the game
   EvColor clrMain = EvColor.MAIN;    //The main color
   EvColor clrBord = EvColor.MAIN;    //The color of border
   double koefLeft = 1;

   public Skill(String id)
   {
      ID = id;
      txtName = Evolution.messages.getString(ID);
   }

   public String toString()
   {
      return txtName;
   }

   //ID for exports
   public String export()
   {
      return ID;
   }

   public int compareTo(Skill other)
   {
      //Skills are compared by their IDs using the Russian collator.
      Collator collator = Collator.getInstance(new Locale("ru"));
      // Primary strength ignores case and accent differences between IDs.
      collator.setStrength(Collator.PRIMARY);
      return collator.compare(ID, other.ID);
   }

   public String getUpperName()
   {
      if (upperName != "") return upperName;
      // With card size 2 the short alternative name is used when one is set.
      String str = (Constants.cardSize == 2 && !altName.equals("")) ? altName : txtName;
      return str.toUpperCase();
   }

   //Formats the given message with the upper-case skill name as its argument
   public String vinSkill(String lgCode)
   {
      Object mesArg[] = {getUpperName()};
      // The message under lgCode receives the upper-case name as argument {0}.
      return new MessageFormat(Evolution.messages.getString(lgCode)).format(mesArg);
   }

   /* Returns the skill description with fragments handled (see delFragm).
   If "forFAQ" is true, the FAQ text is returned as is; otherwise the tip markers are replaced with images. */
   public String getDescription(boolean forFAQ)
   {
      String s = delFragm(Evolution.messages.getString(ID + ".tip" + (forFAQ ? "2" : "1")));
      return (forFAQ) ? s : tipHandle(s);
   }

   public static String tipHandle(String s)
   {
      // A space after a leading marker becomes non-breaking so the icon stays on the same line as
      // the first word; this must run before the markers are replaced.
      if (s.startsWith("{A} ")) s = "{A}&nbsp;" + s.substring(4);
      if (s.startsWith("{P} ")) s = "{P}&nbsp;" + s.substring(4);
      if (s.startsWith("{FN}{A} ")) s = "{FN}{A}&nbsp;" + s.substring(8);
      // quoteReplacement keeps any "$" or "\" in the resource URL from being read as a group
      // reference.
      s = s.replaceAll("\\{A}", Matcher.quoteReplacement("<img src='" +
            Evolution.class.getResource("anm16.png") + "'") + " align=\"bottom\">");
      s = s.replaceAll("\\{P}", Matcher.quoteReplacement("<img src='" +
            Evolution.class.getResource("pln16.png") + "'") + " align=\"bottom\">");
      s = s.replaceAll("\\{R}", Matcher.quoteReplacement("<img src='" +
            Evolution.class.getResource("token_r14.png") + "'") + " align=\"bottom\">");
      s = s.replaceAll("\\{B}", Matcher.quoteReplacement("<img src='" +
            Evolution.class.getResource("token_b14.png") + "'") + " align=\"bottom\">");
      s = s.replaceAll("\\{E}", Matcher.quoteReplacement("<img src='" +
            Evolution.class.getResource("token_e14.png") + "'") + " align=\"bottom\">");
      s = s.replaceAll("\\{G}", Matcher.quoteReplacement("<img src='" +
            Evolution.class.getResource("token_g14.png") + "'") + " align=\"bottom\">");
      s = s.replaceAll("\\{T}", Matcher.quoteReplacement("<img src='" +
            Evolution.class.getResource("token_t14.png") + "'") + " align=\"bottom\">");
      s = s.replaceAll("\\{a}", Matcher.quoteReplacement("<img src='" +
            Evolution.class.getResource("arr14.png") + "'") + " align=\"bottom\">");
      return s;
   }

   //Handle fragment tips in a string like the following:
   //{FC} this fragment appears on continents {F}{FP} this fragment appears on plants {F}{FN} in other modes {F}
   public static String delFragm(String s)
   {
      int start, end;
      boolean included;
      String subst;
      // Each pass removes one fragment: "{Fx}" is four characters and the closing "{F}" three. For
      // example, "a{FP}x{F}b" gives "axb" with plants and "ab" without. Every opening marker needs
      // a later closing "{F}", and fragments must not nest. "N" fragments appear whenever plants
      // are off, whatever the continent setting.
      while (s.contains("{F"))
      {
         start = s.indexOf("{F");
         end = s.indexOf("{F}");
         String tip = s.substring(start + 2, start + 3);
         included = tip.equals("P") && Rules.withPlants ||
               tip.equals("C") && Rules.withContinents ||
               tip.equals("N") && !Rules.withPlants;
         subst = s.substring(start + 4, end);
         s = s.substring(0, start) + (included ? subst : "") + s.substring(end + 3);
      }
      return s;
   }

   /* This method creates a tip for FAQ pairing questions and answers.
   FAQ tips are in the file like the following:
   Question1|Answer1|Question2|Answer2... in one line
   This string must not contain "|" in answers. Inner delimeter is used to separate questions from answers */
   public static String getFAQ(String s)
   {
      // Tokens are taken in pairs, so an odd count makes the second nextToken throw.
      // StringTokenizer skips empty tokens, so an empty entry shifts every later question and
      // answer.
      StringTokenizer tz = new StringTokenizer(s, "|");
      String q, a, st = "";
      while (tz.hasMoreTokens())
      {
         q = tipHandle(tz.nextToken());
         // Only answers get fragment handling; questions are shown with markers replaced but
         // fragments left as they are.
         a = delFragm(tipHandle(tz.nextToken()));
         st += "</p>&nbsp;</p>";
         st += "<div align=\"justify\"><font size=+1 face=\"Dialog\", \"Arial\", sans-serif>" +
               "<b>" + q + "</b></font></div>";
         st += "<div align=\"justify\"><font size=+1 face=\"Dialog\", \"Arial\", sans-serif>" + a + "</font></div>";
      }
      return st;
   }

   /* Shows the help tip for the skill.
    Parameters are: coordinates x and y, and whether the FAQ is included. */
   public void drawHelp(final int x, final int y, boolean quiz)
   {
      String description = getDescription(false);
      // Each "|"-separated part of the description becomes its own paragraph.
      StringTokenizer tz = new StringTokenizer(description, "|");
      String st = "<html><div align=\"center\"><font size=+1 face=\"Dialog\", \"Arial\", sans-serif><b>" +
            getUpperName() + "</b></font></div>";
      while (tz.hasMoreTokens())
         st += "<div align=\"justify\"><font size=+1 face=\"Dialog\", \"Arial\", sans-serif>" + tz.nextToken() + "</font></div>";
      if (isPaired)
      {
         st += "</p>&nbsp;</p>";
         st += "<div align=\"justify\"><font size=+1 face=\"Dialog\", \"Arial\", sans-serif>" + tipHandle(Evolution.messages.getString("paired.tip")) + "</font></div>";
      }
      if (quiz) st += getFAQ(getDescription(true));
      HelpButton btnFaq = new HelpButton("uiFAQ");
      btnFaq.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The open tip is closed and redrawn at the same spot, now with the FAQ added.
            Desk.removeToolTip();
            drawHelp(x, y, true);
         }
      });
      // No FAQ button when the FAQ text is empty, including when it is empty after fragments are
      // removed.
      if (getDescription(true).equals("")) btnFaq = null;
      // With the FAQ shown, the tip is wider and has no FAQ button.
      if (quiz)
         Util.drawHelpTip(st, 1000, x, y);
      else
         Util.drawHelpTip(st, 500, x, y, btnFaq);
   }

}
