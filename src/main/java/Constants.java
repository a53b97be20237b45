/*
 * Holds the game's shared static state (layered pane, frame panel, skills dictionary, card pack,
 * image path prefix) and fills it. changeCardSize first lets CardPanel settle the card dimensions,
 * then derives label offsets, player margins and the desk's panel, separator and scrollbar bounds
 * from them. FillSkills rebuilds the skills map, with image paths prefixed by pPath, and FillCards
 * rebuilds the card list from skill IDs according to the active Rules add-ons. Unless
 * Rules.isPackFixed is set, the pack is then replaced by random draws. makeFrame needs lPane
 * assigned first, and pPath and Evolution.messages should be ready before FillSkills runs.
 */
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JLayeredPane;

/**
 * Essential constants - card size, labels positions batch, <br>
 * skills dictionary, cards pack etc. Also filling cards and skills method calls.
 */
public final class Constants {

	static boolean isConstructor = false;
	/** Card size type. */
	static int cardSize = 0;
	/**
	 * Target container for makeFrame; it must be assigned before makeFrame is called, or the add
	 * call fails on null.
	 */
	static JLayeredPane lPane;
	/**
	 * Skill dictionary keyed by each Skill's ID; FillSkills empties and refills it, and FillCards
	 * refers to its entries by these same IDs.
	 */
	static HashMap<String, Skill> skills;
	/**
	 * The card pack; FillCards and makeProbabilityPack both clear and refill this one list object
	 * rather than replacing it.
	 */
	static ArrayList<Card> cards;
	static FramePanel fPanel;
	static HandCards myCards;
	/**
	 * pPath is prefixed to every image file name that FillSkills assigns.
	 */
	static String pPath, sPath;

	/**
	 * Each call creates a new FramePanel, overwrites fPanel and adds the new panel to lPane.
	 */
	public static void makeFrame() {

		fPanel = new FramePanel();
		lPane.add(fPanel);
	}

	/**
	 * Positions batch, depending on card size value and game field width.
	 */
	public static void changeCardSize() {

		// Runs first because every value below is computed from CardPanel.CARD_WIDTH and
		// CARD_HEIGHT as this call leaves them.
		CardPanel.changeCardSize();

		// Horizontal step between cards on the desk: one card width plus a 10 px gap.
		Desk.shift = CardPanel.CARD_WIDTH + 10;

		// Integer arithmetic throughout; e.g. CARD_WIDTH 116 gives wdall (116-16)/10 = 10, margin
		// 10/4 = 2 and label width 10-2 = 8.
		int wdall = (CardPanel.CARD_WIDTH - 16) / 10;
		LbFeed.margin = wdall / 4;
		LbFeed.width = wdall - LbFeed.margin;

		Animal.bgMyPairY = CardPanel.CARD_HEIGHT / 4;
		// Card sizes 0 and 2 use 5/12 of the height, the others 10/23; with CARD_HEIGHT 120 that
		// is 50 versus 1200/23 = 52.
		Animal.bgPlPairY = (cardSize == 0 || cardSize == 2 ? CardPanel.CARD_HEIGHT * 5 / 12 : CardPanel.CARD_HEIGHT * 10 / 23);
		Player.MRG_PLAYER = CardPanel.CARD_HEIGHT / 3;
		// With CARD_HEIGHT 120 this gives 120/12 + 20 = 30.
		Player.MRG_PLANTS = CardPanel.CARD_HEIGHT / 12 + 20;

		// The left panel is 44 px wider than a card, and its vertical scrollbar sits on its right
		// edge, overlapping it by 2 px beyond the scrollbar width.
		Desk.pnBackL.setSize(CardPanel.CARD_WIDTH + 44, Desk.GAME_HEIGHT);
		Desk.mScroll.setLocation(CardPanel.CARD_WIDTH + 44 - Desk.SCROLL_WIDTH + 2, 0);

		// The game scroll area is what remains after the left panel and the right panel.
		Desk.gScrlArea = Desk.GAME_WIDTH - Desk.pnBackL.getWidth() - Desk.RIGHT_WIDTH;
		// Both separators span exactly the computed scroll area, so gScrlArea has to be set before
		// them; the top one sits at y 68, the bottom one 2 px above the bottom panel.
		Desk.gSep.setSize(Desk.gScrlArea, 2);
		Desk.gSep.setLocation(Desk.pnBackL.getWidth(), 68);
		Desk.bSep.setSize(Desk.gScrlArea, 2);
		Desk.bSep.setLocation(Desk.pnBackL.getWidth(), Desk.GAME_HEIGHT - Desk.BOTTOM_WIDTH - 2);
		Desk.divSeparator1.setLocation(Desk.pnBackL.getWidth(), 0);

		// The horizontal scrollbar is one pixel wider than the scroll area, and its y is set so
		// that its bottom edge reaches one pixel into the bottom panel.
		Desk.gScroll.setSize(Desk.gScrlArea + 1, Desk.SCROLL_WIDTH);
		Desk.gScroll.setLocation(Desk.pnBackL.getWidth(), Desk.GAME_HEIGHT - Desk.BOTTOM_WIDTH
				- Desk.gScroll.getHeight() + 1);

		// This width equals gScrlArea + 2, since it repeats the same subtraction.
		Desk.pnBackB.setSize(Desk.GAME_WIDTH - Desk.RIGHT_WIDTH - Desk.pnBackL.getWidth() + 2, Desk.BOTTOM_WIDTH);
		Desk.pnBackB.setLocation(Desk.pnBackL.getWidth(), Desk.GAME_HEIGHT - Desk.pnBackB.getHeight());
		// The second divider is pinned to the bottom panel's top-left corner, so it must follow
		// that panel's setLocation.
		Desk.divSeparator2.setLocation(Desk.pnBackB.getLocation().x, Desk.pnBackB.getLocation().y);

		// The chat panel is created only once and then only resized on later card-size changes.
		if (Desk.chatPanel == null)
			Desk.chatPanel = new Chat();
		// Maximum size leaves 32 px horizontally and 22 px vertically inside the game area;
		// vScrlArea is read as already set on Desk.
		Desk.chatPanel.setMaximumSize(new Dimension(Desk.gScrlArea - 2 - 30, Desk.vScrlArea - 2 - 20));
		// Width is taken from the maximum just set, and height starts at 1.
		Desk.chatPanel.setSize(new Dimension(Desk.chatPanel.getMaximumSize().width, 1));
	}

	/**
	 * The existing map is cleared rather than replaced, so any code holding the reference sees the
	 * new entries; each put uses the skill's ID, so a repeated ID would overwrite the earlier
	 * entry.
	 */
	public static void FillSkills() {

		if (skills == null) {
			skills = new HashMap<>();
		} else {
			skills.clear();
		}

		// One variable is reused, but each entry begins with a new Skill, so fields set for one
		// entry never carry into the next; unset fields keep Skill's own defaults.
		Skill s;

		s = new Skill("par");
		s.imgMain = pPath + "паразит" + ".png";
		s.plusPoints = 2;
		s.clrMain = EvColor.MGNT;
		s.isHarmful = true;
		skills.put(s.ID, s);
		// The two symbiosis halves share both arrow images and differ in main image and nFullImg,
		// each naming the opposite side.
		s = new Skill("symbl");
		s.imgMain = pPath + "симбиоз" + " left" + ".png";
		s.imgLeft = pPath + "симбиоз" + " left arrow" + ".png";
		s.imgRight = pPath + "симбиоз" + " right arrow" + ".png";
		s.nFullImg = "right";
		s.isPaired = true;
		skills.put(s.ID, s);
		s = new Skill("symbr");
		s.imgMain = pPath + "симбиоз" + " right" + ".png";
		s.imgLeft = pPath + "симбиоз" + " left arrow" + ".png";
		s.imgRight = pPath + "симбиоз" + " right arrow" + ".png";
		s.nFullImg = "left";
		s.isPaired = true;
		skills.put(s.ID, s);
		s = new Skill("pred");
		s.imgMain = pPath + "хищник" + ".png";
		s.plusPoints = 1;
		s.oncePerTurn = true;
		s.isInsteadEat = true;
		s.clrMain = EvColor.RED;
		skills.put(s.ID, s);
		s = new Skill("tail");
		s.imgMain = pPath + "отбрасывание хвоста" + ".png";
		s.canBeIgnored = true;
		skills.put(s.ID, s);
		s = new Skill("hib");
		s.imgMain = pPath + "спячка" + ".png";
		s.oncePerTurn = true;
		skills.put(s.ID, s);
		s = new Skill("big");
		s.imgMain = pPath + "большое" + ".png";
		s.plusPoints = 1;
		skills.put(s.ID, s);
		s = new Skill("coop");
		s.imgMain = pPath + "сотрудничество" + ".png";
		s.isPaired = true;
		s.isObligatory = true;
		skills.put(s.ID, s);
		s = new Skill("comm");
		s.imgMain = pPath + "взаимодействие" + ".png";
		s.isPaired = true;
		s.isObligatory = true;
		skills.put(s.ID, s);
		s = new Skill("swim");
		s.imgMain = pPath + "водоплавающее" + ".png";
		s.clrMain = EvColor.BLUE;
		skills.put(s.ID, s);
		s = new Skill("run");
		s.imgMain = pPath + "быстрое" + ".png";
		s.canBeIgnored = true;
		skills.put(s.ID, s);
		s = new Skill("fat");
		s.imgMain = pPath + "жировой запас" + ".png";
		s.clrMain = EvColor.YELL;
		s.isInsteadEat = true;
		skills.put(s.ID, s);
		s = new Skill("scav");
		s.imgMain = pPath + "падальщик" + ".png";
		s.isObligatory = true;
		skills.put(s.ID, s);
		s = new Skill("mim");
		s.imgMain = pPath + "мимикрия" + ".png";
		s.canBeIgnored = true;
		skills.put(s.ID, s);
		s = new Skill("graz");
		s.imgMain = pPath + "топотун" + ".png";
		skills.put(s.ID, s);
		s = new Skill("pois");
		s.imgMain = pPath + "ядовитое" + ".png";
		s.canBeIgnored = true;
		skills.put(s.ID, s);
		s = new Skill("pir");
		s.imgMain = pPath + "пиратство" + ".png";
		s.oncePerTurn = true;
		skills.put(s.ID, s);
		s = new Skill("cam");
		s.imgMain = pPath + "камуфляж" + ".png";
		skills.put(s.ID, s);
		s = new Skill("burr");
		s.imgMain = pPath + "норное" + ".png";
		skills.put(s.ID, s);
		s = new Skill("sharp");
		s.imgMain = pPath + "острое зрение" + ".png";
		skills.put(s.ID, s);
		s = new Skill("trem");
		s.imgMain = pPath + "трематода" + ".png";
		s.isPaired = true;
		s.isHarmful = true;
		s.plusPoints = 2;
		s.clrMain = EvColor.MGNT;
		skills.put(s.ID, s);
		s = new Skill("amb");
		s.imgMain = pPath + "засада" + ".png";
		skills.put(s.ID, s);
		s = new Skill("shell");
		s.imgMain = pPath + "раковина" + ".png";
		s.clrBord = EvColor.CREAM;
		s.oncePerTurn = true;
		s.canBeIgnored = true;
		skills.put(s.ID, s);
		s = new Skill("met");
		s.imgMain = pPath + "метаморфоза" + ".png";
		s.oncePerTurn = true;
		s.isInsteadEat = true;
		skills.put(s.ID, s);
		s = new Skill("fly");
		s.imgMain = pPath + "полет" + ".png";
		s.oncePerTurn = true;
		s.isInsteadEat = true;
		skills.put(s.ID, s);
		s = new Skill("ink");
		s.imgMain = pPath + "чернильное облако" + ".png";
		s.oncePerTurn = true;
		s.canBeIgnored = true;
		skills.put(s.ID, s);
		// The A and B specializations share their display name from the "spcs" message key and
		// differ only in altName and image, so Evolution.messages must be loaded before this runs.
		s = new Skill("spca");
		s.txtName = Evolution.messages.getString("spcs");
		s.altName = Evolution.messages.getString("spca");
		s.imgMain = pPath + "специализация A" + ".png";
		s.oncePerTurn = true;
		s.isInsteadEat = true;
		s.clrMain = EvColor.ORANGE;
		skills.put(s.ID, s);
		s = new Skill("spcb");
		s.txtName = Evolution.messages.getString("spcs");
		s.altName = Evolution.messages.getString("spcb");
		s.imgMain = pPath + "специализация B" + ".png";
		s.oncePerTurn = true;
		s.isInsteadEat = true;
		s.clrMain = EvColor.ORANGE;
		skills.put(s.ID, s);
		s = new Skill("spcs");
		s.imgMain = pPath + "специализация S" + ".png";
		s.oncePerTurn = true;
		s.isInsteadEat = true;
		s.clrMain = EvColor.ORANGE;
		skills.put(s.ID, s);
		s = new Skill("angl");
		s.imgMain = pPath + "удильщик" + ".png";
		skills.put(s.ID, s);
		s = new Skill("viv");
		s.imgMain = pPath + "живорождение" + ".png";
		s.plusPoints = 1;
		skills.put(s.ID, s);
		s = new Skill("int");
		s.imgMain = pPath + "интеллект" + ".png";
		s.plusPoints = 1;
		s.oncePerTurn = true;
		skills.put(s.ID, s);
		s = new Skill("migr");
		s.imgMain = pPath + "миграция" + ".png";
		s.oncePerTurn = true;
		s.isInsteadEat = true;
		skills.put(s.ID, s);
		s = new Skill("suck");
		s.imgMain = pPath + "прилипала" + ".png";
		skills.put(s.ID, s);
		s = new Skill("edf");
		s.imgMain = pPath + "эдификатор" + ".png";
		s.imgLeft = pPath + "эдификатор" + " left" + ".png";
		s.clrMain = EvColor.BROWN;
		skills.put(s.ID, s);
		s = new Skill("rec");
		s.imgMain = pPath + "рекомбинация" + ".png";
		s.isPaired = true;
		s.oncePerTurn = true;
		skills.put(s.ID, s);
		s = new Skill("herd");
		s.imgMain = pPath + "стадность" + ".png";
		skills.put(s.ID, s);
		s = new Skill("cnid");
		s.imgMain = pPath + "стрекательные клетки" + ".png";
		s.canBeIgnored = true;
		skills.put(s.ID, s);
		s = new Skill("neop");
		s.imgMain = pPath + "неоплазия" + ".png";
		s.isHarmful = true;
		s.clrMain = EvColor.MGNT;
		skills.put(s.ID, s);
		s = new Skill("reg");
		s.imgMain = pPath + "регенерация" + ".png";
		skills.put(s.ID, s);
		s = new Skill("rstr");
		// Only this entry sets upperName and isUniversal.
		s.upperName = Evolution.messages.getString("rstrU");
		s.imgMain = pPath + "r-стратегия" + ".png";
		s.isUniversal = true;
		skills.put(s.ID, s);
		s = new Skill("flg");
		s.imgMain = pPath + "пугливое" + ".png";
		s.canBeIgnored = true;
		skills.put(s.ID, s);
		s = new Skill("hmt");
		s.imgMain = pPath + "теплокровность" + ".png";
		s.plusPoints = 1;
		skills.put(s.ID, s);
		s = new Skill("trns");
		s.imgMain = pPath + "прозрачное" + ".png";
		skills.put(s.ID, s);
		s = new Skill("ins");
		s.imgMain = pPath + "насекомоядное" + ".png";
		skills.put(s.ID, s);
		s = new Skill("hrns");
		s.imgMain = pPath + "рога" + ".png";
		s.canBeIgnored = true;
		skills.put(s.ID, s);
		s = new Skill("imm");
		s.imgMain = pPath + "иммунитет" + ".png";
		s.plusPoints = 1;
		skills.put(s.ID, s);
		s = new Skill("gnm");
		s.imgMain = pPath + "геномная нестабильность" + ".png";
		s.isHarmful = true;
		s.clrMain = EvColor.MGNT;
		skills.put(s.ID, s);

		// Special plants characteristics
		s = new Skill("ofc");
		// Entries from here to the plants block are marked forPlant, unlike the animal skills
		// above.
		s.imgMain = pPath + "лекарственное" + ".png";
		s.clrMain = EvColor.REDP;
		s.canBeIgnored = true;
		s.forPlant = true;
		skills.put(s.ID, s);
		s = new Skill("aqua");
		s.imgMain = pPath + "водное" + ".png";
		s.clrMain = EvColor.BLUP;
		s.forPlant = true;
		skills.put(s.ID, s);
		s = new Skill("hny");
		s.imgMain = pPath + "медонос" + ".png";
		s.clrMain = EvColor.MAINP;
		s.forPlant = true;
		skills.put(s.ID, s);
		s = new Skill("myc");
		s.imgMain = pPath + "микориза" + ".png";
		s.clrMain = EvColor.MAINP;
		s.isPaired = true;
		s.forPlant = true;
		skills.put(s.ID, s);
		// Shelter count and a left image are set together here, as for "tree" and "suc"; koefLeft
		// 1.4 appears only on entries with a left image.
		s = new Skill("spk");
		s.imgMain = pPath + "колючее" + ".png";
		s.imgLeft = pPath + "убежище3" + ".png";
		s.koefLeft = 1.4;
		s.clrMain = EvColor.MAINP;
		s.forPlant = true;
		s.qtyShelters = 3;
		skills.put(s.ID, s);
		s = new Skill("tree");
		s.imgMain = pPath + "дерево" + ".png";
		s.imgLeft = pPath + "убежище" + ".png";
		s.clrMain = EvColor.MAINP;
		s.forPlant = true;
		s.qtyShelters = 1;
		skills.put(s.ID, s);
		s = new Skill("root");
		s.imgMain = pPath + "корнеплод" + ".png";
		s.clrMain = EvColor.MAINP;
		s.forPlant = true;
		skills.put(s.ID, s);
		s = new Skill("prot");
		s.imgMain = pPath + "питательное" + ".png";
		s.imgLeft = pPath + "огрызок" + ".png";
		s.clrMain = EvColor.MAINP;
		s.forPlant = true;
		s.predFood = true;
		skills.put(s.ID, s);
		// Marked likePlant and given mxFood 6 while remaining a forPlant entry without isPlant.
		s = new Skill("parp");
		s.imgMain = pPath + "растение-паразит" + ".png";
		s.clrMain = EvColor.MGNP;
		s.forPlant = true;
		s.likePlant = true;
		s.mxFood = 6;
		skills.put(s.ID, s);

		// Plants
		s = new Skill("carn");
		s.imgMain = pPath + "хищное" + ".png";
		s.imgLeft = pPath + "огрызок" + ".png";
		s.clrMain = EvColor.RED;
		s.oncePerTurn = true;
		s.canBeIgnored = true;
		s.isInsteadEat = true;

		// Plant entries carry isPlant plus starting food (iniFood) and maximum food (mxFood); in
		// this block every entry with predFood also gets a left image, and those without predFood
		// get none.
		s.isPlant = true;
		s.predFood = true;
		s.iniFood = 2;
		s.mxFood = 6;
		skills.put(s.ID, s);
		s = new Skill("fung");
		s.imgMain = pPath + "гриб" + ".png";
		s.imgLeft = pPath + "огрызок" + ".png";
		s.clrMain = EvColor.ROSE;

		s.isPlant = true;
		s.predFood = true;
		s.iniFood = 1;
		s.mxFood = 4;
		skills.put(s.ID, s);
		s = new Skill("leg");
		s.imgMain = pPath + "бобовое" + ".png";

		s.isPlant = true;
		s.iniFood = 2;
		s.mxFood = 5;
		skills.put(s.ID, s);
		s = new Skill("suc");
		s.imgMain = pPath + "суккулент" + ".png";
		s.imgLeft = pPath + "огрызок с убежищем" + ".png";
		s.koefLeft = 1.4;

		s.isPlant = true;
		s.predFood = true;
		s.iniFood = 3;
		s.mxFood = 4;
		s.qtyShelters = 1;
		skills.put(s.ID, s);
		s = new Skill("fru");
		s.imgMain = pPath + "плодовое" + ".png";
		s.imgLeft = pPath + "огрызок" + ".png";

		s.isPlant = true;
		s.predFood = true;
		s.iniFood = 2;
		s.mxFood = 5;
		skills.put(s.ID, s);
		s = new Skill("pern");
		s.imgMain = pPath + "многолетник" + ".png";

		s.isPlant = true;
		s.iniFood = 3;
		s.mxFood = 5;
		skills.put(s.ID, s);
		s = new Skill("eph");
		s.imgMain = pPath + "однолетник" + ".png";

		s.isPlant = true;
		s.iniFood = 2;
		s.mxFood = 3;
		skills.put(s.ID, s);
		s = new Skill("lia");
		s.imgMain = pPath + "лиана" + ".png";
		s.imgLeft = pPath + "огрызок" + ".png";

		s.isPlant = true;
		s.predFood = true;
		s.iniFood = 1;
		s.mxFood = 6;
		skills.put(s.ID, s);
		s = new Skill("grs");
		s.imgMain = pPath + "злак" + ".png";

		s.isPlant = true;
		s.iniFood = 2;
		s.mxFood = 5;
		skills.put(s.ID, s);

		// Fictive plant
		s = new Skill("crl");
		// Marked isPlant and isFictive with no food values; FillCards never builds a card from it.
		s.imgMain = pPath + "коралловый риф" + ".png";
		s.isPlant = true;
		s.isFictive = true;
		skills.put(s.ID, s);
	}

	/**
	 * Builds the pack as a list of Card pairs of skill IDs, with the base set always present and
	 * each add-on block appended only when Rules enables it.
	 */
	static public void FillCards() {

		if (cards == null) {
			cards = new ArrayList<>();
		} else {
			cards.clear();
		}

		// At packShare 1 this base set is 20 + 8 + 4 + 12 + 40 = 84 cards, matching the base count
		// in qtyCardsInPack.
		onecrd(4, "pir");
		onecrd(4, "run");
		onecrd(4, "mim");
		onecrd(4, "tail");
		onecrd(4, "pois");
		onecrd(8, "swim");
		onecrd(4, "scav");

		onecrd(4, "symbl", "symbr");
		onecrd(4, "fat", "big");
		onecrd(4, "pred", "big");

		onecrd(4, "fat", "coop");
		onecrd(4, "pred", "coop");
		onecrd(4, "pred", "comm");
		onecrd(4, "fat", "graz");
		onecrd(4, "fat", "burr");
		onecrd(4, "fat", "cam");
		onecrd(4, "fat", "sharp");
		onecrd(4, "pred", "hib");
		onecrd(4, "fat", "par");
		onecrd(4, "pred", "par");

		// This block adds 42 cards at share 1 (12 single-skill, 6 flight, 4 each of intellect,
		// viviparity, metamorphosis and ambush, 8 trematode), the FLIGHT increment in
		// qtyCardsInPack.
		if (Rules.curAdds.contains(Rules.Adds.FLIGHT)) {
			String aSpc, bSpc;     // A, B Specialization pointers or universals
			// With continents or plants in play both specialization slots use the shared "spcs"
			// skill; otherwise the slots get the A and B variants.
			if (Rules.withContinents || Rules.withPlants) {
				aSpc = "spcs";
				bSpc = "spcs";
			} else {
				aSpc = "spca";
				bSpc = "spcb";
			}

			onecrd(4, "ink");

			onecrd(4, "shell");

			onecrd(4, "angl");

			onecrd(2, "pred", "fly");
			onecrd(2, aSpc, "fly");
			onecrd(2, bSpc, "fly");

			onecrd(2, aSpc, "int");
			onecrd(2, "fat", "int");

			onecrd(2, bSpc, "viv");
			onecrd(2, "swim", "viv");

			onecrd(2, aSpc, "met");
			onecrd(2, "pred", "met");

			onecrd(2, bSpc, "amb");
			onecrd(2, "swim", "amb");

			onecrd(2, "fat", "trem");
			onecrd(2, "comm", "trem");
			onecrd(4, "coop", "trem");
		}

		// Keyed on Rules.withContinents rather than the add-on list; its 12 cards equal the extra
		// 12 that qtyCardsInPack counts for CONTINENTS when cardsOnly is false.
		if (Rules.withContinents) {
			onecrd(4, "pred", "migr");
			onecrd(4, "swim", "migr");

			onecrd(2, "coop", "suck");
			onecrd(2, "swim", "suck");
		}

		// 30 cards at share 1: four each for neoplasia, recombination, cnidocytes and edificator,
		// eight herd, six regeneration.
		if (Rules.curAdds.contains(Rules.Adds.CONTINENTS)) {
			onecrd(2, "comm", "neop");
			onecrd(2, "swim", "neop");

			onecrd(2, "pred", "rec");
			onecrd(2, "swim", "rec");

			onecrd(2, "comm", "cnid");
			onecrd(2, "swim", "cnid");

			onecrd(2, "pred", "edf");
			onecrd(2, "swim", "edf");

			onecrd(2, "pred", "herd");
			onecrd(2, "swim", "herd");
			onecrd(4, "coop", "herd");
			onecrd(2, "pred", "reg");
			onecrd(2, "swim", "reg");
			onecrd(2, "coop", "reg");
		}

		// 38 cards at share 1: six r-strategy, six each of the two three-way pairings, and four
		// each of the five remaining cards.
		if (Rules.curAdds.contains(Rules.Adds.GIFT)) {
			onecrd(6, "rstr");
			onecrd(2, "fat", "flg");
			onecrd(2, "pred", "flg");
			onecrd(2, "swim", "flg");
			onecrd(2, "fat", "hmt");
			onecrd(2, "pred", "hmt");
			onecrd(2, "swim", "hmt");
			onecrd(4, "pred", "trns");
			onecrd(4, "fat", "ins");
			onecrd(4, "pred", "hrns");
			onecrd(4, "imm");
			onecrd(4, "gnm");
		}

		// Nine card kinds of four each, 36 in total, matching the PLANTS increment.
		if (Rules.curAdds.contains(Rules.Adds.PLANTS)) {
			onecrd(4, "parp");

			onecrd(4, "pred", "ofc");
			onecrd(4, "pred", "tree");

			onecrd(4, "swim", "prot");
			onecrd(4, "swim", "myc");
			onecrd(4, "fat", "root");

			onecrd(4, "coop", "spk");
			onecrd(4, "big", "hny");
			onecrd(4, "burr", "aqua");
		}

		// Without a fixed pack the deterministic list built above only serves as the pool for
		// random draws.
		if (!Rules.isPackFixed) {
			makeProbabilityPack();
		}
	} // FillCards

	/**
	 * Totals are for packShare 1 and ignore scaling; e.g. FLIGHT plus GIFT gives 84 + 42 + 38 =
	 * 164.
	 */
	static int qtyCardsInPack(ArrayList<Rules.Adds> msAdds, boolean cardsOnly) {

		int qty = 84;

		if (msAdds.contains(Rules.Adds.FLIGHT)) {
			qty += 42;
		}

		if (msAdds.contains(Rules.Adds.CONTINENTS)) {
			qty += 30;
		}

		if (msAdds.contains(Rules.Adds.CONTINENTS) && !cardsOnly) {
			qty += 12;
		}

		if (msAdds.contains(Rules.Adds.GIFT)) {
			qty += 38;
		}

		if (msAdds.contains(Rules.Adds.PLANTS)) {
			qty += 36;
		}

		return qty;
	}

	static int qtyCardsInPack() {
		return qtyCardsInPack(Rules.curAdds, Rules.cardsOnly);
	}

	/**
	 * packShare 0 counts as 1; with a fractional share, amounts 1 and 3 first become 2, so at 0.5
	 * they yield one card instead of zero or a truncated 1.5.
	 */
	static void onecrd(int amount, String st1, String st2) {

		// With a fractional pack share, amounts of 1 or 3 become 2 before scaling
		double koef = Rules.packShare == 0 ? 1.0 : Rules.packShare;
		if ((koef % 1 != 0) && amount == 1) {
			amount = 2;
		}
		if ((koef % 1 != 0) && amount == 3) {
			amount = 2;
		}
		// Compound assignment truncates toward zero: 4 × 0.5 gives 2, 4 × 1.5 gives 6, 5 × 0.5
		// gives 2.
		amount *= koef;

		// Each iteration adds a distinct Card object; an amount of 0 adds nothing.
		for (int count = 1; count <= amount; count++) {
			cards.add(new Card(st1, st2));
		}
	}

	static void onecrd(int amount, String st1) {
		// A single-skill card is stored with an empty second skill ID.
		onecrd(amount, st1, "");
	}

	/**
	 * Rebuilds the pack by random draws, with repetition, from the full cards list.
	 */
	static void makeProbabilityPack() {

		// The current list is copied out first because cards itself receives the draws and is
		// cleared here.
		ArrayList<Card> fixedPack = new ArrayList<>();
		for (Card crd : cards) {
			fixedPack.add(crd);
		}
		cards.clear();
		Collections.shuffle(fixedPack);

		// With packShare 0 the draw count comes from Rules.packSize, otherwise it equals the pool
		// size; since draws repeat, some cards can appear several times and others not at all.
		int amount = Rules.packShare == 0 ? Rules.packSize : fixedPack.size();

		for (int i = 1; i <= amount; i++) {
			// The drawn value is reduced by one before indexing, so it is used as a 1-based
			// position within the pool.
			int idx = Util.randomInt(fixedPack.size());
			cards.add(fixedPack.get(idx - 1));
		}
	}
}
