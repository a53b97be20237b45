/*
 * Makes a draggable food token: a small bordered panel on the shared layered pane that the player
 * drags onto a target. The static fields hold the state of the single drag in progress, and all
 * tokens share them. A press takes the token off its continent's or plant's food list and moves it
 * to the top of the pane. Each drag step moves it and highlights a valid target: a feed slot, an
 * animal to shelter, or a plant partner. The release applies that action or starts a move-back
 * animation, and a shell token instead hands the drag over to its card's panel.
 */
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class Food extends JPanel implements EvolConstants {
    public static int MRG = 18; //минимальное расстояние по X между фишками на цепочке
    /**
     * Computed once when the class loads from the starting MRG: 70 − 2·18 = 34. Changing MRG later
     * does not update it.
     */
    public static int MAXWIDTH = 70 - MRG*2; //ширина фишки на цепочке (2-скор)
    public static int MAXWIDTH_PLANT; //ширина фишки на растении (2-скор)
    public static int MINWIDTH = 10; //минимальная ширина по Х у фишки
    public static final int BORDER_WIDTH = 2;
    /**
     * Both stay null until addListeners runs. A non-null value means the listener is attached,
     * which keeps adding and removing it idempotent.
     */
    MouseAdapter ml;
    MouseMotionAdapter mml;
    ImagePanel pnShell;
    boolean isShell;
    boolean isShelter;
    Color borderColor;
    Card shellCard;
    /**
     * Static drag state shared by every token, so only one token can be dragged at a time. The
     * press sets it, drag steps update it, and the release or goBack reads it.
     */
    static boolean IsLeftPressed;
    static Point BegPoint;
    static Food activeToken;     //активная фишка
    static Continent activeContinent; //контитнент этой фишки
    static Animal activePlant;    //растение активной хавки, если она на нём находится, или null
    static LbFeed activeLbFeed;   //Порог активного животного над этой хавкой
    static Animal activeAnimal;  //активное животное для подсказки
    static Animal activeParp;    //партнёр прп размножении для активного растения

    public Food () {
        init(false,false);
    }

    public Food (boolean isShell) {
        init(isShell,false);
    }

    public Food (boolean isShell, boolean isShelter) {
        init(isShell,isShelter);
    }

    /**
     * Every token registers itself on the layered pane at the top panel layer. Shelter tokens are
     * green and others red, but a shell token then overrides both colours and gets an image inset
     * 4 pixels.
     */
    public void init(boolean shl, boolean shelter) {
        isShell = shl;
        isShelter = shelter;
        setOpaque(true);
        setVisible(true);
        borderColor = Color.BLACK;
        setBackground(shelter ? CLR_GREEN_F : CLR_RED_F);
        Constants.lPane.add(this);
        Constants.lPane.setLayer(this, Desk.ZLEV_TPPN, 0);
        setLayout(null);
        if (isShell) {
            setBackground(CLR_MAIN_B);
            borderColor = CLR_CREAM;
            pnShell = new ImagePanel();
            pnShell.setImage(Constants.pPath + "раковина.png");
            pnShell.setLocation(4, 4);
            pnShell.setVisible(true);
            add(pnShell);
        }
        // borderColor is kept as the resting colour, so hover and drag highlights can restore it
        // later.
        drawBorder(borderColor);
        // With plants enabled, a plain token gets no mouse handling from init. Only shell tokens,
        // or any token when plants are off, become draggable here.
        if (!Rules.withPlants || isShell)
            addListeners(); //листенеры только для тех фишек, что не на растении
    }

    @Override
    public void setSize(int wd,int ht) {
        super.setSize(wd,ht);
        // The image shrinks by four border widths, so it is 8 pixels smaller. A 34×34 token gives
        // a 26×26 image, which at offset (4,4) leaves a 4-pixel margin on every side. pnShell
        // exists only for shells, hence the guard.
        if (isShell)
            pnShell.setSize(wd-2*BORDER_WIDTH-(2*BORDER_WIDTH), ht-2*BORDER_WIDTH-(2*BORDER_WIDTH));
    }

    public void drawBorder(Color clr) {
        setBorder(new LineBorder(clr,BORDER_WIDTH,false));
    }

    /**
     * Relies on activePlant or activeContinent still holding what the press stored;
     * memActive(false) clears only activeToken. In plant mode, activePlant must be non-null.
     * Shelter tokens go to the end of the plant's list and food goes to the front, while on a
     * continent a shell goes to the front. With no active continent, the token is put nowhere.
     */
    public void goBack() {
        //активная хавка возвращается на свой континент или на этот шаг в разворот растения
        if (Rules.withPlants && !isShell) {
            setVisible(false);
            if (isShelter)
                activePlant.Foods.add(this);
            else
                activePlant.Foods.add(0, this);
            // Re-parents the token into the food panel of the plant's first card so that drawFood
            // can lay it out again.
            activePlant.get(0).objPanel.BackPanel1.foodPanel.add(this);
            activePlant.drawFood();
        } else {
            if (activeContinent != null) {
                if (isShell)
                    activeContinent.Foods.add(0,this);
                else
                    activeContinent.Foods.add(this);
                activeContinent.defVisibleWidth();
            }
        }
    }

    public void addListeners() {
        if (ml == null) {
            ml = new mListener();
            addMouseListener(ml);
        }
        if (mml == null) {
            mml = new mmListener();
            addMouseMotionListener(mml);
        }
    }

    public void removeListeners() {
        if (ml != null) {
            removeMouseListener(ml);
            ml = null;
        }
        if (mml != null) {
            removeMouseMotionListener(mml);
            mml = null;
        }
    }

    class mListener extends MouseAdapter {
        /**
         * Hover highlights the border only when canMoveByMouse allows a drag. Any exception is
         * routed to DefError instead of escaping into the event thread.
         */
        public void mouseEntered(MouseEvent e) {
            try {
                if (!canMoveByMouse())
                    drawBorder(borderColor);
                else
                    drawBorder(CLR_ACTIVE);
            } catch(Exception exc) {
                new DefError(exc);
            }
        }

        public void mouseExited(MouseEvent e) {
            try {
                drawBorder(borderColor);
            } catch(Exception exc) {
                new DefError(exc);
            }
        }

        public void mousePressed(MouseEvent e) {
            Point bg;
            int bgX, bgY;
            try {
                Desk.removeToolTip();
                // The guards run in order: left button only, no running animation or wait mode,
                // then the game-state check. Any failure leaves the drag state untouched.
                if (e.getButton() != MouseEvent.BUTTON1)
                    return;
                if (Evolution.cntAnimations > 0 || Evolution.waitMode)
                    return;
                if (!canMoveByMouse())
                    return;
                memActive(true);
                //with plants:  Не на растении, значит не обрабатываем
                if (Rules.withPlants && !activeToken.isShell && getPlant() == null) {
                    memActive(false);
                    return;
                }
                IsLeftPressed = true;
                // Screen coordinates are kept because the token may change parent below; the drag
                // works on screen deltas.
                BegPoint = e.getLocationOnScreen();
                Constants.lPane.moveToFront(e.getComponent());
                drawBorder(CLR_ACTIVE);
                //при Plants - взять с блюдца растения (при желании) или с континента
                if (Rules.withPlants && !activeToken.isShell) {
                    activePlant = getPlant();
                    activeContinent = activePlant.getContinent();
                    activePlant.Foods.remove(activeToken);
                    activePlant.drawFood();
                    // The plant's place plus the offsets of its nested panels plus the token's own
                    // local position gives its spot on the layered pane. For example, 200 + 10 +
                    // 20 + 5 + 3 = 238 for y. The token's local location must be read before it is
                    // re-parented.
                    bg = activePlant.place(); //вычислить новые координаты
                    //координаты с учётом еды
                    bgY = (int) bg.getY() + activePlant.get(0).objPanel.BackPanel1.getLocation().y
                            + activePlant.get(0).objPanel.BackPanel1.backFood.getLocation().y
                            + activePlant.get(0).objPanel.BackPanel1.foodPanel.getLocation().y
                            + activeToken.getLocation().y;
                    bgX = (int) bg.getX() + activePlant.get(0).objPanel.BackPanel1.getLocation().x
                            + activePlant.get(0).objPanel.BackPanel1.backFood.getLocation().x
                            + activePlant.get(0).objPanel.BackPanel1.foodPanel.getLocation().x
                            + activeToken.getLocation().x;
                    Constants.lPane.add(activeToken);
                    Constants.lPane.moveToFront(e.getComponent());
                    //курсор остаётся на той же фишке, где и был
                    activeToken.setLocation(bgX, bgY);
                } else {
                    // A continent token that is found in no list leaves activeContinent null, and
                    // nothing is removed.
                    activeContinent = getContinent();
                    if (activeContinent != null) {
                        activeContinent.Foods.remove(activeToken);
                        activeContinent.defVisibleWidth();
                    }
                }
                //при съедении эрзаца - убрать его и психануть на оболочке
                if (activeToken.isShell) {
                    CardPanel.activeField = CardPanel.CheckFields.MYANIMAL;
                    activeToken.setVisible(false);
                    IsLeftPressed = false;
                    Constants.lPane.remove(activeToken);
                    CardPanel pnl = activeToken.shellCard.objPanel;
                    pnl.setVisible(true);
                    pnl.setLocation(activeToken.getLocation());
                    CardPanel.IsLeftPressed = true;
                    CardPanel.BegPoint = e.getLocationOnScreen();
                    CardPanel.activeCard = pnl;
                    pnl.ReDraw(DrawType.FULL,false);
                    CardPanel.activeFunction = CardPanel.ActiveFunctions.SKILL1;
                    pnl.drawBorder(CLR_ACTIVE);
                    Constants.lPane.setLayer(pnl, Desk.ZLEV_TPPN);
                    Constants.lPane.moveToFront(pnl);
                    try {
                        Robot r = new Robot();
                        r.mousePress(InputEvent.BUTTON1_MASK);
                    } catch (AWTException ae) {
                    }
                }
            } catch(Exception exc) {
                new DefError(exc);
            }
        }

        public void mouseReleased(MouseEvent e) {
            Animal anm;
            try {
                // Ignores releases with no drag in progress. The targets are checked in priority
                // order: feed slot, animal to shelter, plant partner, and otherwise an animation
                // back.
                if (e.getButton() != MouseEvent.BUTTON1 || !IsLeftPressed)
                    return;
                IsLeftPressed = false;
                if (activeToken != null) {
                    if (activeLbFeed != null) {
                        //отпущено над полем с красным границами
                        if (!activeLbFeed.anm.feedWithRed(activePlant, false, true,
                                                false, true, true, false, null)) {
                            return;
                        }
                    } else if (activeAnimal != null) {
                        //отпущено над животным, которое прячут
                        anm = activeAnimal;
                        activeAnimal.get(0).objPanel.drawPassiveBorder();
                        activeAnimal = null;
                        //действующим лицом, кого спрятали будет растение
                        Util.msgToFile("Shelter," + anm.toOpis() + ","
                                + anm.getContinent().defAnimals(Player.plants).indexOf(activePlant));
                        // Once ate is set, canMoveByMouse refuses every token.
                        Desk.ate = true;
                        anm.logShelter(activePlant);
                        anm.shelterAnimal();
                        activeToken.setVisible(false);
                        anm.get(0).objPanel.drawActive();
                        Constants.lPane.remove(activeToken);
                        Desk.checkSkills();
                    } else if (activeParp != null) {
                        //отпущено над полем растения в разворе
                        activeParp.get(0).objPanel.BackPanel1.backFood.
                                                setBorder(new LineBorder(CLR_MAINP_B, 4, true));
                        activeParp.plusFood(1);
                        // Fixing the current continent limits later drags to tokens on that
                        // continent; see canMoveByMouse.
                        if (Desk.currentContinent == null)
                            Desk.currentContinent = activeParp.getContinent();
                        Util.msgToFile("Parp," + activeParp.toOpis());
                        activeParp.logParp(Player.myself);
                        activeParp = null;
                        Desk.ate = true;
                        activeToken.setVisible(false);
                        Constants.lPane.remove(activeToken);
                        Desk.checkSkills();
                    } else {
                        //анимация движения вернуть хавку на назад на место
                        drawBorder(borderColor);
                        new AniMove(activeToken);
                    }
                }
                memActive(false);
            } catch(Exception exc) {
                new DefError(exc);
            }
        }
    }

    class mmListener extends MouseMotionAdapter{
        public void mouseDragged(MouseEvent e) {
            Animal anm;
            boolean letPut;
            try {
                if (IsLeftPressed == false)
                    return;
                Point NewPoint = e.getLocationOnScreen();
                // Moves the token by the change between successive screen points, and then
                // BegPoint advances. Going from (100,100) to (105,98) shifts the token by +5, −2
                // without drift accumulating.
                int difX = NewPoint.x - BegPoint.x;
                int difY = NewPoint.y - BegPoint.y;
                Point CurPoint = getLocation();
                setLocation(CurPoint.x + difX, CurPoint.y + difY);
                CurPoint = getLocation();
                BegPoint = NewPoint;
                //смотреть что у нас под мышой
                if (activeLbFeed != null)
                    activeLbFeed.drawBorder(false);
                if (activeAnimal != null) {
                    activeAnimal.get(0).objPanel.drawPassiveBorder();
                    activeAnimal = null;
                }
                if (activeParp != null) {
                    activeParp.get(0).objPanel.BackPanel1.backFood.
                            setBorder(new LineBorder(CLR_MAINP_B, 4, true));
                    activeParp = null;
                }
                drawBorder(CLR_ACTIVE);
                anm = Animal.xyFeedAnimal(activeToken);
                if (anm != null) {
                    // A shelter token can only target an animal that the shelter rule accepts.
                    // Plain food in plant mode is allowed if either the feeding rule or the
                    // put-on-plant rule passes.
                    if (activeToken.isShelter) {
                        if (Rules.letPutShelterOnAnimal(anm,activeContinent,false)) {
                            activeAnimal = anm;
                            activeAnimal.get(0).objPanel.drawBorder(CLR_ACTIVE);
                        }
                    } else {
                        //при Plants  взять - на растении или
                        if (Rules.withPlants)
                            letPut = Rules.letPutFoodOnAnimal(anm,activePlant) ||
                                Rules.letPutFoodOnPlant(Player.myself,activePlant,anm,true);
                        else
                            letPut = Rules.letPutFoodOnAnimal(anm,activeContinent);
                        if (letPut) {
                            // A plant becomes the partner target and its food area is outlined; an
                            // animal gets its first empty feed slot highlighted.
                            if (anm.isPlant) {
                                activeParp = anm;
                                activeParp.get(0).objPanel.BackPanel1.backFood.
                                        setBorder(new LineBorder(CLR_ACTIVE, 4, true));
                            } else {
                                //ищем первую пустую фишку
                                LbFeed lbf = anm.getFirstEmptyFeed();
                                lbf.drawBorder(true);
                                if (activeLbFeed.isFat)
                                    activeToken.drawBorder(CLR_ACTYEL);
                                // The release reads the animal from the slot's anm field.
                                lbf.anm = anm;  //чтоб не искать
                            }
                        }
                    }
                }
            } catch(Exception exc) {
                new DefError(exc);
            }
        }
    }

    public boolean canMoveByMouse() {
        //может ли хавка двигаться при зажатии мыши
        //может быть мы находимся в процессе, когда нужно выбирать способность или контитнент
        if (Desk.currentPhase != 3)
            return false;
        // && binds tighter than ||, so Desk.ate blocks on its own. The continent mismatch blocks
        // only once a current continent is set.
        if (Desk.currentContinent != null && getContinent() != Desk.currentContinent || Desk.ate)
            return false;
        if (Desk.iniChooseCard != null)
            return false;
        if (Desk.isChoosingContinent || Desk.isChoosingPlayer)
            return false;
        //может попы какое старое окно открыто
        if (Desk.mainPlayer != null)
            return false;
        //хавка двигается только в свой ход
        if (Desk.currentPlayer != Player.myself)
            return false;
        return true;
    }

    /**
     * Clears only activeToken; the other static fields keep their values.
     */
    void memActive(boolean isSet) {
        activeToken = isSet ? this : null;
    }

    /**
     * Searches continent food lists first, then plant lists when plants are enabled. A token being
     * dragged is in neither list and gives null.
     */
    public Continent getContinent() {
        //здесь вероятен null, так как одна из хавок - сейчас на блюдце
        for (Continent cnt : Desk.Continents) {
            if (cnt.Foods.contains(this))
                return cnt;
        }
        if (Rules.withPlants) {
            for (Continent cnt : Desk.Continents) {
                for (Animal plant : cnt.defAnimals(Player.plants)) {
                    if (plant.Foods.contains(this))
                        return cnt;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first plant on any continent whose food list holds this token, or null for a
     * token on a continent or one being dragged.
     */
    public Animal getPlant() {
        //если эта хавка - на растении, вернуть это растение
        for (Continent cnt : Desk.Continents) {
            for (Animal plant : cnt.defAnimals(Player.plants)) {
                if (plant.Foods.contains(this))
                    return plant;
            }
        }
        return null;
    }
}
