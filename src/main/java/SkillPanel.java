/*
 * Renders one Skill as a strip on a card, using a Swing panel with null layout, and animates a
 * clickable border for the skill with ID "carn". The constructor builds the child components from
 * the skill's flags: side icons, plus-point labels, the main image, a food frame for plant-like
 * skills and a detached border panel for "carn". ReDraw then colors and positions everything for a
 * DrawType, Constants.cardSize and an optional animal card, adds number badges to that card and
 * shrinks the name font until it fits. drawCarnBorder and drawAntBorder swap AntBorder frames on
 * the border panel with a Swing Timer, and the inner listeners on that panel run the card's action
 * and switch between animated and static borders. ReDraw must run before the border methods,
 * because it stores anmMainCard and places and attaches borderPanel.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import util.AntBorder;

/**
 * Implementing SwingConstants and EvolConstants lets the CLR_* colors and DrawType be used
 * unqualified; Cloneable backs clone().
 */
public class SkillPanel
  extends JPanel
  implements SwingConstants, EvolConstants, Cloneable
{
  /**
   * The skill being drawn; its flags (isPaired, forPlant, isPlant, likePlant, plusPoints, clrMain,
   * ID) decide every layout branch below.
   */
  public Skill skl;
  /**
   * Resolved left icon path; an empty string means no left icon, and ReDraw tests that emptiness
   * to pick the name layout.
   */
  private String imgLeft;
  /**
   * Resized and repositioned on every ReDraw; ImgLft and ImgRgt are added to the panel only when
   * their image path is non-empty.
   */
  ImagePanel ImgBig = new ImagePanel();
  ImagePanel ImgLft = new ImagePanel();
  ImagePanel ImgRgt = new ImagePanel();
  JLabel labName;
  /**
   * Start as empty labels so the setEnabled and setVisible calls in setEnabled and ReDraw work
   * even without plus points; the constructor replaces them when plusPoints > 0.
   */
  JLabel PlusLft = new JLabel();
  JLabel PlusRgt = new JLabel();
  /**
   * Built only for plant-like skills; ReDraw makes backFood visible once the main card is a plant.
   */
  JPanel foodPanel;
  JPanel backFood;
  /**
   * Created only for a plant-like skill with ID "carn"; it is attached to the animal card's
   * objPanel instead of this panel and carries the ant border and mouse listeners.
   */
  JPanel borderPanel;
  /**
   * Badges created lazily by ReDraw and reused on later calls.
   */
  JLabel nmbHost;
  JLabel nmbSlave;
  /**
   * Drives the border animation; null whenever no animation has been built or it was discarded.
   */
  Timer tmAnt;
  /**
   * Stored by ReDraw and read later by drawCarnBorder and mListener.
   */
  Animal anmMainCard;
  /**
   * The inverse flag the current timer was built for; drawAntBorder rebuilds its frames when a
   * different value is requested.
   */
  boolean inversedBorder = false;
  /**
   * Non-null exactly while attached to borderPanel, which stops addListeners from registering
   * duplicates.
   */
  MouseAdapter ml;
  MouseMotionAdapter mml;
  /**
   * Width multiplier for the left icon only; for example, SZ_IMG_MICRO 20 with koefLeft 1.5 gives
   * a 30 px wide, 20 px tall icon.
   */
  Double koefLeft = Double.valueOf(1.0D);
  static final int MRG_IMG = 10;
  static final int MRG_IMG_S = 3;
  /**
   * Inset of backFood inside this panel and of foodPanel inside backFood.
   */
  static final int MRG_FOOD = 4;
  /**
   * Pixel sizes and offsets shared by all instances and read by the constructor and ReDraw.
   */
  static int SZ_IMG_MINI;
  static int SZ_IMG_MICRO;
  static int SZ_TXT_PLUS;
  static int SZ_FNT_PLUS;
  static int SHIFT_MICRO;
  static int ARROW_TOP;
  static int LEFT_TOP;
  static int LEFT_PLANT_TOP;
  
  /**
   * With a null layout every child is positioned by hand; setSize must come first because the
   * right-side positions below read getWidth().
   */
  public SkillPanel(int SkillWidth, int SkillHeight, Skill pSkl)
  {
    this.skl = pSkl;
    this.koefLeft = this.skl.koefLeft;
    setLayout(null);
    setOpaque(true);
    setSize(SkillWidth, SkillHeight);
    
    this.labName = new JLabel(this.skl.getUpperName(), 0);
    add(this.labName);
    
    // Left icon y: the arrow row for paired skills, otherwise a plant or non-plant offset.
    int topcrd = this.skl.isPaired ? ARROW_TOP : this.skl.forPlant ? LEFT_PLANT_TOP : LEFT_TOP;
    
    this.imgLeft = this.skl.imgLeft;
    // A paired skill with no left image of its own falls back to the default paired left image
    // under Constants.pPath.
    if ((this.skl.isPaired) && (this.imgLeft.equals(""))) {
      this.imgLeft = (Constants.pPath + "парное left.png");
    }
    if (!this.imgLeft.equals(""))
    {
      this.ImgLft.setLayout(null);
      this.ImgLft.setSize((int)(SZ_IMG_MICRO * this.koefLeft.doubleValue()), SZ_IMG_MICRO);
      this.ImgLft.setLocation(3, topcrd);
      this.ImgLft.setImage(this.imgLeft);
      this.ImgLft.setOpaque(false);
      add(this.ImgLft);
    }
    String imgRight = this.skl.imgRight;
    if ((this.skl.isPaired) && (imgRight.equals(""))) {
      imgRight = Constants.pPath + "парное right.png";
    }
    if (!imgRight.equals(""))
    {
      this.ImgRgt.setLayout(null);
      this.ImgRgt.setImage(imgRight);
      this.ImgRgt.setSize(SZ_IMG_MICRO, SZ_IMG_MICRO);
      // Mirrors the 3 px left margin on the right edge; for example, width 100 and SZ_IMG_MICRO 20
      // give x = 77.
      this.ImgRgt.setLocation(getWidth() - SZ_IMG_MICRO - 3, ARROW_TOP);
      this.ImgRgt.setOpaque(false);
      add(this.ImgRgt);
    }
    int rpp;
    // Paired skills split the points with integer division: 4 gives +2 on each side, and 5 also
    // gives +2 on each side; unpaired skills show all points on the left.
    if (this.skl.plusPoints > 0)
    {
      int lpp;
      if (this.skl.isPaired)
      {
        lpp = this.skl.plusPoints / 2;
        rpp = lpp;
      }
      else
      {
        lpp = this.skl.plusPoints;
        rpp = 0;
      }
      Color clrPlus;
      // White text on red skills, red text otherwise, so the plus stays visible against the skill
      // color.
      if (this.skl.clrMain == EvColor.RED) {
        clrPlus = CLR_WHITE_F;
      } else {
        clrPlus = CLR_RED_F;
      }
      this.PlusLft = new JLabel("+" + lpp, 0);
      
      this.PlusLft.setOpaque(false);
      this.PlusLft.setForeground(clrPlus);
      this.PlusLft.setSize(SZ_TXT_PLUS, SZ_TXT_PLUS);
      int downshift = this.skl.isPaired ? SHIFT_MICRO : 0;
      // Vertically centered in the top strip; paired skills drop by SHIFT_MICRO so the label sits
      // below the arrow icons.
      this.PlusLft.setLocation(3, (CardPanel.TOP_HEIGHT - SZ_TXT_PLUS) / 2 + downshift);
      this.PlusLft.setFont(new java.awt.Font("Verdana", 1, SZ_FNT_PLUS));
      add(this.PlusLft);
      if (rpp > 0)
      {
        this.PlusRgt = new JLabel("+" + rpp, 0);
        
        this.PlusRgt.setOpaque(false);
        this.PlusRgt.setForeground(clrPlus);
        this.PlusRgt.setSize(SZ_TXT_PLUS, SZ_TXT_PLUS);
        this.PlusRgt.setLocation(getWidth() - SZ_TXT_PLUS - 3, (
          CardPanel.TOP_HEIGHT - SZ_TXT_PLUS) / 2 + downshift);
        this.PlusRgt.setFont(new java.awt.Font("Verdana", 1, SZ_FNT_PLUS));
        add(this.PlusRgt);
      }
    }
    this.ImgBig.setLayout(null);
    this.ImgBig.setOpaque(false);
    add(this.ImgBig);
    // The food frame is hidden here and only shown by ReDraw when drawn for a plant card.
    if ((this.skl.isPlant) || (this.skl.likePlant))
    {
      Color clr = CLR_MAINP_B;
      this.backFood = new JPanel();
      this.backFood.setLayout(null);
      // The height is a quarter of the card, plus 5 px at cardSize 0, and matches the dopY
      // push-down in ReDraw.
      this.backFood.setSize(CardPanel.CARD_WIDTH - 24, CardPanel.CARD_HEIGHT / 4 + (Constants.cardSize == 0 ? 5 : 0));
      this.backFood.setLocation(MRG_FOOD, MRG_FOOD);
      this.backFood.setBorder(new LineBorder(clr, 4, true));
      this.backFood.setOpaque(false);
      this.backFood.setVisible(false);
      this.foodPanel = new JPanel();
      this.foodPanel.setLayout(null);
      // The inner panel is inset by MRG_FOOD on each side and filled with the same color as the
      // frame's border.
      this.foodPanel.setSize(this.backFood.getWidth() - MRG_FOOD * 2, this.backFood.getHeight() - MRG_FOOD * 2);
      this.foodPanel.setLocation(MRG_FOOD, MRG_FOOD);
      this.foodPanel.setOpaque(true);
      this.foodPanel.setVisible(true);
      this.foodPanel.setBackground(clr);
      this.backFood.add(this.foodPanel);
      add(this.backFood);
      // The panel is full card width and TOP_HEIGHT + 4 tall; it is not added here, because ReDraw
      // inserts it into the animal card's objPanel.
      if (this.skl.ID == "carn")
      {
        this.borderPanel = new JPanel();
        this.borderPanel.setLayout(null);
        this.borderPanel.setSize(CardPanel.CARD_WIDTH, CardPanel.TOP_HEIGHT + 4);
        this.borderPanel.setOpaque(false);
      }
    }
  }
  
  /**
   * super.clone copies fields shallowly; only ImgLft and ImgRgt are replaced with their own
   * clones, so every other child component is shared with the original.
   */
  public SkillPanel clone()
    throws CloneNotSupportedException
  {
    SkillPanel pnl = (SkillPanel)super.clone();
    pnl.ImgLft = this.ImgLft.clone();
    pnl.ImgRgt = this.ImgRgt.clone();
    
    return pnl;
  }
  
  /**
   * Disabling a plant skill greys only the big image and keeps the name and panel enabled; every
   * other case applies the flag to the panel and all children.
   */
  public void setEnabled(boolean yes)
  {
    if ((!yes) && (this.skl.isPlant))
    {
      this.ImgBig.setEnabled(yes);
      this.labName.setEnabled(true);
      return;
    }
    super.setEnabled(yes);
    this.labName.setEnabled(yes);
    this.ImgBig.setEnabled(yes);
    this.ImgLft.setEnabled(yes);
    this.ImgRgt.setEnabled(yes);
    this.PlusLft.setEnabled(yes);
    this.PlusRgt.setEnabled(yes);
  }
  
  /**
   * Redraws with no animal card and no spec plant, so no badges and no food frame.
   */
  public void ReDraw(EvolConstants.DrawType tp)
  {
    ReDraw(tp, null, null);
  }
  
  /**
   * Must run after construction to apply colors and positions; it records anmMainCard for the
   * border methods and listeners.
   */
  public void ReDraw(EvolConstants.DrawType tp, Animal anmMainCard, Animal specPlant)
  {
    this.anmMainCard = anmMainCard;
    // Plant mode comes from the card passed in, not from the skill's own flags.
    boolean isPlant = anmMainCard == null ? false : anmMainCard.isPlant;
    if (isPlant) {
      this.backFood.setVisible(true);
    }
    if (isPlant) {
      // The name is greyed while the plant is in Player.myself.passedPlants.
      this.labName.setEnabled(!Player.myself.passedPlants.contains(anmMainCard));
    }
    Color clrBack;
    Color clrTxt;
    // BACK always uses the main colors; other draw types map skl.clrMain, where REDP shares the
    // MAINP background and ROSE uses the main text color.
    switch (tp)
    {
    case BACK: 
      clrBack = CLR_MAIN_B;
      clrTxt = CLR_MAIN_F;
      break;
    default: 
      switch (this.skl.clrMain)
      {
      case RED: 
        clrBack = CLR_RED_B;
        clrTxt = CLR_WHITE_F;
        break;
      case MGNT: 
        clrBack = CLR_MGNT_B;
        clrTxt = CLR_MGNT_F;
        break;
      case YELL: 
        clrBack = CLR_YELL_B;
        clrTxt = CLR_YELL_F;
        break;
      case BROWN: 
        clrBack = CLR_BROWN_B;
        clrTxt = CLR_BROWN_F;
        break;
      case ORANGE: 
        clrBack = CLR_ORANGE_B;
        clrTxt = CLR_ORANGE_F;
        break;
      case BLUE: 
        clrBack = CLR_BLUE_B;
        clrTxt = CLR_BLUE_F;
        break;
      case MGNP: 
        clrBack = CLR_MGNP_B;
        clrTxt = CLR_MGNP_F;
        break;
      case BLUP: 
        clrBack = CLR_BLUP_B;
        clrTxt = CLR_BLUP_F;
        break;
      case MAINP: 
        clrBack = CLR_MAINP_B;
        clrTxt = CLR_MAINP_F;
        break;
      case REDP: 
        clrBack = CLR_MAINP_B;
        clrTxt = CLR_REDP_F;
        break;
      case ROSE: 
        clrBack = CLR_ROSE_B;
        clrTxt = CLR_MAIN_F;
        break;
      default: 
        clrBack = CLR_MAIN_B;
        clrTxt = CLR_MAIN_F;
      }
      break;
    }
    setBackground(clrBack);
    String imImg;
    if (tp.equals(EvolConstants.DrawType.BACK)) {
      imImg = Constants.pPath + "рубашка.png";
    } else {
      imImg = this.skl.imgMain;
    }
    this.ImgBig.setImage(imImg);
    this.ImgBig.setVisible(true);
    // First match wins: BACK fills the panel with a 10 px margin, FULL uses a centered square, and
    // otherwise cardSize 2 hides the image, cardSize 1 or 3 centers a mini image at the top, and
    // the rest place a mini or micro image on the right.
    if (tp.equals(EvolConstants.DrawType.BACK))
    {
      this.ImgBig.setSize(getWidth() - 20, getHeight() - 20);
      this.ImgBig.setLocation(10, (getHeight() - this.ImgBig.getHeight()) / 2);
    }
    else if ((tp.equals(EvolConstants.DrawType.FULL)) && (isPlant))
    {
      this.ImgBig.setSize(getWidth() - 20, getWidth() - 20);
      // Example with width 100, height 140 and TOP_HEIGHT 30: the side is 80, max(30, 30 + 15) -
      // 10 = 35, and the plant case adds 140/7 = 20, giving y 55.
      this.ImgBig.setLocation(10, Math.max(CardPanel.TOP_HEIGHT, CardPanel.TOP_HEIGHT + (
        getHeight() - CardPanel.TOP_HEIGHT - this.ImgBig.getHeight()) / 2) - 10 + 
        getHeight() / 7);
    }
    else if (tp.equals(EvolConstants.DrawType.FULL))
    {
      this.ImgBig.setSize(getWidth() - 20, getWidth() - 20);
      this.ImgBig.setLocation(10, Math.max(CardPanel.TOP_HEIGHT, CardPanel.TOP_HEIGHT + (
        getHeight() - CardPanel.TOP_HEIGHT - this.ImgBig.getHeight()) / 2) - 10);
    }
    else if (Constants.cardSize == 2)
    {
      this.ImgBig.setVisible(false);
    }
    else if ((Constants.cardSize == 1) || (Constants.cardSize == 3))
    {
      this.ImgBig.setSize(SZ_IMG_MINI, SZ_IMG_MINI);
      this.ImgBig.setLocation((getWidth() - this.ImgBig.getWidth()) / 2, 0);
    }
    else if ((this.skl.plusPoints <= 0) && (this.imgLeft.equals("")))
    {
      this.ImgBig.setSize(SZ_IMG_MINI, SZ_IMG_MINI);
      
      this.ImgBig.setLocation(getWidth() - this.ImgBig.getWidth() - 3, (CardPanel.TOP_HEIGHT - this.ImgBig.getHeight()) / 2);
    }
    else
    {
      this.ImgBig.setSize(SZ_IMG_MICRO, SZ_IMG_MICRO);
      // A paired skill with plus points centers the micro image between the two plus labels;
      // otherwise it sits on the right, lowered by SHIFT_MICRO when paired.
      if ((this.skl.isPaired) && (this.skl.plusPoints > 0))
      {
        this.ImgBig.setLocation((getWidth() - this.ImgBig.getWidth()) / 2, 0);
      }
      else
      {
        int downShift;
        if (this.skl.isPaired) {
          downShift = SHIFT_MICRO;
        } else {
          downShift = 0;
        }
        this.ImgBig.setLocation(getWidth() - this.ImgBig.getWidth() - 3, (
          CardPanel.TOP_HEIGHT - this.ImgBig.getHeight()) / 2 + downShift);
      }
    }
    // The scaled left icon width, reserved to the left of the name in the cases below.
    int wdMicro = (int)(SZ_IMG_MICRO * this.koefLeft.doubleValue());
    if (tp.equals(EvolConstants.DrawType.BACK))
    {
      this.labName.setVisible(false);
      this.ImgLft.setVisible(false);
      this.ImgRgt.setVisible(false);
      this.PlusLft.setVisible(false);
      this.PlusRgt.setVisible(false);
    }
    else
    {
      this.labName.setVisible((Constants.cardSize == 0) || (Constants.cardSize == 2) || 
        (tp == EvolConstants.DrawType.FULL));
      // A side icon is hidden only when the view is FULL and skl.nFullImg names that side.
      this.ImgLft.setVisible(tp != EvolConstants.DrawType.FULL | this.skl.nFullImg != "left");
      this.ImgRgt.setVisible(tp != EvolConstants.DrawType.FULL | this.skl.nFullImg != "right");
      this.PlusLft.setVisible(true);
      this.PlusRgt.setVisible(true);
      // First match wins: the name spans the full width when there are no plus points and no left
      // icon, and otherwise reserves room for icons.
      if ((Constants.cardSize != 0) && (this.skl.plusPoints == 0) && (this.imgLeft.equals("")))
      {
        this.labName.setSize(getWidth() - 6, CardPanel.TOP_HEIGHT);
        
        this.labName.setLocation(3, this.skl.isPaired ? 5 : 0);
      }
      else if ((Constants.cardSize != 0) && (!this.skl.isPaired))
      {
        // Example: width 100 and wdMicro 20 put the name at x 26 with width 71.
        this.labName.setSize(getWidth() - wdMicro - 9, CardPanel.TOP_HEIGHT);
        
        this.labName.setLocation(6 + wdMicro, 0);
      }
      else if ((this.skl.plusPoints == 0) && (this.skl.isPaired))
      {
        // Paired skills without plus points lose 10 px top and bottom and sit below SHIFT_MICRO;
        // in FULL view or at cardSize 2 the name is shifted by half the reserved width to center
        // it.
        int popravka = 10;
        this.labName.setSize(getWidth() - wdMicro - 9, CardPanel.TOP_HEIGHT - 
          popravka * 2);
        if ((tp.equals(EvolConstants.DrawType.FULL)) || (Constants.cardSize == 2)) {
          this.labName.setLocation((wdMicro + 9) / 2, SHIFT_MICRO + popravka);
        } else {
          this.labName.setLocation(3, SHIFT_MICRO + popravka);
        }
      }
      else if ((this.skl.plusPoints <= 0) && (this.imgLeft.equals("")))
      {
        this.labName.setSize(getWidth() - SZ_IMG_MINI - 9, CardPanel.TOP_HEIGHT);
        if (tp.equals(EvolConstants.DrawType.FULL)) {
          // Offsetting by half the reserved mini width centers the name in FULL view.
          this.labName.setLocation((SZ_IMG_MINI + 9) / 2, 0);
        } else {
          this.labName.setLocation(3, 0);
        }
      }
      else
      {
        // Reserves the left icon plus a right micro image; plant cards with a scaled icon or a
        // name containing a space drop the right reservation. Example: 20 + 20 = 40 on width 100
        // gives a name width of 48.
        int dpWd = wdMicro + (
          (isPlant) && (
          (this.koefLeft.doubleValue() != 1.0D) || (this.labName.getText()
          .indexOf(" ") != -1)) ? 0 : SZ_IMG_MICRO);
        
        this.labName.setSize(getWidth() - dpWd - 12, CardPanel.TOP_HEIGHT);
        if ((this.skl.isPaired) && (this.skl.plusPoints > 0)) {
          this.labName.setLocation(wdMicro + 6, SHIFT_MICRO);
        } else {
          this.labName.setLocation(wdMicro + 6, 0);
        }
      }
      if (isPlant)
      {
        // Pushes the name below the food frame by the same quarter height (+5 at cardSize 0); dopX
        // ends at 0, so there is no horizontal shift.
        int dopY = getHeight() / 4 + (Constants.cardSize == 0 ? 5 : 0);
        int dopX = this.koefLeft.doubleValue() == 1.0D ? 0 : getWidth() / 20;
        dopX = 0;
        this.labName.setLocation(this.labName.getLocation().x + dopX, 
          this.labName.getLocation().y + dopY);
        
        // The left icon follows the name row 9 px lower; both branches of the ID test give 9.
        this.ImgLft.setLocation(this.ImgLft.getLocation().x, 
          this.labName.getLocation().y + (this.skl.ID == "carn" ? 9 : 9));
      }
    }
    // The host badge is 15 px square at x 4, centered on the name row, colored from the host
    // plant's BackPanel1, and added to the main card's BackPanel1.
    if ((anmMainCard != null) && (anmMainCard.hostPlant != null))
    {
      if (this.nmbHost == null) {
        this.nmbHost = new JLabel("", 0);
      }
      this.nmbHost.setVisible(true);
      this.nmbHost.setOpaque(true);
      this.nmbHost.setSize(15, 15);
      this.nmbHost.setLocation(4, 
        this.labName.getLocation().y + (this.labName.getHeight() - 15) / 2);
      this.nmbHost.setForeground(anmMainCard.hostPlant.get(0).objPanel.BackPanel1.labName
        .getForeground());
      this.nmbHost.setBackground(anmMainCard.hostPlant.get(0).objPanel.BackPanel1.getBackground());
      // If that color matches this panel's background (reference ==), it uses the host's nmbSlave
      // colors instead so the badge stays visible.
      if (this.nmbHost.getBackground() == clrBack)
      {
        this.nmbHost.setForeground(anmMainCard.hostPlant.get(0).objPanel.BackPanel1.nmbSlave
          .getForeground());
        this.nmbHost.setBackground(anmMainCard.hostPlant.get(0).objPanel.BackPanel1.nmbSlave
          .getBackground());
      }
      this.nmbHost.setText(String.valueOf(anmMainCard.nmbrParp));
      anmMainCard.get(0).objPanel.BackPanel1.add(this.nmbHost);
    }
    boolean hasSlave;
    // Shown for a slave plant or a non-zero nmbrSpec; it sits 35 px from the card's right edge and
    // uses slave plant colors, or inverted main colors for a spec count.
    if ((anmMainCard != null) && (
      (anmMainCard.slavePlant != null) || (anmMainCard.nmbrSpec != 0)))
    {
      hasSlave = anmMainCard.slavePlant != null;
      if (this.nmbSlave == null) {
        this.nmbSlave = new JLabel("", 0);
      }
      this.nmbSlave.setVisible(true);
      this.nmbSlave.setOpaque(true);
      this.nmbSlave.setSize(15, 15);
      this.nmbSlave.setLocation(CardPanel.CARD_WIDTH - 15 - 16 - 4, 
        this.labName.getLocation().y + (this.labName.getHeight() - 15) / 2);
      if (hasSlave)
      {
        this.nmbSlave.setForeground(anmMainCard.slavePlant.get(0).objPanel.BackPanel1.labName
          .getForeground());
        this.nmbSlave.setBackground(anmMainCard.slavePlant.get(0).objPanel.BackPanel1
          .getBackground());
      }
      else
      {
        this.nmbSlave.setForeground(CLR_MAIN_B);
        this.nmbSlave.setBackground(CLR_MAIN_F);
      }
      // On a clash with this background it copies the host badge's colors, but only when a host
      // badge exists.
      if ((this.nmbSlave.getBackground() == clrBack) && (this.nmbHost != null))
      {
        this.nmbSlave.setForeground(this.nmbHost.getForeground());
        this.nmbSlave.setBackground(this.nmbHost.getBackground());
      }
      this.nmbSlave.setText(String.valueOf(hasSlave ? anmMainCard.slavePlant.nmbrParp : 
        anmMainCard.nmbrSpec));
      anmMainCard.get(0).objPanel.BackPanel1.add(this.nmbSlave);
    }
    else
    {
      // Hides a previously created slave badge when the given card no longer has a slave or spec
      // count.
      if ((anmMainCard != null) && (this.nmbSlave != null)) {
        this.nmbSlave.setVisible(false);
      }
    }
    // Shrinks the name for the badges: 19 px per side, or 0 at cardSize 0 with an unscaled icon
    // when not "carn" or in a Russian locale. With no left icon koef is 2, so 38 px are removed
    // and the name shifts right 19. The test is on whether a badge label exists, not on whether it
    // is visible.
    if ((this.nmbHost != null) || (this.nmbSlave != null))
    {
      int dopMrg = 19;
      if ((Constants.cardSize == 0) && 
        (this.koefLeft.doubleValue() == 1.0D) && (
        (this.skl.ID != "carn") || 
        (Evolution.currentLocale.getLanguage().equals("ru")))) {
        dopMrg = 0;
      }
      int koef = this.imgLeft.equals("") ? 2 : 1;
      
      this.labName.setSize(this.labName.getWidth() - dopMrg * koef, this.labName
        .getHeight());
      if ((koef == 2) || (this.nmbHost != null)) {
        this.labName.setLocation(this.labName.getLocation().x + dopMrg, 
          this.labName.getLocation().y);
      }
    }
    // Places the border panel 8 px below the name top; inserting at index 0 puts it first in the
    // card's objPanel z-order, above its siblings.
    if (this.skl.ID == "carn")
    {
      this.borderPanel.setLocation(0, this.labName.getLocation().y + 8);
      this.borderPanel.setVisible(true);
      if (anmMainCard != null) {
        anmMainCard.get(0).objPanel.add(this.borderPanel, 0);
      }
    }
    // A spec count for specPlant reuses the nmbSlave label, placed inside this panel at the bottom
    // right of the top strip; adding it here moves it out of any previous parent.
    if ((specPlant != null) && (specPlant.nmbrSpec != 0))
    {
      if (this.nmbSlave == null) {
        this.nmbSlave = new JLabel("", 0);
      }
      this.nmbSlave.setVisible(true);
      this.nmbSlave.setOpaque(true);
      this.nmbSlave.setSize(15, 15);
      this.nmbSlave.setLocation(CardPanel.CARD_WIDTH - 15 - 16, 
        CardPanel.TOP_HEIGHT - 15);
      this.nmbSlave.setForeground(CLR_MAIN_B);
      this.nmbSlave.setBackground(CLR_MAIN_F);
      this.nmbSlave.setText(String.valueOf(specPlant.nmbrSpec));
      add(this.nmbSlave, 0);
    }
    else
    {
      if ((specPlant != null) && (this.nmbSlave != null)) {
        this.nmbSlave.setVisible(false);
      }
    }
    this.labName.setForeground(clrTxt);
    // Tries bold Verdana 14, Arial Narrow 15, Verdana 13 and Verdana 12 in turn, measured against
    // the current label width, and keeps the first that fits; otherwise Util.fitFont chooses an
    // Arial Narrow size.
    java.awt.Font myfont = new java.awt.Font("Verdana", 1, 14);
    java.awt.FontMetrics fntm = this.labName.getFontMetrics(myfont);
    if (fntm.stringWidth(this.labName.getText()) > this.labName.getWidth())
    {
      myfont = new java.awt.Font("Arial Narrow", 1, 15);
      fntm = this.labName.getFontMetrics(myfont);
      if (fntm.stringWidth(this.labName.getText()) > this.labName.getWidth())
      {
        myfont = new java.awt.Font("Verdana", 1, 13);
        fntm = this.labName.getFontMetrics(myfont);
        if (fntm.stringWidth(this.labName.getText()) > this.labName.getWidth())
        {
          myfont = new java.awt.Font("Verdana", 1, 12);
          fntm = this.labName.getFontMetrics(myfont);
          if (fntm.stringWidth(this.labName.getText()) > this.labName.getWidth())
          {
            Util.fitFont(this.labName, "Arial Narrow", true, false, 14, 6);
            myfont = this.labName.getFont();
          }
        }
      }
    }
    this.labName.setFont(myfont);
  }
  
  /**
   * Attaches each listener at most once; it needs borderPanel, which exists only for the
   * plant-like "carn" skill.
   */
  public void addListeners()
  {
    if (this.ml == null)
    {
      this.ml = new mListener();
      this.borderPanel.addMouseListener(this.ml);
    }
    if (this.mml == null)
    {
      this.mml = new mmListener();
      this.borderPanel.addMouseMotionListener(this.mml);
    }
  }
  
  /**
   * Clearing the fields lets a later addListeners attach fresh listeners.
   */
  public void removeListeners()
  {
    if (this.ml != null)
    {
      this.borderPanel.removeMouseListener(this.ml);
      this.ml = null;
    }
    if (this.mml != null)
    {
      this.borderPanel.removeMouseMotionListener(this.mml);
      this.mml = null;
    }
  }
  
  /**
   * Does nothing unless ID is "carn". A null clr requests the animated border, CLR_HIDE or an
   * inactive card removes it, and any other color draws a static border.
   */
  public void drawCarnBorder(Color clr, boolean inverse)
  {
    if (this.skl.ID != "carn") {
      return;
    }
    // The card may animate when ready to act, or when ready to choose or chosen while
    // Desk.crdChoosingIgnored is set, and only if it is neither used nor hideAnt.
    boolean letAnt = this.anmMainCard == null ? false : (this.anmMainCard.get(0).readyToAct) || (
      ((this.anmMainCard.get(0).readyToChoose) || (this.anmMainCard.get(0).chosen)) && 
      (Desk.crdChoosingIgnored != null));
    letAnt = (letAnt) && (!this.anmMainCard.get(0).used) && 
      (!this.anmMainCard.get(0).hideAnt);
    // Stops and drops the timer for an explicit color or an inactive card, so a later tick cannot
    // overwrite the static border.
    if (((clr != null) || (!letAnt)) && 
      (this.tmAnt != null))
    {
      this.tmAnt.stop();
      this.tmAnt = null;
    }
    if ((!letAnt) || (clr == EvolConstants.CLR_HIDE))
    {
      removeListeners();
      this.borderPanel.setBorder(null);
    }
    else
    {
      this.borderPanel.setVisible(true);
      // Inverse mode narrows the panel by 4 px and shifts it 2 px right.
      if (inverse)
      {
        this.borderPanel.setSize(CardPanel.CARD_WIDTH - 4, 
          this.borderPanel.getHeight());
        this.borderPanel.setLocation(2, this.borderPanel.getLocation().y);
      }
      else
      {
        this.borderPanel.setSize(CardPanel.CARD_WIDTH, this.borderPanel.
          getHeight());
        this.borderPanel.setLocation(0, this.borderPanel.getLocation().y);
      }
      if (clr == null) {
        drawAntBorder(inverse);
      } else {
        this.borderPanel.setBorder(new AntBorder(8, 76, 0.0D, CLR_MAIN_F, clr, 0));
      }
    }
  }
  
  /**
   * Nine AntBorder frames differing only in their last argument (2 to 18) are stepped every 100
   * ms, starting at once with an initial delay of 0. Any border outside the set, including null,
   * restarts at bb1.
   */
  public void drawAntBorder(boolean inverse)
  {
    Color clr1;
    Color clr2;
    if (inverse)
    {
      clr2 = CLR_MAIN_F;
      clr1 = CLR_ACTIVE;
    }
    else
    {
      clr2 = CLR_ACTIVE;
      clr1 = CLR_MAIN_F;
    }
    // The border is 1 px thinner in inverse mode, matching the narrower panel.
    int wd = 8 - (inverse ? 1 : 0);
    addListeners();
    // Frames are rebuilt only when no timer exists or the inverse flag changed; otherwise a
    // stopped timer just restarts with its existing frames.
    if ((this.tmAnt == null) || (this.inversedBorder != inverse))
    {
      if (inverse)
      {
        this.borderPanel.setSize(CardPanel.CARD_WIDTH - 4, 
          this.borderPanel.getHeight());
        this.borderPanel.setLocation(2, this.borderPanel.getLocation().y);
      }
      else
      {
        this.borderPanel.setSize(CardPanel.CARD_WIDTH, this.borderPanel.
          getHeight());
        this.borderPanel.setLocation(0, this.borderPanel.getLocation().y);
      }
      if (this.tmAnt != null) {
        this.tmAnt.stop();
      }
      final Border bb1 = new AntBorder(wd, 10, 1.0D, clr1, clr2, 2);
      final Border bb2 = new AntBorder(wd, 10, 1.0D, clr1, clr2, 4);
      final Border bb3 = new AntBorder(wd, 10, 1.0D, clr1, clr2, 6);
      final Border bb4 = new AntBorder(wd, 10, 1.0D, clr1, clr2, 8);
      final Border bb5 = new AntBorder(wd, 10, 1.0D, clr1, clr2, 10);
      final Border bb6 = new AntBorder(wd, 10, 1.0D, clr1, clr2, 12);
      final Border bb7 = new AntBorder(wd, 10, 1.0D, clr1, clr2, 14);
      final Border bb8 = new AntBorder(wd, 10, 1.0D, clr1, clr2, 16);
      final Border bb9 = new AntBorder(wd, 10, 1.0D, clr1, clr2, 18);
      // cycle through the shifted borders to animate the marching ants
      this.tmAnt = new Timer(100, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          Border bb = SkillPanel.this.borderPanel.getBorder();
          if (bb == bb1) {
            SkillPanel.this.borderPanel.setBorder(bb2);
          } else if (bb == bb2) {
            SkillPanel.this.borderPanel.setBorder(bb3);
          } else if (bb == bb3) {
            SkillPanel.this.borderPanel.setBorder(bb4);
          } else if (bb == bb4) {
            SkillPanel.this.borderPanel.setBorder(bb5);
          } else if (bb == bb5) {
            SkillPanel.this.borderPanel.setBorder(bb6);
          } else if (bb == bb6) {
            SkillPanel.this.borderPanel.setBorder(bb7);
          } else if (bb == bb7) {
            SkillPanel.this.borderPanel.setBorder(bb8);
          } else if (bb == bb8) {
            SkillPanel.this.borderPanel.setBorder(bb9);
          } else if (bb == bb9) {
            SkillPanel.this.borderPanel.setBorder(bb1);
          } else {
            SkillPanel.this.borderPanel.setBorder(bb1);
          }
        }
      });
      this.tmAnt.setInitialDelay(0);
      this.tmAnt.start();
    }
    else if (!this.tmAnt.isRunning())
    {
      this.tmAnt.restart();
    }
    // Recorded so the next call can detect an inverse change.
    this.inversedBorder = inverse;
  }
  
  public void drawAntBorder()
  {
    drawAntBorder(false);
  }
  
  /**
   * Left clicks (button 1) run the main card's action when it is ready to act, or ready to choose
   * while Desk.crdChoosingIgnored is set, and then show the static active border. Exceptions are
   * passed to DefError.
   */
  class mListener
    extends MouseAdapter
  {
    mListener() {}
    
    public void mouseClicked(MouseEvent e)
    {
      try
      {
        if (e.getButton() != 1) {
          return;
        }
        if (SkillPanel.this.anmMainCard == null) {
          return;
        }
        Card actCard = SkillPanel.this.anmMainCard.get(0);
        if ((!actCard.readyToAct) && ((!actCard.readyToChoose) || 
          (Desk.crdChoosingIgnored == null))) {
          return;
        }
        actCard.performAction();
        
        SkillPanel.this.drawCarnBorder(SkillPanel.CLR_ACTIVE, false);
      }
      catch (Exception exc)
      {
        new DefError(exc);
      }
    }
    
    /**
     * Hover stops the animation and shows a static CLR_ACTIVE border unless Constants.lPane is
     * null or Evolution.waitMode is set.
     */
    public void mouseEntered(MouseEvent e)
    {
      try
      {
        if ((Constants.lPane == null) || (Evolution.waitMode)) {
          return;
        }
        if ((SkillPanel.this.tmAnt != null) && 
          (SkillPanel.this.tmAnt.isRunning())) {
          SkillPanel.this.tmAnt.stop();
        }
        SkillPanel.this.drawCarnBorder(SkillPanel.CLR_ACTIVE, false);
      }
      catch (Exception exc)
      {
        new DefError(exc);
      }
    }
    
    /**
     * Leaving requests the animated border again, which drawCarnBorder only draws if the card may
     * still animate.
     */
    public void mouseExited(MouseEvent e)
    {
      try
      {
        if (Constants.lPane == null) {
          return;
        }
        SkillPanel.this.drawCarnBorder(null, false);
      }
      catch (Exception exc)
      {
        new DefError(exc);
      }
    }
  }
  
  /**
   * Registered on borderPanel by addListeners alongside mListener; both handlers check
   * Constants.lPane and pass exceptions to DefError.
   */
  class mmListener
    extends MouseMotionAdapter
  {
    mmListener() {}
    
    public void mouseMoved(MouseEvent e)
    {
      try
      {
        if (Constants.lPane != null) {
          return;
        }
      }
      catch (Exception exc)
      {
        new DefError(exc);
      }
    }
    
    public void mouseDragged(MouseEvent e)
    {
      try
      {
        if (Constants.lPane != null) {
          return;
        }
      }
      catch (Exception exc)
      {
        new DefError(exc);
      }
    }
  }
}
