/*
 * Draws one horizontal row per species for a single aligned sequence. Each row holds a shortened
 * species name, a blue bar scaled from the gap-free sequence length, and coloured rectangles for
 * motif matches. drawUnalignedSpeciesView stores the sequence in the shared currentAlignedSequence
 * field, sizes the panel to fit it, and then asks for a repaint. paintComponent reads that same
 * field and calls the name, line and match helpers for each species label in that order. Until a
 * sequence is set, painting only clears the background.
 */
package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class UnalignedSpeciesViewPanel extends JPanel{
    /**
     * Serves as the row height, the left margin and the gap between the title column and the bars.
     */
    public final int UNALIGNED_VIEW_BUFFER = 14;
    private int speciesTitleFontSize = 10;
    private int maxSpeciesTitleChars = 5;
    /**
     * This is 10 * (5 + 1) = 60 pixels for the title column. It is computed once when the panel is
     * built, so later changes to the font size or character limit do not update it.
     */
    private int speciesTitlesWidth = speciesTitleFontSize * (maxSpeciesTitleChars + 1);
    private int speciesLineThickness = 4;
    /**
     * Keeps a match at least 3 pixels wide when dividing by the zoom factor would make it thinner
     * or zero.
     */
    private static int minimumMatchWidth = 3;
    private Font speciesFont = new Font("Monospaced", Font.PLAIN, speciesTitleFontSize);
    private int matchHeight = 10;
    private AlignedSequence currentAlignedSequence;
    
    public UnalignedSpeciesViewPanel(){
        initComponents();
    }
    
    /**
     * The panel is resized before repaint because the resize reads lengths and zoom from the newly
     * stored sequence.
     */
    public void drawUnalignedSpeciesView(AlignedSequence newSequence){
        currentAlignedSequence = newSequence;
        resizeUnalignedSpeciesPanel();
        repaint();
    }
    
    @Override
    public void paintComponent(Graphics g){
        super.paintComponent(g);
        int yPos = 0;
        
        if(currentAlignedSequence == null){ //not drawn if no sequence present
            return;
        }
        
        // yPos is increased before each row is drawn, so with a buffer of 14 the rows sit at 14,
        // 28, 42 and so on.
        for(String speciesName : currentAlignedSequence.getSpeciesLabels()){
            yPos += UNALIGNED_VIEW_BUFFER;
            drawSpeciesName(g, speciesName, yPos);
            drawSpeciesLine(g, speciesName, yPos);
            drawSpeciesMatches(g, speciesName, yPos);
        }
    }
    
    private void drawSpeciesName(Graphics g, String speciesName, int yPos){
        // The text baseline is half a buffer below the row top, for example 14 + 7 = 21 for the
        // first row.
        int currentYpos = yPos + UNALIGNED_VIEW_BUFFER/2;
        int currentXpos = UNALIGNED_VIEW_BUFFER;
        g.setColor(Color.BLACK);
        g.setFont(speciesFont);
        String speciesTitle = "";
        
        // Names with five or more characters are cut to their first five; shorter names are drawn
        // whole.
        if(speciesName.length() >= maxSpeciesTitleChars){
            speciesTitle = speciesName.substring(0, maxSpeciesTitleChars);
        }else{
            speciesTitle = speciesName;
        }
        g.drawString(speciesTitle, currentXpos, currentYpos);
    }
    
    private void drawSpeciesLine(Graphics g, String speciesName, int yPos){
        int lineZeroPos = getLineZeroPos();
        int lineLength = 0;
        g.setColor(Color.BLUE);

        // The bar uses the length without gaps divided by the zoom, and the int cast drops the
        // fraction. For example, 1000 bases at zoom 2 give 500, and the rectangle is drawn 499
        // pixels wide.
        lineLength = (int) (currentAlignedSequence.getSequenceDataNoGaps(speciesName).length() / currentAlignedSequence.getZoomFactor());
        // Centres the 4-pixel bar inside the 14-pixel row by offsetting it (14 - 4) / 2 = 5 pixels
        // down.
        g.fillRect(lineZeroPos, yPos + (UNALIGNED_VIEW_BUFFER - speciesLineThickness)/2, lineLength-1, speciesLineThickness); 
    }
    
    /**
     * Returns 14 + 60 + 14 = 88, the x coordinate of sequence position zero, which bars and
     * matches share.
     */
    private int getLineZeroPos(){
        int titlesEndPos = UNALIGNED_VIEW_BUFFER + speciesTitlesWidth;
        return titlesEndPos + UNALIGNED_VIEW_BUFFER;
    }
    
    private void drawSpeciesMatches(Graphics g, String speciesName, int yPos){
        HashMap<String, Motif> motifMap = currentAlignedSequence.getMotifMap();
        // Motifs are painted in the order this call returns, so later motifs cover earlier ones
        // where they overlap.
        String[] motifNamesInOrder = Motif.getMotifNamesInOrder(motifMap);
        
        int zeroPosX = getLineZeroPos(); 
        
        for(String nextMotifName : motifNamesInOrder){
            Motif currentMotif = motifMap.get(nextMotifName);
            if(currentMotif.getIsDisplayed()){
                // Fetches only the matches for this sequence name and this species, keyed by
                // integer.
                HashMap<Integer, Match> matchMap = currentMotif.getMatches(currentAlignedSequence.getSequenceName(), speciesName);
                g.setColor(currentMotif.getMotifColor());
                int startPosY = 0;
                
                for(Match currentMatch : matchMap.values()){
                    if( currentMotif.getConsOnly() &&
                        !currentMatch.isConserved()){
                        continue; // skips drawing of match if not conserved
                    }
                    //draw on + strand or sense strand
                    if(currentMatch.getOrientation() > 0){
                        // A positive orientation places a 10-pixel box from yPos - 3 to yPos + 7,
                        // ending at the row's midline. A negative orientation starts the box at
                        // that midline. Zero centres the box on the row.
                        startPosY = yPos + UNALIGNED_VIEW_BUFFER/2 - matchHeight; //draw above line
                    }else if(currentMatch.getOrientation() < 0){
                        startPosY = yPos + UNALIGNED_VIEW_BUFFER/2; //draw below line
                    }else{// means undefined orientation
                        startPosY = yPos + (UNALIGNED_VIEW_BUFFER - matchHeight)/2; //center position
                    }
                    
                    int motifLength = 0;
                    // Types other than IUPAC_TYPE and PWM_TYPE keep a length of 0 and fall back to
                    // the minimum width.
                    if(currentMotif.getMotifType() == Motif.IUPAC_TYPE){//if length is variable
                        motifLength =  currentMatch.getMatchingMotifSequence().length();
                    } else if (currentMotif.getMotifType() == Motif.PWM_TYPE){ 
                        motifLength =  ((PWMMotif) currentMotif).getMotifLength();
                    }
                    // x is 88 + |position| / zoom, so a negative position is drawn at its
                    // magnitude; position -300 at zoom 2 lands at x 238. The width is motifLength
                    // / zoom with a floor of 3, so a 6-base IUPAC match at zoom 4 gives 1, which
                    // is raised to 3.
                    g.fillRect(zeroPosX + (int) (Math.abs(currentMatch.getPosition())/currentAlignedSequence.getZoomFactor()),
                            startPosY,
                            Math.max((int) (motifLength / currentAlignedSequence.getZoomFactor()), minimumMatchWidth), 
                            matchHeight);
                    
                    if(currentMatch.isConserved()){
                        // The outline uses the same rectangle as the fill, so conserved matches
                        // get a black border around their colour.
                        g.setColor(Color.BLACK); // need to have in order to draw rectangle around match
                        g.drawRect(zeroPosX + (int) (Math.abs(currentMatch.getPosition())/currentAlignedSequence.getZoomFactor()),
                                startPosY,
                                Math.max((int) (motifLength / currentAlignedSequence.getZoomFactor()), minimumMatchWidth), 
                                matchHeight);
                        g.setColor(currentMotif.getMotifColor()); // reset color of g so other matches are not affected
                    }
                }
            }
        }
    }
    
    /**
     * Uses a GroupLayout with no children and a default size of 400 by 300 that may stretch
     * without limit.
     */
    private void initComponents() {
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
     * Returns 0 for an empty array. Because the running maximum starts at 0, negative lengths
     * never win.
     */
    public int getMaxLength(int[] seqLengthArray){// returns maximum length 
        int maxLength = 0;
        for(int currentSpeciesLength : seqLengthArray){
            maxLength = (currentSpeciesLength > maxLength) ? currentSpeciesLength : maxLength;
        }
        return maxLength;
    }
    
    private void resizeUnalignedSpeciesPanel(){
        int[] seqLengthArray = currentAlignedSequence.getSeqLengthArray();
        int numSpecies = seqLengthArray.length;
        // Height is one buffer per species plus one, so 3 species give 14 * 4 = 56 pixels.
        int newHeight = UNALIGNED_VIEW_BUFFER + UNALIGNED_VIEW_BUFFER*numSpecies;
        int maxLength = getMaxLength(seqLengthArray);
        // Width comes from getSeqLengthArray, while each bar is drawn from getSequenceDataNoGaps.
        maxLength = (int) (maxLength / currentAlignedSequence.getZoomFactor());
        int titlesEndPos = UNALIGNED_VIEW_BUFFER + speciesTitlesWidth;
        // Width is 88 + the scaled maximum length + 14, so a longest sequence of 1000 at zoom 2
        // gives 602.
        int newWidth = titlesEndPos + UNALIGNED_VIEW_BUFFER + maxLength + UNALIGNED_VIEW_BUFFER;
        // Sets both the current size and the preferred size, so a layout manager that reads the
        // preferred size also sees the new extent.
        setSize(newWidth, newHeight);
        setPreferredSize(new Dimension(newWidth, newHeight));
    }
    
    private void drawSeparatorLine(Graphics g){
        //Drawing the Veritcal Seperator Line
        int titlesEndPos = UNALIGNED_VIEW_BUFFER + speciesTitlesWidth;
        // Draws a vertical line at x = 14 + 60 = 74 from the top to the last pixel row.
        g.drawLine(titlesEndPos, 0, UNALIGNED_VIEW_BUFFER + speciesTitlesWidth, getHeight() -1);
    }
    
    private void drawMotifs(Graphics g){
    }
    
    private void drawSpeciesNames(Graphics g){
        // These baselines start at twice the buffer, 28, so they sit lower than the per-row names
        // drawn by paintComponent.
        int currentYpos = UNALIGNED_VIEW_BUFFER * 2;
        int currentXpos = UNALIGNED_VIEW_BUFFER;
        String[] speciesNames = currentAlignedSequence.getSpeciesLabels();
        g.setColor(Color.BLACK);
        g.setFont(speciesFont);
        
        //Draw the species Names
        for(String currentSpeciesName : speciesNames){
            String speciesTitle = "";
            if(currentSpeciesName.length() >= maxSpeciesTitleChars){
                speciesTitle = currentSpeciesName.substring(0, maxSpeciesTitleChars);
            }else{
                speciesTitle = currentSpeciesName;
            }
            g.drawString(speciesTitle, currentXpos, currentYpos);
            currentYpos += UNALIGNED_VIEW_BUFFER;
        }
        
        //Drawing the Veritcal Seperator Line
        int titlesEndPos = UNALIGNED_VIEW_BUFFER + speciesTitlesWidth;
        // After the names, the same vertical line as in drawSeparatorLine is drawn at x = 74.
        g.drawLine(titlesEndPos, 0, UNALIGNED_VIEW_BUFFER + speciesTitlesWidth, getHeight() -1);
    }
    
    private void drawSpeciesLines(Graphics g){
        int titlesEndPos = UNALIGNED_VIEW_BUFFER + speciesTitlesWidth;
        int lineZeroPos = titlesEndPos + UNALIGNED_VIEW_BUFFER;
        int lineLength = 0;
        int currentYpos = UNALIGNED_VIEW_BUFFER;
        g.setColor(Color.BLUE);
        int[] seqLengthArray = currentAlignedSequence.getSeqLengthArray();
        for(int currentSpeciesLength : seqLengthArray){
            // Here bars use getSeqLengthArray lengths, and each rectangle's top sits at the row's
            // y instead of being centred with an offset.
            lineLength = (int) (currentSpeciesLength / currentAlignedSequence.getZoomFactor());
            g.fillRect(lineZeroPos, currentYpos, lineLength-1, speciesLineThickness); 
            currentYpos += UNALIGNED_VIEW_BUFFER;
        }
    }
}
