/*
 * okTakesEffectAndIsReadAtTheNextStart changes the settings dialog's controls, presses OK, checks
 * the values in use, then resets them and reads the settings file again to find the choices
 * restored. badValuesFallBack writes a file of values out of range or unreadable and checks that
 * each one falls back to its default. all lists every component of a container tree and is also
 * used by other tests to find controls.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSlider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsTest {
	@BeforeAll
	static void start() throws Exception {
		GameFixture.init("debug");
	}

	@Test
	void okTakesEffectAndIsReadAtTheNextStart() throws Exception {
		java.awt.EventQueue.invokeLater(() -> new WinSettings(null));
		WinSettings win = GameFixture.window(WinSettings.class);
		GameFixture.onEdt(() -> {
			// Index 1 must be Russian, as the checks below require.
			win.lngCombo.setSelectedIndex(1);
			win.chkVersion.setSelected(false);
			win.chkAutoSave.setSelected(false);
			// Every slider goes to 0, which gives volume 0, and the "Small" button gives card size
			// 2.
			for (java.awt.Component c : all(win)) {
				if (c instanceof JSlider) {
					((JSlider) c).setValue(0);
				}
				if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals("Small")) {
					((AbstractButton) c).setSelected(true);
				}
			}
		});
		GameFixture.onEdt(() -> {
			for (java.awt.Component c : all(win)) {
				// OK is found by its text, since no field holds the button.
				if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals("OK")) {
					((AbstractButton) c).doClick();
				}
			}
		});
		assertFalse(win.isShowing());
		assertEquals("ru", Evolution.currentLocale.getLanguage());
		assertEquals("Отмена", Evolution.messages.getString("uiCanc"));
		assertEquals(2, Constants.cardSize);
		assertEquals(0, Evolution.currentVolume);
		// the next start reads the file
		Evolution.checkVersion = true;
		Evolution.autoSave = true;
		Constants.cardSize = 0;
		Evolution.changeLang("en", true);
		Rules.props = new Settings();
		Rules.props.loadFromFile();
		assertEquals("ru", Evolution.currentLocale.getLanguage());
		assertEquals(2, Constants.cardSize);
		assertEquals(0, Evolution.currentVolume);
		assertFalse(Evolution.checkVersion);
		assertFalse(Evolution.autoSave);
	}

	@Test
	void badValuesFallBack() throws Exception {
		Settings st = new Settings();
		// Expected fallbacks: size 7 gives 0, "de" gives "en", "x" gives 5 turns, 120 minutes
		// gives 15 minutes, "0.7" gives 1, pack 0 gives 186, colour 99 gives 1 and "loud" gives
		// 100.
		st.setProperty("size", "7");
		st.setProperty("language", "de");
		st.setProperty("timingTurns", "x");
		st.setProperty("timingMinutes", "120");
		st.setProperty("packShare", "0.7");
		st.setProperty("packSize", "0");
		st.setProperty("myColor", "99");
		st.setProperty("addPlants", "false");
		st.setProperty("cardsOnly", "true");
		st.setProperty("volume", "loud");
		st.saveProperties();
		Rules.props = new Settings();
		Rules.props.loadFromFile();
		assertEquals(0, Constants.cardSize);
		assertEquals("en", Evolution.currentLocale.getLanguage());
		assertEquals(5, Rules.timingTurns);
		assertEquals(15 * 60, Rules.timingSeconds);
		assertEquals(1, Rules.packShare);
		assertEquals(186, Rules.packSize);
		assertEquals(1, Evolution.myColor);
		assertFalse(Rules.withPlants);
		assertEquals(100, Evolution.currentVolume);
		// continents need a game that is not cards only
		assertFalse(Rules.withContinents);
	}

	/**
	 * Depth first, each component before its children; the container itself is not listed.
	 */
	static java.util.List<java.awt.Component> all(java.awt.Container cont) {
		java.util.List<java.awt.Component> lst = new java.util.ArrayList<>();
		for (java.awt.Component c : cont.getComponents()) {
			lst.add(c);
			if (c instanceof java.awt.Container) {
				lst.addAll(all((java.awt.Container) c));
			}
		}
		return lst;
	}
}
