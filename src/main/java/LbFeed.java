import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

public class LbFeed extends JLabel {
  // Макс.кол-во возможных для данной жи-ки ед. еды от данного растения. = мах кол-во клеток для еды на диаграмме.
  static final int MXQTY = 10;

  /**
   * Shared by every instance; width must be set before construction, because the constructor sizes
   * the label with it.
   */
  static int margin, width;    // отступ и размер

  // Типы поедаемой еды
  static final int NULL = 0;
  static final int RED = 1;
  static final int BLUE = 2;
  static final int YELLOW = 3;

  // Ссылка на животное, к которому относится данный LbFeed.
  public Animal anm;

  // Ссылка на растение, к которому относится данный LbFeed
  public Card crd;

  // флаг жировой еды
  public boolean isFat;

  // Конструктор.
  public LbFeed() {
    setOpaque(false);
    setVisible(true);
    setSize(width,width);
    drawBorder(false);
  }

  // Обрисовка границы.
  public void drawBorder( boolean isActive ) {
    setBorder(new LineBorder(isActive ? EvolConstants.CLR_ACTIVE : EvolConstants.CLR_MAIN_F, isActive ? 2 : 1, false));
    // Only one active label is tracked; turning the active label inactive clears the reference.
    if (isActive || Food.activeLbFeed == this)
      Food.activeLbFeed = isActive ? this : null;
  }

  // Выбор цвета фона - типа еды. 0 - пустая клетка, нет фона.
  public void setFood(int tpFeed) {
    // 0 (NULL) makes the cell transparent and leaves its background as it was. A code other than 0
    // to 3 makes it opaque with a null background.
    if (tpFeed==0) {
      setOpaque(false);
      return;
    }
    setOpaque(true);
    Color clr = null;
    if (tpFeed==RED)
      clr = EvolConstants.CLR_RED_F;
    else if (tpFeed==BLUE)
      clr = EvolConstants.CLR_BLUE_F;
    else if (tpFeed==YELLOW)
      clr = EvolConstants.CLR_YELL_F;
    setBackground(clr);
  }
}
