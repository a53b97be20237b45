// Индикатор состояния животного.
public class PnState extends ImagePanel {

  // вид панели
  int type;

  // отступ
  static final int margin = SkillPanel.SZ_IMG_MICRO/4;

  // ширина основного pnImg
  static int WIDTH = SkillPanel.SZ_IMG_MICRO;

  // Конструктор.
  public PnState(int kind) {
    // The kind is kept in type after construction.
    type = kind;

    setLayout(null);
    setOpaque(false);
    setVisible(true);
    // The panel is a square of SZ_IMG_MICRO; WIDTH is static, so changing it affects panels made
    // afterwards.
    setSize(WIDTH, WIDTH);
    String imageFile = null;
    // Kinds 0 to 7 each pick one icon under Constants.pPath; any other kind leaves imageFile null,
    // and null is passed to setImage.
    if (kind == 1)
      imageFile = Constants.pPath + "nofood_35.png";
    else if (kind == 3)
      imageFile = Constants.pPath + "ядовитое_35.png";
    else if (kind == 0)
      imageFile = Constants.pPath + "спячка_35.png";
    else if (kind == 2)
      imageFile = Constants.pPath + "пугливое_35.png";
    else if (kind == 4)
      imageFile = Constants.pPath + "раковина_35.png";
    else if (kind == 5)
      imageFile = Constants.pPath + "регенерация_35.png";
    else if (kind == 6)
      imageFile = Constants.pPath + "удильщик_35.png";
    else if (kind == 7)
      imageFile = Constants.pPath + "убежище.png";
    setImage(imageFile);
  }

}
