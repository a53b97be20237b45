import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JPanel;

public class Animal extends ArrayList<Card> implements EvolConstants
{
	final static int SPACE_BTW = 10; // Space between animals on desk
	
	static int bgMyPairY; // Frame upper Y for own paired animals
	static int bgPlPairY; // Frame upper Y for plant paired animals
	final static int PRC_AIM = 60; // To set mouse pointer to animal
	final static int FRAME_SHIFT = 5; // shifting red frame for animals to left and right
	int qtySingle = 0; // Number of single skill cards
	int qtyPaired = 0; // Number of paired skill cards
	Player pl; // Player-owner of animal
	boolean isPlant; // True if plant
	ArrayList<Boolean> feed = new ArrayList<Boolean>(); // Feeding information
	ArrayList<LbFeed> lbFeeds = new ArrayList<LbFeed>(); // Panels of food cells
	ArrayList<Food> Foods = new ArrayList<Food>(); // Food tokens on the animal
	final static int NUMBEROFSTATES = 8;
	final static int SLEEPING = 0;
	final static int NOFOOD = 1;
	final static int FRIGHTENED = 2;
	final static int POISONED = 3;
	final static int SHELLED = 4;
	final static int REGENERATING = 5;
	final static int ISANGLER = 6;
	final static int SHELTERED = 7;	
	boolean states[] = new boolean[NUMBEROFSTATES]; // Current statuses
	String oldStates = ""; // Previous statuses
	boolean justRegenerated; // If regenerated in this move
	boolean leftRegenerating; // True if regenerating is to turn off in end of move
	boolean usedFat; // If fatty is to turn used in end of move
	boolean passedShell; // If shell is to turn passed in end of move
	boolean marked; // If animal already marked
	boolean isStinged; // If animal was stinged
	boolean forceStinged; // If animal is forced to be stinged
	boolean forceIntel; // If animal must have skill "Intellectual" in this actions
	boolean drawFrontOnBack; // If back side of regeneration card must be drawn front side
	boolean roared; // If was roared
	boolean eatLoged; // For protection from double logging Eat message
	boolean wasHungry; // For Trematoda connected animals
	Card crdDiscard; // Discarded card
	Continent destContinent; // Continent for moving
	Card ignoredCard; // Skipped by Intellectual
	Card autoIgnored; // Skipped by some plant automatically
	ArrayList<Card> ignoredCards = new ArrayList<Card>(); // Cards skipped for Special Feed
	ArrayList<Card> autoIgnoredCards = new ArrayList<Card>(); // Automatically skipped cards
	Animal plantAteFrom; // Plant animal eaten from last
	Animal hostPlant; // Host of parazit plant if parazit
	Animal slavePlant; // Parazit plant if animal is parazited
	int nmbrParp = 0; // Number of parp parazit
	int tempParp; // temporary number parazit for move to continent
	int nmbrSpec = 0; // Simbiont number
	
	/**
	 * With all states false, the first drawStates call finds no change and adds no icons.
	 */
	public Animal ()
	{
		// Start this array with zeroes
		for (int i=0; i<NUMBEROFSTATES; ++i) oldStates += "0";
	}
	
	@Override
	/**
	 * Opis of animal
	 */
	public String toString()
	{
		String st = "";
		for (Card crd: this)
		{
			if (indexOf(crd) == 0)
				st += (isPlant ? "растение " + crd.toString() + " " : "животное ");
			else
				st += crd.toString() + ", ";
		}
		st = st.trim();
		if (st.endsWith(",")) st = st.substring(0,st.length()-1);
		return st;
	}
	/**
	 * Fields, separated by "|": continent ID, player index, cards each followed by a comma, food
	 * count (shelters excluded), parasite number of the slave plant, own parasite number when it
	 * has a host, symbiont number. importAll reads them in this order, the fifth into tempParp and
	 * the sixth into nmbrParp.
	 */
	public String export()
	{
		String st = getContinent().ID + "|" + Player.Players.indexOf(getPlayer()) + "|";
		for (Card crd: this)
		{
			st += crd.export() + ",";
		}
		st += "|" + qFood() + "|";
		st += (slavePlant == null ? 0 : slavePlant.nmbrParp) + "|" + (hostPlant == null ? 0 : nmbrParp) + "|" + nmbrSpec + "|";
		return st;
	}
	/**
	 * Each animal ends with '*'. The tokenizer in importAll skips the empty token after the last
	 * one. An empty desk is written as "null", which importAll treats as nothing to load.
	 */
	public static String exportAll()
	{
		String st = "";
		for (Continent cnt: Desk.Continents)
		{
			for (Animals anms: cnt.players)
			{
				for (Animal anm: anms)
				{
					st += anm.export() + '*';
				}
			}
		}
		if (st.equals("")) st = "null";
		return st;
	}
	/**
	 * Two passes. The first builds every animal with its cards and food. The second restores
	 * parasite, symbiont and paired links, which may point at animals read later in the string,
	 * and only then draws.
	 */
	public static void importAll(String stanms)
	{
		if (stanms.equals("null")) return;
		// Highest parasite or symbiont number seen. It is stored in Desk.qtyParps so that numbers
		// handed out later with ++Desk.qtyParps do not repeat loaded ones.
		int mxParps = 0;
		StringTokenizer tz_anms = new StringTokenizer(stanms, "*");
		while (tz_anms.hasMoreTokens())
		{
			Animal anm = new Animal();
			String stanm = tz_anms.nextToken();
			StringTokenizer tz_anm = new StringTokenizer(stanm, "|");
			Continent cnt = Continent.defContinent(tz_anm.nextToken());
			Player pl = Player.Players.get(Integer.parseInt(tz_anm.nextToken()));
			cnt.defAnimals(pl).add(anm);
			String stsk = tz_anm.nextToken();
			StringTokenizer tz_sk = new StringTokenizer(stsk, ",");
			while (tz_sk.hasMoreTokens())
			{
				anm.add(Card.imprt(tz_sk.nextToken()));
			}
			// isPlant must be set before addFood, because iniShelters returns 0 for non-plants and
			// would drop the shelter tokens.
			anm.isPlant = (pl == Player.plants);
			if (anm.isPlant) anm.get(0).skill = anm.get(0).skill1;
			// addFood rebuilds shelters from the cards, so it has to follow the card loop.
			anm.addFood(Integer.parseInt(tz_anm.nextToken()));
			anm.tempParp = Integer.parseInt(tz_anm.nextToken());
			anm.nmbrParp = Integer.parseInt(tz_anm.nextToken());
			anm.nmbrSpec = Integer.parseInt(tz_anm.nextToken());
			mxParps = Math.max(mxParps,anm.nmbrSpec);
		}
		// search parasit plants and symbiont plants,
		// restore paired links
		// drawing all cards of all animals
		for (Continent cnt: Desk.Continents)
		{
			for (Animals anms: cnt.players)
			{
				for (Animal anm: anms)
				{
					// A host's parasite plant sits in the same list as the host, so the number is
					// matched only within anms.
					if (anm.tempParp != 0)
					{
						mxParps = Math.max(mxParps,anm.tempParp);
						for (Animal anm1: anms)
						{
							if (anm1.nmbrParp == anm.tempParp)
							{
								anm1.hostPlant = anm;
								anm.slavePlant = anm1;
								anm.tempParp = 0;
								break;
							}
						}
					}
					int nmbNeopl = 0;
					for (Card crd: anm)
					{
						if (crd.skill != null)
							if (crd.skill.ID == "neop") nmbNeopl = anm.indexOf(crd);
						if (crd.tempPlant != 0)
						{
							for (Animal plant: cnt.defAnimals(Player.plants))
							{
								if (plant.nmbrSpec == crd.tempPlant)
								{
									crd.tempPlant = 0;
									crd.specPlant = plant;
									break;
								}
							}
						}
						// Paired cards are matched by nmbrPaired across other animals of the list.
						// Both sides are linked at once, so the partner is skipped later through
						// its non-null pairedAnimal.
						if (crd.nmbrPaired != 0)
						{
							if (crd.pairedAnimal == null)
							{
								boolean found = false;
								for (Animal anm1: anms)
								{
									if (anm1 == anm) continue;
									for (Card crd1: anm1)
									{
										if (crd1.nmbrPaired == crd.nmbrPaired)
										{
											crd.pairedAnimal = anm1;
											crd1.pairedAnimal = anm;
											found = true;
											break;
										}
									}
									if (found) break;
								}
							}
						}
						// A paired card without a number always links this animal to the next one
						// in the list. Its partner is the fictive card with the same skill there.
						if (crd.nmbrPaired == 0 && crd.isFisPaired && crd.pairedAnimal == null)
						{
							Animal anm1 = anms.get(anms.indexOf(anm)+1);
							crd.pairedAnimal = anm1;
							for (Card crd1: anm1)
							{
								if (crd1.isFictive() && crd1.skill == crd.skill)
								{
									crd1.pairedAnimal = anm;
									break;
								}
							}
						}
						CardPanel crdpn = crd.makePanel();
						if (crdpn != null)
						{
							crdpn.goLayer(0);
							crdpn.drawReSkill();
						}
					}
					if (nmbNeopl > 0) anm.neoplOff(nmbNeopl);
					anm.setAnglerStatus();
				}
			}
		}
		Desk.qtyParps = mxParps;
	}
	/**
	 * 0 means look the card up; 0 again means no neop card. Only non-paired skills before the neop
	 * card are turned off.
	 */
	public void neoplOff(int nmbNeopl)
	{
		if (nmbNeopl == 0) nmbNeopl = nmbSkill("neop",false,false);
		if (nmbNeopl == 0) return;
		for (Card crd: subList(1, nmbNeopl))
		{
			if (!crd.skill.isPaired) crd.setOn(false);
		}
	}
	public void neoplOff() {neoplOff(0);}
	public int bgPairY() {return isPlant ? bgPlPairY : bgMyPairY;}
	// Search of animal by a card inside it
	public static Animal findAnimal(Card crd)
	{
		for (Continent cnt: Desk.Continents)
		{
			for (Animals anms: cnt.players)
			{
				for (Animal anm: anms)
				{
					if (anm.contains(crd)) return anm;
				}
			}
		}
		return null; // Normaly impossibly
	}
	// Defion continent of animal
	public Continent getContinent()
	{
		for (Continent cnt: Desk.Continents)
		{
			Animals anms = cnt.defAnimals(pl);
			if (anms.contains(this)) return cnt;
		}
		return null; // Normally impossibly
	}
	public Player getPlayer() {return pl;}
	// Animal index in animals list
	public int getIdx()
	{
		return getContinent().defAnimals(getPlayer()).indexOf(this);
	}
	// Defion animal position place in all situation by this animal
	public PosAnm getPosAnm()
	{
		for (Continent cnt: Desk.Continents)
		{
			Animals anms = cnt.defAnimals(pl);
			if (anms.contains(this)) return new PosAnm(anms.indexOf(this), anms.pl, cnt);
		}
		return null; // Normally impossibly
	}	
	// Draws all animals of all players and all continents
	public static void drawAnimals(boolean needReDraw, boolean noDrawPlayers, boolean needFront)
	{
		if (!noDrawPlayers) Desk.drawPlayers(true);
		for (Continent cnt: Desk.Continents)
		{
			for (Animals anms: cnt.players)
			{
				Animal msAnms[] = new Animal[anms.size()];
				msAnms = anms.toArray(msAnms);
				for (Animal anm: msAnms) anm.drawAll(needReDraw, true, needFront);
			}
		}
		Desk.showOutlines();
	}
	public static void drawAnimals(boolean needReDraw)
	{
		drawAnimals(needReDraw, false, needReDraw);
	}
	// Moves animals at the right of some animal for shift pixels
	public static void moveGrs(PosAnm ps, int shift)
	{
		Animals anms = ps.cnt.defAnimals(ps.pl);
		for (Animal anm: anms.subList(ps.idx, anms.size())) anm.moveG(shift);
	}
	// Moves one animal horizontally for shift pixels
	public void moveG(int shift)
	{
		for (Card crd: this)
		{
			if (crd.isFictive()) continue;
			crd.objPanel.setLocation(crd.objPanel.getLocation().x+shift,crd.objPanel.getLocation().y);
		}
	}
	// Moves one animal vertically for shift pixels
	public void moveV(int shift)
	{
		for (Card crd: this)
		{
			if (crd.isFictive()) continue;
			crd.objPanel.setLocation(crd.objPanel.getLocation().x,crd.objPanel.getLocation().y+shift);
		}
	}
	// Draws one animal on desk
	public void drawAll()
	{
		drawAll(true, false, true);
	}
	// Draws one animal on desk
	public void drawAll(boolean needReDraw, boolean fromDrawAnimals, boolean needFront)
	{
		if (!fromDrawAnimals) Desk.drawPlayers(false);
		// Determine place to draw animals
		Point pt = place();
		if (pt == null) return;
		boolean isFirst = true;
		int crY = getPlayer().bgAnmY;
		int crX = pt.x;
		int crpX = crX + (CardPanel.CARD_WIDTH + SPACE_BTW)/2;
		int crpY = crY + bgPairY();
		int shift = (8 + CardPanel.TOP_HEIGHT);
		CardPanel lstPaired = null;
		for (Card crd: this)
		{
			// All fictive cards cancel to draw but the first
			if (crd.isFictive() && !isFirst) continue;
			if (crd.used) crd.setEnabled(false); // Disable skill if was used
			CardPanel crdpn = crd.objPanel;
			crdpn.goLayer(0); // Draw one-plan
			// The first card is shown face down (full for plants), because its back holds the feed
			// cells and state icons.
			if (isFirst || !crd.isFisPaired)
			// If first or single draw as full card
			{
				if (needFront)
				{
					crdpn.ReDraw(isFirst ? (isPlant ? DrawType.FULL : DrawType.BACK) : DrawType.HAND, false, isFirst ? this : null);
					crd.objPanel.drawPassiveBorder();
				}
				crdpn.setLocation(crX,crY);
				crY -= shift;
				// Each higher single card goes behind the previous ones, so the main card stays on
				// top.
				Constants.lPane.moveToBack(crdpn);
			}
			// paired card is drawn as usual hand card
			else
			{
				if (needReDraw)
				{
					crdpn.ReDraw(DrawType.HAND);
					crd.objPanel.drawPassiveBorder();
				}
				crdpn.setLocation(crpX,crpY);
				crpY += shift;
				if (needFront) Constants.lPane.moveToFront(crdpn);
				lstPaired = crdpn;
			}
			isFirst = false;
		}
		// The last paired card is the lowest in its column and the only one not covered, so it is
		// drawn in full.
		if (lstPaired != null) lstPaired.ReDraw(DrawType.FULL); // Last paired card is drawn in full
		if (drawFrontOnBack) get(0).objPanel.ReDraw(DrawType.FULL); // Regeneration card was at once back & front
		drawFeed(); // Draws full feeding by this animal
		drawFood(); // Draw food tokens
	}
	// Creates list of animals from this 
	// to end of chain and belonging to this chain
	public ArrayList<Animal> defChain(boolean onlyOne)
	{
		Continent cnt = getContinent();
		Animals anms = cnt.defAnimals(getPlayer());
		// Index of first paired animal in chain
		int idx = anms.indexOf(this);
		if (idx > 0 && !onlyOne)
		{
			int i = idx;
			// Go back while the previous animal is paired with the next one
			while (i > 0 && anms.get(i-1).qtyPaired != 0) --i;
			idx = i; // From single animal to list end
		}
		// Collect this chain to list
		ArrayList<Animal> lst = new ArrayList<Animal>();
		while (true)
		{
			Animal anm = anms.get(idx);
			lst.add(anm);
			// Animal without paired cards
			// is the end of chain
			if (anm.qtyPaired == 0 || onlyOne) break;
			idx++;
		}
		return lst;
	}
	// Marking cards that belongs to animals
	// list by color frame around them
	public static void mark(ArrayList<Animal> lst, boolean lmark)
	{
		int totalPaired = 0;
		if (lmark)
		// When making frame brought to front
		// all parts of paired cards
		{
			for (Animal anm: lst)
			{
				totalPaired += anm.qtyPaired;
				for (Card crd: anm)
				{
					if (crd.isFisPaired && !crd.isFictive())
					{
						Constants.lPane.moveToFront(crd.objPanel);
					}
				}
			}
		}
		// Paint frame around every card
		for (Animal anm: lst)
		{
			totalPaired = anm.markOne(lmark, totalPaired);
		}
	}
	// Marking cards of an animal
	// If lmark is true and curlev >= 0
	// single cards are layered from curlev
	// markPaired - paint borders around
	// paired cards too
	public int markOne(boolean lmark, int curlev, Color c, boolean markPaired)
	{
		for (Card crd: this)
		{
			if (markPaired)
			{
				Card pCrd = crd.getPairedCard();
				if (pCrd != null && !pCrd.isFictive())
					pCrd.objPanel.drawBorder(lmark ? c : pCrd.objPanel.passiveBorderColor);
			}
			if (crd.isFictive()) continue;
			// If curlev < 0 nothing is layered on Desk Panel
			if (lmark)
			{
				if (curlev >= 0)
				{
					// Single positioning
					// Slave card can't be higher than master
					if (!crd.isFisPaired)
						Constants.lPane.setPosition(crd.objPanel, curlev++);
				}
			}
			Color clr = (lmark ? c : crd.objPanel.passiveBorderColor);
			crd.objPanel.drawBorder(clr);
		}
		if (lmark) Constants.lPane.setPosition(Constants.fPanel, curlev);
		return curlev;
	}
	public int markOne(boolean lmark, int curlev, Color c) {return markOne(lmark, curlev, c, false);}
	public int markOne(boolean lmark) {return markOne(lmark, -1, CLR_ACTIVE);}
	public int markOne(boolean lmark, Color c) {return markOne(lmark, -1, c);}
	public int markOne(boolean lmark, int curlev) {return markOne(lmark, curlev, CLR_ACTIVE);}
	// Finds animal under food token on desk
	public static Animal xyFeedAnimal(Food fd)
	{
		Point pnt = fd.getLocation();
		int x = pnt.x;
		int y = pnt.y;
		int wdf = fd.getWidth();
		// Determine continent
		Continent cnt = Desk.xContinent(x);
		if (cnt == null) return null;
		// Determine player
		Player pl = Desk.yPlayer(y);
		if (pl == null) return null;
		// Animal search
		for (Animal anm: cnt.defAnimals(pl))
		{
			// To search under token it is enough to search first card
			pnt = anm.get(0).objPanel.getLocation();
			// Token to animal coordinate comparison
			if (x >= pnt.x && x + wdf <= pnt.x + CardPanel.CARD_WIDTH &&
			y >= pnt.y && y + wdf <= pnt.y + CardPanel.CARD_HEIGHT)
				return anm;
		}
		return null;
	}
	// Finds animal and position inside animals for coordinates x,y
	// with tolerance PRC_AIM (*100%)
	public static PosAnm xyAnimal(Point pnt, boolean f_plusone)
	{
		int x = pnt.x, y = pnt.y;
		int shiftX = CardPanel.CARD_WIDTH * PRC_AIM/100;
		// Determine continent by x
		Continent cnt = Desk.xContinent(x);
		if (cnt == null) return null;
		// Determine player by y
		Player pl = Desk.yPlayer(y);
		if (pl == null) return null;
		
		int sz = cnt.defAnimals(pl).size();
		if (!f_plusone) sz--;
		for (int i=0; i<=sz; ++i)
		{
			PosAnm ps = new PosAnm(i,pl,cnt);
			int tmpX = place(ps).x;
			// Cursor to card coordinates comparison
			if (x >= tmpX - shiftX && x <= tmpX + shiftX)
				return ps;
		}
		return null; // All other were empty space
	}
	public static PosAnm xyAnimal(Point pnt)
	{
		return xyAnimal(pnt, false);
	}
	// Finds animal and position inside animals for coordinats x,y
	// when animal in pair
	// tolerance PRC_AIM (*100%)
	public static PosAnm xyPair(Point pnt)
	{
		int x = pnt.x, y = pnt.y;
		// Determine continent by x
		Continent cnt = Desk.xContinent(x);
		if (cnt == null) return null;
		// Determine player by y
		Player pl = Desk.yPlayer(y);
		if (pl == null) return null;
		
		int shiftX = CardPanel.CARD_WIDTH * PRC_AIM/100;
		// Search paired animals
		for (int i=0; i<=cnt.defAnimals(pl).size()-2; ++i)
		{
			PosAnm ps = new PosAnm(i,pl,cnt);
			// The x midway between slots i and i+1: with 100-pixel cards and SPACE_BTW 10, i=1
			// gives bgAnmX+165. The last animal has no right neighbour, hence size()-2.
			int tmpX = cnt.bgAnmX + (CardPanel.CARD_WIDTH + SPACE_BTW) * (2 * i + 1)/2;
			// Cursor to card coordinates comparison
			if (x >= tmpX - shiftX && x <= tmpX + shiftX)
				return ps;
		}
		return null; // All other were empty space
	}
	// Determine is Y in Y-interval of this animal
	public boolean yAnimal(int y)
	{
		int y0 = getPlayer().bgAnmY;
		// Single cards reach upward, so the interval runs from the top strip down to bgAnmY,
		// widened by 60% of a card height at each end.
		int y1 = y0 - qtySingle * (8 + CardPanel.TOP_HEIGHT);
		int shiftY = CardPanel.CARD_HEIGHT * PRC_AIM/100;
		if (y >= y1 - shiftY && y <= y0 + shiftY)
			return true;
		return false;
	}
	// Determine is Y in Y-interval of paired animals
	public boolean yPair(int y)
	{
		int y0 = getPlayer().bgAnmY;
		int y1 = y0 + bgPairY();
		int y2 = y1 + qtyPaired * (8 + CardPanel.TOP_HEIGHT);
		int shiftY = CardPanel.CARD_HEIGHT * PRC_AIM/100;
		if (y >= y1 - shiftY && y <= y2 + shiftY)
			return true;
		return false;
	}
	// Shows red frame around animal
	public void frameAnimal()
	{
		int x = place().x;
		int w = CardPanel.CARD_WIDTH + SPACE_BTW;
		int h = CardPanel.CARD_HEIGHT + SPACE_BTW;
		int hts = qtySingle * (8 + CardPanel.TOP_HEIGHT);
		int y = getPlayer().bgAnmY - hts;
		x -= FRAME_SHIFT;
		y -= FRAME_SHIFT; h += hts;
		Constants.fPanel.setSize(w,h);
		Constants.fPanel.setLocation(x,y);
	}
	// Shows red frame around paired cards
	public void framePaired()
	{
		int x = place().x + (CardPanel.CARD_WIDTH + SPACE_BTW)/2;
		int w = CardPanel.CARD_WIDTH + SPACE_BTW;
		int h = CardPanel.CARD_HEIGHT + SPACE_BTW;
		int y = getPlayer().bgAnmY + bgPairY();
		// With no or one paired card, the frame is one card high.
		int hts = Math.max(0,(qtyPaired - 1) * (8 + CardPanel.TOP_HEIGHT));
		x -= FRAME_SHIFT;
		y -= FRAME_SHIFT; h += hts;
		Constants.fPanel.setSize(w,h);
		Constants.fPanel.setLocation(x,y);
	}
	//Adds card to animal
	public boolean add(Card addCard)
	{
		super.add(addCard);
		plusCard(addCard);
		return true;
	}
	// Adds card to animal
	public void add(int idx, Card addCard)
	{
		super.add(idx,addCard);
		plusCard(addCard);
	}
	// Updates statistic parameters qtySingle and qtyPaired 
	// calls while adding card to card to Animal
	public void plusCard(Card crd)
	{
		// One card (usual for hand) not counts in
		// qtySingle and qtyPaired
		if (size() <= 1) return;
		if (crd.isFictive()) return; // about fictive too
		if (crd.isFisPaired) qtyPaired++; else qtySingle++;
	}
	// Removes Card from animal
	public Card remove(int idx)
	{
		Card dlCard = super.remove(idx);
		minusCard(dlCard);
		return dlCard;
	}
	// Removes Card from animal
	public boolean remove(Object crd)
	{
		Card dlCard;
		super.remove(crd);
		dlCard = (Card)crd;
		minusCard(dlCard);
		return true;
	}	
	// Updates statistic parameters qtySingle and qtyPaired
	// calls while removing card from card to Animal
	public void minusCard(Card crd)
	{
		// size() 0 after removal means the main card itself was removed. Its own panel is passed
		// because get(0) no longer exists.
		if (size() == 0) removeFeed(crd); // Remove Feed panels
		if (size() == 0) return; // If was last
		if (crd.isFictive()) return; // about fictive too
		if (crd.isFisPaired) qtyPaired--; else qtySingle--;
	}
	/**
	 * Animals already in the list are skipped. ps.idx is restored so the caller's position is
	 * unchanged.
	 */
	public static void addChain(PosAnm ps, ArrayList<Animal> lst, boolean drawAll)
	{
		int oldIdx = ps.idx;
		for (Animal anm: lst)
		{
			if (!ps.cnt.defAnimals(ps.pl).contains(anm))
				ps.cnt.defAnimals(ps.pl).add(ps.idx++,anm);
		}
		ps.idx = oldIdx;
		mark(lst,false);
		if (drawAll) drawAnimals(false, false, true);
	}
	// Returns position of animal from position index
	public static Point place(PosAnm ps)
	{
		if (ps == null) return null;
		return new Point(ps.cnt.bgAnmX + (CardPanel.CARD_WIDTH+SPACE_BTW) * ps.idx, ps.pl.bgAnmY);
	}
	// Returns position of this animal position absolute coordinates
	public Point place()
	{
		return place(getPosAnm());
	}
	// Migration animal to continent
	// delPaired - deleting paired skills
	public void migrate(Continent cnt, boolean delPaired)
	{
		// Iterates over an array copy because throwCard removes cards from this list.
		Card msAnm[] = new Card[size()];
		msAnm = toArray(msAnm);
		if (delPaired)
		{
			for (Card crd: msAnm)
			{
				if (indexOf(crd) == 0) continue;
				if (crd.skill.isPaired) throwCard(crd, false);
			}
		}
		if (cnt.equals(Desk.OCN))
		{
			// If animal migrates to OCN remove swimming
			int idx = nmbSkill("swim",true,true);
			if (idx > 0) throwCard(get(idx), false);
		}
		if (getContinent().equals(Desk.OCN))
		{
			// If animal migrates from OCN add swimming
			Card crd = Card.createCard("swim");
			addCard(crd);
		}
		drawAll();
		// Remove from old place
		getContinent().defAnimals(getPlayer()).remove(this);
		Desk.changeWidth();
		drawAnimals(false);
		// Add to new place
		cnt.defAnimals(getPlayer()).add(this);
		Desk.changeWidth();
		get(0).LastPosition = getPosAnm();
		// Animation without log
		ArrayList<Animal> anmls = defChain(!delPaired);
		mark(anmls,true);
		new AniMove(anmls, true);
	}
	// Removes Card from animal and to discard
	// if is paired removes and paired card
	public static void throwCard(Card crd, boolean doReDraw)
	{
		Animal anml = findAnimal(crd);
		Card pairedCard = crd.getPairedCard();
		anml.remove(crd);
		if (doReDraw) anml.drawAll();
		Card forDiscard;
		if (pairedCard != null)
		{
			Animal anmp = findAnimal(pairedCard);
			anmp.remove(pairedCard);
			if (doReDraw) anmp.drawAll();
			forDiscard = (crd.isFictive()) ? pairedCard : crd;
			Card forDisband = (crd.isFictive()) ? crd : pairedCard;
			if (!forDisband.isFictive()) Constants.lPane.remove(forDisband.objPanel); // Fictive card has no panel to delete
		}
		else forDiscard = crd;
		// Put to discard
		anml.toDiscard(forDiscard, true);		
	}
	// Gnoumes drop skill on himself
	public void dropCardGnm(Card crd)
	{
		// neop had turned other skills off, so they are turned on before it leaves.
		if (crd.skill.ID == "neop") allOn();
		throwCard(crd,true);
		Object mesArg[] = {Util.ordSuffix(getIdx()+1, 3, "vn"),
			getPlayer().getProperName(),
			getContinent().inContinent(),
			crd.skill.getUpperName()
		};
		Util.printLog(new MessageFormat(Evolution.messages.getString("lgGnmDrop")).format(mesArg), true, false);
		Desk.nextPlayer();
	}
	// Add to discard pile
	void toDiscard(Card crd, boolean ndDraw)
	{
		crd.LastPosition = new PosAnm(-1, getPlayer(), getContinent());
		// Cards not from the pack are animated but never added to the discard pile.
		if (!crd.notFromPack)
		{
			// The plant keeps its symbiont number only while some card still points to it. The
			// link on this card is cleared first, so the scan does not count it.
			if (crd.specPlant != null)
			// Deleting Symbiont plant partner for sister plant if it was last symbiont
			{
				Animal plant = crd.specPlant;
				crd.specPlant = null;
				boolean moreSpecs = false;
				for (Continent cnt: Desk.Continents)
				{
					for (Animals anms: cnt.players)
					{
						for (Animal anm: anms)
						{
							for (Card card: anm)
							{
								if (card.specPlant == plant)
								{
									moreSpecs = true;
									break;
								}
							}
						}
					}
				}
				if (!moreSpecs)
				{
					plant.nmbrSpec = 0;
					plant.drawAll();
				}
			}
			getPlayer().discard.add(crd);
			if (ndDraw) getPlayer().drawDiscard(true);
		}
		if (crd.skill != null) crd.objPanel.ReDraw(DrawType.FULL);
		crd.objPanel.drawBorder(CLR_ACTRED);
		new AniMove(crd);
	}	
	// Move all cards of animal to discard
	void discard(boolean noReDraw, boolean ndTrematodaCheck)
	{
		ArrayList<Animal> tremaAnimals = null;
		if (ndTrematodaCheck) tremaAnimals = memTrematodaConnected(false);
		if (isPlant && nmbrSpec > 0)
		// Delete sister if symbiont
		{
			for (Continent cnt: Desk.Continents)
			{
				for (Animals anms: cnt.players)
				{
					for (Animal anm: anms)
					{
						for (Card card: new ArrayList<Card>(anm))
						{
							if (card.specPlant == this)
							{
								throwCard(card,true);
							}
						}
					}
				}
			}
		}
		if (slavePlant != null)
			// Delete slave parazit if host
			slavePlant.discard(true);
		removeFeed();
		removeFood();
		for (Card crd: this)
		{
			Card pCrd = crd.getPairedCard();
			if (pCrd != null)
			{
				if (!pCrd.isFictive()) toDiscard(pCrd, false);
				findAnimal(pCrd).remove(pCrd);
			}
			if (crd.isFictive()) continue;
			if (crd.skill != null)
				if (crd.skill.ID == "shell")
				// Shell skill restore to animals hand
				{
					crd.setEnabled(true);
					crd.setOn(true);
					crd.used = false;
					crd.passed = false;
					crd.LastPosition = new PosAnm(-2, getPlayer(), getContinent());
					crd.objPanel.ReDraw(DrawType.FULL);
					new AniMove(crd);
					continue;
				}
			toDiscard(crd, false);
		}
		Continent cnt = getContinent();
		cnt.defAnimals(getPlayer()).remove(this);
		// With noReDraw, the fungi bonus and the trematoda check are skipped as well.
		if (noReDraw) return;
		Desk.changeWidth();
		getPlayer().drawDiscard(true);
		drawAnimals(false);
		if (Rules.withPlants && !isPlant)
			// After some animal dies +1 food
			// to each fungi plant
		{
			for (Animal plant: cnt.defAnimals(Player.plants))
			{
				// With plants in play, each fungi plant on the continent gains one food when a
				// non-plant dies.
				if (plant.get(0).skill.ID == "fung") plant.plusFood(1);
			}
		}
		if (ndTrematodaCheck) checkTrematodaConnected(tremaAnimals);	
	}
	void discard()
	{
		discard(false, false);
	}
	void discard(boolean noReDraw)
	{
		discard(noReDraw, false);
	}
	// Collect trematoda partner animals to animals list
	// and memorize before any change their hungry status
	public ArrayList<Animal> memTrematodaConnected(boolean includeItself, ArrayList<Animal> animals)
	{
		if (includeItself)
		{
			wasHungry = isHungry();
			animals.add(this);
		}
		for (Card crd: this)
		{
			if (crd.skill == null) continue;
			if (crd.skill.ID == "trem")
			{
				Animal anm = findAnimal(crd.getPairedCard());
				anm.wasHungry = anm.isHungry();
				animals.add(anm);
			}
			
		}
		return animals;	
	}
	public ArrayList<Animal> memTrematodaConnected(boolean includeItself)
	{
		ArrayList<Animal> animals = new ArrayList<Animal>();
		return memTrematodaConnected(includeItself, animals);
	}
	// Checks if animals were hungry before
	// and are not hungry now, then apply newBorn
	public static void checkTrematodaConnected(ArrayList<Animal> animals)
	{
		for (Animal anm: animals)
		{
			if (anm.wasHungry && !anm.isHungry())
			{
				anm.newBorn();
				anm.wasHungry = false;
			}
		}
	}
	// Remove feeding cells
	public void removeFeed(Card crd)
	{
		SkillPanel bkp = crd.objPanel.BackPanel1;
		while (lbFeeds.size() > 0)
		{
			LbFeed lbf = lbFeeds.remove(0);
			bkp.remove(lbf);
		}
	}
	public void removeFeed()
	{
		removeFeed(get(0));
	}
	// Draws cells for feeding
	public void drawFeed()
	{
		// Not draw cells for continent
		// in still creating Desk
		if (getContinent() == null) return;
		// Not draw for plants
		if (isPlant) return;
		int ndf = needFood();
		// If cells count is unchanged and nothing eaten only clear cells to prevent flickering
		if (lbFeeds.size() == ndf && feed.size() == 0)
		{
			for (LbFeed lb: lbFeeds)
				lb.setFood(0);
			return;
		}
		// Remove old feed cells
		removeFeed(); // Remove Feed panels
		SkillPanel bkp = get(0).objPanel.BackPanel1;
		int dif = feed.size() - ndf;
		for (int i=1; i<=dif; ++i)
			feed.remove(feed.size()-1);
		// Draw new cells panels
		for (int i=1; i<=ndf; ++i)
		{
			LbFeed lb = new LbFeed();
			lb.anm = this;
			int lft = LbFeed.margin * i + LbFeed.width * (i - 1);
			lb.setLocation(lft, LbFeed.margin*2);
			if (i <= feed.size())
				lb.setFood(feed.get(i-1) ? 1 : 2);
			lbFeeds.add(lb);
			bkp.add(lb);
			bkp.setComponentZOrder(lb, 1);
		}
	}
	// Returns first empty feed cell or empty fat cell or null
	public LbFeed getFirstEmptyFeed()
	{
		// Once every cell is filled, the next unit can only go to an unused fat card.
		if (lbFeeds.size() <= feed.size()) return emptyFat();
		return lbFeeds.get(feed.size());
	}
	public void clearFeed()
	{
		feed.clear();
		drawFeed();
	}
	public void showFeedCells(boolean yes)
	{
		Container bkp = get(0).objPanel.BackPanel1;
		for (int i=0; i<bkp.getComponentCount(); ++i)
		{
			if (bkp.getComponent(i) instanceof LbFeed) bkp.getComponent(i).setVisible(yes);
		}
	}
	// How much food animal needs
	public int needFood()
	{
		if (states[REGENERATING] || isPlant) return 0;
		int qty = 0;
		for (Card crd: this)
			if (indexOf(crd) == 0) qty++; else
			if (crd.skill != null && crd.skill.plusPoints != 0)
			if (!crd.isOff)
				qty += crd.skill.plusPoints / ( crd.skill.isPaired ? 2 : 1 );
		return qty;
	}
	// empty fatty card or null if there not
	public LbFeed emptyFat()
	{
		for (Card crd: this)
		{
			if (crd.skill != null)
			if (crd.objPanel != null)
			if (crd.objPanel.lbFat != null)
			if (!crd.hasUnit)
			if (!crd.isDisabled)
			if (!crd.isOff)
			return crd.objPanel.lbFat;
		}
		return null;
	}
	// Does animal need to be feeded
	boolean isHungry()
	{
		if (needFood() > feed.size() && !states[SLEEPING]) return true;
		return false;
	}
	// Applying shelter skill
	void shelterAnimal()
	{
		states[SHELTERED] = true;
		drawStates(false);
		// The continent is set only if none is current yet.
		if (Desk.currentContinent == null) Desk.currentContinent = getContinent();
	}
	// Prepares Special Feed and Intellect skills and check useability
	boolean prepareIntForEat(Animal plant, Card iniCard)
	{
		if (plant == null) return true; // By default everybody can eat
		ignoredCard = null; // Reset choice
		ignoredCards.clear(); // Reset choices
		boolean specFeed = hasSkill("spcs"); // Does he has Special Feed for this plant
		canEatFromPlant(plant,true,true,2);
		// && binds before ||, so special feed always opens the choice. Intellect opens it only
		// when nothing was preselected.
		if (ignoredCard == null && isIntellectual() || specFeed)
		{
			// Select skills for ignoring
			Desk.clearReadyToChoose(true); // Turn all card to noActive for chooses
			Desk.checkSkills(true);
			Desk.chooseColor = null;
			Desk.crdChoosingIgnored = plant.get(0);
			int cntIgnored = 0;
			for (Card crd: plant)
			{
				if (!crd.isDisabled && !crd.isOff && crd.skill.canBeIgnored)
				{
					Desk.chosenColor2 = CLR_ACTRED;
					plant.get(0).chosen2 = true;
					plant.get(0).objPanel.drawPassiveBorder();
					crd.setReadyToChoose();
					cntIgnored++;
				}
			}
			Desk.crdChoosingIgnored = null;
			if (cntIgnored > 0)
			{
				Desk.iniChooseCard = (iniCard == null ? get(0) : iniCard);
				Desk.crdChoosingIgnored = plant.get(0);
				// Several cards may be chosen only with special feed and more than one candidate,
				// and an OK button ends that choice. Otherwise a single pick is made, with cancel
				// allowed.
				if (specFeed && cntIgnored > 1)
				{
					Desk.drawButtons(2); // Draw OK button
					Desk.btnOk.setEnabled(true);
					Desk.isMultiChoosingIgnored = true;
				}
				else
				{
					Card.enbCancel();	
					Desk.isMultiChoosingIgnored = false;
				}
				Util.printStatus(Evolution.messages.getString(specFeed ? "msIntel3" : "msIntel1"));
				return false;
			}
		}
		return true;
	}
	// execute feed for this animal
	void feedAnimal(Animal plant, boolean isRed, boolean noComm)
	{
		boolean fromPlant = (plant != null) && isRed;
		Desk.plantForComm = plant; // For communication
		Desk.anmlForComm = this; // For communication
		LbFeed lbf = getFirstEmptyFeed();
		// Need to be fed by red immediately
		if (lbf == null && isRed) 
		{
			feed.remove(0);
			feed.add(0,true);
			drawAll();
		}
		if (lbf == null) return;
		if (lbf.isFat)
			// If image was added to fat card
			lbf.crd.hasUnit = true;
		else
			// If image was added to anymal panel
			feed.add(isRed);
		Desk.currentContinent = getContinent();
		if (isRed) plantAteFrom = plant; // If animal ate from plant
		// ofc acts only on red food from a plant, unless the player chose to ignore it.
		boolean strikedByOfc = fromPlant && plant.hasSkill("ofc") && !ignore("ofc");
		if (!lbf.isFat)
		{
			if (!isHungry() && !strikedByOfc) // If animal is fed
				// Reproduction skill applyed
				newBorn();
		}
		if (fromPlant)
		{
			if (ignoredCard != null)
			{
				if (ignoredCard.skill != null)
				{
					int nmbInt = nmbSkill("int",true,true);
					if (nmbInt != 0)
					{
						get(nmbInt).used = true;
						get(nmbInt).setEnabled(false);
					}
					if (forceIntel) forceIntel = false;
				}
			}
		}
		// Hunger of trematoda partners is captured before all skills go off, so partners whose
		// need dropped can give birth.
		if (strikedByOfc) // Plant skill ofc turns off all skills of animal
		{
			ArrayList<Animal> tremaAnimals = memTrematodaConnected(false);
			allOff(false);
			checkTrematodaConnected(tremaAnimals);
		}
		if (!noComm && fromPlant && plant.hasSkill("hny"))
		{
			drawAll();
			// When the honey choice starts, afterFeedAnimal is not run here.
			if (Desk.prepareHny()) return;
		}
		if (!noComm) afterFeedAnimal(isRed);
		drawAll();
	}
	public void feedAnimal(boolean isRed)
	{
		feedAnimal(isRed, false);
	}
	public void feedAnimal(boolean isRed, boolean noComm)
	{
		feedAnimal(null, isRed, noComm);
	}
	public void feedAnimal(Animal plant)
	{
		feedAnimal(plant,true,false);
	}
	public boolean ignore(String skillID)
	{
		boolean ignored = false;
		for (Card crd: ignoredCards)
		{
			if (crd.skill.ID == skillID) ignored = true;
		}
		return ignored;
	}
	public String msgIgnored()
	{
		if (ignoredCards.isEmpty()) return "";
		String msg = ",";
		for (Card crd: ignoredCards)
		{
			msg += crd.toOpis() + "|";
		}
		return Util.myLeft(msg);
	}
	public void getIgnored(String ignoredList)
	{
		ignoredCards.clear();
		StringTokenizer st = new StringTokenizer(ignoredList,"|");
		while (st.hasMoreTokens())
		{
			ignoredCard = Card.fromOpis(st.nextToken());
			ignoredCards.add(ignoredCard);
		}
	}
	// Applies effects after eating
	void afterFeedAnimal(boolean isRed)
	{
		boolean fromPlant = (Desk.plantForComm != null) && isRed;
		if (canBlockBySymb()) Desk.checkStatuses(getContinent().defAnimals(getPlayer()), false);
		for (Card crd: this)
		{
			if (crd.isDisabled || crd.isOff) continue;
			if (crd.skill != null && (crd.skill.ID == "coop" || crd.skill.ID == "comm"))
			{
				// coop is never skipped here; comm is skipped when the food is not red.
				if ((crd.skill.ID == "coop") ? false : !isRed) continue;
				Animal anmPaired = crd.pairedAnimal;
				if (fromPlant && crd.skill.ID != "coop")
				{
					if (!Rules.letPutFoodOnAnimal(anmPaired, Desk.plantForComm, false, true, false))
					{
						continue;
					}
					crd.getPairedCard().actPlant = Desk.plantForComm;
				}
				else
				{
					if (!Rules.letPutFoodOnAnimal(anmPaired, getContinent(), false, true, false)) continue;
				}
				crd.getPairedCard().letAction = true; // Allows paired card to be clicked
			}
			
		}
	}
	// Applies red food to animal with all effects
	public boolean feedWithRed (Animal plant, boolean fromFile, boolean markAte, boolean noAmbush)
	{
		return feedWithRed( plant, fromFile, markAte, noAmbush, false, false, false, null);
	}
	/**
	 * With afterChooseIgnore the call resumes a feeding that prepareIntForEat deferred. The flags
	 * come back from the Desk.last_ fields saved below, and the rule checks are not repeated.
	 * fromFile replays a logged move and also skips the checks.
	 */
	public boolean feedWithRed (Animal plant, boolean fromFile, boolean markAte, boolean noAmbush, boolean fromFoodToken, boolean needLogs, boolean afterChooseIgnore, Card iniCard)
	{
		Skill preLogSkill = (iniCard == null ? null : iniCard.skill);
		if (afterChooseIgnore)
		{
			fromFile = Desk.last_fromFile;
			noAmbush = Desk.last_noAmbush;
			fromFoodToken = Desk.last_fromFoodToken;
			needLogs = Desk.last_needLogs;
		}
		Continent cnt = getContinent();
		boolean fromPlant = (plant != null);
		Food fd;
		if (fromFoodToken)
			fd = Food.activeToken;
		else
			if (fromPlant)
				fd = plant.freeFood(false);
			else
				fd = cnt.freeFood();
		if (!afterChooseIgnore)
		{
			if (!fromFile && !noAmbush && !fromFoodToken)
			{
				if (fd == null) return false;
				if (fromPlant)
				{
					if (!Rules.letPutFoodOnAnimal(this,plant)) return false;
				}
				else
				{
					if (!Rules.letPutFoodOnAnimal(this,cnt)) return false;
				}
			}
			if (markAte && Desk.currentPlayer == Player.myself) Desk.ate = true;
			if (Desk.currentPlayer == Player.myself)
			if (!prepareIntForEat(plant,iniCard)) 
			{
				// Saved so the resumed call after the player's choice sees the same flags.
				Desk.last_noAmbush = noAmbush;
				Desk.last_fromFoodToken = fromFoodToken;
				Desk.last_needLogs = needLogs;
				Desk.last_fromFile = fromFile;
				// The dragged token is hidden while the choice is pending, not removed.
				if (fromFoodToken) fd.setVisible(false);
				return false;
			}
		}
		if (needLogs &&
		!fromFile)
		{
			// Replay line: "Eat", animal address, plant index or -1, ambush flag 0/1, then the
			// ignored cards if any.
			Util.msgToFile("Eat,"+toOpis()+","+(plant != null ? getContinent().defAnimals(Player.plants).indexOf(plant) : -1) + "," + (noAmbush ? 1 : 0) + msgIgnored());
		}
		if (preLogSkill != null) Desk.preLog = stlogHmt(preLogSkill,plant);
		boolean justStartedAmbush = false;
		// When an ambush starts, no food is given. A dragged token is animated back and no eat is
		// logged.
		if (!noAmbush && Rules.startAmbush(this,plant))
		{
			justStartedAmbush = true;
			if (fromFoodToken)
			{
				if (Food.activeLbFeed != null) Food.activeLbFeed.drawBorder(false);
				fd.drawBorder(fd.borderColor);
				new AniMove(fd);
				fd.memActive(false);				
			}
		}
		else
		{
			if (fromFoodToken && Food.activeLbFeed != null) Food.activeLbFeed.drawBorder(false);
			feedAnimal(plant,true,fromFile);
			if (fd != null) fd.setVisible(false);
			// A plant with prot gives one extra non-red unit after the red one.
			if (fromPlant)
			if (plant.hasSkill("prot"))
			{
			feedAnimal(false); // Extra food from plant with skill prot
			}
			if (fromFoodToken)
			{
				get(0).objPanel.drawActive();
				Constants.lPane.remove(Food.activeToken);
			}
			else if (fromPlant)
			{
				plant.Foods.remove(fd);
				plant.drawFood();
			}
			else
			{
				Constants.lPane.remove(fd);
				cnt.Foods.remove(fd);
			}
		}
		if (needLogs && !justStartedAmbush) logEat(plant,true);
		if (Desk.last_curPlayer != null && !justStartedAmbush)
		{
			Player lastCurpPl = Desk.last_curPlayer;
			Desk.last_curPlayer = null;
			Desk.setCurrentPlayer(lastCurpPl, false, !noAmbush);
		}
		if (fromFoodToken)
		{
			Desk.checkSkills();
		}
		return true;
	}
	public boolean feedWithRed(Animal plant, boolean fromFile)
	{
		return feedWithRed(plant, fromFile, true, false);
	}
	// Applies green food to this animal with all effects
	public boolean feedWithGreen(Animal plant, boolean fromFile, boolean markAte)
	{		
		Continent cnt = getContinent();
		Food fd = plant.freeFood(true);
		if (!fromFile)
		{
			if (fd == null) return false;
			if (!Rules.letPutShelterOnAnimal(this,cnt,false)) return false;
		}
		if (markAte && Desk.currentPlayer == Player.myself) Desk.ate = true;
		shelterAnimal();
		fd.setVisible(false);
		plant.Foods.remove(fd);
		plant.drawFood();
		return true;
	}
	// Apply child birthing after eating
	// with reproduction skill
	public void newBorn()
	{
		if (!hasSkill("viv")) return;
		if (isStinged) return;
		Card crd = Card.TakeOne(true);
		Desk.drawPack();
		if (crd != null)
		{
			Animal newAnm = newAnimal(crd, new PosAnm(-1, getPlayer(), getContinent()));
			newAnm.feedAnimal(false);
			newAnm.drawAll(false, false, false);
		}
	}
	// Plant if only one appropriate for feeding
	// returns null if none or many
	public Animal onlyFeeder()
	{
		Animal onlyPlant = null;
		// Collect info about feeders
		Continent cnt = getContinent();
		for (Animal plant: cnt.defAnimals(Player.plants))
		{
			if (!canEatFromPlant(plant)) continue;
			if (onlyPlant != null)
				// If another plant already was appropriate
			{
				onlyPlant = null;
				break;
			}
			onlyPlant = plant;
		}
		return onlyPlant;
	}
	// All feeding plants added to ArrayList
	public ArrayList<Animal> allFeeders(boolean memIgnored)
	{
		ArrayList<Animal> plantList = new ArrayList<>();
		Continent cnt = getContinent();
		for (Animal plant: cnt.defAnimals(Player.plants))
		{
			if (canEatFromPlant(plant, false, false, (memIgnored ? 1 : 0)))
				plantList.add(plant);
		}
		if (plantList.size() == 0) plantList = null;
		return plantList;
	}
	// First plant appropriate for shelter
	public Animal onlyShelterer()
	{
		Animal onlyPlant = null;
		// Collect info about shelterer
		Continent cnt = getContinent();
		for (Animal plant: cnt.defAnimals(Player.plants))
		{
			if (canShelterFromPlant(plant))
			{
				onlyPlant = plant;
				break;
			}
		}
		return onlyPlant;
	}
	/**
	 * One icon per set state, left to right, placed below the feed cells. The bit string, for
	 * example "10010000" for sleeping and poisoned, skips the redraw when nothing changed.
	 */
	void drawStates(boolean drawAll)
	{
		if (isPlant) return;
		String newStates = "";
		for (int i=1; i<=NUMBEROFSTATES; ++i) newStates += (states[i-1] ? "1" : "0");
		if (newStates.equals(oldStates)) return;
		oldStates = newStates;
		get(0).eraseStates();
		int qt = 0;
		for (int i=1; i<=NUMBEROFSTATES; ++i)
		{
			if (!states[i-1]) continue;
			qt++;
			PnState pn = new PnState(i-1);
			int lft = PnState.margin * qt + PnState.WIDTH * (qt - 1);
			pn.setLocation(lft, LbFeed.margin*3 + LbFeed.width);
			get(0).objPanel.BackPanel1.add(pn);
			get(0).objPanel.BackPanel1.setComponentZOrder(pn, 1);
		}
		if (drawAll) drawAll();
	}
	/**
	 * REGENERATING survives the reset.
	 */
	public void clearStates()
	{
		for (int i=1; i<=NUMBEROFSTATES; ++i) if (i-1 != REGENERATING) states[i-1] = false;
	}
	public void drawPoisonedPlant()
	{
		get(0).objPanel.BackPanel1.koefLeft = 1.4;
		get(0).objPanel.BackPanel1.ImgLft.setSize((int)(SkillPanel.SZ_IMG_MICRO * get(0).objPanel.BackPanel1.koefLeft),
			SkillPanel.SZ_IMG_MICRO);
		get(0).objPanel.BackPanel1.ImgLft.setImage(Constants.pPath + "ядовитый огрызок.png");
		drawAll();
	}
	public boolean hasSkill(String idf, boolean letBeDisabled, boolean letBeOff)
	{
		if (nmbSkill(idf,letBeDisabled, letBeOff) > 0) return true;
		return false;
	}
	public boolean hasSkill(String idf)
	{
		if (nmbSkill(idf,false, false) > 0) return true;
		return false;
	}
	/**
	 * Scans from index 1, so 0 is free to mean "not found" and the main card never matches.
	 * Returns the first matching card.
	 */
	public int nmbSkill(String idf, boolean letBeDisabled, boolean letBeOff)
	{
		for (Card crd: subList(1,size()))
		{
			if (crd.skill.ID == idf && (!crd.isDisabled || letBeDisabled) && (!crd.isOff || letBeOff))
				return indexOf(crd);
		}
		return 0;
	}
	/**
	 * The skill works unless the predator chose to ignore exactly this card.
	 */
	public static boolean workSkill(Animal predator, Animal victim, String cSkill)
	{
		int nmb = victim.nmbSkill(cSkill, false, false);
		if (nmb == 0) return false; // Skill not exist
		if (predator.ignoredCard == null) return true; // No ability to ignore
		return !(victim.get(nmb).equals(predator.ignoredCard));
	}
	// Next not-paired card or 0
	public int nextNotPaired(int idx)
	{
		for (int i=idx+1; i<size(); ++i)
		{
			if (!get(i).skill.isPaired)
			{
				return i;
			}
		}
		return 0;
	}
	// Create new animal or plant from card to position
	public static Animal newAnimal(Card crd, PosAnm ps, boolean forcePlant)
	{
		Animal anm = new Animal();
		anm.isPlant = crd.skill1.isPlant || forcePlant;
		if (anm.isPlant) crd.skill = crd.skill1;
		anm.add(crd);
		if (ps.idx < 0 || ps.idx > (ps.cnt.defAnimals(ps.pl).size()))
			ps.idx = ps.cnt.defAnimals(ps.pl).size();
		ps.cnt.defAnimals(ps.pl).add(ps.idx,anm);
		Desk.changeWidth();
		if (anm.isPlant) anm.addIniFood();
		drawAnimals(false);
		return anm;
	}
	public static Animal newAnimal(Card crd, PosAnm ps)
	{
		return newAnimal(crd, ps, false);
	}
	
	public void removeFoodListeners()
	{
		for (Food fd: Foods)
		{
			fd.removeListeners();
		}
	}
	public void addFoodListeners()
	{
		for (Food fd: Foods)
		{
			fd.addListeners();
		}
	}
	/**
	 * A card whose skill1 is fictive takes its starting food from the ocean's default.
	 */
	public void addIniFood()
	{
		int qFood = get(0).skill1.isFictive ? Desk.OCN.defFood() : get(0).skill1.iniFood;
		addFood(qFood);
	}
	// Adding food tokens to plants
	public void addFood(int qFood, boolean reDraw)
	{
		removeFood();
		for (int i=1; i<=qFood; ++i) Foods.add(new Food());
		int qtyS = iniShelters();
		for (int i=1; i<=qtyS; ++i) Foods.add(new Food(false, true));
		if (reDraw) drawFood();
	}
	// Adding food tokens to plants
	public void addFood(int qFood)
	{
		addFood(qFood, false);
	}
	// Remove all food tokens
	public void removeFood()
	{
		while (Foods.size() > 0)
		{
			Food fd = Foods.remove(0);
			get(0).objPanel.BackPanel1.foodPanel.remove(fd);
		}
	}
	// Change quantity of food
	public void plusFood(int q)
	{
		if (q == 0) return;
		int oldFood = qFood();
		int newFood = oldFood + q;
		int mx = get(0).skill.mxFood; 
		if (mx > 0) newFood = Math.min(newFood,mx);
		if (q > 0)
		{
			int qAdd = newFood - oldFood; 
			for (int i=1; i<=qAdd; ++i) Foods.add(0,new Food());
		}
		else
		{
			int qMns = oldFood - newFood; 
			for (int i=1; i<=qMns; ++i) {Foods.get(0).setVisible(false);Foods.remove(0);}
		}
		drawFood();
	}
	/**
	 * Lays tokens out in rows. It tries one row, then two, and keeps the first count whose token
	 * width reaches MAXWIDTH_PLANT. Width is floor(wdc / (q*1.2 - 0.2)), so q tokens plus q-1 gaps
	 * of 0.2 of a token fill the panel. For example, 5 tokens in a 100-pixel panel on one row give
	 * q=5 and w=floor(100/5.8)=17.
	 */
	public void drawFood()
	{
		int qTkn = Foods.size();
		if (qTkn <= 0) return;
		JPanel foodPanel = get(0).objPanel.BackPanel1.foodPanel;
		int wdc = foodPanel.getWidth();
		int hdc = foodPanel.getHeight();
		int mxRows = 2;
		int qtRows = 0;
		int q = 0;
		int w = 0; // width of one food token
		int i;
		int mrgX = 0;
		double kf = 0.2; // koefficient of space between food tokens
		for (i=1; i<=mxRows; ++i) // number of strings
		{
			qtRows = i;
			q = (int)Math.ceil((double)qTkn / qtRows);
			w = (int)Math.floor((double)wdc / (q * (1 + kf) - kf));
			if (w >= Food.MAXWIDTH_PLANT) break;
		}
		w = Math.min(w, Food.MAXWIDTH_PLANT);
		int btw = (int)Math.floor(w * kf); // Space between tokens
		
		
		// Below MINWIDTH the width is fixed instead, and the row count grows to at most 3. Here
		// mrgX is still 0, so the whole panel width is used.
		if (w < Food.MINWIDTH)
		{
			w = Food.MINWIDTH;
			btw = (int)Math.floor(w * kf); // Space between tokens
			qtRows = Math.min(3, (int)Math.ceil((double)qTkn * (w+btw)/(wdc - mrgX * 3)));
			q = Math.max(1, (wdc - mrgX * 2)/(w+btw));
		}
		
		int qtyInRow = q;
		int curX = 0;
		int mrgY = (hdc - (w * qtRows + btw * (qtRows - 1)))/2;
		// bgY starts one row above the first row, because the first token always opens a row and
		// moves it down.
		int bgY = mrgY - (w + btw);
		int cntLeft = qTkn;
		int qL = 0;
		// cnt starts at qtyInRow so the first token makes cnt exceed it and start row one. Once
		// qtRows rows are open, further tokens keep extending the last row.
		int cnt = qtyInRow, cntRows = 0;
		for (Food fd: Foods)
		{
			//Draw tokens
			foodPanel.add(fd);
			cnt++;
			if (cnt > qtyInRow && cntRows < qtRows)
			{
				cntRows++;
				cnt = 1;
				qL = Math.min(cntLeft,qtyInRow);
				// Each row is centred on its own token count. For example, a last row holding 2 of
				// 5 tokens is centred on 2.
				mrgX = (wdc - (w * qL + btw * (qL - 1)))/2;
				curX = mrgX;
				bgY += w + btw;
			}
			cntLeft--;
			fd.setSize(w,w);
			fd.setLocation(curX,bgY);
			fd.setVisible(true);
			curX += w + btw;
		}
	}
	// Default new food place for moving by mouse
	public Point defNewFoodPlace()
	{
		Point corner = place();
		int bgY = corner.y + get(0).objPanel.BackPanel1.getLocation().y + get(0).objPanel.BackPanel1.backFood.getLocation().y +
		get(0).objPanel.BackPanel1.foodPanel.getLocation().y + get(0).objPanel.BackPanel1.foodPanel.getHeight()/2;
		int bgX = corner.x + get(0).objPanel.BackPanel1.getLocation().x + get(0).objPanel.BackPanel1.backFood.getLocation().x +
		get(0).objPanel.BackPanel1.foodPanel.getLocation().x + get(0).objPanel.BackPanel1.foodPanel.getWidth()/2;
		return new Point(bgX, bgY);		
	}
	// How many initialy shelter
	public int iniShelters()
	{
		if (!isPlant) return 0;
		int qty = 0;
		for (Card crd: this)
			qty += (crd.skill == null ? crd.skill1.qtyShelters : crd.skill.qtyShelters);
		return qty;
	}
	// How much food
	public int qFood()
	{
		int qty = 0;
		for (Food fd: Foods)
			qty += (fd.isShelter ? 0 : 1);
		return qty;
	}
	// Has food
	public boolean hasFood()
	{
		if (Foods.size() != 0) return true;
		return false;
	}
	// Free from occupied food token
	public Food freeFood(boolean shelter)
	{
		if (Foods.size() == 0) return null;
		Food fd = null;
		if (shelter)
		{
			fd = Foods.get(Foods.size()-1);
			if (!fd.isShelter) return null;
		}
		else
		{
			fd = Foods.get(0);
			if (fd.isShelter) return null;
		}
		return fd;
	}
	// Can animal eat from this plant
	// if ignoreRestOnPlant then free food
	// on the plant is not checked
	public boolean canEatFromPlant(Animal plant, boolean ignoreRestOnPlant, boolean ignoreFoodState, int rememberIgnored)
	{
		if (getFirstEmptyFeed() == null) return false;
		// if has no-food status
		if (!ignoreFoodState && states[NOFOOD]) return false;
		// may has not free food
		if (!ignoreRestOnPlant && plant.freeFood(false) == null) return false;
		// can not eat from plant on other continent
		if (plant.getContinent() != getContinent()) return false;
		// ocean plant feeds anyone
		if (plant.getContinent() == Desk.OCN)
		{
			return true;
		}
		if (rememberIgnored == 1) plant.autoIgnoredCards.clear();
		if (rememberIgnored == 2) ignoredCards.clear();
		int nmbSpec = nmbSkill("spcs",false,false);
		Animal letPlant = null;
		if (nmbSpec != 0) letPlant = get(nmbSpec).specPlant;
		// Special feed allows only for special plant
		if (letPlant != null && plant != letPlant)
			return false;
		// Animal with this skill eats only from plants with predFood
		if (hasSkill("pred",true,false))
		{
			boolean hasPredFood = false;
			for (Card crd: plant)
			{
				if (crd.skill.predFood)
				{
					hasPredFood = true;
					break;
				}
			}
			if (!hasPredFood) return false;
		}
		ArrayList<String> ignoredSkills = new ArrayList<String>(); // Skills can be ignored by Intellectual
		int qtyDefs = 0;
		// Aquatic plant feeds only swimming animals
		if (plant.hasSkill("aqua") && !hasSkill("swim"))
		{
			qtyDefs++;
			ignoredSkills.add("aqua");
		}
		// Tree feeds only big or flying animals
		if (plant.hasSkill("tree") && !hasSkill("big") && !hasSkill("fly"))
		{
			qtyDefs++;
			ignoredSkills.add("tree");
		}
		// Root plant feeds only burrowing animals
		if (plant.hasSkill("root") && !hasSkill("burr"))
		{
			qtyDefs++;
			ignoredSkills.add("root");
		}
		// Intellect can pass a plant only when exactly one of its restricting skills applies. A
		// special-feed link to this plant passes any number of them.
		boolean letUseIntel = (qtyDefs == 1 && isIntellectual()) || letPlant != null;
		Card defCard = null;
		// Only one appropriate skill for intellect
		if (qtyDefs > 0 && letUseIntel)
		{
			for (String stID: ignoredSkills)
			{
				int idx = plant.nmbSkill(stID, false, false);
				if (idx > 0)
				{
					defCard = plant.get(idx);
					if (rememberIgnored == 1)
					{
						plant.autoIgnored = defCard;
						plant.autoIgnoredCards.add(defCard);
					}
					if (rememberIgnored == 2)
					{
						ignoredCard = defCard;
						ignoredCards.add(defCard);
					}							
				}
			}
		}
		// With no restricting skill, or with one that can be ignored, the animal may eat.
		if (qtyDefs == 0 || letUseIntel)
			return true;
		return false;
	}
	public boolean canEatFromPlant(Animal plant, boolean ignoreRestOnPlant, boolean ignoreFoodState)
	{
		return canEatFromPlant(plant, ignoreRestOnPlant, ignoreFoodState, 0);
	}
	public boolean canEatFromPlant(Animal plant, boolean ignoreRestOnPlant)
	{
		return canEatFromPlant(plant, ignoreRestOnPlant, false);
	}
	public boolean canEatFromPlant(Animal plant)
	{
		return canEatFromPlant(plant, false);
	}
	// can be sheltered from this plant
	public boolean canShelterFromPlant(Animal plant)
	{
		boolean letPut = Rules.letPutShelterOnAnimal(this, plant.getContinent(), false);
		if (letPut && plant.freeFood(true) == null) letPut = false;
		return letPut;
	}
	// Is any plant from that animal can eat from
	public boolean canAnyoneFeedAnimal()
	{
		// Collect info about feeders
		Continent cnt = getContinent();
		for (Animal plant: cnt.defAnimals(Player.plants))
			if (canEatFromPlant(plant)) return true;
		return false;
	}
	static void logSort(Player plDidIt, PosAnm dst, int srcIdx)
	{
		Util.printLog(plDidIt.pastPlayer() + " " +  Evolution.messages.getString("lgSort1") + " "
			+ (dst.pl == Player.plants ? Evolution.messages.getString("lgPlant") : Evolution.messages.getString("lgAnm"))
			+ " " + Evolution.messages.getString("lgSort2") + " "
			+ Util.ordSuffix(srcIdx+1, 2, "rd") + " " + Evolution.messages.getString("lgTo") + " "
			+ Util.ordSuffix(dst.idx+1, 2, "vn") + " " + Evolution.messages.getString("lgVnPos") + dst.cnt.inContinent() + ".");
	}
	// Log of eating
	void logEat(Animal plant, boolean needEndChoice)
	{
		if (Desk.ambushVictim != null) return;
		if (getContinent() == null) return;
		if (eatLoged) return; // Allow only once
		if (needEndChoice) Card.endChoice();
		eatLoged = true;
		boolean fromPlant = plant != null;
		String ms = getPlayer().pastPlayer() + " " + Evolution.messages.getString("lgEat1") + " "
			+ Util.ordSuffix(getIdx()+1, 3, "vn") + " " + Evolution.messages.getString("lgAnm")
			+ getContinent().inContinent() + " ";
		if (!fromPlant)
			ms += Evolution.messages.getString("lgEat2");
		else if (getContinent() == Desk.OCN)
			ms += Evolution.messages.getString("lgEat3") + " " + Evolution.messages.getString("lgEat4");
		else
			ms += Evolution.messages.getString("lgEat3") + " " + Util.ordSuffix(plant.getIdx()+1, 3, "pr") + " "
				+ Evolution.messages.getString("lgPlantPr") + " (" + plant.get(0).skill.getUpperName() + ")";
		if (fromPlant)
		{
			ms += stlogIntel();
			ignoredCard = null;
			ignoredCards.clear();
		}
		ms += ".";
		Util.printLog(ms, getPlayer() != Player.myself, false);
	}
	// Log of eating
	void logEat(Animal plant)
	{
		logEat(plant, false);
	}
	// Log of sheltering
	void logShelter(Animal plant)
	{
		String ms = getPlayer().pastPlayer() + " " + Evolution.messages.getString("lgShelter1") + " "
			+ Util.ordSuffix(getIdx()+1, 3, "dt") + " " + Evolution.messages.getString("lgAnmDt")
			+ getContinent().inContinent() + " ";		
		ms += Evolution.messages.getString("lgShelter2") + " " + Util.ordSuffix(plant.getIdx()+1, 3, "pr") + " "
				+ Evolution.messages.getString("lgPlantPr") + " (" + plant.get(0).skill.getUpperName() + ")" + ".";
		Util.printLog(ms, getPlayer() != Player.myself, false);
	}
	void logParp(Player pl)
	{
		String ms = pl.pastPlayer() + " " + Evolution.messages.getString("lgParp") + " "
			+ Util.ordSuffix(getIdx()+1, 3, "vn") + " " + Evolution.messages.getString("lgPlant")
			+ " (" + Evolution.messages.getString("par").toUpperCase() + ")" + getContinent().inContinent() + ".";
		Util.printLog(ms, getPlayer() != Player.myself, false);
	}
	String stlogHmt(Skill skl, Animal plant)
	{
		String logMessage = getPlayer().pastPlayer() + " " + skl.vinSkill("lgUseSkl") + " "
			+ Util.ordSuffix(getIdx()+1, 3, "rd") + " " + Evolution.messages.getString("lgAnmRd")
			+ getContinent().inContinent();
		if (plant != null)
			logMessage += " " + Evolution.messages.getString("lgEat3") + " "
				+ Util.ordSuffix(plant.getIdx()+1, 3, "pr") + " "
				+ Evolution.messages.getString("lgPlantPr") + " ("
				+ plant.get(0).skill.getUpperName() + ")";
		logMessage += stlogIntel()+".";
		return logMessage;

	}
	String stlogIntel()
	{
		String ms = "";
		if (ignoredCards.isEmpty()) return ms;
		String stSkills = "";
		for (Card crd: ignoredCards)
			stSkills += crd.skill.getUpperName() + ", ";
		Object mesArg[] = {Util.myLeft(stSkills, 2)};
		ms += new MessageFormat((ignoredCards.size() > 1 ? Evolution.messages.getString("lgIntel2") :
			Evolution.messages.getString("lgIntel"))).format(mesArg);
		return ms;
	}
	boolean canBlockBySymb()
	{
		for (Card crd: this.subList(1, size()))
			if (crd.protectBySymb()) return true;
		return false;
	}
	boolean isBlockedBySymb()
	{
		for (Card crd: this.subList(1, size()))
			if (crd.blockFeedBySymb()) return true;
		return false;
	}
	int qtyProtectedBySymb()
	{
		int qty = 0;
		for (Card crd: this.subList(1, size()))
			if (crd.protectedBySymb()) qty++;
		return qty;		
	}
	int qtyOfSkills()
	{
		int qty = 0;
		for (Card crd: this.subList(1, size()))
			if (!crd.isOff) qty++;
		return qty;		
	}
	/**
	 * neop goes right after the main card; every other card is appended.
	 */
	void addCard(Card crd, boolean noDraw)
	{
		add(crd.skill.ID == "neop" ? 1 : size(), crd);
		if (!noDraw) drawAll();
	}
	void addCard(Card crd)
	{
		addCard(crd, false);
	}
	/**
	 * A parasite plant becomes its own plant. It is placed right after the host when the host has
	 * no paired cards, otherwise at the end. It reuses the host's symbiont number, so one number
	 * links both, or it takes a new one.
	 */
	void addSkill(Card crd, boolean fromFile, boolean noLog)
	{
		PosAnm ps = getPosAnm();
		if (crd.skill.ID == "parp")
		// Adding parasit plant
		{
			int idx = (qtyPaired == 0 ? getIdx() + 1 : -1);
			Animal newPlant = newAnimal(crd, new PosAnm(idx, getPlayer(), getContinent()), true);
			newPlant.hostPlant = this;
			slavePlant = newPlant;
			newPlant.nmbrParp = (newPlant.hostPlant.nmbrSpec != 0 ? newPlant.hostPlant.nmbrSpec : ++Desk.qtyParps);
			drawAll();
			newPlant.drawAll();
		}
		else
		{
			if (crd.skill.isPaired)
			{
				crd.isFisPaired = true;
				crd.isFirstPaired = true;
				Desk.isJustFisPairedChanged = (qtyPaired == 0 ? (isPlant ? 3 : 1) : 2);
			}
			addCard(crd, fromFile);
			if (crd.skill.isPaired)
			{
				Card dblCard = null;
				try {
					dblCard = crd.clone();
				} catch (CloneNotSupportedException e) {e.printStackTrace();}
				dblCard.pairedAnimal = this;
				dblCard.isFirstPaired = false;
				// A paired skill always links to the next animal in the list, which gets the
				// cloned half.
				Animal anm2 = ps.getAnms().get(ps.idx + 1);
				crd.pairedAnimal = anm2;
				anm2.add(dblCard);
				anm2.drawFeed();
				anm2.delAnglerStatus();
			}
		}
		if (crd.skill.qtyShelters != 0)
		{
			// Rebuilding with the same food count adds the new shelters.
			addFood(qFood());
			drawFood();
		}
		if (crd.skill.ID == "edf")
			if (ps.cnt == Desk.OCN)
				putOceanFood();
		String msAnml;
		if (Desk.currentPlayer == pl) msAnml = Evolution.messages.getString("lgAnm");
		else
		{
			Object mesArg[] = {pl.getProperName()};
			msAnml = new MessageFormat(Evolution.messages.getString(isPlant ? "lgPlant" : "lgWhosAnml")).format(mesArg);
			if (isPlant) msAnml += " (" + get(0).toString() + ")";
		}
		String lgMes = Desk.currentPlayer.pastPlayer() + " " +  crd.skill.vinSkill("lgNewSkl") + " "
			+ Util.ordSuffix(ps.idx+1, 3, "vn") + (crd.skill.isPaired ? " " + Evolution.messages.getString("lgAnd")
			+ " " + Util.ordSuffix(ps.idx+2, 3, "vn") : "") + " " + msAnml + ps.cnt.inContinent() + ".";

		// Immortality throws trem, par and neop. neop is thrown only after all cards are turned
		// back on.
		if (crd.skill.ID == "imm") lgMes += throwPurple();
		if (crd.skill.ID == "swim" && Rules.withContinents)
		// Migration to OCN
		{
			migrate(Desk.OCN, true);
			if (hasSkill("edf")) putOceanFood();
			lgMes += " " + Evolution.messages.getString("lgMigrS") + " " + Evolution.messages.getString("OCN") + ".";
		}
		else
			delAnglerStatus();
		if (!noLog) Util.printLog(lgMes);
	}
	// Throw animal purple cards because of Immortality
	String throwPurple()
	{
		int cntThrown = 0;
		String thrownTraits = "";
		Card msAnm[] = new Card[size()];
		msAnm = toArray(msAnm);
		for (Card onecrd: msAnm)
		{
			if (indexOf(onecrd) != 0)
			{
				if (onecrd.skill.ID == "trem" || onecrd.skill.ID == "par" || onecrd.skill.ID == "neop")
				{
					if (onecrd.skill.ID == "neop") allOn();
					cntThrown++;
					thrownTraits += onecrd.skill.getUpperName() + ", ";
					throwCard(onecrd, true);
				}
			}
		}
		drawAll();
		String ms = "";
		if (cntThrown > 0)
		{
			Object mesArg[] = {Util.myLeft(thrownTraits, 2)};
			ms = " " + new MessageFormat((cntThrown == 1 ? Evolution.messages.getString("lgThrow1") : 
				Evolution.messages.getString("lgThrow2"))).format(mesArg);
		}
		return ms;
	}
	// Add special eat to plant
	void addPlantSpec(Animal plant)
	{
		if (plant.nmbrSpec == 0)
			plant.nmbrSpec = (plant.slavePlant != null ? plant.slavePlant.nmbrParp : ++Desk.qtyParps);
		Card specCard = get(nmbSkill("spcs",true,true));
		specCard.specPlant = plant;
		plant.drawAll();
		drawAll();
		String lgMes = Desk.currentPlayer.pastPlayer() + " " +  specCard.skill.vinSkill("lgNewSkl") + " "
			+ Util.ordSuffix(getIdx()+1, 3, "vn") + " " + Evolution.messages.getString("lgAnm")
			+ getContinent().inContinent();
		lgMes += " " + Evolution.messages.getString("lgNewSpc") + " "
			+ Util.ordSuffix(plant.getIdx()+1, 3, "pr") + " "
			+ Evolution.messages.getString("lgPlantTv") + " (" + plant.get(0).skill.getUpperName() + ")" + ".";
		Util.printLog(lgMes);
	}
	// After adding edf put food token to OCN
	static void putOceanFood()
	{
		if (Rules.withPlants && Rules.withContinents)
		{
			Animal crl = Desk.OCN.defAnimals(Player.plants).get(0);
			crl.addIniFood();
			crl.drawFood();
		}
	}
	// Delete angler state of animal
	void delAnglerStatus()
	{
		if (states[ISANGLER])
		{
			states[ISANGLER] = false;
			drawStates(true);
		}
	}
	/**
	 * The angler state is shown only on own animals that consist of the angler card alone.
	 */
	void setAnglerStatus()
	{
		if (getPlayer() == Player.myself)
		if (isAngler())
		{
			states[ISANGLER] = true;
			drawStates(false);
		}
	}
	// Add paired skills that not belongs to pack
	static void addAltPair (Animal anm1, Animal anm2, Card crd)
	{
		crd.pairedAnimal = anm2;
		crd.isFirstPaired = true;
		crd.nmbrPaired = ++anm1.getPlayer().qtyAltPaired;
		anm1.add(crd);
		Card dblCard = null;
		try
		{
			dblCard = crd.clone();
		} catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		dblCard.pairedAnimal = anm1;
		dblCard.isFirstPaired = false;
		dblCard.notFromPack = true;
		CardPanel dblPanel = new CardPanel(dblCard, DrawType.HAND);
		dblCard.objPanel = dblPanel;
		dblPanel.objCard = dblCard;
		anm2.add(dblCard);
		dblPanel.is2Skills = crd.objPanel.is2Skills;
		dblPanel.isLike1Skill = crd.objPanel.isLike1Skill;
		dblPanel.passiveBorderColor = crd.objPanel.passiveBorderColor;
		dblPanel.clrBord = crd.objPanel.clrBord;
		dblPanel.setSkill(dblCard.skill == dblCard.skill2, DrawType.FULL);
		dblPanel.setLocation(crd.objPanel.getLocation());
		dblPanel.setVisible(true);
		Constants.lPane.add(dblPanel);
		dblPanel.goLayer(0);
		anm1.delAnglerStatus();
		anm2.delAnglerStatus();
		
		String msAnml;
		if (Desk.currentPlayer == anm1.getPlayer()) msAnml = Evolution.messages.getString("lgAnm");
		else
		{
			Object mesArg[] = {anm1.getPlayer().getProperName()};
			msAnml = new MessageFormat(Evolution.messages.getString(anm1.isPlant ? "lgPlant" : "lgWhosAnml")).format(mesArg);
		}
		Util.printLog(Desk.currentPlayer.pastPlayer() + " " +  crd.skill.vinSkill("lgNewSkl") + " "
			+ Util.ordSuffix(anm1.getIdx()+1, 3, "vn")
			+ " " + Evolution.messages.getString("lgAnd")
			+ " " + Util.ordSuffix(anm2.getIdx()+1, 3, "vn") + " " + msAnml + anm1.getContinent().inContinent() + ".");
		new AniMove(crd, anm1);
		new AniMove(dblCard, anm2);
		Desk.nextPlayer();
	}
	// Returns the address of animal as text
	String toOpis(String zn)
	{
		PosAnm ps = getPosAnm();
		return ""+Player.Players.indexOf(ps.pl)+zn+Desk.Continents.indexOf(ps.cnt)+zn+ps.idx;		
	}
	String toOpis()
	{
		return toOpis(",");
	}
	// return animal from opis
	public static Animal fromOpis(String ops)
	{
		if (ops.equals("null")) return null;
		StringTokenizer op = new StringTokenizer(ops,";");
		Player pl = Player.Players.get(Integer.parseInt(op.nextToken()));
		Continent cnt = Desk.Continents.get(Integer.parseInt(op.nextToken()));
		int idx = Integer.parseInt(op.nextToken());
		return cnt.defAnimals(pl).get(idx);
	}
	boolean isAngler()
	{
		if (size() == 1)
		if (get(0).skill1.ID.equals("angl")) return true;
		return false;
	}
	boolean isIntellectual()
	{
		if (!hasSkill("int") && !forceIntel) return false;
		return true;
	}
	// Turns off all skills of animal
	// and main card too if offMainCard
	void allOff(boolean offMainCard)
	{
		for (Card crd: this.subList(1, size()))
		{
			crd.setOn(false);
		}
		if (offMainCard) get(0).setOn(false);
		drawFeed(); // Draw cells for feed
	}
	void allOn()
	{
		for (Card crd: this)
		{
			crd.setOn(true);
		}
	}
	void roar()
	{
		if (roared) return;
		roared = true;
		Util.playSound("attack");
	}
	/**
	 * Follows myc links until a pass adds no new plant. It iterates a copy because the list grows
	 * meanwhile. It is empty when this plant has no active myc.
	 */
	ArrayList<Animal> mycoNet()
	{
		ArrayList<Animal> mycPlants = new ArrayList<>();
		int n = nmbSkill("myc",false,false);
		if (n > 0)
		{
			mycPlants.add(this);
			int qtyPlants = 1;
			while (true)
			{
				// Collect all plants with Mycoryze to iterate
				ArrayList<Animal> tmpPlants = (ArrayList<Animal>)mycPlants.clone();
				for (Animal plant: tmpPlants)
				{
					for (Card crd: plant)
					{
						if (crd.skill.ID == "myc")
						{
							Animal anmp = crd.pairedAnimal;
							if (!mycPlants.contains(anmp))
							{
								mycPlants.add(anmp);
							}
						}
					}
				}
				if (mycPlants.size() == qtyPlants) break;
				qtyPlants = mycPlants.size();
			}
			
		}
		return mycPlants;
	}
}
