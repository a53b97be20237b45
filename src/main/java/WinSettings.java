/*
 * Modal settings dialog that lets the player pick a language, sound volume, card size and two
 * flags, with a live preview card for the chosen size. The constructor builds every control from
 * the current values in Evolution and Constants. The listeners only record choices in newSize,
 * newLang and newVolume, and redraw the preview. Nothing global changes until OK: lstButtons then
 * applies the values that differ, copies the check boxes, and saveSettings writes all of them to
 * Rules.props. Cancel or closing the window disposes the dialog and discards the pending choices.
 */
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import util.BoxUtils;

public class WinSettings extends JDialog implements EvolConstants {
    /**
     * These are message keys, not display text. The index of each entry is the card size number
     * used in Constants.cardSize and passed to drawSample.
     */
    String[] sizes = {"uiCardSize0", "uiCardSize1", "uiCardSize2", "uiCardSize3"};
    /**
     * These are the display names of the two supported languages; lstLang maps the chosen name
     * back to a language code.
     */
    String[] languages = {Evolution.messages.getString("uiLng_en"), Evolution.messages.getString("uiLng_ru")};
    Card sampleCard;
    JPanel pnlSize, pnlSample, pnlMain;
    JComboBox<String> lngCombo;
    JCheckBox chkVersion, chkAutoSave;
    /**
     * These are pending choices, applied only by the OK button. newSize gets its starting value
     * when the radio button for the current size is selected in the constructor, because that
     * selection fires lstSize.
     */
    int newSize;
    String newLang = Evolution.currentLocale.getLanguage();
    int newVolume = Evolution.currentVolume;
    
    public WinSettings(Window winParent) {
        super(winParent, Evolution.messages.getString("uiSettings"), Dialog.ModalityType.TOOLKIT_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        Util.noIcon(this);

        lngCombo = new JComboBox<>(languages);
        lngCombo.addItemListener(new lstLang());
        // The loop selects the entry whose display name matches the current locale's language. If
        // none matches, the combo stays on its first entry while newLang keeps the locale's code.
        for (int i = 0; i < languages.length; i++) {
            if (Evolution.messages.getString("uiLng_" + Evolution.currentLocale.getLanguage()).
                    equals(languages[i])) {
                lngCombo.setSelectedIndex(i);
            }
        }
        JLabel lbLang = new JLabel(Evolution.messages.getString("uiLanguage") + ":");
        JPanel pnlLang = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
        pnlLang.add(lbLang);
        pnlLang.add(lngCombo);

        JSlider volumeSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, Evolution.currentVolume);
        volumeSlider.addChangeListener(new lstVolume());
        volumeSlider.setMajorTickSpacing(25);
        volumeSlider.setMinorTickSpacing(5);
        volumeSlider.setPaintTicks(true);
        JLabel lbVolume = new JLabel(Evolution.messages.getString("uiVolume") + ":");
        JPanel pnlVolume = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
        pnlVolume.add(lbVolume);
        pnlVolume.add(volumeSlider);

        chkVersion = new JCheckBox(Evolution.messages.getString("uiCheckVersion"));
        chkVersion.setSelected(Evolution.checkVersion);
        chkAutoSave = new JCheckBox(Evolution.messages.getString("uiAutoSave"));
        chkAutoSave.setSelected(Evolution.autoSave);
        
        pnlSample = new JPanel(null);
        JPanel pnlRadio = new JPanel(new GridLayout(0, 1, 0, 5));
        ButtonGroup group = new ButtonGroup();
        lstSize lsts = new lstSize();
        for (int i = 0; i < sizes.length; i++) {
            JRadioButton radio = new JRadioButton(Evolution.messages.getString(sizes[i]));
            group.add(radio);
            // The listener is added before setSelected, so selecting the current size fires
            // lstSize, which sets newSize and draws a first preview into pnlSample.
            radio.addItemListener(lsts);
            if (i == Constants.cardSize) {
                radio.setSelected(true);
            }
            pnlRadio.add(radio);
        }
        pnlSize = new JPanel(new FlowLayout(FlowLayout.LEADING));
        pnlSize.setBorder(BorderFactory.createTitledBorder(Evolution.messages.getString("uiCardSize")));
        pnlSize.add(pnlRadio);
        pnlSize.add(pnlSample);
        // The sample area takes its fixed size from a card drawn at size index 0. The preview is
        // then redrawn at the current size and centred inside that area.
        drawSample(0);
        pnlSample.setSize(sampleCard.objPanel.getSize());
        pnlSample.setPreferredSize(pnlSample.getSize());
        // Restore real card size
        drawSample(Constants.cardSize);

        JPanel pnlOkCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JPanel pnlGrid = new JPanel(new GridLayout(1,2,5,0));
        lstButtons lstb = new lstButtons();
        JButton btnOk = new JButton(Evolution.messages.getString("uiOk"));
        btnOk.setActionCommand("ok");
        btnOk.addActionListener(lstb);
        getRootPane().setDefaultButton(btnOk);
        JButton btnCancel = new JButton(Evolution.messages.getString("uiCanc"));
        btnCancel.setActionCommand("cancel");
        btnCancel.addActionListener(lstb);
        pnlGrid.add(btnOk);
        pnlGrid.add(btnCancel);
        pnlOkCancel.add(pnlGrid);
        
        JPanel pnlMain = BoxUtils.createVerticalPanel();
        pnlMain.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        pnlMain.add(pnlLang);
        pnlMain.add(BoxUtils.createVerticalStrut(12));
        pnlMain.add(pnlVolume);
        pnlMain.add(BoxUtils.createVerticalStrut(12));
        pnlMain.add(pnlSize);
        pnlMain.add(BoxUtils.createVerticalStrut(12));
        pnlMain.add(chkVersion);
        pnlMain.add(chkAutoSave);
        pnlMain.add(BoxUtils.createVerticalStrut(17));
        pnlMain.add(pnlOkCancel);
        
        BoxUtils.setGroupAlignmentX(Component.LEFT_ALIGNMENT, pnlLang, pnlVolume, pnlSize, 
            pnlOkCancel, chkVersion, chkAutoSave); 
        add(pnlMain);
        pack();

        Util.centerWindow(this, winParent);
        setVisible(true);
    }

    /**
     * Replaces the preview card with one drawn at size index sz. It switches Constants.cardSize
     * and calls CardPanel.changeCardSize so the card is built at that size. It then restores the
     * old size and calls changeCardSize again, so the rest of the program keeps its size. Centring
     * example: a 120 pixel wide area and a 100 pixel card give x = (120 - 100) / 2 = 10.
     */
    void drawSample(int sz) {
        // Only one preview card is kept in pnlSample, so the old one is removed first.
        if (sampleCard != null) {
            pnlSample.remove(sampleCard.objPanel);
        }
        int oldSize = Constants.cardSize;
        Constants.cardSize = sz;
        CardPanel.changeCardSize();
        sampleCard = new Card("pred", "coop");
        sampleCard.makePanel(EvolConstants.DrawType.FULL, false);
        Constants.cardSize = oldSize;
        CardPanel.changeCardSize();
        sampleCard.objPanel.setLocation(
                (pnlSample.getWidth() - sampleCard.objPanel.getWidth()) / 2,
                (pnlSample.getHeight() - sampleCard.objPanel.getHeight()) / 2);
        pnlSample.add(sampleCard.objPanel);
    }        

    /**
     * Writes the global values, not the pending fields, so it must run after lstButtons has
     * applied them. Size and volume are stored as decimal strings and the flags as true or false.
     */
    void saveSettings() {
        Rules.props.setProperty("size", Integer.toString(Constants.cardSize));
        Rules.props.setProperty("language", Evolution.currentLocale.getLanguage());
        Rules.props.setProperty("volume", Integer.toString(Evolution.currentVolume));
        Rules.props.setProperty("checkVersion", Boolean.toString(Evolution.checkVersion));
        Rules.props.setProperty("autoSave", Boolean.toString(Evolution.autoSave));
        Rules.props.saveProperties();
    }

    /**
     * Sets newSize to the index whose localized label matches the text of the selected radio
     * button, then redraws the preview. Deselection events from the button group are ignored.
     */
    class lstSize implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            String activeText = ((JRadioButton) e.getSource()).getText();
            for (int i = 0; i < sizes.length; i++) {
                if (activeText.equals(Evolution.messages.getString(sizes[i]))) {
                    newSize = i;
                    break;
                }
            }
            drawSample(newSize);
            // validate and repaint make the dialog show the newly added preview panel.
            validate();
            repaint();
        }
    }

    class lstLang implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            String activeText = (String) ((JComboBox) e.getSource()).getSelectedItem();
            // Any choice other than the English name maps to ru.
            newLang = activeText.equals(Evolution.messages.getString("uiLng_en")) ? "en" : "ru";
        }
    }

    class lstVolume implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JSlider sld = (JSlider) e.getSource();
            // Acts only once the user releases the knob, so one preview sound plays per change
            // rather than one per drag step. The sound uses the pending volume;
            // Evolution.currentVolume stays unchanged until OK.
            if (sld.getValueIsAdjusting()) {
                return;
            }
            newVolume = sld.getValue();
            Util.playSound("turn", newVolume, true);
        }
    }

    class lstButtons implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Size and language are changed only when they differ from the current values. The
            // volume and both check boxes are copied unconditionally before saving.
            if (e.getActionCommand().equals("ok")) {
                if (Constants.cardSize != newSize) {
                    Evolution.changeSize(newSize);
                }
                if (!Evolution.currentLocale.getLanguage().equals(newLang)) {
                    Evolution.changeLang(newLang, false);
                }
                
                Evolution.currentVolume = newVolume;
                
                Evolution.checkVersion = chkVersion.isSelected();
                Evolution.autoSave = chkAutoSave.isSelected();
                        
                saveSettings();
            }
            // Both buttons close the dialog; only OK applies and saves.
            dispose();
        }
    }
}
