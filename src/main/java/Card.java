/*
 * Models one game card: its one or two printed skills, the skill it carries once placed on an
 * animal, its pairing with another animal, and flags that drive its panel and the choosing
 * process. export/imprt write and read key=value text, while toOpis/fromOpis locate a card on the
 * board by index for messages to other players. performAction runs a skill over several calls: the
 * first marks candidates and sets Desk.iniChooseCard, and a later one receives the clicked card.
 * Shared state lives in static Desk fields, so each choice ends in endChoice, and attacks and
 * migrations hand control between players through Util.msgToFile, finishAttack, okChoice and
 * finishMigration.
 */
import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Implementing EvolConstants lets colour constants such as CLR_ACTRED be used unqualified;
 * Cloneable is needed because clone calls Object.clone.
 */
public class Card implements Cloneable, EvolConstants{

	/**
	 * skill1 and skill2 are the printed skills (skill2 null for a one-skill card); skill is the
	 * one in play after placing, and export writes pairing and usage fields only when it is set.
	 */
	Skill skill1 = null, skill2 = null, skill = null;
	
	/**
	 * pairedAnimal is the other animal of a paired skill and drives getPairedCard, setEnabled and
	 * setOn; specPlant is saved by its nmbrSpec number.
	 */
	Animal pairedAnimal, specPlant;
	/**
	 * Receives the specPlant number read by imprt, because imprt resolves no Animal.
	 */
	int tempPlant;
	/**
	 * A card with isFisPaired set but isFirstPaired clear counts as fictive: it gets no panel, and
	 * its partner's panel is used in its place.
	 */
	boolean isFirstPaired, isFisPaired;
	/**
	 * Zero and non-zero values select different rules in protectedBySymb.
	 */
	int nmbrPaired = 0;
	/**
	 * isDisabled and isOff each disable the panel through drawEnabled; letAction is cleared and
	 * set by the scavenger logic in performAction and armScavanders.
	 */
	boolean isDisabled, isOff, hasUnit, letAction, old_letAction;
	/**
	 * The plant a "comm" action feeds from; performAction clears it once that action is done.
	 */
	Animal actPlant;
	
	/**
	 * chosen and readyToChoose are scanned across the whole board by finishAttack, defMigrOpis and
	 * makeMigration, so they must be cleared when a choice ends; noMarkUsed makes the next end of
	 * performAction skip marking the card used, once.
	 */
	boolean readyToAct, readyToChoose, chosen, chosen2, used, old_used, noMarkUsed;
	boolean forceNoUsed; // can be forced
	boolean passed, noActivate, notFromPack, hideAnt;
	boolean isReadyToShowInDiscard;
	/**
	 * Stays null for fictive cards, since makePanel returns null for them; drawEnabled checks for
	 * that.
	 */
	CardPanel objPanel;
	PosAnm LastPosition;
	
//	************************ CONSTRUCTORS **********************

	public Card(String id1, String id2) {//id2 = "" if no 2d skill
		
		// The Skill objects are taken from Constants.skills, so cards built from the same ids hold
		// the same references, which defCard relies on when it compares skills with ==.
		skill1 = Constants.skills.get(id1);

		// An empty id2 leaves skill2 null, which getCntSkills reads as a one-skill card.
		if (!id2.equals("")) {
			skill2 = Constants.skills.get(id2);
		}

	}
	
	public Card(String id1) {
		skill1 = Constants.skills.get(id1);
	}

	/**
	 * Leaves every field at its default; imprt fills the card in from text.
	 */
	public Card() {
		
	}
	
	/**
	 * A placed card shows only its active skill; otherwise both printed names are joined by " / ",
	 * the second left out when its name is the same reference as the first.
	 */
	public String toString () {
		
		if (skill != null) {return skill.getUpperName();}

		String st = "";

		if (skill1 != null) {st += skill1.getUpperName();}

		if (skill2 != null && skill1.getUpperName() != skill2.getUpperName()) {
			st += " / " + skill2.getUpperName();}

		return st;
	}

	/**
	 * Builds "key=value;" pairs: s1 and s2 for the printed skills, s for the active one, then
	 * pairing and usage flags only when set and ignoreAddRecvs is false. Example: a placed card
	 * with nmbrPaired 2 and used true ends with "nmbrPaired=2;used=true;". Unset flags are left
	 * out, and imprt's defaults restore them as false or zero.
	 */
	public String export(boolean ignoreAddRecvs) {
		String st = "";

		if (skill1 != null) {st += "s1=" + skill1.export() + ";";}
		if (skill2 != null) {st += "s2=" + skill2.export() + ";";}
		if (skill != null) {
			st += "s="+skill.export()+";";
			
			if (!ignoreAddRecvs) {
				
				if (isFirstPaired) {st += "isFirstPaired="+isFirstPaired+";";}
				if (isFisPaired) {st += "isFisPaired="+isFisPaired+";";}
				if (nmbrPaired != 0) {st += "nmbrPaired="+nmbrPaired+";";}
				if (hasUnit) {st += "hasUnit="+hasUnit+";";}
				if (used) {st += "used="+used+";";}
				if (notFromPack) {st += "notFromPack="+notFromPack+";";}
				// Saved as the plant's number; imprt reads it back into tempPlant, not into
				// specPlant.
				if (specPlant != null) {st += "specPlant="+specPlant.nmbrSpec+";";}
			}
		}

		return st;
	}
	
	public String export() {return export(false);}


	// import from string, not full, without animal
	
	public static Card imprt (String st) {
		Card crd = new Card();
		// Splitting on both '=' and ';' yields alternating key and value tokens, read in pairs by
		// the loop; a key with no value makes nextToken throw NoSuchElementException, and unknown
		// keys are read and ignored.
		StringTokenizer tz = new StringTokenizer (st, "=;");
		String key, val;
		
		while (tz.hasMoreTokens()) {
			key = tz.nextToken();
			val = tz.nextToken();
			
			if (key.equals("s1")) {
				crd.skill1 = Constants.skills.get(val);
			}
			else if (key.equals("s2")) {
				crd.skill2 = Constants.skills.get(val);
			}
			else if (key.equals("s")) {
				crd.skill = Constants.skills.get(val);
			}
			else if (key.equals("isFirstPaired")) {
				crd.isFirstPaired = val.equals("true");
			}
			else if (key.equals("isFisPaired")) {
				crd.isFisPaired = val.equals("true");
			}
			else if (key.equals("nmbrPaired")) {
				// A non-numeric value makes Integer.parseInt throw NumberFormatException.
				crd.nmbrPaired = Integer.parseInt(val);
			}
			else if (key.equals("hasUnit")) {
				crd.hasUnit = val.equals("true");
			}
			else if (key.equals("used")) {
				crd.used = val.equals("true");
			}
			else if (key.equals("notFromPack")) {
				crd.notFromPack = val.equals("true");
			}
			else if (key.equals("specPlant")) {
				crd.tempPlant = Integer.parseInt(val);
			}
			
		}
		
		return crd;
	}
	
	/**
	 * Matches by printed skills only, comparing references: returns the first card in _cards whose
	 * skill1 and skill2 are the same objects as those parsed from st, or null when none match.
	 * Active skill and flags in st play no part.
	 */
	public static Card defCard (String st, ArrayList<Card> _cards) {
		Card tmpCard = imprt(st);
		
		for (Card crd: _cards) {
			if (tmpCard.skill1 == crd.skill1 && tmpCard.skill2 == crd.skill2) {
				return crd;
			}
		}
		
		return null;
		
	}
	
	/**
	 * True only when the active skill is the second printed skill; false when no active skill was
	 * saved or it is the first one.
	 */
	public static boolean defF_Second (String st) {
		// from st - Card.imprt
		Card tmpCard = imprt(st);
		if (tmpCard.skill == null) {return false;}
		if (tmpCard.skill == tmpCard.skill2) {return true;} else {return false;}
	}

	
	/**
	 * Counts printed skills; skill1 is taken as present.
	 */
	public int getCntSkills () {
		if (skill2 == null) {return 1;}
		else {return 2;}
	}
	
	static Card TakeOne (boolean createPanel) {
		// takes the top card of Constants.cards
		// if createPanel, adds its panel to the desk
		// if no cards left, returns null
		if (Constants.cards.size() == 0) {return null;}
		// remove(0) takes the top card and shrinks the deck, so repeated calls walk through the
		// pack in order.
		Card crd = Constants.cards.remove(0);
		if (createPanel) {
			crd.makePanel(DrawType.BACK);
		}
		return crd;
	}
	
	static Card TakeOne () {return TakeOne(false);}
	
	/**
	 * Makes a new plant card outside the pack from one of nine ids. The roll is used as 1-based: a
	 * result of 1 picks index 0 and 9 picks index 8.
	 */
	static Card takeOnePlant () {
		String[] msPlants = new String[]{"carn", "fung", "leg", "suc", "fru", "pern", "eph", "lia", "grs"};
		int rnd = Util.pseudoRandom(9) - 1;
		Card crd = new Card (msPlants[rnd]);
		crd.makePanel(DrawType.FULL);
		return crd;
	}
	
	static Card createCard (String cSkl1, String cSkl2, boolean noSkill) {
		// noSkill - card is drawn face down
		Card crd = new Card(cSkl1, cSkl2);
		// Marks the card as made here rather than taken from Constants.cards; export saves the
		// flag.
		crd.notFromPack = true;
		
		if (noSkill) {crd.makePanel(DrawType.BACK);}
		else {
			crd.makePanel(DrawType.HAND);
			crd.objPanel.setSkill(false, DrawType.HAND);
		}
		
		Constants.lPane.add(crd.objPanel);
		
		crd.objPanel.goLayer(0);
		
		return crd;
	}
	
	static Card createCard (String cSkl) {return createCard(cSkl, "", false);}
	
	/**
	 * True for the second half of a pair; such a card has no panel of its own.
	 */
	boolean isFictive () {
		if (isFisPaired && !isFirstPaired) {return true;}
		else {return false;}
	}
	
	/**
	 * Object.clone gives a shallow copy: skills, pairedAnimal and objPanel stay shared with the
	 * original, only primitive flags are independent.
	 */
	public Card clone () 
    throws CloneNotSupportedException {  
        Object obj = super.clone(); // Gimme just a copy...  
        return (Card)obj;  
    }

	
	/**
	 * Searches pairedAnimal for a card whose own pairedAnimal is this card's animal and whose
	 * active skill is the same object; the first match is returned. setEnabled, setOn and
	 * setReadyToChoose use it to keep both halves of a pair in step.
	 */
	Card getPairedCard () {
		// finds the card on pairedAnimal which is paired back to this card's animal with the same skill
		if (pairedAnimal == null) {return null;}
		Animal anm = Animal.findAnimal(this);
		for (Card crd: pairedAnimal) {
			if (crd.pairedAnimal == anm)
				if (crd.skill == this.skill)
				return crd;
		}
		return null;
	}
	

	/**
	 * Fictive cards get null, since their partner draws the pair; addToPanel decides whether the
	 * new panel is put on Constants.lPane.
	 */
	CardPanel makePanel (DrawType tp, boolean addToPanel) {
		
		if (isFictive()) {return null;}
		CardPanel crdpn = new CardPanel(this, tp);
		if (addToPanel) {Constants.lPane.add(crdpn);}
		return crdpn;
	}
	
	CardPanel makePanel (DrawType tp) {return makePanel(tp, true);}
	CardPanel makePanel () {return makePanel(DrawType.HAND, true);}
	
	/**
	 * Removes state markers from the first back panel, matched by class name "PnState".
	 * Class.getName returns the binary name, so only a top-level PnState in the default package
	 * matches.
	 */
	void eraseStates () {
		SkillPanel mainPanel = objPanel.BackPanel1;

		for (Component cmp: mainPanel.getComponents()) {
			if (cmp.getClass().getName().equals("PnState")) {
				mainPanel.remove(cmp);
			}
		}
		
	}
	
	/**
	 * Same match as eraseStates, but only hides the markers so showStates can bring them back.
	 */
	void hideStates () {
		SkillPanel mainPanel = objPanel.BackPanel1;
		for (Component cmp: mainPanel.getComponents()) {
			if (cmp.getClass().getName().equals("PnState")) {
				cmp.setVisible(false);
			}
		}
	}

	void showStates () {
		SkillPanel mainPanel = objPanel.BackPanel1;
		for (Component cmp: mainPanel.getComponents()) {
			if (cmp.getClass().getName().equals("PnState")) {
				cmp.setVisible(true);
			}
		}
	}

	/**
	 * The early return makes a repeated call with the same value do nothing; the partner card gets
	 * isDisabled set directly, not through setEnabled, so the update does not bounce back.
	 * Example: setEnabled(false) on an enabled paired card disables and redraws both cards.
	 */
	void setEnabled (boolean yes) {
		
		if (isDisabled == !yes) {return;}
		isDisabled = !yes; drawEnabled();
		
		if (pairedAnimal != null) {
			Card crd = getPairedCard();
			if (crd == null) {return;}
			
			crd.isDisabled = !yes; crd.drawEnabled();
			
		}
		
	}
	/**
	 * Like setEnabled but for isOff. When the partner's active skill has plusPoints above zero,
	 * the partner animal's food is redrawn as well. This card is redrawn last, after its partner.
	 */
	void setOn (boolean yes) {
		if (isOff == !yes) {return;}
		isOff = !yes;
		if (pairedAnimal != null) {
			Card crd = getPairedCard();
			if (crd != null) {
			
				crd.isOff = !yes; crd.drawEnabled();
				
				if (crd.skill != null) {
					if (crd.skill.plusPoints > 0) {pairedAnimal.drawFeed();}
				}
			}
			
		}	
		drawEnabled();
	}
	
	
	/**
	 * A panel is enabled only when the card is neither disabled nor off; without a panel nothing
	 * happens.
	 */
	void drawEnabled () {
		
		if (objPanel != null) {
			objPanel.BackPanel1.setEnabled(!(isDisabled || isOff));
		}
	}
	
	/**
	 * Turns the card into a shell food token: a new Food goes to index 0 of the continent's list
	 * with shellCard pointing back here, the continent's width is recomputed and the card's panel
	 * hidden. Food.activeToken is cleared first.
	 */
	void toShell (Continent cnt) { // for one, not for pair !
		Food.activeToken = null;
		cnt.Foods.add(0, new Food(true));
		cnt.Foods.get(0).shellCard = this;
		cnt.defVisibleWidth();
		objPanel.setVisible(false);
		
	}
	
	
	//#################### SKILL FUNCTIONS ###################
	
	boolean blockFeedBySymb () {
		// feeding is blocked while the protected symbiont partner is hungry
		if (protectedBySymb() && pairedAnimal.isHungry()) {return true;}
		else {return false;}
		
	}
	
	/**
	 * Disabled, off or unplaced cards never count. With nmbrPaired 0, "symbl" marks its non-first
	 * card as protected and "symbr" its first card; otherwise either ID marks only the non-first
	 * card. Example: a "symbr" card with isFirstPaired true and nmbrPaired 0 returns true.
	 */
	boolean protectedBySymb () {
		
		if (skill == null || isDisabled || isOff) {return false;}

		if (nmbrPaired == 0) {
			if ((skill.ID == "symbl" && !isFirstPaired) || (skill.ID == "symbr" && isFirstPaired)) {return true;}
			else {return false;}
		}
			
		else {
			if (!isFirstPaired && (skill.ID == "symbr" || skill.ID == "symbl")) {return true;}
			else {return false;}
		}
		
	}
	
	/**
	 * True for any active working card that is not the protected side, so for a symbiosis pair
	 * sharing one skill the two halves always give opposite answers; any other active skill also
	 * gives true.
	 */
	boolean protectBySymb () {
		// current card
		if (skill == null || isDisabled || isOff) {return false;}
		return !protectedBySymb();
	}
//	--------------------------------------------------------------------------
	
	
	Animal whoseMainCard (boolean ignorePlayer, boolean letPlants, boolean letCoralReef) {
		
		if (skill1.isFictive && !letCoralReef) {return null;}

		Animal anm = Animal.findAnimal(this);
		if (anm == null) {return null;}
		if (anm.get(0) == this
				&& (anm.getPlayer() == Player.myself
					|| anm.getPlayer() == Player.plants && letPlants
					|| Constants.isConstructor || ignorePlayer)) {return anm;}
		else {return null;}
		
	}
	
	/**
	 * The shorter forms default the missing flags to false.
	 */
	Animal whoseMainCard (boolean ignorePlayer, boolean letPlants) {return whoseMainCard(ignorePlayer, letPlants, false);}
	Animal whoseMainCard (boolean ignorePlayer) {return whoseMainCard(ignorePlayer, false);}
	Animal whoseMainCard () {return whoseMainCard(false);}
	
	
	// LETSKILL  LETSKILL  LETSKILL  LETSKILL  LETSKILL  LETSKILL  LETSKILL  LETSKILL  LETSKILL
	
	boolean letSkill (Skill skl) {
		// whether skl may be put next to this card's skill
		
		if (skill == skl && skl.ID != "fat") {return false;} // fat may be repeated
		// Skills that exclude each other are refused in both orders: pred with scav, spca with
		// spcb, and imm with par or neop. skill must be set, since every check reads skill.ID.
		if (skill.ID == "pred" && skl.ID == "scav") {return false;}
		if (skill.ID == "scav" && skl.ID == "pred") {return false;}
		
		if (skill.ID == "spca" && skl.ID == "spcb") {return false;}
		if (skill.ID == "spcb" && skl.ID == "spca") {return false;}
		
		if (skill.ID == "imm" && (skl.ID == "par" || skl.ID == "neop")) {return false;}
		
		return true;
	}
	
	/**
	 * A two-skill card may be played when either skill fits the animal; skill1 is tried first.
	 */
	boolean letPutOnAnimal (Animal anm) {
		Skill skl;
		skl = skill1;
		if (letPutDefSkillOnAnimal (skl, anm)) {return true;}
		skl = skill2;
		if (skl != null && letPutDefSkillOnAnimal (skl, anm)) {return true;}
		return false;
	}
	
	/**
	 * The player-level rule is checked first. An unpaired skill then needs only Rules.letSkillA on
	 * the animal's continent; a paired skill needs at least one of the player's animals there that
	 * Rules.letPair accepts, and false results when none does.
	 */
	static boolean letPutDefSkillOnAnimal (Skill skl, Animal anm) {
		
		if (!Rules.letPutSkillOnAnimal(skl, anm.getPlayer())) {return false;}
		
		if (!skl.isPaired) {
			return Rules.letSkillA(skl, anm, anm.getContinent());
		}
		else { // paired
			// all animals of the player on the continent
			for (Animal anm2: anm.getContinent().defAnimals(anm.getPlayer())) {
				if (Rules.letPair(skl, anm, anm2)) {return true;}
			}
		}
		
		return false;
		   
	}	
	
//	**********************  IMAGE *******************************************************************************	
	
	
	void setReadyToChoose (boolean markPaired) {
		// With markPaired a fictive card also marks its partner. The border is drawn on the
		// partner's panel for a fictive card, since it has none, and only when the panel is not
		// already actively bordered.
		readyToChoose = true;
		if (markPaired && isFictive()) {
			getPairedCard().readyToChoose = true;
		}
		CardPanel pnl = isFictive() ? getPairedCard().objPanel : this.objPanel;
		if (!pnl.activeBordered) {pnl.drawPassiveBorder();}
	}
	
	void setReadyToChoose () {setReadyToChoose(false);}
	
	/**
	 * Three outcomes: a "fly" card is only kept from activating; a "carn" or "parp" card adds its
	 * plant to pl.passedPlants once and, for the local player, greys its name; any other card
	 * becomes passed, used and disabled. The plant case reads pl, so it needs a non-null player.
	 */
	void makePassed (Player pl) {
		if (skill != null && skill.ID == "fly") {
			noActivate = true;
		}
		else if (skill != null && (skill.ID == "carn" || skill.ID == "parp")) {
			Animal plnt = whoseMainCard(true, true);
			if (!pl.passedPlants.contains(plnt)) {pl.passedPlants.add(plnt);}
			if (pl == Player.myself) {objPanel.BackPanel1.labName.setEnabled(false);}
			
		}
		else {
			passed = true; used = true; setEnabled(false); 
		}
	}
	
	void makePassed () {makePassed(null);}
	
	void performAction (){performAction(null, false, 0);}
	
	void performAction (Card choosedCard) {performAction(choosedCard, false, 0);}
	
	void performAction (boolean fromFile){performAction(null, fromFile, 0);}
	
	/**
	 * mode 0 is a fresh action; a non-zero mode means a choice the action waited for has been made
	 * (a defence, or a plant's ignored skills), and mode 2 also takes the angler from
	 * Desk.markedCard. fromFile replays an action received from another player, without choosing
	 * and without writing a message back.
	 */
	void performAction (Card choosedCard, boolean fromFile, int mode) {
		
		Animal anm = Animal.findAnimal(this);
		Animal angler = null;
		
		// choosing the ignored skills of a plant
		if (Desk.crdChoosingIgnored != null && Desk.crdChoosingIgnored.skill != null
				&& (Desk.crdChoosingIgnored.skill.isPlant || Desk.crdChoosingIgnored.skill.likePlant)) {
			
			// With no clicked card the choice was confirmed from the title, so the feeding animal
			// is that of Desk.iniChooseCard and Desk.crdChoosingIgnored stands as the clicked
			// card.
			boolean titlePerform = false;
			if (choosedCard == null) {titlePerform = true; anm = Animal.findAnimal(Desk.iniChooseCard);
				choosedCard = Desk.crdChoosingIgnored;}
			Animal plant = Animal.findAnimal(choosedCard);
			// In multi-choice each click only marks its card; the method returns while any card of
			// the plant is still choosable, then goes on as in mode 1 so all marked cards are
			// collected together.
			if (mode == 0 && Desk.isMultiChoosingIgnored) {

				choosedCard.chosen = true; choosedCard.readyToChoose = false; choosedCard.objPanel.drawPassiveBorder();
				
				// fictiveMove for mouseEntered-function
				Util.fictiveMouseMove();
				
				boolean remainsReadyToChoose = false;
				for (Card crd: plant) {
					if (crd.readyToChoose) {remainsReadyToChoose = true;}
				}
				if (remainsReadyToChoose) {return;}
				else {mode = 1;} // anything different from 0
			}
			
			if (mode != 0) {
				for (Card crd: plant) {
					if (crd.chosen) {anm.ignoredCard = crd; anm.ignoredCards.add(crd);
						crd.chosen = false; crd.objPanel.drawPassiveBorder();}
				}
			}
			else {
				// A click on any card other than Desk.crdChoosingIgnored, or a title confirm,
				// records that card as ignored; a plain click on crdChoosingIgnored records
				// nothing.
				if (choosedCard != Desk.crdChoosingIgnored || titlePerform) {anm.ignoredCard = choosedCard; anm.ignoredCards.add(choosedCard);}
				choosedCard.objPanel.drawPassiveBorder();
				
			}
			endChoice();
			Desk.crdChoosingIgnored = null;
			Desk.isMultiChoosingIgnored = false;
			// Feeding runs only now, once the ignored cards are known.
			anm.feedWithRed(plant, false, false, false, false, false, true, null);
			
			Card performCard;
			// Desk.last_stFrom names the skill whose feeding waited for this choice. For "hmt" and
			// "comm" that skill's card is found (this card, or by nmbSkill on the animal) and
			// re-entered with mode 1, so it skips its own feeding and only finishes.
			if (Desk.last_stFrom == null) {
				Desk.checkSkills();
			}
			else if (Desk.last_stFrom == "hmt" || Desk.last_stFrom == "comm") {
				performCard = this;
				if (performCard.skill == null || !performCard.skill.ID.equals(Desk.last_stFrom)
								|| anm.indexOf(performCard) < 0) {
					performCard = anm.get(anm.nmbSkill(Desk.last_stFrom, true, true));
				}
				performCard.performAction(choosedCard, Desk.last_fromFile, 1);
				if (Desk.last_stFrom == "comm") {
					Desk.checkSkills();
				}
			}
			else if (Desk.last_stFrom == "angl" || Desk.last_stFrom == "amb") {
				Desk.checkSkills();
			}
			// last_stFrom is kept while Desk.iniChooseCard shows another choice still open.
			if (Desk.iniChooseCard == null) {Desk.last_stFrom = null;}
			return;
		}
		
		
		// Status 3 is a feeding click: the clicked card's animal is fed from this card's animal.
		if (Desk.feedingStatus == 3) {
			endChoice();
			CardPanel.feedWithClick(choosedCard.whoseMainCard(true), whoseMainCard(true, false, true));
			return;
		}
		
		// A plant clicked while feeding is in progress: status 2 means shelter, any other non-zero
		// status feeds. shelter is read before endChoice because endChoice resets
		// Desk.feedingStatus to 0.
		if (skill != null && (skill.isPlant && Desk.feedingStatus != 0)) {
			
			boolean shelter = (Desk.feedingStatus == 2);
			endChoice();
			
			if (shelter) {
				CardPanel.shelterWithClick(whoseMainCard(true, false, true), choosedCard.whoseMainCard(true));
			}
			else {CardPanel.feedWithClick(whoseMainCard(true, false, true), choosedCard.whoseMainCard(true));}
			return;
		}
		
		
		// A local action needs an active skill and a reason to act: readyToAct, readyToChoose or a
		// clicked card. Replays from file skip this check.
		if ((skill == null || !readyToAct && choosedCard == null && !readyToChoose && choosedCard == null) && !fromFile) {return;}
		
		String ID = skill.ID;
		String crdOpis = "", choosedOpis = "";
		String st_logMessage = "";
		String stLogExtra = "";
		Player scavPlayer = null;
		
		// The opis strings are taken before the action changes the board, since they locate cards
		// by index and are written to the message file at the end.
		if (!fromFile) {
			crdOpis = toOpis();
			if (choosedCard != null) {choosedOpis = choosedCard.toOpis();}
		}
		
		if (ID == "coop") {
			letAction = false;
			anm.feedAnimal(false, fromFile);
		}
		else if (ID == "comm") {
			// The card is marked used at once. With plants, a false result from feedWithRed means
			// a choice of ignored plant skills is pending, so "comm" is stored in Desk.last_stFrom
			// and the action resumes later through the ignored-choice block with mode 1.
			letAction = false; used = true; setEnabled(false);
			boolean lEmptyOpis = true;
			if (!Rules.withPlants) {anm.feedWithRed(actPlant, fromFile, false, false);}
			else {
				if (mode == 0) {
					if (!anm.feedWithRed(actPlant, fromFile, false, false, false, false, false, this)) {
						Desk.last_stFrom = "comm"; return;
					}
					else {Desk.preLog = "";}
				}
				lEmptyOpis = choosedOpis.isEmpty();
				choosedOpis += anm.msgIgnored();
				// An animal left without a continent after feeding ends the action here, with no
				// log and no message.
				if (anm.getContinent() == null) {
					anm.ignoredCard = null; anm.ignoredCards.clear(); endChoice(false, fromFile); return;}
				st_logMessage = anm.stlogHmt(skill, actPlant);
				anm.ignoredCard = null; anm.ignoredCards.clear();
				endChoice(false, fromFile);
			}
			// When no clicked card was given, the message carries the fed plant's opis, or "null".
			if (!fromFile) {if (lEmptyOpis) {
				choosedOpis = (actPlant == null) ? "null" : actPlant.toOpis(";");
			}}
			actPlant = null;
		}
		else if (ID == "scav") {
			// After feeding, every scavenger of the same player on the continent loses letAction,
			// so only one of them scavenges; a positive index from nmbSkill means the animal has
			// the skill.
			anm.feedAnimal(false, fromFile);
			Continent cnt = anm.getContinent(); Player pl = anm.getPlayer();
			for (Animal anml: cnt.defAnimals(pl)) {
				int nmbScav = anml.nmbSkill("scav", true, true);
				if (nmbScav > 0) {anml.get(nmbScav).letAction = false;}
			}
			
		}// -------------------
		else if (ID == "hmt") {
		
			if (!Rules.withPlants) {used = true; anm.feedWithRed(null, fromFile, false, false);}
			else {
				// Two-step choice with plants: the first call marks the main card of each possible
				// feeder and waits; the second receives the clicked plant. As with "comm", a false
				// feedWithRed stores "hmt" in Desk.last_stFrom and waits for the ignored-skill
				// choice.
				if (choosedCard == null) {
					
					Desk.checkSkills(true);
					Desk.chooseColor = CLR_DRKRED;
					ArrayList<Animal> allFeeders = anm.allFeeders(true);
					if (allFeeders != null) {
						for (Animal plant: allFeeders) {
							plant.get(0).setReadyToChoose();
						}
					}
					Desk.iniChooseCard = this;
					enbCancel();
					Util.printStatus(Evolution.messages.getString("msHmt"));
					return;
				}
				
				else {
					Animal plant = Animal.findAnimal(choosedCard);
					used = true;

					if (mode == 0) {
						if(!anm.feedWithRed(plant, fromFile, false, false, false, false, false, this)) {
							Desk.last_stFrom = "hmt"; return;}
						Desk.preLog = "";
					}
					
					choosedOpis += anm.msgIgnored();
					if (anm.getContinent() == null) {
						anm.ignoredCard = null; anm.ignoredCards.clear(); endChoice(); return;}
					st_logMessage = anm.stlogHmt(skill, plant);
					anm.ignoredCard = null; anm.ignoredCards.clear();
					endChoice();
				}
				
			}
		} // hmt - else if end
		else if (ID == "spca" || ID == "spcb" || ID == "spcs") {
			anm.feedAnimal(false, fromFile);
		} // ------------------------
		else if (ID == "fat") {
			// The stored unit is spent, and feeding is run with its second argument true whatever
			// fromFile says.
			hasUnit = false;
			anm.feedAnimal(false, true);
			anm.usedFat = true;
		} 
		else if (ID == "graz") {
			// With plants the food is taken from the plant the animal last ate from; otherwise a
			// free food token leaves the continent and the layered pane.
			if (Rules.withPlants) {
				Food fd = anm.plantAteFrom.freeFood(false);
				fd.setVisible(false);
				anm.plantAteFrom.Foods.remove(fd);
				anm.plantAteFrom.drawFood();
			}
			else {
				Continent cnt = anm.getContinent();
				Food fd = cnt.freeFood();
				fd.setVisible(false);
				Constants.lPane.remove(fd);
				cnt.Foods.remove(fd);
			}
		} // ---------------------------------------
		else if (ID == "met") {
			
			if (choosedCard == null) {
				Desk.checkSkills(true);
				Desk.chooseColor = CLR_ACTRED;
				// Candidates are the animal's non-main cards except "trem" cards and cards whose
				// skill has plusPoints above zero while switched on; when crdDiscard is set, it is
				// the only candidate.
				if (anm.crdDiscard == null) {
					for (Card crd: anm.subList(1, anm.size())) {
						if (crd.skill.plusPoints > 0 && !crd.isOff) {continue;}
						if (crd.skill.ID == "trem") {continue;}
						crd.setReadyToChoose();
					}
				}
				else {anm.crdDiscard.setReadyToChoose();}
					
				Desk.iniChooseCard = this;
				enbCancel();
				Util.printStatus(Evolution.messages.getString("msDrop"));
				return;
			}
			else {
				stLogExtra = choosedCard.skill.vinSkill("lgMet");
				// Throwing a "neop" card first switches all of the animal's cards back on.
				if (choosedCard.skill.ID == "neop") {anm.allOn();}
				Animal.throwCard(choosedCard, true);
				anm.feedAnimal(false, fromFile);
				endChoice();
			}
		}
		else if (ID == "hib") {
			anm.states[0] = true;
			anm.newBorn();
		}
		else if (ID == "pir") {
			// Targets are the other animals on the continent that are still hungry and hold at
			// least one food.
			if (choosedCard == null) {
				Desk.checkSkills(true);
				Desk.chooseColor = CLR_ACTRED;
				Continent cnt = anm.getContinent();
				for (Animals anms: cnt.players) {
					for (Animal anml: anms) {
						if (!anml.equals(anm) && anml.isHungry()) {
							if (anml.feed.size() > 0) {
								anml.get(0).setReadyToChoose();}
						}
					}
				}
				Desk.iniChooseCard = this;
				enbCancel();
				Util.printStatus(Evolution.messages.getString("msPir"));
				return;
			}
			else {
				Animal anmv = Animal.findAnimal(choosedCard);
				stLogExtra = Evolution.messages.getString("lgPir")
						+ " " + Util.ordSuffix(anmv.getIdx() + 1, 3, "rd") + " " + Evolution.messages.getString("lgAnmRd")
						+ " " + anmv.getPlayer().pastPlayer("rd")
						+ anm.getContinent().inContinent() + ".";
				if (anmv.getPlayer() == Player.myself) {Util.playSound("piracy");}
				// The victim's last food item is removed, then this animal is fed.
				anmv.feed.remove(anmv.feed.size() - 1);
				anmv.drawAll();
				anm.feedAnimal(false, fromFile);
				endChoice();
			}
		} // ----------------------------------------
		else if (ID == "rec") {
			
			// rec takes up to four calls: mark this animal's unpaired non-main cards; store the
			// first pick and mark the partner animal's; store the second pick and swap the two
			// cards; then, while a swapped skill conflicts with a card already on its new animal,
			// mark both and wait for one to be thrown.
			if (choosedCard == null && !fromFile) {
				Desk.checkSkills(true);
				Desk.chooseColor = CLR_ACTBLUE;
				
				// choose and show cards for replacing
				for (Card crd: anm.subList(1, anm.size())) {
					if (crd.skill.isPaired) {continue;}
					crd.setReadyToChoose();
				}
					
				Desk.iniChooseCard = this;
				Desk.choosed1 = null; Desk.choosed2 = null;
				enbCancel();
				Util.printStatus(Evolution.messages.getString("msRec1"));
				return;
			}
			else if (Desk.choosed1 == null) {
				Desk.choosed1 = choosedCard;
				Desk.clearReadyToChoose();
				
				Desk.choosed1.chosen = true;
				CardPanel pnl = Desk.choosed1.objPanel;
				if (!pnl.activeBordered) {pnl.drawPassiveBorder();}
				
				Animal anmp = pairedAnimal;
				for (Card crd: anmp.subList(1, anmp.size())) {
					if (crd.skill.isPaired) {continue;}
					crd.setReadyToChoose();
				}
				Util.printStatus(Evolution.messages.getString("msRec2"));
				return;
			}
			
			Animal anmp = pairedAnimal;
			// Hunger is recorded before the swap so newBorn fires when the swap leaves a hungry
			// animal fed; marked records whether each animal could swim before receiving its new
			// card.
			if (Desk.choosed1 != null && Desk.choosed2 == null || fromFile) {
				// now second is choosing
				Desk.oldCrdOpis = crdOpis;
				
				anm.wasHungry = anm.isHungry();
				anmp.wasHungry = anmp.isHungry();
				
				if (!fromFile) {
					Desk.choosed2 = choosedCard;
					Desk.actionOpis = Desk.choosed1.toOpis() + "," + Desk.choosed2.toOpis();
				}
				Desk.choosed1.setOn(true); Desk.choosed2.setOn(true);
				Desk.choosed1.hasUnit = false; Desk.choosed2.hasUnit = false;
				
				if (Desk.choosed1.skill.ID == "neop") {anm.allOn();}
				if (Desk.choosed2.skill.ID == "neop") {anmp.allOn();}

				anm.marked = anm.hasSkill("swim", true, true);
				anmp.marked = anmp.hasSkill("swim", true, true);
				anm.remove(Desk.choosed1); anmp.remove(Desk.choosed2);
				anm.addCard(Desk.choosed2);
				anmp.addCard(Desk.choosed1);
				Desk.drawButtons(2);
				choosedCard = null;
			}
				
			Object [] mesArg = new Object [] {anm.getPlayer().getProperName(),
					skill.getUpperName(), anm.getContinent().inContinent(), Util.ordSuffix(anm.getIdx() + 1, 3, "vn"),
					Desk.choosed1.skill.getUpperName(), Util.ordSuffix(anmp.getIdx() + 1, 3, "dt"), Util.ordSuffix(anmp.getIdx() + 1, 3, "vn"),
					Desk.choosed2.skill.getUpperName(), Util.ordSuffix(anm.getIdx() + 1, 3, "dt")};
			st_logMessage = new MessageFormat(Evolution.messages.getString("lgRec")).format(mesArg);
			
			// Replays throw the conflict cards named in Desk.sMarked1 and Desk.sMarked2 instead of
			// asking.
			if (fromFile) {
				Desk.marked1 = Card.fromOpis(Desk.sMarked1);
				Desk.marked2 = Card.fromOpis(Desk.sMarked2);
				if (Desk.marked1 != null) {Animal.throwCard(Desk.marked1, true); Desk.marked1 = null;}
				if (Desk.marked2 != null) {Animal.throwCard(Desk.marked2, true); Desk.marked2 = null;}
			}
			else {
				
				// choosedCard was set to null on the swap call, so this only fires on a later
				// call, where the clicked card is the one picked to resolve a conflict; it is
				// thrown and added to the message.
				if (Desk.choosed1 != null && Desk.choosed2 != null && choosedCard != null) {
					Desk.actionOpis += "," + choosedCard.toOpis();
					Animal.throwCard(choosedCard, true);
				}
			}

		
			// re-choosing cards that conflict with the received skills
			if (!fromFile) {
				Desk.chooseColor = CLR_ACTRED;
				
				Desk.iniChooseCard = this;
				Desk.clearReadyToChoose();
				if (anm.contains(Desk.choosed2)) {
					for (Card crd: anm.subList(1, anm.size())) {
						if (crd.equals(Desk.choosed2)) {continue;}
						if (!crd.letSkill(Desk.choosed2.skill)) {
							Desk.choosed2.setReadyToChoose();
							crd.setReadyToChoose();
							Util.printStatus(Evolution.messages.getString("msDrop"));
							return;
						}
					}
					// "reg" also needs Rules.letPutRegeneration on the receiving animal; if that
					// fails, only the received card is offered for throwing.
					if (Desk.choosed2.skill.ID.equals("reg")) {
						if (!Rules.letPutRegeneration(anm, true)) {
							Desk.choosed2.setReadyToChoose();
							Util.printStatus(Evolution.messages.getString("msDrop"));
							return;
						}
					} 
				}
				if (anmp.contains(Desk.choosed1)) {
					for (Card crd: anmp.subList(1, anmp.size())) {
						if (crd.equals(Desk.choosed1)) {continue;}
						if (!crd.letSkill(Desk.choosed1.skill)) {
							Desk.choosed1.setReadyToChoose();
							crd.setReadyToChoose();
							Util.printStatus(Evolution.messages.getString("msDrop"));
							return;
						}
					}
					if (Desk.choosed1.skill.ID.equals("reg")) {
						if (!Rules.letPutRegeneration(anmp, true)) {
							Desk.choosed1.setReadyToChoose();
							Util.printStatus(Evolution.messages.getString("msDrop"));
							return;
						}
					}
				}
				
			}
			
			// Restores the opis saved on the swap call, so every call of this action reports the
			// card as it was then.
			crdOpis = Desk.oldCrdOpis;
			endChoice();
			Desk.currentContinent = anm.getContinent();
			
			if (Desk.choosed2.skill.ID == "imm") {
				stLogExtra += anm.throwPurple();
			}
			if (Desk.choosed1.skill.ID == "imm") {
				stLogExtra += anmp.throwPurple();
			}

			// Trematoda links are recorded before any migration or throwing and checked again
			// afterwards.
			ArrayList<Animal> tremaAnimals1 = anm.memTrematodaConnected(false);
			ArrayList<Animal> tremaAnimals2 = anmp.memTrematodaConnected(false);
			
			// An animal that receives "swim" away from Desk.OCN and could not swim before moves to
			// Desk.OCN. When both received "swim", cards paired with third animals are thrown and
			// both move; array snapshots are iterated so cards can be thrown during the loop.
			if (Desk.currentContinent != Desk.OCN && Rules.withContinents) {
				if (Desk.choosed2.skill.ID == "swim" && !anm.marked) {anm.migrate(Desk.OCN, true);}
				if (Desk.choosed1.skill.ID == "swim" && !anmp.marked) {anmp.migrate(Desk.OCN, true);}
			}
			// both swimming: throw pairs with other animals and move both to the ocean
			if (Desk.choosed1.skill.ID == "swim" && Desk.choosed2.skill.ID == "swim" && Rules.withContinents) {
				Card[] msAnm = new Card[anm.size()];
				msAnm = anm.toArray(msAnm);
				for (Card crd: msAnm) {
					if (crd.pairedAnimal == null) {continue;}
					if (crd.pairedAnimal == anmp) {continue;}
					Animal.throwCard(crd, true);
				}
				Card[] msAnmp = new Card[anmp.size()];
				msAnmp = anmp.toArray(msAnmp);
				for (Card crd: msAnmp) {
					if (crd.pairedAnimal == null) {continue;}
					if (crd.pairedAnimal == anm) {continue;}
					Animal.throwCard(crd, true);
				}
				anm.migrate(Desk.OCN, false);
				anmp.migrate(Desk.OCN, false);
			}
			
			Animal.checkTrematodaConnected(tremaAnimals1);
			Animal.checkTrematodaConnected(tremaAnimals2);
			
			if (anm.wasHungry && !anm.isHungry()) {anm.newBorn();}
			if (anmp.wasHungry && !anmp.isHungry()) {anmp.newBorn();}
			
			choosedOpis = Desk.actionOpis;
			Desk.actionOpis = "";
			
		} // -------------------------
		else if (ID == "migr" || ID == "fly" || ID == "suck") {

			// A click on a different migration card starts that card's action instead.
			if (choosedCard != null && !this.equals(choosedCard)) {
				choosedCard.performAction();
				return;
			}

			if (choosedCard == null) {
				Desk.checkSkills(true);
				Desk.chooseColor = CLR_ACTBLUE;
				Desk.clearReadyToChoose(false);
				
				setReadyToChoose();
				objPanel.drawPassiveBorder();
				Desk.letContinents.clear();
				
				Continent tcnt = anm.getContinent();
				
				// "suck" may go only where a migration already chosen on this continent goes, and
				// to Desk.OCN only when this animal swims.
				if (ID == "suck") {
				
					// "suck" may follow only the migrations already chosen
					for (Animals anms: tcnt.players) {
						for (Animal anml: anms) {
							if (anml.destContinent != null) {
								for (Card crdt: anml) {
									if (crdt.chosen) {
										if (anml.destContinent == Desk.OCN && !anm.hasSkill("swim", true, false)) {continue;}
										if (Desk.letContinents.contains(anml.destContinent)) {continue;}
										Desk.letContinents.add(anml.destContinent);
									}
								}
							}
						}
					}
				}
				else {
				
					// Other skills may go to every other continent; Desk.OCN needs swimming, and a
					// swimming "migr" animal not on Desk.OCN may not go to Desk.GDW or Desk.LAU.
					for (Continent cnt: Desk.Continents) {
						if (cnt == tcnt) {continue;}
						Desk.letContinents.add(cnt);
					}

					boolean isSwimming = anm.hasSkill("swim", true, false);
					if (!isSwimming) {Desk.letContinents.remove(Desk.OCN);}
					if (ID == "migr" && isSwimming && tcnt != Desk.OCN) {
						Desk.letContinents.remove(Desk.GDW); Desk.letContinents.remove(Desk.LAU);}
				}
				Desk.iniChooseCard = this;
			
				
				// With exactly one destination it is taken at once: this card re-enters
				// performAction as its own clicked card, reaching the branch that stores the
				// destination.
				if (Desk.letContinents.size() == 1) {
					Desk.choosedContinent = Desk.letContinents.get(0);
					Desk.letContinents.clear();
					this.performAction(Desk.iniChooseCard);
				}
				else {
					Desk.begChooseContinent();
					enbCancel();
					Util.printStatus(Evolution.messages.getString("msMigr1"));
				}
				return;
			}
			else {
				
				// Without a chosen continent only the destination images of already chosen cards
				// are redrawn; otherwise the destination is stored on the animal and shown on this
				// card.
				if (Desk.choosedContinent == null) {
					Desk.iniChooseCard = this;
					for (Continent cnt: Desk.Continents) {
						for (Animals anms: cnt.players) {
							animalLoop:
							for (Animal anml: anms) {
								if (anml.destContinent != null) {
									for (Card crd: anml) {
										if (crd.chosen) {
											crd.objPanel.BackPanel1.ImgBig.setImage(anml.destContinent.getImage());
											crd.objPanel.drawPassiveBorder();
											continue animalLoop;
										}
									}
								}
							}
						}
					}
				}
				else {
					if (Desk.isChoosingContinent) {Desk.endChooseContinent();}
					chosen = true;
					anm.destContinent = Desk.choosedContinent;
					objPanel.BackPanel1.ImgBig.setImage(anm.destContinent.getImage());
					objPanel.drawPassiveBorder();
				}
				
				Desk.clearReadyToChoose(false);
				Desk.chooseColor = null;
				
				// Afterwards each of the local player's migration cards is re-checked with
				// Rules.checkSkill. While another player's turn is saved in Desk.mainPlayer, only
				// "suck" cards stay choosable and Cancel stays off.
				Player pl = Player.myself;
				for (Continent cnt: Desk.Continents) {
					for (Animal anml: cnt.defAnimals(pl)) {
						for (Card crd: anml) {
							if (crd.skill == null) {continue;}
							if (crd.skill.ID != "migr" && crd.skill.ID != "fly" && crd.skill.ID != "suck") {continue;}
							if (Desk.mainPlayer != null && crd.skill.ID != "suck") {continue;}
							crd.readyToChoose = Rules.checkSkill(crd, anml, cnt, true);
							CardPanel pnl = crd.objPanel;
							if (!pnl.activeBordered) {pnl.drawPassiveBorder();}
						}
					}
				}
				
				Desk.btnOk.setEnabled(true);
				Desk.btnCancel.setEnabled(Desk.mainPlayer == null);
				Desk.drawButtons(Desk.mainPlayer == null ? 0 : 2);
				Util.printStatus(Evolution.messages.getString("msMigr2"), Desk.mainPlayer != null);
				return;
			}
			
		}
		else if (ID == "pred" || ID == "carn") {
			Desk.chosenColor = CLR_ACTBLUE;
			chosen = true;
			objPanel.drawPassiveBorder();
			
			// An ambush fixes the victim in advance, and its main card stands in for the click.
			if (choosedCard == null && Desk.ambushVictim != null) {
			
				choosedCard = Desk.ambushVictim.get(0);
				
				if (Desk.plNextAmbushLast == null) {Desk.checkSkills(true);}
				if (!fromFile) {choosedOpis = choosedCard.toOpis();}
				enbCancel();
			}
			
			// First call: record who started the attack and mark every animal on the continent
			// that Rules.letAttack accepts.
			if (choosedCard == null) {
				
				Desk.markedCard = null;
				Desk.attackInitiator = Desk.currentPlayer;
				
				Desk.checkSkills(true);
				Desk.chooseColor = CLR_ACTRED;
				Continent cnt = anm.getContinent();
				for (Animals anms: cnt.players) {
					for (Animal anml: anms) {
						if (Rules.letAttack(anm, anml, 1, false, false)) {anml.get(0).setReadyToChoose();}
					}
				}
					
				Desk.iniChooseCard = this;
				enbCancel();
				Util.printStatus(Evolution.messages.getString("msPred"));
				return;
				
			}
			else {
				Animal anmv = Animal.findAnimal(choosedCard);
				
				// mode 2 comes from defence marking: it turns into a fresh attack with the angler
				// taken from Desk.markedCard.
				if (mode == 2) {angler = Desk.markedCard.whoseMainCard(true); mode = 0;}// special for markDef method
				
				if (anm.getPlayer() == Player.myself
						|| anm.getPlayer() == Player.plants && Desk.attackInitiator == Player.myself
						|| anmv.getPlayer() == Player.myself) {anm.roar();}
				
				// The clicked card was the skill chosen to be ignored: it is stored, and the
				// target becomes the victim's main card again.
				if (Desk.crdChoosingIgnored != null) {
					anm.ignoredCard = choosedCard; choosedCard.objPanel.drawPassiveBorder();
					choosedCard = anmv.get(0); choosedOpis = choosedCard.toOpis();
					Desk.crdChoosingIgnored = null;
					Desk.clearReadyToChoose(false);
				}
				
				// The victim's owner picked an angler; if this side did not start the attack,
				// control and an "AnglerReturn" message go back to the initiator.
				if (Desk.crdChoosingAngler != null) {
					// choosedCard - the angler chosen by the attacked player
					angler = choosedCard.whoseMainCard(true);
					choosedCard.objPanel.drawPassiveBorder();
					
					anmv = Animal.findAnimal(Desk.crdChoosingAngler);
					choosedCard = anmv.get(0); choosedOpis = choosedCard.toOpis();
					Desk.crdChoosingAngler = null;
					
					Player oldPlayer = Desk.mainPlayer;
					Desk.restMainPlayer();
					Desk.clearReadyToChoose(false);
					
					if (Desk.attackInitiator != Player.myself) {
						Desk.setCurrentPlayer((anm.isPlant) ? oldPlayer : anm.getPlayer(), true);
						String msg = "AnglerReturn," + toOpis() + "," + choosedCard.toOpis() + "," + angler.get(0).toOpis();
						Util.msgToFile(msg);
						return; 
					}

				}
				
				// A clicked card with an active skill is a defence card, so the attack proceeds as
				// resolved.
				if (choosedCard.skill != null) {mode = 1;}
				
				if (mode == 0 && anm.ignoredCard == null) {
					Rules.letAttack(anm, anmv, 2, false, false);
				}
				
				// Once a skill has been ignored, the animal's "int" card is spent and any forced
				// intellect is cleared.
				if (anm.ignoredCard != null && anm.ignoredCard.skill != null) {
					int nmbInt = anm.nmbSkill("int", true, true);
					if (nmbInt != 0) {anm.get(nmbInt).used = true; anm.get(nmbInt).setEnabled(false);}
					if (anm.forceIntel) {anm.forceIntel = false;}
				}
				
				// intellect: the predator chooses a defence skill to ignore
				if (anm.ignoredCard == null && anm.isIntellectual() && mode == 0) {
					boolean wasIgnored = false;
					Desk.clearReadyToChoose(false);
					Desk.chosenColor2 = CLR_ACTRED;
					choosedCard.chosen2 = true;
					choosedCard.objPanel.drawPassiveBorder();
					
					Desk.chooseColor = null;
					for (Card crd: anmv.subList(1, anmv.size())) {
						if (crd.isDisabled || crd.isOff) {continue;}
						if (crd.skill.canBeIgnored) {crd.setReadyToChoose(); wasIgnored = true;}
					}
					
					
					if (wasIgnored) {
						
						Desk.iniChooseCard = this;
						if (skill != null && skill.isPlant) {
							readyToAct = false;
							objPanel.drawPassive();
							String msg = "PlantContrAttack," + this.toOpis() + "," + choosedCard.toOpis();
							Util.msgToFile(msg);
						}
						Desk.crdChoosingIgnored = anmv.get(0);
						enbCancel();
						Util.printStatus(Evolution.messages.getString("msIntel"));
						return;
					}
				}

				// \/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/  ANGLER ANGLER ANGLER \/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\
				if (mode == 0 && anmv.size() == 1 && angler == null
						&& Desk.attackInitiator == Player.myself
						&& !Evolution.replayMode) {
					
					// The victim may be an angler itself. Otherwise, with more than one bare
					// animal of the same owner on the continent, that owner chooses: another
					// player through an "AnglerPlayer" message, the local player through
					// markAnglers.
					if (anmv.isAngler()) {angler = anmv;}
					if (angler == null) {
						int qtyAlone = 0;
						Player plv = anmv.getPlayer(); Continent cnt = anmv.getContinent();
						for (Animal anml: cnt.defAnimals(plv)) {
							if (anml.size() == 1) {qtyAlone++;}
						}
						if (qtyAlone > 1) {
							Desk.clearReadyToChoose(false);
							Desk.chosenColor2 = CLR_ACTRED;
							choosedCard.chosen2 = true;
							choosedCard.objPanel.drawPassiveBorder();
							if (plv != Player.myself) {
								if (ID == "carn") {Desk.saveMainPlayer(Player.myself);}
								Desk.setCurrentPlayer(plv, true);
								Util.msgToFile("AnglerPlayer," + crdOpis + "," + choosedOpis);
								Util.printStatus(plv.getProperName() + " " + Evolution.messages.getString("msAngl3"));
								Desk.drawButtons(2); 
								return;
							}
							else {
								if (markAnglers(anmv, true)) {
									Desk.saveMainPlayer(Player.myself);
									Desk.iniChooseCard = this;
									return;
								}
							}
						}
					}
				}
				
				// A picked angler that no longer qualifies is ignored.
				if (angler != null && !angler.isAngler()) {angler = null;}

				// The angler loses its status, gains a new "pred" card and forced intellect, and
				// its second card becomes the clicked card, standing as the defence.
				if (angler != null) {

					angler.delAnglerStatus();
					angler.addCard(createCard("pred"));
					angler.forceIntel = true;
					angler.drawFrontOnBack = true;
					angler.drawAll();
					choosedCard = angler.get(1);
					
				}
				

				// Stinging applies only to animal attackers; a "mim" defence clears it unless
				// forceStinged is set.
				if (Animal.workSkill(anm, anmv, "cnid") && !anm.isPlant) {anm.isStinged = true;}
				if (anm.isStinged && !anm.forceStinged && mode != 0 && choosedCard.skill != null
						&& choosedCard.skill.ID == "mim") {anm.isStinged = false;}
				
				
				// used and off mark
				if (mode != 0 && choosedCard.skill != null) {choosedCard.used = true; choosedCard.setEnabled(false);}
				
				// On a fresh live attack any usable defence hands the choice to the victim's
				// owner: a local owner marks defences at once, another owner gets a "PredPlayer"
				// message. "shell" counts only without an ambush or against a plant, because that
				// && groups with the shell test alone.
				if (!fromFile && mode == 0
						&& (Animal.workSkill(anm, anmv, "tail") || Animal.workSkill(anm, anmv, "run")
								|| Animal.workSkill(anm, anmv, "hrns") || Rules.checkMimicry(anm, anmv)
								|| (Animal.workSkill(anm, anmv, "shell")) && (Desk.ambushVictim == null || anm.isPlant)
								|| Animal.workSkill(anm, anmv, "ink"))) {

					Desk.drawButtons(2);
					Player plv = anmv.getPlayer();
					Desk.clearReadyToChoose(false);
					Desk.chooseColor = CLR_ACTRED;
					choosedCard.setReadyToChoose();


					if (plv == Player.myself) {
						Desk.saveMainPlayer(Player.myself);
						Desk.iniChooseCard = null;
						markDefences(anm, anmv);
						
					}
					else {
						Desk.setCurrentPlayer(plv, true);
						
						if (anm.ignoredCard != null) {choosedOpis += "," + anm.ignoredCard.toOpis();}
						
						if (ID == "carn") {Desk.saveMainPlayer(Player.myself);}
						Util.msgToFile("PredPlayer," + crdOpis + "," + choosedOpis);
						Util.printStatus(plv.getProperName() + " " + Evolution.messages.getString("msDfnc2"));
					}
					return;
				}
				
				
				// The message records the ignored card, or the angler's main card when one
				// answered, else "null".
				if (!fromFile) {
					String extra = "null";
					
					if (anm.ignoredCard != null) {extra = anm.ignoredCard.toOpis();}
					if (angler != null) {extra = angler.get(0).toOpis();}
					choosedOpis += "," + extra;
				}

				// Resolves the chosen defence: "flg" and "shell" set victim states, "ink" skips
				// the used mark (or sets forceNoUsed during an ambush), and "tail" throws the
				// marked card, may make the victim newBorn and feeds the attacker.
				if (mode != 0) {

					// 	Attacking ...
					if (anm.forceIntel) {anm.forceIntel = false;}

					if (Animal.workSkill(anm, anmv, "flg")) {anmv.states[2] = true;}

					if (choosedCard.skill != null ) {
						if (choosedCard.skill.ID != "tail" && choosedCard.skill.ID != "mim") {
							if (!fromFile && Desk.attackAgain) {choosedOpis += ",1";}
						}
						else if (!fromFile) {choosedOpis += "," + Desk.markedCard.toOpis();}

						if (choosedCard.skill.ID == "shell") {anmv.states[4] = true;}
						
						
						
						if ((choosedCard.skill.ID == "ink")) {
							if (Desk.ambushVictim == null) {noMarkUsed = true;}
							else {forceNoUsed = true;}
							}
						else {noMarkUsed = false;}
						
						if (choosedCard.skill.ID == "tail") {
							
							anmv.wasHungry = anmv.isHungry();
							if (Desk.markedCard.skill.ID == "neop") {anmv.allOn();}
							Animal.throwCard(Desk.markedCard, true);
							if (anmv.wasHungry && !anmv.isHungry()) {anmv.newBorn();}
							
							if (anm.isPlant) {anm.plusFood(1);}
							else {anm.feedAnimal(false, fromFile);}
						}
					}

				}
				
				String strIntel = "";
				if (anm.ignoredCard != null && anm.ignoredCard.skill != null) {
					if (Animal.findAnimal(anm.ignoredCard) == anmv) {
						Object [] mesArg = new Object [] {anm.ignoredCard.skill.getUpperName()};
						strIntel = new MessageFormat(Evolution.messages.getString("lgIntel")).format(mesArg);
					}
				}
				String strAmb = "";
				if (Desk.ambushVictim != null && Desk.ambushVictim == anmv) {
					strAmb = Evolution.messages.getString("lgAmb") + " ";
				}

				// The victim is eaten when the clicked card is its main card.
				if (anmv.get(0) == choosedCard) {
					if (Desk.markedCard != null && anmv.get(0) == Desk.markedCard) {Desk.markedCard = null;}
					
					Object [] mesArg = new Object [] {Util.ordSuffix(anm.getIdx() + 1, 3,
							anm.isPlant && Desk.plNextAmbushLast == null ? "pr" : "vn"),
							Desk.currentPlayer.getProperName(),
							anm.getContinent().inContinent(), Util.ordSuffix(anmv.getIdx() + 1, 3, "vn"), anmv.getPlayer().getProperName(),
							strIntel, strAmb};
					st_logMessage = new MessageFormat(anm.isPlant && Desk.plNextAmbushLast == null ? Evolution.messages.getString("lgAteP")
							: (anm.isPlant ? Evolution.messages.getString("lgAteContr") : Evolution.messages.getString("lgAte"))).format(mesArg);

					if (Animal.workSkill(anm, anmv, "pois")) {
						anm.states[3] = true;
						if (anm.isPlant) {anm.drawPoisonedPlant();}
					}
					boolean insectEat = anm.hasSkill("ins")	&& anm.hasSkill("pred") && anmv.size() == 1;
					// A regenerating victim survives: a face-down copy of its main card goes to
					// the discard, the original is marked notFromPack, its cards are switched off
					// and a state is set; with plants each "fung" plant on the continent gains one
					// food.
					if (anmv.hasSkill("reg")) {
						// regeneration: only a copy of the main card goes to the discard
						Card mainCard = anmv.get(0);
						Card tempCard = createCard(mainCard.skill1.ID, ((mainCard.skill2 == null) ? "" : mainCard.skill2.ID), true);
						tempCard.notFromPack = false;
						
						tempCard.objPanel.setLocation(mainCard.objPanel.getLocation());
						
						anmv.toDiscard(tempCard, true);
						mainCard.notFromPack = true;
						anmv.states[5] = true;
						anmv.allOff(true);
						if (Rules.withPlants) {
							Continent cnt = anmv.getContinent();
							for (Animal plant: cnt.defAnimals(Player.plants)) {
								if (plant.get(0).skill.ID == "fung") {plant.plusFood(1);}
							}
						}
					}
					else {
						if (anm.getPlayer() == Player.myself
								|| anm.getPlayer() == Player.plants && Desk.attackInitiator == Player.myself
								|| anmv.getPlayer() == Player.myself) {Util.playSound("eat");}
						anmv.discard(false, true);
					}
					
					// A plant attacker gains two food. An animal is fed twice, except an insect
					// predator eating a lone animal, whose second feeding is replaced by
					// forceNoUsed on its pred card.
					if (anm.isPlant) {anm.plusFood(2);}
					else {
						anm.feedAnimal(false, fromFile);
						if (insectEat) {anm.get(anm.nmbSkill("pred", false, false)).forceNoUsed = true;}
						else {anm.feedAnimal(false, fromFile);}
					}

					
					scavPlayer = armScavanders(anm);
					
				}
				else {
					Object [] mesArg = new Object [] {Util.ordSuffix(anm.getIdx() + 1, 3,
							anm.isPlant && Desk.plNextAmbushLast == null ? "pr" : "vn"),
							Desk.currentPlayer.getProperName(), anm.getContinent().inContinent(), Util.ordSuffix(anmv.getIdx() + 1, 3, "vn"), anmv.getPlayer().getProperName(),
							strIntel, strAmb};
					st_logMessage = new MessageFormat(anm.isPlant && Desk.plNextAmbushLast == null ? Evolution.messages.getString("lgAttackP")
							: (anm.isPlant ? Evolution.messages.getString("lgAttackContr") : Evolution.messages.getString("lgAttack"))).format(mesArg);
					
					String defID = choosedCard.skill.ID;
					
					String defMessage = "";
					// Whether a "run" defence repeats the attack is read from Desk.attackAgain;
					// runRandomCalced is reset for the next roll.
					if (defID == "run") {
						// keeps the random sequence in step when the roll was not made here
						if (!Desk.runRandomCalced) {Util.pseudoRandom(2);}
						Desk.runRandomCalced = false;
						defMessage = Evolution.messages.getString((Desk.attackAgain) ? "lgRun1" : "lgRun2");

					}
					else if (defID == "hrns") {
						if (!Desk.runRandomCalced) {Util.pseudoRandom(3);}
						Desk.runRandomCalced = false;
						defMessage = Evolution.messages.getString(Desk.attackAgain ? "lgHrn1" : "lgHrn2");
						// A "hrns" defence that does not repeat the attack discards the attacker,
						// after scavengers are armed.
						if (!Desk.attackAgain) {
							if (anm.getPlayer() == Player.myself
									|| anm.getPlayer() == Player.plants && Desk.attackInitiator == Player.myself
									|| anmv.getPlayer() == Player.myself) {Util.playSound("extinction");}
							scavPlayer = armScavanders(anm);
							anm.discard(false, true);
						}
						
					}
					else if (defID == "ink") {defMessage = Evolution.messages.getString("lgInk");}
					else if (defID == "shell") {defMessage = Evolution.messages.getString("lgShell");}
					else if (defID == "tail") {
						Object [] defArg = new Object [] {Desk.markedCard.skill.getUpperName()};
						defMessage = new MessageFormat(Evolution.messages.getString("lgTail")).format(defArg);
						Desk.markedCard = null;
					}
					else if (defID == "mim") {
						Object [] defArg = new Object [] {Util.ordSuffix(Animal.findAnimal(Desk.markedCard).getIdx() + 1, 3, "vn")};
						defMessage = new MessageFormat(Evolution.messages.getString("lgMim")).format(defArg);
						if (fromFile) {Desk.markedCard = null;}
					}
					// angler defence
					else if (defID == "pred") {
						if (anmv.contains(choosedCard)) {defMessage = Evolution.messages.getString("lgAngl1");}
						else {
							Object [] defArg = new Object [] {Util.ordSuffix(Animal.findAnimal(choosedCard).getIdx() + 1, 3, "vn")};
							defMessage = new MessageFormat(Evolution.messages.getString("lgAngl2")).format(defArg);
						}
					}
					else {
						Object [] defArg = new Object [] {choosedCard.skill.getUpperName()};
						defMessage = new MessageFormat(Evolution.messages.getString("lgDfns")).format(defArg);
					}
					st_logMessage += " " + defMessage;

				}
				endChoice();
				
			}
		} // ------------------------
		else if (ID == "run") {
			
			// The roll is used as 1-based: a 1 passes the defender's main card to finishAttack as
			// the card to hit again; runRandomCalced tells the attacker's side not to roll a
			// second time.
			int rnd = Util.pseudoRandom(2);
			Desk.runRandomCalced = true;
			Card extraCard = null;
			if (rnd == 1) {extraCard = anm.get(0);}
			finishAttack(this, extraCard); // finishAttack makes again if
			return;
		}
		else if (ID == "hrns") {
			// Any result other than 3 passes the main card for a repeat attack; a 3 means no
			// repeat.
			int rnd = Util.pseudoRandom(3);
			Desk.runRandomCalced = true;
			Card extraCard = null;
			if (rnd != 3) {extraCard = anm.get(0);}
			finishAttack(this, extraCard); // finishAttack makes again if
			return;
		}
		else if (ID == "ink") {
			finishAttack(this);
			return;
		}
		
		else if (ID == "shell") {
			finishAttack(this);
			return;

		}
		else if (ID == "tail") {
			// First call marks the victim's non-main cards except "trem" for the card to lose.
			// Second call keeps the predator's chosen mark, re-marks the victim's main card so
			// finishAttack can find it, and passes the lost card as extra.
			if (choosedCard == null) {
				Desk.checkSkills(true);
				Desk.clearReadyToChoose(false);
				Desk.chooseColor = CLR_ACTRED;
				for (Card crd: anm.subList(1, anm.size())) {
					if (crd.skill.ID == "trem") {continue;}
					crd.setReadyToChoose();
				}
					
				Desk.iniChooseCard = this;
				enbCancel();
				Util.printStatus(Evolution.messages.getString("msDrop"));
				return;
			}
			else {
				Card mainVictimCard = Animal.findAnimal(Desk.iniChooseCard).get(0);
				endChoice(true, false);
				mainVictimCard.setReadyToChoose();
				finishAttack(this, choosedCard);
				return;
			}
		}
		else if (ID == "mim") {
			// The predator is the animal holding a chosen card; the victim's owner then picks
			// another own animal that the predator could attack instead.
			if (choosedCard == null) {
				Desk.checkSkills(true);
				Desk.clearReadyToChoose(false);
				Desk.chooseColor = CLR_ACTRED;
				Continent cnt = anm.getContinent(); Player pl = anm.getPlayer();
				Animal victim = anm, predator = null;
				for (Animals anms: cnt.players) {
					for (Animal anml: anms) {
						for (Card crd: anml) {
							if (crd.chosen) {predator = anml;}
						}
					}
				}
				for (Animal anml: cnt.defAnimals(pl)) {
					if (anml.equals(victim) || anml.equals(predator)) {continue;}
					if (Rules.letAttack(predator, anml, 0, true, false)) {anml.get(0).setReadyToChoose();}
				}
					
				Desk.iniChooseCard = this;
				enbCancel();
				Util.printStatus(Evolution.messages.getString("msMim"));
				return;
			}
			else {

				Card mainVictimCard = Animal.findAnimal(Desk.iniChooseCard).get(0);
				endChoice(true, false);
				mainVictimCard.setReadyToChoose();
				finishAttack(this, choosedCard);
				return;
			}
		}
		else if (ID == "cnid") {
			// The main card as extra makes finishAttack repeat the attack on the victim and set
			// forceStinged on the predator.
			finishAttack(this, anm.get(0));
			return;
		} // ----------------------------------------
		if (Desk.currentContinent == null) {Desk.currentContinent = anm.getContinent();}
		// The action's card is marked used unless the attack repeats; noMarkUsed skips that once
		// and is cleared. A skill that counts instead of eating sets Desk.ate, except during an
		// ambush.
		if (!Desk.attackAgain) {
			if (noMarkUsed) {noMarkUsed = false;}
			else { used = true;
				setEnabled(false);}
			if (skill.isInsteadEat && Desk.ambushVictim == null) {Desk.ate = true;}
		}

		// The "Perform" message carries this card's opis and, for skills that took a choice, the
		// choice's opis; "hmt" counts only with plants, since && groups with that ID alone.
		// Replays just reset attackAgain.
		if (!fromFile) {
			String msg = "Perform," + crdOpis;
			if (ID == "met" || ID == "pir" || ID == "rec"
					|| ID == "pred" || ID == "carn" || ID == "comm"
					|| ID == "hmt" && Rules.withPlants) {msg += "," + choosedOpis;}
			Util.msgToFile(msg);
		}
		else {Desk.attackAgain = false;}

		
		// An empty log message gets the generic used-skill text, and any extra text is appended.
		if (st_logMessage != null) {
			if (st_logMessage.equals("")) {
				st_logMessage = anm.getPlayer().pastPlayer() + " " + skill.vinSkill("lgUseSkl")
						+ " " + Util.ordSuffix(anm.getIdx() + 1, 3, "rd") + " " + Evolution.messages.getString("lgAnmRd")
						+ anm.getContinent().inContinent() + ".";
			}
			if (!stLogExtra.equals("")) {st_logMessage += " " + stLogExtra;}
			Util.printLog(st_logMessage);
		}
		
		// A repeat attacks the marked card if one is set, else the main card of the animal just
		// targeted.
		if (Desk.attackAgain) {
			Desk.attackAgain = false;
			if (Desk.markedCard != null) {
				Card tmpCard = Desk.markedCard;
				Desk.markedCard = null;
				performAction(tmpCard);
			}
			else {
				performAction(Animal.findAnimal(choosedCard).get(0));
			}
			
		}// **************************************
		else {
			
			
			// Stinging switches off all of the attacker's cards, with Trematoda links checked
			// around it.
			if (anm.isStinged) {
				anm.isStinged = false;
				anm.forceStinged = false;
				ArrayList<Animal> tremaAnimals = anm.memTrematodaConnected(false);
				anm.allOff(false);
				Animal.checkTrematodaConnected(tremaAnimals);
				
			}
			
			// When the scavenger belongs to another player, the current player is saved and
			// control moves there with scavChoosing set.
			if (scavPlayer != null &&  scavPlayer != Desk.currentPlayer) {
				Desk.saveMainPlayer(Desk.currentPlayer);
				Desk.scavChoosing = true;
				Desk.setCurrentPlayer(scavPlayer, true);
				if (scavPlayer != Player.myself) {
					Util.printStatus(scavPlayer.getProperName() + " " + Evolution.messages.getString("msScav"));
				}
			}

			// \/\/\/\/\/\/\/\/ ANGLER ANGLER \/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/ 
			if (angler != null) {
				// The angler counter-attacks when Rules.letAttack allows: through a message for
				// another player, or a nested performAction for the local player. Otherwise its
				// pred card is spent, and against a plant outside an ambush the angler may feed
				// from it, waiting on "angl" if ignored skills must be chosen.
				if (Rules.letAttack(angler, anm)) {
					if (!fromFile) {
						if (anm.getPlayer() == Player.myself || angler.getPlayer() == Player.myself) {angler.roar();}
						Desk.saveMainPlayer(Desk.currentPlayer); // for return
						
						Desk.anglerAttacking = true;
						Desk.setCurrentPlayer(angler.getPlayer(), true);
						if (angler.getPlayer() != Player.myself) {
							Desk.endisPass();
							Desk.setCurrentPlayer(angler.getPlayer(), true);
							String msg = "AnglerAttack," + angler.get(1).toOpis() + "," + anm.get(0).toOpis();
							Util.msgToFile(msg);
							return;
						}
						else {
							Desk.saveMainPlayer(Player.myself);
							Desk.iniChooseCard = angler.get(0);
							angler.get(1).performAction(anm.get(0));
							Desk.restMainPlayer();
						}
					}
				}
				else {
					angler.get(1).used = true;
					angler.get(1).setEnabled(false);
					if (anm.isPlant && Desk.ambushVictim == null) {
						angler.forceIntel = true;
						if (angler.canEatFromPlant(anm)) {
							Desk.last_curPlayer = Desk.currentPlayer;
							Desk.setCurrentPlayer(angler.getPlayer(), true, true);
							if (angler.getPlayer() == Player.myself && !angler.feedWithRed(anm, false, false, true, false, true, false, null)) {
								Desk.last_stFrom = "angl";
								String msg = "PlantContrAttack," + angler.get(0).toOpis() + "," + anm.get(0).toOpis();
								Util.msgToFile(msg);
								return;
							}
						}
					}
					if (Desk.ambushVictim == null) {angler.forceIntel = false;}
				}
			}
			
			// Skills are re-checked unless the victim is still choosing defences.
			if (!Desk.markingDefences) {Desk.checkSkills();}
			
			
		} // **************************************
		
		
		
	}

	/**
	 * Cancel ends the choice and re-checks skills.
	 */
	public static void cancelChoice () {
		endChoice();
		Desk.checkSkills();
	}
	
	/**
	 * Leaves continent choosing, clears iniChooseCard and the feeding status, and clears choosable
	 * marks; chosen marks survive only with preserveChosen. The status line is cleared unless
	 * preserveStatus is set or a player is being chosen.
	 */
	public static void endChoice ( boolean preserveChosen, boolean preserveStatus) {
		if (Desk.isChoosingContinent) {Desk.endChooseContinent();}
		Desk.iniChooseCard = null;

		Desk.feedingStatus = 0;

		Desk.endisPass();
		Desk.clearReadyToChoose(!preserveChosen);
		if (!preserveStatus && !Desk.isChoosingPlayer) {Util.printStatus("");}

	}
	
	public static void endChoice () {endChoice(false, false);} // for cancels
	
	/**
	 * Cancel is allowed on the local player's own turn (no saved mainPlayer), during an angler
	 * attack or during an ambush; OK waits for a pick. drawButtons gets 3 with Cancel and 2
	 * without.
	 */
	public static void enbCancel () {
		boolean enb = Desk.mainPlayer == null || Desk.anglerAttacking || Desk.ambushVictim != null;
		Desk.btnCancel.setEnabled(enb); Desk.btnOk.setEnabled(false);
		Desk.drawButtons(enb ? 3 : 2);
	}
	
	/**
	 * Only migration skills are confirmed here. On the local turn the migration finishes;
	 * otherwise the choices go back to the saved main player in a "MigrReturn" message with that
	 * player's index.
	 */
	public static void okChoice () {
		String ID = Desk.iniChooseCard.skill.ID;
		
		if (ID == "migr" || ID == "fly" || ID == "suck") {
			if (Desk.mainPlayer == null) {Desk.lastPlayer = Player.myself;  finishMigration();}
			else {// from other Player
				Desk.setCurrentPlayer(Desk.mainPlayer, true);
				Util.msgToFile(defMigrOpis("MigrReturn," + Player.Players.indexOf(Desk.mainPlayer)));
				endChoice();
				Desk.mainPlayer = null;
			}
			
		}
		
	}
	
	/**
	 * Migration runs only once each later player with a usable "suck" card has chosen: it writes
	 * "Migration" with all choices, moves the animals and starts a new round.
	 */
	public static void finishMigration () {
		
		// returns if another player has to choose first
		if (foundSucker()) {endChoice(true, true); return;}
		
		Util.msgToFile(defMigrOpis("Migration"));
		makeMigration();
		Desk.newRound();
	}
	
	/**
	 * Players come in the order of Player.defMsPlayers(lastPlayer, true), stopping at the local
	 * player. The first with a "suck" card accepted by Rules.checkSkill becomes lastPlayer and
	 * current player and gets a "MigrPlayer" message, so one player is asked per call.
	 */
	public static boolean foundSucker () {
		// true if a following player has a usable "suck" card and now has to choose
	
		Player lastPlayer = Desk.lastPlayer, pl;
		Continent cnt;
		Animal anm;
		Card crd;
		for (Player cPlayer: Player.defMsPlayers(lastPlayer, true)) {
			pl = cPlayer;
			if (pl == Player.myself) {return false;}
			for (Continent cContinent: Desk.Continents) {
				cnt = cContinent;
				for (Animal cAnimal: cnt.defAnimals(pl)) {
					anm = cAnimal;
					int idxSuck = anm.nmbSkill("suck", false, false);
					if (idxSuck == 0) {continue;}
					crd = anm.get(idxSuck);
					if (Rules.checkSkill(crd, anm, cnt, true)) {
						Desk.lastPlayer = pl;
						Desk.setCurrentPlayer(pl, true);
						Util.msgToFile(defMigrOpis("MigrPlayer," + Player.Players.indexOf(pl)));
						Util.printStatus(pl.getProperName() + " " + Evolution.messages.getString("msMigr3"), true);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Appends one ",opis;destination" pair per animal with a destination, using its first chosen
	 * card; the destination is the continent's index in Desk.Continents. Example: a card with opis
	 * "0;1;3;1" heading to continent 2 adds ",0;1;3;1;2".
	 */
	public static String defMigrOpis (String beginning) {
		String msg = beginning;
		for (Continent cnt: Desk.Continents) {
			Continent cContinent = cnt;
			for (Animals anms: cContinent.players) {
				Animals cAnimals = anms;
				for (Animal anm: cAnimals) {
					if (anm.destContinent != null) {
						for (Card crd: anm) {
							if (crd.chosen) {
								msg += "," + crd.toOpis() + ";" + Desk.Continents.indexOf(anm.destContinent);
			
								break;
							}
						}
			
					}
				}
			}
		}
		
		return msg;
		
	}
	
	/**
	 * Two passes: the first logs each move and throws paired cards whose partner is not going to
	 * the same destination; the second moves the animals and spends their chosen cards, "fly"
	 * cards getting noActivate instead. Moving only after all throws lets pairs be judged on the
	 * full set of destinations.
	 */
	public static void makeMigration () {
		
		Util.printStatus("");
		String logMessage = "";
		ArrayList <Player> usedPlayers = new ArrayList<Player>();
		boolean inclAlien = false;
		ArrayList<Animal> tremaAnimals = new ArrayList<Animal>();
		
		for (Continent cnt: Desk.Continents) {
			Continent cContinent = cnt;
			for (Animals anms: cContinent.players) {
				for (Animal anm: anms) {
			
					if (anm.destContinent != null) {
						// Trematoda links of every migrating animal are gathered into one list,
						// checked once after all moves.
						tremaAnimals = anm.memTrematodaConnected(true, tremaAnimals);
						Object [] mesArg = new Object [] {Util.ordSuffix(anm.getIdx() + 1, 3, "vn"), anm.getPlayer().getProperName(),
								Evolution.messages.getString(anm.getContinent().ID),
								Evolution.messages.getString(anm.destContinent.ID)};
						logMessage += new MessageFormat(Evolution.messages.getString("lgMigr")).format(mesArg) + " ";
						if (anm.getPlayer() != Player.myself) {inclAlien = true;}
						usedPlayers.add(anm.getPlayer());
						
						Card [] msAnm = new Card[anm.size()];
						msAnm = anm.toArray(msAnm);
						for (Card crd: msAnm) {
							if (crd.pairedAnimal == null) {continue;}
							if (crd.pairedAnimal.destContinent == null || crd.pairedAnimal.destContinent != anm.destContinent) {
								Animal.throwCard(crd, true);
							}
						}
						
					}
				}
			}
		}
		
		Util.printLog(Util.rTrim(logMessage), inclAlien, false);
		
		// mark used cards
		for (Continent cnt: Desk.Continents) {
			Continent cContinent = cnt;
			for (Animals anms: cContinent.players) {
				// The animals are copied to an array, since migrate can change this list during
				// the loop.
				Animal [] msAnms = new Animal[anms.size()];
				msAnms = anms.toArray(msAnms);
				for (Animal anm: msAnms) {
					if (anm.destContinent != null && anm.destContinent != cnt) {
						anm.migrate(anm.destContinent, false);
						for (Card crd: anm) {
							if (crd.chosen) {
								if (crd.skill != null && crd.skill.ID == "fly") {crd.noActivate = true;}
								else {crd.used = true; crd.setEnabled(false);}
							}
						}
					}
				}
			}
		}
		
		Animal.checkTrematodaConnected(tremaAnimals);
		
		Animal.drawAnimals(true);
		endChoice();
	}
	
	/**
	 * The animal's own opis joined by ';' plus this card's index in it; fromOpis reads the result
	 * as player, continent, animal and card indexes. Example: "1;0;2;3" is card 3 of animal 2 of
	 * player 1 on continent 0.
	 */
	public String toOpis() {
		Animal anm = Animal.findAnimal(this);
		return anm.toOpis(";") + ";" + anm.indexOf(this);
	}
	
	public static Card fromOpis (String ops) {
		// "null" stands for no card. The indexes must be current: if cards moved since the opis
		// was made, it resolves to whatever now sits there.
		if (ops.equals("null")) {return null;}
		StringTokenizer op = new StringTokenizer(ops, ";");
		Player pl = Player.Players.get(Integer.parseInt(op.nextToken()));
		Continent cnt = Desk.Continents.get(Integer.parseInt(op.nextToken()));
		int idx = Integer.parseInt(op.nextToken());
		int nmc = Integer.parseInt(op.nextToken());
		Animal anm = cnt.defAnimals(pl).get(idx);
		Card crd = anm.get(nmc);

		return crd;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// predator and attacked, for finishing & setting
	public static void markDefences (Animal anmp, Animal anmv) {
		// Each of the victim's cards is offered for each defence. Cancel stays possible only while
		// no "tail", "run", "hrns" or "mim" defence can be used; "shell" and "ink" leave it on.
		// "cnid" is offered only together with "mim".
		boolean wasMim = false, enbCanc = true;
		for (Card crdd: anmv) {

			if (Desk.setReadyToDefence(anmp, anmv, crdd, "tail")) {enbCanc = false;}		
			if (Desk.setReadyToDefence(anmp, anmv, crdd, "run")) {enbCanc = false;}
			if (Desk.setReadyToDefence(anmp, anmv, crdd, "hrns")) {enbCanc = false;}
			Desk.setReadyToDefence(anmp, anmv, crdd, "shell");
			Desk.setReadyToDefence(anmp, anmv, crdd, "ink");
			if (Desk.setReadyToDefence(anmp, anmv, crdd, "mim")) {wasMim = true; enbCanc = false;}
			
		}
		if (wasMim) {
			int nmb = anmv.nmbSkill("cnid", false, false);
			if (nmb > 0) {Desk.setReadyToDefence(anmp, anmv, anmv.get(nmb), "cnid");}
		}
		Desk.btnCancel.setEnabled(enbCanc); Desk.btnOk.setEnabled(false);
		Desk.drawButtons(enbCanc ? 3 : 2);
		Desk.markingDefences = true;
		Util.printStatus(Evolution.messages.getString("msDfnc1"));
	}
	
	public static void finishAttack (Card defCard, Card extraCard) {// extraCard - marked card or the card hit again after a random defence
		
		Desk.markingDefences = false;
		
		// A null defCard means the victim gave up.
		boolean gaveUp = (defCard == null);
		Player oldMain = Desk.mainPlayer;
		Desk.drawButtons(2); Desk.setReadyToAct(false, true);
		// The predator card is the one marked chosen and the victim card the one marked choosable;
		// the last match on the board wins, so only one of each should be marked.
		Card crdp = null, crdv = null;
		for (Continent cnt: Desk.Continents) {
			for (Animals anms: cnt.players) {
				for (Animal anm: anms) {
					for (Card crd: anm) {
						if (crd.chosen) {crdp = crd;}
						if (crd.readyToChoose) {crdv = crd;}
					}
				}
			}
		}
		Desk.clearReadyToChoose();
		Desk.restMainPlayer();
		boolean again = false;
		boolean ndExtra = false;
		// The attack repeats when the extra card is the victim card itself; for "tail" and "mim"
		// the extra card is kept as Desk.markedCard instead.
		if (extraCard != null) {
			if (crdv == extraCard) {again = true;}
			if (defCard.skill.ID == "tail" || defCard.skill.ID == "mim") { ndExtra = true; }
		}
		
		// When the attacker's side is local, the predator's action resumes with mode 1, with the
		// victim's card if it gave up, else the defence card. Otherwise a "PredReturn" message
		// carries predator, defence or victim card, ignored card and extra card to that side.
		if (oldMain == Player.myself) {
			if (again || defCard != null && defCard.skill.ID == "mim") {Desk.attackAgain = true;}
			if (ndExtra) {Desk.markedCard = extraCard;}
			if (defCard != null && defCard.skill.ID == "cnid") {
				Animal.findAnimal(crdp).forceStinged = true;
			}
			if (gaveUp) {
				crdp.performAction(crdv, false, 1);
			} // mode == 1
			else {
				crdp.performAction(defCard, false, 1);
			}
		} 
		else {
			Desk.setCurrentPlayer(oldMain, true);
			String msg = "PredReturn," + crdp.toOpis() + ","
							+ (gaveUp ? crdv.toOpis() : defCard.toOpis());
			Animal pred = Animal.findAnimal(crdp);
			msg += "," + ((pred.ignoredCard == null) ? "null" : pred.ignoredCard.toOpis());
			if (extraCard != null) {msg += "," + extraCard.toOpis();} 
			Util.msgToFile(msg);
		}
	}
	
	public static void finishAttack () {finishAttack(null, null);}
	
	public static void finishAttack (Card defCard) {finishAttack(defCard, null);}
	
	
	/**
	 * Marks the main card of each angler owned by the victim's player on its continent. Choosing
	 * starts when one exists, or anyway when onlyReal is false; returns whether any angler was
	 * found.
	 */
	public static boolean markAnglers (Animal anmv, boolean onlyReal) {
		
		Player plv = anmv.getPlayer();
		Continent cnt = anmv.getContinent();
		Desk.chooseColor = null;
		boolean wasAngler = false;
		for (Animal anml: cnt.defAnimals(plv)) {
			if (anml.isAngler()) {
				wasAngler = true;
				anml.get(0).setReadyToChoose();
			}
		}
		if (wasAngler || !onlyReal) {
			Desk.drawButtons(3);
			Desk.btnCancel.setEnabled(true);
			Desk.crdChoosingAngler = anmv.get(0);
			if (wasAngler) {Util.printStatus(Evolution.messages.getString("msAngl1"));}
			else {Util.printStatus(Evolution.messages.getString("msAngl2"));}
		}
		return wasAngler;
		
	}
	
	/**
	 * A scavenger needs nmbSkill above 0 and Rules.letPutFoodOnAnimal; only the local player's
	 * scavengers get letAction here. All qualifying animals of that first player are handled
	 * before the loop stops, and null is returned when nobody qualifies.
	 */
	public static Player armScavanders (Animal anm) {
		
		Player scavPlayer = null, pl;
		Continent cnt = anm.getContinent();
		
		
		// first player in turn order who has a scavenger able to take food
		Player[] msPlayers = Player.defMsPlayers(Desk.currentPlayer);
		
		boolean wasScavander = false;
		for (Player cPlayer: msPlayers) {
			pl = cPlayer;
			
			
			for (Animal anml: cnt.defAnimals(pl)) {
				int nmbScavander = anml.nmbSkill("scav", false, false);
				if (nmbScavander > 0
							&& Rules.letPutFoodOnAnimal(anml, cnt, false, true, false)) {
					if (pl == Player.myself) {anml.get(nmbScavander).letAction = true;}
					wasScavander = true;
				}
			}
			if (wasScavander) {scavPlayer = pl; break;}
		}
		return scavPlayer;
	}
	
	
}
