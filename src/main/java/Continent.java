/*
 * Lays out one continent on the shared layered pane: a separator, a background image, a title bar
 * with the name label, and a stack of food and shell tokens, and each new instance is appended to
 * Desk.Continents. Layout runs through setLocation for the left edge, setQtyCards for panel
 * widths, and defVisibleWidth, which fits the title to the part shown between the side panels and
 * then calls drawFood. defFood rolls the food count, cantEat tests whether a player may still eat
 * here, and exportAll and importAll carry shell counts as text.
 */
import java.awt.Color;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class Continent {
	String ID;
	String name;
	int qtyCards, qtyIdeal, qtyNeed, mxSize;
	int xCrd, bgAnmX;
	VSeparator separator;
	JLabel imgBack;
	JPanel pnTop=new JPanel();
	JLabel labName;
	FramePanel outlinePanel;
	int qtyFood;
	static final int BACK_IMG_WIDTH=1920, MRG_TITLETEXT=5;
	static final Color CLR_TITLE_NORMAL=Color.BLACK, CLR_TITLE_SHADED=new Color(222, 222, 222);
	ArrayList<Animals> players = new ArrayList<Animals>();
	ArrayList<Food> Foods = new ArrayList<Food>();	

	public Continent(String pID, String pName, String imgFileName){
		ID=pID;
		name=pName;
		separator=new VSeparator();
		Constants.lPane.setLayer(separator, Desk.ZLEV_CNSP);
		// Order in this list matters: setQtyCards stretches the last continent, and
		// defVisibleWidth bounds each one by the next one's xCrd.
		Desk.Continents.add(this);
		
		imgBack=new JLabel();
		imgBack.setLayout(null);
		imgBack.setIcon(Util.getIcon(imgFileName));		
		imgBack.setOpaque(false);
		imgBack.setVisible(true);
		Constants.lPane.add(imgBack);
		Constants.lPane.setLayer(imgBack, Desk.ZLEV_BACK);

		pnTop.setLayout(null);
		pnTop.setOpaque(true);
		pnTop.setVisible(true);
		Constants.lPane.add(pnTop);
    	Constants.lPane.setLayer(pnTop, Desk.ZLEV_TPPN);		

		labName=new JLabel(name.toUpperCase(), JLabel.CENTER);
		labName.setVisible(true);
		labName.setForeground(CLR_TITLE_NORMAL);
		pnTop.add(labName);
	}
	
	public static void clearContinents(){
		for (Continent cnt : Desk.Continents){
			Constants.lPane.remove(cnt.separator);
			Constants.lPane.remove(cnt.pnTop);
			Constants.lPane.remove(cnt.imgBack);
			Constants.lPane.remove(cnt.outlinePanel);
			cnt.outlinePanel.setVisible(false);
		}
		Desk.Continents.clear();	
	}
	
	public void addOutline(){
		outlinePanel = new FramePanel();
		Constants.lPane.add(outlinePanel);	
		outlinePanel.setSize(CardPanel.CARD_WIDTH,CardPanel.CARD_HEIGHT);
		outlinePanel.setBorder(new LineBorder(Color.BLACK, 1, true));
		outlinePanel.setVisible(false);
	}

	public String toString(){
		return name;
	}

	/**
	 * The background normally starts at xCrd. If xCrd is further left than
	 * GAME_WIDTH-RIGHT_WIDTH-BACK_IMG_WIDTH, it stays there, so the full-width image still reaches
	 * GAME_WIDTH-RIGHT_WIDTH.
	 */
	public void setLocation(int x){
		xCrd=x;
		this.separator.setLocation(xCrd, 0);
		bgAnmX=xCrd+2+10;		
		imgBack.setLocation(Math.max(xCrd, Desk.GAME_WIDTH-Desk.RIGHT_WIDTH-BACK_IMG_WIDTH), 0);
		pnTop.setLocation(xCrd+2, 0);
	}
	
	public int getWidth(){
		return getWidth(qtyCards);
	}
	
	/**
	 * A 12 px base plus CARD_WIDTH and a 10 px gap per card; zero cards give 12, three give
	 * 12+3*(CARD_WIDTH+10).
	 */
	public int getWidth(int qty){
		return 12+qty*(CardPanel.CARD_WIDTH+10);
	}
	
	/**
	 * An empty continent or the last one reserves at least one card slot. Its panels stretch to
	 * reach GAME_WIDTH-RIGHT_WIDTH. The return value is still the unstretched layout width.
	 */
	public int setQtyCards(int qty){
		qtyCards=qty;
		int wd, wds;
		// Requires a non-empty Desk.Continents. In this branch the width follows the largest
		// animal group, with at least one slot, rather than qtyCards.
		if (qtyCards==0 || this==Desk.Continents.get(Desk.Continents.size()-1)){        
			wds=getWidth(Math.max(1, maxSize()));
			wd=Math.max(Desk.GAME_WIDTH-Desk.RIGHT_WIDTH-xCrd, wds);		
		}else{
			wds=wd=getWidth();
		}
		// The image never gets wider than its own width; the top panel is 2 px narrower because
		// setLocation puts it 2 px right of xCrd.
		imgBack.setSize(Math.min(wd, BACK_IMG_WIDTH), Desk.GAME_HEIGHT);		
		pnTop.setSize(wd-2, Desk.TOP_WIDTH);
		return wds;	
	}
	
	public int maxSize(){
		int qty=0;
		for (Animals anms:players){
			qty=Math.max(qty, anms.size());
		}
		return qty;
	}
	
	public void shiftContinent(int qty){
		int shft;			
		shft=Desk.shift*qty;
		shiftContinentP(shft);
	}
	
	public void shiftContinentP(int shft){
		setLocation(xCrd+shft);
		for (Animals anms:players){
			for (Animal anm:anms){
				if (anm!=null) anm.moveG(shft);
			}
		}	
		outlinePanel.setLocation(outlinePanel.getLocation().x+shft, outlinePanel.getLocation().y);
	}
	
	public Animals defAnimals(Player pl){
		for (Animals anms: players){
			if (anms.pl==pl) return anms;
		}
		return null;	
	}	
	
	public void defVisibleWidth(){
		int idx=Desk.Continents.indexOf(this);
		int nxtcrd=(idx==Desk.Continents.size()-1) ? Integer.MAX_VALUE : Desk.Continents.get(idx+1).xCrd;
		// The visible width is the part of this continent that lies between the side panels.
		// Example: xCrd 100, left panel 150 wide, next continent at 500 and right panel at 900
		// give 500-150=350.
		int visibleWidth=Math.min(nxtcrd, Desk.pnBackR.getX())-Math.max(xCrd, Desk.pnBackL.getWidth());
		int wdShells=0;
		// Outside phase 3 each shell reserves 6/5 of Food.MAXWIDTH at the title's left, which
		// narrows the name and shifts it right; the label also starts after any part hidden under
		// the left panel.
		if (Desk.currentPhase!=3) wdShells=qtyShells()*(Food.MAXWIDTH*6/5);
		labName.setSize(visibleWidth-MRG_TITLETEXT*2-wdShells, Desk.TOP_WIDTH);
		labName.setLocation(Math.max(0, Desk.pnBackL.getWidth()-xCrd)+MRG_TITLETEXT+wdShells, 0);
		Util.fitFont(labName, "Verdana", true, false, 30, 14);
		drawFood(visibleWidth);
	}
	
	public static void defVisibleWidths(){
		for (Continent cnt:Desk.Continents){
			cnt.defVisibleWidth();
		}
	}
	
	public static Continent defContinent(String vID){
		for (Continent cnt : Desk.Continents){
			if (cnt.ID.equals(vID)) return cnt;
		}
		return null;
	}
	
	public int defFood(){
		int qty=0;
		int qCubes=0, qExtra=0;
		int nmbpl=Player.realPlayers.size();
		
		// Dice and extra depend on the player count and, with continents on, on whether this is
		// Desk.GDW, Desk.OCN or Desk.LAU; other continents and counts outside 2 to 8 keep both at
		// zero.
		if (!Rules.withContinents){
			if (nmbpl==2){qCubes=1;	qExtra=2;}
			else if (nmbpl==3){qCubes=2;	qExtra=0;}
			else if (nmbpl==4){qCubes=2;	qExtra=2;}
			else if (nmbpl==5){qCubes=3;	qExtra=2;}
			else if (nmbpl==6){qCubes=3;	qExtra=3;}
			else if (nmbpl==7){qCubes=4;	qExtra=2;}
			else if (nmbpl==8){qCubes=4;	qExtra=4;}
		}else if (this==Desk.GDW){
			if (nmbpl==2){qCubes=1;	qExtra=2;}
			else if (nmbpl==3){qCubes=2;	qExtra=0;}
			else if (nmbpl==4){qCubes=2;	qExtra=0;}
			else if (nmbpl==5){qCubes=2;	qExtra=2;}
			else if (nmbpl==6){qCubes=2;	qExtra=3;}
			else if (nmbpl==7){qCubes=3;	qExtra=2;}
			else if (nmbpl==8){qCubes=3;	qExtra=4;}
		}else if (this==Desk.OCN){
			if (nmbpl==2){qCubes=0;	qExtra=3;}
			else if (nmbpl==3){qCubes=0;	qExtra=4;}
			else if (nmbpl==4){qCubes=0;	qExtra=5;}
			else if (nmbpl==5){qCubes=0;	qExtra=6;}
			else if (nmbpl==6){qCubes=0;	qExtra=7;}
			else if (nmbpl==7){qCubes=0;	qExtra=8;}
			else if (nmbpl==8){qCubes=0;	qExtra=9;}
		}else if (this==Desk.LAU){
			if (nmbpl==2){qCubes=1;	qExtra=0;}
			else if (nmbpl==3){qCubes=1;	qExtra=0;}
			else if (nmbpl==4){qCubes=1;	qExtra=2;}
			else if (nmbpl==5){qCubes=1;	qExtra=3;}
			else if (nmbpl==6){qCubes=1;	qExtra=5;}
			else if (nmbpl==7){qCubes=2;	qExtra=2;}
			else if (nmbpl==8){qCubes=2;	qExtra=2;}
		}
		
		// The total is qCubes Util.randomCube results plus qExtra plus 2 per edf animal. Example:
		// 4 players without continents and one edf animal give two dice plus 4.
		for (int i=1; i<=qCubes; i++) qty+=Util.randomCube();
		qty+=qExtra;
		qty+=qtyEdf()*2;
		qtyFood=qty;
		return qty;
	}
	
	public int qtyEdf(){
		int q=0;
		for (Animals anms:players){
			for (Animal anm:anms){
				if (anm.hasSkill("edf")) q++;
			}
		}
		return q;
	}
	
	public Point defNewFoodPlace(){
		int qTkn=qtyTokens();
		if (qTkn==0) return new Point(xCrd+labName.getLocation().x, 35);
		return Foods.get(qTkn-1).getLocation();
	}
	
	public Point defNewShellPlace(){
		return new Point(xCrd+labName.getLocation().x, 35);		
	}
		
	public int qtyTokens(){
		return Foods.size();
	}
	
	public int qtyShells(){
		int qty=0;
		for (Food fd:Foods){
			if (fd.isShell) qty++;
		}
		return qty;
	}
		
	public boolean cantEat(Player pl, boolean ignoreShells){
		if (Desk.ambushVictim!=null) return true;
		boolean allFull=true, allShell=true;
		if (!Rules.withPlants){
			for (Animal anm:defAnimals(pl)){
				// allFull ends false if any animal has an empty feed slot with states[1] clear;
				// allShell ends false if any animal lacks the shell skill and passedShell is not
				// set.
				if (anm.getFirstEmptyFeed()!=null && !anm.states[1]) allFull=false;
				if (!anm.hasSkill("shell", true, true) && !anm.passedShell) allShell=false;
			}
			// Eating is possible when some animal is hungry and the top token is food; when shells
			// count, shells being present plus an animal able to take one is also enough.
			if (ignoreShells) return (!allFull && freeFood()!=null) ? false : true;
			return (!allFull && freeFood()!=null || !allShell && qtyShells()!=0) ? false : true;
		}else{
			boolean isAnyShelter=false;
			for (Animal plant:defAnimals(Player.plants)){
				if (plant.freeFood(true)!=null) isAnyShelter=true;
			}			
			for (Animal anm:defAnimals(pl)){
				for (Animal plant:defAnimals(Player.plants)){
					if (anm.canEatFromPlant(plant)) allFull=false;
				}
				if (Rules.letPutShelterOnAnimal(anm, this, true) && isAnyShelter) allFull=false;
				if (!anm.hasSkill("shell", true, true) && !anm.passedShell) allShell=false;
			}
			// When shells count and no animal can eat, a plant that Rules lets this player put
			// food on still counts as a move.
			if (!ignoreShells && allFull) {
				for (Animal plant:defAnimals(Player.plants)){
					if (Rules.letPutFoodOnPlant(pl, plant, plant.slavePlant)) {allFull=false; break;}
				}					
			}
			if (ignoreShells) return allFull; 
			return (allFull && (allShell || qtyShells()==0)) ? true : false;
		}
	}
	
	public void drawFood(int realwdc){
		int qTkn=qtyTokens();
		if (qTkn<=0) return;
		if (realwdc<=0){
			for (Food fd:Foods){
				fd.setVisible(false);
			}
			return;			
		}
		int minwd=CardPanel.CARD_WIDTH+20;
		int wdc=Math.max(realwdc, minwd);
		int wd, btw, qtRows=1, bgY, bgX, qtyInRow, cnt, cntRows;
		int curX;
		int mrg=Math.max(0, Desk.pnBackL.getWidth()-xCrd)+5;
		// The side is 4/5 of an even share of the width, capped at Food.MAXWIDTH, with a gap of a
		// fifth of that. Example: width 400 and 5 tokens give min(64, MAXWIDTH).
		wd=Math.min((qTkn==0) ? 0 : wdc/qTkn*4/5, Food.MAXWIDTH);
		btw=wd/5;
		if (wd<Food.MINWIDTH){
			wd=Food.MINWIDTH;
			btw=wd/5;
			// Below Food.MINWIDTH, tokens keep that size and wrap into as many rows as their span
			// needs, at most 3; once the last row is full, further tokens extend it.
			qtRows=Math.min(3, (int)Math.ceil((double)qTkn*(wd+btw)/(wdc-mrg*3)));
		}
		// Centres the rows vertically in the title bar.
		bgY=(Desk.TOP_WIDTH-(wd*qtRows+wd/5*(qtRows-1)))/2;
		bgX=xCrd+mrg+btw;
		qtyInRow=Math.max(1, (wdc-mrg*2)/(wd+btw));
		// If the visible width was padded up to minwd while the continent starts under the left
		// panel, the row start moves left by that padding.
		if (realwdc<wdc && xCrd<Desk.pnBackL.getWidth()) bgX=bgX-(wdc-realwdc);
		curX=bgX;
		cnt=0;
		cntRows=1;
		for (Food fd:Foods){
			if (++cnt>qtyInRow){
				if (cntRows<qtRows){
					cntRows++;
					cnt=1;
					curX=bgX;
					bgY+=wd+btw;
				}
			}
			fd.setSize(wd,  wd);
			fd.setLocation(curX, bgY);
			fd.setVisible(true);
			curX+=wd+wd/5;
		}
	}
		
	public Food freeFood(){
		if (Foods.size()==0) return null;
		Food fd=Foods.get(Foods.size()-1);
		if (fd.isShell) return null;
		return fd;
	}
	
	/**
	 * One continent with ID X and 2 shells exports as X|2|, and exportAll adds a star after it.
	 */
	public String export(){
		String st="";
		st+=ID+"|";
		st+=qtyShells()+"|";
		return st;
	}
	
	public static String exportAll(){
		String st="";
		for (Continent cnt:Desk.Continents){
			st+=cnt.export()+"*";
		}
		return st;		
	}
	
	/**
	 * Each record must name a registered continent. All of its tokens are removed and only shells
	 * are rebuilt, each with a hidden card panel whose LastPosition refers to this continent,
	 * before the title and tokens are laid out again.
	 */
	public static void importAll(String stcnts){
		StringTokenizer tz_cnts = new StringTokenizer(stcnts, "*");
		while (tz_cnts.hasMoreTokens()){
			String stcnt=tz_cnts.nextToken();
			StringTokenizer tz_cnt = new StringTokenizer(stcnt, "|");
			Continent cnt=defContinent(tz_cnt.nextToken());
			for (Food fd:cnt.Foods){
				Constants.lPane.remove(fd);
			}
			cnt.Foods.clear();
			int qtyShells=Integer.parseInt(tz_cnt.nextToken());	
			for (int i=1; i<=qtyShells; i++){
				Card crdShell=new Card("shell");
				crdShell.makePanel();
				crdShell.objPanel.setVisible(false);
				crdShell.LastPosition=new PosAnm(-2, null, cnt);
				cnt.Foods.add(0, new Food(true));
				cnt.Foods.get(0).shellCard=crdShell;
			}
			cnt.defVisibleWidth();
		}
	}
		
	String getImage(){
		return "mig_"+ID.toLowerCase()+"_50.png";
	}
	
	public String inContinent(){
		// Empty without the continents rule; otherwise it is the localized lgPrLoc pattern filled
		// with the localized continent ID, led by a space.
		if (!Rules.withContinents) return "";
		Object[] messageArguments = {Evolution.messages.getString(ID)};
		MessageFormat formatter = new MessageFormat("");
		formatter.applyPattern(Evolution.messages.getString("lgPrLoc"));
		return " "+formatter.format(messageArguments);
	}
}
