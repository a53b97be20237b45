/*
 * A label that shows a stored BufferedImage scaled to the label's current size. It rescales only
 * when the size actually changes.
 */
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ImageLabel extends JLabel implements Cloneable {
    public BufferedImage image;

    public ImageLabel() {
    }

    public ImageLabel(BufferedImage img) {
        setImage(img);
    }

    public void setImage(BufferedImage img) {
        image = img;
    }

    @Override
    public void setSize(int width, int height) {
        // An unchanged size skips the costly rescale. The image must be set before any real size
        // change, since it is scaled without a null check.
        boolean isChanged = this.getWidth() != width || this.getHeight() != height;
        if (isChanged) {
            super.setSize(width, height);
            Image newimg = image.getScaledInstance(width, height, java.awt.Image.SCALE_DEFAULT);
            this.setIcon(new ImageIcon(newimg));
        }
    }

    @Override
    public void setSize(Dimension dm) {
        // Routes the Dimension form through the int version so that the rescale logic stays in one
        // place.
        setSize(dm.width, dm.height);
    }

    @Override
    public ImageLabel clone() throws CloneNotSupportedException {
        return (ImageLabel) super.clone();
    }
}
