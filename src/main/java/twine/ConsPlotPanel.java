package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Panel that handles creation and drawing of the sequence conservation plot.
 */

public class ConsPlotPanel extends JPanel {

    private AlignedSequence currentAlignedSequence;

    /**
     * This is the left and top margin of the plot, and it is also added as a right margin in
     * resizeConsDrawingPanel.
     */
    public final int CONS_PLOT_BUFFER = 25;
    /**
     * With 100 px, one pixel equals one percent. For example, 75% conservation plots at y = 125 -
     * 75 = 50.
     */
    private int plotHeight = 100;
    /**
     * This keeps short motifs visible when the zoom shrinks them below 3 px.
     */
    private static int minimumMatchWidth = 3;
    /**
     * Color of the plot background, as a Color object.
     */
    private Color backgroundColor = Color.WHITE;

    /**
     * Creates new ConsPlotPanel
     */
    public ConsPlotPanel() {

        initComponents();
        setBackground(backgroundColor);

    }

    public void drawConsPlot(AlignedSequence newAlignment) {

        currentAlignedSequence = newAlignment;
        resizeConsDrawingPanel();
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);
        if (currentAlignedSequence == null) {
            return;
        }
        // The boxes are drawn first so the conservation line stays on top of them.
        drawMotifMatches(g);
        plotCons(g);
        
    }

    private void initComponents() {

        setBackground(new java.awt.Color(255, 255, 255));
        
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );    
        
    }

    /**
     * Draws the conservation line below list motifs.
     */
    private void plotCons(Graphics g) {

        int[] blurZoomConsArray = currentAlignedSequence.getConsPercentArray(currentAlignedSequence.getBlurFactor(), currentAlignedSequence.getZoomFactor());

        if (blurZoomConsArray == null) {

            return;
        }
        g.setColor(Color.LIGHT_GRAY);
        // Screen y grows downward, so 100% is the top line at the buffer and 0% is the bottom
        // line.
        int zeroLine = CONS_PLOT_BUFFER+plotHeight; //get y value of bottom and middle lines
        int fiftyLine = CONS_PLOT_BUFFER+(plotHeight/2);
        int hundredLine = CONS_PLOT_BUFFER;
        g.drawLine(0, zeroLine, getSize().width - 1, zeroLine);
        g.drawString("0%", 0, zeroLine);
        g.drawLine(0, fiftyLine, getSize().width - 1, fiftyLine);
        g.drawString("50%", 0, fiftyLine);
        g.drawLine(0, hundredLine, getSize().width - 1, hundredLine);
        g.drawString("100%", 0, hundredLine);
        g.setColor(Color.BLACK);
        int[] xPoints = new int[blurZoomConsArray.length]; //keep track of x/y values in polygon shape
        int[] yPoints = new int[blurZoomConsArray.length];

        for (int plotPos = 0; plotPos < xPoints.length; plotPos++) {
            xPoints[plotPos] = CONS_PLOT_BUFFER+plotPos; //shift along line by buffer so don't run off
            yPoints[plotPos] = zeroLine - blurZoomConsArray[plotPos]; //get y value, offset from 0 line
            //NOTE: don't use blurredConsArray in the below, since it is already
            //compressed or enlarged to fit pixel array
        }
        g.drawPolyline(xPoints, yPoints, xPoints.length);
    }

    /**
     * Draws the matches in a motif onto the conservation plot.
     *
     */
    private void drawMotifMatches(Graphics g) {

        HashMap<String,Motif> motifMap;
        String[] motifNameArray;
        String refSeqName; //current ungapped sequence name
        String sequenceName;
        Motif currentMotif;
        PWMMotif currentPWMMotif;
        int startX;
        int startY;
        int matchWidth;
        int matchHeight;
        //normally matches are drawn based on gappedindex, but here based on the plot
        motifMap = currentAlignedSequence.getMotifMap(); //get all current motifs based on sequence consensus
        motifNameArray = Motif.getMotifNamesInOrder(motifMap); //order by name

        sequenceName = currentAlignedSequence.getSequenceName(); //current working sequence
        refSeqName = currentAlignedSequence.getSpeciesLabels()[0]; //get reference sequence label (first in array)
        for (String motifName : motifNameArray) { //for each motif
            currentMotif = motifMap.get(motifName); //this motif
            g.setColor(currentMotif.getMotifColor()); //set color for motif
            if (currentMotif.getIsDisplayed()) { //if this motif is displayed

                // Only matches on the reference (first species label) are drawn in the plot.
                HashMap<Integer, Match> matchesMap = currentMotif.getMatches(sequenceName, refSeqName); //get matches on reference--ungapped
                for (Match currentMatch : matchesMap.values()) { //for all the matches to this motif

                    if (currentMotif.getConsOnly()) { //if 'conserved only', and true for this species
                        if (!currentMatch.isConserved()) {
                            continue; //if motif doesn't match any seq. in all spp, then skip
                        }
                    }

                    int motifLength = 0;
                    if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) { //get IUPAC motif length,
                        motifLength = currentMatch.getMatchingMotifSequence().length();

                    } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) { //get motif length for PWM
                        currentPWMMotif = (PWMMotif) currentMotif;
                        motifLength = currentPWMMotif.getMotifLength();
                    }

                    float zoomFactor = currentAlignedSequence.getZoomFactor(); //get zoom percentage
                    // zoomFactor is bases per pixel. For example, position 300 at zoom 2.0 gives x
                    // = 25 + 150 = 175. Math.abs turns an edge position of -1 into 1.
                    startX = CONS_PLOT_BUFFER + ((int) (Math.abs(currentMatch.getPosition()) / zoomFactor)); //match start x loction; absolute in case at the edges, which can be -1
                    startY = CONS_PLOT_BUFFER; //start motif at the top line of plot
                    // For example, a motif length of 8 at zoom 4.0 gives 2 px, which is raised to
                    // 3.
                    matchWidth = Math.max(((int) (motifLength / zoomFactor)), minimumMatchWidth);
                    matchHeight = plotHeight; //match height constant
                    g.fillRect(startX, startY, matchWidth, matchHeight);

                }

            }//end if displayed

        }

    }

    public float getLineClickPercent(Point clickPoint) {

        return getLineClickPercent(clickPoint.x);
    }

    public int getUngappedPos(int clickPointX) {

        float zoomFactor = currentAlignedSequence.getZoomFactor();
        int xClickPos = clickPointX;
        int startPos = CONS_PLOT_BUFFER;
        // This is the inverse of the x mapping in drawMotifMatches. For example, x 175 at zoom 2.0
        // gives (175 - 25) * 2 = 300. Clicks left of the buffer give negative positions.
        int ungappedPos = (int) ((xClickPos-startPos)*zoomFactor);
        return ungappedPos;
    }

    public int getGappedPos(int clickPointX) {

        String refSeqName;
        int ungappedPos;
        int gappedPos;
        int[] refSeqGapIndex;
        refSeqName = currentAlignedSequence.getSpeciesLabels()[0]; //get reference sequence label (first in array)
        ungappedPos = getUngappedPos(clickPointX);
        refSeqGapIndex = currentAlignedSequence.getSeqGapsConvIndex(refSeqName);
        // A selection edge may lie left of the buffer, or past the plot's end, which is the end
        // of the gapped reference row.
        if (ungappedPos >= refSeqGapIndex.length) {
            return currentAlignedSequence.getSequenceData(refSeqName).length();
        }
        gappedPos = refSeqGapIndex[Math.max(0, ungappedPos)];
        return gappedPos;
    }

    public float getLineClickPercent(int clickPointX) {

        String refSeqName;
        int[] refSeqGapIndex;
        int ungappedEndPos;
        int gappedPos;
        float clickPercent;
        float zoomFactor = currentAlignedSequence.getZoomFactor();
        int startPos = CONS_PLOT_BUFFER;
        refSeqName = currentAlignedSequence.getSpeciesLabels()[0]; //get reference sequence label (first in array)
        refSeqGapIndex = currentAlignedSequence.getSeqGapsConvIndex(refSeqName);
        ungappedEndPos = refSeqGapIndex.length;
        // For example, 1000 ungapped bases at zoom 2.0 give endPos = 25 + 500 = 525.
        int endPos = startPos+(int)(ungappedEndPos/zoomFactor);
        if (clickPointX < startPos) {
            return 0;
        }
        // the end pixel maps past the last index of the gap index array
        if (clickPointX >= endPos) {
            return 100;
        }
        gappedPos = getGappedPos(clickPointX);
        // The result is a percentage of the gapped reference length, the 0 to 100 range scroll
        // expects. For example, gapped position 450 of 1800 gives 25%.
        clickPercent = 100f * gappedPos / currentAlignedSequence.getSequenceData(refSeqName).length();
        return clickPercent;
    }

    /**
    * Adjusts the cons plot panel to match the spacing determined
    * for the motif drawing panel above.
    */
    private void resizeConsDrawingPanel() {

        float zoomFactor = currentAlignedSequence.getZoomFactor();
        int[] consPlot = currentAlignedSequence.getConsPercentArray(currentAlignedSequence.getBlurFactor(), zoomFactor);
        int width;
        width = consPlot.length;
        int startX = CONS_PLOT_BUFFER;
        int startY = CONS_PLOT_BUFFER;
        // height = 25 + 100 + 25 = 150. The width uses the zoomed array length, so 1000 columns
        // at zoom 2.0 give 550 px.
        int height = startX+plotHeight + startY;
        width = CONS_PLOT_BUFFER+width+CONS_PLOT_BUFFER;
        setSize(width, height);
        setPreferredSize(new Dimension(width, height));
    }

}
