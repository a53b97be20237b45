/*
 * Shows one Card as a Swing panel, either face down or with one or two skill halves drawn by
 * SkillPanel children, and turns mouse presses, drags and releases on it into game moves. Static
 * fields hold drag and selection state shared by every card panel: the grabbed card (activeCard),
 * the grabbed half (activeFunction), the drop target being previewed (activeField, addIdx) and the
 * animals picked in paired mode. A press picks the grab mode and takes the card out of the hand,
 * mDragged moves it and previews a target through Check and unCheck, and the release commits the
 * move, writes a message through Util.msgToFile and moves play on, or animates the card back.
 * changeCardSize must run before any panel is built, because all sizes are static. Hover events
 * switch borders between the active and passive looks through drawActive and drawPassive.
 */
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import util.AntBorder;

/**
 * Implementing the two constant interfaces lets the body use their constants unqualified, such as
 * the CLR_ colours and JLabel alignment values.
 */
public class CardPanel extends JPanel implements SwingConstants, EvolConstants 
{
  
  //temporary variables
  //           from static

  static boolean IsLeftPressed=false;
  
  /**
   * Last screen point seen in the drag; mDragged moves by the difference from it and then stores
   * the new point, so each event moves only by the step since the previous one.
   */
  static Point BegPoint;
  Point oldPosition;
  /**
   * Both references are swapped by drawReSkill and undoSkill, so BackPanel1 is the panel showing
   * the chosen skill at the top inset.
   */
  SkillPanel BackPanel1;
  SkillPanel BackPanel2;
  JPanel separator;
  JLabel nmbPaired;
  /**
   * Set by defProperties; drawReSkill clears it once a skill is chosen so later redraws treat the
   * card as one skill.
   */
  boolean is2Skills;
  /**
   * True when both halves share a txtName; such cards are split into left and right halves instead
   * of a top strip and a body.
   */
  boolean isLike1Skill;
  /**
   * Exists only while the chosen skill has ID "fat"; ReDraw creates it inside BackPanel1 and
   * removes it when another skill is chosen.
   */
  LbFeed lbFat;
  
  //from instance
  Card objCard;
  /**
   * Colour ReDraw gives the frame (cream or main), used to restore the border after an active or
   * choice highlight.
   */
  Color passiveBorderColor;
  boolean activeBordered;
  /**
   * Created once by drawAntBorder; drawBorder stops it whenever a real colour is set so the
   * animation does not overwrite that border.
   */
  Timer tmAnt;
  /**
   * Card sizes are written only by changeCardSize and stay zero until it runs.
   */
  static int CARD_WIDTH;
  static int CARD_HEIGHT;
  static int TOP_HEIGHT;
  /**
   * Width of the frame and the inset of each skill panel inside the card.
   */
  final static int BORDER_WIDTH=8;
  final static int SEP_HEIGHT=3;
  final static int SZ_NMBPAIRED=15;
  final static int SZ_NMBPARP=15;
  final static int MRG_CHECK=20;
  /**
   * Pixels that hand cards from the insertion index onward move down to open a gap, and move back
   * in unCheck.
   */
  final static int SHIFT_CHECK=25;
  
  //temporary variables
  EvColor clrBord;
  /**
   * DrawType of the last ReDraw; mDragged checks it for BACK so the face-down preview is drawn
   * once and undone once.
   */
  public DrawType lastRedraw;
  
  /**
   * Set at the end of each ReDraw and cleared by mouseMoved, which then refreshes the hover border
   * once.
   */
  static boolean justDrawed=false;
  /**
   * Face chosen at press time, so mDragged can restore it after showing the back over an animal
   * baseline.
   */
  static DrawType typFromHand;
  static boolean invFromHand;
  MouseAdapter ml;
  MouseMotionAdapter mml;
  
  /**
   * Position of the previewed drop target, null when nothing is previewed; mDragged calls unCheck
   * before checking again, so at most one preview is applied at a time.
   */
  static PosAnm addIdx=null;
  /**
   * Written by Check for MYANIMAL, MYPAIR and NEWANIMAL; mouseReleased reads it to animate the
   * card back instead of committing, and the frame is drawn red while it holds.
   */
  static boolean isWrong;
  
  /**
   * Kind of target last previewed by Check; mouseReleased switches on it after unCheck has cleared
   * addIdx.
   */
  static CheckFields activeField;
  static ActiveFunctions activeFunction;
  /**
   * The card being dragged or waiting in paired mode, set and cleared by memActive.
   */
  static CardPanel activeCard;			//can be only 1
  
  /**
   * Paired mode starts with an Alt press on a paired skill; paired1 is the first animal clicked
   * and paired2 the second.
   */
  static boolean isPairedMode=false;
  static Animal paired1,paired2;
  /**
   * Chain of animals moved together in ANIMAL mode, taken from defChain at press time.
   */
  static ArrayList<Animal> activeAnimals;
  /**
   * Undo data: a non-empty lastSituation holds a full desk export that undo restores, otherwise
   * undo takes lastPlaced back to the hand.
   */
  static Card lastPlaced;
  static String lastSituation;

  /**
   * Which part of the card a press grabbed: BACK drags the face-down card to found a new animal,
   * SKILL1 and SKILL2 pick the skill to place, ANIMAL drags an animal chain already on the board.
   */
  enum ActiveFunctions
  {
    BACK,SKILL1,SKILL2,ANIMAL
  }
  
  /**
   * Drop targets: a hand slot, an animal for a skill, a neighbouring pair (addIdx.idx and idx+1)
   * for a paired skill, a slot for a new animal, or a new slot for a dragged chain.
   */
  enum CheckFields
  {
    MYCARDS,MYANIMAL,MYPAIR,NEWANIMAL,SORTANIMAL
  }

  /**
   * Links card and panel both ways and builds the children; defProperties has to run before the
   * skill panels are made because is2Skills decides whether the second panel and separator exist.
   */
  public CardPanel(Card objCard0,DrawType stat)
  {
    objCard=objCard0;
    objCard.objPanel=this;
    
    clrBord=objCard.skill1.clrBord;
    // Null layout: every child is placed with setLocation and setSize, by ReDraw among others.
    setLayout(null);
    setOpaque(false);
    setSize(CARD_WIDTH,CARD_HEIGHT);
    setPreferredSize(this.getSize());

    // Pair number badge, centred at the top inside the frame and hidden until ReDraw finds the
    // card in a pair.
    nmbPaired=new JLabel("",JLabel.CENTER);
    nmbPaired.setVisible(false);
    nmbPaired.setOpaque(true);
    nmbPaired.setSize(SZ_NMBPAIRED,SZ_NMBPAIRED);
    nmbPaired.setLocation((CARD_WIDTH-SZ_NMBPAIRED)/2,BORDER_WIDTH);
    nmbPaired.setForeground(CLR_WHITE_F);
    
    // Added first, so Swing paints it above the skill panels, since lower-index children are
    // painted on top.
    add(nmbPaired);
    defProperties();
    
    // A card whose skill is already chosen shows that skill in the first panel, otherwise skill1.
    BackPanel1=new SkillPanel(this.getWidth()-2*BORDER_WIDTH,1,objCard.skill==null?objCard.skill1:objCard.skill);
        BackPanel1.setLocation(BORDER_WIDTH,BORDER_WIDTH);
    if (is2Skills) 
    {
    	BackPanel2=new SkillPanel(this.getWidth()-2*BORDER_WIDTH,1,objCard.skill2);
    	separator=new JPanel();
    	separator.setBackground(CLR_MAIN_F);
        separator.setSize(this.getWidth()-2*BORDER_WIDTH,SEP_HEIGHT);
        add(separator);
    	add(BackPanel2);
    }
    add(BackPanel1);
    // Only after the first redraw are listeners attached, so events never reach a panel whose
    // layout is unset.
    ReDraw(stat);
    addListeners();
  }
  
  /**
   * Maps Constants.cardSize 0, 1, 2 and any other value to a size set and pushes the derived sizes
   * into SkillPanel and Food statics; for example cardSize 1 gives 150 by 225 with a top strip of
   * 50, and Food.MAXWIDTH_PLANT becomes 150*28/200 = 21.
   */
  static void changeCardSize()
  {
	  CARD_WIDTH=Constants.cardSize==0?200:Constants.cardSize==1?150:Constants.cardSize==2?140:110;
	  CARD_HEIGHT=Constants.cardSize==0?300:Constants.cardSize==1?225:Constants.cardSize==2?210:165;
	  TOP_HEIGHT=Constants.cardSize<=1?50:35;
	  SkillPanel.SZ_IMG_MINI=TOP_HEIGHT;
	  SkillPanel.SZ_IMG_MICRO=Constants.cardSize<=1?35:25;
	  SkillPanel.SZ_TXT_PLUS=SkillPanel.SZ_IMG_MICRO;
	  SkillPanel.SZ_FNT_PLUS=Constants.cardSize<=1?20:16;
	  SkillPanel.SHIFT_MICRO=Constants.cardSize<=1?10:6;
	  SkillPanel.ARROW_TOP=Constants.cardSize<=1?-7:-2;
	  SkillPanel.LEFT_TOP=Constants.cardSize<=1?3:5;
	  SkillPanel.LEFT_PLANT_TOP=Constants.cardSize<=1?7:5;
	  Food.MAXWIDTH_PLANT=CARD_WIDTH*28/200;
  }

  /** defines is2Skills and isLike1Skill */
  public void defProperties()
  {
	  // Compared by txtName, so a card with two copies of the same skill counts as like one skill.
	  is2Skills=objCard.skill2!=null;
	  isLike1Skill=is2Skills&&objCard.skill1.txtName.equals(objCard.skill2.txtName);
  }
  
  //PART FOR (in)ACTIVATION
  
  void memActive(boolean isSet)
  {
      // Only one card can be active at a time; passing false clears the shared reference whatever
      // card was active.
      activeCard=isSet?this:null;
  }
  
  /**
   * Records the chosen half in objCard.skill, collapses the card to that half through drawReSkill
   * and redraws it with the given type.
   */
  public void setSkill(boolean f_second,DrawType tp)
  {
      Skill skl=f_second?objCard.skill2:objCard.skill1;
    objCard.skill=skl;
    drawReSkill();
    ReDraw(tp);
  }

  /** no drawing */
  public void drawReSkill()
  {
      // With no skill chosen nothing changes. The second half is hidden and is2Skills cleared so
      // ReDraw lays the card out as one skill.
      if(objCard.skill==null)return;
      if(is2Skills)
      {
          is2Skills=false;
          BackPanel2.setVisible(false);
          separator.setVisible(false);
      }
      // When skill2 is chosen its panel becomes BackPanel1 and moves to the top inset, so code
      // that uses BackPanel1 always sees the chosen skill.
      if(objCard.skill==objCard.skill2)
      {
        SkillPanel buf=BackPanel1;
        BackPanel1=BackPanel2;
        BackPanel2=buf;
        BackPanel1.setLocation(BORDER_WIDTH,BORDER_WIDTH);

      }
  }
  
  /**
   * Reverses setSkill without redrawing: clears the chosen skill and pairing fields, recomputes
   * the two flags, shows the second half again and swaps the panels back if skill1 is not in
   * BackPanel1; callers redraw or animate afterwards.
   */
  public void undoSkill()
  {
      objCard.skill=null;
      objCard.pairedAnimal=null;
      objCard.isFirstPaired=false;
       objCard.isFisPaired=false;
      defProperties();
      if(is2Skills)
      {
          BackPanel2.setVisible(true);
          separator.setVisible(true);
      }
      if(objCard.skill1!=BackPanel1.skl)
      {
        SkillPanel buf=BackPanel1;
        BackPanel1=BackPanel2;
        BackPanel2=buf;
        BackPanel1.setLocation(BORDER_WIDTH,BORDER_WIDTH);
        BackPanel1.skl=objCard.skill1;
      }
  }
  
  /**
   * Takes back the last move: a stored desk export is imported and consumed, otherwise the last
   * placed card leaves its animal and its partner, if any, and is animated back into the hand.
   */
  public static void undo()
  {
      if(lastSituation!=null&&!lastSituation.equals(""))
      {
          Desk.importDesk(lastSituation,true);
          lastSituation="";          
           return;
      }
      if(lastPlaced==null)return;
      Animal anm;
      Card pairedCard=lastPlaced.getPairedCard();
      anm=Animal.findAnimal(lastPlaced);
      // An animal left with no cards is removed from its continent list and the board is relaid,
      // otherwise only that animal is redrawn.
      anm.remove(lastPlaced);
      if(anm.size()==0)
      {
          anm.getContinent().defAnimals(anm.getPlayer()).remove(anm);
          Desk.changeWidth();
          Animal.drawAnimals(false);
      }
      else
      	anm.drawAll();
      lastPlaced.objPanel.undoSkill();
      // The stored hand index is kept in 0..size, where size means append; for example with four
      // hand cards an index of 7 becomes 0.
      if(lastPlaced.LastPosition.idx>HandCards.selfCards.size()||lastPlaced.LastPosition.idx<0)
        lastPlaced.LastPosition.idx=0;
      new AniMove(lastPlaced);
      // The partner card of a pair leaves its animal too; unless it is isFisPaired it is animated
      // to the same hand slot, otherwise only the feed display is refreshed.
      if(pairedCard!=null)
      {
          anm=Animal.findAnimal(pairedCard);
          anm.remove(pairedCard);
          if(!pairedCard.isFisPaired)
          {
              anm.drawAll();
              pairedCard.LastPosition.idx=lastPlaced.LastPosition.idx;
              new AniMove(pairedCard,true);
          }
          else
              anm.drawFeed();
      }
      lastPlaced=null;
  }
  
  /**
   * Expects activeCard to be set; every activeFunction other than SKILL2 maps to skill1.
   */
  public static Skill defSkill()
  {
	  return activeFunction==ActiveFunctions.SKILL2?activeCard.objCard.skill2:activeCard.objCard.skill1;
  }
  
  /**
   * Picks the half under a point: with cardSize 0 (border 8, strip 50) a click at y=40 on a card
   * with two different skills gives skill1 and y=100 gives skill2; on a like-skill card x=120
   * gives skill2 since it is past 100.
   */
  public Skill getSkillFromPos(int x,int y)
  {
      Skill skl;
	  if(is2Skills&&!isLike1Skill&&y<BORDER_WIDTH+TOP_HEIGHT)skl=objCard.skill1;
      else if(is2Skills&&isLike1Skill&&x>CARD_WIDTH/2)skl=objCard.skill2;
      else if(is2Skills&&!isLike1Skill)skl=objCard.skill2;
      else skl=objCard.skill1;
      return skl;
  }
  
  //PART FOR BORDER OPERATIONS
  
  public void drawBorder(Color clr)
  {
    // Null asks for the animated ant border, except on a card whose chosen skill is "carn", which
    // gets the main colour and a cleared carn border instead.
    if(clr==null&&objCard.skill!=null&&objCard.skill.ID=="carn")
    {
      clr=CLR_MAIN_F;
      BackPanel1.drawCarnBorder(null,false);
    }
    // A real colour stops the ant timer first, since a running timer would replace the new border
    // on its next tick.
    activeBordered=clr==CLR_ACTIVE;
    if(clr!=null&&tmAnt != null&&tmAnt.isRunning())
      tmAnt.stop();
    if(clr==null)drawAntBorder();
    else if(passiveBorderColor!=clr&&passiveBorderColor!=null&&clr!=CLR_MAIN_F&&clr!=CLR_CREAM)
      setBorder(new AntBorder(BORDER_WIDTH,76,0,passiveBorderColor,clr,0));
    else 
      setBorder(new LineBorder(clr,BORDER_WIDTH,true));
  }
  
  /**
   * Nine AntBorder instances share colours and differ only in offset, BORDER_WIDTH/4 steps, that
   * is 2, 4 up to 18 pixels for a width of 8; each 100 ms tick finds the current one by identity
   * and sets the next, wrapping from the ninth to the first.
   */
  public void drawAntBorder()
  {
    if(tmAnt==null)
    {
      Color clr2=CLR_ACTIVE, clr1=CLR_MAIN_F;
      final Border bb1=new AntBorder(BORDER_WIDTH,10,1,clr1,clr2,BORDER_WIDTH/4);
      final Border bb2=new AntBorder(BORDER_WIDTH,10,1,clr1,clr2,BORDER_WIDTH/2);
      final Border bb3=new AntBorder(BORDER_WIDTH,10,1,clr1,clr2,BORDER_WIDTH*3/4);
      final Border bb4=new AntBorder(BORDER_WIDTH,10,1,clr1,clr2,BORDER_WIDTH);
      final Border bb5=new AntBorder(BORDER_WIDTH,10,1,clr1,clr2,BORDER_WIDTH*5/4);
      final Border bb6=new AntBorder(BORDER_WIDTH,10,1,clr1,clr2,BORDER_WIDTH*6/4);
      final Border bb7=new AntBorder(BORDER_WIDTH,10,1,clr1,clr2,BORDER_WIDTH*7/4);
      final Border bb8=new AntBorder(BORDER_WIDTH,10,1,clr1,clr2,BORDER_WIDTH*8/4);
      final Border bb9=new AntBorder(BORDER_WIDTH,10,1,clr1,clr2,BORDER_WIDTH*9/4);
  
      tmAnt = new Timer(100, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Any border not in the set, such as a LineBorder set meanwhile, restarts the cycle at
          // the first instance.
          Border bb=getBorder();
          if(bb==bb1)setBorder(bb2);
          else if(bb==bb2)setBorder(bb3);
          else if(bb==bb3)setBorder(bb4);
          else if(bb==bb4)setBorder(bb5);
          else if(bb==bb5)setBorder(bb6);
          else if(bb==bb6)setBorder(bb7);
          else if(bb==bb7)setBorder(bb8);
          else if(bb==bb8)setBorder(bb9);
          else if(bb==bb9)setBorder(bb1);
          else setBorder(bb1);
        }
      });
      // Zero initial delay so the first frame replaces the current border at once.
      tmAnt.setInitialDelay(0);
      tmAnt.start();
    }
    else if(!tmAnt.isRunning())tmAnt.restart();   
  } 
  
  //PART FOR DRAWINGS
   
  public void ReDraw(DrawType tp)
  {
      ReDraw(tp,false);
  }
  public void ReDraw(DrawType tp,boolean isInverse)
  {
      ReDraw(tp,isInverse,null);
  }
  
  /**
   * Lays out and repaints both halves. Non-inverse with cardSize 0 and two different skills: the
   * first panel is 300-16-50 = 234 high, the separator sits at y=58 and the second panel at y=61
   * with height 300-16-50-3 = 231, ending at 292. Inverse moves the separator to 239 and gives the
   * second panel a 50-pixel strip at y=242.
   */
  public void ReDraw(DrawType tp,boolean isInverse,Animal anmMainCard)
  {
    BackPanel1.setVisible(true);
    Color sclr;
    int crdSep,hgt=getHeight()-2*BORDER_WIDTH;
    if(is2Skills&&!isLike1Skill&&tp!=DrawType.BACK) hgt-=TOP_HEIGHT;
    BackPanel1.setSize(BackPanel1.getWidth(),hgt);
    if(is2Skills)
    {
        // A like-skill card drawn inverse puts the second panel over the whole face; the first
        // panel is hidden further down.
        if (isInverse&&isLike1Skill)crdSep=BORDER_WIDTH-3;
        else if (isInverse) {crdSep=CARD_HEIGHT-BORDER_WIDTH-TOP_HEIGHT-SEP_HEIGHT; hgt=TOP_HEIGHT;}
        else {crdSep=BORDER_WIDTH+TOP_HEIGHT;hgt=CARD_HEIGHT-2*BORDER_WIDTH-TOP_HEIGHT-SEP_HEIGHT;}
        separator.setLocation(BORDER_WIDTH,crdSep);
        BackPanel2.setLocation(BORDER_WIDTH,crdSep+SEP_HEIGHT);
        BackPanel2.setSize(BackPanel2.getWidth(),hgt);
    }
    // The back hides the second half; other types show it for different skills or when inverse,
    // and show the separator only for different skills.
    switch(tp)
    {
      case BACK: 
        sclr=CLR_MAIN_F;   
        if(is2Skills)
        {
            BackPanel2.setVisible(false);
            separator.setVisible(false);
        }
        break;
      default: 
        if(is2Skills)
        {
            BackPanel2.setVisible(!isLike1Skill|isInverse);
            separator.setVisible(!isLike1Skill);
        }
        // Frame colour follows the first skill's clrBord: CREAM gives cream, anything else the
        // main colour.
        switch(clrBord)
        {
        case CREAM: sclr=CLR_CREAM;break;
        default:sclr=CLR_MAIN_F;
        }  
    }
    
    // drawBorder runs before passiveBorderColor is updated, so it still compares against the
    // previous passive colour.
    drawBorder(sclr);
    passiveBorderColor=sclr;
    nmbPaired.setBackground(passiveBorderColor);
    if(is2Skills)
    {
        DrawType tp1,tp2;
    	// For a FULL draw with both halves visible, one half is drawn FULL and the other HAND:
    	// normally the top is HAND and the bottom FULL, inverse with different skills swaps them;
    	// other types go to both halves unchanged.
    	if(tp.equals(DrawType.FULL)&&BackPanel2.isVisible())
    	{	if(isInverse&&!isLike1Skill){tp1=DrawType.FULL;tp2=DrawType.HAND;}
    		else{tp1=DrawType.HAND;tp2=DrawType.FULL;}
    	}
    	else {tp1=tp;tp2=tp;} 
    	BackPanel1.ReDraw(tp1,null,objCard.specPlant);
    	BackPanel2.ReDraw(tp2, null,objCard.specPlant);
    }
    else BackPanel1.ReDraw(tp, anmMainCard, objCard.specPlant);
    if(isLike1Skill&&isInverse)BackPanel1.setVisible(false);
    // A hand-drawn card with two same-named skills and a chosen skill moves the big image onto the
    // left mini image for "symbr" or the right one otherwise, hides that mini image and widens the
    // name label across the strip.
    if(tp==DrawType.HAND&&objCard.skill!=null&&objCard.skill1!=null&&objCard.skill2!=null&&objCard.skill1.txtName.equals(objCard.skill2.txtName))
    {
        if(objCard.skill.ID=="symbr"){BackPanel1.ImgBig.setLocation(BackPanel1.ImgLft.getLocation());BackPanel1.ImgLft.setVisible(false);}
        else {BackPanel1.ImgBig.setLocation(BackPanel1.ImgRgt.getLocation());BackPanel1.ImgRgt.setVisible(false);}
        BackPanel1.labName.setSize(BackPanel1.getWidth()-6,TOP_HEIGHT);
        BackPanel1.labName.setLocation(3,0);
    }
    
    //no pluses
    if(objCard.pairedAnimal!=null&&!objCard.isFisPaired)
    {
      BackPanel1.PlusRgt.setVisible(false);
      if(!objCard.isFirstPaired&&isLike1Skill)
        {BackPanel1.ImgRgt.setVisible(false);BackPanel1.ImgLft.setVisible(false);BackPanel2.ImgRgt.setVisible(false);BackPanel2.ImgLft.setVisible(false);}
      if(objCard.skill.plusPoints>0) BackPanel1.ImgBig.setLocation(BackPanel1.PlusRgt.getLocation());
      nmbPaired.setVisible(true);
      nmbPaired.setText(String.valueOf(objCard.nmbrPaired));
    } 
    else
    {
      nmbPaired.setVisible(false);
    }
    // Cards with a "fat" half show a feed label only while that skill is chosen: three units when
    // hasUnit is set, none otherwise, with the name label pushed down by two margins.
    if(objCard.skill1.ID=="fat"||objCard.skill2!=null&&objCard.skill2.ID=="fat") 
    {	if(objCard.skill!=null&&objCard.skill.ID=="fat")
    	{
    		if(lbFat==null) 
    		{
    			lbFat=new LbFeed();lbFat.isFat=true;lbFat.crd=objCard;
    			lbFat.setLocation(LbFeed.margin,LbFeed.margin*3/2);
        		BackPanel1.add(lbFat);
    		}
    		if(objCard.hasUnit) lbFat.setFood(3);
    		else lbFat.setFood(0);
        	BackPanel1.labName.setLocation(BackPanel1.labName.getLocation().x,BackPanel1.labName.getLocation().y+2*LbFeed.margin);
    	}
    	else if(lbFat!=null){BackPanel1.remove(lbFat);lbFat=null;}
    }
    // Lets the next mouse move refresh the hover border, because the redraw replaced it with the
    // passive one.
    justDrawed=true;
    lastRedraw=tp;
  }
    
  /**
   * Changes the layer only when it differs, so a card already on that layer keeps its order within
   * it.
   */
  public void goLayer(int numLev)
  {
      if(Constants.lPane.getLayer(this)!=numLev)
        Constants.lPane.setLayer(this,numLev);
  } 

  //PART FOR ACTIONS
  
  /** handles a click on the card depending on the game phase */
  public void mouseClick()
  {
	  if(Desk.currentPhase==4)
	  {
		int idx=HandCards.selfCards.indexOf(objCard);
		Constants.myCards.remove(idx);
		Desk.phaseExtinction(false,objCard);
		  return;
	  }
	  else if(Desk.currentPhase==1&&Desk.isChoosingPlantForSpec&&Desk.iniChooseCard!=null&&objCard.readyToChoose)
      {
		// The chosen plant is joined to the animal of the card that opened the choice, and the
		// NewSkill message is written here because mouseReleased returned early for "spcs" without
		// writing it.
		Animal anm=Animal.findAnimal(Desk.iniChooseCard);
		Animal plant=objCard.whoseMainCard(true,true,true);
		Desk.isChoosingPlantForSpec=false;
		anm.addPlantSpec(plant);
        String stms="NewSkill,"+Player.Players.indexOf(anm.getPlayer())+","+Desk.iniChooseCard.export(true)+","+Desk.Continents.indexOf(anm.getContinent())
        	+","+anm.getIdx()+","+plant.getIdx();
        Util.msgToFile(stms);
		Card.endChoice();
		Desk.nextPlayer();
		return;
      }
	  else if(Desk.currentPhase==1&&Desk.isChoosingCardForDrop&&objCard.readyToChoose)
	  {
		Animal anm=Desk.currentPlayer.currentGnmAnimal();
		Card crd=objCard;
		// A click on the partner half of a pair names the card held by the animal, so the drop
		// index in the message refers to a card the animal contains.
		if(anm.indexOf(crd)==-1)
			crd=crd.getPairedCard();
		Desk.clearReadyToChoose();
		Desk.isChoosingCardForDrop=false;
        String stms="DropSkill,"+Player.Players.indexOf(anm.getPlayer())+","+Desk.Continents.indexOf(anm.getContinent())
    	+","+anm.getIdx()+","+anm.indexOf(crd);
        Util.msgToFile(stms);
		anm.dropCardGnm(crd);
		return;
	  }

      // Everything below applies only to phase 3 on the local player's turn.
      if(Desk.currentPhase!=3)return;
      if(Desk.currentPlayer!=Player.myself)return;
      
      Animal anm=objCard.whoseMainCard(true);
      if(Desk.iniChooseCard!=null) 
      {
        // A pending choice takes the click when this card is ready to choose (a carn-skilled card
        // is excluded while crdChoosingIgnored is set) or when it is isFisPaired and its partner
        // is ready.
        if(objCard.readyToChoose&&(Desk.crdChoosingIgnored==null||objCard.skill==null||objCard.skill.ID!="carn")|| objCard.isFisPaired&&objCard.getPairedCard().readyToChoose)
           Desk.iniChooseCard.performAction(objCard);
        return;
      }
      // Feeding starts only with no choice or main player pending, nothing eaten yet this turn,
      // and the animal on the current continent when one is fixed.
      if(anm!=null&&Desk.iniChooseCard==null&&Desk.mainPlayer==null&&!Desk.ate&&(Desk.currentContinent==null||Desk.currentContinent==anm.getContinent()))
      {
          // Alt held selects sheltering instead of eating.
          boolean shelter=Desk.isAltPressed;
          Player pl=anm.getPlayer();
    	  if(pl==Player.myself)
    	  {
    		 if(Rules.withPlants)
    		 {
          		 Animal plant=null;
      			 // Shelter feeds from onlyShelterer when exactly that plant is found; eating uses
      			 // the plants drawActive marked on hover.
      			 if(shelter)
      			 {
      	          	 plant=anm.onlyShelterer();
      	          	 if(plant!=null)shelterWithClick(plant,anm);
      			 }
    	          else if(Desk.markedTillExitCards!=null)
    	          {
    		         boolean needChoosePlant=true;
    		         // A single marked plant is used directly when it has no autoIgnored or the
    		         // animal has "spcs"; otherwise the marked plants become choices and the click
    		         // waits for a second click on one of them.
    		         if(Desk.markedTillExitCards.size()==1)
    		         {
    			        plant=Desk.markedTillExitCards.get(0).whoseMainCard(false,true,true);
                        if(plant!=null&&(plant.autoIgnored==null||anm.hasSkill("spcs")))needChoosePlant=false;
    		         }
    		         if(needChoosePlant)
    		         {
    		            Desk.iniChooseCard=anm.get(0);
                        Desk.feedingStatus=3;
                        Desk.checkSkills(true);
                        Desk.chooseColor=shelter?CLR_DRKGRN:CLR_DRKRED;
                        Desk.chosenColor=Desk.chooseColor;
                        anm.get(0).chosen=true;
                        anm.get(0).objPanel.drawPassiveBorder();
                        for(Card crdPlant:Desk.markedTillExitCards)
                        {	
                    	  crdPlant.setReadyToChoose();
			              crdPlant.whoseMainCard(false,true,true).removeFoodListeners();
			            }
                        Card.enbCancel();
                        Util.printStatus(Evolution.messages.getString("msFeeder"));
                        return;
		         }
		         else feedWithClick(plant,anm);
		         // Cleared after feeding so mouseExited does not repaint those plants.
		         Desk.markedTillExitCards=null;
    	      }
		  }
	      else feedWithClick(null,anm);
    	  return;
    	  }
    	  else if(pl==Player.plants&&(shelter&&Player.myself.canAnyoneShelterFromPlant(anm)|| !shelter&&Player.myself.canAnyoneEatFromPlant(anm)))
      	  {
              Desk.iniChooseCard=anm.get(0);
              Desk.feedingStatus=shelter?2:1;
    	      Desk.checkSkills(true);
              Animals anms=anm.getContinent().defAnimals(Player.myself);
              Desk.chooseColor=shelter?CLR_DRKGRN:CLR_DRKRED;
              Desk.chosenColor=Desk.chooseColor;
              anm.get(0).chosen=true;
              anm.get(0).objPanel.drawPassiveBorder();
              Animal anml;
              for(Iterator<Animal> iterator=anms.iterator();iterator.hasNext()&&anm!=null; ) 
              {
            	anml=iterator.next();
            	if(shelter)
            	{	if(anml.canShelterFromPlant(anm))anml.get(0).setReadyToChoose();	}
            	else{if(anml.canEatFromPlant(anm))anml.get(0).setReadyToChoose();}
              }
              if(!shelter&&Rules.letPutFoodOnPlant(Player.myself,anm,anm.slavePlant))anm.slavePlant.get(0).setReadyToChoose();
              Card.enbCancel();
              Util.printStatus(Evolution.messages.getString(shelter?"msShelter":"msFeed"));
           	  return;
      	  }
      }      
      
      // A paired coop or comm card acts through whichever half is ready; when both are, the press
      // x decides, so on a 200-wide card x=60 picks this card and x=150 the partner.
      Card actCard=objCard;
      if(objCard.isFisPaired&&(objCard.skill.ID=="coop"||objCard.skill.ID=="comm"))
      {
        if(objCard.readyToAct&&!objCard.getPairedCard().readyToAct) actCard=objCard;
        else if(!objCard.readyToAct&&objCard.getPairedCard().readyToAct) actCard=objCard.getPairedCard();
          else if(objCard.readyToAct&&objCard.getPairedCard().readyToAct)
            if(Desk.downX<CARD_WIDTH/2) actCard=objCard;
              else actCard=(objCard.getPairedCard());
      }
      if(actCard.readyToAct) {actCard.performAction();drawActive();}
 }
  
  /**
   * For a plant animal one food unit moves from plant to anm, fixing the current continent and
   * marking the turn as eaten; other animals eat through feedWithRed.
   */
  public static void feedWithClick(Animal plant,Animal anm)
  {
	  if(anm.isPlant)
      {
		anm.plusFood(1);
		plant.plusFood(-1);
        if(Desk.currentContinent==null)Desk.currentContinent=anm.getContinent();
        Util.msgToFile("Parp,"+anm.toOpis());
        anm.logParp(Player.myself);
        Desk.ate=true;
        anm.get(0).objPanel.drawActive();
        Desk.checkSkills();
	  }
	  else if(anm.feedWithRed(plant, false, true, false,false,true,false,null))
	  {
		  // A pending ambush defers the refresh: reCheckActive plus a synthetic mouse move lets
		  // mouseMoved redraw the hover border after the ambush is handled.
		  if(Desk.ambushVictim==null)
          { 
              anm.get(0).objPanel.drawActive();
              Desk.checkSkills();
          }
                   else
                   {
                       Desk.reCheckActive=true;
                       Util.fictiveMouseMove();
                   }
	  }
  }
  
  /**
   * Shelters anm under plant; only a successful shelter is logged, written to the message file and
   * followed by a border refresh.
   */
  public static void shelterWithClick(Animal plant,Animal anm)
  {
    if(anm.feedWithGreen(plant, false,true))
      {
          Util.msgToFile("Shelter,"+anm.toOpis()+","+anm.getContinent().defAnimals(Player.plants).indexOf(plant));
          anm.logShelter(plant);
          anm.get(0).objPanel.drawActive();
          Desk.checkSkills();
      }
  }
  
  /**
   * Decides whether the card under the pointer gets the active border or falls back to its passive
   * one. Cards picked in paired mode and any card while a food token is visible are left
   * unchanged.
   */
  public void drawActive()
  {
	  if(isPairedMode&&paired1!=null&&paired1.get(0)==objCard)return;
	  if(isPairedMode&&paired2!=null&&paired2.get(0)==objCard)return;
	  if(Food.activeToken!=null&&Food.activeToken.isVisible()) return;
      // The pair badges of both partners light up together.
      if(objCard.objPanel.nmbPaired.isVisible())
      {
    	objCard.objPanel.nmbPaired.setBackground(CLR_ACTIVE);
    	if(objCard.getPairedCard()!=null)
    		objCard.getPairedCard().objPanel.nmbPaired.setBackground(CLR_ACTIVE);
      }
      boolean ndActive=true;
      // Phase 1: during a plant choice only ready cards light up; otherwise hand cards do, and
      // board cards only when they belong to an animal on the local turn.
      if(Desk.currentPhase==1)
      {
    	if(Desk.isChoosingPlantForSpec) ndActive=objCard.readyToChoose;
    	else if(!HandCards.selfCards.contains(objCard)&&(objCard.whoseMainCard(false,true)==null||Desk.currentPlayer!=Player.myself))ndActive=false;
      }
      else if(Desk.currentPlayer!=Player.myself) ndActive=false;
    else if(Desk.isChoosingContinent||Desk.isChoosingPlayer) ndActive=false;
    else if(Desk.currentPhase==3)
    {
    	// Cards the animal auto-ignores are framed yellow, all of them when there are two or more.
    	Animal anm=objCard.whoseMainCard(true,true,true);
      if(anm!=null&&anm.autoIgnored!=null) 
      {
    	  if(anm.autoIgnoredCards.size()>=2)
    	  {
    		 for(Card crd:anm.autoIgnoredCards) crd.objPanel.drawBorder(CLR_ACTYEL);
    	  }
    	  else anm.autoIgnored.objPanel.drawBorder(CLR_ACTYEL);
        }
      // Animals of other players count only in constructor mode or as the current ambush victim;
      // otherwise the card is judged by its readiness below.
      if(anm!=null&&!Constants.isConstructor&&anm.getPlayer()!=Player.myself&&anm.getPlayer()!=Player.plants&& (Desk.ambushVictim==null||Desk.ambushVictim!=anm)) anm=null;
      if(anm!=null&&Desk.iniChooseCard==null)
      {
          // Hovering a feedable animal lights it only when no main player is set, nothing was
          // eaten this turn and the continent matches.
          if(Desk.mainPlayer!=null)ndActive=false;
    	  Continent cnt=anm.getContinent();
    	  if(Desk.ate||Desk.currentContinent!=null&&Desk.currentContinent!=cnt) ndActive=false;
          if(anm.getPlayer()==Player.myself&&ndActive)
            if(Rules.withPlants)
            {
            	if(Desk.isAltPressed)
                {
                      if(anm.onlyShelterer()==null)ndActive=false;
                }
                else {
                    // Each plant that can feed the animal is framed dark red and stored in
                    // markedTillExitCards, which mouseClick reads and mouseExited clears; no
                    // feeder means no highlight.
                    ArrayList<Animal> allFeeders=anm.allFeeders(true);
                    if (allFeeders!=null)
                    {
                        Desk.markedTillExitCards=new ArrayList<Card>();
                        for(Animal plant:allFeeders)
                        {
                        Desk.markedTillExitCards.add(plant.get(0));
                        plant.get(0).objPanel.drawBorder(CLR_DRKRED);
                        plant.get(0).objPanel.BackPanel1.drawCarnBorder(CLR_HIDE,false);
                        }
                    } 
                    else ndActive=false;              
                }
            }
            else
            {
            	// Without plants the continent needs a free food token and the rules must allow
            	// food on this animal.
            	if(cnt.freeFood()==null) ndActive=false;
            	if(!Rules.letPutFoodOnAnimal(anm,cnt)) ndActive=false;
            }
          // A plant's card lights up only if some local animal can shelter under it or eat from
          // it, following Alt.
          if(Desk.isAltPressed)  
            { if(anm.getPlayer()==Player.plants&&!Player.myself.canAnyoneShelterFromPlant(anm))ndActive=false;  }
          else
            { if(anm.getPlayer()==Player.plants&&!Player.myself.canAnyoneEatFromPlant(anm))ndActive=false;}                 
      }
      else
      {
          // Any other card lights up only when it or its partner is ready to act or choose; this
          // local isWrong hides the static field.
          boolean isWrong=!objCard.readyToAct&&!objCard.readyToChoose;
          Card pcrd=objCard.getPairedCard();
          if(pcrd!=null) isWrong=isWrong&&!pcrd.readyToAct&&!pcrd.readyToChoose;
    	  if(isWrong)
    		ndActive=false;
      }
      // A ready carn card stays passive while crdChoosingIgnored is set, matching the click rule
      // in mouseClick.
      if(objCard.readyToChoose&&objCard.skill!=null&&objCard.skill.ID=="carn"&&Desk.crdChoosingIgnored!=null) ndActive=false;
      }
    else if(Desk.currentPhase==4)
    {
    	if(!HandCards.selfCards.contains(objCard))ndActive=false;
    }
    else ndActive=false;    
    if(ndActive)
    {
        drawBorder(CLR_ACTIVE);
        // A second-of-pair card that is not ready itself also lights up its partner unless the
        // partner is ready and already animated.
        if(objCard.pairedAnimal!=null&&!objCard.isFisPaired&&!objCard.readyToAct)
        {
            Card pCard=objCard.getPairedCard();
            if(!pCard.readyToAct) pCard.objPanel.drawBorder(CLR_ACTIVE);
        }
        if(!objCard.chosen)BackPanel1.drawCarnBorder(null,true);
    }
    else drawPassiveBorder();
  }
  
  /**
   * Undoes the hover look: pair badges back to main colour, the card's passive border, its
   * partner's border, and auto-ignored cards back to the passive colour in phase 3.
   */
  public void drawPassive()
  {
	  if(isPairedMode&&paired1!=null&&paired1.get(0)==objCard)return;
	  if(isPairedMode&&paired2!=null&&paired2.get(0)==objCard)return;
      if(objCard.objPanel.nmbPaired.isVisible())
      {
    	 objCard.objPanel.nmbPaired.setBackground(CLR_MAIN_F);
    	if(objCard.getPairedCard()!=null)
      		objCard.getPairedCard().objPanel.nmbPaired.setBackground(CLR_MAIN_F);

      }
      drawPassiveBorder();
      if(objCard.pairedAnimal!=null&&!objCard.isFisPaired)
      {
        Card crd=objCard.getPairedCard();
        if (crd!=null)
        	crd.objPanel.drawBorder(crd.readyToAct?null:crd.objPanel.passiveBorderColor);
      }
      if(Desk.currentPhase==3)
    {
    	Animal anm=objCard.whoseMainCard(true);
      if(anm!=null&&anm.autoIgnored!=null) 
      {
    	  if(anm.autoIgnoredCards.size()>=2)
    	  {
    		 for(Card crd:anm.autoIgnoredCards) crd.objPanel.drawBorder(passiveBorderColor);
    	  }
    	  else anm.autoIgnored.objPanel.drawBorder(passiveBorderColor);
        }
      }
  }
  
  /**
   * Border precedence: ready to act gives the ant animation, then the choice colour, then the
   * chosen colour, then chosenColor2, else the passive colour; a chosen carn card shows its colour
   * on the title via drawCarnBorder with that panel's listeners removed.
   */
  public void drawPassiveBorder()
  {
    Color clr;
    boolean titleBorder=false;
    if(needMark()) clr=null;
    else if(needMarkChoose()) clr=Desk.chooseColor;
    else if(needMarkChosen()) {clr=Desk.chosenColor;if(objCard.skill!=null&&objCard.skill.ID=="carn") titleBorder=true;}
    else if(needMarkChosen2()) clr=Desk.chosenColor2;    
    else clr=passiveBorderColor;
    if(titleBorder) {BackPanel1.removeListeners();BackPanel1.drawCarnBorder(clr,false);}
    else {drawBorder(clr);BackPanel1.drawCarnBorder(null,false);}
  	
  }
  
  /**
   * For a card holding the first of a pair, the partner's flag counts as well, so both halves show
   * the same mark; the next three methods follow the same rule for their flags.
   */
  public boolean needMark()
  {
      boolean nd=objCard.readyToAct;
      if(objCard.isFisPaired) 
      {
      	Card pcrd=objCard.getPairedCard();
      	if(pcrd!=null) nd|=pcrd.readyToAct;
      }
      return nd;
  }
  public boolean needMarkChoose()
  {
      boolean nd=objCard.readyToChoose;
      if(objCard.isFisPaired) 
      {
      	Card pcrd=objCard.getPairedCard();
      	if(pcrd!=null) nd|=pcrd.readyToChoose;
      }
      return nd;
  }
  public boolean needMarkChosen()
  {
      boolean nd=objCard.chosen;
      if(objCard.isFisPaired) 
      {
      	Card pcrd=objCard.getPairedCard();
      	if(pcrd!=null) nd|=pcrd.chosen;
      }
      return nd;
  }
  public boolean needMarkChosen2()
  {
      boolean nd=objCard.chosen2;
      if(objCard.isFisPaired) 
      {
      	Card pcrd=objCard.getPairedCard();
      	if(pcrd!=null) nd|=pcrd.chosen2;
      }
      return nd;
  }  
  
  /**
   * The null checks keep repeated calls from stacking duplicate listeners.
   */
  public void addListeners()
  {
      if(ml==null)
      {
	      ml=new mListener();
	      addMouseListener(ml);
      }
      if(mml==null)
      {
	      mml=new mmListener();
	      addMouseMotionListener(mml);
      }
  }
  
//PART FOR DRAGGING  

  public void mDragged(Point pnt)
  {
    Point NewPoint=pnt;
    int difX=NewPoint.x-BegPoint.x;
    int difY=NewPoint.y-BegPoint.y;
    Point CurPoint;
    if(activeFunction==ActiveFunctions.ANIMAL) 
    {
      for(Animal anm:activeAnimals)
    	for(Card crd:anm)
          {
    	 	if(crd.isFictive()) continue;
    		Point CurPoint1=crd.objPanel.getLocation();
    		crd.objPanel.setLocation(CurPoint1.x+difX,CurPoint1.y+difY);
          }
      // The chain's position is that of its first card, used below for target checks.
      CurPoint=activeAnimals.get(0).get(0).objPanel.getLocation();
    }
    else {CurPoint=getLocation();setLocation(CurPoint.x+difX,CurPoint.y+difY);CurPoint=getLocation();}
    
    BegPoint=NewPoint;
    
    // Clears the previous preview so its shifts and frame are reversed before a new one is
    // applied.
    if(addIdx!=null) unCheck();
    
    // The hand column is any x within one card width of 22; with width 200 that is -178 to 222.
    // The first hand card at or below the dragged card gives the insertion index, and past the
    // last card the slot is appended if still within its height.
    if(CurPoint.x<22+CARD_WIDTH&&CurPoint.x>22-CARD_WIDTH)//check for cards panel
    {
    if((activeFunction==ActiveFunctions.BACK||activeFunction==ActiveFunctions.SKILL1||activeFunction==ActiveFunctions.SKILL2)&&Food.activeToken==null)
    {
      boolean f_checked=false;
      CardPanel tmpCrd;
      for(Card crd:HandCards.selfCards)
      {
      tmpCrd=crd.objPanel;
       if(tmpCrd.getLocation().y>=CurPoint.y)
       {
         Check(CheckFields.MYCARDS,HandCards.selfCards.indexOf(crd));
         f_checked=true;
         break;
      }
      }
      if(!f_checked&&!HandCards.selfCards.isEmpty())
      {
       tmpCrd=HandCards.selfCards.get(HandCards.selfCards.size()-1).objPanel;
       if(tmpCrd.getLocation().y+CARD_HEIGHT>=CurPoint.y) Check(CheckFields.MYCARDS,HandCards.selfCards.size());
      }
     }
    }
    else if(Desk.currentPlayer==Player.myself)
    {
      Player ply;
      PosAnm ps;
    if(activeFunction==ActiveFunctions.BACK)//check for animal baseline
    {
      // A face-down card may found an animal on the local player's baseline when the slot is at an
      // end or follows an animal with no pairs.
      ply=isOnAnimalBaseline(CurPoint.y);
      if(ply!=null)
      {
       ps=Animal.xyAnimal(CurPoint,true);
        if(ps!=null&&ps.pl==ply&&(ps.pl==Player.myself||Constants.isConstructor)&&(ps.idx>=ps.getAnms().size()||ps.idx==0|| ps.getAnms().get(ps.idx-1).qtyPaired==0))
                Check(CheckFields.NEWANIMAL,ps);
      }
    } 
    else if(activeFunction==ActiveFunctions.ANIMAL)//check for basic animal
    {
        ply=isOnAnimalBaseline(CurPoint.y);
        if(ply!=null)
        {
            ps=Animal.xyAnimal(CurPoint,true);
            // A chain may only be reordered within the continent and player it came from, with the
            // same slot rule as new animals.
            if(ps!=null&&ps.pl==ply&&(ps.pl==Player.myself||ps.pl==Player.plants||Constants.isConstructor)&&activeAnimals.get(0).get(0).LastPosition.cnt==ps.cnt&&activeAnimals.get(0).get(0).LastPosition.pl==ps.pl&&(ps.idx>=ps.getAnms().size()||ps.idx==0|| ps.getAnms().get(ps.idx-1).qtyPaired==0))
                Check(CheckFields.SORTANIMAL,ps);        
        }
    }
    else
    {
        Skill skl=defSkill();
        boolean fndPlaceForSkill=false, fndPlaceForAniml=false;
      // Paired skills look for a pair under the point and unpaired ones for an animal; while a
      // food token is out only its continent is accepted.
      if(skl.isPaired) {ps=Animal.xyPair(CurPoint);if(ps!=null&&Rules.letPutSkillOnAnimal(skl,ps.pl)&& ps.getAnimal().yPair(CurPoint.y)){fndPlaceForSkill=true;Check(CheckFields.MYPAIR,ps);}}//check for pair
      else {ps=Animal.xyAnimal(CurPoint);if(ps!=null&&(Food.activeToken==null||Food.activeContinent==ps.cnt)&& Rules.letPutSkillOnAnimal(skl,ps.pl)&&ps.getAnimal().yAnimal(CurPoint.y)){fndPlaceForSkill=true;Check(CheckFields.MYANIMAL,ps);}}//check for animal
      // Outside phase 3 a skill card over a free baseline slot previews as a new animal and is
      // flipped to its back; leaving that slot restores the face chosen at press.
      if(!fndPlaceForSkill&&Desk.currentPhase!=3)
      {
        ply=isOnAnimalBaseline(CurPoint.y);
        if(ply!=null)
        {
         ps=Animal.xyAnimal(CurPoint,true);
          if(ps!=null&&ps.pl==ply&&(ps.pl==Player.myself||Constants.isConstructor)&&(ps.idx>=ps.getAnms().size()||ps.idx==0|| ps.getAnms().get(ps.idx-1).qtyPaired==0))
            {
                fndPlaceForAniml=true;
                Check(CheckFields.NEWANIMAL,ps);
                if(lastRedraw!=DrawType.BACK)
                {
                	ReDraw(DrawType.BACK);
                	drawBorder(CLR_ACTIVE);
                }
            }
        }
      }
      if(!fndPlaceForAniml&&lastRedraw==DrawType.BACK&&Desk.currentPhase!=3)
      {
         ReDraw(typFromHand,invFromHand);
         drawBorder(CLR_ACTIVE);
      }
    }
   }
     }
    
    /**
     * Returns the first player in Players order whose baseline band, bgAnmY plus or minus 60% of
     * card height, holds y; with height 300 and bgAnmY 500 the band is 320 to 680.
     */
    public static Player isOnAnimalBaseline(int y)
    {
        int shiftY=CARD_HEIGHT*60/100;
    	for(Player pl:Player.Players)
        	if(y>=pl.bgAnmY-shiftY&&y<=pl.bgAnmY+shiftY) return pl;
    	return null;
    }
    
    /**
     * A hand slot carries only an index; continent and player stay null.
     */
    public static void Check(CheckFields fld,int idx)
    {Check(fld,new PosAnm(idx,null,null));}

  /**
   * Stores the target and applies its preview; unCheck must undo exactly what each case does here,
   * so both switches must stay in step.
   */
  public static void Check(CheckFields fld,PosAnm ps)
  {
    activeField=fld;
    addIdx=ps;
    CardPanel tmpCrd;
    switch(activeField)
    {
    case MYCARDS: 
      // Hand cards from the insertion index to the end move down SHIFT_CHECK; an index equal to
      // the hand size shifts nothing.
      if(addIdx.idx<HandCards.selfCards.size())
        for(Card crd:HandCards.selfCards.subList(addIdx.idx,HandCards.selfCards.size()))
          {  (tmpCrd=crd.objPanel).setLocation(tmpCrd.getLocation().x,tmpCrd.getLocation().y+SHIFT_CHECK);   }   
      break;
    case MYANIMAL: case MYPAIR: Animal anm=addIdx.getAnimal();
             
             if(activeField==CheckFields.MYANIMAL){anm.frameAnimal();
              // A skill placement is wrong when the rules refuse it, the player must create
              // animals, the player is timing out without a gnm, a "shell" goes on an animal with
              // passedShell, or a gnm turn targets another animal or card.
              isWrong=!Rules.letSkillA(defSkill(),anm,addIdx.cnt)|| Desk.currentPlayer.mustCreate ||(Desk.currentPlayer.isTimingOut&&!Desk.currentPlayer.hasGnm())|| anm.passedShell&&defSkill().ID=="shell"||Desk.currentPlayer.hasGnm()&&(Desk.currentPlayer.currentGnmAnimal()!=anm||Desk.currentPlayer.currentGnmCard()!=activeCard.objCard);}
             else      {anm.framePaired();
                 isWrong=!Rules.letPair(defSkill(),anm,addIdx.getAnms().get(addIdx.idx+1),addIdx.cnt)|| Desk.currentPlayer.mustCreate ||(Desk.currentPlayer.isTimingOut&&!Desk.currentPlayer.hasGnm())||(Desk.currentPlayer.hasGnm()&&(Desk.currentPlayer.currentGnmAnimal()!=anm&&Desk.currentPlayer.currentGnmAnimal()!=addIdx.getAnms().get(addIdx.idx+1) ||Desk.currentPlayer.currentGnmCard()!=activeCard.objCard));}
            
      // The frame panel is raised first and the dragged card after, so the card stays above its
      // frame.
      Constants.lPane.moveToFront(Constants.fPanel);
      Constants.lPane.moveToFront(activeCard);
      Constants.fPanel.setBorder(new LineBorder(isWrong?CLR_ACTRED:CLR_ACTIVE,BORDER_WIDTH/4, true));
      Constants.fPanel.setVisible(true);
      break;
    case NEWANIMAL:
        // Opens a slot one card width plus 10 wide; the gap is only moved when the slot is not at
        // the end of the row.
        Desk.changeWidth(addIdx.cnt,addIdx.pl,1);
      if(addIdx.idx!=addIdx.getAnms().size()) Animal.moveGrs(addIdx, CARD_WIDTH+10);
             isWrong=!Rules.letNewA(ps.cnt)||(Desk.currentPlayer.isTimingOut&&!Desk.currentPlayer.mustCreate)||Desk.currentPlayer.hasGnm();

      Constants.fPanel.setLocation(Animal.place(addIdx));
      Constants.fPanel.setSize(CARD_WIDTH,CARD_HEIGHT);
      Constants.fPanel.setBorder(new LineBorder(isWrong?CLR_ACTRED:CLR_ACTIVE,BORDER_WIDTH/4, true));
      Constants.fPanel.setVisible(true);
      break;
      // The reorder gap is one slot per dragged animal, and the frame adds 5 pixels on each side
      // around it.
      case SORTANIMAL:
          if(addIdx.idx!=addIdx.getAnms().size()) Animal.moveGrs(addIdx, (CARD_WIDTH+10)*activeAnimals.size());
          Constants.fPanel.setLocation(Animal.place(addIdx).x-5, addIdx.pl.bgAnmY-5);
          Constants.fPanel.setSize((CARD_WIDTH+10)*activeAnimals.size(),CARD_HEIGHT+10); 
          Constants.fPanel.setBorder(new LineBorder(CLR_ACTIVE,BORDER_WIDTH/4, true));
          Constants.fPanel.setVisible(true);
          break;
    default:
    }
  }
  
  /**
   * Reverses the preview of activeField at addIdx, then clears addIdx; callers that still need the
   * position copy it first.
   */
  public static void unCheck()
  {
    CardPanel tmpCrd;
    switch(activeField)
    {
    case MYCARDS:
      if(addIdx.idx!=HandCards.selfCards.size())
       for(Card crd:HandCards.selfCards.subList(addIdx.idx,HandCards.selfCards.size()))
       { (tmpCrd=crd.objPanel).setLocation(tmpCrd.getLocation().x,tmpCrd.getLocation().y-SHIFT_CHECK);   };
    break;
    case MYANIMAL: case MYPAIR:
    	Constants.fPanel.setVisible(false);
    break;
    case NEWANIMAL:
      Constants.fPanel.setVisible(false);
      Desk.changeWidth();
      if(addIdx.idx<addIdx.getAnms().size()) Animal.moveGrs(addIdx,-(CARD_WIDTH+10));
    break;
    case SORTANIMAL:
        Constants.fPanel.setVisible(false);
        if(addIdx.idx<addIdx.getAnms().size()) Animal.moveGrs(addIdx, -(CARD_WIDTH+10)*activeAnimals.size());
    default:
    }
    addIdx=null;
  }
  
  /**
   * Mouse handling for one card panel; each handler sends exceptions to DefError instead of
   * letting them reach the event thread.
   */
  class mListener extends MouseAdapter      
  {
      public void mousePressed(java.awt.event.MouseEvent e)
      {
       try{ 
                Desk.removeToolTip();
                // Presses are ignored while the game waits or animations run, so a card cannot be
                // grabbed mid-move.
                if(Constants.lPane==null||Evolution.waitMode||Evolution.cntAnimations>0)return;
  		        int x=e.getX();int y=e.getY();
  		    // Right button shows help for the chosen skill or the half under the pointer; cards
  		    // already in an animal only show it for plant or plant-like skills.
  		    if (e.getButton() == java.awt.event.MouseEvent.BUTTON3)
		    {
		    	Skill skl=null;
		        if(objCard.skill!=null)skl=objCard.skill;else skl=getSkillFromPos(x, y);
		    	if(objCard.whoseMainCard(true)!=null&&!skl.isPlant&&!skl.likePlant) return;
		        skl.drawHelp(e.getXOnScreen(), e.getYOnScreen(),false);
		    }
		    else if (e.getButton() == java.awt.event.MouseEvent.BUTTON1)	    	
		    if(Desk.isChoosingPlantForSpec||Desk.isChoosingCardForDrop) return;
		    else
		    {
		    	Animal anm=objCard.whoseMainCard();
  		        // Ctrl on a local animal card temporarily shows the whole card face; the release
  		        // restores the animal through Desk.backSideCard.
  		        if(e.isControlDown()&&anm!=null&&anm.getPlayer()==Player.myself)
      			{      				
      				anm.showFeedCells(false);
          			objCard.hideStates();
          			objCard.skill=null;
          			ReDraw(DrawType.FULL, false);
            	    Constants.lPane.moveToFront(e.getComponent());
            	    Desk.backSideCard=objCard;
      			}
            	else if(Desk.currentPhase==3||Desk.currentPhase==4&&HandCards.selfCards.contains(objCard))
            	{
            		 Desk.downPanel=objCard.objPanel;
            		 Desk.downPanelExited=false;
            		 Desk.downX=e.getX();
            		 return;
            	}
            else  if(Desk.currentPhase!=1)return;
            else
  		    {
  		        // In paired mode the first valid animal clicked becomes paired1; a second one that
  		        // the rules pair with it, under the timing and gnm limits, completes the pair,
  		        // records undo data and sends NewPair.
  		        if(isPairedMode)
                {
                  anm=Animal.findAnimal(objCard);
                  if(anm!=null&&anm.get(0)==objCard&&Rules.letPutSkillOnAnimal(activeCard.objCard.skill,anm.getPlayer()))
                  {
                   if(paired1==null)
                   {
                    paired1=anm;
                    objCard.objPanel.drawBorder(CLR_ACTYEL);
                    String idSkill=activeCard.objCard.skill.ID;
                    if(idSkill.equals("symbl")||idSkill.equals("symbr"))Util.printStatus(Evolution.messages.getString("msSymb2"));
                    else Util.printStatus(Evolution.messages.getString(anm.isPlant?"msPPair2":"msPair2"));
                    return;
                   }
                   if(Rules.letPair(activeCard.objCard.skill,anm, paired1)&&(!Desk.currentPlayer.isTimingOut||Desk.currentPlayer.hasGnm()))
                   {
                	   if(Desk.currentPlayer.hasGnm()&&Desk.currentPlayer.currentGnmAnimal()!=anm&&Desk.currentPlayer.currentGnmAnimal()!=paired1)return;
                       paired2=anm;
                       objCard.objPanel.drawBorder(CLR_ACTYEL);
                	   lastPlaced=activeCard.objCard;lastSituation="";
                	   PosAnm ps1=paired1.getPosAnm();
                	   PosAnm ps2=paired2.getPosAnm();
                	   String stms="NewPair,"+Player.Players.indexOf(ps1.pl)+","+lastPlaced.export()+","+Desk.Continents.indexOf(ps1.cnt)+","+ps1.idx+","+ps2.idx;
                	   Util.msgToFile(stms);
                       Animal.addAltPair(paired1,paired2,activeCard.objCard);
                       paired1.get(0).objPanel.drawBorder(passiveBorderColor);
                       paired2.get(0).objPanel.drawBorder(passiveBorderColor);
                       paired1=null;
                       paired2=null;
                       isPairedMode=false;
                       memActive(false);
                       Desk.currentPlayer.drawCount(false);
                       anm.getPlayer().drawScore();
                       if(!Desk.currentPlayer.hasGnm())Util.printStatus("");
                   }
                  }
                  else if(objCard.objPanel==activeCard)
                  {
                	if(paired1!=null){paired1.get(0).objPanel.drawBorder(passiveBorderColor);paired1=null;}
                	if(paired2!=null){paired2.get(0).objPanel.drawBorder(passiveBorderColor);paired2=null;}
                    objCard.objPanel.drawBorder(passiveBorderColor);
                    undoSkill();
                    new AniMove(objCard);
                    memActive(false);
                    isPairedMode=false;
                    Desk.endisPass();
                    Util.printStatus("");    
                  }
                }
                else if(e.isAltDown()&&HandCards.selfCards.contains(objCard)&&Desk.currentPlayer==Player.myself)
                {
                  Skill skl=getSkillFromPos(x, y);
                  if(!skl.isPaired) return;
                  if(Desk.currentPlayer.hasGnm()&&Desk.currentPlayer.currentGnmCard()!=objCard)return;
                  Constants.lPane.moveToFront(e.getComponent());int idx=HandCards.selfCards.indexOf(objCard);
     		      Constants.myCards.remove(idx);
                  setSkill(skl==objCard.skill2,DrawType.FULL);
                  drawBorder(CLR_ACTYEL);
                  justDrawed=false;
                  memActive(true);
                  isPairedMode=true;
                  Desk.btnOk.setEnabled(false);
                  Desk.btnSettings.setEnabled(false);
                  Desk.btnSave.setEnabled(false);
                  Desk.btnHelp.setEnabled(false);
                  if(skl.ID.equals("symbl")||skl.ID.equals("symbr"))Util.printStatus(Evolution.messages.getString("msSymb1"));
                  else Util.printStatus(Evolution.messages.getString(skl.forPlant?"msPPair1":"msPair1"));
                }
                else if(HandCards.selfCards.contains(objCard))
                {
                  IsLeftPressed=true;
                  BegPoint=e.getLocationOnScreen();
                  memActive(true);
                  if(x<BORDER_WIDTH|y<BORDER_WIDTH|x>=CARD_WIDTH-BORDER_WIDTH|y>=CARD_HEIGHT-BORDER_WIDTH||e.isControlDown())
                    {typFromHand=DrawType.BACK; invFromHand=false;ReDraw(typFromHand,invFromHand); activeFunction=ActiveFunctions.BACK;}
                  else if(is2Skills&&!isLike1Skill&&y<BORDER_WIDTH+TOP_HEIGHT) {typFromHand=DrawType.FULL;invFromHand=true;ReDraw(typFromHand,invFromHand); activeFunction=ActiveFunctions.SKILL1;}
                  else if(is2Skills&&isLike1Skill&&x>CARD_WIDTH/2) {typFromHand=DrawType.FULL;invFromHand=true;ReDraw(typFromHand,invFromHand);activeFunction=ActiveFunctions.SKILL2;}
                  else {typFromHand=DrawType.FULL; invFromHand=false;ReDraw(typFromHand,invFromHand); activeFunction=is2Skills&&!isLike1Skill?ActiveFunctions.SKILL2:ActiveFunctions.SKILL1;}
                  Constants.lPane.moveToFront(e.getComponent());
                  drawBorder(CLR_ACTIVE);
                  int idx=HandCards.selfCards.indexOf(objCard);
     		      // The card leaves the hand list here; a MYCARDS release puts it back at the
     		      // previewed slot.
     		      Constants.myCards.remove(idx);
     		      
     		      Desk.tookSelfCard=true; 
     		      // The first call has zero movement and only previews a target under the press
     		      // point.
     		      mDragged(e.getLocationOnScreen());
                }
                else
                {
                  // Pressing a board card drags its whole chain: the first animal's position is
                  // stored for logging, and the chain leaves its list so the release can insert it
                  // or animate it back.
                  anm=objCard.whoseMainCard(false,true);
                  if (anm==null||Desk.currentPlayer!=Player.myself) return;
                  PosAnm ps=anm.getPosAnm();
                  IsLeftPressed=true;
                  BegPoint=e.getLocationOnScreen();
                  activeFunction=ActiveFunctions.ANIMAL;
                  (activeAnimals=anm.defChain(false)).get(0).get(0).LastPosition=activeAnimals.get(0).getPosAnm();
                  Animal.mark(activeAnimals,true);
                  for(Animal anml:activeAnimals) ps.getAnms().remove(anml);
                  Animal.drawAnimals(false,true,false);
                  mDragged(e.getLocationOnScreen());               
                }
               
  			}
   		}	
    	 }
    catch (Exception exc){new DefError(exc);}
      }
      
      /**
       * Release order matters: the Ctrl face view ends first, then pending choices take the click,
       * then phase 3 and phase 4 clicks, and only then a drag is committed or animated back.
       */
      public void mouseReleased(java.awt.event.MouseEvent e)
      {
     try{    
       Desk.tookSelfCard=false;
       if(Constants.lPane==null) return;
       if (e.getButton() != java.awt.event.MouseEvent.BUTTON1)	return;
       if(Desk.backSideCard!=null)
       {
    	   Animal anm=Desk.backSideCard.whoseMainCard();
		   anm.showFeedCells(true);
		   objCard.showStates();
		   anm.drawAll();
		   Desk.backSideCard=null;
		   return;
       }
       if(Desk.isChoosingPlantForSpec)
       {
    	 objCard.objPanel.mouseClick();
    	 Desk.downPanel=null;
    	 return;
       }
       if(Desk.isChoosingCardForDrop)
       {
     	 objCard.objPanel.mouseClick();
     	 Desk.downPanel=null;
     	 return;
       }

       // The release counts as a click only if the pointer never left the pressed panel and
       // nothing is animating or waiting.
       if(Desk.currentPhase==3&&activeField!=CheckFields.MYANIMAL||Desk.currentPhase==4&&HandCards.selfCards.contains(objCard)&&Desk.downPanel==objCard.objPanel)
       {
             if(!Desk.downPanelExited&&Evolution.cntAnimations<=0&&!Evolution.waitMode)objCard.objPanel.mouseClick();
    	     Desk.downPanel=null;
    	     return;
        }
    if (IsLeftPressed)
    {
       IsLeftPressed=false;
       if (addIdx!=null)
       {
           // unCheck clears addIdx, so the position is copied before the preview is removed.
           PosAnm _addIdx=addIdx;
           unCheck();
           switch(activeField)
           {
             case MYCARDS: Constants.myCards.add(_addIdx.idx,objCard);break;
             case MYANIMAL: case MYPAIR: 
             if(isWrong) {new AniMove(objCard);}
              else
              {
                // A "swim" skill with continents is undone by a full desk export taken with the
                // card back in the hand for the moment, since plain card removal would not reverse
                // it.
                boolean isMigration=(activeFunction==ActiveFunctions.SKILL2?objCard.skill2.ID:objCard.skill1.ID)=="swim"&&Rules.withContinents;
                if(isMigration){lastPlaced=null;HandCards.selfCards.add(objCard);lastSituation=Desk.exportDesk();HandCards.selfCards.remove(objCard);}
                else {lastPlaced=objCard;lastSituation="";}
                Animal anm=_addIdx.getAnimal();
               // A card whose skill1 is "parp" is drawn in full on the animal, others in hand
               // form.
               setSkill(activeFunction==ActiveFunctions.SKILL2,objCard.skill1.ID=="parp"?DrawType.FULL:DrawType.HAND);
               // A "spcs" skill with plants in play waits for a plant: each plant on the continent
               // is offered and the release returns; mouseClick sends the message once a plant is
               // picked.
               boolean ndDefPlant=objCard.skill.ID=="spcs"&&Player.plants!=null; 
               anm.addSkill(objCard,false,ndDefPlant);
               anm.getPlayer().drawScore();
               Desk.currentPlayer.drawCount(false);
               if(ndDefPlant)
               {
                    Desk.checkSkills(true);
                    Desk.chosenColor=CLR_ACTBLUE;
                    Desk.chooseColor=CLR_ACTBLUE;
                    Continent cnt=anm.getContinent();
                    for(Animal anmsp: cnt.defAnimals(Player.plants))
                    {
                      anmsp.get(0).setReadyToChoose();
                    }
                    Desk.iniChooseCard=objCard;
                    objCard.chosen=true;
                    objCard.objPanel.drawPassiveBorder();
                    Util.printStatus(Evolution.messages.getString("msSpc"));
                    Desk.isChoosingPlantForSpec=true;
                    Desk.endisPass();
                    activeField=null;
                    return;
               }
    	       String stms="NewSkill,"+Player.Players.indexOf(_addIdx.pl)+","+objCard.export()+","+Desk.Continents.indexOf(_addIdx.cnt)
    	       	+","+_addIdx.idx;
    	       Util.msgToFile(stms);           
    	       // In phase 3 placing a skill ends the eating step on that continent; in other
    	       // phases play passes to the next player.
    	       if(Desk.currentPhase==3) 
    	       {
    	          Food.activeToken=null;
       	          Desk.currentContinent=_addIdx.cnt;
       	          Desk.ate=true;
       	          Desk.checkSkills();
    	       }
    	       else 
    	         Desk.nextPlayer();
              }
              activeField=null;
              break;
             case NEWANIMAL:
              if(isWrong) {new AniMove(objCard);}
              else{
                  Animal anm=Animal.newAnimal(objCard, _addIdx);
                  Util.printLog(_addIdx.pl.pastPlayer()+" "+Evolution.messages.getString("lgNewAnm")+" "+Util.ordSuffix(_addIdx.idx+1,2,"vn")+" "+Evolution.messages.getString("lgVnPos")+_addIdx.cnt.inContinent()+".");
                  lastPlaced=objCard;lastSituation="";
            	  // When the player must create, the flag clears after the second new animal.
            	  if(Desk.currentPlayer.mustCreate)
            	  {
                      Desk.currentPlayer.cntNewAnimals++;
                      if(Desk.currentPlayer.cntNewAnimals>=2) {Desk.currentPlayer.mustCreate=false;Desk.endisPass();}
            	  }
                  	anm.setAnglerStatus();
              	  String stms="NewAnimal,"+Player.Players.indexOf(_addIdx.pl)+","+objCard.export()+","+Desk.Continents.indexOf(_addIdx.cnt)
              		+","+_addIdx.idx;
              	  Util.msgToFile(stms);
                  Desk.currentPlayer.drawCount(true);
                  Desk.nextPlayer();break;}
              break;
             // The chain is inserted at the target, and the SortAnimal message and log are written
             // only when the index changed.
             case SORTANIMAL:
                 Animal.addChain(_addIdx,activeAnimals,true);
              if(activeAnimals.get(0).get(0).LastPosition.idx!=_addIdx.idx)
              {
            	  String stms="SortAnimal,"+Player.Players.indexOf(Player.myself)+","+Player.Players.indexOf(_addIdx.pl)+","+Desk.Continents.indexOf(_addIdx.cnt)
              		+","+activeAnimals.get(0).get(0).LastPosition.idx+","+_addIdx.idx;
                  Util.msgToFile(stms);
                  Animal.logSort(Player.myself,_addIdx,activeAnimals.get(0).get(0).LastPosition.idx);
              }
             default:
           }
       }      
       else 
       {
           // A drag with no target animates the card or chain back to where it came from.
           if(activeFunction==ActiveFunctions.ANIMAL)
        	   new AniMove(activeAnimals);
           else new AniMove(objCard);
           activeField=null;
       }
         activeFunction=null;     
         memActive(false);
       }
     }catch (Exception exc){new DefError(exc);}

}
      
      /**
       * Left clicks are handled through press and release, so this handler does nothing for them.
       */
      public void mouseClicked(java.awt.event.MouseEvent e)
      {
            try{ 
            if (e.getButton() == java.awt.event.MouseEvent.BUTTON1){return;}
  			}catch (Exception exc){new DefError(exc);}
      }
      
      public void mouseEntered(java.awt.event.MouseEvent e)
      {     
           try{
             if(Constants.lPane==null||Evolution.waitMode)return;
             // Returning over the pressed panel makes the release count as a click again.
             if(Desk.currentPhase==3&&Desk.downPanel!=null&&Desk.downPanel==objCard.objPanel)
                   Desk.downPanelExited=false;
             if(!IsLeftPressed&&(activeCard==null|objCard.objPanel!=activeCard)) objCard.objPanel.drawActive();   
  		 }catch (Exception exc){new DefError(exc);}
      }
      
      public void mouseExited(java.awt.event.MouseEvent e)
      {     
           try{
             if(Constants.lPane==null) return;
             if(Desk.currentPhase==3&&Desk.downPanel!=null&&Desk.downPanel==objCard.objPanel)
                   Desk.downPanelExited=true;
             // Plants framed while hovering an animal go back to their passive borders once the
             // pointer leaves.
             if(Desk.markedTillExitCards!=null)
             {
               for(Card plantCard:Desk.markedTillExitCards)plantCard.objPanel.drawPassiveBorder();
               Desk.markedTillExitCards=null;
             }
             if(!IsLeftPressed&&(activeCard==null|objCard.objPanel!=activeCard)) drawPassive();   
  		 }catch (Exception exc){new DefError(exc);}
      }
  }
 
  /**
   * Motion handling: a move refreshes the hover border once after a redraw or recheck, and a drag
   * moves the card only while a left-press drag is in progress.
   */
  class mmListener extends MouseMotionAdapter
  {
      public void mouseMoved(java.awt.event.MouseEvent e)
      {
       try{ 
        if(Constants.lPane==null) return;
        if(justDrawed||Desk.reCheckActive)
        {
            justDrawed=false;
            Desk.reCheckActive=false;
            if(!IsLeftPressed)
                drawActive();
        }
       } catch (Exception exc){new DefError(exc);}
     }
      
      public void mouseDragged(java.awt.event.MouseEvent e)        //drag
      {
           try{
             if(Constants.lPane==null) return;
             if (IsLeftPressed) mDragged(e.getLocationOnScreen());
  		 }catch (Exception exc){new DefError(exc);}
      }
    }
}
