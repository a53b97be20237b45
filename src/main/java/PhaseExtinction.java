import java.awt.EventQueue;
import java.util.StringTokenizer;

// Фаза вымирания
public class PhaseExtinction extends Thread {
  // карта регенерации, если такая е-ть (у нового животного).
  Card regenCard;

  // служебный флаг
  boolean ndDelay;

  /**
   * A non-null rgn means the regeneration card is already known, so no choice is asked for.
   */
  public PhaseExtinction(Card rgn) {
    regenCard = rgn;
  }

  // Запуск фазы в отдельном потоке.
  public void run() {
    try {
      makeMain();
    }
    catch (Exception exc) {
      new DefError(exc);
    }
  }

  // Сброс состояний, регенерация, раздача карт и посадка растений.
  void makeMain() throws Exception {

    // Очистка у всех игроков списка passedPlants
    for (Player pl : Player.realPlayers)
      pl.passedPlants.clear();

    // Прогоны.
    for (Continent cnt : Desk.Continents)
      for (Animals anms : cnt.players)
        for (Animal anm : anms) {

          // Перерисовка всех растений.
          if (anm.isPlant)
            anm.drawAll();

          // Сброс временных эффектов.
          anm.roared = false;
          anm.ignoredCard = null;
          anm.ignoredCards.clear();
          anm.passedShell = false;

          // Сброс временных состояний карт.
          boolean wasOff = false;
          for (Card crd : anm) {
            crd.noActivate = false;
            if (crd.passed) {
              crd.passed = false;
              crd.used = false;
              crd.setEnabled(true);
            }
            // A used hib card stays used while states[0] is set; other used cards are re-enabled.
            if (crd.used && (crd.skill.ID != "hib" || !anm.states[0])) {
              crd.used = false;
              crd.setEnabled(true);
            }
            if (crd.isOff) {
              crd.setOn(true);
              wasOff = true;
            }
          }
          // neoplOff runs once per animal, after all its cards are back on.
          if (wasOff) {
            anm.neoplOff();
            anm.drawAll();
          }

          // Сброс временных состояний животного.
          anm.clearStates();
          if (anm.forceIntel) anm.forceIntel = false;
          if (anm.drawFrontOnBack) {
            anm.drawFrontOnBack = false;
            anm.drawAll();
          }

          // Регенерация
          if (anm.states[5] && !anm.leftRegenerating) {
            anm.justRegenerated = true;

            // Если регенерация не обработана.
            if (regenCard == null)

              // Если регенерирует животное my.
              if (anm.getPlayer() == Player.myself) {
                // Если на руках е-ть карты - то сначала - выбор основной карты для регена.
                if (Player.myself.handCards.size() != 0) {
                  // The local player must pick a card, so the phase stops here, before dealing or
                  // planting, and waitMode is released to allow the choice.
                  anm.get(0).setEnabled(false);
                  anm.get(0).chosen = true;
                  anm.get(0).objPanel.drawPassiveBorder();
                  Desk.currentPlayer = Player.myself;
                  Util.printStatus(Evolution.messages.getString("msReg1"));
                  Evolution.waitMode = false;
                  return;
                }
                // Если на руках пусто - по возможности берем карту из колоды. Если нет - регенерации не будет.
                else {
                  // If the deck is also empty the animal does not regenerate, and the other
                  // clients are told with "RegenCard,null".
                  regenCard = Card.TakeOne(true);
                  if (regenCard == null) {
                    anm.leftRegenerating = true;
                    Util.msgToFile("RegenCard,null");
                  }
                }
              }

              // Во всех остальных случаях - получение сообщения от регенерирующего.
              else {
                anm.get(0).setEnabled(false);
                Util.printStatus(anm.getPlayer().getProperName() + " " + Evolution.messages.getString("msReg2"));
                String msg = Util.waitMessage();
                Util.printStatus("");
                StringTokenizer tz = new StringTokenizer(msg,",");
                String type = tz.nextToken();
                // Any other message aborts the phase through the exception handler in run.
                if (!type.equals("RegenCard"))
                  throw new Exception("\"RegenCard\" is expected");
                // Получение данных новой карты.
                String crdOpis = tz.nextToken();
                if (crdOpis.equals("null"))
                  anm.leftRegenerating = true;

                else {
                  // Поиск полученной карты на руках - и извлечение ее оттуда, если она там е-ть.
                  regenCard = Card.defCard(crdOpis, anm.getPlayer().handCards);
                  // A card not found in the regenerating player's hand is drawn from the deck
                  // instead.
                  if (regenCard == null)
                    // Если не найдена - берем из колоды.
                    regenCard = Card.TakeOne(true);
                  else {
                    // Удаление карты с руки игрока.
                    int idx = anm.getPlayer().handCards.indexOf(regenCard);
                    anm.getPlayer().handCards.remove(idx);
                  }
                }
              }

            // Карта для регенерации получена.
            if (regenCard != null) {
              // Если регенерирует my - то посылка msg, где указывается выбранная карта для регена.
              if (anm.getPlayer() == Player.myself)
                Util.msgToFile("RegenCard," + regenCard.export());

              // Теперь - у основной карты ставятся данные скиллов новой карты.
              Card mainCard = anm.get(0);
              // The main card takes both skills from the regeneration card, and the regeneration
              // card's own panel is removed from the screen.
              mainCard.skill1 = regenCard.skill1;
              mainCard.skill2 = regenCard.skill2;

              // Удаление панели карты регенерации с экрана.
              regenCard.notFromPack = true;
              if (Constants.lPane.getIndexOf(regenCard.objPanel)>=0)
                Constants.lPane.remove(regenCard.objPanel);
              mainCard.notFromPack = false;

              // Соотв. всему перечисленному обновление.
              anm.states[5] = false;
              mainCard.setEnabled(true);
              mainCard.chosen = false;
              anm.drawAll();

              // Сброс временной переменной.
              regenCard = null;
            }
          }  // регенерация

        }

    // Блокировка прослушивания в сети извне.
    Evolution.blockMesRListening = true;
    Util.printStatus("");

    // Подсчет количества новых карт для каждого игрока и максимума среди всех.
    int mxQty = 0;
    for (Player pl : Player.realPlayers) {
      // Сброс отм.
      pl.mustCreate = false;

      // Вычисление.
      int qty = 0;
      // Each animal without rstr and not just regenerated earns one card, plus one extra. Three
      // animals, one with rstr, give 2+1=3.
      int qtyAnimals = 0;
      for (Continent cnt : Desk.Continents) {
        qtyAnimals += cnt.defAnimals(pl).size();
        for (Animal anm : cnt.defAnimals(pl)) {
          boolean good = true;
          if (anm.hasSkill("rstr"))
            good = false;
          if (anm.justRegenerated)
            good = false;
          if (good)
            qty++;
        }
      }
      // A player with no animals and no cards gets initCards(false) instead, and must create an
      // animal when continents are used.
      if (qtyAnimals == 0 && pl.handCards.size() == 0) {
        qty = Rules.initCards(false);
        if (Rules.withContinents) pl.mustCreate = true;
      }

      // +1 карта сверху
      else
        qty ++;
      pl.needCards = qty;
      mxQty = Math.max(mxQty, pl.needCards);
    }

    // Раздача карт по очереди, начиная с первого игрока.
    boolean endOfGame = Constants.cards.size() == 0;
    Player [] msPlayersForDeal = Player.defMsPlayers(Desk.firstPlayer, true);

    // Dealing runs in rounds up to the largest need. With needs of 3 and 1, both players draw in
    // round 1 and only the first in rounds 2 and 3.
    for (int i=1; i<=mxQty; i++)
      for (Player pl : msPlayersForDeal)
        if (pl != Player.plants && i <= pl.needCards)
          HandCards.takeOne(pl);

    Constants.myCards.drawAll(false);

    // Для животных со свойством rstr - по два новых животных из колоды.
    for (Continent cnt : Desk.Continents)
      for (Animals anms : cnt.players) {
        // Iterates a snapshot, so animals created in this loop are not themselves checked for
        // rstr.
        Animal[] msAnms = new Animal[anms.size()];
        msAnms = anms.toArray(msAnms);
        for (Animal anm : msAnms)
          if (anm.hasSkill("rstr"))
            for (int i=1; i<=2; i++) {
              Card crd = Card.TakeOne (true);

              // With an empty deck, fewer than two animals appear.
              if (crd != null)
                Animal.newAnimal(crd, new PosAnm(-1, anm.getPlayer(), cnt));
            }
      }

    // Посадка новых растений.
    if (Rules.withPlants && !endOfGame) {
      // Выяснение количества растений в каждой зоне.
      int qtyPlantsLAU=0, qtyPlantsGDW=0;
      for (Continent cnt : Desk.Continents)
        for (Animal plant : cnt.defAnimals(Player.plants)) {

          plant.removeFoodListeners();
          // crl and parp plants are left out of the zone counts and the maximum.
          if (plant.get(0).skill.ID != "crl" && plant.get(0).skill.ID != "parp") {

            if (cnt == Desk.LAU) qtyPlantsLAU++;
            if (cnt == Desk.GDW) qtyPlantsGDW++;
          }
        }

      int qtyPlantsAll = qtyPlantsLAU+qtyPlantsGDW;

      // Зона с большим числом растений; первая посадка пойдет в другую.
      Continent curCnt = null;
      // curCnt starts at the zone with more plants, and the loop flips it first, so the first new
      // plant lands in the other zone. Without continents it stays null and the loop picks LAU.
      if (Rules.withContinents)
        if (qtyPlantsLAU > qtyPlantsGDW)
          curCnt = Desk.LAU;
        else if (qtyPlantsGDW > qtyPlantsLAU)
          curCnt = Desk.GDW;
        // Ранд выбор зоны.
        else curCnt = Util.pseudoRandom(2)==1 ? Desk.LAU : Desk.GDW;

      // Посадка новых растений, не превышая максимум.
      for (int i=1; i<=Rules.plantRules("new") && qtyPlantsAll+i<=Rules.plantRules("max"); i++) {

        // Чередование зон при наличии континентов.
        curCnt = !Rules.withContinents || curCnt == Desk.GDW ? Desk.LAU : Desk.GDW;
        Card crd = Card.takeOnePlant();
        Animal plant = Animal.newAnimal(crd, new PosAnm(-1, Player.plants, curCnt));
        plant.plusFood(curCnt.qtyEdf());
        plant.drawAll();
      }
    }

    Player.drawCountAll();

    // Сброс параметров игроков.
    Desk.checkSkills(true);
    for (Player pl : Player.Players) {
      pl.setPass(false);
      pl.cntNewAnimals = 0;
      pl.fillAnmGnm();
    }

    Desk.drawButtons(1);

    Evolution.waitMode = false;

    // Фаза развития.
    Desk.currentPhase = 1;

    if (endOfGame) {
      Desk.endOfGame = true;
    }

    // Конец игры: итоги открываются, когда анимации вымирания закончены.
    if (Desk.endOfGame) {
      Evolution.blockMesRListening = false;
      while (Evolution.cntAnimations > 0)
        Thread.sleep(100);
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          new WinEndGame(Evolution.winMain);
        }
      });
      return;
    }

    // Восстановление запаса времени игроков.
    if (Desk.currentTurn % Rules.timingTurns == 0) {
      for (Player pl : Player.realPlayers) {
        pl.timeRest = Rules.timingSeconds;
        pl.isTimingOut = false;
      }
    }

    // В случае, когда фаза - не последняя:
    if (!endOfGame) {
      Desk.currentTurn++;
      Desk.currentRound = 1;
      Util.playSound("newphase");
    }

    // Отображение оставшегося времени игроков.
    for (Player pl : Player.realPlayers)
      pl.drawTime();

    // Определение следующего игрока; если его нет - переход к фазе питания.
    Player pl = Desk.defNextPlayer(Desk.firstPlayer);

    // Разблокировка прослушивания в сети извне.
    Evolution.blockMesRListening = false;

    // With no player left to move, play goes straight to the food phase, unless the game has
    // ended.
    if (pl == null) {
      if (!endOfGame)
        Desk.phaseFood();
      return;
    }
    Desk.currentPlayer = null;
    Desk.setCurrentPlayer(pl);

    // Определение нового firstPlayer.
    Player [] msPlayers = Player.defMsPlayers(Desk.firstPlayer, false, true);
    // The first-player marker passes to the next entry in the order that starts at the current
    // first player.
    Desk.firstPlayer = msPlayers[1];
    Desk.firstPlayer.setAsterisk(true);

    if (Rules.useTiming)
      Evolution.timingTimer.start();

    // Начало прослушивания в рамках режима видео-реплея.
    if (Evolution.replayMode)
      Evolution.startListening();
  }
}
