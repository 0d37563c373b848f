/*
 * Holds one motif hit in one species of one aligned sequence: its start position in the gap-free
 * sequence, its orientation and the motif string that matched. It also carries a conserved flag,
 * which Motif.findConservedMatches clears and sets. Motif stores each Match keyed by position
 * times orientation, so a reverse hit at 12 is keyed -12.
 */
package twine;

/**
 * Stores individual motif matches
 */

public class Match {

    public Match(String seqName, String specName, int pos, int orient, String matchingMotifSeq) {
        sequenceName = seqName;
        speciesName = specName;
        position = pos;
        orientation = orient;
        matchingMotifSequence = matchingMotifSeq;
    }


    public Match(String seqName, String specName, int pos, int orient, String matchingMotifSeq, int percent) {
        this(seqName, specName, pos, orient, matchingMotifSeq);
        consPercent = percent;
    }

    public boolean isConserved() {return this.isConserved;}

    public void setConserved(boolean isConserved) {this.isConserved = isConserved;}

    public void setConsPercent (int percent) {consPercent = percent;}

    public int getPosition() {return position;}

    public int getOrientation() {return orientation;}

    public String getSpeciesName() {return speciesName;} 

    public String getMatchingMotifSequence () {return matchingMotifSequence;}

    /**
     * Orientation is +1 or -1, so multiplying a position by it gives the signed map key;
     * Motif.findSpeciesMatches stores no Match whose value is NO_MATCH.
     */
    public static final int FORWARD_ORIENTATION = 1;
    public static final int REVERSE_ORIENTATION = -1;
    public static final int NO_MATCH = 0;

    private String sequenceName;
    private String speciesName;
    private int position;
    private int orientation;

    /**
     * findConservedMatches clears this flag for every match of a sequence before setting the
     * conserved ones again, so it reflects only the latest run.
     */
    private boolean isConserved = false;
    private String matchingMotifSequence = "";

    private int consPercent;
    }
