package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.HashMap;

import javax.swing.JPanel;

/**
 * One species of an alignment drawn as one row: the species name, its gapped row as a line at
 * the sequence's zoom (a thick line under columns holding bases, a thin one under gaps) and its
 * motif matches placed at their gapped columns. Matches on the forward strand are drawn above the
 * line, reverse ones below it, and conserved matches are outlined in black.
 *
 * All species panels of one alignment share the same line start, so a pixel x means the same
 * column in every row and in the selection layer over them.
 */
public class AlignedSpeciesViewPanel extends JPanel {

    private final int ALIGNED_VIEW_BUFFER = 14;
    /**
     * Fixed height of one species row.
     */
    private final int ROW_HEIGHT = 24;
    private int speciesTitleFontSize = 10;
    private int maxSpeciesTitleChars = 5;
    /**
     * Title column is sized for one character more than a title can hold: 10 * (5 + 1) = 60 px.
     */
    private int speciesTitlesWidth = speciesTitleFontSize * (maxSpeciesTitleChars + 1);
    private int speciesLineThickness = 4;
    private int gapLineThickness = 1;
    private Color speciesLineColor = Color.BLUE;
    private Color gapLineColor = Color.LIGHT_GRAY;
    private Color backgroundColor = Color.WHITE;
    private static int minimumMatchWidth = 3;
    private int matchHeight = 10;
    private Font speciesFont = new Font("Monospaced", Font.PLAIN, speciesTitleFontSize);

    private AlignedSequence currentAlignedSequence;
    private String speciesName;

    public AlignedSpeciesViewPanel(AlignedSequence seq, String speciesName) {
        currentAlignedSequence = seq;
        this.speciesName = speciesName;
        setBackground(backgroundColor);
        setAlignmentX(LEFT_ALIGNMENT);
    }

    public String getSpeciesName() {
        return speciesName;
    }

    /**
     * Returns where along the drawn gapped line a point lies, 0 at the line start and 100 at its
     * end; points outside the line are clamped.
     */
    public float getLineClickPercent(Point clickPoint) {
        int lineLength = getLineLength();
        if (lineLength <= 0) {
            return 0;
        }
        float clickPercent = 100f * (clickPoint.x - getLineZeroPos()) / lineLength;
        return Math.max(0f, Math.min(100f, clickPercent));
    }

    /**
     * Returns the gapped column under pixel x, clamped to 0..gapped row length (the length itself
     * is allowed, as an exclusive end). For example, x = 88 + 50 at zoom 2.0 gives column 100.
     */
    public int getGappedPosition(int x) {
        int gappedPos = (int) ((x - getLineZeroPos()) * getZoomFactor());
        return Math.max(0, Math.min(getGappedLength(), gappedPos));
    }

    /**
     * Computed from the current zoom every call, so a zoom change only needs a re-layout:
     * line start + line length + buffer wide, one row high.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(getLineZeroPos() + getLineLength() + ALIGNED_VIEW_BUFFER, ROW_HEIGHT);
    }

    /**
     * Rows keep their preferred size so a BoxLayout does not stretch them.
     */
    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawSpeciesName(g);
        drawSpeciesLine(g);
        drawSpeciesMatches(g);
    }

    /**
     * Lines and matches start here: 14 + 60 + 14 = 88 px from the left edge, as in the unaligned
     * species view.
     */
    private int getLineZeroPos() {
        return ALIGNED_VIEW_BUFFER + speciesTitlesWidth + ALIGNED_VIEW_BUFFER;
    }

    /**
     * Bases per pixel.
     */
    private float getZoomFactor() {
        return currentAlignedSequence.getZoomFactor();
    }

    private String getGappedSequence() {
        return currentAlignedSequence.getSequenceData(speciesName);
    }

    private int getGappedLength() {
        return getGappedSequence().length();
    }

    /**
     * Length of the whole gapped line in pixels; the cast truncates, so 1000 columns at zoom 3.0
     * give 333 px.
     */
    private int getLineLength() {
        return (int) (getGappedLength() / getZoomFactor());
    }

    /**
     * Pixel x of the left edge of a gapped column.
     */
    private int getColumnX(int gappedPos) {
        return getLineZeroPos() + (int) (gappedPos / getZoomFactor());
    }

    private void drawSpeciesName(Graphics g) {
        g.setColor(Color.BLACK);
        g.setFont(speciesFont);
        FontMetrics metrics = g.getFontMetrics();
        // Baseline that centres the text vertically in the row.
        int baseline = (ROW_HEIGHT - (metrics.getAscent() + metrics.getDescent())) / 2 + metrics.getAscent();
        String speciesTitle;
        if (speciesName.length() >= maxSpeciesTitleChars) {
            speciesTitle = speciesName.substring(0, maxSpeciesTitleChars);
        } else {
            speciesTitle = speciesName;
        }
        g.drawString(speciesTitle, ALIGNED_VIEW_BUFFER, baseline);
    }

    /**
     * A thin line runs under the whole gapped row, and each run of columns holding bases gets the
     * thick line, so gaps show as thin stretches. Every run is at least 1 px wide.
     */
    private void drawSpeciesLine(Graphics g) {
        String gappedSequence = getGappedSequence();
        int rowMiddle = ROW_HEIGHT / 2;
        int lineLength = getLineLength();

        g.setColor(gapLineColor);
        g.fillRect(getLineZeroPos(), rowMiddle - gapLineThickness / 2, Math.max(lineLength, 1), gapLineThickness);

        g.setColor(speciesLineColor);
        int lineTop = rowMiddle - speciesLineThickness / 2;
        int runStart = -1; // first column of the current run of bases, -1 inside a gap
        for (int column = 0; column <= gappedSequence.length(); column++) {
            boolean isBase = column < gappedSequence.length() && gappedSequence.charAt(column) != '-';
            if (isBase && runStart < 0) {
                runStart = column;
            } else if (!isBase && runStart >= 0) {
                int startX = getColumnX(runStart);
                int endX = getColumnX(column);
                g.fillRect(startX, lineTop, Math.max(endX - startX, 1), speciesLineThickness);
                runStart = -1;
            }
        }
    }

    /**
     * Draws the matches of every displayed motif in getMotifNamesInOrder order, so where matches
     * overlap the later motif covers the earlier one. A match's ungapped start and end are mapped
     * to gapped columns through getSeqGapsConvIndex; the box spans both columns inclusive, so it
     * stretches over gaps inside the match. Matches running past the index are skipped.
     */
    private void drawSpeciesMatches(Graphics g) {
        HashMap<String, Motif> motifMap = currentAlignedSequence.getMotifMap();
        String sequenceName = currentAlignedSequence.getSequenceName();
        int[] gapsConvIndex = currentAlignedSequence.getSeqGapsConvIndex(speciesName);
        float zoomFactor = getZoomFactor();
        int rowMiddle = ROW_HEIGHT / 2;

        for (String motifName : Motif.getMotifNamesInOrder(motifMap)) {
            Motif currentMotif = motifMap.get(motifName);
            if (!currentMotif.getIsDisplayed()) {
                continue;
            }
            HashMap<Integer, Match> matchMap = currentMotif.getMatches(sequenceName, speciesName);

            for (Match currentMatch : matchMap.values()) {
                if (currentMotif.getConsOnly() && !currentMatch.isConserved()) {
                    continue; // skips drawing of match if not conserved
                }

                int motifLength = 0;
                if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                    motifLength = currentMatch.getMatchingMotifSequence().length();
                } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                    motifLength = ((PWMMotif) currentMotif).getMotifLength();
                }
                int ungappedStart = Math.abs(currentMatch.getPosition());
                // Inclusive end; an unknown length covers the start base only.
                int ungappedEnd = ungappedStart + Math.max(motifLength, 1) - 1;
                if (ungappedEnd >= gapsConvIndex.length) {
                    continue; // runs past the gap index
                }
                int gappedStart = gapsConvIndex[ungappedStart];
                int gappedEnd = gapsConvIndex[ungappedEnd];

                int startX = getColumnX(gappedStart);
                int matchWidth = Math.max((int) ((gappedEnd - gappedStart + 1) / zoomFactor), minimumMatchWidth);
                int startY;
                if (currentMatch.getOrientation() > 0) {
                    startY = rowMiddle - matchHeight; //draw above line
                } else if (currentMatch.getOrientation() < 0) {
                    startY = rowMiddle; //draw below line
                } else {
                    startY = rowMiddle - matchHeight / 2; //undefined orientation: centred
                }

                g.setColor(currentMotif.getMotifColor());
                g.fillRect(startX, startY, matchWidth, matchHeight);
                // The outline goes on after the fill so it stays on top.
                if (currentMatch.isConserved()) {
                    g.setColor(Color.BLACK);
                    g.drawRect(startX, startY, matchWidth, matchHeight);
                }
            }
        }
    }
}
