/*
 * Represents a DNA motif given as one or more IUPAC consensus strings, and tests whether a query
 * matches any of them on either strand within a number of allowed mismatched positions. Instances
 * come from the constructors or from makeIUPACMotifFromStringHashMap, which parses a key/value map
 * with parsers here and in Motif. The parseable-string getters write values back in the
 * comma-separated and decimal forms those parsers read. Matching runs from the instance isMatch
 * over each consensus string into the static isMatch, which compares base by base through
 * doBasesMatch.
 */
package twine;

import java.awt.Color;
import java.util.HashMap;

public class IUPACMotif extends Motif {
    private String[] motifSequences;
    private  int mismatchesAllowed = 0; // by default, no mismatches
    
    public IUPACMotif(String mName, String[] mSequences, Color mColor){
        // The motif length passed to Motif is the first sequence's length, so the array must hold
        // at least one entry. The other sequences are not checked against that length.
        super(IUPAC_TYPE, mName, mSequences[0].length(), mColor);
        this.motifSequences = mSequences;
    }
    
    public IUPACMotif(String mName, String[] mSequences, Color mColor, int mismatches){
        this(mName, mSequences, mColor);
         // Set after the delegating call, which leaves the default of 0 until this line overrides
         // it.
         mismatchesAllowed = mismatches;
    }
    
    /**
     * Make IUPACMotif from a map of motif field keys to their string values.
     * Returns null if the name or consensus sequences cannot be parsed.
     */
    public static IUPACMotif makeIUPACMotifFromStringHashMap(HashMap<String, String> iupacMotifStringHashMap){
        // Name and consensus are required, and the method returns null if either cannot be parsed.
        // Color falls back to black, and mismatches fall back to 0 through
        // parseMotifMismatchesString when the entry is missing or not numeric. Drift and the
        // conserved-only flag are applied after construction because no constructor takes them.
        String motifName = Motif.parseMotifNameString(iupacMotifStringHashMap.get("MOTIF_NAME"));
        if(motifName == null) {
            return null;
        }
        String[] motifSequences = IUPACMotif.parseMotifSequencesString(iupacMotifStringHashMap.get("MOTIF_CONSENSUS"));
        if((motifSequences == null) || (motifSequences.length < 1)){
            return null;
        }       
        Color motifColor = Motif.parseMotifColorString(iupacMotifStringHashMap.get("MOTIF_COLOR"));
        if(motifColor == null) { // If not stated or able to parse string, set as black
            motifColor = Color.BLACK;
        }      
        int motifMismatches = IUPACMotif.parseMotifMismatchesString(iupacMotifStringHashMap.get("MOTIF_MISMATCHES"));
        IUPACMotif returnIUPACMotif = new IUPACMotif(motifName, motifSequences, motifColor, motifMismatches);
        int motifDrift = Motif.parseMotifDriftString(iupacMotifStringHashMap.get("MOTIF_DRIFT"));
        boolean motifConsOnly = Motif.parseMotifConsOnlyString(iupacMotifStringHashMap.get("MOTIF_CONS_ONLY"));
        returnIUPACMotif.setDriftAllowed(motifDrift);
        returnIUPACMotif.setConsOnly(motifConsOnly);
        return returnIUPACMotif;     
    }
    
    /**
     * Joins the sequences with newlines: {ACGT, TTGA} becomes ACGT, a newline, then TTGA. A null
     * or empty array gives null rather than an empty string.
     */
    public static String sequenceArrayToMultiLineString(String[] sequences){
        if(sequences == null || sequences.length == 0) {
            return null;
        }
        String sequenceString = sequences[0];
        for(int i = 1; i < sequences.length; i++){
            sequenceString = sequenceString.concat("\n").concat(sequences[i]);
        } 
        return sequenceString;
    }
 
    public String[] getMotifSequences(){
        return motifSequences;
    }
    
    /**
     * Produces the comma-joined form that parseMotifSequencesString splits back apart, e.g. {ACGT,
     * RYNN} gives ACGT,RYNN. The last element is read unconditionally, so an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getMotifSequencesAsParseableString(){
        StringBuilder returnSB = new StringBuilder();
        for(int i = 0; i < motifSequences.length - 1; i++){
            returnSB.append(motifSequences[i]).append(",");
        }
        returnSB.append(motifSequences[motifSequences.length - 1]);
        return returnSB.toString();
    }
    
    public static String[] parseMotifSequencesString(String motifSequencesString){
        // Trailing empty entries are dropped: "ACGT,," gives {"ACGT"}. A missing string gives null.
        return motifSequencesString == null ? null : motifSequencesString.split(",");
    }
    
    public void setMotifSequences(String[] mSequences){
        this.motifSequences = mSequences;
    }
    
    /**
     * Return a string array from the string split on (white) spaces.
     * Will return null if the input string is null or empty
     * 
     * @param siteListString
     */
    public static String[] parseStringToSiteListArray(String siteListString){
        // A run of whitespace counts as one separator, so "a b  c" gives three entries. Leading
        // whitespace yields an empty first entry, because String.split keeps a leading empty
        // string.
        if (siteListString == null || siteListString.isEmpty()){
            return null;
        } else {
            String[] parsedString = siteListString.split("\\s+");
            return parsedString;
        }
    }
    
    public int isMatch(String querySeq){
        int isMatch = Match.NO_MATCH;
        // Sequences are tried in array order and the first forward or reverse hit wins. With no
        // hit the result is NO_MATCH, which is also the result when the array is empty.
        for (String motifSequence : motifSequences){
            isMatch = isMatch(motifSequence, querySeq, this.mismatchesAllowed);
            if (isMatch == Match.FORWARD_ORIENTATION || isMatch == Match.REVERSE_ORIENTATION){
                return isMatch;
            }
        }
        return isMatch;
    }
    
    // Test in the forward direction, then test in the reverse direction if no match
    public static int isMatch(String motifSequence, String querySeq, int mismatchesAllowed){
        // The exact, case-insensitive tests can succeed only when lengths are equal. After they
        // fail, unequal lengths end the search, because the scans below index both arrays by the
        // motif's length.
        if(motifSequence.equalsIgnoreCase(querySeq)){
            return Match.FORWARD_ORIENTATION;
        }
        if(revComp(motifSequence).equalsIgnoreCase(querySeq)){
            return Match.REVERSE_ORIENTATION;
        }
        if(motifSequence.length() != querySeq.length()){
            return Match.NO_MATCH;
        }
        int numMismatches = 0;
        char[] motifSeqArray = motifSequence.toCharArray();
        char[] querySeqArray = querySeq.toCharArray();
        // Test forward direction;
        for (int nucPos = 0; nucPos < motifSeqArray.length; nucPos++){
            // Counts mismatches with an early exit. Motif ACGT against ACCT differs only at index
            // 2: with 1 allowed the count stays at 1 and the result is FORWARD_ORIENTATION; with 0
            // allowed the count exceeds the limit and control moves to the reverse scan. A
            // degenerate motif base such as R accepts A, so ACGR matches ACGA with no mismatches.
            if(!doBasesMatch(motifSeqArray[nucPos], querySeqArray[nucPos], true)){
                if(++numMismatches > mismatchesAllowed){
                    break;
                }
            }
        }
        if (numMismatches <= mismatchesAllowed){
            return Match.FORWARD_ORIENTATION;
        } else {
            // Test reverse complement;
            numMismatches = 0;
            // The counter is reset, and the reverse complement of the motif, not of the query, is
            // compared against the unchanged query. Exceeding the limit here ends with NO_MATCH.
            motifSeqArray = revComp(motifSeqArray);
            for (int nucPos = 0; nucPos < motifSeqArray.length; nucPos++){
                if(!doBasesMatch(motifSeqArray[nucPos], querySeqArray[nucPos], true)){
                    if(++numMismatches > mismatchesAllowed){
                        return Match.NO_MATCH;
                    }
                }
            }
            return Match.REVERSE_ORIENTATION;
        } 
    }
    
    /**
     * Case is ignored, and equal characters always match. With degenerate set, only base1 is read
     * as an IUPAC code, and base2 must be a plain A, C, G or T inside its set. So
     * doBasesMatch('R','A') is true but doBasesMatch('A','R') is false. Unequal plain bases and
     * unlisted characters in base1 give false; with degenerate false, only equality counts.
     */
    public static boolean doBasesMatch(char base1, char base2, boolean degenerate){
        base1 = Character.toUpperCase(base1);
        base2 = Character.toUpperCase(base2);
        if (base1 == base2){
            return true;
        }
        if (degenerate){
            switch(base1){
                case 'A':
                    return false;
                case 'C':
                    return false;
                case 'G':
                    return false;
                case 'T':
                    return false;
                case 'R': // A or G
                    if(base2 == 'A' || base2 == 'G'){
                        return true;
                    } else {
                        return false;
                    }
                case 'Y': // C or T
                    if(base2 == 'C' || base2 == 'T'){
                        return true;
                    } else {
                        return false;
                    }
                case 'S': // C or G
                    if(base2 == 'C' || base2 == 'G'){
                        return true;
                    } else {
                        return false;
                    }
                case 'W': // A or T
                    if(base2 == 'A' || base2 == 'T'){
                        return true;
                    } else {
                        return false;
                    }
                case 'K': // G or T
                    if(base2 == 'T' || base2 == 'G'){
                        return true;
                    } else {
                        return false;
                    }
                case 'M': // A or C
                    if(base2 == 'A' || base2 == 'C'){
                        return true;
                    } else {
                        return false;
                    }
                case 'B': // C or G or T
                    if(base2 == 'C' || base2 == 'G' || base2 == 'T'){
                        return true;
                    } else {
                        return false;
                    }
                case 'D': // A or G or T
                    if(base2 == 'A' || base2 == 'G' || base2 == 'T'){
                        return true;
                    } else {
                        return false;
                    }
                case 'H':   // A or C or T
                    if(base2 == 'A' || base2 == 'C' || base2 == 'T'){
                        return true;
                    } else {
                        return false;
                    }
                case 'V': // A or C or G
                    if(base2 == 'A' || base2 == 'C' || base2 == 'G'){
                        return true;
                    } else {
                        return false;
                    }
                // N and X accept any of the four plain bases. A degenerate code in base2 matches
                // them only when the characters are equal, which the equality test above already
                // handled.
                case 'N': // Any nucleotide
                    if(base2 == 'A' || base2 == 'C' || base2 == 'G' || base2 == 'T'){
                        return true;
                    } else {
                        return false;
                    }
                case 'X': // Any nucleotide
                    if(base2 == 'A' || base2 == 'C' || base2 == 'G' || base2 == 'T'){
                        return true;
                    } else {
                        return false;
                    }
            }
        }
        return false;
    }
    
    public int getMismatchesAllowed(){
        return this.mismatchesAllowed;
    }
    
    /**
     * Written in the decimal form that parseMotifMismatchesString reads back.
     */
    public String getMotifMismatchesAsParseableString(){
        return Integer.toString(mismatchesAllowed);
    }
    
    public static int parseMotifMismatchesString(String mismatchesString){
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so a missing entry
            // also yields 0 with a message on standard error. Negative numbers are returned as
            // given.
            return Integer.parseInt(mismatchesString);
        } catch (NumberFormatException nfe) {
            System.err.println("Couldn't parse mismatches string, so set to 0:" + nfe.toString());
            return 0;
        }
    }
    
    public void setMismatchesAllowed(int mismatches){
        this.mismatchesAllowed = mismatches;
    }
    
}
