/*
 * Holds the game's rule settings as static fields, plus static checks that decide whether a skill,
 * pairing, food, shelter or attack is allowed. Settings travel as a '|'-separated string through
 * exportRules and importRules, and importRules also recomputes withContinents and withPlants,
 * which initCards, checkSkill and the sprawl logic read. Most checks only read Animal, Continent,
 * Player and Desk state and return true or false. letAttack can record an ignored card, and the
 * "met" branch of checkSkill sets crdDiscard. nextAmbushPlayer and startAmbush write Desk fields,
 * and startAmbush hands the turn to the player that nextAmbushPlayer or the plant path picks.
 */
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Rules {
	
	 /**
	  * Constant names are written with name() by exportRules and matched as literal strings by
	  * importRules, so renaming a constant stops saved rule strings from importing it.
	  */
	 enum Adds{
		 FLIGHT,
		 CONTINENTS,
		 GIFT,
		 PLANTS
	}
	 
	 /**
	  * Starts with all four add-ons from the static block below; importRules clears and refills
	  * it.
	  */
	 static ArrayList<Rules.Adds> curAdds = new ArrayList<Rules.Adds>();
	 
	 static {
		 curAdds.add(Adds.FLIGHT);
		 curAdds.add(Adds.CONTINENTS);
		 curAdds.add(Adds.GIFT);
		 curAdds.add(Adds.PLANTS);
	 }
	 
	 /**
	  * Starting hand sizes used by initCards.
	  */
	 final static int INITCARDS1 = 6;
	 final static int DPPLCARDS1 = 2;
	 final static int INITCARDS3 = 10;  
	 final static int INITMINANIM3 = 2;
	 
	 static Settings props = new Settings();
	 /**
	  * Defaults to 900 seconds.
	  */
	 static int timingSeconds = 15 * 60;
	 static int timingTurns = 5;
	 
	 static boolean useTiming = true;
	 static boolean cardsOnly = false;
	 static boolean withContinents = true;
	 static boolean withPlants = true;
	 
	static double packShare = 1.0;
	static int packSize;
	static boolean isPackFixed = true;
	
	
	/**
	 * With the defaults this gives "true|900|5|FLIGHT,CONTINENTS,GIFT,PLANTS,|false|".
	 * StringTokenizer skips the trailing comma and pipe, so importRules reads the string back.
	 * withContinents and withPlants are not written; importRules derives them.
	 */
	static String exportRules() {
		String st = "";
		st += Rules.useTiming + "|";
		st += Rules.timingSeconds + "|";
		st += Rules.timingTurns + "|";
		for (Adds ad : Rules.curAdds)
			st += ad.name() + ",";
		st += "|";
		st += Rules.cardsOnly + "|";	
		return st;
	}
	
	/**
	 * The first three tokens must exist and parse, or nextToken or parseInt throws. Unknown add-on
	 * names are skipped without error, and a repeated name is added twice.
	 */
	static void importRules(String strules) {
		StringTokenizer tz = new StringTokenizer(strules, "|");
		
		Rules.useTiming = Boolean.parseBoolean(tz.nextToken());
		Rules.timingSeconds = Integer.parseInt(tz.nextToken());
		Rules.timingTurns = Integer.parseInt(tz.nextToken());

		// A string with only three fields leaves curAdds empty and cardsOnly false.
		String stAdds = "";
		if (tz.hasMoreTokens())
			stAdds = tz.nextToken();
		Rules.curAdds.clear();
		StringTokenizer tzAdds = new StringTokenizer(stAdds, ",");
		while (tzAdds.hasMoreTokens()) {
			String st = tzAdds.nextToken();
			if (st.equals("FLIGHT"))
				Rules.curAdds.add(Adds.FLIGHT);
			if (st.equals("CONTINENTS"))
				Rules.curAdds.add(Adds.CONTINENTS);
			if (st.equals("GIFT"))
				Rules.curAdds.add(Adds.GIFT);
			if (st.equals("PLANTS"))
				Rules.curAdds.add(Adds.PLANTS);
		}
		if (tz.hasMoreTokens())
			Rules.cardsOnly = Boolean.parseBoolean(tz.nextToken());
		else
			Rules.cardsOnly = false;
		
		// Continents count only outside cards-only mode, while plants depend on the add-on alone.
		Rules.withContinents = (Rules.curAdds.contains(Adds.CONTINENTS) && !Rules.cardsOnly);
		Rules.withPlants = Rules.curAdds.contains(Adds.PLANTS);

	}
	
	/**
	 * With continents every player gets 10 whatever first is; otherwise the base is 6, and the
	 * first player with plants gets 6 + 2 = 8.
	 */
	public static int initCards(boolean first) {
		if (Rules.withContinents)
			return INITCARDS3;
		else 
			return INITCARDS1 + (Rules.withPlants && first ? DPPLCARDS1 : 0);
	}

	
	/**
	 * Looks up plant quotas by the number of real players; for example, 4 players give ini 5, new
	 * 3 and max 10. A count outside 2 to 8 leaves all three at 0, and an unknown tp gives -1.
	 */
	public static int plantRules(String tp){

	int iniQ = 0;
	int newQ = 0;
	int maxQ = 0;
	int nmbpl = Player.realPlayers.size();
	
	if 	  (nmbpl == 2) {
		  iniQ = 3;
		  newQ = 1;
		  maxQ = 6;
		}
	else if (nmbpl == 3) {
		  iniQ = 4;
		  newQ = 2;
		  maxQ = 8;
	} 
	else if (nmbpl == 4) {
		  iniQ = 5;
		  newQ = 3;
		  maxQ = 10;
	} 
	else if (nmbpl == 5) {
		  iniQ = 6;
		  newQ = 3;
		  maxQ = 12;
	} 
	else if (nmbpl == 6) {
		  iniQ = 7;
		  newQ = 3;
		  maxQ = 14;
	} 
	else if (nmbpl == 7) {
		  iniQ = 8;
		  newQ = 4;
		  maxQ = 16;
	} 
	else if (nmbpl == 8) {
		  iniQ = 9;
		  newQ = 4;
		  maxQ = 18;
	}
	
    if (tp == "ini")
    	return iniQ;
    else if (tp == "new")
   	   	return newQ;
    else if (tp == "max")
    	return maxQ;
    else 
    	return -1;
	}

	
	
	/**
	 * Starts from the plant's current food, reshapes it by the plant skill ID, adds the
	 * continent's qtyEdf() except for "crl", caps it at mxFood when mxFood is positive, and raises
	 * 0 to 1 except for "parp". Example: a "leg" plant with 2 food becomes 4, plus qtyEdf 1 gives
	 * 5, and mxFood 4 caps it to 4.
	 */
	public static int getSprawl(Animal plant){
	 int q = plant.qFood();
	 String ID = plant.get(0).skill.ID;
	 int mx = plant.get(0).skill.mxFood;
	 Continent cnt = plant.getContinent();

	 	// "crl" takes the ocean's defFood instead of its own count.
	 	if (ID == "crl")
	        q =Desk.OCN.defFood();
	    else if (ID == "lia") {
	    	// Adds one for each plant on the same continent whose skill ID is not "lia".
	    	int qNoLians = 0;
	        for (Animal plnt : cnt.defAnimals(Player.plants))
	            if (plnt.get(0).skill.ID != "lia")
	        		qNoLians++;
	        q += qNoLians;
	    }	 
	    else if (ID == "eph") {
	    	// "eph" is the only branch that lifts 0; the other IDs keep 0 until the continent
	    	// bonus and the final floor.
	    	if (q == 0) q = 1;
	    	else if (q == 1) q = 2;
	    	
	    	else if (q >= 2) q = 3;
	    }
	    else if (ID == "pern") {
	    	if (q == 1) q = 2;
	    	else if (q == 2) q = 3;

	    	else if (q >= 3) q = 5;  
	    }
	    else if (ID == "fru") {
	    	// "fru" runs backwards: 1 food gives 5, 2 gives 4, and 3 or more gives 3.
	    	if (q == 1) q = 5;
	    	else if (q == 2) q = 4;
	    	else if (q >= 3) q = 3;
	    }
	    else if (ID == "suc") {
	    	if (q == 1) q = 2;
	    	else if (q == 2) q = 3;
	    	else if (q >= 3) q = 4;   
	    }
	    else if (ID == "leg") {
	    	if (q == 1) q = 3;
	    	else if (q == 2) q = 4;
	    	else if (q >= 3) q = 5;
	    }
	    else if (ID == "grs") {
	    	if (q == 1) q = 2;
	    	else if (q == 2) q = 3;
	    	else if (q >= 3) q = 5;
	    }
	 
	 // "crl" already took its value from the ocean, so the continent bonus is skipped.
	 if (ID != "crl")
		 q += cnt.qtyEdf();
	 
	 if (mx > 0)
		 q = Math.min(q, mx);
	 
	 if (q == 0 && ID != "parp")
		 q = 1;
	 
		return q;
	}

	
	/**
	 * Decides whether a single skill may go on anm at plc. Index 0 of an Animal is its base card,
	 * so only cards from index 1 onward are its skills, and each of them must accept skl through
	 * letSkill. Paired skills are rejected here and go through letPair instead.
	 */
	static boolean letSkillA(Skill skl, Animal anm, Continent plc){
	if (anm.get(0).skill1.isFictive) return false;
	if (skl.isPaired ) return false;
	if (skl.ID == "angl") return false; //Удочка
	if (skl.ID == "swim" && plc == Desk.OCN) return false;
	if (skl.ID == "parp" && anm.slavePlant != null) return false;
	boolean wasRegeneration = false;
	for (Card crd : anm.subList(1, anm.size())) {
		if (!crd.letSkill(skl)) return false;
		if (crd.skill.ID == "reg") wasRegeneration = true;
	}
	// If the animal already carries "reg", the new skill must also pass chkRegeneration.
	if (wasRegeneration && !chkRegeneration(skl, anm)) return false;
	
	if (skl.ID == "reg" && !letPutRegeneration(anm, false)) return false;
	
	// "spcs" needs at least one plant on the target continent when the plants player exists.
	if (skl.ID == "spcs" && Player.plants != null) {
		if (plc.defAnimals(Player.plants).size() <= 0) return false;
	}
     
	return true;
	}
	
	/**
	 * Each skill card counts 1 plus its plusPoints, and the total may not exceed 1, or 2 when
	 * already is true. Example: one card with plusPoints 1 counts 2, so it fails with already
	 * false and passes with already true.
	 */
	static boolean letPutRegeneration(Animal anm, boolean already) {
	int extra = (already ? 1 : 0);
	if (anm.qtySingle + anm.qtyPaired > 1 + extra) return false;
    int qty = 0;
	for (Card crd : anm.subList(1, anm.size()))	{
     qty += 1 + crd.skill.plusPoints;	
	}
	if (qty > 1 + extra) return false;

    return true;
	}
	
	
    /**
     * Both animals must differ and share an owner. A second pairing of the same skill between the
     * same two animals is refused, as is mixing "symbl" and "symbr" on one pair, and "trem" is
     * refused when either animal has "imm".
     */
    static boolean letPair(Skill skl, Animal anm1, Animal anm2, Continent plc){
     if (anm1 == anm2) return false;
     if (anm1.getPlayer() != anm2.getPlayer()) return false;	 
     
 	boolean wasRegeneration = false;
     for (Card crd : anm1.subList(1, anm1.size())) {
    	 if (crd.pairedAnimal == anm2) {
    		if (crd.skill == skl) return false;
    		if (crd.skill.ID == "symbl" && skl.ID == "symbr") return false;
    		if (crd.skill.ID == "symbr" && skl.ID == "symbl") return false;
    	  }
    	 if (crd.skill.ID == "imm" && skl.ID == "trem") return false;
    	 if (crd.skill.ID == "reg") wasRegeneration = true;
   	}
     if (wasRegeneration && !chkRegeneration(skl, anm1)) return false;

     
     wasRegeneration = false;
     // anm2's cards are scanned only when it has at most 3 skills or the skill is "trem";
     // otherwise its "imm" and "reg" checks are skipped.
     if (anm2.qtySingle + anm2.qtyPaired <= 3 || skl.ID == "trem")
     for (Card crd : anm2.subList(1, anm2.size())) {	
    	 
    	 if (crd.skill.ID == "imm" && skl.ID == "trem") return false;
    	 if (crd.skill.ID == "reg") wasRegeneration = true;
      }    
     
     if (wasRegeneration && !chkRegeneration(skl, anm2)) return false;

	 return true;
    }

    /**
     * Takes the continent from anm1 and refuses animals on different continents.
     */
    static boolean letPair(Skill skl, Animal anm1, Animal anm2){
     Continent plc = anm1.getContinent();
    
     if (plc != anm2.getContinent()) return false;
	return letPair(skl, anm1, anm2, plc);    

    }	
    
    static boolean letNewA(Continent plc)
    {
     // Outside constructor mode no new animal may be placed on the continent with ID "OCN".
     if (plc.ID == "OCN" && !Constants.isConstructor) return false;
     return true;
    }
    
    
    /**
     * Constructor mode allows everything. Plant skills go only to the plants player, harmful
     * skills only to other players, non-harmful non-universal skills only to myself, and universal
     * non-harmful skills to any non-plant player.
     */
    static boolean letPutSkillOnAnimal(Skill skl, Player pl) {	
    	if (Constants.isConstructor)
    		return true;
     if (skl.forPlant) {
      if (pl == Player.plants) return true;
      else return false;
     }
      else {
       if (pl == Player.plants) return false;
       if (skl.isHarmful && pl == Player.myself) return false;
       if (!skl.isHarmful && !skl.isUniversal && pl != Player.myself) return false;
      }
    return true;
    }
     
    
    
    /**
     * Constructor mode skips the owner and continent checks. After the states[1] gate, a hungry
     * animal always passes, and one that is not hungry passes only through an empty fat slot,
     * unless ignoreFat is set.
     */
    static boolean letPutFoodOnAnimal(Animal anm, Continent cnt, boolean ignoreNoFoodState, boolean ignorePlayer, boolean ignoreFat){
        if (!ignorePlayer) 	
           if (anm.getPlayer() != Player.myself && !Constants.isConstructor) return false;
      if (anm.getContinent() != cnt && !Constants.isConstructor) return false;
      
      if (!ignoreNoFoodState && anm.states[1]) return false;
      
      	 if (anm.isHungry()) return true;
    	  if (!ignoreFat && anm.emptyFat() != null) return true;
    return false;
    }
    
    static boolean letPutFoodOnAnimal(Animal anm, Continent cnt) {
    return letPutFoodOnAnimal(anm, cnt, false, false, false);
    }
    
    /**
     * For animals that may belong to another player: the owner check is skipped, while states[1]
     * and fat slots still count.
     */
    static boolean letPutFoodOnAnimal(Animal anm, Continent cnt, boolean ignoreNoFoodState) {
    return letPutFoodOnAnimal(anm, cnt, false, true, false);	
    }
  
    /**
     * The continent comes from the plant, and the general check must pass before canEatFromPlant
     * is asked.
     */
    static boolean letPutFoodOnAnimal(Animal anm, Animal plant, boolean ignoreNoFoodState, boolean ignorePlayer, boolean ignoreRestOnPlant){
    boolean letPut = letPutFoodOnAnimal(anm, plant.getContinent(), ignoreNoFoodState, ignorePlayer, false);
    if (letPut)
    	 letPut = anm.canEatFromPlant(plant, ignoreRestOnPlant);
    return letPut;
    }    
 
    /**
     * Keeps the owner and states[1] checks and passes true for ignoreRestOnPlant.
     */
    static boolean letPutFoodOnAnimal(Animal anm, Animal plant) {
        return letPutFoodOnAnimal(anm, plant, false, false, true);	
        }    

    /**
     * slave must be host's slavePlant, below its own mxFood, and not yet in pl.passedPlants. host
     * must keep at least one food: it needs 2 or more when foodAlreadyTaken is false, and 1 or
     * more when it is true.
     */
    static boolean letPutFoodOnPlant(Player pl, Animal host, Animal slave, boolean foodAlreadyTaken){
    if ((host == null || host.slavePlant == null)) return false;
    if (!host.slavePlant.equals(slave)) return false;
    if (host.slavePlant.qFood() >= host.slavePlant.get(0).skill.mxFood || host.qFood() <= (foodAlreadyTaken ? 0 : 1)) return false;
        else {
  		if (pl.passedPlants.contains(slave)) return false;
        return true;
        }
    }
    
    static boolean letPutFoodOnPlant(Player pl, Animal host, Animal slave){
    return letPutFoodOnPlant(pl, host, slave, false);	
    }
    
    

    /**
     * Only the owner check depends on ignorePlayer; the continent, plant and state checks below it
     * always run.
     */
    static boolean letPutShelterOnAnimal(Animal anm, Continent cnt, boolean ignorePlayer) {
        if (!ignorePlayer)           
            if (anm.getPlayer() != Player.myself && !Constants.isConstructor) return false;
            if (anm.getContinent() != cnt && !Constants.isConstructor) return false;
            if (anm.isPlant) return false;
            if (anm.states[7]) return false;
            if (anm.states[5]) return false;
        return true;	
        }    
    
    
  
    /**
     * A skill with plusPoints is refused, and so is any animal whose list has more than the base
     * card and one skill.
     */
    static boolean chkRegeneration(Skill skl, Animal anm) {
	 if (skl.plusPoints > 0) return false;
	 if (anm.size() > 2) return false;
	 return true;
    }
    
    
    /**
     * Counts the victim's defences that work against this predator. The attack is allowed when
     * none remain, or when exactly one remains, the predator is intellectual and ignoreIntellect
     * is false. ignoredSkill keeps only the last defence found, which is enough because it is used
     * only when the count is 1.
     */
    static boolean letAttack(Animal predator, Animal victim, int rememberIgnored, boolean ignoreIntellect, boolean ambushFighting) {
	boolean letUseIntel = false;
    if (predator.equals(victim)) return false;
	
    if (victim.states[5]) return false;
    if (victim.states[7]) return false;
    if (victim.isPlant) return false;
    
    int qtyDef = 0;
    String ignoredSkill = "";
    
    // Swimming is one-sided here: a swimming predator can never attack a non-swimmer, while a
    // swimming victim only adds a defence.
    if (!victim.hasSkill("swim") && predator.hasSkill("swim")) return false;
    
	    if (victim.hasSkill("big") && !predator.hasSkill("big")) {
	     qtyDef++;
	     ignoredSkill = "big";
	    }
	    
	    if (victim.hasSkill("swim") && !predator.hasSkill("swim")) {
		     qtyDef++; 
		     ignoredSkill = "swim";
		}
	    
	    if (victim.hasSkill("cam") && !predator.hasSkill("sharp")) {
		     qtyDef++; 
		     ignoredSkill = "cam";
		}    
	    	
	    // "burr" protects only a victim that is not hungry, and in ambush fighting only against a
	    // plant predator.
	    if (victim.hasSkill("burr") && !victim.isHungry() 
	    	 && (!ambushFighting || predator.isPlant)) {
		     qtyDef++; 
		     ignoredSkill = "burr";
		}    
	    
	    if (victim.hasSkill("trns") && victim.feed.size() == 0) {
		     qtyDef++; 
		     ignoredSkill = "trns";
		}    
	    
	    // "fly" protects while the victim has no more skills than the predator.
	    if (victim.hasSkill("fly") && victim.qtyOfSkills() <= predator.qtyOfSkills()) {
		     qtyDef++; 
		     ignoredSkill = "fly";
		}    
	    
	    // Compares "herd" animals on the victim's continent with "pred" animals on the predator's
	    // continent.
	    if (victim.hasSkill("herd") && qtyOfContSkills("herd", victim.getContinent()) 
	    						>= qtyOfContSkills("pred", predator.getContinent())) {
		     qtyDef++; 
		     ignoredSkill = "herd";
		}    
	    
	    if (victim.states[4] && !ambushFighting) //sheller state
	    {
		     qtyDef++; 
		     ignoredSkill = "shell";
		}
	    
	    if (victim.states[2])	//Флаг
	    {
		     qtyDef++; 
		     ignoredSkill = "flg";
		}
	    
	    // Symbiotic protection can add more than one, so two protecting partners make the count 2
	    // and intellect no longer helps.
	    int tqty = victim.qtyProtectedBySymb();
	    if (tqty > 0) {
	     qtyDef += tqty;
	     ignoredSkill = "symb";
	    }
	    
	    if (qtyDef == 1 && predator.isIntellectual() && !ignoreIntellect) letUseIntel = true;
	    
        Card defCard = null;
        // Finds the card of the single defence; index 0 is the base card, so only an index above 0
        // is used.
        if (qtyDef == 1) {
        	int idx = 0;
        	if (ignoredSkill == "symb") {
                 for (Card crd : victim)
                  if (crd.protectedBySymb())
                	        {
                	  	      idx = victim.indexOf(crd);
                	  	      break;
                	        }                	   
        	}
                else idx = victim.nmbSkill(ignoredSkill, false, false);
        	
        	if (idx>0) {
        	 defCard = victim.get(idx);
        	
             // rememberIgnored 1 stores the card on the victim, 2 stores it on the predator, and 0
             // stores nothing; in every case intellect must apply.
             if (rememberIgnored == 1 && letUseIntel)
            	 victim.autoIgnored = defCard;
             
             if (rememberIgnored == 2 && letUseIntel)
            	 predator.ignoredCard = defCard;
        	}
        	
        	  // Without intellect, a card the predator recorded earlier through rememberIgnored 2
        	  // cancels that same single defence, which drops the count to 0.
        	  if (!letUseIntel && defCard != null && 
        		  predator.ignoredCard != null &&
        		  predator.ignoredCard.equals(defCard)) qtyDef = 0;
        }
  
        if (qtyDef==0 || letUseIntel) return true;
        else return false;
	}

    static boolean letAttack(Animal predator, Animal victim) {
    	return letAttack(predator, victim, 0, false, false);
    }
    
    
    /**
     * Counts animals, not cards, across every player's group on the continent.
     */
    static int qtyOfContSkills(String  sklID, Continent cnt) {
    int qty = 0;
    for (Animals anms : cnt.players)
    for (Animal anm : anms)
       if (anm.hasSkill(sklID, true, false)) qty++;
    return qty;
    }
    
    /**
     * Tells whether the card's skill can be activated for anm on cnt now. General gates come
     * first. Skills flagged isInsteadEat are blocked once Desk.ate is set outside an ambush,
     * except "fat" on an animal that used fat. During an ambush only "pred", or an obligatory
     * skill whose victim is not owned by myself, may proceed. Any ID without a matching branch,
     * and any branch that does not return, ends in false.
     */
    static boolean checkSkill(Card crd, Animal anm, Continent cnt, boolean forChoose) {
    if (crd.skill == null) return false;
    if (Desk.ambushVictim != null && Desk.plNextAmbushLast != null) return false;
    String ID = crd.skill.ID;
    if (crd.isDisabled || crd.isOff || crd.noActivate)  return false;
    if (crd.skill.isInsteadEat && Desk.ate && (Desk.ambushVictim == null) &&
    	(!anm.usedFat || ID != "fat")) return false;

    if (Desk.ambushVictim != null &&
       (!crd.skill.isObligatory || Desk.ambushVictim.getPlayer() == Player.myself)
       && ID != "pred")
    	return false;
    
        if (ID == "coop"){  
          if (crd.letAction && letPutFoodOnAnimal(anm, cnt, true))
        	return true;
          else return false;
        } // "Взаимопомощь"
        
        else if (ID == "comm")	{ // Общение
          if (crd.actPlant == null) {
            if (crd.letAction && (cnt.freeFood() != null) && letPutFoodOnAnimal(anm, cnt, true))
           	       return true;
            else return false;            		
          }
          else if (crd.actPlant != null) {
        	    if (crd.letAction && letPutFoodOnAnimal(anm, crd.actPlant, true, false, false))
      	    	  return true;
      	    	else return false;
          }
       }
       
        else if (ID == "scav"){ // Падальщик  
           if (crd.letAction && letPutFoodOnAnimal(anm, cnt, true))
        	return true;
          else return false;
        } // "Падальщик"
        
        else if (ID == "hmt") { //Охотник
         // The owner check and fat slots are both ignored for "hmt".
         if (!letPutFoodOnAnimal(anm, cnt, false, true, true)) return false;  
         if (!withPlants) {
        	 if  (cnt.freeFood() != null)
        	  return true;
        	 else return false;
         }
         
         if (withPlants) {
        	
            return anm.canAnyoneFeedAnimal();
        }
       } // "Охотник"
        
        else if (ID == "spca" || ID == "spcb" || ID == "spcs") { // Дитёныш
          // Without plants, another animal on the continent holding the same skill blocks it.
          if (!withPlants) {
           boolean let = true;
           for (Animals anms : cnt.players) {
        	if (let)
        	for (Animal anml : anms) {
        			if (!anml.equals(anm) && anml.hasSkill(ID, true, false))
        			    let = false;
        		 } 
           }
        
          if (let && letPutFoodOnAnimal(anm, cnt, true))
          	  return true;
          else return false;   
          }
        } // "Дитёныш"
        
        else if (ID == "fat") { //Жир
        	// "fat" needs a stored unit, a hungry animal and states[0] unset.
        	if (crd.hasUnit && letPutFoodOnAnimal(anm, cnt, true, true, false)  && 
        		anm.isHungry() && (!anm.states[0]))
        		return true;
        	else return false;
        }//"Жир"
        
        else if (ID == "graz") //Пастбище
         if (withPlants) {
          // With plants the free food must be on the plant it last ate from; without them, on the
          // continent.
          if  (anm.plantAteFrom != null && anm.plantAteFrom.freeFood(false) != null)
        	  return true;
          else return false;
         } 
         else {
       	  if  (cnt.freeFood() != null)
        	  return true;
          else return false;
         }
       
        else if (ID == "met") { //Метаморфоз
        	// If the animal can take food and states[0] is unset, it passes at once unless
        	// states[1] is set. Otherwise exactly one active "shell" card or symbiosis-blocking
        	// card is chosen as crdDiscard. With two such cards none is chosen, and the check
        	// passes only if crdDiscard was set earlier.
        	boolean nf = anm.states[1];
            boolean lt = letPutFoodOnAnimal(anm, cnt, true, true, false); 
           if (lt && !anm.states[0]) {
        	  if (lt && !nf)
        		 return true;
        	  	  else {
        	  		 int qty = 0;
        	  		 Card crdd = null;
        	  		 for (Card crdt : anm.subList(1, anm.size()))
        	  		 if (!crdt.isDisabled && !crdt.isOff &&
        	  			 (crdt.skill.ID == "shell" || crdt.blockFeedBySymb())) {
        	  			qty++;
        	  			crdd = crdt;
        	  		 }
        	  		 if (qty == 1)
        	  			 anm.crdDiscard = crdd;
        	  		 if (anm.crdDiscard != null)
        	  		 return true;
        	  		 else return false;
        	  	  }
           	 }
           else return false;
        		
        } 
        
        else if (ID == "hib") { //Спячка
        	// Needs a non-empty deck and a hungry animal.
        	if (Constants.cards.size() != 0 && anm.isHungry())
        		return true;
          else return false;
        }
        
        else if (ID == "pir") {//Пират
        	// Needs another hungry animal on the continent that already holds some feed.
        	if (letPutFoodOnAnimal(anm, cnt, false, true, true))
        	{
        		for (Animals anms : cnt.players)
        			for (Animal anml : anms) {
        			  if (!anml.equals(anm) && anml.isHungry() &&
        			      anml.feed.size() > 0) 
        			 		  return true;
        			}
        		return false;
        	} else return false;
        } 
        
        else if (ID == "rec") { //Возрождение
        	if (anm.nextNotPaired(0) == 0 || crd.pairedAnimal.nextNotPaired(0) == 0)
        		return false;
              else return true;
        } //Возрождение
        
        else if (ID == "migr" || ID == "fly" || (ID == "suck" && forChoose)){//Миграция + Полёт + Подсос
        	// Movement skills wait while a continent is being processed and while any card on the
        	// animal is already chosen. "fly" also needs continents and at most 2 skills.
        	if (Desk.currentContinent != null) return false;
	        if (ID == "fly" &&
	            (!withContinents || anm.qtyOfSkills() > 2)) return false;
        	for (Card crdt : anm)
        		if (crdt.chosen) return false;
        	if (ID == "suck")	{
        		// "suck" needs another animal with a destination and a chosen card, heading
        		// somewhere other than the ocean unless anm swims.
        		boolean canSuck = false;
        		for (Animals anms : cnt.players)
        		for (Animal anml : anms) {
        			if (anml.destContinent != null) {
        				for (Card crdt : anml)
        					if (crdt.chosen &&
        					    (anml.destContinent != Desk.OCN ||
        					    anm.hasSkill("swim", true, false))) {
        						canSuck = true;
        					}
        			}
        		}
        		if (!canSuck) return false;
        		else return true;
        	}
           else return true;
        }
        
        else if (ID == "pred") { //Хищник
            // Outside an ambush, any attackable animal on the continent is enough. In an ambush
            // the predator must have "amb", stand on the victim's continent and pass letAttack in
            // ambush mode.
            if (letPutFoodOnAnimal(anm, cnt, true)) {
            	
            if (Desk.ambushVictim == null) {
              
        	boolean let = false;
        	 extFor:
        	   for (Animals anms : cnt.players) {
        		for (Animal anml : anms) {
        		  if (letAttack(anm, anml))  {
        			let = true;
        		  	break extFor;
        		  }	 
        	    }
        	}
        	   return let;
        	}
            
            else {
            if (!anm.hasSkill("amb")) return false;
            if (anm.getContinent() != Desk.ambushVictim.getContinent())
            	return false;
            else  {
            	if (letAttack(anm, Desk.ambushVictim, 0, false, true))
                return true;
            	 else return false;
              }
     	      }
           }
        } //Хищник
        
        else if (ID == "carn") //Плотоядность
        	for (Animals anms : cnt.players) {
        		for (Animal anml : anms) {
        		  if (letAttack(anm, anml)) return true;
        	    }
        	}
       
    
    return false;
    };
    
	/**
	 * Returns true when mimicry works and the victim's owner has another animal on that continent,
	 * other than the predator, that the predator could attack with intellect ignored.
	 */
	public static boolean checkMimicry(Animal predator, Animal victim) {
		if (!Animal.workSkill(predator, victim, "mim")) return false;
   		Continent cnt = victim.getContinent();
   		Player pl = victim.getPlayer();
		for (Animal anm : cnt.defAnimals(pl)) {
		  if (!anm.equals(victim) && !anm.equals(predator) &&
		  	   letAttack(predator, anm, 0, true, false)) return true;
		 }
	return false;
	}

	
	/**
	 * Clears both ambush markers first, then returns the first player, in the order given by
	 * defMsPlayers, who owns an animal with "amb" and "pred" that can take food and can attack the
	 * victim in ambush mode. The search stops with null at the main player, and nothing is
	 * searched when the current player is already the main player.
	 */
	static public Player nextAmbushPlayer(Animal victim, Player playerToBeLast) {
	Desk.plNextAmbushLast = null;
	Desk.plRightToAmbushVictim = null;
	Continent cnt = victim.getContinent();
	if (cnt == null) 
		return null;
	if (Desk.mainPlayer != null && Desk.currentPlayer == Desk.mainPlayer)
		return null;
	
	for (Player pl : Player.defMsPlayers(playerToBeLast, true))
		if (pl != Player.plants) {
	     for (Animal predator : cnt.defAnimals(pl)) 
	      if (predator.hasSkill("amb") &&   
	    	  predator.hasSkill("pred") && 
	          Rules.letPutFoodOnAnimal(predator, cnt, false, true, false) &&
	    	  Rules.letAttack(predator, victim, 0, false, true))
				return pl;
	    	 
	     if (Desk.mainPlayer != null && pl == Desk.mainPlayer)
	    	 return null;
		}

	return null;
	}
	
	/**
	 * A "carn" plant that is unused, and not ignored by the victim, is tried first with forceIntel
	 * set. On success it marks the current player as last and gives the right to the last player
	 * of defMsPlayers. Only when that gives nobody is nextAmbushPlayer asked, because it clears
	 * the markers set by the plant path.
	 */
	public static boolean startAmbush(Animal victim, Animal plant) {
	 Player ambPlayer = null;
	 
         if (plant != null && plant.get(0).skill.ID == "carn" 
        && !plant.get(0).used && !victim.ignore("carn")) {
            plant.forceIntel = true;
            if (letAttack(plant, victim, 0, false, true)) {
	        Desk.plNextAmbushLast = Desk.currentPlayer;
	        Player msPlayers[] = Player.defMsPlayers(Desk.currentPlayer, false, true);
	        ambPlayer = msPlayers[msPlayers.length - 1];
	        
	    Desk.plRightToAmbushVictim = ambPlayer;
    	}
	else plant.forceIntel = false;
      
   }
         
	 if (ambPlayer == null)
		 ambPlayer = nextAmbushPlayer(victim, Desk.currentPlayer);
	 
	 if (ambPlayer != null) {
	  // The situation is saved before any Desk field changes. Then the victim and plant are
	  // recorded, the main-player stack restarts with the current player, and the turn passes to
	  // the ambushing player.
	  Desk.saveSituation(Desk.currentPlayer, victim.getContinent());
      if (Desk.currentPlayer == Player.myself)
         Desk.setReadyToAct(false, true);
      
	  Desk.ambushVictim = victim; 
      Desk.preAmbushPlant = plant;
      
      Desk.mainPlayer = Desk.currentPlayer;
      Desk.stackMainPlayer.clear();
      Desk.stackMainPlayer.push(Desk.mainPlayer);
      
      Desk.attackInitiator = ambPlayer;
      Desk.setCurrentPlayer(ambPlayer);
      return true;
	 }
	 else return false;
	}
	
	
}
