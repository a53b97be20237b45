/*
 * Holds one game participant's state (name, colour, hand, discard, pass and timing flags, gnm
 * queues) together with the Swing components that show it on the shared layered pane. Constructing
 * a Player runs init, which registers it in the static Players and realPlayers lists, sets myself
 * or plants when the name matches, gives it an Animals group on each continent and builds its
 * panels. export and exportAll turn all players into one string, and importAll rebuilds them from
 * it. The gnm animal and card positions stay as raw strings until defGnmArrays resolves them, once
 * animals and hands exist. The draw methods refresh the labels, card packs and icons from the
 * current state.
 */
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

//-------------------------------------------------------------------
public class Player implements EvolConstants{//--------------------
//-------------------------------------------------------------------
  String name;
  /**
   индекс цвета игрока в списке Player.colors
  */
  int idxColor;
  /**
   * Players keeps every constructed player in creation order, the plants player included;
   * realPlayers keeps the same order without plants. init fills both lists and clearPlayers
   * empties them.
   */
  static ArrayList<Player>Players = new ArrayList();
  static ArrayList<Player>realPlayers = new ArrayList();
  /**
   * Set by init when the name equals Evolution.myID; clearPlayers does not reset it, unlike
   * plants.
   */
  static Player myself;
  static Player plants;
  ArrayList<Animal>passedPlants = new ArrayList();
  JLabel pnBackground;
  GSeparator separator;
  /**
   * Written by defQtyAltPaired as the largest nmbrPaired found on any card of this player's
   * animals.
   */
  int qtyAltPaired = 0;
  int needCards;
  boolean mustCreate;
  int cntNewAnimals;
  boolean passed;
  boolean cantEat;
  final int MRG = 5;
  /**
   * A player with this exact name becomes the plants player: init hides its separator and replaces
   * its right-panel contents with a plant image.
   */
  static final String plantsPlayerName = "{<[Plants]>}";
  /**
   * Running vertical offset, advanced by every shiftV call.
   */
  int bgAnmY = 0;
  int oldbg;//old bg
  int oldht;
  /**
   * tmpHeight and tmpTop are side results of getHeight, refreshed on each call.
   */
  int tmpHeight;
  int tmpTop;
  static int MRG_PLAYER;
  static int MRG_PLANTS;
  ArrayList<Card>handCards = new ArrayList();
  ArrayList<Card>discard = new ArrayList();
  //анималы со скилом gnm и карты из руки для них:
  ArrayList<Animal>anmGnm = new ArrayList();
  /**
   * Parallel queue to anmGnm: entry i is the hand card given to animal i, or null when the hand
   * had run out; finishGnm pops the head of both lists together.
   */
  ArrayList<Card>cardsForGnm = new ArrayList();
  //
  String sTmpAnmGnm;
  /**
   * importAll fills both strings with comma-separated 1-based positions, and defGnmArrays turns
   * them back into objects.
   */
  String sTmpCardsForGnm = "";
  static final int nSat = 20;
  static final Color CLR_RED_L = new Color(255,235,235);
  static final Color CLR_GREEN_L = new Color(235,255,235);
  static final Color CLR_BLUE_L = new Color(235,235,255);
  static final Color CLR_YELLOW_L = new Color(255,255,235);
  static final Color CLR_MAGENTA_L = new Color(255,235,255);
  static final Color CLR_CYAN_L = new Color(235,255,255);
  static final Color CLR_BEIGE_L = new Color(235,235,210);
  static final Color CLR_FISTACH_L = new Color(231,238,191);
  /**
   * Indexed by idxColor; init applies the colour only to non-plants players whose index is zero or
   * more.
   */
  static final ColorString colors[] = {
    new ColorString(CLR_RED_L,"uiRed"),
    new ColorString(CLR_GREEN_L,"uiGreen"),
    new ColorString(CLR_BLUE_L,"uiBlue"),
    new ColorString(CLR_YELLOW_L,"uiYellow"),
    new ColorString(CLR_MAGENTA_L,"uiMagenta"),
    new ColorString(CLR_CYAN_L,"uiCyan"),
    new ColorString(CLR_BEIGE_L,"uiBeige"),
    new ColorString(CLR_FISTACH_L,"uiFistach")
  };
  /**
   * Remaining time in seconds, formatted by drawTime and carried through export and import.
   */
  int timeRest = Rules.timingSeconds;
  boolean isTimingOut;
  int cntChat = 0;
  int cntPresence = 0;
  int cntErrPres = 0;
  boolean presCheck;
  //Components
  Point pntDiscard;
  Point pntHandCards;
  JPanel pnRight;
  JSeparator spRight;
  JLabel lbRight;
  JLabel lbScore;
  JLabel lbTime;
  CardPack packHand;
  CardPack packDiscard;
  ImagePanel pnPassed;
  ImagePanel pnThink;
//pnPlant только для растений;
  ImagePanel pnPlant;

  /**
   * Building a Player has side effects: init adds it to the static lists, the continents and
   * Constants.lPane.
   */
  public Player(String im,int idxclr){init(im,idxclr);}

  public String getProperName(){return Util.toProper(name);}
//-------------------------------------------------------------------
  static class ColorString{//----------------------------------------
//-------------------------------------------------------------------
  Color clr;
  String code;

  public ColorString(Color c,String s){
  clr = c;
  code = s;
  }
//-------------------------------------------------------------------
  }//----------------------------------------------------------------
//-------------------------------------------------------------------

  public String pastPlayer(){return pastPlayer("im");}

  /**
  Имя игрока с приставкой в нужном падеже
  */
  public String pastPlayer(String pd){
//pd - падеж:
// 1)im: Именительный;
// 2)rd: Родительный;

  String prf = "";

  // The prefix depends on the locale language and the case code. For ru, "im" gives "Игрок " and
  // "rd" gives "игрока ". For en only "rd" gets "of ", so an English "im" returns the bare proper
  // name. Any other combination gets no prefix.
  if (Evolution.currentLocale.getLanguage().equals("ru")){
  if (pd.equals("im"))prf = "Игрок ";
  else if (pd.equals("rd"))prf = "игрока ";
  }
  else if (Evolution.currentLocale.getLanguage().equals("en"))
  if (pd.equals("rd"))prf = "of ";

  return prf + getProperName();
  }

  public void init(String im,int idxclr){
  name = im;
  idxColor = idxclr;
  separator = new GSeparator();
  // For the local player the separator shows only when plants are in play, and the chat file is
  // deleted.
  if (name.equals(Evolution.myID)){
    if (!Rules.withPlants)separator.setVisible(false);
    myself = this;
    Evolution.chatFile.delete();
  }
  if (name.equals(plantsPlayerName)){
    plants = this;
    separator.setVisible(false);
  }
  Players.add(this);
  // plants has already been set above for the plants player, so the identity check keeps it out of
  // realPlayers.
  if (!equals(plants))realPlayers.add(this);

//на каждом континенте - группа анималов этого игрока:
  for(Continent cnt:Desk.Continents)
  cnt.players.add(new Animals(this));
/**
  Раскладка панелей на JLayeredPane:
*/
  pnBackground = new JLabel();
  pnBackground.setLayout(null);
  // A negative idxColor leaves the default background.
  if (!equals(plants) && idxColor>=0)
  pnBackground.setBackground(colors[idxColor].clr);
  pnBackground.setOpaque(true);
  pnBackground.setVisible(true);
  Constants.lPane.add(pnBackground);
  // The background sits behind the board and the right panel above it.
  Constants.lPane.setLayer(pnBackground,Desk.ZLEV_GRND);

  pnRight = new JPanel();
  pnRight.setLayout(null);
  if (!equals(plants) && idxColor>=0)
  pnRight.setBackground(colors[idxColor].clr);
  pnRight.setOpaque(true);
  pnRight.setVisible(true);
  Constants.lPane.add(pnRight);
  Constants.lPane.setLayer(pnRight,Desk.ZLEV_PLPN);

/**
  Компоненты справа:
  -Лейбл с именем игрока и гор.линия:
*/
  spRight = new JSeparator();
  spRight.setOrientation(JSeparator.HORIZONTAL);
  spRight.setVisible(true);
  pnRight.add(spRight);

  lbRight = new JLabel(name,JLabel.CENTER);
  lbRight.setForeground(Color.BLACK);
  pnRight.add(lbRight);
//-Рука:
  packHand = new CardPack(Constants.cardSize==3?80:100);
  pnRight.add(packHand);
//-Сброс:
  packDiscard = new CardPack(60);
  pnRight.add(packDiscard);
  // Only the local player's discard pack gets the viewer listener.
  if (equals(myself))onClickDiscard();
//-Счет:
  lbScore = new JLabel("",JLabel.CENTER);
  lbScore.setForeground(new Color(0,0,150));
  lbScore.setFont(new Font("Verdana",Font.BOLD,Constants.cardSize==3?25:32));
  pnRight.add(lbScore);

  lbTime = new JLabel("",JLabel.CENTER);
  lbTime.setFont(new Font("Verdana",Font.BOLD,Constants.cardSize==3?11:13));
  lbTime.setVisible(Rules.useTiming);
  pnRight.add(lbTime);

  // Needs lbTime to exist; the text comes from Desk.currentTurn and Rules.timingTurns.
  drawTime();

//-Пасс:
  pnPassed = new ImagePanel();
  pnPassed.setImage("passed.png");
  pnPassed.setSize(55,55);
  pnPassed.setVisible(false);
  pnRight.add(pnPassed);
//-Думать:
  pnThink = new ImagePanel();
  pnThink.setImage("brain.png");
  pnThink.setSize(pnPassed.getSize());
  pnThink.setVisible(false);
  pnRight.add(pnThink);
//-У растений вместо всего этого - картинка растения:
  if (equals(plants)){
    spRight.setVisible(false);
    lbRight.setVisible(false);
    packHand.setVisible(false);
    packDiscard.setVisible(false);
    lbScore.setVisible(false);
    lbTime.setVisible(false);
    pnPlant = new ImagePanel();
    pnPlant.setImage("plant131.png");
    pnPlant.setSize(131,193);
    pnPlant.setVisible(true);
    pnRight.add(pnPlant);
  }
  }

  @Override
  public String toString(){return name;}

  /**
   * The fields are joined by "|" in a fixed order: name, idxColor, mustCreate, isTimingOut,
   * passed, timeRest, hand, discard, cntChat, gnm animals, gnm cards. Each list ends every item
   * with "," and an empty list is written as "null". StringTokenizer merges neighbouring
   * delimiters, so an empty field would shift every later field. For that reason names and card
   * strings must not contain "|", "," or "*".
   */
  public String export(){
  String st = "";
  st += name + "|";
  st += idxColor + "|";   
  st += mustCreate + "|";
  st += isTimingOut + "|";
  st += passed + "|";
  st += timeRest + "|";
  if (handCards.size()!=0){
    for(Card crd:handCards)st += crd.export() + ",";
  }else st += "null";
  st += "|";
  if (discard.size()!=0){
    for(Card crd:discard)st += crd.export() + ",";
  }else st += "null";
  st += "|";
  st += cntChat + "|";
  // Animals are written as 1-based positions in allAnimals order, so the continent and group order
  // must match when defGnmArrays reads them back. An animal that is not found gives indexOf -1 and
  // is written as 0.
  if (anmGnm.size()!=0){
//номера анималов (с 1) в общем списке анималов игрока по всем континентам:
    ArrayList<Animal>anms = allAnimals();
    for(Animal anm:anmGnm)
    st += (anms.indexOf(anm)+1) + ",";
  }else st += "null";
  st += "|";
  if (cardsForGnm.size()!=0){
    // A null card is written as 0, and any other card as its 1-based hand position; defGnmArrays
    // maps 0 back to null.
    for(Card crd:cardsForGnm)
    st += (crd==null?0:handCards.indexOf(crd)+1) + ",";
  }else st += "null";
  st += "|";
  return st;
  }

  public static String exportAll(){
  String st = "";
  // Every record ends with "*". Records follow Players order, and importAll keeps that order
  // because the constructor appends.
  for(Player pl:Players)st += pl.export() + "*";
  return st;
  }

  /**
   * Each record goes through the constructor, so players are appended to the current lists and
   * their components are added to the pane. importAll does not clear anything itself; clearPlayers
   * does that.
   */
  public static void importAll(String stpls){
  Player pl;
  StringTokenizer tz_pls = new StringTokenizer(stpls,"*");
  while (tz_pls.hasMoreTokens()){
  String stpl = tz_pls.nextToken();
  StringTokenizer tz_pl = 
  new StringTokenizer(stpl,"|");
  pl = new Player(tz_pl.nextToken(),Integer.parseInt(tz_pl.nextToken()));
  pl.mustCreate = tz_pl.nextToken().equals("true");
  pl.isTimingOut = tz_pl.nextToken().equals("true");
  pl.passed = tz_pl.nextToken().equals("true");
  pl.timeRest = Integer.parseInt(tz_pl.nextToken());
  String sthn = tz_pl.nextToken();
  if (!sthn.equals("null")){
    StringTokenizer tz_hn = 
    new StringTokenizer(sthn,",");
    while(tz_hn.hasMoreTokens())
    pl.handCards.add(Card.imprt(tz_hn.nextToken()));
  }  
  String stds = tz_pl.nextToken();
  if (!stds.equals("null")){
    StringTokenizer tz_ds = 
    new StringTokenizer(stds,",");
    while(tz_ds.hasMoreTokens())
    pl.discard.add(Card.imprt(tz_ds.nextToken()));
  }
  // cntChat and the two gnm fields are read only if tokens remain, so shorter records still parse.
  // The two gnm strings are read as a pair.
  if (tz_pl.hasMoreTokens())
  pl.cntChat = Integer.parseInt(tz_pl.nextToken());
//анималы и карты для гномов заполняются позже,
//в методе defGnmArrays, по этим строкам:
  pl.sTmpAnmGnm = "";
  pl.sTmpCardsForGnm = "";
  if (tz_pl.hasMoreTokens()){
  pl.sTmpAnmGnm = tz_pl.nextToken();
  pl.sTmpCardsForGnm = tz_pl.nextToken();
  }

  }
  }



  /**
   * Linear search by exact name; returns null when no player matches.
   */
  public static Player defPlayer(String im){
  for(Player pl:Players)if (pl.name.equals(im))return pl;
  return null;
  }

  //возвращает набор анималов одного игрока при всех конах:
  ArrayList<Animal>allAnimals(){
  ArrayList<Animal>allAnm = new ArrayList();
  for(Continent cnt:Desk.Continents){
    Animals anms = cnt.defAnimals(this);
    for(Animal anm:anms)allAnm.add(anm);
  }
  return allAnm;
  }

  /**
   * ht = CARD_HEIGHT + mrg + (8+TOP_HEIGHT)*mxSingle + down. down is only mrg without paired
   * cards; otherwise it is the pair offset + (8+TOP_HEIGHT)*(mxPaired-1) + mrg. For example,
   * mxSingle 2 and mxPaired 0 give CARD_HEIGHT + 2*mrg + 2*(8+TOP_HEIGHT).
   */
  public int getHeight(){//-------------------------------------------
  int mxSingle = 0;
  int mxPaired = 0;
  int down;

  for(Continent cnt:Desk.Continents){
    Animals anms = cnt.defAnimals(this);
    for(Animal anm:anms){
    mxSingle = Math.max(mxSingle,anm.qtySingle);
    mxPaired = Math.max(mxPaired,anm.qtyPaired);
    }
  }

  int mrg;
  mrg = equals(plants)?MRG_PLANTS:MRG_PLAYER;

  down = 0;

  int ht;
  ht = CardPanel.CARD_HEIGHT + mrg;
  ht += 
  (8 + CardPanel.TOP_HEIGHT)*mxSingle;
  if (mxPaired>0)
  down = 
  (equals(plants)?Animal.bgPlPairY:Animal.bgMyPairY)+
  (8 + CardPanel.TOP_HEIGHT)*(mxPaired-1);
  down += mrg;
  ht += down;
  // tmpTop leaves out the single-card stacks and covers the card plus the paired part below it.
  tmpTop = CardPanel.CARD_HEIGHT + down;
  tmpHeight = ht;
  return ht;
  }//-----------------------------------------------------------------

  /**
   * Moves the background, separator, cached points and, unless noRight, the right panel by shft.
   * For the local player the continent outlines move too, keeping them aligned with its row.
   */
  public void shiftV(int shft,boolean noRight){
  pnBackground.setLocation(pnBackground.getLocation().x,
                           pnBackground.getLocation().y + shft);
  separator.setLocation(separator.getLocation().x,
                        separator.getLocation().y + shft);
  if (!noRight)
  pnRight.setLocation(pnRight.getLocation().x,pnRight.getLocation().y + shft);
  bgAnmY += shft;
  if (pntHandCards!=null)pntHandCards.translate(0,shft);
  if (pntDiscard!=null)pntDiscard.translate(0,shft);
//Если Игрок - Мы сами, то сдвигаем и аутлайны континентов;
  if (equals(Player.myself)){
  for(Continent cnt:Desk.Continents)
  cnt.outlinePanel.setLocation(cnt.outlinePanel.getLocation().x,
                               cnt.outlinePanel.getLocation().y + shft);
  }
  }

  /**
   * Detaches each player's three components from the pane before the lists are emptied; myself
   * keeps its old value.
   */
  public static void clearPlayers(){
  for(Player pl:Players){
    Constants.lPane.remove(pl.pnBackground);
    Constants.lPane.remove(pl.separator);
    Constants.lPane.remove(pl.pnRight);
  }
  Players.clear();
//realPlayers - игроки без растений:
  realPlayers.clear();
  plants = null;
  }

  public static void defQtyAltPaired(){
//максимальный nmbrPaired среди карт анималов игрока:
  int qty;
  for(Player pl:Players){
    qty = 0;
    for(Continent cnt:Desk.Continents){
      for(Animal anm:cnt.defAnimals(pl)){
        for(Card crd:anm){
          qty = Math.max(qty,crd.nmbrPaired);
        }
      }
    }
    pl.qtyAltPaired = qty;
  }
  }
 
//восстанавливает anmGnm и cardsForGnm по строкам, прочитанным в importAll:
public static void defGnmArrays(){
String stA;
String stC;

for(Player pl:Players){

stA = pl.sTmpAnmGnm;
stC = pl.sTmpCardsForGnm;
    
  if (stA.equals(null) || stA.equals("null") ||
      stA.isEmpty())continue;

  ArrayList<Animal>anms = pl.allAnimals();
  StringTokenizer tzA = new StringTokenizer(stA,",");
  while(tzA.hasMoreTokens()){
  int idx = Integer.parseInt(tzA.nextToken());
  // Positions were written 1-based, hence the -1.
  Animal anm = anms.get(idx - 1);
  pl.anmGnm.add(anm);
  }
  StringTokenizer tzC = new StringTokenizer(stC,",");
  while(tzC.hasMoreTokens()){
  int idx = Integer.parseInt(tzC.nextToken());
  if (idx==0)pl.cardsForGnm.add(null);
  else {
    Card crd = pl.handCards.get(idx-1);
    pl.cardsForGnm.add(crd);
  }
  }

}
}

  //-------------------------------------------------------------------
  static Player[] defMsPlayers(Player first){//-----------------------
//-------------------------------------------------------------------
  return defMsPlayers(first,false,false);
  }

  //-------------------------------------------------------------------
  static Player[] defMsPlayers(Player first,
                               boolean doesntMeanAnything,
                               boolean withoutPlants){//-----------------------
//-------------------------------------------------------------------
  int cnt = 0;
  // Rotates the list so it starts at first and wraps around; for [A,B,C,D] with first C the result
  // is [C,D,A,B]. first must be in the chosen list, because indexOf -1 would make subList throw.
  ArrayList<Player>plList = withoutPlants?realPlayers:Players;
  Player msPlayers[] = new Player[plList.size()];
  int nmbFirst = plList.indexOf(first);
  List<Player>pl1 = plList.subList(nmbFirst,plList.size());
  List<Player>pl2 = plList.subList(0,nmbFirst);
  for(Player pl:pl1)msPlayers[cnt++] = pl;
  for(Player pl:pl2)msPlayers[cnt++] = pl;
  return msPlayers;
  }

/**
  Если isLast - массив игроков, начиная со следующего после last,
  иначе - начиная с самого last.
*/
  static Player[] defMsPlayers(Player last,boolean isLast){
  
  // With isLast the list is rotated twice. [A,B,C,D] with last B gives [B,C,D,A], and starting
  // from its second item gives [C,D,A,B]. This path uses Players including plants and needs at
  // least two entries.
  if (!isLast)return defMsPlayers(last);
  Player tmpmsPlayers[] = defMsPlayers(last);
  Player msPlayers[] = defMsPlayers(tmpmsPlayers[1]);
  return msPlayers;
  }

  public void drawCount(boolean ndScore){
  packHand.setQuantity(handCards.size());
  if (ndScore)drawScore();
  }
    
  public void drawDiscard(boolean ndScore){
  packDiscard.setQuantity(discard.size());
  if (ndScore)drawScore();
  }

  /**
   * Each animal without states[5] scores 2, plus 1 on Desk.OCN. Each non-fictive card with a skill
   * adds plusPoints+1, and a paired card counts only when it is unpaired or flagged as the first
   * or fis half. For example, one OCN animal with a single zero-point card scores 3+1=4.
   */
  public void drawScore(){
  int score = 0;
  for(Continent cnt:Desk.Continents){
    Animals anms = cnt.defAnimals(this);
    for(Animal anm:anms){
//2 очка за анимала (на OCN - 3), если у него не выставлено states[5]:
      if (!anm.states[5]){
        score += 2;
        if (cnt.equals(Desk.OCN))score += 1;
      }
      for(Card crd:anm){
        if (!(crd.isFictive() || crd.skill==null))
        if (crd.pairedAnimal==null || crd.isFisPaired || crd.isFirstPaired)
        score += crd.skill.plusPoints + 1;
      }
    }
  }
  // The score lives only in this label; getScore parses it back.
  lbScore.setText(Integer.toString(score));
  }

  /**
   * Only realPlayers are redrawn, and each score is drawn once rather than through drawCount and
   * drawDiscard.
   */
  public static void drawCountAll(){
  for(Player pl:realPlayers){
    pl.drawCount(false);
    pl.drawDiscard(false);
    pl.drawScore();
  }
  Desk.drawPack();
  }
  
  public void drawTime(){
  if (isTimingOut){
    lbTime.setForeground(Color.RED);
    lbTime.setText(
    "<html><center>" + 
    Evolution.messages.getString("uiTimeOut") + 
    "</html>");
  }
  else {
    lbTime.setForeground(Color.BLACK);
    // rem is the position inside the current timing window, with 0 mapped to timingTurns, and trns
    // is the number of turns left. With timingTurns 3, turn 4 gives rem 1 and 3 turns, while turn
    // 6 gives rem 3 and 1 turn.
    int rem = Desk.currentTurn % Rules.timingTurns;
    if (rem==0)rem = Rules.timingTurns;
    int trns = Rules.timingTurns - rem + 1;
    Object []mesArg = {Util.secToString(timeRest),Util.sklon(trns,"uiTurn",true)};
    String str = MessageFormat.format(Evolution.messages.getString("uiTimeLeft"),mesArg);
    lbTime.setText("<html><center>" + str + "</html>");
  }
  }
  

  public void setPass(boolean isPassed){
  passed  = isPassed;
  drawPass();
  }


  public void drawPass(){
  // When passed, drawThink hides the think icon because it requires !passed; clearing the pass
  // leaves that icon as it was.
  if (passed)drawThink();
  pnPassed.setVisible(passed);
  }

  public void drawThink(){drawThink(equals(Desk.currentPlayer));}

  public void drawThink(boolean yes){
  pnThink.setVisible(!passed && yes);
  }
  
  static void drawThinkAll(boolean yes){
  for(Player pl:realPlayers)pl.drawThink(yes);
  }

  static void drawThinkAll(){
  for(Player pl:realPlayers)pl.drawThink();
  }

  public void setAsterisk(boolean yes){
  // Once the game has ended the asterisk is always cleared.
  if (Evolution.endGame)yes = false;
  packHand.setAsterisk(yes);
  }

  public void onClickDiscard(){
  MouseAdapter mlDsc = new MouseAdapter(){
  public void mousePressed(MouseEvent e){
    Desk.removeToolTip();
  }
  public void mouseClicked(MouseEvent e){
    // Only a single left click opens the viewer, and only when the local discard is non-empty.
    if (e.getButton()!=MouseEvent.BUTTON1)return;
    if (!(e.getClickCount()==1))return;
    if (!(Player.myself.discard.size()>0))return;
    JDialog winDiscard = new JDialog(null,
                 Evolution.messages.getString("uiDiscard"),
                 Dialog.ModalityType.TOOLKIT_MODAL);
    Util.noIcon(winDiscard);
    winDiscard.setDefaultCloseOperation(JDialog.
    DISPOSE_ON_CLOSE);

    JPanel pnl = new JPanel();
    pnl.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
    
    for(Card crd:Player.myself.discard){
//карта из сброса один раз сбрасывается в исходное состояние
//и перерисовывается в полном размере:
      if (!crd.isReadyToShowInDiscard){
        crd.skill = null;
        crd.readyToAct = false;
        crd.readyToChoose = false;
        crd.chosen = false;
        crd.chosen2 = false;
        crd.isDisabled = false;
        crd.isOff = false;
        crd.setEnabled(true);
        crd.nmbrPaired = 0;
        crd.pairedAnimal = null;
        crd.specPlant = null;
        if (crd.objPanel!=null)crd.objPanel = null;
        crd.makePanel(EvolConstants.DrawType.FULL);
        crd.isReadyToShowInDiscard = true;
      }
      pnl.add(crd.objPanel);
    }

    JScrollPane scrlPane = new JScrollPane(pnl);
    winDiscard.add(scrlPane);
    scrlPane.setBorder(null);
    winDiscard.pack();
//добавляем к высоте окна высоту горизонтальной полосы прокрутки:
    winDiscard.setSize(winDiscard.getWidth(),
                       winDiscard.getHeight() + 
          scrlPane.getHorizontalScrollBar().getHeight());
    Util.centerWindow(winDiscard);
    winDiscard.setVisible(true);
  }
  };
  packDiscard.addMouseListener(mlDsc);
  }
  
  /**
   * True when one of this player's animals on the plant's continent can eat from it, or when the
   * rules let food be put on the plant.
   */
  public boolean canAnyoneEatFromPlant(Animal plant){

  Continent cnt = plant.getContinent();

  for(Animal anm:cnt.defAnimals(this))
  if(anm.canEatFromPlant(plant))return true;
  
  if (Rules.letPutFoodOnPlant(this,plant,plant.slavePlant))
  return true;

  return false;
  }

  public boolean canAnyoneShelterFromPlant(Animal plant){

  Continent cnt = plant.getContinent();

  for(Animal anm:cnt.defAnimals(this))
  if(anm.canShelterFromPlant(plant))return true;

  return false;
  }

  public int getScore(){
  // Throws NumberFormatException while the label still holds its initial empty text, so drawScore
  // must have run first.
  return Integer.parseInt(lbScore.getText());
  }
  
  public int getNominalScore(){
  // The score dominates and discard size breaks ties: score 12 with 7 discards gives 120007.
  return getScore()*10000 + discard.size();
  }
  
  /**
   * Rebuilds both gnm queues. Each gnm animal, in continent order, gets a distinct random hand
   * card while cards remain. After that, an animal is queued with null only if it holds a card
   * whose skill is neither trem nor gnm.
   */
  public void fillAnmGnm(){
  int klHnd = handCards.size();
  int remainInHand = klHnd;
//lWas - хотя бы одна карта из руки выбрана для гнома:
  Card crd;
  int rnd;
  boolean lWas = false;

anmGnm.clear();
cardsForGnm.clear();

for(Continent cnt:Desk.Continents){
  for(Animal anm:cnt.defAnimals(this)){
    if (anm.hasSkill("gnm")){
//если карт в руке не осталось, анимал нужен, только если на нем
//есть карта со скилом, отличным от "trem" и "gnm":
      boolean needThisAnimal = true;
      search:{
      if (remainInHand<=0){
        needThisAnimal = false;
        for(Card crdA:anm){
           if ((crdA.skill!=null) && (crdA.skill.ID!="trem") && (crdA.skill.ID!="gnm")){
           needThisAnimal = true;
           break search;
           }
        }
      }
      }
    
      if (!needThisAnimal)continue;
      
      anmGnm.add(anm);
      
      if (remainInHand<=0){
      cardsForGnm.add(null);
      continue;
      }
      
      if (!lWas)lWas = true;
      // The loop ends because remainInHand > 0 means at least one hand card is still unassigned.
      do{
         rnd = Util.pseudoRandom(klHnd)-1;
         crd = handCards.get(rnd);
      } while(cardsForGnm.contains(crd));    
      cardsForGnm.add(crd);
      remainInHand--;
    }
  }
}

// The local hand is redrawn only when at least one hand card was assigned.
if (lWas && equals(myself)){
//перерисовываем свою руку:
Constants.myCards.drawAll(false);
}

  }

  /**
   * The head of the queue is the animal being processed now.
   */
  public Animal currentGnmAnimal(){
  if (anmGnm.size()==0)return null;
  return anmGnm.get(0);
  }

  public boolean hasGnm(){
  if (currentGnmAnimal()!=null)return true;
  return false;
  }
  
  public Card currentGnmCard(){
  if (cardsForGnm.size()==0)return null;
  return cardsForGnm.get(0);
  }

  /**
   * Runs only in phase 1 of the local player's own turn while a gnm entry is queued. The animal's
   * first card is marked chosen. A null queued card switches to picking one of the animal's own
   * skill cards to drop. Otherwise the hand card is armed, and if it cannot go on the animal, the
   * OK button lets the player drop it instead.
   */
  public static void startGnm(){
//Задействовать Гном можно только в первой фазе своего хода:
  if (!(Desk.currentPhase==1 &&
        Desk.currentPlayer == myself &&
        Desk.currentPlayer.hasGnm()))return;
  Animal anm = myself.currentGnmAnimal();
  Card crd = anm.get(0);
  crd.chosen = true;
  crd.objPanel.drawPassiveBorder();
  crd = myself.currentGnmCard();
  if (crd==null){
  Desk.chooseColor = CLR_ACTRED;
  for(Card crdA:anm){
  if (crdA.skill != null && crdA.skill.ID != "trem" && crdA.skill.ID != "gnm")
  crdA.setReadyToChoose(true);
  }
  Util.printStatus(Evolution.messages.getString("msGnm3"));
  Desk.isChoosingCardForDrop = true;
  return;
  }
  crd.readyToAct = true;
  crd.objPanel.drawPassiveBorder();
  boolean letPutCard = crd.letPutOnAnimal(anm);
  if (letPutCard)Util.printStatus(Evolution.messages.getString("msGnm1"));
  else {
  Util.printStatus(Evolution.messages.getString("msGnm2"));
  Desk.drawButtons(2);
  Desk.btnOk.setEnabled(true);
  Desk.isDroppingGnmCard = true;
  }
  }

  /**
   * Clears the highlights set by startGnm, including the partner of a paired card, and restores
   * the status and buttons. It then pops both queue heads so the next entry becomes current.
   */
  public void finishGnm(){
  if (!hasGnm())return;
  Desk.isDroppingGnmCard = false;
  if (equals(myself)){
  Card crd;
  crd = myself.anmGnm.get(0).get(0);
  crd.chosen = false;
  crd.objPanel.drawPassiveBorder();
  crd = myself.cardsForGnm.get(0);
  // A null card was queued when the hand was empty; the animal dropped one of its own instead.
  if (crd != null){
  crd.readyToAct = false;
  crd.objPanel.drawPassiveBorder();
  if (crd.skill != null && crd.skill.isPaired){
  crd = crd.getPairedCard();
  if (crd!=null){
  crd.readyToAct = false;
  crd.objPanel.drawPassiveBorder();
  }
  }
  }
  Util.printStatus("");
  Desk.drawButtons(1);
  Desk.endisPass();
  }
  anmGnm.remove(0);
  cardsForGnm.remove(0);
  }

//-------------------------------------------------------------------
}//-----------------------------------------------------------------
//-------------------------------------------------------------------
