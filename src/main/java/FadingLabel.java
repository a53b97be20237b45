/*
 * Shows a read-only, wrapped chat message in Desk.chatPanel, then fades it out and removes it. The
 * input field is taken out and added back so that it stays below the new message. A Swing timer
 * lowers the alpha on each tick and removes the label once the alpha reaches zero.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;
import javax.swing.Timer;

import util.BoxUtils;

public class FadingLabel extends JTextArea {
	static final int SHOWTIME=15, FADINGTIME=15;
	static final int FREQUENCY=350; //increase to decrease timer freq;
	static final int SHIFTALPHA = 6;
	Timer timer;
	/**
	 * Starts 6*42 above opaque, so the first 42 ticks of 350 ms leave the text as it is; the alpha
	 * then drops by 6 per tick, reaches 0 on tick 85, and the label is removed on tick 86.
	 */
	int currentAlpha=255+SHIFTALPHA*42;
	Chat parentObject;
	FadingLabel thisLabel=this;
	Component strut;
	
	public FadingLabel(String text){
		super(text);
		parentObject=Desk.chatPanel;
		this.setEditable(false);
		this.setWrapStyleWord(true);
		this.setLineWrap(true);
		this.setOpaque(false);
        this.setBorder(null);
        this.setFont(Chat.font);
        this.setForeground(new Color(0,0,0,254));
        if (parentObject.input!=null){
        	parentObject.remove(parentObject.input);
        	parentObject.remove(parentObject.inputStrut);
        }
        parentObject.add(this);
        strut=BoxUtils.createVerticalStrut(5);
        parentObject.add(strut);
        if (parentObject.input!=null){
        	parentObject.add(parentObject.input);
        	parentObject.add(parentObject.inputStrut);
			parentObject.input.requestFocusInWindow();
        }
		parentObject.validate();
		getPreferredSize();
		parentObject.defSize();
		timer= new Timer(FREQUENCY, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (currentAlpha==0){
					timer.stop();
					thisLabel.remove();
					parentObject.defSize();
					return;
				}
				currentAlpha=Math.max(0,currentAlpha-SHIFTALPHA);
				if (currentAlpha<255) setForeground(new Color(0,0,0, currentAlpha));
			}
        });
        timer.start();	
	}
	
	public void remove(){
		parentObject.remove(strut);
    	parentObject.remove(this);
	}
}
