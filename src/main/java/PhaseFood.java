import java.awt.EventQueue;
import java.util.StringTokenizer;

// Фаза еды.
public class PhaseFood extends Thread {

  // Запуск фазы в отдельном потоке.
  public void run() {
    try {
      makeMain();
    }
    catch (Exception exc) {
      new DefError(exc);
    }
  }

  // Определение еды и переход к фазе питания.
  void makeMain() throws Exception {
    // Определение кол-ва еды.
    if (!Rules.withPlants) {
      // Without plants, only the current player computes food and broadcasts "CreateFood"; every
      // other client, including one in replay, waits for that message.
      if (Desk.currentPlayer == Player.myself && !Evolution.replayMode) {
        String stms = "CreateFood";
        for (Continent cnt : Desk.Continents) {
          cnt.defFood();
          stms += "," + cnt.qtyFood;
        }
        Util.msgToFile(stms);
      }
      else {
        String msg = Util.waitMessage();
        StringTokenizer tz = new StringTokenizer(msg,",");
        String type = tz.nextToken();
        // Any other message aborts the phase through the exception handler in run.
        if (!type.equals("CreateFood"))
          throw new Exception("\"CreateFood\" is expected");

        for (Continent cnt : Desk.Continents)
          cnt.qtyFood = cnt.defFood();
      }
    }

    // Кормление начинается, когда анимации (новые животные) закончены.
    while (Evolution.cntAnimations > 0)
      Thread.sleep(100);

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
        // Добавление клеток еды на каждый континент.
        if (!Rules.withPlants) {
          for (Continent cnt : Desk.Continents) {
            cnt.labName.setForeground(Continent.CLR_TITLE_SHADED);

            for (int i=1; i<=cnt.qtyFood; i++) {
              Food fd = new Food();
              cnt.Foods.add(fd);
            }
            cnt.defVisibleWidth();
            // Reset after the food cells have been created from it.
            cnt.qtyFood = 0;
          }
        }

        // Еда в океане и подключение слушателей еды.
        if (Rules.withPlants) {
          Animal.putOceanFood();
          for (Continent cnt : Desk.Continents)
            for (Animals anm : cnt.players)
              for (Animal a : anm)
                a.addFoodListeners();
        }

        // Стандартный выход на новую фазу аналогично окончания круга.
        Util.playSound("newphase");
        Desk.currentRound = 1;
        for (Player pl : Player.realPlayers)
          pl.setPass(false);
        Desk.drawButtons(2);
        Evolution.waitMode = false;
        Desk.firstPlayer.setAsterisk(false);
        Player [] msPlayers = Player.defMsPlayers(Desk.firstPlayer, false, true);
        // The search starts from the last entry of the order that begins at firstPlayer.
        Player npl = Desk.defNextPlayer(msPlayers[Player.realPlayers.size() - 1]);

        // Если вдруг не нашли.
        if (npl == null) {
          // Если ход был мой - переход к фазе вымирания.
          if (Desk.currentPlayer == Player.myself)
            Desk.phaseExtinction(false);
          return;
        }

        Desk.checkStatusesAll();

        Desk.currentPlayer = null;
        Desk.setCurrentPlayer(npl);
        if (Rules.useTiming)
          Evolution.timingTimer.start();

        // Начало прослушивания в рамках режима видео-реплея.
        if (Evolution.replayMode)
          Evolution.startListening();
      }
    });
  }
}
