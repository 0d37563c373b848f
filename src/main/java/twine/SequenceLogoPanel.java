package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JPanel;

/**
 *
 * A JPanel that only exists to draw a SequenceLogo.
 *
 */
public class SequenceLogoPanel extends JPanel {

    SequenceLogo sequenceLogo;

    public SequenceLogoPanel() {
        super();
        // Set the panel to be non-transparent.
        this.setOpaque(true);
        this.setBackground(Color.WHITE);
    }

    public void setSequenceLogo(SequenceLogo logo) {
        this.sequenceLogo = logo;
        this.repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        drawSequenceLogo(g2d);
    }

    /**
     * Draw the current SequenceLogo, one column per position, with letters scaled by their information content.
     * @param g2d The graphics object we're drawing the logo to
     */
    private void drawSequenceLogo(Graphics2D g2d) {
        
        // Without a logo or its values nothing is drawn, but the white background from
        // super.paintComponent still shows.
        if ((this.sequenceLogo == null) || (this.sequenceLogo.getSequenceLogoValues() == null)) 
            return;
        
        int fontSize = 30;
        int scaleFactor = 1;
        Font originalFont = g2d.getFont();
        // The typewriter font gives every letter the same width, so one charWidth per column lines
        // the columns up.
        Font sequenceLogoFont = new Font("Lucida Sans Typewriter", Font.BOLD, fontSize);
        g2d.setFont(sequenceLogoFont);
        
        // Metrics must be read after setFont so that widths and heights match the logo font.
        FontMetrics currentFontMetrics = g2d.getFontMetrics();

        int charWidth = currentFontMetrics.charWidth('A');
        // The letter height used for scaling: the ascent minus the descent.
        int charHeight = currentFontMetrics.getAscent() - currentFontMetrics.getDescent();

        System.out.println("FontMetricsTime!" + currentFontMetrics.toString() + ", leading=" + currentFontMetrics.getLeading());
        
        int numberOfLetters = this.sequenceLogo.getLogoLength();
        // Margin around the logo
        int buffer = 10;
        // Height leaves room for two charHeight bands of information content plus the margin above
        // and below. For example, with charHeight 20: 2*10 + 1*20*2 = 60.
        int height = 2 * buffer + scaleFactor * charHeight * 2;
        int width = 2 * buffer + numberOfLetters * charWidth;
        Dimension panelDims = new Dimension(width, height);

        // The size is set during painting, so a layout change only takes effect on the next layout
        // pass.
        this.setPreferredSize(panelDims);
        this.setMinimumSize(panelDims);

        int yBaseline = height - buffer;
        int xPos = buffer;

        //Draw lines
        int lineYPos = yBaseline;
        System.out.println("Height=" + height + ", lineYPos=" + lineYPos);
        // Guide lines at the baseline and one and two charHeights above it mark 0, 1 and 2 units
        // of information content.
        g2d.drawLine(0, lineYPos, width, lineYPos);
        lineYPos -= charHeight * scaleFactor;
        System.out.println("Height=" + height + ", lineYPos=" + lineYPos);
        g2d.drawLine(0, lineYPos, width, lineYPos);

        lineYPos -= charHeight * scaleFactor;
        System.out.println("Height=" + height + ", lineYPos=" + lineYPos);
        g2d.drawLine(0, lineYPos, width, lineYPos);

        // Saved once so each letter's transform can be undone before the next letter is placed.
        AffineTransform originalTransform = g2d.getTransform();

        for (int column = 0; column < this.sequenceLogo.getLogoLength(); column++) {

            HashMap<Float, Character> columnICMap = this.sequenceLogo.getSequenceLogoValuesHashMap(column);

            Float[] unsortedColumnIC = new Float[columnICMap.keySet().size()];
            unsortedColumnIC = columnICMap.keySet().toArray(unsortedColumnIC);
            float[] sortedColumnIC = convertFloatArray(unsortedColumnIC);
            // Ascending order puts the smallest value at the bottom of the stack and the largest
            // on top.
            Arrays.sort(sortedColumnIC);

            float cumulativeIC = 0;
            // Starting at the smallest float, draw the letters and color appropriately
            // Draw the letters in ascending order
            for (int nucleotide = 0; nucleotide < sortedColumnIC.length; nucleotide++) {
                // The lookup boxes the primitive again and relies on an exact Float.equals match
                // with the original key.
                char currentChar = columnICMap.get(sortedColumnIC[nucleotide]);
                switch (currentChar) {
                    case 'A':
                        g2d.setColor(SequenceLogo.COLOR_A);
                        break;

                    case 'C':
                        g2d.setColor(SequenceLogo.COLOR_C);
                        break;

                    case 'G':
                        g2d.setColor(SequenceLogo.COLOR_G);
                        break;

                    case 'T':
                        g2d.setColor(SequenceLogo.COLOR_T);
                        break;

                    default:
                        g2d.setColor(java.awt.Color.BLACK);
                }
                // Place the letter above the ones already drawn and
                // scale it vertically by its information content
                
                AffineTransform textTransform = new AffineTransform();
                // The letter is raised by the height already stacked. For example, cumulativeIC
                // 0.5 with charHeight 20 starts it 10 px above the baseline.
                textTransform.translate(xPos + column * charWidth,
                        yBaseline - cumulativeIC * (charHeight));
                System.out.println("for letter " + currentChar + ",sortedColumnIC=" + sortedColumnIC[nucleotide]);
                // The vertical scale equals the value, so 1.0 draws the letter at full font height
                // and 0.25 at a quarter.
                textTransform.scale(1, scaleFactor * sortedColumnIC[nucleotide]);
                g2d.transform(textTransform);
                // Draw the letter, and increment the accumulated Information Content
                // Each of these letters is exactly one character wide.
                g2d.drawString(currentChar + "", 0, 0);
                cumulativeIC += scaleFactor * sortedColumnIC[nucleotide];
                
                // Resetting here stops the translate and scale from compounding across letters and
                // columns.
                g2d.setTransform(originalTransform);

            }
        }
        
        // The Graphics object is shared with the rest of the paint chain, so the caller's font is
        // put back.
        g2d.setFont(originalFont);

    }

    /**
     * The values are unboxed into a primitive array for Arrays.sort. A null element would throw a
     * NullPointerException while unboxing.
     */
    private float[] convertFloatArray(Float[] originalArray) {
        float[] returnArray = new float[originalArray.length];
        for (int i = 0; i < originalArray.length; i++) {
            returnArray[i] = originalArray[i];
        }

        return returnArray;
    }
}
