/*
 * A transparent panel that paints its image stretched to the panel's full size. While the panel is
 * disabled it paints a grayed copy instead, and a file path can be given in place of an image.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

import javax.swing.GrayFilter;
import javax.swing.JPanel;

public class ImagePanel extends JPanel implements Cloneable{
    private Image image;

    public ImagePanel() {
        setLayout(null);
        setOpaque(false);
    }

    public Image getImage() {
        return image;
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }

    public void setImage(String imfl) {
        setImage(Util.getImage(imfl));
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // With no image set, only the default background painting happens.
        if (image != null) {
            // The gray copy is built anew on every paint while the panel is disabled; it is not
            // cached.
            g.drawImage(isEnabled() ? image : intoGray(image), 0, 0, getWidth(), getHeight(), null);
        }
    }

    @Override
    public ImagePanel clone() throws CloneNotSupportedException {
        return (ImagePanel) super.clone();
    }

    private Image intoGray (Image src) {
        // GrayFilter with true brightens the result, and 68 is the gray percentage it applies.
        ImageFilter filter = new GrayFilter(true,68);
        ImageProducer producer = new FilteredImageSource(src.getSource(),filter);
        return createImage(producer);
    }
}
