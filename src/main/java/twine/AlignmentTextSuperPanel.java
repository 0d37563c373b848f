package twine;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Draws the text of the alignment and handles sequence coloring.
 */

public class AlignmentTextSuperPanel extends JLayeredPane {

    private Twine.SequenceAlignmentMouseListener sequenceAlignmentMouseListener;

    //Assign depth position layers for components
    public final static Integer ALIGNMENT_TEXT_LAYER = 0;
    public final static Integer MOTIF_DRAWING_LAYER = 2;

    public JTextArea alignmentTextArea = new JTextArea();

    /**
     * The motif panel keeps its own reference to the alignment, so any code that replaces this
     * field must also update motifDrawingPanel.currentAlignedSequence, as drawAlignment does.
     */
    AlignedSequence currentAlignedSequence = new AlignedSequence(null);
    private MotifDrawingPanel motifDrawingPanel = new MotifDrawingPanel(currentAlignedSequence);

    private static int fontSize = 12;
    /**
     * A monospaced font gives every letter the same width. The same static font is used for the
     * text area and for measuring the motif boxes, so the boxes line up with the letters.
     */
    private static Font seqFont = new Font("Courier New", Font.PLAIN, fontSize);

    /**
     * One Scroller is shared by every scroll call. Each thread started reads the same clickPercent
     * field, so a later call changes the value that an earlier, still sleeping thread will use.
     */
    private Scroller scrollDelayer = new Scroller();
    
    /**
     * Creates a new AlignmentTextSuperPanel
     */
    public AlignmentTextSuperPanel() {
        initiateComponents();
    }

    public static int getFontSize()
    {
        return fontSize;
    }
    
    /**
     * This is 12 until the motif panel first paints, and after that it is the height from the font
     * metrics of seqFont.
     */
    public static int getLetterHeight()
    {
        return MotifDrawingPanel.letterHeight;
    }

    public static int getLetterWidth() {

        return MotifDrawingPanel.letterWidth;
    }

    public static Font getSeqFont() {

        return seqFont;
    }

    /**
     * JLayeredPane has no layout manager by default, so children get explicit sizes here. Both
     * children are non-opaque so the text shows through the motif layer.
     */
    private void initiateComponents() {
        alignmentTextArea.setEditable(false);

        motifDrawingPanel.setOpaque(false);
        add(motifDrawingPanel, MOTIF_DRAWING_LAYER);

        //Set basic features and add this SequenceTextArea
        alignmentTextArea.setOpaque(false);
        alignmentTextArea.setFont(seqFont);
        
        alignmentTextArea.setSize(new Dimension(14105,119));

        add(alignmentTextArea, ALIGNMENT_TEXT_LAYER);
    }

    /**
     * A null alignment is ignored and the previous alignment stays on screen.
     */
    public void drawAlignment(AlignedSequence newAlignedSequence) {

        if (newAlignedSequence == null) {
            return;
        }

        currentAlignedSequence = newAlignedSequence;
        motifDrawingPanel.currentAlignedSequence = currentAlignedSequence;

        drawAlignmentText();
        repaint();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);

        if (currentAlignedSequence == null) {
            return;
        }

        // The motif boxes are drawn with this pane's Graphics, so their coordinates start at the
        // same origin as the text area.
        motifDrawingPanel.paintComponent(g);
    }

    /*
     * Puts the gapped sequences of all species into the text area, one per row.
     */
    private void drawAlignmentText() {
        // One row is built per species, in getSpeciesLabels order, and each row ends in a newline.
        // For example, "AC-G" and "A--G" give "AC-G\nA--G\n" with 4 columns and 2 rows.
        String alignmentString = "";
        int maxGappedSequenceLength = 0;
        int speciesCount = 0;
        for (String currentSpecies : currentAlignedSequence.getSpeciesLabels()) {
            String currentGappedSequence = currentAlignedSequence.getSequenceData(currentSpecies);
            speciesCount++;
            if (maxGappedSequenceLength < currentGappedSequence.length()) {
                maxGappedSequenceLength = currentGappedSequence.length();
            }
            alignmentString = alignmentString.concat(currentGappedSequence).concat("\n");
        }

        alignmentTextArea.setColumns(maxGappedSequenceLength);
        alignmentTextArea.setRows(speciesCount);

        // The font is set before the text and the size, so the preferred size is measured with
        // seqFont.
        alignmentTextArea.setFont(seqFont);
        alignmentTextArea.setText(alignmentString);
        // The size must be set explicitly because no layout manager sizes children of this pane.
        alignmentTextArea.setSize(alignmentTextArea.getPreferredSize());

    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize() {

        // The pane reports the text area's full size, so an enclosing scroll pane can scroll
        // across the whole alignment.
        return alignmentTextArea.getPreferredSize();
    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#getMinimumSize()
     */
    @Override
    public Dimension getMinimumSize() {

        return getPreferredSize();
    }

    /*
     * Returns width of SequenceTextArea.
     */
    public int getTextAreaWidth() {

        return alignmentTextArea.getWidth();
    }

    /**
     * clickPercent is a percentage (0 to 100) of this pane's width. A new thread waits a short
     * delay, then hands the scroll to the event thread.
     */
    public void scroll(float clickPercent) {
    
        scrollDelayer.setClickPercent(clickPercent);
        new Thread(scrollDelayer).start();
    }

    private static class MotifDrawingPanel extends JPanel {

        private static int letterHeight = 12;
        private static int letterWidth = 8;
        private AlignedSequence currentAlignedSequence;

        public MotifDrawingPanel(AlignedSequence currentAlignedSequence) {

            this.currentAlignedSequence = currentAlignedSequence;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
         */
        @Override
        public void paintComponent(Graphics g) {

            super.paintComponent(g);

            if (currentAlignedSequence != null) {

                drawMotifMatches(g, currentAlignedSequence, false);
            } else {
                System.out.println("currentAlignedSequence is null.");
            }
        }

        /*
         * Paints colored boxes on the sequence text of this sequenceTextArea,
         * indicating motif/PWM matches.
         *
         * Parameters:
         * 	g: graphics object to be painted on.
         * 	currentAlignedSequence: the currently active AlignedSequence object for this pane.
         * 	fillRect: if true, fill in the center of motif matches. If false,
         * 			  draw outlines only.
         */
        private void drawMotifMatches(Graphics g, AlignedSequence currentAlignedSequence, boolean fillRect) {

            int startPosX; //holds pixel x position to draw at
            int startPosY; //holds pixel y position to draw at
            int matchWidth; //holds pixel width to draw
            int matchHeight; //height consistent for a motif, so can be defined outside of match loop
            int ungappedStart;
            int ungappedEnd;
            int gappedStart;
            int gappedEnd;
            Graphics2D g2d = (Graphics2D) g;
            g2d.setFont(seqFont);
            letterHeight = g2d.getFontMetrics().getHeight();

            HashMap<String, Motif> motifMap;
            String sequenceName;
            String[] speciesNames;
            motifMap = currentAlignedSequence.getMotifMap();
            if (motifMap == null) {
                System.out.println("No motifs to draw.");
                return;
            }
            String[] motifNamesInOrder = Motif.getMotifNamesInOrder(motifMap);
            sequenceName = currentAlignedSequence.getSequenceName();
            speciesNames = currentAlignedSequence.getSpeciesLabels();
            // Motifs are drawn in the order getMotifNamesInOrder returns, so later motifs are
            // drawn over earlier ones.
            for (String nextMotifName : motifNamesInOrder) {
                Motif currentMotif = motifMap.get(nextMotifName);

                if (currentMotif.getIsDisplayed()) {
                    for (int speciesID = 0; speciesID < speciesNames.length; speciesID++) { //do for each species
                        String speciesName = speciesNames[speciesID];
                        HashMap<Integer, Match> matchMap = currentMotif.getMatches(sequenceName, speciesName); //get matches for this sequence/sp
                        // This maps each ungapped index to its gapped column. For example, "A-CG"
                        // gives [0, 2, 3].
                        int[] seqGapsConvIndex = currentAlignedSequence.getSeqGapsConvIndex(speciesName);
                        //draw color box at match
                        startPosY = speciesID * letterHeight; // the font height already holds the leading
                        //Instead of getting match location, get the matching sequence name and
                        //calculate actual length in pixels.
                        startPosX = 0;
                        matchWidth = 0;
                        matchHeight = 0;

                        for (Match currentMatch : matchMap.values()) {
                            if (currentMotif.getConsOnly()) {
                                if (!currentMatch.isConserved()) { //Conserved matches only set, and current not conserved
                                    continue;
                                }
                            }
                            //figure out motif match length to get width
                            ungappedStart = currentMatch.getPosition(); //get starting (but zero indexed) position of the match in the ungapped sequence
                            int motifLength = 0;
                            if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                                motifLength = currentMatch.getMatchingMotifSequence().length();
                            } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                                PWMMotif pwmMotif = (PWMMotif) currentMotif;
                                motifLength = pwmMotif.getMotifLength();
                            }
                            // The end is inclusive. For example, a start of 5 and a length of 3
                            // give an end of 7.
                            ungappedEnd = (ungappedStart + motifLength) - 1; //(-1 so not exclusive of last base)
                            gappedStart = seqGapsConvIndex[ungappedStart];
                            // Only the end index is checked here; ungappedStart must already be
                            // within the map. A match running past the map is skipped and not
                            // drawn.
                            if (ungappedEnd >= seqGapsConvIndex.length) {
                                System.err.println("Logic error: I need to fix AlignmentTextPanel drawing motifs at the ends.");
                                continue;
                            }
                            gappedEnd = seqGapsConvIndex[ungappedEnd];
                            //get the leading, gapped sequence up to the present position
                            String leadingSequence = currentAlignedSequence.getSubsequence(speciesName, 0, gappedStart, true, Match.FORWARD_ORIENTATION);
                            //get the length of this sequence, which is the starting position x
                            startPosX = g2d.getFontMetrics().stringWidth(leadingSequence);

                            g2d.setColor(currentMotif.getMotifColor());
                            String fullString = currentAlignedSequence.getSubsequence(speciesName, gappedStart, ((gappedEnd - gappedStart) + 1), true, Match.FORWARD_ORIENTATION);
                            // The width is measured from the actual gapped text, so a box
                            // stretches over any gaps inside the match.
                            matchWidth = g2d.getFontMetrics().stringWidth(fullString);
                            matchHeight = letterHeight;
                            // paintComponent passes false, so only outlines are drawn and the
                            // letters stay readable.
                            if (fillRect) {
                                g2d.fillRect(startPosX, startPosY, matchWidth, matchHeight);
                            } else {
                                g2d.drawRect(startPosX, startPosY, matchWidth, matchHeight);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Listeners go on the text area, so events carry text-area coordinates. Each call adds the
     * listener again and keeps earlier ones registered.
     */
    void setSequenceAlignmentMouseListener(Twine.SequenceAlignmentMouseListener alignmentMouseListener) {
        sequenceAlignmentMouseListener = alignmentMouseListener;
        alignmentTextArea.addMouseListener(sequenceAlignmentMouseListener);
        alignmentTextArea.addMouseMotionListener(sequenceAlignmentMouseListener);
    }

    public class Scroller implements Runnable {

        float clickPercent = 0.0f;
        public void setClickPercent(float clickPercent)
        {
            this.clickPercent=clickPercent;
        }

        @Override
        public void run() {

            try {
                // The 50 ms delay runs before the visible rectangle is read. If the sleep is
                // interrupted, the interruption is logged and the scroll still happens.
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Logger.getLogger(AlignmentTextSuperPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Swing's state is read and changed on the event thread, which also sets clickPercent.
            SwingUtilities.invokeLater(() -> {
                Rectangle visibleRect = getVisibleRect();
                int width = getWidth();
                // Only x moves; the visible width and height are kept. For example, 25% of a 2000 px
                // width gives x = 500.
                visibleRect.x = (int) (clickPercent * width / 100f);
                scrollRectToVisible(visibleRect);
            });
        }
    }

}
