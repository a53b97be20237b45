/*
 * Sets up a new game on a background thread: it resets shared state in Evolution, rebuilds the
 * cards and frame, creates the players, then either imports a ready desk or builds a fresh one.
 * The host shuffles, picks the first player, writes the exported desk as a message and reads it
 * back. Every client then imports that same text on the event thread, deals starting cards, plants
 * starting plants and draws the board. A disk load, or a "Load" message reaching a non-host,
 * schedules an import and returns early. The test helpers add fixed cards, animals and skills for
 * the test-mode branch.
 */
import java.awt.EventQueue;
import java.util.Collections;
import java.util.StringTokenizer;

public class InitGame extends Thread {
  /**
   * When true, makeMain also calls Desk.init; when false that step is skipped.
   */
  boolean f_first;

  public InitGame(boolean first) {
    f_first = first;
  }

  // Создание новой "страницы" приложения.
  public void run() {
    try {
      // Exceptions are handed to DefError rather than propagating out of run.
      makeMain();
    }
    catch (Exception exc) {
      new DefError(exc);
    }
  }

  // Стартовая процедура.
  void makeMain() {

    // waitMode stays on through setup and is cleared only at the end of each successful path,
    // after an import or after the board is drawn.
    Evolution.waitMode = true;
    Evolution.stopListening();
    Evolution.winMenu = null;
    Evolution.objSetGame = null;

    Evolution.clearAll(true);
    AutoSaveSuffix.initSuffixes();
    Constants.FillCards();
    Constants.makeFrame();
    if (f_first)
      Desk.init();
    Desk.backSideCard = null;

    Evolution.presenceTimer.start();
    Evolution.chatTimer.start();

    // Загрузка с диска.
    if (!Evolution.loadDescription.equals("")) {
      // The import runs later on the event thread, and the return below skips player creation,
      // shuffling and dealing; loadDescription is emptied after the import so a later makeMain
      // does not load it again.
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          try {
            Desk.importDesk(Evolution.loadDescription, false);
            Util.msgToFile("Load," + Evolution.loadDescription + "#");
            Evolution.loadDescription = "";
            Evolution.winMain.setVisible(true);
            Evolution.waitMode = false;
          }
          catch (Exception exc) {
            new DefError(exc);
          }
        }
      });
      return;
    }

    String stPack = "";
    Desk.drawVrt();

    // Тестовый режим.
    if (Evolution.testMode) {
      Player pl;
      pl = new Player("Альфа",1);  // Player.Players.get(0)
      pl = new Player("Бета",2);  // Player.Players.get(1)
      pl.passed = true;
      Evolution.isMainPlayer = Evolution.myID.equals("Альфа");
    }
    else WinSetGame.makePlayers();

    // Завести игрока-растения.
    if (Rules.withPlants)
      new Player ("{<[Plants]>}" ,0);

    // Реплей - загрузка старой игры с диска.
    if (Evolution.replayMode) {
      String lstJoin = null;
      for(;;) {
        // Each pass reads the next message from commFile. Join messages update lstJoin, and the
        // first message that is not StartGame, NewGame or Join ends the loop after the message
        // counter is stepped back by one.
        String msg = Util.fileToStr(Evolution.commFile).replaceAll("\n","");
        msg = Util.getNextMessage(msg);
        if (msg.startsWith("Join,"))
          lstJoin = msg;
        if (!msg.startsWith("StartGame") && !msg.startsWith("NewGame") && !msg.startsWith("Join")) {
          Evolution.currentMessageNumber--;
          break;
        }
        // последний список игроков
        if (lstJoin != null) {
          // Fields are split on "|": the first two are skipped and the third holds the player
          // list. Players are rebuilt on every pass, so the last Join seen decides the final list.
          StringTokenizer tz = new StringTokenizer(lstJoin,"|");
          tz.nextToken();
          tz.nextToken();
          Evolution.myID = "";  // все равно
          WinSetGame.fillTempPlayers(tz.nextToken());
          WinSetGame.makePlayers();
          // makePlayers drops the plants player made above.
          if (Rules.withPlants)
            new Player ("{<[Plants]>}" ,0);
        }
      }
    }

    // Если не хозяин игры - ожидание получения полного состояния доски перед стартом игры.
    if (!Evolution.isMainPlayer) {
      // Blocks until the next message arrives; any reply other than "Load" falls through and is
      // later imported as the main desk.
      stPack = Util.waitMessage();

      StringTokenizer tz = new StringTokenizer(stPack,",");
      if(tz.nextToken().equals("Load")) {
        EventQueue.invokeLater(new Runnable() {
          public void run() {
            try {
              // After "Load" is read, the position sits on the comma, so switching the delimiter
              // to "#" returns the comma plus the description; substring(1) drops the comma, e.g.
              // "Load,abc#" gives "abc".
              Desk.importDesk(tz.nextToken("#").substring(1), false);
              Evolution.winMain.setVisible(true);
              Evolution.waitMode = false;
              if (Evolution.replayMode)
                Evolution.startListening();
            }
            catch (Exception exc) {
              new DefError(exc);
            }
          }
        });
        return;
      }
    }

    Constants.myCards = new HandCards();  // новый лоток карт на руках.

    if (Evolution.isMainPlayer) {
      // Перетасовка колоды.
      Collections.shuffle(Constants.cards);
      Util.makePseudoRandom();

      // Формируем общее состояние доски, согласно правил очередности хода.
      Desk.firstPlayer = Evolution.testMode ? Player.myself : Player.Players.get(Util.randomInt(Player.realPlayers.size())-1);
      Desk.currentPlayer = Desk.firstPlayer;
      Desk.currentTurn = 1;
      Desk.currentRound = 1;

      // Отправляем общую доску всем участникам.
      Util.msgToFile(Desk.exportMain());
      // Stepping the counter back lets the waitMessage below read this same export, so the host
      // continues from the exact text the other players receive.
      Evolution.currentMessageNumber--;
      if (Evolution.internet)
        Util.writeCurrentMessageNumber();

      // Ожидание своего экспорта как подтверждения.
      stPack = Util.waitMessage();
    }
    // stPack is reassigned above, so a final copy is needed for the anonymous Runnable to capture
    // it.
    final String stp = stPack;

    EventQueue.invokeLater(new Runnable() {
      public void run() {
        try {
          doLater();
        }
        catch (Exception exc) {
          new DefError(exc);
        }
      }

      void doLater() {
        Desk.importMain(stp);

        // Раздача стартовых карт.
        for (int i=1; i<=Rules.initCards(true); i++)
          for (Player pl : Player.realPlayers) {
            // Dealing is round-robin: each round gives one card to each real player, e.g. 6 rounds
            // and 3 players make 18 takeOne calls in turn.
            HandCards.takeOne(pl);
          }

        // Посадка стартовых растений.
        if (Rules.withPlants) {
          Continent curCnt = Desk.LAU;
          for (int i=1; i<=Rules.plantRules("ini"); i++) {
            // curCnt starts at LAU and is toggled before each planting, so with continents 3
            // plants go to GDW, LAU, GDW; without continents every plant goes to LAU.
            curCnt = !Rules.withContinents || curCnt == Desk.GDW ? Desk.LAU : Desk.GDW;
            Card crd = Card.takeOnePlant();
            Animal.newAnimal(crd, new PosAnm(-1,Player.plants,curCnt));
          }

          // Стартовое растение в океане.
          if (Rules.withContinents) {
            // One "crl" plant goes to the ocean regardless of plantRules("ini").
            Card crd = new Card("crl");
            crd.makePanel(EvolConstants.DrawType.FULL);
            Animal.newAnimal(crd, new PosAnm(-1,Player.plants,Desk.OCN));
          }

        }

        // Тестовый режим.
        if (Evolution.testMode) {
          Evolution.currentTestPlayer = Player.Players.get(0);
          testCard("parp");
          testCard("parp");
          testCard("parp");
          testCard("parp");
          testCard("parp");
          testCard("spcs");
          testCard("spcs");
          testCard("spcs");
          testCard("spcs");

          // testAnimal(String) passes -1, so the "carn" animal belongs to the plants player on
          // LAU; the next two are "big" animals for Player.Players.get(0) on LAU.
          Animal anm = testAnimal("carn");
          anm = testAnimal(0);
          testSkill(anm, "pred");
          testSkill(anm, "amb");
          anm = testAnimal(0);
          testSkill(anm, "burr");
          testSkill(anm, "fat");
        }

        Player.drawCountAll();
        Constants.myCards.drawAll(false);
        Desk.drawPlayers(true);
        Animal.drawAnimals(true,true,true);
        Desk.changeWidth();
        if (Rules.useTiming)
          Evolution.timingTimer.start();
        Desk.drawButtons(1);
        Util.playSound("newphase");
        Util.printLog(Util.ordSuffix(Desk.currentTurn,1,"vn") + " " + Evolution.messages.getString("lgPhDev"), false, false, true);
        Desk.currentPlayer = null;
        Desk.setCurrentPlayer(Desk.firstPlayer);
        Desk.firstPlayer.setAsterisk(true);
        Desk.defToolTips();
        // The window is shown and waitMode lifted only after the whole board has been drawn.
        Evolution.winMain.setVisible(true);
        Evolution.waitMode = false;
        if (Evolution.replayMode)
          Evolution.startListening();
      }
    });
  }

  // Добавление тестовой карты.
  public void testCard(String skillID, String extra) {
    // Cards are added only in test mode; a hand panel is made only when the test player is this
    // client.
    if (Evolution.testMode) {
      Card crd = new Card(skillID, extra);
      Evolution.currentTestPlayer.handCards.add(crd);
      if (Evolution.currentTestPlayer == Player.myself)
        HandCards.makePanel(crd);
    }
  }

  // Добавление тестовой карты.
  public void testCard(String skillID) {
    testCard(skillID, "");
  }

  // Добавление тестового животного
  public Animal testAnimal(int nPlayer, String skillID, Continent cnt) {
    // -1 selects the plants player; any other value is an index into Player.Players.
    Player pl = nPlayer == -1 ? Player.plants : Player.Players.get(nPlayer);
    Card crd = new Card(skillID);
    crd.makePanel(EvolConstants.DrawType.FULL);
    Animal anm = Animal.newAnimal(crd, new PosAnm(-1, pl, cnt));
    anm.setAnglerStatus();
    return anm;
  }

  // Добавление тестового животного
  public Animal testAnimal(int nPlayer) {
    // The overloads chain down to the three-argument form, defaulting to skill "big" and continent
    // LAU.
    return testAnimal(nPlayer, "big");
  }

  // Добавление тестового животного
  public Animal testAnimal(int nPlayer, Continent cnt) {
    return testAnimal(nPlayer, "big", cnt);
  }

  // Добавление тестового животного
  public Animal testAnimal(String skillID) {
    return testAnimal(-1, skillID);
  }

  // Добавление тестового животного
  public Animal testAnimal(int nPlayer, String skillID) {
    return testAnimal(nPlayer, skillID, Desk.LAU);
  }

  // Добавление тестового скилла
  public void testSkill(Animal anm, String skillID) {
    Card crd = new Card(skillID);
    crd.makePanel(EvolConstants.DrawType.FULL);
    crd.objPanel.setSkill(false, EvolConstants.DrawType.HAND);
    anm.addSkill(crd, true, true);
  }
}
