package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.batik.svggen.SVGGraphics2D;

/**
 * One horizontal strip for one aligned sequence: a grey sequence line, conservation boxes over it,
 * and motif match rectangles above, below or across it.
 */
public class SequenceOverviewPanel extends JPanel {

    private AlignedSequence alignedSequence;
    // Integer for left shift from bottom division width
    public static final int SEQUENCE_OVERVIEW_BUFFER = 5;

    // This should probably not be static since it's bad inheritance
    private static int drawingHeight = 25;
    // 1.0 is raw, larger factors compress the display further
    private float comparisonZoom = 1.0F;
    // Display variables
    private int sequenceLineThickness = 4;
    private Color sequenceLineColor = Color.LIGHT_GRAY;
    private int consBoxThickness = 8;
    private Color consBoxColor = Color.BLACK;
    /**
     * Only positions whose conservation percent is at least this value get a box; the threshold
     * slider replaces it.
     */
    private int consThreshold = 100;
    // Motif drawing variables
    private int matchHeight = 10;
    /**
     * Keeps very short matches visible at high zoom. A 4 bp motif at zoom 2.0 would be 2 px wide,
     * so it is drawn 3 px wide.
     */
    private static int minimumMatchWidth = 3;
    // Selected and unselected colors. Currently all the same.
    private Color selectedBackgroundColor = Color.WHITE;
    private Color unselectedBackgroundColor = Color.WHITE;
    int seqNameFontSize = 5;
    /**
     * The font is built once from the size, so changing seqNameFontSize later does not change the
     * font.
     */
    Font seqNameFont = new Font(Font.MONOSPACED, Font.PLAIN, seqNameFontSize);
    // Listeners
    private BlurSliderListener blurListener;
    private ZoomSliderListener zoomListener;
    private ThresholdSliderListener thresholdListener;

    /*
     * Creates a new SequenceOverviewPanel
     */
    public SequenceOverviewPanel() {
        // The layout is set up before the listeners exist. alignedSequence stays null here until
        // the other constructor sets it.
        initComponents();
        blurListener = new BlurSliderListener();
        zoomListener = new ZoomSliderListener();
        thresholdListener = new ThresholdSliderListener();
    }
    
    public AlignedSequence getAlignedSequence() {
        return this.alignedSequence;
    }

    /**
     * 
     * @return The name of the aligned sequence associated with this panel
     */
    public String getAlignedSequenceName() {
        // This needs an aligned sequence, which the no-argument constructor never sets.
        return this.alignedSequence.getSequenceName();
    }

    /**
     * This value is static, so every panel shares one drawing height and one change affects all of
     * them.
     */
    public static int getDrawingHeight() {
        return drawingHeight;
    }

    public BlurSliderListener getBlurSliderListener() {
        return this.blurListener;
    }

    public ZoomSliderListener getZoomSliderListener() {
        return this.zoomListener;
    }

    public ThresholdSliderListener getThresholdSliderListener() {
        return this.thresholdListener;
    }

    public static void setDrawingHeight(int newHeight) {
        drawingHeight = newHeight;
    }

    public void setSelected(boolean newSelected) {
        setSelectedColor(newSelected);
    }

    /*
     * Handle the setSelectedColor method privately
     */
    private void setSelectedColor(boolean newSelected) {
        if (newSelected) {
            setBackground(selectedBackgroundColor);
        } else {
            setBackground(unselectedBackgroundColor);
        }
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        String currentAlignedSequenceName = this.alignedSequence.getSequenceName();
        // Outside the drawn line this is Integer.MIN_VALUE or Integer.MAX_VALUE. Those cases are
        // clamped for display and skip the match lookup.
        int currentPos = getUngappedPosition(event.getPoint());
        StringBuilder matchInfoStringBuilder = new StringBuilder();
        if (currentPos < 0) {
            currentPos = 0;
        } else if (currentPos > this.alignedSequence.getFullConsPercentArray().length) {
            currentPos = this.alignedSequence.getFullConsPercentArray().length;
        } else {
            String[] fields = {"motifName", "position", "orientation", "score"};
            String[] matchInfoArray = this.alignedSequence.findMatchesAtPosition(currentPos, this.alignedSequence.getRefSpeciesLabel(), fields);
            for (String matchInfo : matchInfoArray) {
                matchInfoStringBuilder.append(matchInfo).append("<br>");
            }
        }
        StringBuilder returnStringBuilder = new StringBuilder();
        // The html wrapper lets the <br> tags split the tooltip into lines.
        returnStringBuilder.append("<html>");
        returnStringBuilder.append(currentAlignedSequenceName).append("<br>");
        returnStringBuilder.append("bp ").append(currentPos).append("<br>");
        returnStringBuilder.append(matchInfoStringBuilder);
        returnStringBuilder.append("</html>");
        return returnStringBuilder.toString();
    }

    /**
     * Creates a new SequenceOverviewPanel for the given aligned sequence
     */
    public SequenceOverviewPanel(AlignedSequence newSequence) {
        this();
        this.alignedSequence = newSequence;
        // Setting any tooltip text registers the panel with the tooltip manager, so
        // getToolTipText(MouseEvent) is consulted. The text shown comes from that override.
        this.setToolTipText(this.alignedSequence.getSequenceName());
        // Sizing reads alignedSequence, so it must be set first.
        resizeSequenceComparisonPanel();
    }

    public void drawSequenceOverviewPanel() {
        resizeSequenceComparisonPanel();
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // If we don't have a sequence, no point in painting.
        if (this.alignedSequence == null) {
            return;
        }
        // Only draw the text of the sequence name if we're drawing an SVG image
        // For display on the screen it's simply too much overhead.
        // Reduced to checking if the Graphics object is an SVGgraphics object,
        // which is a child of Graphics2D
        if (g.getClass() == SVGGraphics2D.class) {
            System.out.println("Drawing SVG graphics.");
            this.drawSequenceName((Graphics2D) g);
        }
        this.drawSequenceLine((Graphics2D) g);
        this.drawConsBoxes((Graphics2D) g);
        this.drawMotifMatches((Graphics2D) g);
    }

    /**
     * This draws the same layers as paintComponent, but without the background or the sequence
     * name.
     */
    public void paint2D(Graphics2D g2d) {

        this.drawSequenceLine(g2d);
        this.drawConsBoxes(g2d);
        this.drawMotifMatches(g2d);

    }

    private void initComponents() {
        setBackground(new java.awt.Color(255, 255, 255));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // These are initial sizes only; resizeSequenceComparisonPanel later replaces the preferred
        // size.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE));
    }

    /*
     * HELPER FUNCTIONS
     */

    // Calculate the beginning X position of lines and boxes for the sequence comparison panel
    // (They all start at the same place.)
    public static int getLineZeroPos() {
        return SequenceOverviewPanel.SEQUENCE_OVERVIEW_BUFFER;
    }

    private int getLineLength() {

        // The line length is the ceiling of length/zoom. For example, 1001 at zoom 2.0 gives 501,
        // and 1000 gives 500.
        if (this.alignedSequence.getFullConsPercentArray().length % this.comparisonZoom == 0) {
            return (int) (this.alignedSequence.getFullConsPercentArray().length / this.comparisonZoom);
        } else {
            return (int) (this.alignedSequence.getFullConsPercentArray().length / this.comparisonZoom) + 1;
        }

    }

    private void drawSequenceName(Graphics2D g2d) {

        g2d.setFont(seqNameFont);
        g2d.setColor(Color.DARK_GRAY);
        int fontHeight = g2d.getFontMetrics().getHeight();
        g2d.drawString(this.alignedSequence.getSequenceName(), 0, fontHeight);

    }

    private void drawSequenceLine(Graphics2D g2d) {

        int lineZeroPos = getLineZeroPos();
        int lineLength = getLineLength();
        // With drawingHeight 25 this is 12.
        int currentYpos = (SequenceOverviewPanel.drawingHeight / 2);
        // Draw the Sequence Line (Grey or black)
        // The line is centered on drawingHeight/2, rounded down to a whole integer
        g2d.setColor(this.sequenceLineColor);
        // With thickness 4 the line spans y 10 to 13. It starts at the buffer so it lines up with
        // the boxes and matches.
        g2d.fillRect(lineZeroPos, currentYpos - (sequenceLineThickness / 2), lineLength - 1, sequenceLineThickness);

    }

    /*
     * Draw the conservation boxes for the SequencePanel
     */
    private void drawConsBoxes(Graphics2D g2d) {

        // Only display the boxes if they are set to be above the picked threshold
        g2d.setColor(this.consBoxColor);
        int rectStart = 0;
        int rectLength = 0;
        boolean inRect = false;
        // The box is centred vertically. For example, (25 - 8) / 2 = 8, so the box covers y 8 to
        // 15.
        int rectTop = (SequenceOverviewPanel.drawingHeight - this.consBoxThickness) / 2;

        // The array is already reduced by the zoom, so each index is one pixel column.
        int[] consArray = this.alignedSequence.getConsPercentArray(this.alignedSequence.getBlurFactor(), this.comparisonZoom);
        // Each run of consecutive positions at or above the threshold becomes one box, instead of
        // one rectangle per position.
        for (int nucPos = 0; nucPos < consArray.length; nucPos++) {
            if (consArray[nucPos] >= this.consThreshold) {
                if (inRect) {
                    rectLength++;
                } else {
                    rectStart = nucPos;
                    rectLength = 1;
                    inRect = true;
                }
            } else {
                if (inRect) {
                    inRect = false;
                    // Shifted right by the buffer so the boxes line up with the sequence line
                    g2d.fillRect(rectStart + SequenceOverviewPanel.SEQUENCE_OVERVIEW_BUFFER, rectTop, rectLength, this.consBoxThickness);
                    rectLength = 0;
                }
            }
        }
        // A run that reaches the last position has no closing position below the threshold, so it
        // is flushed here.
        if (inRect) {
            g2d.fillRect(rectStart + SequenceOverviewPanel.SEQUENCE_OVERVIEW_BUFFER, rectTop, rectLength, this.consBoxThickness);
        }
    }

    /**
     * Draw all motif matches in the SequenceComparisonPanel to a Graphics object
     * @param g2d The graphics object we're drawing the matches to
     */
    private void drawMotifMatches(Graphics2D g2d) {
        // Draw individual motifs
        // Retrieve the motif map, ordered appropriately.
        HashMap<String, Motif> motifMap = this.alignedSequence.getMotifMap();
        // This order is the paint order, so later motifs cover earlier ones where they overlap.
        String[] motifNamesInOrder = Motif.getMotifNamesInOrder(motifMap);

        // Draw each motif the appropriate color.
        String sequenceName = this.alignedSequence.getSequenceName();
        // Species label 0 is used as the reference for match lookup.
        String refSeqName = this.alignedSequence.getSpeciesLabels()[0];
        for (String motifName : motifNamesInOrder) {
            Motif currentMotif = motifMap.get(motifName);

            // If this motif is supposed to be displayed, look for the matches
            if (currentMotif.getIsDisplayed()) {
                // Iterate through the Map of matches to the given sequence and species
                g2d.setColor(currentMotif.getMotifColor());

                int[] matchesArray = currentMotif.getMatchLocations(sequenceName, refSeqName);
                int startPosY = 0;

                HashMap<Integer, Match> matchMap = currentMotif.getMatches(sequenceName, refSeqName);
                for (int currentMatchLocation : matchesArray) {
                    // The int location is autoboxed to an Integer key for the lookup.
                    Match currentMatch = matchMap.get(currentMatchLocation);
                    // Don't show the match if we want conserved motifs only and this isn't one
                    if (!(currentMotif.getConsOnly() && !currentMatch.isConserved())) {
                        // Positive locations are drawn above the line, negative ones below
                        if (currentMatchLocation > 0) {
                            // With height 25 and matchHeight 10, a positive location covers y 2 to
                            // 12, a negative one covers y 12 to 22, and zero covers y 7 to 17.
                            startPosY = ((SequenceOverviewPanel.drawingHeight) / 2) - (this.matchHeight);
                        } else if (currentMatchLocation < 0) {
                            startPosY = ((SequenceOverviewPanel.drawingHeight) / 2);
                        } else {
                            startPosY = (SequenceOverviewPanel.drawingHeight - this.matchHeight) / 2;
                        }
                        int motifLength = 0;
                        // IUPAC motifs take their length from the matched text and PWM motifs from
                        // the PWM.
                        // Any other type has length 0 and is still drawn at the minimum width.
                        if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                            motifLength = currentMatch.getMatchingMotifSequence().length();
                        } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                            motifLength = ((PWMMotif) currentMotif).getMotifLength();
                        }
                        // The x position uses the absolute location, so matches on both strands
                        // share the same horizontal scale as the line.
                        g2d.fillRect(SequenceOverviewPanel.SEQUENCE_OVERVIEW_BUFFER + (int) (Math.abs(currentMatchLocation) / this.comparisonZoom), startPosY, Math.max((int) (motifLength / this.comparisonZoom), SequenceOverviewPanel.minimumMatchWidth), matchHeight);

                        if (currentMatch.isConserved()) {
                            // If match is conserved, draw a rectangular border around it.
                            g2d.setColor(Color.BLACK);
                            g2d.drawRect(SequenceOverviewPanel.SEQUENCE_OVERVIEW_BUFFER + (int) (Math.abs(currentMatchLocation) / this.comparisonZoom), startPosY, Math.max((int) (motifLength / this.comparisonZoom), SequenceOverviewPanel.minimumMatchWidth), matchHeight);
                            // The motif colour is restored after the black border so the next
                            // match is filled correctly.
                            g2d.setColor(currentMotif.getMotifColor());
                        }

                    }

                }
            }
        }

    }

    @Override
    public Dimension getMaximumSize() {
        // Maximum equals preferred, so layouts that honour maximum size do not stretch the strip.
        return this.getPreferredSize();
    }

    /**
     * Given the x position of a click on the SequenceOverviewPanel, find the original unaligned position
     * of the base that was clicked on
     * @param clickPoint The Point Object on the SequenceOverviewPanel that represents the location of the click
     * @return The position of the clicked-on base in the unaligned sequence or +/- an arbitrary large number for "Gap before" and "Gap after" click.
     */
    public int getUngappedPosition(Point clickPoint) {
        
        // This is the inverse of the line mapping. For example, x 105 with buffer 5 and zoom 2.0
        // gives 200. endPos itself is still inside the line.
        int xClickPos = clickPoint.x;
        int startPos = getLineZeroPos();
        int endPos = startPos + getLineLength();
        if (xClickPos < startPos) {
            return Integer.MIN_VALUE;
        } else if (xClickPos > endPos) {
            return Integer.MAX_VALUE;
        } else {
            return (int) ((xClickPos - startPos) * this.comparisonZoom);
        }

    }

    private void resizeSequenceComparisonPanel() {

        // Set the dimensions
        int height = SequenceOverviewPanel.drawingHeight;
        // Width is the buffer on each side plus the scaled length. For example, 1000 bp at zoom
        // 2.0 gives 5 + 500 + 5 = 510.
        int width = SequenceOverviewPanel.SEQUENCE_OVERVIEW_BUFFER 
                + (int) (this.alignedSequence.getSeqLengthArray()[0] / this.comparisonZoom) 
                + SequenceOverviewPanel.SEQUENCE_OVERVIEW_BUFFER;
        Dimension properSize = new Dimension(width, height);
        // Set the sizes, then remove the maximum size to avoid future problems
        this.setSize(properSize);
        this.setPreferredSize(properSize);
        this.setMaximumSize(properSize);
        // Clearing the stored maximum leaves getMaximumSize to the override, which returns the
        // preferred size.
        this.setMaximumSize(null);

    }

    // Classes for listeners are put here.
    /**
     * Redraw everything when the blur factor changes.
     */
    public class BlurSliderListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            // The blur factor is read from the aligned sequence when boxes are drawn, so this
            // listener only resizes and repaints.
            SequenceOverviewPanel.this.drawSequenceOverviewPanel();
        }
    }
    /**
     * Change the comparison zoom and then redraw everything
     */
    public class ZoomSliderListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            // The source must be a JZoomSlider; any other source throws a ClassCastException.
            JZoomSlider sliderSource = (JZoomSlider) e.getSource();
            comparisonZoom = sliderSource.getZoom();
            SequenceOverviewPanel.this.drawSequenceOverviewPanel();
        }
    }

    /**
     * Slider change for the conservation threshold
     */
    public class ThresholdSliderListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {

            JSlider sliderSource = (JSlider) e.getSource();

            consThreshold = sliderSource.getValue();
            SequenceOverviewPanel.this.drawSequenceOverviewPanel();

        }
    }
}
