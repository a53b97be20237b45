/*
 * Replays game messages, read one at a time from a named source, and applies each one to the
 * shared game state. The constructor does all the work. It waits while
 * Evolution.blockMesRListening is set and then raises Evolution.blockWaitListening. It then loops:
 * it calls Util.getNextMessage, splits the comma-separated message by its first token and passes
 * it on to Desk, Player, Animal, Card and the menu windows. Listening is switched off for each
 * message and switched back on only at the two exits, an empty message or a message of unknown
 * type, and both exits clear blockWaitListening.
 */
import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Has no fields; an instance exists only for the effects of its constructor.
 */
public class MesReader
  implements EvolConstants
{
  /**
   * stfile names the source passed to Util.getNextMessage on every pass; a null value makes the
   * constructor return at once without touching any listening flag.
   */
  public MesReader(String stfile)
  {
    if (stfile == null)
      return;
    // Polls every 100 ms until blockMesRListening is cleared elsewhere; an interrupt is swallowed
    // and the loop checks again.
    while (Evolution.blockMesRListening)
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
      }
    // Raised before the first read and cleared on both return paths below, so it stays set for as
    // long as messages are being applied.
    Evolution.blockWaitListening = true;
    while (true) {
        // The loop returns only when this call yields an empty string or when the type is unknown,
        // so every handled message falls through to the next read.
        String msg = Util.getNextMessage(stfile);
        // An empty message means nothing is queued: the wait flag is cleared and listening resumes
        // before the constructor returns.
        if (msg.equals("")) {
          Evolution.blockWaitListening = false;
          Evolution.startListening();
          return;
        }
        // Listening is switched off for the whole time a message is applied and is turned back on
        // only at the exits of this loop.
        Evolution.stopListening();
        StringTokenizer tz = new StringTokenizer(msg, ",");
        // The first token selects the branch; each branch then reads the remaining tokens in the
        // fixed order its message lays them out.
        String type = tz.nextToken();
        // A NewSkill outside phase 3 plays a card from the hand just as NewAnimal does; in phase 3
        // it is handled by the shell-token branch further down. Tokens: player index, card
        // description, continent index, animal position, and an optional plant index.
        if ((type.equals("NewAnimal")) || ((type.equals("NewSkill")) && (Desk.currentPhase != 3))) {
          Player pl = Player.Players.get(Integer.parseInt(tz.nextToken()));
          String crdOpis = tz.nextToken();
          // The card is found by its description in Desk.currentPlayer's hand, not in the hand of
          // pl, who owns the target position.
          Card crd = Card.defCard(crdOpis, Desk.currentPlayer.handCards);
          Continent cnt = Desk.Continents.get(Integer.parseInt(tz.nextToken()));
          int idx = Integer.parseInt(tz.nextToken());
          
          // Stays -1 when no plant token follows, and then no plant specialisation is made.
          int idxPlant = -1;
          if (tz.hasMoreTokens())
            idxPlant = Integer.parseInt(tz.nextToken());
          // The card leaves the hand first, so the redrawn hand count no longer includes it.
          Desk.currentPlayer.handCards.remove(crd);
          Desk.currentPlayer.drawCount(false);
          // In a replay this player's own card leaves the hand column too.
          if (Desk.currentPlayer == Player.myself) {
            Constants.lPane.remove(crd.objPanel);
            Constants.myCards.drawAll(false);
          }
          // A new face-down panel is built for the card; it is placed at the hand point and
          // AniMove carries it from there.
          CardPanel pnl = crd.makePanel(EvolConstants.DrawType.BACK);
          
          // Records the target as position idx in pl's row on continent cnt; the log line below
          // reads this record.
          crd.LastPosition = new PosAnm(idx, pl, cnt);
          if (type.equals("NewAnimal")) {
            pnl.setLocation(Desk.currentPlayer.pntHandCards);
            new AniMove(crd);
            
            // The position is logged one-based with an ordinal suffix, so idx 0 is logged as the
            // first place.
            Util.printLog(crd.LastPosition.pl.pastPlayer() + " " + Evolution.messages.getString("lgNewAnm") + " " + Util.ordSuffix(crd.LastPosition.idx + 1, 2, "vn") + " " + Evolution.messages.getString("lgVnPos") + crd.LastPosition.cnt.inContinent() + ".", true, false);
          }
          else {
            // The target is the animal already at position idx in pl's row, and the second half of
            // the card description picks the skill shown on the panel.
            Animal anm = cnt.defAnimals(pl).get(idx);
            crd.objPanel.setSkill(Card.defF_Second(crdOpis), EvolConstants.DrawType.FULL);
            // Swimming counts as a migration only when Rules.withContinents is set; the panel is
            // then hidden and is not animated.
            boolean isMigration = (crd.skill.ID == "swim") && (Rules.withContinents);
            boolean isPlantSpecialisation = (idxPlant >= 0) && (Player.plants != null);
            if (isMigration)
              crd.objPanel.setVisible(false);
            // The skill is attached to the animal before any animation or redraw starts.
            anm.addSkill(crd, true, isPlantSpecialisation);
            
            if (!isMigration) {
              pnl.setLocation(Desk.currentPlayer.pntHandCards);
              // A parp card is not moved to the animal; all animals are redrawn instead.
              if (crd.skill.ID == "parp")
                Animal.drawAnimals(false);
              else
                new AniMove(crd, anm);
            }
            // The plant is taken from the row of Player.plants on the same continent at position
            // idxPlant.
            if (isPlantSpecialisation) {
              anm.addPlantSpec(cnt.defAnimals(Player.plants).get(idxPlant));
            }
          }
          // After the card is placed, the owner's score is redrawn and the turn passes to the next
          // player.
          pl.drawScore();
          Desk.nextPlayer();
        }
        else if (type.equals("DropSkill")) {
          Player pl = Player.Players.get(Integer.parseInt(tz.nextToken()));
          Continent cnt = Desk.Continents.get(Integer.parseInt(tz.nextToken()));
          int idx = Integer.parseInt(tz.nextToken());
          int idxCrd = Integer.parseInt(tz.nextToken());
          Animal anm = cnt.defAnimals(pl).get(idx);
          Card crd = anm.get(idxCrd);
          anm.dropCardGnm(crd);
        }
        else if ((type.equals("NewSkill")) && (Desk.currentPhase == 3)) {
          Player pl = Player.Players.get(Integer.parseInt(tz.nextToken()));
          // the card description is skipped; the card comes from the shell token
          tz.nextToken();
          Continent cnt = Desk.Continents.get(Integer.parseInt(tz.nextToken()));
          int idx = Integer.parseInt(tz.nextToken());
          // The continent's food is copied into an array and scanned in list order, and the first
          // entry with isShell set is taken.
          Food[] msFoods = new Food[cnt.Foods.size()];
          msFoods = cnt.Foods.toArray(msFoods);
          Food tkn = null;
          for (Food fd : msFoods) {
            if (fd.isShell) {
              tkn = fd;
              break;
            }
          }
          // The token leaves the continent, the visible width is recomputed, and its component is
          // hidden and removed from the layered pane.
          cnt.Foods.remove(tkn);
          cnt.defVisibleWidth();
          tkn.setVisible(false);
          Constants.lPane.remove(tkn);
          Card crd = tkn.shellCard;
          
          // The shell card's active skill is set back to its first skill before the card joins the
          // animal.
          crd.skill = crd.skill1;
          crd.LastPosition = new PosAnm(idx, pl, cnt);
          
          Animal anm = cnt.defAnimals(pl).get(idx);
          anm.addSkill(crd, true, false);
          pl.drawScore();
          
          // The card's existing panel is reused: it is shown at the token's place and redrawn face
          // up.
          CardPanel pnl = crd.objPanel;
          pnl.setVisible(true);
          pnl.setLocation(tkn.getLocation());
          pnl.ReDraw(EvolConstants.DrawType.FULL, false);
          // The top panels' layer and moveToFront keep the panel above the desk while it moves to
          // the animal.
          Constants.lPane.setLayer(pnl, Desk.ZLEV_TPPN);
          Constants.lPane.moveToFront(pnl);
          new AniMove(crd, anm);
        } else if (type.equals("NewPair")) {
          Player pl = Player.Players.get(Integer.parseInt(tz.nextToken()));
          String crdOpis = tz.nextToken();
          Card crd = Card.defCard(crdOpis, Desk.currentPlayer.handCards);
          Continent cnt = Desk.Continents.get(Integer.parseInt(tz.nextToken()));
          int idx1 = Integer.parseInt(tz.nextToken());
          int idx2 = Integer.parseInt(tz.nextToken());
          Desk.currentPlayer.handCards.remove(crd);
          Desk.currentPlayer.drawCount(false);
          // In a replay this player's own card leaves the hand column too.
          if (Desk.currentPlayer == Player.myself) {
            Constants.lPane.remove(crd.objPanel);
            Constants.myCards.drawAll(false);
          }
          CardPanel pnl = crd.makePanel(EvolConstants.DrawType.BACK);
          
          // The recorded position is that of the first animal of the pair.
          crd.LastPosition = new PosAnm(idx1, pl, cnt);
          crd.objPanel.setSkill(Card.defF_Second(crdOpis), EvolConstants.DrawType.FULL);
          Animal anm1 = cnt.defAnimals(pl).get(idx1);
          Animal anm2 = cnt.defAnimals(pl).get(idx2);
          
          // The panel starts at the hand point, but this branch creates no AniMove and does not
          // pass the turn.
          pnl.setLocation(Desk.currentPlayer.pntHandCards);
          Animal.addAltPair(anm1, anm2, crd);
          pl.drawScore();
        } else {
          // Tokens: the player who moved, the owner of the row, the continent, and the source and
          // destination positions.
          if (type.equals("SortAnimal")) {
            Player plDidIt = Player.Players.get(Integer.parseInt(tz.nextToken()));
            Player pl = Player.Players.get(Integer.parseInt(tz.nextToken()));
            Continent cnt = Desk.Continents.get(Integer.parseInt(tz.nextToken()));
            int srcIdx = Integer.parseInt(tz.nextToken());
            int dstIdx = Integer.parseInt(tz.nextToken());
            Animal anm = cnt.defAnimals(pl).get(srcIdx);
            // The first card's LastPosition starts as the animal's current position; only its idx
            // is replaced with dstIdx after the group leaves the row.
            anm.get(0).LastPosition = anm.getPosAnm();
            // The animal moves together with whatever defChain(false) returns; all of them are
            // taken out of the row before the remaining animals are redrawn.
            ArrayList<Animal> activeAnimals = anm.defChain(false);
            for (Animal anml : activeAnimals)
              cnt.defAnimals(pl).remove(anml);
            Animal.drawAnimals(false, true, false);
            anm.get(0).LastPosition.idx = dstIdx;
            // The moved animals are marked, the sort is logged with both positions, and one
            // AniMove carries the whole group.
            Animal.mark(activeAnimals, true);
            Animal.logSort(plDidIt, new PosAnm(dstIdx, pl, cnt), srcIdx);
            
            new AniMove(activeAnimals, true);
          }
          else if (type.equals("Pass")) {
            Desk.makePass(true);
          }
          else if (type.equals("TimeOut")) {
            // The current player's remaining time drops to zero and the player is flagged as
            // timing out before the clock is redrawn.
            Desk.currentPlayer.timeRest = 0;
            Desk.currentPlayer.isTimingOut = true;
            Desk.currentPlayer.drawTime();
          }
          else if (type.equals("Extinction")) {
            Desk.phaseExtinction(false);
          }
          // In the menu a Load is the deal of a game that starts after it, so it is put back.
          else if ((type.equals("Load")) && (Evolution.winMenu == null)) {
            // With '#' as the delimiter, the next token runs from the comma after the type up to
            // the next '#' or the end, and substring(1) drops that comma; for example "Load,abc"
            // gives "abc".
            Desk.importDesk(tz.nextToken("#").substring(1), false);
          }
          else if (type.equals("FeedPlayer")) {
            // If scavChoosing or anglerAttacking is pending for Player.myself while another player
            // is current, both flags, ate and mainPlayer are reset before the round starts.
            Player pl = Player.Players.get(Integer.parseInt(tz.nextToken()));
            if ((pl == Player.myself) && (Desk.currentPlayer != pl) && (
              (Desk.scavChoosing) || (Desk.anglerAttacking))) {
              Desk.scavChoosing = false;
              Desk.anglerAttacking = false;
              Desk.ate = false;
              Desk.mainPlayer = null;
            }
            Desk.iniRound();
            // The round counter advances only when no ambush victim is pending and isNewRound
            // reports that moving from the current player to pl starts a new round.
            if ((Desk.ambushVictim == null) && 
              (Desk.isNewRound(Desk.currentPlayer, pl))) {
              Desk.currentRound += 1;
            }
            Desk.setCurrentPlayer(pl);
          } else if (type.equals("FinAmbushPlayer")) {
            // Tokens: player, a flag token, a plant description, and needFeedAfterAmbush, which is
            // true only for the string "1".
            Player pl = Player.Players.get(Integer.parseInt(tz.nextToken()));
            tz.nextToken().equals("1");
            Animal plant = Animal.fromOpis(tz.nextToken());
            boolean needFeedAfterAmbush = tz.nextToken().equals("1");
            // The ambush state is wound down: the main player's situation is restored, then
            // mainPlayer, its stack, the victim and the two ambush-order fields are cleared;
            // noMesTurn records whether pl was that main player.
            Desk.iniRound();
            Desk.restSituation(Desk.mainPlayer);
            boolean noMesTurn = pl == Desk.mainPlayer;
            Player vctPlayer = Desk.mainPlayer;
            Desk.mainPlayer = null;
            Desk.stackMainPlayer.clear();
            // currentPlayer is cleared when pl is current and was not the ambush's main player,
            // and it stays null unless a setCurrentPlayer call below runs.
            if ((pl == Desk.currentPlayer) && (vctPlayer != Desk.currentPlayer))
              Desk.currentPlayer = null;
            Animal ambPlant = plant;
            Animal ambVict = Desk.ambushVictim;
            Desk.ambushVictim = null;
            Desk.plNextAmbushLast = null;
            Desk.plRightToAmbushVictim = null;
            boolean setPlayer = true;
            // When the victim must be fed, the turn goes for a while to the victim's owner, with
            // pl kept in last_curPlayer. If that owner is this client, it feeds from the plant
            // itself and sends a PlantContrAttack message naming victim and plant whenever
            // feedWithRed returns false.
            if ((needFeedAfterAmbush) && (ambVict != null)) {
              Desk.last_curPlayer = pl;
              Desk.setCurrentPlayer(ambVict.getPlayer(), true, true);




              if (ambVict.getPlayer() == Player.myself) {
                setPlayer = false;
                if (!ambVict.feedWithRed(ambPlant, false, false, true, false, true, false, null)) {
                  Desk.last_stFrom = "ambush";
                  Util.msgToFile("PlantContrAttack," + ambVict.get(0).toOpis() + "," + ambPlant.get(0).toOpis());
                }
              }
            } else { Util.printStatus(""); } if ((setPlayer) && (Desk.ambushVictim == null))
              Desk.setCurrentPlayer(pl, false, noMesTurn);
          } else if (type.equals("ReturnToPlayer")) {
            // The turn comes back to pl after the saved main player is restored; mainPlayer is
            // dropped when this client's anglerAttacking state has no saved players left.
            Player pl = Player.Players.get(Integer.parseInt(tz.nextToken()));
            
            Desk.restMainPlayer();
            if ((Desk.anglerAttacking) && (Desk.stackMainPlayer.size() == 0) && (Desk.mainPlayer != null) && 
              (Desk.mainPlayer == Player.myself)) {
              Desk.mainPlayer = null;
            }
            // A pending scavChoosing without anglerAttacking is closed. Otherwise anglerAttacking
            // follows whether a main player remains, and ate is set.
            if ((Desk.scavChoosing) && (!Desk.anglerAttacking)) {
              Desk.scavChoosing = false;
              Desk.mainPlayer = null;
            } else {
              Desk.anglerAttacking = (Desk.mainPlayer != null);
              Desk.ate = true;
            }
            Desk.setCurrentPlayer(pl, false, true);
            Util.printStatus("");
          } else if (type.equals("SkillPass")) {
            Player pl = Desk.currentPlayer;
            // Each token describes a card passed by the current player. For a non-plant animal
            // whose first card is that card, the animal's passedShell flag is set; any other card
            // records the pass itself.
            while (tz.hasMoreTokens()) {
              String ops = tz.nextToken();
              Card crd = Card.fromOpis(ops);
              Animal anm = Animal.findAnimal(crd);
              if ((!anm.isPlant) && (anm.get(0) == crd)) {
                anm.passedShell = true;
              }
              else
                crd.makePassed(pl);
            }
            if (pl != null) {
              Util.printLog(pl.pastPlayer() + " " + Evolution.messages.getString("lgPass"));

            }
            pl.setPass(true);
          } else if (type.equals("Eat")) {
            // Tokens: player, continent, animal position, plant position (-1 for none), the
            // noAmbush flag ("1" means true), and an optional token handed to getIgnored.
            Player pl = Player.Players.get(Integer.parseInt(tz.nextToken()));
            Continent cnt = Desk.Continents.get(Integer.parseInt(tz.nextToken()));
            int idxA = Integer.parseInt(tz.nextToken());
            int idxP = Integer.parseInt(tz.nextToken());
            Animal anm = cnt.defAnimals(pl).get(idxA);
            Animal plant;
            if (idxP == -1) {
              plant = null;
            } else {
              plant = cnt.defAnimals(Player.plants).get(idxP);
            }




            boolean noAmbush = tz.nextToken().equals("1");
            if (tz.hasMoreTokens())
              anm.getIgnored(tz.nextToken());
            // After feeding, the statuses of all players are checked again, because feeding may
            // change them.
            anm.feedWithRed(plant, true, true, noAmbush, false, true, false, null);
            Desk.checkStatusesAll();
          } else if (type.equals("Shelter")) {
            // Same token layout as Eat without the flags: the animal feeds with green from the
            // plant or with none, then the feed is logged and the animal redrawn.
            Player pl = Player.Players.get(Integer.parseInt(tz.nextToken()));
            Continent cnt = Desk.Continents.get(Integer.parseInt(tz.nextToken()));
            int idxA = Integer.parseInt(tz.nextToken());
            int idxP = Integer.parseInt(tz.nextToken());
            Animal anm = cnt.defAnimals(pl).get(idxA);
            Animal plant;
            if (idxP == -1) {
              plant = null;
            } else {
              plant = cnt.defAnimals(Player.plants).get(idxP);
            }
            anm.feedWithGreen(plant, true, true);
            Desk.checkStatusesAll();
            anm.logShelter(plant);
            anm.drawAll();
          } else if (type.equals("Parp")) {
            Player pl = Player.Players.get(Integer.parseInt(tz.nextToken()));
            Continent cnt = Desk.Continents.get(Integer.parseInt(tz.nextToken()));
            int idx = Integer.parseInt(tz.nextToken());
            // Moves one unit of food from the animal's hostPlant to the animal, through
            // plusFood(-1) on the host and plusFood(1) on the animal.
            Animal slave = cnt.defAnimals(pl).get(idx);
            Animal host = slave.hostPlant;
            host.plusFood(-1);
            slave.plusFood(1);
            slave.logParp(Desk.currentPlayer);
          } else if (type.equals("Hny")) {
            // Tokens: thief, victim, and the two skill IDs of the stolen card, with the literal
            // "null" for a missing skill; the first card in the victim's hand whose skill1 and
            // skill2 IDs both match is the one taken.
            Player plStealWho = Player.Players.get(Integer.parseInt(tz.nextToken()));
            Player plStealFrom = Player.Players.get(Integer.parseInt(tz.nextToken()));
            String Skill1ID = tz.nextToken();
            String Skill2ID = tz.nextToken();
            Card crdStolen = null;
            for (Card crd : plStealFrom.handCards) {
              if (((crd.skill1 == null) ? Skill1ID.equals("null") : crd.skill1.ID.equals(Skill1ID)) && ((crd.skill2 == null) ? Skill2ID.equals("null") : crd.skill2.ID.equals(Skill2ID)))
              {
                crdStolen = crd;
                break;
              }
            }
            int idx = Util.pseudoRandom(plStealFrom.handCards.size()) - 1;
            plStealFrom.handCards.remove(crdStolen);
            plStealWho.handCards.add(crdStolen);
            plStealFrom.drawCount(false);
            plStealWho.drawCount(false);
            String whatStolen = "";
            // The log names the card only when this client is one of the two players, and
            // otherwise uses a generic phrase. If this client lost the card, its panel is hidden,
            // removed and detached from the card.
            if ((plStealFrom == Player.myself) || (plStealWho == Player.myself)) {
              whatStolen = Evolution.messages.getString("lgHny2") + " " + crdStolen;
              Constants.myCards.drawAll(false);
              if (plStealFrom == Player.myself) {
                crdStolen.objPanel.setVisible(false);
                Constants.lPane.remove(crdStolen.objPanel);
                crdStolen.objPanel = null;
              }
            }
            else {
              whatStolen = Evolution.messages.getString("lgHny1") + " " + Evolution.messages.getString("lgHny2");
            }
            // Thief name, victim name and the stolen-card phrase are the three MessageFormat
            // arguments, in that order.
            Object[] mesArg = { plStealWho.getProperName(), 
              plStealFrom.getProperName(), whatStolen };
            Util.printLog(new MessageFormat(Evolution.messages.getString("lgHny")).format(mesArg), true, false);

          }
          else if (type.equals("Perform")) {
            // The acting card's skill ID decides which tokens follow: a target card for met, pir,
            // pred, carn, and for hmt when plants are in play; two chosen cards and up to two
            // marks for rec; a plant for comm.
            Card crd = Card.fromOpis(tz.nextToken());
            Card chCrd = null;
            if ((crd.skill.ID == "met") || (crd.skill.ID == "pir") || (crd.skill.ID == "pred") || (crd.skill.ID == "carn") || ((crd.skill.ID == "hmt") && (Rules.withPlants)))
            {
              chCrd = Card.fromOpis(tz.nextToken());
            }
            if (crd.skill.ID == "rec") {
              Desk.choosed1 = Card.fromOpis(tz.nextToken());
              Desk.choosed2 = Card.fromOpis(tz.nextToken());
              Desk.sMarked2 = (Desk.sMarked1 = "null");
              if (tz.hasMoreTokens())
                Desk.sMarked1 = tz.nextToken();
              if (tz.hasMoreTokens())
                Desk.sMarked2 = tz.nextToken();
            }
            if (crd.skill.ID == "comm") {
              crd.actPlant = Animal.fromOpis(tz.nextToken());
            }
            // mode stays 0 unless a pred or carn attack names an extra card that belongs to an
            // animal whose first skill is angl, which sets markedCard and mode 2; any other extra
            // card becomes the attacker's ignoredCard.
            int mode = 0;
            if ((crd.skill.ID == "pred") || (crd.skill.ID == "carn")) {
              Desk.attackInitiator = Desk.currentPlayer;
            }
            if (((crd.skill.ID == "pred") || (crd.skill.ID == "carn")) && 
              (tz.hasMoreTokens()))
            {
              Card extra = Card.fromOpis(tz.nextToken());
              if (extra != null) {
                if ((extra.whoseMainCard(true) != null) && (extra.skill1.ID.equals("angl"))) {
                  Desk.markedCard = extra;
                  mode = 2;
                } else {
                  Animal.findAnimal(crd).ignoredCard = extra;
                }
              }
            }
            if (((crd.skill.ID == "hmt") || (crd.skill.ID == "comm")) && 
              (tz.hasMoreTokens())) {
              Animal.findAnimal(crd).getIgnored(tz.nextToken());
            }
            // A trailing token "1" sets attackAgain. Any other value is a card that becomes
            // markedCard when the target is tail, and that also sets attackAgain when the target
            // is mim.
            if (tz.hasMoreTokens()) {
              String nxt = tz.nextToken();
              if (nxt.equals("1"))
                Desk.attackAgain = true;
              else if (chCrd.skill.ID == "tail")
                Desk.markedCard = Card.fromOpis(nxt);
              else if (chCrd.skill.ID == "mim") {
                Desk.markedCard = Card.fromOpis(nxt);
                Desk.attackAgain = true;
              }
            }
            // Every token of the message has been read before performAction runs with the target
            // card and the chosen mode.
            crd.performAction(chCrd, true, mode);
          }
          else if ((type.equals("Migration")) || (type.equals("MigrPlayer")) || (type.equals("MigrReturn"))) {
            // Migration applies to this client's player, while MigrPlayer and MigrReturn name a
            // player index. The card tokens are applied only when that player is this client and
            // no replay is running; otherwise only the turn moves to pl.
            boolean isTemp = (type.equals("MigrPlayer")) || (type.equals("MigrReturn"));
            Player pl = Player.myself;
            Card oneOf = null;
            if (isTemp) {
              pl = Player.Players.get(Integer.parseInt(tz.nextToken()));
            }
            if ((pl == Player.myself) && (Evolution.replayMode == false)) {
              // Every listed card is marked chosen and its animal gets destContinent; oneOf keeps
              // the last card listed, which MigrPlayer then acts on.
              while (tz.hasMoreTokens()) {
                String ops = tz.nextToken();
                Card crd = Card.fromOpis(ops);
                oneOf = crd;
                // the last ';'-separated part of the description is the destination continent
                int nmbContinent = 0;
                StringTokenizer tmp = new StringTokenizer(ops, ";");
                while (tmp.hasMoreTokens())
                  nmbContinent = Integer.parseInt(tmp.nextToken());
                Continent dst = Desk.Continents.get(nmbContinent);
                Animal anm = Animal.findAnimal(crd);
                anm.destContinent = dst;
                crd.chosen = true;
              }
              // MigrPlayer saves the current player as main player and starts the migration from
              // oneOf, MigrReturn finishes it, and a plain Migration runs makeMigration.
              if (type.equals("MigrPlayer")) {
                Desk.mainPlayer = Desk.currentPlayer;
                Desk.setCurrentPlayer(pl, true);
                Desk.choosedContinent = null;
                oneOf.performAction(oneOf);
              }
              else if (type.equals("MigrReturn")) {
                Desk.setCurrentPlayer(pl, true);
                Card.finishMigration();
              }
              else {
                Card.makeMigration();
              }
            } else {
              Desk.setCurrentPlayer(pl, true);
            }
          } else if (type.equals("AnglerAttack")) {
            // Tokens: acting card and target card. Only the owner of the acting animal, outside
            // replay, runs the attack: the current player is saved as main player, the turn passes
            // to the owner, anglerAttacking is raised, and the action runs with mode 0.
            Card crd = Card.fromOpis(tz.nextToken());
            Card chCrd = Card.fromOpis(tz.nextToken());
            Player pl = Animal.findAnimal(crd).getPlayer();
            if ((pl == Player.myself) && (!Evolution.replayMode)) {
              Animal.findAnimal(crd).roar();
              Desk.saveMainPlayer(Desk.currentPlayer);
              Desk.setCurrentPlayer(pl, true);
              Desk.anglerAttacking = true;
              crd.performAction(chCrd, false, 0);
            } else {
              Desk.setCurrentPlayer(pl, true);
            }
          } else if ((type.equals("PredPlayer")) || (type.equals("PredReturn")) || (type.equals("AnglerPlayer")) || (type.equals("AnglerReturn")))
          {
            // Non-return messages record attackInitiator and give the turn to the owner of the
            // target animal. Return messages give it to the owner of the acting animal, or to
            // plRightToAmbushVictim when that animal is a plant.
            boolean isReturn = (type.equals("PredReturn")) || (type.equals("AnglerReturn"));
            boolean isAngler = (type.equals("AnglerPlayer")) || (type.equals("AnglerReturn"));
            if (!isReturn)
              Desk.attackInitiator = Desk.currentPlayer;
            Card crd = Card.fromOpis(tz.nextToken());
            Card chCrd = Card.fromOpis(tz.nextToken());
            Animal anmp = Animal.findAnimal(crd);
            Animal anmv = Animal.findAnimal(chCrd);
            Player pl = isReturn ? 
              anmp.isPlant ? 
              Desk.plRightToAmbushVictim : anmp.getPlayer() : 
              anmv.getPlayer();
            // When that yields no player, mainPlayer and then attackInitiator are tried in turn.
            if (pl == null)
              pl = Desk.mainPlayer;
            if (pl == null)
              pl = Desk.attackInitiator;
            // Only this client, outside replay, does the work; other clients just move the turn to
            // pl when one was found.
            if ((pl == Player.myself) && (!Evolution.replayMode)) {
              if (!isReturn)
                anmp.roar();
              if (isReturn)
                Desk.restMainPlayer();
              else
                Desk.saveMainPlayer(Desk.currentPlayer);
              Desk.setCurrentPlayer(pl, true);
              // For PredPlayer and PredReturn the next token, when present, becomes the attacker's
              // ignoredCard and is read before any other extra token.
              if ((!isAngler) && 
                (tz.hasMoreTokens())) {
                anmp.ignoredCard = Card.fromOpis(tz.nextToken());
              }
              if (isReturn) {
                // An AnglerReturn always carries a marked card and performs the action with mode
                // 2.
                if (isAngler) {
                  Desk.markedCard = Card.fromOpis(tz.nextToken());
                  crd.performAction(chCrd, false, 2);

                }
                else
                {
                  // An extra card equal to the victim's first card sets both attackAgain and
                  // forceStinged. A mim target also sets attackAgain, a cnid target sets
                  // forceStinged, and a tail or mim target keeps the card as markedCard. The
                  // attack then runs with mode 1.
                  if (tz.hasMoreTokens()) {
                    Desk.markedCard = null;
                    Card extraCard = Card.fromOpis(tz.nextToken());
                    if ((extraCard == anmv.get(0)) || (chCrd.skill.ID == "mim")) {
                      Desk.attackAgain = true;
                    }
                    if ((extraCard == anmv.get(0)) || (chCrd.skill.ID == "cnid")) {
                      anmp.forceStinged = true;
                    }
                    if ((chCrd.skill.ID == "tail") || (chCrd.skill.ID == "mim")) {
                      Desk.markedCard = extraCard;
                    }

                  }

                  crd.performAction(chCrd, false, 1);
                }
              } else {
                // A non-return message starts no attack: the acting card is outlined in
                // CLR_ACTBLUE and the target in CLR_ACTRED. Then Card.markAnglers or
                // Card.markDefences is called with the animals involved.
                Desk.chosenColor = EvolConstants.CLR_ACTBLUE;
                crd.chosen = true;
                crd.objPanel.drawPassiveBorder();
                if (isAngler) {
                  Desk.chosenColor2 = EvolConstants.CLR_ACTRED;
                  chCrd.chosen2 = true;
                } else {
                  Desk.chooseColor = EvolConstants.CLR_ACTRED;
                  chCrd.readyToChoose = true;
                }
                chCrd.objPanel.drawPassiveBorder();
                if (isAngler) {
                  Desk.iniChooseCard = crd;
                  Card.markAnglers(anmv, false);
                } else {
                  Card.markDefences(anmp, anmv);
                }
              }
            } else if (pl != null) {
              Desk.setCurrentPlayer(pl, true);
            }
          } else { if (type.equals("PlantContrAttack"))
            {
              // Only the victim's owner or the plants player on this client, outside replay,
              // handles this message; every other client goes straight to the next message. The
              // plant card and the victim card are outlined and a status line is shown.
              Card crdPlant = Card.fromOpis(tz.nextToken());
              Card crdVict = Card.fromOpis(tz.nextToken());
              Player plv = Animal.findAnimal(crdVict).getPlayer();
              if (((plv != Player.myself) && (plv != Player.plants)) || (Evolution.replayMode)) continue;
              Animal.findAnimal(crdVict).roar();
              
              crdPlant.chosen = true;
              Desk.chosenColor = EvolConstants.CLR_ACTBLUE;
              crdPlant.objPanel.drawPassiveBorder();
              Desk.chooseColor = EvolConstants.CLR_ACTRED;
              crdVict.readyToChoose = true;
              crdVict.objPanel.drawPassiveBorder();
              
              Util.printStatus(Desk.currentPlayer.getProperName() + " " + Evolution.messages.getString("msIntel2"));
              
              continue;
            }


            if (type.equals("NewGame")) {
              // After "|" becomes the delimiter, all later tokens are split by '|'. For example
              // "NewGame,P|0.5|84|true|R" gives players P, share 0.5, size 84, fixed true and
              // rules R; the '?' call returns "|R", and substring(1) drops the '|'.
              String stpl = tz.nextToken("|").substring(1);
              Double pks = Double.valueOf(Double.parseDouble(tz.nextToken()));
              // A pack share of exactly -1 marks a loaded game, and then no rule tokens are read.
              boolean loadMode = pks.doubleValue() == -1.0D;
              if (!loadMode) {
                Rules.packShare = pks.doubleValue();
                Rules.packSize = Integer.parseInt(tz.nextToken());
                Rules.isPackFixed = Boolean.parseBoolean(tz.nextToken());
                Rules.importRules(tz.nextToken("?").substring(1));
              }
              WinMenu.btnJoinGame.setEnabled(true);
              WinMenu.loadMode = loadMode;
              WinSetGame.fillTempPlayers(stpl);
              // Over the internet the join button is clicked by moving the mouse 10 pixels inside
              // its top-left corner; an AWTException from creating the Robot leaves it unclicked.
              if (Evolution.internet) {
                // press the join button automatically
                try {
                  Robot r = new Robot();
                  Point lc = WinMenu.btnJoinGame.getLocationOnScreen();
                  int x = lc.x + 10; int y = lc.y + 10;
                  r.mouseMove(x, y);
                  r.mousePress(1024);
                  r.mouseRelease(1024);
                } catch (AWTException e) {
                }
              }
            }
            else if (type.equals("JoinGame")) {
              // Handled only while a set-game window is open and WinSetGame.isMain is set. The
              // name, colour and an optional version, which is 1.01 when absent, go to checkJoin.
              if ((Evolution.objSetGame != null) && (WinSetGame.isMain)) {
                String name = tz.nextToken();
                int clr = Integer.parseInt(tz.nextToken());
                double vrs = 1.01;
                if (tz.hasMoreTokens())
                  vrs = Double.parseDouble(tz.nextToken());
                Evolution.objSetGame.checkJoin(name, clr, vrs);
              }
            }
            else if (type.equals("Join")) {
              // As in NewGame, the name runs from after the comma to '|', and the error code and
              // player list follow separated by '|'; for example "Join,N|0|P".
              String name = tz.nextToken("|").substring(1);
              int errcode = Integer.parseInt(tz.nextToken());
              String stpl = tz.nextToken();
              // Without an open set-game window the player list is only stored through
              // fillTempPlayers; otherwise the window processes the join.
              if (Evolution.objSetGame == null) {
                WinSetGame.fillTempPlayers(stpl);
              } else {
                Evolution.objSetGame.makeJoin(name, errcode, stpl);
              }

            }
            else if (type.equals("StartGame")) {
              // Only a non-main set-game window reacts: startGame is set before the window is
              // disposed.
              if ((Evolution.objSetGame != null) && (!WinSetGame.isMain)) {
                WinSetGame.startGame = true;
                Evolution.objSetGame.dispose();
              }

            }
            else
            {
              // unknown message: put it back and stop reading
              Evolution.currentMessageNumber -= 1;
              // The lowered counter is written out only in internet games.
              if (Evolution.internet) {
                Util.writeCurrentMessageNumber();
              }
              Evolution.blockWaitListening = false;
              // The idle menu goes on listening for a game created after it opened.
              if ((Evolution.winMenu != null) && (Evolution.objSetGame == null))
                Evolution.startListening();
              return;
            }
          }
        }
      } }
}
