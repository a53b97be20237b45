import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import util.BoxUtils;

/**
 * Class implements a window with program's main information.
 */

@SuppressWarnings("serial")
public class WinAbout extends JDialog
{
   public WinAbout(Window winParent)
   {
      // Toolkit modality blocks input to the other windows of the application while the dialog is
      // open.
      super(winParent, Evolution.messages.getString("uiAbout"), Dialog.ModalityType.TOOLKIT_MODAL);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setResizable(false);
      Util.noIcon(this);
      ImagePanel img = new ImagePanel();
      img.setImage("lizard_120.png");
      // Preferred, minimum and maximum sizes are all pinned to 120x120, so the box layout can
      // neither stretch nor shrink the picture.
      img.setPreferredSize(new Dimension(120, 120));
      img.setMaximumSize(img.getPreferredSize());
      img.setMinimumSize(img.getPreferredSize());
      JLabel lbHeading = new JLabel(Evolution.messages.getString("uiEvolution") + " v." + Util.sVersion());
      lbHeading.setFont(new Font("Verdana", 1, 16));
      JPanel pnlText = BoxUtils.createVerticalPanel();
      pnlText.add(lbHeading);
      JPanel pnlCont = BoxUtils.createHorizontalPanel();
      pnlCont.add(img);
      pnlCont.add(pnlText);
      JLabel lb1 = new JLabel(Evolution.messages.getString("uiCp1"));
      JLabel lb2 = new JLabel(Evolution.messages.getString("uiCp2"));
      JLabel lb3 = new JLabel(Evolution.messages.getString("uiCp3"));
      JLabel lb4 = new JLabel(Evolution.messages.getString("uiCp4"));
      JLabel lb5 = new JLabel(Evolution.messages.getString("uiCp5"));

      JLabel lbSite = new JLabel(Evolution.messages.getString("uiSite"));
      lbSite.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      lbSite.setFont(Util.addUnderline(lbSite.getFont()));
      // A click on the site label hands over to `Util.visitSite`.
      lbSite.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            Util.visitSite();
         }
      });

      final JLabel lbMail = new JLabel("info@mailbox.example");
      lbMail.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      // Takes its font from the site label, so both links share the same underlined font.
      lbMail.setFont(Util.addUnderline(lbSite.getFont()));

      lbMail.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            Desktop desktop = null;
            // The mail client opens only when the desktop API and its `MAIL` action are both
            // supported; otherwise the click does nothing.
            if (Desktop.isDesktopSupported())
            {
               desktop = Desktop.getDesktop();

               if (desktop.isSupported(Desktop.Action.MAIL))
               {
                  try
                  {
                     // The `mailto:` address is built from the label's own text; any failure to
                     // launch the client is only printed.
                     desktop.mail(URI.create("mailto:" + lbMail.getText()));
                  }
                  catch (Exception ex)
                  {
                     ex.printStackTrace();
                  }
               }
            }
         }
      });

      JButton btnOk = new JButton(Evolution.messages.getString("uiOk"));
      btnOk.setActionCommand("ok");
      btnOk.addActionListener(new lstButtons());
      // As default button, OK is also triggered by pressing Enter anywhere in the dialog.
      getRootPane().setDefaultButton(btnOk);
      btnOk.setFocusPainted(false);

      JPanel pnlCopyright = BoxUtils.createVerticalPanel();
      pnlCopyright.add(BoxUtils.createVerticalStrut(2));
      pnlCopyright.add(lb1);
      pnlCopyright.add(lb2);
      pnlCopyright.add(lb3);
      pnlCopyright.add(BoxUtils.createVerticalStrut(2));
      pnlCopyright.add(lb4);
      pnlCopyright.add(lb5);

      JPanel pnlContacts = BoxUtils.createVerticalPanel();
      pnlContacts.add(lbSite);
      pnlContacts.add(lbMail);

      JPanel pnlOk = BoxUtils.createHorizontalPanel();
      pnlOk.add(pnlContacts);
      pnlOk.add(Box.createHorizontalGlue());
      pnlOk.add(btnOk);

      JPanel pnlMain = BoxUtils.createVerticalPanel();
      pnlMain.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
      pnlMain.add(pnlCont);
      pnlMain.add(pnlCopyright);
      pnlMain.add(BoxUtils.createVerticalStrut(12));
      pnlMain.add(pnlOk);
      // All panels get the same left X-alignment, so the box layouts line their contents up along
      // the left edge.
      BoxUtils.setGroupAlignmentX(Component.LEFT_ALIGNMENT, pnlCopyright, pnlCont, pnlOk, pnlMain);

      add(pnlMain);

      // Packing comes before centering, so the dialog already has its final size when it is
      // positioned.
      pack();
      Util.centerWindow(this, winParent);
      // Because the dialog is modal, this call blocks until the dialog is disposed, so the
      // constructor returns only after it has been closed.
      setVisible(true);
   }

   /////LISTENERS FOR BUTTONS/////
   class lstButtons implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         String command = e.getActionCommand();
         // Only the "ok" command is handled; disposing closes the dialog and releases the blocked
         // `setVisible` call.
         if (command.equals("ok"))
         {
            dispose();
         }
      }
   }
}
