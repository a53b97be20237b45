/*
 * Turns an exception into a fatal error report: a timestamp, the exception, each stack frame with
 * a non-negative line number, and Evolution.dumpAll() are joined with carriage returns. The report
 * is printed in debug mode, stored as a DynamoDB item when online, and announced in a dialog. The
 * finally block then exits with status 1, even if storing or the dialog throws.
 */
import com.amazonaws.services.dynamodbv2.document.Item;

import java.time.Instant;
import java.util.Date;

import javax.swing.JOptionPane;

public class DefError{
		
	
	public DefError(Exception e){
		String stErr="";
		stErr+=new Date(System.currentTimeMillis()).toString()+"\r";
		stErr+=e.toString()+"\r";
		StackTraceElement[] stackTrace = e.getStackTrace();
		
		for(int i=0; i<stackTrace.length ; i++){
		    StackTraceElement oneTrace = stackTrace[i];
		    if (oneTrace.getLineNumber() >= 0) {
		      stErr += "\tat " + oneTrace + "\r";
		    }
		}
		
		stErr+="\r"+Evolution.dumpAll();
		if (Evolution.debugMode) System.out.println(stErr);
		try {	
			if (Evolution.internet) Evolution.gametable.putItem(new Item()
		        .withPrimaryKey("id", String.format("%-24.24s", Instant.now()))
		        .withString("stat", "err")
		        .withString("comm", stErr)
		        .withLong("expired", System.currentTimeMillis() / 1000L+2592000L)
			);
			JOptionPane.showMessageDialog(Evolution.winMain, Evolution.messages.getString("uiDefError"),
			Evolution.messages.getString("uiEvolution"), JOptionPane.ERROR_MESSAGE);
		}catch (Exception ex){}
		finally{
			System.exit(1);
		}
	}
}
