/*
 * Paints a Swing border as a solid band in color1 with rounded corners, then lays color2 dashes
 * along the middle of the band, clockwise from the top-left corner. paintBorder stores the paint
 * bounds in fields that drawOne reads, so drawOne only works on the values set by the current
 * paint call. The shift value moves where the first dash starts, and main swaps between borders
 * with different shifts on a timer so the dashes appear to march.
 */
package util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;

public class AntBorder implements Border 
{
    private Color color1, color2;
    private int x, y, wd, width, height, shift, lnAnt;
    /**
     * Inset of each dash from both edges of the band. It also shortens each side's dash run, so
     * dashes stop short of the next corner.
     */
    private int mr = 2;
    double koef;
    public AntBorder(int wd, int lnAnt, double koef, Color color1, Color color2, int shift ) {
        this.wd = wd;
        this.lnAnt = lnAnt;
        this.color1 = color1;
        this.color2 = color2;
        this.shift = shift;
        this.koef = koef;
    }

    public Insets getBorderInsets(Component comp) {return new Insets (wd, wd, wd, wd);}
  
    public boolean isBorderOpaque() {return false;}

    public void paintBorder (Component c, Graphics g, int px, int py, int pwidth, int pheight)
    {
        x = px; y = py; width = pwidth; height = pheight;
        // Paints on a copy of the graphics context, so the color changes here do not leak to the
        // caller. The copy is released with dispose at the end.
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setColor (color1);
        g2.fillRect (x, y + wd / 2, wd, y - wd + height);
        g2.fillRect (x + width - wd, y + wd / 2, wd, y - wd + height);
        g2.fillRect (x + wd / 2, y, x - wd + width, wd);
        g2.fillRect (x + wd / 2, y + height - wd, x - wd + width, wd);
        g2.fillRoundRect (x, y, wd, wd , 20, 20);
        g2.fillRoundRect (x + width - wd, y, wd, wd, 20, 20);
        g2.fillRoundRect (x, y + height - wd, wd, wd, 20, 20);
        g2.fillRoundRect (x + width - wd, y + height - wd, wd, wd, 20, 20);
        
        g2.setColor (color2);   
        // Positions are measured along the band as one path. For example, width 400, height 300
        // and wd 10 give ln 1360 and side ends l1 388, l2 676, l3 1064, l4 1352.
        int ln = (width - wd) * 2 + (height - wd) * 2;
        int l1 = width - wd - mr;
        int l2 = l1 + height - wd - mr;
        int l3 = l2 + width - wd - mr;
        int l4 = l3 + height - wd - mr;

        // Each step covers one dash plus a gap of lnAnt times koef. With 20 and 1.0, the step is
        // 40. Because this is a compound assignment, the double sum is truncated back to int.
        for (int bg = shift; bg < ln; bg += (lnAnt + lnAnt * koef))
        {  
            if (bg < l1 && bg + lnAnt <= l1 + wd) drawOne (g2, 1, bg, lnAnt);   // one
            else 
            if (bg < l1 && bg + lnAnt > l1)    
            {
                // Splits a dash that crosses a corner. With bg 380, lnAnt 20 and l1 388, the top
                // side gets 388 - 380 + 2 = 10 pixels and side 2 gets 20 - 8 = 12 pixels, starting
                // from 0.
                drawOne (g2, 1, bg, l1 - bg + mr);   // two
                drawOne (g2, 2, 0, lnAnt - (l1 - bg));
            }
            else
            if (bg < l2 && bg + lnAnt <= l2 + wd) drawOne (g2, 2, bg - l1, lnAnt);  // one
            else
            if (bg < l2 && bg + lnAnt > l2)   
            {
                drawOne (g2, 2, bg - l1, l2 - bg + mr);  // two 
                drawOne (g2, 3, 0, lnAnt - (l2 - bg));
            }
            else
            if (bg < l3 && bg + lnAnt <= l3 + wd) drawOne (g2, 3, bg - l2, lnAnt);  // one
            else
            if (bg < l3 && bg + lnAnt > l3) 
            {
                drawOne (g2, 3, bg - l2, l3 - bg + mr);  
                drawOne (g2, 4, 0, lnAnt - (l3 - bg));
            }
            else
            if (bg < l4 && bg + lnAnt <= l4 + wd) drawOne (g2, 4, bg - l3, lnAnt);  // one     
            else
            if (bg < l4 && bg + lnAnt > l4)  
            {
                drawOne (g2, 4, bg - l3, l4 - bg + mr);
                // The last side wraps the rest of the dash back onto the top side.
                drawOne (g2, 1, 0, lnAnt - (l4 - bg));
            }
        } 
        g2.dispose();
    } 

    /**
     * Side 1 runs left to right along the top, side 2 top to bottom on the right, side 3 right to
     * left along the bottom, and side 4 bottom to top on the left. bgPos counts from that side's
     * start, and any other nSide draws nothing.
     */
    void drawOne (Graphics2D g2, int nSide, int bgPos, int lnOne)
    {
        if (nSide == 1) g2.fillRect (x + bgPos + mr, y + mr, lnOne, wd - mr * 2) ;
        else
        if (nSide == 2) g2.fillRect (x + width - wd + mr, y + bgPos + mr, wd - mr * 2, lnOne) ;      
        else
        if (nSide == 3) g2.fillRect (x + width - bgPos - lnOne - mr, y + height - wd + mr, lnOne, wd - mr * 2) ;
        else
        if (nSide == 4) g2.fillRect (x + mr, y + height - bgPos - lnOne - mr, wd - mr * 2, lnOne);
    }

    public static void main (String [] args)
    {
        final JFrame frame = new JFrame ("AntBorder");
        final JPanel p = new JPanel();
        Color clr1 = new Color (54, 240, 42);
        Color clr2 = new Color (54, 84, 31);      
        final Border bb1 = new AntBorder (10, 20, 1.0, clr1, clr2, 0);    
        final Border bb2 = new AntBorder (10, 20, 1.0, clr1, clr2, 10);
        final Border bb3 = new AntBorder (10, 20, 1.0, clr1, clr2, 20);
        final Border bb4 = new AntBorder (10, 20, 1.0, clr1, clr2, 30);
        final Border bb5 = new AntBorder (10, 20, 1.0, clr1, clr2, 20) ;
        final Border bb6 = new AntBorder (10, 20, 1.0, clr1, clr2, 25);
        p.setBorder (bb1);
        frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add (p);        
        frame.setSize (400, 400);
        frame.setVisible (true);
        // Every 200 ms the panel's border is advanced by identity. Starting from bb1, it cycles
        // bb1, bb2, bb3, moving the dash start by 10 pixels each tick.
        Timer tm  = new Timer (200, new ActionListener()
        {
            public void actionPerformed (ActionEvent e)
            {
                AntBorder bb = (AntBorder)(p.getBorder());
                if (bb == bb1) p.setBorder (bb2);
                else
                if (bb == bb2) p.setBorder (bb3);
                else
                if (bb == bb3) p.setBorder (bb1);
                else
                if (bb == bb4) p.setBorder (bb5);
                else
                if (bb == bb5) p.setBorder (bb6);
                else
                if (bb == bb6) p.setBorder (bb1);
            }
        });  
        tm.start();
    }
}
