/*
 * Runs on its own thread to fetch a download page, read the five characters after "Program
 * download (version " and, when the running version string sorts lower, ask the user whether to
 * visit the site. Any exception ends the check silently.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class CheckVersion extends Thread {
	//-----------------------------------------------------------
	public void run() {
		try {
			makeMain();
		} catch (Exception e) {
			// ignored
		}
	}

	//-----------------------------------------------------------
	void makeMain() throws Exception {
		URL url = new URL("http://www.boardgame-site.example/Evolution/evolution_en.html");
		InputStream is = url.openStream();
		// read the whole page, not only the bytes available at once
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] bytes = new byte[4096];
		int len;
		while ((len = is.read(bytes)) != -1)
			buf.write(bytes, 0, len);
		is.close();
		String strk=new String(buf.toByteArray());
		String stf = "Program download (version ";
		int n = strk.indexOf(stf);
		if (n >= 0) {
			// Exactly five characters are taken; a page that ends sooner throws, and run ignores
			// the exception.
			String stv = strk.substring(n+stf.length(), n+stf.length()+5);
			// Plain string ordering, so "1.0.9" sorts below "1.1.0".
			if (Util.sVersion().compareTo(stv) < 0)
				if (Util.winQuest(Evolution.messages.getString("uiNewVersion")))
					Util.visitSite();
		}
	}
}
