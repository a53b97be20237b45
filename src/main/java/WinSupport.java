/*
 * Modal dialog for sending a message to support: it collects a sender name, an e-mail address,
 * message text and, optionally, a full dump from Evolution.dumpAll. The Send button stays disabled
 * while the message is blank. The name and e-mail fields are trimmed when they lose focus, and the
 * e-mail field keeps focus while it holds an invalid address. On Send, lstButtons stores the name
 * and e-mail in Rules.props, joins the fields with ## and writes them as one item to
 * Evolution.gametable. Either button then disposes the dialog.
 */
import com.amazonaws.services.dynamodbv2.document.Item;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.time.Instant;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import util.BoxUtils;
import util.GUITools;

public class WinSupport extends JDialog {
    JButton btnOk;
    JEditorPane tfMsg;
    JTextField tfName, tfEml;
    JCheckBox chkDump;
    /**
     * While true, setOkEnabled does nothing; lstSpaces sets it around its own text replacement.
     */
    boolean noCheckEnb;
    /**
     * This is the normal background of the e-mail field, which EmlVerifier restores once the
     * address is valid again.
     */
    Color backInput;

    public WinSupport() {
        super(Evolution.winMain, Evolution.messages.getString("uiWriteSupport"), 
                Dialog.ModalityType.TOOLKIT_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        Util.noIcon(this);
        
        JLabel lbName = new JLabel(Evolution.messages.getString("uiFrom") + ":");
        // The field defaults to the player's ID when no name has been saved yet.
        tfName = new JTextField(Evolution.myName.length() == 0 ? Evolution.myID : Evolution.myName);
        GUITools.fixTextFieldSize(tfName);
        tfName.setBorder(new EmptyBorder(2, 2, 2, 2));
        tfName.addFocusListener(lstSpaces);
        
        JLabel lbEml = new JLabel(Evolution.messages.getString("uiEmail") + ":");
        tfEml = new JTextField(Evolution.myEmail);
        GUITools.fixTextFieldSize(tfEml);
        tfEml.setBorder(new EmptyBorder(2, 2, 2, 2));
        tfEml.addFocusListener(lstSpaces);
        tfEml.setInputVerifier(new EmlVerifier());
        backInput = tfEml.getBackground();
        
        JLabel lbMsg = new JLabel(Evolution.messages.getString("uiMessage") + ":");
        tfMsg = new JEditorPane();
        JScrollPane scrlMsg = new JScrollPane(tfMsg);
        scrlMsg.setBorder(new EmptyBorder(2, 2, 2, 2));
        tfMsg.setPreferredSize(new Dimension(300, 118));
        scrlMsg.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        tfMsg.getDocument().addDocumentListener(new lstMsg());

        chkDump = new JCheckBox(Evolution.messages.getString("uiDump"));
        
        JPanel pnlOkCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JPanel pnlGrid = new JPanel(new GridLayout(1,2,5,0));
        lstButtons lstb = new lstButtons();
        btnOk = new JButton(Evolution.messages.getString("uiSend"));
        btnOk.setActionCommand("ok");
        btnOk.addActionListener(lstb);
        getRootPane().setDefaultButton(btnOk);
        // This call must come after btnOk is created, since setOkEnabled reads it. It makes Send
        // start disabled while the message is empty; afterwards lstMsg keeps it current.
        setOkEnabled();
        JButton btnCancel = new JButton(Evolution.messages.getString("uiCanc"));
        btnCancel.setActionCommand("cancel");
        btnCancel.addActionListener(lstb);
        pnlGrid.add(btnOk);
        pnlGrid.add(btnCancel);
        pnlOkCancel.add(pnlGrid);
        
        JPanel pnlMain = BoxUtils.createVerticalPanel();
        pnlMain.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        pnlMain.add(lbName);
        pnlMain.add(BoxUtils.createVerticalStrut(5));
        pnlMain.add(tfName);
        pnlMain.add(BoxUtils.createVerticalStrut(12));
        pnlMain.add(lbEml);
        pnlMain.add(BoxUtils.createVerticalStrut(5));
        pnlMain.add(tfEml);
        pnlMain.add(BoxUtils.createVerticalStrut(12));
        pnlMain.add(lbMsg);
        pnlMain.add(BoxUtils.createVerticalStrut(5));
        pnlMain.add(scrlMsg);
        pnlMain.add(BoxUtils.createVerticalStrut(12));
        pnlMain.add(chkDump);
        pnlMain.add(BoxUtils.createVerticalStrut(17));
        pnlMain.add(pnlOkCancel);
        
        BoxUtils.setGroupAlignmentX(Component.LEFT_ALIGNMENT, 
            lbName, tfName, 
            lbEml, tfEml, 
            lbMsg, scrlMsg, 
            chkDump, pnlOkCancel);
        add(pnlMain);
        pack();

        Util.centerWindow(this);
        setVisible(true);
    }        

    class lstButtons implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("ok")) {
                // The name and e-mail are saved for next time before the send is attempted, so
                // they persist even if the write fails.
                Evolution.myName = tfName.getText();
                Evolution.myEmail = tfEml.getText();
                Rules.props.setProperty("myName", Evolution.myName);
                Rules.props.setProperty("myEmail", Evolution.myEmail);
                Rules.props.saveProperties();

                String dlm = "##";
                String st = "";
                st += tfName.getText() + dlm;
                st += tfEml.getText() + dlm;
                st += tfMsg.getText() + dlm;
                if (chkDump.isSelected()) {
                    st += Evolution.dumpAll();
                }
                try {
                    // The key is the first 24 characters of the current Instant, padded with
                    // spaces when the second has no fraction. Expiry is in epoch seconds:
                    // now + 2592000 = 30 × 24 × 3600, i.e. 30 days.
                    Evolution.gametable.putItem(new Item()
                            .withPrimaryKey("id", String.format("%-24.24s", Instant.now()))
                            .withString("stat", "mes")
                            .withString("comm", st)
                            .withLong("expired", System.currentTimeMillis() / 1000L + 2592000L));
                } catch (Exception ex) {
                    // Any failure of the write is reported in an error dialog over this window.
                    // The dialog is then closed anyway, and the composed text is discarded.
                    JOptionPane.showMessageDialog(WinSupport.this, Evolution.messages.getString("uiMesError"),
                            Evolution.messages.getString("uiEvolution"), JOptionPane.ERROR_MESSAGE);
                }

            }
            dispose();
        }
    }
    
    /**
     * Enables Send only when the message has some non-blank text; for example, three spaces trim
     * to length 0 and keep it disabled. The button is touched only when its state actually
     * changes.
     */
    void setOkEnabled() {
        if (noCheckEnb) return;
        boolean enb = tfMsg.getText().trim().length() > 0;
        if (btnOk.isEnabled() != enb) {
            btnOk.setEnabled(enb);
        }
    }

    /**
     * Every kind of edit to the message document re-checks the Send button.
     */
    class lstMsg implements DocumentListener {
        @Override
        public void changedUpdate(DocumentEvent e) {
            setOkEnabled();
        }
        @Override
        public void removeUpdate(DocumentEvent e) {
            setOkEnabled();
        }
        @Override
        public void insertUpdate(DocumentEvent e) {
            setOkEnabled();
        }
    }
    
    /**
     * Strips leading and trailing spaces from whichever field lost focus. It holds noCheckEnb set
     * during the replacement so the Send check does not run.
     */
    FocusAdapter lstSpaces = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
            noCheckEnb = true;
            JTextField tf = (JTextField)e.getComponent();
            tf.setText(tf.getText().trim());
            noCheckEnb = false;
        }
    };
    
    /**
     * Returns false for non-empty text that Util.isValidEmailAddress rejects, which under
     * InputVerifier keeps focus in the field, and tints the field pink. A blank or valid address
     * restores the saved background and lets focus move.
     */
    public class EmlVerifier extends InputVerifier {
	public boolean verify(JComponent input) {
            JTextField tf = (JTextField)input;
            String st = tf.getText().trim();
            boolean wrong = st.length() > 0 && !Util.isValidEmailAddress(st);
            tf.setBackground(wrong ? new Color(255, 196, 196) : backInput);
            return !wrong;
        }
    }

}
