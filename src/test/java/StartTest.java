/*
 * Points the settings and comm files into a new temporary folder, so no earlier file shapes the
 * start, runs main in debug mode and checks the menu it opens and the state it leaves.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void startOpensTheMenu() throws Exception {
		File dir = Files.createTempDirectory("evolution").toFile();
		Evolution.settingsFilename = new File(dir, "settings.properties").getPath();
		Evolution.commFile = new File(dir, "comm.txt");
		Evolution.main(new String[] {"debug"});
		WinMenu menu = GameFixture.window(WinMenu.class);
		assertTrue(Evolution.debugMode);
		assertFalse(Evolution.internet);
		assertEquals("Create game", WinMenu.btnCreateGame.getText());
		assertEquals("Exit", WinMenu.btnExit.getText());
		assertTrue(WinMenu.btnLoadGame.isEnabled());
		// joining waits for a game in the comm file
		assertFalse(WinMenu.btnJoinGame.isEnabled());
		assertSame(menu, Evolution.winMenu);
		// The skill table is loaded, and Constants.lPane is the main window's layered pane.
		assertNotNull(Constants.skills.get("pred"));
		assertSame(Evolution.winMain.getLayeredPane(), Constants.lPane);
	}
}
