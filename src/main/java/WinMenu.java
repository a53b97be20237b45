/*
 * Shows the main menu as an undecorated, application-modal dialog with a painted background and
 * six large text buttons, and lets the left mouse button drag the window. The constructor clears
 * WinSetGame's static flags and this class's loadMode and joinMode, registers itself as
 * Evolution.winMenu and blocks in setVisible until the menu is disposed. lstButtons routes each
 * command to the create, join, load, settings or about windows and disposes the menu only when
 * WinSetGame.startGame reports a starting game. joinMode is shared with WinJoinGame: once a game
 * is picked there, the next button press is handled as a join.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import util.BoxUtils;

public class WinMenu extends JDialog {

     /**
      * Kept so the inner listeners can pass the dialog as parent of the windows they open.
      */
     Window thisWindow = this;
	
     static BtnMenu btnCreateGame;
     static BtnMenu btnJoinGame;
     static BtnMenu btnLoadGame;
     static BtnMenu btnSettings;
     static BtnMenu btnAbout;
     static BtnMenu btnExit;
	   
     /**
      * joinMode is set by WinJoinGame after a game is chosen; loadMode is cleared here and decides
      * the player text passed to WinSetGame for a join.
      */
     static boolean loadMode;
     static boolean joinMode;
    
     static Color thisBlack;
     
	 public WinMenu() {
	      super (Evolution.winMain, Evolution.messages.getString("uiEvolution"), Dialog.ModalityType.APPLICATION_MODAL);
	      
	      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	      setResizable(false);
	      setUndecorated(true);
	      Evolution.winMenu = this;
	   
	      // These WinSetGame flags are static and outlive a game, so they are cleared each time
	      // the menu is built.
	      WinSetGame.startGame = false; 
	      WinSetGame.isMain    = false;
	   
	      WinSetGame.isWaiting = false; 
          WinSetGame.isWaitingForJoin = false;	   
	      WinSetGame.loadMode  = false;
	   
	      loadMode = false;
	      joinMode = false;
	         	   
	      setIconImage(Util.getImage("lizard_32.png"));

	      WindowListener wlistener = new WinMenuListener();
	      addWindowListener(wlistener);
	          
	      // Escape ends the whole program at once, like Exit.
	      addKeyListener(new KeyAdapter() {
	        	 @Override
	        	 public void keyPressed(KeyEvent e) {
	        		 
	        		 if (e.getKeyCode() == KeyEvent.VK_ESCAPE) System.exit(0);
	            }
	      });

	      lstButtons lstb = new lstButtons();

	      btnCreateGame = new BtnMenu();
	      btnCreateGame.setActionCommand("CreateGame");
          
	      btnCreateGame.addActionListener(lstb);

          btnJoinGame = new BtnMenu();
          
          btnJoinGame.setActionCommand("JoinGame");
          btnJoinGame.addActionListener(lstb);
          
          // Join is disabled when Evolution.internet is false.
          btnJoinGame.setEnabled(Evolution.internet);
 
          btnLoadGame = new BtnMenu();
          btnLoadGame.setActionCommand("LoadGame");
          btnLoadGame.addActionListener(lstb);
      
          btnSettings = new BtnMenu();
          btnSettings.setActionCommand("Settings");
          btnSettings.addActionListener(lstb);

          btnAbout = new BtnMenu();
          btnAbout.setActionCommand("About");
          btnAbout.addActionListener(lstb);

          btnExit = new BtnMenu();
          btnExit.setActionCommand("Exit");
          btnExit.addActionListener(lstb);
           
          // Captured from a fresh button before any hover, so the listeners can undo the blue
          // hover color.
          thisBlack = btnCreateGame.getForeground();
          
          // Kept in its own method so the labels can be reloaded after the settings dialog closes.
          setButtonLabels();
          
          JPanel pnlMain = BoxUtils.createVerticalPanel();
          pnlMain.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
          pnlMain.add(Box.createVerticalGlue());
          pnlMain.add(btnCreateGame);
          pnlMain.add(BoxUtils.createVerticalStrut(12));
          pnlMain.add(btnJoinGame);
          pnlMain.add(BoxUtils.createVerticalStrut(12));
          pnlMain.add(btnLoadGame);
          pnlMain.add(BoxUtils.createVerticalStrut(12));
          pnlMain.add(btnSettings);
          pnlMain.add(BoxUtils.createVerticalStrut(12));
          pnlMain.add(btnAbout);
          pnlMain.add(BoxUtils.createVerticalStrut(12));
          pnlMain.add(btnExit);
          pnlMain.add(Box.createVerticalGlue());
        
          BoxUtils.setGroupAlignmentX(0.5f, btnCreateGame, btnJoinGame, btnLoadGame, btnSettings, btnAbout, btnExit);        

          // This LineBorder replaces the empty border set above.
          pnlMain.setBorder(new LineBorder(EvolConstants.CLR_MAIN_F, 15, false));
         
          // Transparent so the image painted by BgPanel shows behind the buttons.
          pnlMain.setOpaque(false);
          
          setContentPane(new BgPanel());
          
          Container cont =  this.getContentPane();
          cont.setLayout(new BorderLayout());
          cont.setBackground(EvolConstants.CLR_MAIN_B); 
          cont.add(pnlMain);
          
          // pack sizes the window from this 570 by 750 preferred size.
          this.setPreferredSize(new Dimension(570, 750));
          pack();

          // Registered on the dialog itself; together they move the window, which has no title bar
          // to drag.
          addMouseListener(new mListener() );        
          addMouseMotionListener(new mmListener() );

          Util.centerWindow(this);         
          
          setVisible(true); 
	 }
	   
	 public void setButtonLabels() {
	   btnCreateGame.setText(Evolution.messages.getString("uiCreateGame"));
       btnJoinGame.setText(Evolution.messages.getString("uiJoinGame"));
       btnLoadGame.setText(Evolution.messages.getString("uiLoadGameM"));
       btnSettings.setText(Evolution.messages.getString("uiSettings"));
       btnAbout.setText(Evolution.messages.getString("uiAbout"));
       btnExit.setText(Evolution.messages.getString("uiExit"));
	 }
	   
	   
	   
     class lstButtons implements ActionListener 
	      {
	         public void actionPerformed(ActionEvent e) 
	         {
	        	WinSetGame.isWaiting = false;	  
	        	 
	            String act = e.getActionCommand();
	            
            	((JComponent) e.getSource()).setForeground(thisBlack);

	            // While joinMode is set, any button acts as Join, and the check below then sends
	            // it to the else branch, opening WinSetGame as a non-main player.
	            if(joinMode) act = "JoinGame";
	              
	            if (act.equals("Exit")) {
	               
            	   System.exit(0);
	            } 
	            else if (act.equals("CreateGame")) {
	               
	                Evolution.isMainPlayer = true;
	                 		              
	                // WinSetGame.startGame is read right after the constructor returns; the menu
	                // closes only if a game is starting.
	                new WinSetGame(thisWindow, Evolution.isMainPlayer, "");
	                
	                if (WinSetGame.startGame) 
	                   dispose();
	            } else  
	            if (act.equals("JoinGame")) {
	               
	            	Evolution.isMainPlayer = false;
	            	
	                // The game list opens only online and when no game has been picked yet.
	                if (Evolution.internet && !joinMode) {
	            	 
	            	  joinMode = false;			                
	            	
	                  new WinJoinGame(thisWindow);
	                  
	                  // True only if a game was picked; the message counter is reset and saved
	                  // before listening starts, and the menu stays open with joinMode still set.
	                  if(joinMode) {
	                    Evolution.currentMessageNumber = 0;
	                    Util.writeCurrentMessageNumber();
	                    Evolution.startListening();
                        return;
	                  }
	                }    
	                else {
	                   // Offline, or after a game was picked: WinSetGame opens directly, given
	                   // "not empty" as player text when loadMode is set and "" otherwise.
	                   new WinSetGame(thisWindow, Evolution.isMainPlayer, (loadMode ? "not empty" : ""));
	                }
	                
	               // Cleared so the next press acts on its own command again.
	               joinMode = false;
	               
	               // The menu closes only if a setup window exists and it reported a starting
	               // game.
	               if (Evolution.objSetGame != null)
	            	   if (WinSetGame.startGame)            
	                       dispose();
	            } else
	            if (act.equals("LoadGame")) {
	            
	            	 File fl = null;
	            	 	                
 				     FileChooserMy fc = new FileChooserMy(Evolution.pathSave);
 				     fc.setDialogTitle(Evolution.messages.getString("uiLoadGame"));
	                 fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	                 fc.setFileFilter(new FileNameExtensionFilter(Evolution.messages.getString("uiSaveFiles"),"evl"));
	                	                
	                 // Cancel leaves fl null, and an error shows a message first; both stop at the
	                 // null check below.
	                 int res = fc.showDialog(Evolution.messages.getString("FileChooser.loadButtonText"), false, thisWindow);
                
	                 if (res == JFileChooser.ERROR_OPTION) 
	                    JOptionPane.showMessageDialog(thisWindow, Evolution.messages.getString("uiLoadError"), "",
	                                                  JOptionPane.ERROR_MESSAGE);
	                 else
	                 if (res == JFileChooser.APPROVE_OPTION) 
		                     fl = fc.getSelectedFile();
	                 
	                 if(fl == null) return;
	     	                    	     	
	     	     // Each check returns early and leaves the menu open: an empty file text, or
	     	     // importDesk returning no players.
	     	     String stLoad = Util.fileToStr(fl);
	            	
	     	     if (stLoad.equals("")) return;
	     	     
	     	     String stPlayers = Desk.importDesk(stLoad, false, true);
	     	     
	     	     if (stPlayers.equals("")) return;
	     	     
	     	     Evolution.isMainPlayer = true;
                 new WinSetGame(thisWindow, Evolution.isMainPlayer, stPlayers);
                
	             // The loaded text is kept in Evolution.loadDescription only when the game
	             // actually starts.
	             if (WinSetGame.startGame) {	            	
	            	 Evolution.loadDescription = stLoad;
	            	 dispose();
	             }  
	            } else
	            if (act.equals("Settings")) {
	              new WinSettings(thisWindow);	            
	              // Runs after WinSettings returns, so the labels use whatever Evolution.messages
	              // holds then.
	              setButtonLabels();
	            } else	            
	            if (act.equals("About")) {
	            	new WinAbout(thisWindow); 	            
	            }
	         }
	      }
	      
	   class WinMenuListener extends WindowAdapter {
	      
	      @Override
	      public void windowClosing(WindowEvent e) {
	         System.exit(0);
	      }
	   };
	      
	 /**
	  * Text-only buttons with no border, fill or focus ring; they are not focusable, so clicking
	  * them never takes keyboard focus from the dialog.
	  */
	 class BtnMenu extends JButton {
	   public BtnMenu() {
	       super();
	       
	       setFocusPainted(false);
	       setBorderPainted(false);
	       setContentAreaFilled(false);
	       setOpaque(false);
	       setFont(new Font("Times New Roman", Font.BOLD, 64));
	       setFocusable(false);
	      
	       addMouseListener(new MouseAdapter() {
	    	   @Override
	           public void mouseEntered(MouseEvent e) {
	    		// No blue hover while joinMode is set; leaving still restores thisBlack.
	    		if (joinMode) return; 
	            e.getComponent().setForeground(Color.BLUE);
	           }
	    	   @Override
	           public void mouseExited(MouseEvent e) {
	            e.getComponent().setForeground(thisBlack);
	           }	    	    	     
	      });
	   }
	 };
	 
	 class BgPanel extends JPanel {

		 @Override
		 public void paintComponent( Graphics g ) {
		        super.paintComponent( g );
		        
		        Image im;

		        // Fetched through Util.getImage on every repaint and drawn at the top-left corner.
		        im = Util.getImage("lizard_700_t.png");
		        
		        g.drawImage(im, 0, 0, null);
		    }
		};
     
    /**
     * Drag state shared by both mouse listeners: BegPoint is the last screen point seen,
     * IsLeftPressed whether a left-button drag is active.
     */
    static Point BegPoint;
    static boolean IsLeftPressed;
    
	 
	 // Dragging the undecorated window with the left mouse button
	 class mListener extends MouseAdapter {

      public void mousePressed(MouseEvent e){
       try {
        // Only button 1, the left button, starts a drag.
        if (e.getButton() != 1 ) return;
          
        IsLeftPressed = true;

        BegPoint = e.getLocationOnScreen();
       } catch ( Exception exc ) {new DefError(exc);}
      }

	  public void mouseReleased(MouseEvent e){
	   try {  
        // A release ends the drag only if a left press started it.
        if (e.getButton() != 1 || ! IsLeftPressed ) return;
          
        IsLeftPressed = false;
        
       } catch ( Exception exc ) {new DefError(exc);}
	  }	      
     }
     
	 class mmListener extends MouseMotionAdapter {	      

	  public void mouseDragged (MouseEvent e){
       try {
        if (! IsLeftPressed ) return;
          
        Point NewPoint = e.getLocationOnScreen();

        // Moves the window by the mouse's change since the last event, then makes the new point
        // the base. Pressing at (100, 100) and dragging to (105, 98) moves the window 5 right and
        // 2 up.
        int difX = NewPoint.x - BegPoint.x ;
        int difY = NewPoint.y - BegPoint.y ;

        Point CurPoint = getLocation();

        setLocation(CurPoint.x + difX, CurPoint.y + difY);
        
        CurPoint = getLocation();
          
        BegPoint = NewPoint;
       } catch ( Exception exc ) {new DefError(exc);}
      }	      
     }
 };
