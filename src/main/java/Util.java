/*
 * Static helpers for a turn-based game client, working on shared static state in Evolution and
 * Desk. Players exchange numbered text frames: msgToFile writes a frame to a local file or an
 * outgoing queue, getNextMessage reads the next expected frame, writeCurrentMessageNumber
 * publishes how far this player has read, and cutCommContent drops frames every real player has
 * passed. Game-table reads and writes retry after a Yes/No connection question, and No ends the
 * process. The rest covers the HTML log and status area, a replayable pseudo-random digit string,
 * ordinals and plural forms, window placement, images, sounds and help pop-ups.
 */
import com.amazonaws.services.dynamodbv2.document.Item;
import com.amazonaws.services.dynamodbv2.document.spec.GetItemSpec;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.UIManager;

import util.BoxUtils;
import util.Sound;

/**
 * Abstract only so it cannot be instantiated; every member is static.
 */
public abstract class Util {
    public static final int uiMRG = 12;
    public static final int uiRELATED = 5;
    public static final int uiUNRELATED = 12;
    public static final int uiDIFFERENT = 17;

    /**
     * Math.random() lies in [0,1), so floor(x*n) is 0..n-1 and the result is 1..n; for n=6 a draw
     * of 0.51 gives floor(3.06)+1 = 4.
     */
    public static int randomInt(int n) {
        return (int) Math.floor(Math.random() * n) + 1;
    }

    public static int randomCube() {
        // Goes through the shared digit string rather than Math.random, so die rolls follow the
        // same replayable sequence as other pseudo-random draws.
        return Util.pseudoRandom(6);
    }

    /**
     * Tries sizes from maxsize down to minsize and keeps the first whose rendered width fits the
     * label's current width. If none fits, the minsize font is still applied and false is
     * returned. The label must already be laid out, because a zero width makes every non-empty
     * text fail.
     */
    public static boolean fitFont(JLabel lb, String fName, boolean isBold, boolean isItalic, int maxsize, int minsize) {
        boolean isSuccess = false;
        // Font.PLAIN is 0, so adding the flags combines BOLD and ITALIC bits; bold and italic
        // gives BOLD+ITALIC.
        int style = Font.PLAIN + (isBold ? Font.BOLD : Font.PLAIN) + (isItalic ? Font.ITALIC : Font.PLAIN);
        String txt = lb.getText();
        int wd = lb.getWidth();
        Font myfont = null;
        FontMetrics fntm;
        for (int i = maxsize; i >= minsize; i--) {
            myfont = new Font(fName, style, i);
            fntm = lb.getFontMetrics(myfont);
            if (fntm.stringWidth(txt) <= wd) {
                isSuccess = true;
                break;
            }
        }
        lb.setFont(myfont);
        return isSuccess;
    }

    /**
     * Nudges the pointer one pixel right and then one left, producing real mouse-move events
     * without changing the final position. Where a Robot cannot be created the AWTException is
     * swallowed and nothing happens.
     */
    public static void fictiveMouseMove() {
        Robot r;
        try {
            r = new Robot();
            int x = MouseInfo.getPointerInfo().getLocation().x;
            int y = MouseInfo.getPointerInfo().getLocation().y;
            r.mouseMove(x + 1, y);
            r.mouseMove(x - 1, y);
        } catch (AWTException e) {}
    }

    /**
     * Frames text as CR bgnMsgNNNNN CR text CR endMsgNNNNN, with the five-digit number taken from
     * the incremented message counter, e.g. counter 6 gives 00007 on both markers. In replay mode
     * nothing is written and the counter is left alone.
     */
    public static void msgToFile(String text) {
        String ms, snmb;
        if (Evolution.replayMode) {
            return;
        }
        // Only the very first message (counter still 0) overwrites the file; every later one is
        // appended.
        boolean append = Evolution.currentMessageNumber != 0;
        snmb = String.format("%05d", ++Evolution.currentMessageNumber);
        ms = "\rbgnMsg" + snmb + "\r" + text + "\rendMsg" + snmb;
        // Online games queue the frame instead of writing it locally.
        if (Evolution.internet) {
            Evolution.commQueue.add(ms);
        } else {
            Util.strToFile(ms, Evolution.commFile, append);
        }
    }

    /**
     * Trims Evolution.commContent to the frames some player may still need. The smallest
     * LMN_<name> value across all real players (and this player's own counter) is the last message
     * everyone has read. Example: own counter 12, others at 9 and 11, so frames from 10 on are
     * kept. Trimming is skipped if the game item or any player's attribute is missing, or if the
     * first frame to keep is not in the text.
     */
    public static void cutCommContent() {
        int nmbr, i, nmb1;
        String attr;

        if (Player.myself == null) {
            return;
        }
        int minMessageNumber = Evolution.currentMessageNumber;
        GetItemSpec spec = new GetItemSpec().withPrimaryKey("id", Evolution.gameId);
        Item item = getFromGameTable(spec);
        if (item == null) {
            return;
        }
        for (Player pl: Player.realPlayers) {
            attr = "LMN_" + pl.name;
            if (!item.hasAttribute(attr)) {
                return;
            }
            nmbr = item.getInt(attr);
            if (nmbr < minMessageNumber) {
                minMessageNumber = nmbr;
            }
        }
        minMessageNumber++;   //nmbr of first message to keep
        nmb1 = mesInStr(minMessageNumber, Evolution.commContent);
        if (nmb1 < 0) {
            return;
        }
        // mesInStr points at bgnMsg, past the CR that precedes it, so a CR is put back to keep the
        // leading CR bgnMsg framing intact.
        Evolution.commContent = "\r" + Evolution.commContent.substring(nmb1);
    }
    /**
     * Appends to the HTML log in Evolution.log and shows it on Desk.labLog, and in the log window
     * when that is visible. When labLog does not exist yet the text is dropped, not buffered.
     */
    public static void logToFile(String text, boolean sameLine, boolean noTimeStamp) {
        String prfx;

        if (Desk.labLog == null) {
            return;
        }
        prfx = "";
        // The first entry gets no separator; later ones get a space on the same line or an HTML
        // line break.
        if (Evolution.log.length() == 0) {
            prfx = "";
        } else if (sameLine) {
            prfx = " ";
        } else {
            prfx = "<br>";
        }
        // A new line is stamped turn/phase/round, where phase 1 takes the lgPhD text and any other
        // phase the lgPhF text.
        if (!sameLine && !noTimeStamp) {
            prfx += Desk.currentTurn + "/"
                    + (Evolution.messages.getString(Desk.currentPhase == 1 ? "lgPhD" : "lgPhF"))
                    + "/" + Desk.currentRound + ". ";
        }
        if (noTimeStamp) {
            text = "<b>" + text + "</b>";
        }
        Evolution.log += prfx + text;
        // The marker is appended first and then the whole log is wiped, so <<clear>> itself never
        // stays visible.
        if (text.equals("<<clear>>")) {
            Evolution.log = "";
        }
        Desk.labLog.setText(Evolution.log);
        if (Evolution.winLog != null && Evolution.winLog.isVisible()) {
            Evolution.edtLog.setText(Evolution.log);
        }
    }

    /**
     * Any failure is printed to standard output and not thrown, so callers cannot tell that the
     * write did not happen.
     */
    public static void strToFile(String text, File outFile, boolean append) {
        FileWriter fw;
        try {
            fw = new FileWriter(outFile, append);
            fw.write(text);
            fw.flush();
            fw.close();
        } catch (Exception se) {
            System.out.println("Error - " + se);
        }
    }

    /**
     * Sets one top-level attribute of the current game item to a string, using the #X name
     * placeholder and :val1 value placeholder expected by updateGameTable.
     */
    public static void replaceAttrib(String attr, String val) {
        Map<String, String> expressionAttributeNames = new HashMap<>();
        expressionAttributeNames.put("#X", attr);
        Map<String, Object> expressionAttributeValues = new HashMap<>();
        expressionAttributeValues.put(":val1", val);
        updateGameTable(expressionAttributeNames, expressionAttributeValues);
    }
    /**
     * Same as replaceAttrib but stores a number, so the attribute gets a numeric type in the
     * table.
     */
    public static void replaceNAttrib(String attr, Long val) {
        Map<String, String> expressionAttributeNames = new HashMap<>();
        expressionAttributeNames.put("#X", attr);
        Map<String, Object> expressionAttributeValues = new HashMap<>();
        expressionAttributeValues.put(":val1", val);
        updateGameTable(expressionAttributeNames, expressionAttributeValues);
    }

    /**
     * Publishes this player's read position as LMN_<name>; cutCommContent takes the minimum of
     * these values to decide which frames can go.
     */
    public static void writeCurrentMessageNumber() {
        if (Player.myself == null || Evolution.gameId == null) {
            return;
        }
        Map<String, String> expressionAttributeNames = new HashMap<>();
        String attr = "LMN_" + Player.myself.name;
        expressionAttributeNames.put("#X", attr);
        Map<String, Object> expressionAttributeValues = new HashMap<>();
        expressionAttributeValues.put(":val1", Evolution.currentMessageNumber);
        updateGameTable(expressionAttributeNames, expressionAttributeValues);
    }
    /**
     * The item is checked first, so a missing game item gives false and no write. A failed update
     * asks the user whether to retry; Yes loops again, No exits with status 1. It returns only
     * after a successful write, so it can block for as long as the user keeps choosing Yes.
     */
    public static boolean updateGameTable(Map<String, String> expressionAttributeNames, Map<String, Object> expressionAttributeValues) {
        GetItemSpec spec = new GetItemSpec().withPrimaryKey("id", Evolution.gameId);
        if (getFromGameTable(spec) == null) {
            return false;
        }
        boolean noerror;

        do {
            noerror = true;
            try {
                Evolution.gametable.updateItem("id", Evolution.gameId,
                        "set #X = :val1", expressionAttributeNames, expressionAttributeValues);
            } catch (Exception e1) {
                noerror = false;
                // The flag is set only while the retry question is open, so other code can tell
                // that a connection prompt is showing.
                Evolution.nowShowingConnectQuest = true;
                if (!Util.winQuest(Evolution.messages.getString("uiConnectQuest"))) {
                    System.exit(1);
                }
                Evolution.nowShowingConnectQuest = false;
            }
        } while (!noerror);
        return true;
    }

    /**
     * Blocks until a read succeeds, asking the user to retry after each exception and exiting on
     * No. A null result therefore means the item does not exist, not that the read failed.
     */
    public static Item getFromGameTable(GetItemSpec spec) {
        Item itm = null;

        boolean noerror;
        do {
            noerror = true;
            try {
                itm = Evolution.gametable.getItem(spec);
            } catch (Exception e1) {
                noerror = false;
                Evolution.nowShowingConnectQuest = true;
                if (!Util.winQuest(Evolution.messages.getString("uiConnectQuest"))) {
                    System.exit(1);
                }
                Evolution.nowShowingConnectQuest = false;
            }
        } while (!noerror);
        return itm;
    }

    /**
     * Adds 1 to a numeric attribute of the item with the given id, not necessarily the current
     * game. There is no retry loop here, so exceptions reach the caller.
     */
    public static void incrementAttrib(String id, String attr) {
        Map<String, String> expressionAttributeNames = new HashMap<>();
        expressionAttributeNames.put("#X", attr);

        Map<String, Object> expressionAttributeValues = new HashMap<>();
        expressionAttributeValues.put(":val1", 1);
        Evolution.gametable.updateItem("id", id, "set #X = #X + :val1", expressionAttributeNames, expressionAttributeValues
                );
    }

    /**
     * Reads just one attribute, strongly consistent when asked. A missing item or attribute both
     * give an empty string, so callers cannot tell absent from empty.
     */
    public static String readAttrib(String id, String attr, boolean consistant) {
        String msg;
        Item item = null;
        try {
            GetItemSpec spec = new GetItemSpec().withPrimaryKey("id", id).withProjectionExpression(attr)
                    .withConsistentRead(consistant);
            item = getFromGameTable(spec);
        } catch (Exception e1) {
            connectionError();
        }
        msg = item == null ? null : item.getString(attr);
        return (msg == null) ? "" : msg;
    }

    public static String readAttrib(String attr) {
        return Util.readAttrib(Evolution.gameId, attr, false);
    }

    public static String readComm() {
        return readAttrib("comm");
    }

    /**
     * Looks for the frame numbered one past the counter. The counter moves, and online play
     * publishes it, only when a non-empty text is found, so an absent frame is simply asked for
     * again on the next call.
     */
    public static String getNextMessage(String stfile) {
        int nmbr;
        String msg;

        nmbr = Evolution.currentMessageNumber + 1;
        msg = getMessage(nmbr, stfile);
        if (!msg.equals("")) {
            Evolution.currentMessageNumber = nmbr;
            if (Evolution.internet) {
                writeCurrentMessageNumber();
            }
        }
        return msg;
    }
        
    /**
     * Returns the text between the last bgnMsgNNNNN CR and the last CR endMsgNNNNN for that
     * number, or an empty string if either marker is missing. As a side effect a found frame is
     * copied once into Evolution.commContentWhole, which must not be null, so that string gathers
     * every frame ever read.
     */
    public static String getMessage(int nmbr, String stfile) {
        String msg, bgn, end, ms, snmb;
        int nmb1, nmb2;

        if (stfile == null) {
            return "";
        }
        nmb1 = mesInStr(nmbr, stfile);
        snmb = String.format("%05d", nmbr);
        bgn = "bgnMsg" + snmb + "\r";
        end = "\rendMsg" + snmb;
        nmb2 = stfile.lastIndexOf(end);
        if (nmb1 >= 0 && nmb2 >= 0) {
            msg = stfile.substring(nmb1 + bgn.length(), nmb2);

            // The duplicate check relies on the frame number, so a frame read twice is stored only
            // once.
            if (mesInStr(nmbr, Evolution.commContentWhole) == -1) {
                ms = "\r" + stfile.substring(nmb1, nmb2 + end.length());
                Evolution.commContentWhole += ms;
            }
        } else {
            msg = "";
        }
        return msg;
    }

    /**
     * Finds the last occurrence of the start marker, e.g. number 42 searches for bgnMsg00042
     * followed by CR; -1 means not present.
     */
    public static int mesInStr(int nmbr, String strk) {
        String bgn, snmb;

        snmb = String.format("%05d", nmbr);
        bgn = "bgnMsg" + snmb + "\r";
        return strk.lastIndexOf(bgn);
    }

    public static String waitMessage() {
        WaitMessage w = new WaitMessage();
         return w.getMessage();
    }

    /**
     * Reads the file one character at a time with FileReader, with no charset given. Any failure,
     * or a path that is not a regular file, yields an empty string.
     */
    public static String fileToStr(File txtFile) {
        FileReader fr;
        int c;
        String str;

        if (!txtFile.isFile()) {
            return "";
        }
        try {
            fr = new FileReader(txtFile);
            str = "";
            while ((c = fr.read()) != -1) {
                str += (char) c;
            }
            fr.close();
            return str;
        } catch (Exception se) {
            return "";
        }
    }



    public static void p(String st) {
        System.out.println(st);
    }

    /**
     * An empty string hides the message label and brings back the scroll pane; any other text does
     * the reverse and can play the turn sound first. The label text is set in both cases.
     */
    public static void printStatus(String str, boolean ndSound) {
        if (str.equals("")) {
            Desk.labMessage.setVisible(false);
            Desk.scrlPane.setVisible(true);
        } else {
            if (ndSound) {
                Util.playSound("turn");
            }
            Desk.scrlPane.setVisible(false);
            Desk.labMessage.setVisible(true);
        }
        Desk.labMessage.setText("<html><big>" + str + "</big></html>");
    }

    public static void printStatus(String str) {
        printStatus(str, false);
    }

    /**
     * Log text parked in Desk.preLog is written first, using the same line and stamp flags as the
     * new entry, and then cleared.
     */
    public static void printLog(String str, boolean forceLog, boolean sameLine, boolean noTimeStamp) {
        if (Desk.preLog != "") {
            logToFile(Desk.preLog, sameLine, noTimeStamp);
            Desk.preLog = "";
        }
        logToFile(str, sameLine, noTimeStamp);
    }

    public static void printLog(String str) {
        printLog(str, false, false, false);
    }

    public static void printLog(String str, boolean forceLog, boolean sameLine) {
        printLog(str, forceLog, sameLine, false);
    }

    /**
     * Removes trailing space characters only; tabs and other whitespace stay. For "ab  " the last
     * non-space is at index 1, giving "ab"; a string of spaces only becomes empty.
     */
    public static String rTrim(String str) {
        int ln = str.length();
        int n = -1;
        int i;
        for (i = 1; i <= ln; i++) {
            if (!str.substring(ln - i, ln - i + 1).equals(" ")) {
                n = ln - i;
                break;
            }
        }
        if (n + 1 < ln) {
            str = str.substring(0, n + 1);
        }
        return str;
    }

    /**
     * Upper-cases just the first character and leaves the rest untouched, so "hELLO" becomes
     * "HELLO".
     */
    public static String toProper(String str) {
        if (str.equals("")) {
            return str;
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * Appends an ordinal suffix for the current language. For ru it is chosen by the pd code and
     * gen 1 to 3, and any other pd or gen gives no suffix. For en the last digits decide: 21 gives
     * 21st, 12 gives 12th, 113 gives 113th. Other languages get the bare number.
     */
    public static String ordSuffix(int nmbr, int gen, String pd) {
        String cNmbr = Integer.toString(nmbr);
        String sf = "";
        if (Evolution.currentLocale.getLanguage().equals("ru")) {
            if (pd.equals("vn")) {
                if (gen == 1) {
                    sf = "-й";
                } else if (gen == 2) {
                    sf = "-ю";
                } else if (gen == 3) {
                    sf = "-е";
                }
            } else if (pd.equals("rd")) {
                if (gen == 1) {
                    sf = "-го";
                } else if (gen == 2) {
                    sf = "-й";
                } else if (gen == 3) {
                    sf = "-го";
                }
            } else if (pd.equals("dt")) {
                if (gen == 1) {
                    sf = "-му";
                } else if (gen == 2) {
                    sf = "-ой";
                } else if (gen == 3) {
                    sf = "-му";
                }
            } else if (pd.equals("pr")) {
                if (gen == 1) {
                    sf = "-м";
                } else if (gen == 2) {
                    sf = "-ой";
                } else if (gen == 3) {
                    sf = "-м";
                }
            }
        } else if (Evolution.currentLocale.getLanguage().equals("en")) {
            if (cNmbr.endsWith("1") && !cNmbr.endsWith("11")) {
                sf = "st";
            } else if (cNmbr.endsWith("2") && !cNmbr.endsWith("12")) {
                sf = "nd";
            } else if (cNmbr.endsWith("3") && !cNmbr.endsWith("13")) {
                sf = "rd";
            } else {
                sf = "th";
            }
        }
        return cNmbr + sf;
    }

    /**
     * Returns the plural form class 1, 2 or 5 used to build message keys. Teens 11 to 19 of each
     * hundred take 5, last digit 1 takes 1, last digit 2 to 4 takes 2, and everything else,
     * including 0, takes 5: 21 gives 1, 112 gives 5, 34 gives 2.
     */
    public static int plurals(int n) {
        if (n == 0) {
            return 5;
        }
        n = Math.abs(n) % 100;
        int n1 = n % 10;
        if (n > 10 && n < 20) {
            return 5;
        }
        if (n1 > 1 && n1 < 5) {
            return 2;
        }
        if (n1 == 1) {
            return 1;
        }
        return 5;
    }

    /**
     * Builds the message key msCode plus a form digit. ru uses plurals(); other languages use 1
     * for exactly one and 2 otherwise. The optional leading number keeps the sign of n, while the
     * form uses its absolute value.
     */
    public static String sklon(int n, String msCode, boolean needNumber) {
        int nmbr = Math.abs(n);
        String sfx = "";
        if (Evolution.currentLocale.getLanguage().equals("ru")) {
            sfx = Integer.toString(plurals(nmbr));
        } else {
            sfx = (nmbr == 1) ? "1" : "2";
        }
        return (needNumber ? n + " " : "") + Evolution.messages.getString(msCode + sfx);
    }

    /**
     * True when every bit of numb is also set in msk: 5 in 7 is true, 5 in 6 is false, and 0 is in
     * any mask.
     */
    public static boolean inMask(int numb, int msk) {
        if ((numb & msk) == numb) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With an owner window only setLocationRelativeTo applies. Without one the window is first
     * centered on screen and then clamped into the usable screen area shrunk by 40 on each side,
     * shrinking its size if needed.
     */
    public static void centerWindow(Window wnd, Window relWind) {
        wnd.setLocationRelativeTo(relWind);
        if (relWind != null) return;
        Rectangle rect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        rect.grow(-40, -40);
        wnd.setBounds(Math.max(wnd.getLocation().x, rect.x), Math.max(wnd.getLocation().y, rect.y),
                Math.min(wnd.getWidth(), rect.width), Math.min(wnd.getHeight(), rect.height));
    }
    
    public static void centerWindow(Window wnd) {
        Util.centerWindow(wnd, null);
    }
    
    /**
     * Moves the window just past the bottom-right corner of the usable screen area, taking it out
     * of sight without hiding or disposing it.
     */
    public static void hideWindow(Window wnd) {
        Rectangle rect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        wnd.setLocation(rect.x + rect.width, rect.y + rect.height);
    }

    public static void noIcon(Window win) {
        win.setIconImage(getImage("null16.png"));
    }

    /**
     * Minutes are left out when zero and padded to width 2 on the right otherwise; seconds always
     * have two digits. 125 gives "2  " plus the minute word, then "05" plus the second word.
     */
    public static String secToString(int nSec) {
        int min, sec;
        String ctm;

        min = nSec / 60;
        sec = nSec % 60;
        ctm = "";
        if (min > 0) {
            ctm += String.format("%-2d", min) + " " + Evolution.messages.getString("uiMin") + " ";
        }
        ctm += String.format("%02d", sec) + " " + Evolution.messages.getString("uiSec");
        return ctm;
    }
    
    /**
     * Loads the named wav from the sound resource path and records it as Evolution.lastClip. The
     * earlier clip is stopped only when cancPrev is set, and both clips go to SoundThread.
     */
    public static void playSound(String imf, int volume, boolean cancPrev) {
        Sound snd;
        Sound prevClip;
        URL f = Evolution.class.getResource(Constants.sPath + imf + ".wav");
        snd = new Sound(f);
        prevClip = Evolution.lastClip;
        Evolution.lastClip = snd;
        snd.setVolume(volume);
        if (cancPrev && prevClip != null) {
            prevClip.stop();
        }
        new SoundThread(snd, prevClip);
    }

    public static void playSound(String imf) {
        playSound(imf, Evolution.currentVolume, false);
    }

    /**
     * Splits num into ones, tens and hundreds and writes the remaining thousands as repeated M.
     * 1994 gives M plus CM plus XC plus IV = MCMXCIV; 0 gives an empty string.
     */
    public static String toRoman(int num) {
        if (num == 0) {
            return "";
        }
        String Roman = "";
        String[] onesArray = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII",
            "IX"};
        String[] tensArray = {"X", "XX", "XXX", "XL", "L", "LX", "LXX", "LXXX",
            "XC"};
        String[] hundredsArray = {"C", "CC", "CCC", "CD", "D", "DC", "DCC",
            "DCCC", "CM"};

        int ones = num % 10;
        num = (num - ones) / 10;
        int tens = num % 10;
        num = (num - tens) / 10;
        int hundreds = num % 10;
        num = (num - hundreds) / 10;

        for (int i = 0; i < num; i++) {
            Roman = Roman + "M";
        }

        if (hundreds >= 1) {
            Roman = Roman + hundredsArray[hundreds - 1];
        }
        if (tens >= 1) {
            Roman = Roman + tensArray[tens - 1];
        }
        if (ones >= 1) {
            Roman = Roman + onesArray[ones - 1];
        }
        return Roman;
    }
    /**
     * The log window is hidden while the question is open and shown again afterwards, unless
     * hideLog is set and the answer is Yes. Only the Yes button returns true; No or closing the
     * dialog both return false.
     */
    public static boolean winQuest(String mes, boolean hideLog) {
        boolean winLogVisible = Evolution.winLog != null && Evolution.winLog.isVisible();
        int decision;
        if (winLogVisible) {
            Evolution.winLog.setVisible(false);
        }
        Object[] options = {Evolution.messages.getString("uiYes"), Evolution.messages.getString("uiNo")};
        // The New game dialog is toolkit-modal and would block a question owned by the game window.
        decision = JOptionPane.showOptionDialog(Evolution.objSetGame != null && Evolution.objSetGame.isVisible()
                ? Evolution.objSetGame : Evolution.winMain, mes, "", JOptionPane.YES_NO_OPTION
                , JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        if (winLogVisible && !(hideLog && decision == JOptionPane.YES_OPTION)) {
            Evolution.winLog.setVisible(true);
        }
        if (decision == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }
    public static boolean winQuest(String mes) {
        return winQuest(mes, false);
    }

    /**
     * Drops the last n characters; n must lie between 0 and the length or substring throws.
     */
    public static String myLeft(String s, int n) {
        return s.substring(0, s.length() - n);
    }

    public static String myLeft(String s) {
        return myLeft(s, 1);
    }

    /**
     * Position of the n-th occurrence of c, searching from just past the previous hit. at("a,b,c",
     * ",", 2) is 3; fewer than n hits, or n below 1, gives -1.
     */
    public static int at(String s, String c, int n) {
        int ps = -1;
        for (int cnt = 1; cnt <= n; cnt++) {
            ps = s.indexOf(c, ps + 1);
            if (ps == -1) break;
        }
        return ps;
    }

    /**
     * Strips the file name from the path, leaving the directory part with its trailing separator,
     * e.g. dir/x.txt gives dir/; a bare name gives an empty string.
     */
    public static String justPath(File fl) {
        String path = fl.getPath();
        String name = fl.getName();
        return myLeft(path, name.length());
    }
    
    /**
     * Adds the image path prefix unless it is already there. A read error is printed and returns
     * null, so callers must handle a missing image.
     */
    public static BufferedImage getImage(String imfl) {
        BufferedImage img;
        
        if (!imfl.startsWith(Constants.pPath)) {
            imfl = Constants.pPath + imfl;
        }
        try {
            img = ImageIO.read(Evolution.class.getResource(imfl));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return img;
    }

    public static ImageIcon getIcon(String imfl) {
        if (!imfl.startsWith(Constants.pPath)) {
            imfl = Constants.pPath + imfl;
        }
        return new ImageIcon(Evolution.class.getResource(imfl));
    }

    /**
     * Lists each declared field as name = value, one per CR-terminated line. Fields that cannot be
     * read, such as inaccessible ones, or instance fields when obj is null, are skipped silently,
     * so the no-object form shows only readable static fields.
     */
    public static String classDump(Class<?> cls, Object obj) {
        String st = cls + ":\r";
        for (int i=0;i<cls.getDeclaredFields().length;i++) {
            Field fld = cls.getDeclaredFields()[i];
            try {
                st += fld.getName() + " = " + fld.get(obj) + "\r";
            } catch (Exception e) {}
        }
        return st;
    }
    
    public static String classDump(Class<?> cls) {
        return classDump(cls, null);
    }
    /**
     * Builds a help pop-up in two passes. First the panel is added at width wd so the HTML pane
     * can wrap and report the height it needs, with an optional button row below. That height is
     * fixed as the preferred size, and the pane is then moved into a transparent scroll pane. The
     * final size adds the scrollbar width and margins, with height capped near the main window
     * height. The pop-up is stored in Desk.popupToolTip and placed on the help layer.
     */
    public static void drawHelpTip(String st, int wd, int x, int y, HelpButton ... btns) {
        int mrg = 5;
        JEditorPane lb;
        JPanel pn = new JPanel(new BorderLayout());
        pn.setOpaque(true);
        Constants.lPane.add(pn);
        pn.setSize(new Dimension(wd, 10));
        pn.setBackground(new JToolTip().getBackground());
        lb = new JEditorPane("text/html", "");
        lb.setEditable(false);
        // A click leaves the keys with the game window.
        lb.setFocusable(false);
        lb.setOpaque(false);
        lb.setText(st);
        pn.add(lb, BorderLayout.CENTER);
        pn.validate();
        Dimension dm = lb.getPreferredSize();
        // The button row is built only when the first button is not null, so passing a single null
        // adds no buttons.
        if (btns != null && btns.length > 0 && btns[0] != null) {
            JPanel pnBtns = BoxUtils.createHorizontalPanel();
            pnBtns.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            pnBtns.setOpaque(false);
            pnBtns.add(Box.createHorizontalGlue());
            for(HelpButton btn : btns) {
                pnBtns.add(BoxUtils.createHorizontalStrut(5));
                pnBtns.add(btn);
            }
            pn.add(pnBtns, BorderLayout.SOUTH);
        }
        Dimension opt = pn.getLayout().minimumLayoutSize(pn);
        pn.setSize(new Dimension(wd, opt.height));
        pn.validate();
        dm = pn.getSize();
        pn.setPreferredSize(dm);
        // Measuring is done; the panel leaves the layered pane so the editor can be rewrapped
        // before the final add.
        Constants.lPane.remove(pn);
        pn.remove(lb);
        JScrollPane scrl = new JScrollPane(lb);
        scrl.setOpaque(false);
        scrl.getViewport().setOpaque(false);
        scrl.setBorder(null);
        pn.add(scrl, BorderLayout.CENTER);
        // Moving the caret to 0 makes long help text open scrolled to the top.
        lb.setCaretPosition(0);
        pn.setBorder(BorderFactory.createEmptyBorder(mrg, mrg, mrg, mrg));
        Dimension sz = Evolution.winMain.getSize();
        dm = new Dimension(dm.width + UIManager.getInt("ScrollBar.width") + mrg * 2,
                Math.min(dm.height, sz.height - 10) + mrg * 2);
        pn.setSize(dm);

        Point lc = Evolution.winMain.getLocationOnScreen();
        // x and y are pulled left and up so the pop-up ends at least 5 short of the main window's
        // right and bottom edges; they are never pushed right or down.
        int newX = Math.min(x, lc.x + sz.width - dm.width - 5); //based on upper corner
        int newY = Math.min(y, lc.y + sz.height - dm.height - 5); //based on upper corner
        Desk.popupToolTip = pn;
        Desk.popupToolTip.setLocation(newX, newY);
        Constants.lPane.add(Desk.popupToolTip);
        Constants.lPane.setLayer(Desk.popupToolTip, Desk.ZLEV_HELP);
    }

    /**
     * Parsing in the constructor and validate() both throw AddressException on bad syntax, and
     * either gives false; only the form is checked, not delivery.
     */
    public static boolean isValidEmailAddress(String email) {
        boolean result = true;
        try {
            InternetAddress emailAddr = new InternetAddress(email);
            emailAddr.validate();
        } catch (AddressException ex) {
            result = false;
        }
        return result;
    }
    /**
     * Derives a font with underlining switched on while keeping family, size and style.
     */
    public static Font addUnderline(Font current) {
        Map<TextAttribute, Object> map = new Hashtable<>();
        map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        return current.deriveFont(map);
    }

    /**
     * DecimalFormat uses the default locale, which may use a comma as decimal separator, so the
     * comma is turned into a dot before the letter suffix is added.
     */
    public static String sVersion() {
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        return decimalFormat.format(1.03).replace(",", ".") + "e";
    }

    /**
     * Shows a modal error and then ends the process with status 1; it never returns.
     */
    public static void connectionError() {
        JOptionPane.showMessageDialog(Evolution.winMain, Evolution.messages.getString("uiConnectError"),
                Evolution.messages.getString("uiEvolution"), JOptionPane.ERROR_MESSAGE);
        System.exit(1);
    }

    /**
     * Opens the game's page for the current language code in the default browser. Nothing happens
     * when browsing is unsupported, and errors while opening are ignored.
     */
    public static void visitSite() {
        String site;
        Desktop desktop = null;
        if (Desktop.isDesktopSupported()) {
            desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                try {
                    site = "http://www.evolution-game.example/Evolution/evolution_" + Evolution.currentLocale.getLanguage() + ".html";
                    desktop.browse(URI.create(site));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Fills Desk.randomString with 250 digits 0 to 9 and rewinds the read position. Every later
     * pseudo-random draw depends only on this string and Desk.currentRandomPosition, so restoring
     * both repeats the same results.
     */
    public static void makePseudoRandom() {
        String st = "";
        for (int i=1;i<=250;i++) {
            st += Util.randomInt(10) - 1;
        }
        Desk.randomString = st;
        Desk.currentRandomPosition = 0;
    }

    /**
     * Reads digits from the shared string one at a time, rejecting those above n-1, and returns
     * digit plus 1, giving 1..n for n up to 10. When the position reaches the string length it
     * wraps to the start. Example n=6: digits 8 and 9 are skipped, a 3 returns 4.
     */
    public static int pseudoRandomInt(int n) {
        int rnd;
        n -= 1;
        while (true) {
            Desk.currentRandomPosition += 1;
            if (Desk.currentRandomPosition >= Desk.randomString.length()) {
                Desk.currentRandomPosition = 0;
                continue;
            }
            rnd = Integer.parseInt(Desk.randomString.substring(Desk.currentRandomPosition - 1, Desk.currentRandomPosition));
            if (rnd <= n) {
                return rnd + 1;
            }
        }
    }
    /**
     * Maps shared digits to 1..n. Cases 2 to 5 group digits into equal buckets, e.g. n=3 draws
     * 1..9 and splits it 3/3/3. For n from 11 to 99, two digits form r in 0..99: below 40 it
     * returns the first i with i*(100/n) at least r, rejecting r above n*(100/n); from 40 up only
     * r in 1..n is kept. Values of 100 or more are treated as 99, and the remaining small n use
     * pseudoRandomInt directly.
     */
    public static int pseudoRandom(int n) {
        if (n == 1) {
            return 1;
        } else if (n == 2) {
            return (pseudoRandomInt(10) <= 5) ? 1 : 2;
        } else if (n == 3) {
            int tn = pseudoRandomInt(9);
            if (tn <= 3) {
                return 1;
            } else if (tn <= 6) {
                return 2;
            } else {
                return 3;
            }
        } else if (n == 4) {
            int tn = pseudoRandomInt(8);
            if (tn <= 2) {
                return 1;
            } else if (tn <= 4) {
                return 2;
            } else if (tn <= 6) {
                return 3;
            } else {
                return 4;
            }
        } else if (n == 5) {
            int tn = pseudoRandomInt(10);
            if (tn <= 2) {
                return 1;
            } else if (tn <= 4) {
                return 2;
            } else if (tn <= 6) {
                return 3;
            } else if (tn <= 8) {
                return 4;
            } else {
                return 5;
            }
        } else if (n > 10 && n < 100) {
            int qIntr = 100 / n;
            int r1, r2, r;
            while (true) {
                // two pseudo-random digits give a number from 0 to 99
                r1 = pseudoRandomInt(10) - 1;
                r2 = pseudoRandomInt(10) - 1;
                r = r1 * 10 + r2;

                if (n < 40) {
                    // Example n=20: 100/20 is 5, so r=37 returns 8, the first i with 5i at least
                    // 37. With n=30 the limit is 90, and r=95 is rejected and drawn again.
                    if (n * qIntr < r) {
                        continue;
                    }
                    for (int i = 1; i <= n; i++) {
                        if (i * qIntr >= r) {
                            return i;
                        }
                    }
                    continue;
                } else {
                    if (r > 0 && r <= n) {
                        return r;
                    }
                }
            }
        } else if (n >= 100) {
            return pseudoRandom(99);
        } else {
            return pseudoRandomInt(n);
        }
    }
}
