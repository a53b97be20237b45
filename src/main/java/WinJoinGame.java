/*
 * Lists games waiting for players and lets the user pick one to join. A Swing timer fires at once
 * and then every second; each tick queries the stat index for items whose stat is "new", reads
 * each game's comm text from the game table, keeps those whose message is of type NewGame, and
 * rebuilds one BtnJoin per game. Clicking one stops the timer, stores its id in Evolution.gameId,
 * calls Evolution.defBases and sets WinMenu.joinMode, which WinMenu reads once this toolkit-modal
 * dialog is disposed. Any exception during a tick closes the dialog and reports a connection
 * error.
 */
import com.amazonaws.services.dynamodbv2.document.Item;
import com.amazonaws.services.dynamodbv2.document.ItemCollection;
import com.amazonaws.services.dynamodbv2.document.QueryOutcome;
import com.amazonaws.services.dynamodbv2.document.spec.QuerySpec;
import com.amazonaws.services.dynamodbv2.document.utils.ValueMap;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import util.BoxUtils;

public class WinJoinGame extends JDialog {
	  
	 /**
	  * Static, so each new dialog replaces the listener, panel and timer of the previous one.
	  */
	 static lstButtons lstb; 
	   
	 static JPanel pnl;
	  	  
     static javax.swing.Timer tm;
	  
     /**
      * numberOfGames keeps the count from the previous tick and newNmb the count being built;
      * first suppresses the sound on the opening tick.
      */
     long numberOfGames = 0;
     long newNmb = 0;
     
     boolean first = true;
     
	 public WinJoinGame(Window winParent) {
	      super (winParent, Evolution.messages.getString("uiChooseJoin"), Dialog.ModalityType.TOOLKIT_MODAL);
	      Util.noIcon(this);
	      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	      lstb = new lstButtons();
	      pnl = BoxUtils.createVerticalPanel();
	      pnl.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

	      addWindowListener(new JoinGameListener());
	      
	      // Polls the list of new games every second
	      tm = new Timer(1000, new java.awt.event.ActionListener() {
	    	  @Override
	    	  public void actionPerformed(ActionEvent e) {

	      try {
		      QuerySpec spec = new QuerySpec()
		             .withKeyConditionExpression("stat = :val")
		              .withValueMap(new ValueMap()
		              .withString(":val", "new"));
	    	  
	          ItemCollection<QueryOutcome> items = Evolution.statindex.query(spec);
	          Iterator<Item> iter = items.iterator();
		      
	          // Removes old join buttons from the end backwards, so a removal does not shift
	          // indexes still to be visited; other components stay.
	          for (int i = pnl.getComponentCount() - 1; i >= 0; i--) {
	        	 if (pnl.getComponent(i) instanceof BtnJoin) pnl.remove(i);
	          } 
	          
	          newNmb = 0;
	          
	          while (iter.hasNext()) {
	          Item item = iter.next();
	         
	          String choicedId = item.get("id").toString();
	          
	          Item itm = Evolution.gametable.getItem("id", choicedId);
	          
	          if (itm == null) continue;
	          
	          String strk = itm.getString("comm");
	          
	          if (strk == null) continue;
    	      
    	      // The shared message counter is reset before each game's text is read.
    	      Evolution.currentMessageNumber = 0;
	     
    	      String msg = Util.getNextMessage(strk);

              	 
    	      // A game whose comm text holds no message yet is skipped like one with no comm.
    	      if (msg.equals("")) continue;
    	   
    	      StringTokenizer tz = new StringTokenizer(msg, ",");
	             
		      String type = tz.nextToken();
		 
		      if (!type.equals("NewGame")) continue;
		 
		      // Switching the delimiter to "|" returns the rest of the field including the comma
		      // after NewGame, which substring(1) drops. For "NewGame,p1,a,p2,b|-1" this gives
		      // stpl "p1,a,p2,b", and the next token -1 marks a loaded game.
		      String stpl = tz.nextToken("|").substring(1);

		      boolean loadMode = Double.parseDouble(tz.nextToken()) == -1;
	 	         
		      String stBar = (loadMode ? Evolution.messages.getString("uiLoadGame") : Evolution.messages.getString("uiSetGame")); 
		      
		      stBar = stBar + " - ";
	 	          
		      StringTokenizer tmp = new StringTokenizer(stpl, ",");
		            
		      // Tokens are taken in pairs and only the first of each is shown, so the example
		      // appends "p1, p2, ". An odd token count makes the second nextToken throw, ending in
		      // the catch below.
		      while (tmp.hasMoreTokens()) {    
	 	            stBar = stBar + tmp.nextToken() + ", ";
	 	            tmp.nextToken();
	 	      }
	 	         
		      stBar = Util.myLeft(stBar, 2);
	 	     
		      BtnJoin btn = new BtnJoin();
	 	         	 	       
		      // The game id travels as the action command, which lstButtons copies into
		      // Evolution.gameId.
		      btn.setActionCommand(choicedId);
	 	          
		      btn.addActionListener(lstb);
	 	       
		      btn.setText(stBar);
	 	        
		      pnl.add(btn);
		      newNmb = newNmb + 1;
		    }
		    
		    repaint();
		    
		    setVisible(true);

		    // The sound plays only when this tick found more games than the last one.
		    if (newNmb > numberOfGames && !first) {
		    		Util.playSound("newplayer", Evolution.currentVolume, true);
		    }
		    
		    numberOfGames = newNmb;
		    
		    first = false;
		    
	        } catch (Exception e1) {WinJoinGame.this.dispose(); Util.connectionError();}
          }
	      });

	      // Initial delay 0 makes the first poll run at once instead of after a second.
	      tm.setInitialDelay(0);
	      tm.start();
	      
	      JScrollPane scrlPane = new JScrollPane(pnl);
	      
	      add(scrlPane);
	      
	      scrlPane.setBorder(null);
	      
	      setSize(500,250); 
	      
	      Util.centerWindow(this, winParent);
	      
	      setVisible(true);
	      
     }        
	    
     class lstButtons implements ActionListener 
	      {
	         public void actionPerformed(ActionEvent e) 
	         {
	            String act = e.getActionCommand();
	            
	            // Stopped first so no later tick rebuilds the panel or shows the dialog again.
	            tm.stop();
	            
	            ((JComponent) e.getSource()).setForeground(WinMenu.thisBlack);
	          
	            Evolution.gameId = act;

                Evolution.defBases();
	          
	            // WinMenu reads this flag when the constructor returns; the modal setVisible there
	            // blocks until the dispose below.
	            WinMenu.joinMode = true;
		           
	            dispose();
	         }
	      }	        
	   
	   class JoinGameListener extends WindowAdapter {
	      
	      @Override
	      public void windowClosing(WindowEvent e) {
	    	 // Without this the timer would keep polling and its setVisible(true) would show the
	    	 // disposed dialog again.
	    	 tm.stop();  
	      }
	   };
}
