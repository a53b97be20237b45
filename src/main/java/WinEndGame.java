/*
 * Shows the end-of-game results in a modeless, always-on-top dialog. The constructor stops the
 * game timers and sets Evolution.endGame and Evolution.waitMode, copies Player.realPlayers into
 * sortedPlayers, sorts them by nominal score from highest, and builds one five-column row per
 * player. getPlace and getDiscard scan the sorted list for ties, so they are called only after the
 * sort. OK and the close box share one exit: dispose, then Desk.toMenu(false).
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import util.BoxUtils;

public class WinEndGame extends JDialog implements EvolConstants {	
	
	   /**
	    * Filled and sorted once in the constructor; getPlace and getDiscard read it to find ties.
	    */
	   ArrayList<Player> sortedPlayers = new ArrayList<Player>();
	   
	   JPanel pnlPlayers, pnlMain; 
		   
	   public WinEndGame(Window winParent) {
		   super (winParent, "", Dialog.ModalityType.MODELESS);
	      
	      // Closing is handled by WinEndListener, so the close box does what OK does.
	      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	      setResizable(false);
	      Util.noIcon(this);
	      Util.playSound("newphase");
	      
	      Evolution.stopTimers(true);
	      Evolution.endGame = true;
	      Evolution.waitMode = true;

	      Util.printLog(Evolution.messages.getString("uiGameOver") + ".", false, false, true);
	      
	      setAlwaysOnTop(true);
	      setFocusableWindowState(false);

	      WindowListener wlistener = new WinEndListener();
	      addWindowListener(wlistener);

          for(Player pl : Player.realPlayers) sortedPlayers.add(pl);
          	
          // compare(pl2, pl1) reverses the order so the highest nominal score comes first;
          // List.sort is stable, so tied players keep their realPlayers order.
          sortedPlayers.sort(new Comparator<Player>() {
            public int compare(Player pl1, Player pl2) {
                return Integer.compare(pl2.getNominalScore(), pl1.getNominalScore());
            }
          });
 	            
          Font fnt = new Font("Verdana", Font.BOLD, 24);
          
          Color clr = new Color(0, 0, 150);
          
          JPanel pnlHeader = new JPanel();
          
          JLabel lbHeader = new JLabel(Evolution.messages.getString("uiGameOver"));
          lbHeader.setFont(fnt);
          pnlHeader.add(lbHeader);

          // wrap 5 starts a new row after every five labels: place, name, score and the two halves
          // of the tie bracket. The 0 gaps join the last three cells, so a tied score reads like
          // "12 (3)".
          JPanel pnlMain = new JPanel(new MigLayout("wrap 5", "[right][left]10[right]0[left]0[right]"));
          
          for(Player pl : sortedPlayers) {
        	JLabel lbPlace = new JLabel(getPlace(pl));
        	lbPlace.setFont(fnt);
        	JLabel lbName = new JLabel(pl.name);
        	lbName.setFont(fnt);
        	// The score shown is getScore, while order and places use getNominalScore.
        	JLabel lbScore = new JLabel(Integer.toString(pl.getScore()));        	
        	lbScore.setFont(fnt);
        	lbScore.setForeground(clr);
        	JLabel lbDiscard1 = new JLabel(getDiscard(pl, true));
        	lbDiscard1.setFont(fnt);
        	lbDiscard1.setForeground(clr);
        	JLabel lbDiscard2 = new JLabel(getDiscard(pl, false));
        	lbDiscard2.setFont(fnt);
        	lbDiscard2.setForeground(clr);
        	
        	pnlMain.add(lbPlace);
        	pnlMain.add(lbName);
        	pnlMain.add(lbScore);
        	pnlMain.add(lbDiscard1);
        	pnlMain.add(lbDiscard2);
          }
          
          // Capping the size at the preferred size stops the box layout from stretching the grid,
          // so the glue on both sides centers it.
          pnlMain.setMaximumSize(pnlMain.getPreferredSize());
          
          JPanel pnlAll = BoxUtils.createHorizontalPanel();
          pnlAll.add(Box.createHorizontalGlue());
          pnlAll.add(pnlMain);
          pnlAll.add(Box.createHorizontalGlue());
          
          JPanel pnlOk = new JPanel(new FlowLayout(FlowLayout.RIGHT));
          
          lstButtons lstb = new lstButtons();

          JButton btnOk = new JButton(Evolution.messages.getString("uiOk"));              
          btnOk.setActionCommand("ok");
          btnOk.addActionListener(lstb);
          getRootPane().setDefaultButton(btnOk);
      	  btnOk.setFocusPainted(false);
      	  pnlOk.add(btnOk);
          
      	  add(pnlHeader, BorderLayout.NORTH);
          add(pnlAll, BorderLayout.CENTER);      
          add(pnlOk, BorderLayout.SOUTH);
          pack();
          
          Util.centerWindow(this);

          setVisible(true);
	   }
	   
	   // Roman place number; players sharing a nominal score get a range like "I-II."
	   String getPlace(Player mpl) {
		   
		   String strk = "";
		   
		   int score = mpl.getNominalScore();
		   int n1 = 0;
		   int n2 = 0;
		   int i = 0;
           
		   // Counts 1-based positions; n1 keeps the first position with this nominal score and n2
		   // the last. For scores 10, 8, 8, 5 a player with 8 gets n1 = 2, n2 = 3 and "II-III."; a
		   // lone score leaves n2 at 0, so no range is added.
		   for(Player pl : sortedPlayers) {
		     i++;	   
		     if (pl.getNominalScore() != score) continue;
		     if (n1 == 0) n1 = i; else n2 = i;
		   }
		   
		   strk = Util.toRoman(n1);
		    
		   if (n2 > n1) strk += "-" + Util.toRoman(n2);
		   
		   strk += ".";
		   
		   return strk;
	   }
	   
	   // When another player has the same score, the discard size is shown in brackets
	   String getDiscard(Player mpl, boolean bracket) {
		 
		// Ties here use getScore and skip the player itself. The bracket call returns " (" and the
		// other returns the discard size plus ")", so a tie shows as "(5)" across two cells;
		// without a tie both cells stay empty.
		int score = mpl.getScore(); 
		   
		for(Player pl : sortedPlayers) {
		  if (pl == mpl) continue;
		  if (pl.getScore() == score) return bracket ? " (" : (Integer.toString(mpl.discard.size()) + ")"); 	
		}
			
	    return "";
	  }
		   
	  class WinEndListener extends WindowAdapter {
	      
	      @Override
	      public void windowClosing(WindowEvent e) {
	    	 dispose();
	         Desk.toMenu(false);
	      }      
	   };

	   class lstButtons implements ActionListener 
	   {
	      public void actionPerformed(ActionEvent e) 
	      {
	         String act = e.getActionCommand();
	         
	         if (act.equals("ok")) {dispose(); Desk.toMenu(false);}
	      }
	   }
}
