import java.awt.Point;
import java.util.ArrayList;

/**
 * selfCards is the same list as the player's hand, so changes made through it change the hand.
 */
public class HandCards implements EvolConstants {
//класс для рисования карт в руке игрока
    static final int bgMyCrdX = 22;
    static final int bgMyCrdY = 0;
    static int curMyCrdY = 0; //Сдвиг при скролинге
    int vScrlArea = Desk.GAME_HEIGHT - bgMyCrdY;
    int vRealArea = 0;
    static ArrayList<Card> selfCards = new ArrayList<Card>();

    public HandCards () {

        selfCards = Player.myself.handCards;
    }

    public static void takeOne(Player pl) {
        //взять карту с верха колоды себе
        //если из чужой колоды то не показывать
        Card crd = Card.TakeOne();
        if (crd != null) {
            pl.handCards.add(crd);
            if (pl == Player.myself)
                makePanel(crd);
        }
    }

    public static void makePanel(Card crd) {
        CardPanel crdpn = crd.makePanel();
        crdpn.goLayer(15);
    }

    public static void createPanels() {
        //заполняем панелями на карты все карты из руки игрока
        for (Card crd : selfCards) {
            makePanel(crd);
        }

    }

    /**
     * Cards stack downward. Every card but the last is drawn as HAND and the last as FULL. The
     * step is 8 + TOP_HEIGHT, plus 3 + TOP_HEIGHT for a two-skill card not drawn as one skill.
     */
    public void drawAll(boolean noFront) {
        int crX = bgMyCrdX;
        int crY = curMyCrdY;
        int cnt = 0;
        int shift = 0;
        CardPanel crdpn;
        for (Card crd : selfCards) {
            cnt++;
            DrawType stat = cnt < selfCards.size() ? DrawType.HAND : DrawType.FULL;
            crdpn = crd.objPanel;
            // A card without a panel gets one; a panel is redrawn only when its draw state changes.
            if (crdpn == null) {
                makePanel(crd);
                crdpn = crd.objPanel;
            }
            if (crdpn.lastRedraw != stat)
                crdpn.ReDraw(stat);
            crdpn.setLocation(crX, crY);
            if (!noFront)
                Constants.lPane.moveToFront(crdpn);
            shift = 8 + CardPanel.TOP_HEIGHT;
            if (crd.getCntSkills() == 2 && !crdpn.isLike1Skill)
                shift += 3 + CardPanel.TOP_HEIGHT;
            crY += shift;
        }
        //раз - известен полный размер видимой области (для скролинга)
        vRealArea = crY - shift + CardPanel.CARD_HEIGHT  //к предыдущей сумме +
                    - curMyCrdY;
        setScroll();
        //если первая хавка на животном в АК - обводить
        Card crd = Player.myself.currentGnmCard();
        if (crd != null)
            crd.objPanel.drawPassiveBorder();
    }

    public Card remove(int idx) {
        //удалить дочернюю карту из руки
        if (idx< 0)
            return null;
        Card dlCard = selfCards.remove(idx);
        dlCard.LastPosition = new PosAnm(idx, null, null);
        drawAll(true);
        return dlCard;
    }

    public Point place(int idx) {
        //подумать куда ростет карта
        int crdY;
        // Uses the same step rule as drawAll, measured from the previous card's current position.
        if (idx == 0)
            crdY = curMyCrdY;
        else {
            int shift = 8 + CardPanel.TOP_HEIGHT;
            if (selfCards.get(idx-1).getCntSkills() == 2 && !selfCards.get(idx-1).objPanel.isLike1Skill)
                shift += 3 + CardPanel.TOP_HEIGHT;
            crdY = selfCards.get(idx-1).objPanel.getLocation().y + shift;
        }
        return new Point(bgMyCrdX, crdY);
    }

    public void add(int idx, Card addCard) {
        //добавить на указанную позицию
        if (idx < 0)
            return;
        selfCards.add(idx,addCard);
        addCard.objPanel.ReDraw(DrawType.HAND);
        addCard.objPanel.goLayer(15);
        drawAll(false);
    }

    public void setScroll() {
        // When the hand fits, the offset is scrolled back to 0 and the bar hidden. Otherwise the
        // range is negated: area 600, content 900 and offset 0 give value -600, extent 600, min
        // -600 and max 300.
        if (vRealArea <= vScrlArea) {
            if (Desk.mScroll.isVisible())
                shiftAll(0-curMyCrdY);
                Desk.mScroll.setVisible(false);
        } else {
            Desk.mScroll.setVisible(true);
            int mx = 0 + vScrlArea;
            int mn = mx - vRealArea;
            int vl = curMyCrdY;
            Desk.mModel.setRangeProperties((vScrlArea + vl) *-1, vScrlArea,
                                        mx *-1, mn *-1, false);
        }
    }

    public void shiftAll(int shft) {
        // A zero shift is a no-op. curMyCrdY keeps the total offset applied to the cards.
        if (shft == 0)
            return;
        for (Card crd : selfCards) {
            crd.objPanel.setLocation(crd.objPanel.getLocation().x,
                                        crd.objPanel.getLocation().y + shft);
        }
        curMyCrdY += shft;
    }
}
