package twine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One multiple-species alignment: the gapped row of every species, conversions between gapped
 * (column) and ungapped (base) positions, and the conservation of each reference base.
 *
 * "Ungapped" positions count bases only ('-' is a gap and is skipped), "gapped" positions are
 * column indices in a row. The species with label 0 is the reference. Rows never change after
 * construction, so derived data (ungapped rows, gap indexes, conservation) is computed once.
 */
public class AlignedSequence {

    private String sequenceName = "";
    // Species labels and their gapped rows, in file order
    private String[] speciesLabels = new String[0];
    private String[] gappedRows = new String[0];
    // Derived from gappedRows: the rows without '-', and for each base its column
    private String[] ungappedRows = new String[0];
    private int[][] gapsConvIndexes = new int[0][];
    // Label -> index into the arrays above. A repeated label finds its first species.
    private HashMap<String, Integer> speciesIndexMap = new HashMap<String, Integer>();

    /**
     * The program's one motif map, shared by reference with Twine and every other sequence.
     */
    private HashMap<String, Motif> motifMap;

    // Computed on first use, see getFullConsPercentArray
    private int[] fullConsPercentArray = null;

    private int blurFactor = 0;
    private float zoomFactor = 1.0f;    // bases per pixel
    private boolean selected = false;

    /**
     * Makes an empty alignment with no species. The map is kept as given, even null.
     */
    public AlignedSequence(HashMap<String, Motif> motifMap) {
        this.motifMap = motifMap;
    }

    /**
     * Reads an alignment from a FASTA file. The name is the file name without its last extension,
     * so "Phox2b.fas" gives "Phox2b". If the file can't be read the error is printed and the
     * alignment stays empty.
     */
    public AlignedSequence(File fastaFile, HashMap<String, Motif> motifMap) {
        this.motifMap = motifMap;
        String fileName = fastaFile.getName();
        int dotIndex = fileName.lastIndexOf('.');
        // A name that is only an extension (".fas") is kept whole rather than becoming empty
        if (dotIndex > 0) {
            sequenceName = fileName.substring(0, dotIndex);
        } else {
            sequenceName = fileName;
        }

        try {
            parseFasta(new String(Files.readAllBytes(fastaFile.toPath())).split("\r\n|\r|\n"));
        } catch (IOException ex) {
            System.err.println("Couldn't read FASTA file " + fastaFile + ": " + ex);
        }
    }

    /**
     * Reads an alignment from FASTA text, as kept by TwineAnalysis.
     */
    public AlignedSequence(String name, String fastaText, HashMap<String, Motif> motifMap) {
        this.motifMap = motifMap;
        sequenceName = name;
        if (fastaText != null) {
            parseFasta(fastaText.split("\r\n|\r|\n"));
        }
    }

    /**
     * A line starting with '>' starts a species whose label is the rest of the line. The
     * following lines, trimmed, are joined into its gapped row. Blank lines and lines before the
     * first '>' are ignored.
     */
    private void parseFasta(String[] lines) {
        ArrayList<String> labelList = new ArrayList<String>();
        ArrayList<StringBuilder> rowList = new ArrayList<StringBuilder>();
        StringBuilder currentRow = null;

        for (String line : lines) {
            if (line.startsWith(">")) {
                currentRow = new StringBuilder();
                labelList.add(line.substring(1));
                rowList.add(currentRow);
            } else if (currentRow != null) {
                currentRow.append(line.trim());
            }
        }

        int numSpecies = labelList.size();
        speciesLabels = new String[numSpecies];
        gappedRows = new String[numSpecies];
        ungappedRows = new String[numSpecies];
        gapsConvIndexes = new int[numSpecies][];
        speciesIndexMap = new HashMap<String, Integer>();

        for (int speciesID = 0; speciesID < numSpecies; speciesID++) {
            speciesLabels[speciesID] = labelList.get(speciesID);
            gappedRows[speciesID] = rowList.get(speciesID).toString();
            if (!speciesIndexMap.containsKey(speciesLabels[speciesID])) {
                speciesIndexMap.put(speciesLabels[speciesID], speciesID);
            }

            // Build the ungapped row and the column of each of its bases in one pass
            String gappedRow = gappedRows[speciesID];
            StringBuilder ungappedRow = new StringBuilder(gappedRow.length());
            int[] convIndex = new int[gappedRow.length()];
            for (int column = 0; column < gappedRow.length(); column++) {
                char letter = gappedRow.charAt(column);
                if (letter != '-') {
                    convIndex[ungappedRow.length()] = column;
                    ungappedRow.append(letter);
                }
            }
            ungappedRows[speciesID] = ungappedRow.toString();
            int[] trimmedConvIndex = new int[ungappedRow.length()];
            System.arraycopy(convIndex, 0, trimmedConvIndex, 0, trimmedConvIndex.length);
            gapsConvIndexes[speciesID] = trimmedConvIndex;
        }
    }

    /**
     * @return the species index of a label, or -1 if the label is unknown
     */
    private int getSpeciesIndex(String species) {
        Integer speciesID = speciesIndexMap.get(species);
        if (speciesID == null) {
            return -1;
        }
        return speciesID;
    }

    /**
     * The gapped row of a species, or "" for an unknown species, for the position conversions.
     */
    private String getGappedRow(String species) {
        int speciesID = getSpeciesIndex(species);
        return (speciesID < 0) ? "" : gappedRows[speciesID];
    }

    /**
     * Returns the shared motif map itself (not a copy), so motifs deleted or renamed elsewhere
     * vanish here too. May be null for an empty alignment made with null.
     */
    public HashMap<String, Motif> getMotifMap() {
        return motifMap;
    }

    /**
     * Puts the motif into the shared map under its name.
     */
    public void addMotif(Motif motif) {
        motifMap.put(motif.getMotifName(), motif);
    }

    public String getSequenceName() {
        return sequenceName;
    }

    /**
     * @return the species labels in file order (a new array); empty for an empty alignment
     */
    public String[] getSpeciesLabels() {
        return speciesLabels.clone();
    }

    /**
     * @return the label of the reference species (label 0), or null if there are no species
     */
    public String getRefSpeciesLabel() {
        if (speciesLabels.length == 0) {
            return null;
        }
        return speciesLabels[0];
    }

    /**
     * @return the gapped row of a species, or null for an unknown species
     */
    public String getSequenceData(String species) {
        int speciesID = getSpeciesIndex(species);
        return (speciesID < 0) ? null : gappedRows[speciesID];
    }

    /**
     * @return the gapped rows in label order (a new array)
     */
    public String[] getSequenceDataAsArray() {
        return gappedRows.clone();
    }

    /**
     * @return the row of a species without gaps, or null for an unknown species
     */
    public String getSequenceDataNoGaps(String species) {
        int speciesID = getSpeciesIndex(species);
        return (speciesID < 0) ? null : ungappedRows[speciesID];
    }

    /**
     * @return the ungapped length of every species, in label order
     */
    public int[] getSeqLengthArray() {
        int[] seqLengthArray = new int[ungappedRows.length];
        for (int speciesID = 0; speciesID < ungappedRows.length; speciesID++) {
            seqLengthArray[speciesID] = ungappedRows[speciesID].length();
        }
        return seqLengthArray;
    }

    /**
     * @return the length of the longest gapped (or ungapped) row, 0 if there are no species
     */
    public int getLongestSpeciesLength(boolean gapped) {
        String[] rows = gapped ? gappedRows : ungappedRows;
        int longest = 0;
        for (String row : rows) {
            longest = Math.max(longest, row.length());
        }
        return longest;
    }

    /**
     * Maps ungapped positions to columns: entry i is the column of base i, so "A-CG" gives
     * [0, 2, 3]. The array is shared and must not be changed. An unknown species gives an empty
     * array.
     */
    public int[] getSeqGapsConvIndex(String species) {
        int speciesID = getSpeciesIndex(species);
        if (speciesID < 0) {
            return new int[0];
        }
        return gapsConvIndexes[speciesID];
    }

    /**
     * @return the column of base ungappedPos. The position is clamped to the bases of the row, and
     * a row without bases gives 0.
     */
    public int getGappedPosition(String species, int ungappedPos) {
        int[] convIndex = getSeqGapsConvIndex(species);
        if (convIndex.length == 0) {
            return 0;
        }
        ungappedPos = Math.max(0, Math.min(ungappedPos, convIndex.length - 1));
        return convIndex[ungappedPos];
    }

    /**
     * @return the number of bases before column gappedPos. The column is clamped to the row, and
     * the result is kept inside the ungapped row (trailing gaps give the last base). An empty row
     * gives 0.
     */
    public int getUngappedPosition(String species, int gappedPos) {
        String gappedRow = getGappedRow(species);
        if (gappedRow.length() == 0) {
            return 0;
        }
        gappedPos = Math.max(0, Math.min(gappedPos, gappedRow.length() - 1));
        int basesBefore = 0;
        for (int column = 0; column < gappedPos; column++) {
            if (gappedRow.charAt(column) != '-') {
                basesBefore++;
            }
        }
        int numBases = getSeqGapsConvIndex(species).length;
        return Math.max(0, Math.min(basesBefore, numBases - 1));
    }

    /**
     * @param lineClickPercent 0 to 100 along the gapped row
     * @return the column at that fraction of the gapped row, kept inside the row; 0 for an empty
     * row. For a row 200 columns long, 25% gives column 50 and 100% the last column 199.
     */
    public int getGappedPosition(String species, float lineClickPercent) {
        int gappedLength = getGappedRow(species).length();
        if (gappedLength == 0) {
            return 0;
        }
        int gappedPos = (int) (lineClickPercent * gappedLength / 100f);
        return Math.max(0, Math.min(gappedPos, gappedLength - 1));
    }

    /**
     * Cuts length letters from the gapped or ungapped row of a species, starting at start. The
     * piece is cut at the row's end, so a start past the end gives "". A negative start counts as
     * 0. Match.REVERSE_ORIENTATION gives the reverse complement (uppercase, see Motif.revComp).
     */
    public String getSubsequence(String species, int start, int length, boolean gapped, int orientation) {
        int speciesID = getSpeciesIndex(species);
        if (speciesID < 0 || length <= 0) {
            return "";
        }
        String row = gapped ? gappedRows[speciesID] : ungappedRows[speciesID];
        start = Math.max(0, start);
        if (start >= row.length()) {
            return "";
        }
        int end = Math.min(start + length, row.length());
        String subsequence = row.substring(start, end);
        if (orientation == Match.REVERSE_ORIENTATION) {
            subsequence = Motif.revComp(subsequence);
        }
        return subsequence;
    }

    /**
     * One value per reference base: the percent (0 to 100, rounded down) of species whose letter
     * in that base's column equals the reference letter, ignoring case and counting the reference
     * itself. A row too short to reach the column counts as not equal. For the columns "A", "a",
     * "-" of three species the value is 100 * 2 / 3 = 66. Computed once and kept; the array is
     * shared and must not be changed.
     */
    public int[] getFullConsPercentArray() {
        if (fullConsPercentArray != null) {
            return fullConsPercentArray;
        }
        if (gappedRows.length == 0) {
            fullConsPercentArray = new int[0];
            return fullConsPercentArray;
        }

        String refRow = gappedRows[0];
        int[] refConvIndex = gapsConvIndexes[0];
        int numSpecies = gappedRows.length;
        int[] consArray = new int[refConvIndex.length];

        for (int basePos = 0; basePos < refConvIndex.length; basePos++) {
            int column = refConvIndex[basePos];
            char refLetter = Character.toUpperCase(refRow.charAt(column));
            int numEqual = 0;
            for (String row : gappedRows) {
                if (column < row.length() && Character.toUpperCase(row.charAt(column)) == refLetter) {
                    numEqual++;
                }
            }
            consArray[basePos] = 100 * numEqual / numSpecies;
        }
        fullConsPercentArray = consArray;
        return fullConsPercentArray;
    }

    /**
     * The conservation array smoothed and scaled for drawing, one value per pixel.
     *
     * First every base is averaged with the bases up to blur on each side (fewer at the ends).
     * Then pixel p averages the smoothed bases from (int) (p * zoom) up to, but not including,
     * max(start + 1, (int) ((p + 1) * zoom)), so a zoom below 1 repeats a base over several
     * pixels. Averages are integer and rounded down. The number of pixels is the ceiling of
     * n / zoom, written as SequenceOverviewPanel.getLineLength writes it.
     * For example [100, 50, 0, 0] with blur 0 and zoom 2 gives [75, 0]; with blur 1 the smoothed
     * array is [75, 50, 16, 0] and zoom 2 gives [62, 8].
     *
     * @param blur bases on each side to average over
     * @param zoom bases per pixel
     */
    public int[] getConsPercentArray(int blur, float zoom) {
        int[] fullArray = getFullConsPercentArray();
        int n = fullArray.length;

        // average over +/- blur bases
        int[] blurredArray = new int[n];
        for (int basePos = 0; basePos < n; basePos++) {
            int from = Math.max(0, basePos - blur);
            int to = Math.min(n - 1, basePos + blur);
            int sum = 0;
            for (int i = from; i <= to; i++) {
                sum += fullArray[i];
            }
            blurredArray[basePos] = sum / (to - from + 1);
        }

        // average over zoom bases per pixel
        int numPixels;
        if (n % zoom == 0) {
            numPixels = (int) (n / zoom);
        } else {
            numPixels = (int) (n / zoom) + 1;
        }
        int[] pixelArray = new int[numPixels];
        for (int pixel = 0; pixel < numPixels; pixel++) {
            // float rounding could put the last start on n, so it is kept on a base
            int start = Math.min((int) (pixel * zoom), n - 1);
            int end = Math.min(Math.max(start + 1, (int) ((pixel + 1) * zoom)), n);
            int sum = 0;
            for (int i = start; i < end; i++) {
                sum += blurredArray[i];
            }
            pixelArray[pixel] = sum / (end - start);
        }
        return pixelArray;
    }

    /**
     * @return the conservation array at the current blur and one base per pixel
     */
    public int[] getConsPercentArray() {
        return getConsPercentArray(blurFactor, 1f);
    }

    public int getBlurFactor() {
        return blurFactor;
    }

    public void setBlurFactor(int blurFactor) {
        this.blurFactor = blurFactor;
    }

    /**
     * @return bases per pixel
     */
    public float getZoomFactor() {
        return zoomFactor;
    }

    public void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Describes the matches of displayed motifs, in one species of this alignment, whose span
     * covers the ungapped position pos. A match spans from its position over the matched motif
     * sequence (IUPAC) or the matrix length (PWM). Each match gives one String of the asked fields'
     * values joined by single spaces: "motifName", "position", and "orientation" as "+" or "-".
     * Other fields (e.g. "score") are left out. For fields {"motifName", "position", "score"} a
     * forward match of motif "E-box" at 12 gives "E-box 12".
     */
    public String[] findMatchesAtPosition(int pos, String species, String[] fields) {
        ArrayList<String> matchInfoList = new ArrayList<String>();

        for (Motif currentMotif : motifMap.values()) {
            if (!currentMotif.getIsDisplayed()) {
                continue;
            }
            HashMap<Integer, Match> speciesMatches = currentMotif.getMatches(sequenceName, species);

            for (Match currentMatch : speciesMatches.values()) {
                int matchStart = currentMatch.getPosition();
                int matchLength = 0;
                if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                    matchLength = currentMatch.getMatchingMotifSequence().length();
                } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                    matchLength = ((PWMMotif) currentMotif).getMotifLength();
                }
                if (pos < matchStart || pos >= matchStart + matchLength) {
                    continue;
                }

                StringBuilder matchInfo = new StringBuilder();
                boolean firstValue = true;
                for (String field : fields) {
                    String value;
                    if ("motifName".equals(field)) {
                        value = currentMotif.getMotifName();
                    } else if ("position".equals(field)) {
                        value = Integer.toString(matchStart);
                    } else if ("orientation".equals(field)) {
                        value = (currentMatch.getOrientation() == Match.FORWARD_ORIENTATION) ? "+" : "-";
                    } else {
                        continue;   // a field a Match can't answer
                    }
                    if (!firstValue) {
                        matchInfo.append(" ");
                    }
                    matchInfo.append(value);
                    firstValue = false;
                }
                matchInfoList.add(matchInfo.toString());
            }
        }
        return matchInfoList.toArray(new String[matchInfoList.size()]);
    }

    /**
     * @return every species as ">label" and its gapped row on the next line, each line ending in
     * a newline; "" for an empty alignment
     */
    public String getAlignedSequenceAsFasta() {
        StringBuilder fastaBuilder = new StringBuilder();
        for (int speciesID = 0; speciesID < speciesLabels.length; speciesID++) {
            fastaBuilder.append(">").append(speciesLabels[speciesID]).append("\n");
            fastaBuilder.append(gappedRows[speciesID]).append("\n");
        }
        return fastaBuilder.toString();
    }
}
