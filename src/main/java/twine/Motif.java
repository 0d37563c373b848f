package twine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Stores motifs (IUPAC and PWM) and their matches to aligned sequences
 */


public abstract class Motif {

    /**
     * New motifs start with conservedMatchesOnly false and drift 0.
     */
    public Motif (int mType, String mName, int mLength, java.awt.Color mColor) {
        motifType = mType;
        motifName = mName;
        motifColor = mColor;
        motifLength = mLength;
        alignedSequenceMatchMap = new HashMap<String, HashMap>(); // keys are sequence names, values are hashmaps. This second set of hashmaps keys species names and the values are a third level of hashmaps
                                                                  // the third level of hashmaps has keys that mark match position and values that contain a Match object
        isDisplayed = true; // motifs are displayed by default
    }

    public void setConsOnly (boolean consOnly) {conservedMatchesOnly = consOnly;}

    /**
     * Returns boolean of conserved matches only for motif
     * @return
     */
    public boolean getConsOnly () {
        return conservedMatchesOnly;
    }

    /**
     * For use in saving motif, converting boolean to string for writing to XML
     * @return
     */
    public String getMotifConsOnlyAsParseableString() {
        return Boolean.toString(conservedMatchesOnly);
    }

    /**
     * For use in loading motif, converting string to boolean
     * @param String for input of boolean value
     * @return boolean for conserved matches only setting
     */
    public static boolean parseMotifConsOnlyString (String consOnlyString) {
        // Only the exact lowercase "true" gives true. null, "TRUE" and anything else give false.
        if (Boolean.TRUE.toString().equals(consOnlyString)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public int getDriftAllowed() {
        return drift;
    }
    /**
     * For use in saving motif, converting int to string for writing to XML
     * @return
     */
    public String getMotifDriftAsParseableString () {
        return Integer.toString(drift);
    }

    /**
     * loads drift value from input string
     * @return drift value (int) or 0 if string can't be parsed, in which case it will print exception
     */
    public static int parseMotifDriftString (String driftValue) {
        // parseInt also throws NumberFormatException for null, so a missing value gives drift 0.
        try {
            return Integer.parseInt(driftValue);
        } catch (NumberFormatException nfe) {
            System.err.println("Couldn't parse drift string, so set to 0:" + nfe.toString());
            return 0;
        }
    }

    public void setDriftAllowed(int drift) {this.drift = drift;}

    /**
     * Returns setting for whether motif should be displayed.
     * @return
     */
    public boolean getIsDisplayed() {return isDisplayed;}

    /**
     * Converts isDisplayed to parseable String
     * @return
     */
    public String getMotifIsDisplayedAsParseableString() {
        return Boolean.toString(isDisplayed);
    }

    /**
     * instantiates boolean isDisplayed for motif from string with value
     * @param isDisplayedString
     * @return
     */
    public static boolean parseMotifIsDisplayedString(String isDisplayedString) {
        if (Boolean.TRUE.toString().equals(isDisplayedString)) {
            return true;
        }
        return false;
    }

    public int getMotifType() {
        return motifType;
    }

    /**
     * A map without MOTIF_TYPE yields UNKNOWN_TYPE.
     */
    public static int getMotifType (HashMap <String, String> motifElementMap) {
        int motifType = UNKNOWN_TYPE;
        if (motifElementMap.containsKey("MOTIF_TYPE")) {
                motifType = Motif.parseMotifTypeString(motifElementMap.get("MOTIF_TYPE"));
        }
        return motifType;
    }

    /**
     * For use in saving motif, getting motif type as a string and returning it 
     * @return String representation of motifType
     */
    public String getMotifTypeAsParseableString () {
            switch (this.motifType) {
                case IUPAC_TYPE:
                    return "IUPAC";
                case PWM_TYPE:
                    return "PWM";
                default:
                    return "UNKNOWN";
            }
        }

    /**
     * For use in load motif, parsing string and returnig motif type
     * @param String for motif type that will be parsed to get integer for motif type
     * @return motif type
     */
    public static int parseMotifTypeString(String motifTypeString) {
        int motifType = UNKNOWN_TYPE;
        // Matching is case-sensitive and unknown strings map to UNKNOWN_TYPE. A null string throws
        // NullPointerException in the switch.
        switch (motifTypeString) {
            case "IUPAC": motifType =  IUPAC_TYPE; break;
            case "PWM": motifType = PWM_TYPE; break;
            default: motifType = UNKNOWN_TYPE;
        }
        return motifType;
    }

    public String getMotifName() { return motifName; }
    public static String parseMotifNameString(String motifName) {
        if (motifName == null || motifName.isEmpty()) {
            return "NO_NAME";
        }
        return motifName;
    }

    public String getOldMotifName() { return oldMotifName; }

    protected void setMotifLength(int mLength) {
        motifLength = mLength;
    }
    public java.awt.Color getMotifColor() {return motifColor;}

    /**
     * For use in saving motif, getting motif color as a string and returning it
     * @return String of motif color as RGB value ("red, green, blue")
     */
    public String getMotifColorAsParseableString () {

        // Format is "r,g,b" without spaces, e.g. pure red gives "255,0,0". This is the form
        // parseMotifColorString reads back.
        StringBuilder returnSB = new StringBuilder();
        if(motifColor == null){
            return null;
        }
        returnSB.append(motifColor.getRed()).append(",").append(motifColor.getGreen()).append(",").append(motifColor.getBlue());
        return returnSB.toString();
    }

    /**
     * Parses a String of an RGB color into a Color Object for use in motif
     * @param String of motif color as RGB value ("red, green, blue") with each element separated by a comma
     * @return Color for motif, or null if the string can't be parsed
     */
    public static java.awt.Color parseMotifColorString(String colorString) {
        // parseInt does not trim, so "255, 0, 0" fails and returns null. Components outside 0..255
        // make the Color constructor throw IllegalArgumentException. A null string throws
        // NullPointerException.
        String[] colorElementStrings = colorString.split(",");
        int[] colorElements = new int[3];
        if(colorElementStrings.length != 3) {
            return null;
        }
        for(int i = 0;i < colorElements.length;i++){
            try{
                colorElements[i] = Integer.parseInt(colorElementStrings[i]);
            } catch (NumberFormatException nfe) {
                System.err.println("Couldn't parse color element:" + nfe);
                return null;
            }
        }
        return new java.awt.Color(colorElements[0], colorElements[1], colorElements[2]);
    }

    /**
     * Sets motif displayed setting.
     */
    public void setIsDisplayed (boolean isDisplayed) {this.isDisplayed = isDisplayed;}

    public void setMotifColor(java.awt.Color newColor) {
        motifColor = newColor;
    }

    /**
     * Changes the motif name. The old name is stored.
     * @param newMotifName - new name for motif
     */
    public void setMotifName(String newMotifName) {
        // Only the previous name is kept. A null current name throws NullPointerException here.
        oldMotifName = new String(motifName);
        motifName = newMotifName;
    }

    /**
     * Add the motif match data for a newly added sequence.
     * @param sequenceName - the name of the newly added sequence.
     * @param newMatches - HashMap containing match data for the new sequence
     */
    public void addAlignedSequenceMatches (String sequenceName, HashMap newMatches) {
        alignedSequenceMatchMap.put(sequenceName, newMatches);
    }

    /**
     * Remove the motif match data for a sequence that was deleted.
     * @param sequenceName - the name of the deleted sequence.
     */
    public void removeAlignedSequenceMatches (String sequenceName) {
        alignedSequenceMatchMap.remove(sequenceName);
    }

    public HashMap<String,HashMap> getMatches(String sequenceName) {
        return alignedSequenceMatchMap.get(sequenceName);
    }

    /**
     * gets species hash map from alignedSequenceMatchMap
     * @return species-specific HashMap from alignedSequenceMatchMap or null if there is none for the species
     */
    public HashMap<Integer,Match> getMatches(String sequenceName, String speciesName) {
        // Throws NullPointerException if the sequence has no match data. Returns null if the
        // species is absent.
        return getMatches(sequenceName).get(speciesName);
    }

    public int getPosition() {
        return motifPosition;
    }

    public void setPosition(int newPosition) {
        motifPosition = newPosition;
    }

    /**
     * Sets minimum percent of species with a match needed for a conserved motif. This should be set the same for all motifs.
     * @param newThreshold
     */
    public static void setConservedThreshold (int newThreshold) {
        // Values outside 0..100 are ignored. The static threshold applies to every motif.
        if (newThreshold >= 0 && newThreshold <= 100)
            conservedThreshold = newThreshold;
    }

    /**
     * Get threshold for minimum percent match needed for a conserved motif. This should be the same for all motifs.
     * @return
     */
    public static int getConservedThreshold() {
        return conservedThreshold;
    }

    /**
     * Finds the matches of each species in a newly added aligned sequence, stores them and updates conserved matches
     * @param newAlignedSequence
     */
    public void findMatches(AlignedSequence newAlignedSequence) {
        // Matches are found on each species' gap-free sequence, so Match positions are ungapped
        // indices. They must be stored before findConservedMatches runs, because it reads them
        // from alignedSequenceMatchMap.
        HashMap speciesHashMap = new HashMap();
        String[] speciesNames = newAlignedSequence.getSpeciesLabels();
        for (String currentSpecies : speciesNames) {
            speciesHashMap.put(currentSpecies, findSpeciesMatches(newAlignedSequence.getSequenceDataNoGaps(currentSpecies), newAlignedSequence.getSequenceName(), currentSpecies));
        }
        addAlignedSequenceMatches(newAlignedSequence.getSequenceName(), speciesHashMap);
        findConservedMatches(getDriftAllowed(), conservedThreshold, newAlignedSequence);
    }


    public HashMap findSpeciesMatches(String sequence, String sequenceName, String speciesName) {

        // map of matches that will be filled out and returned
        HashMap matchesHashMap = new HashMap();
        // PWM matches are labelled "PWM". IUPAC matches overwrite this with the motif sequence
        // that matched.
        String matchingMotifSequence = "PWM";

        // scan sequence and fill out HashMap with Match objects
        for (int nucPos = 0; nucPos < sequence.length(); nucPos++) {
            int matchValue = Match.NO_MATCH;
            // IUPAC_TYPE
            if (getMotifType() == IUPAC_TYPE) {
                // get motif sequences
                String[] motifSequences = ((IUPACMotif)this).getMotifSequences();

                // looping through all motif sequences
                for (int motifSequenceCounter = 0; motifSequenceCounter < motifSequences.length; motifSequenceCounter++) {

                    String currentMotifSequence = motifSequences[motifSequenceCounter];

                    // check to make sure alignedSequence is long enough to support a search
                    // note, length of alignedSequence minus gaps
                    if (nucPos <  sequence.length()- (currentMotifSequence.length() - 1)) {
                        // The first motif sequence that matches on either strand wins, and the
                        // rest are not tried at this position.
                        matchValue = IUPACMotif.isMatch(currentMotifSequence, sequence.substring(nucPos, nucPos + motifSequences[motifSequenceCounter].length()), ((IUPACMotif)this).getMismatchesAllowed());
                        if (matchValue == Match.FORWARD_ORIENTATION || matchValue == Match.REVERSE_ORIENTATION) {
                            matchingMotifSequence = currentMotifSequence;
                            break;
                        }
                    }
                }
            }
            // PWM_TYPE
            else if (getMotifType() == PWM_TYPE) {
                int pwmMotifLength = ((PWMMotif)this).getMotifLength();
                // check to make sure alignedSequence is long enough to support a search
                // note, length of alignedSequence minus gaps
                if (nucPos >= sequence.length()-(pwmMotifLength - 1)) {
                    continue;  // if true, forwards and revcomp loops won't work'
                }
                matchValue = ((PWMMotif)this).isMatch(sequence.substring(nucPos, nucPos + pwmMotifLength));
            }

            // add match for position to hash map
            if (matchValue != Match.NO_MATCH) {
                // Each position yields at most one match, so keys do not collide. Position 5
                // reverse gives -5; position 0 gives key 0 on either strand.
                matchesHashMap.put(nucPos * matchValue, new Match(sequenceName, speciesName, nucPos, matchValue, matchingMotifSequence));
            }
        }
        return matchesHashMap;
    }

    public static String revComp (String forwardSeq)
    {
        return new String(revComp(forwardSeq.toCharArray()));
    }

    /**
     * Generates the reverse complement of a sequence. Assumes IUPAC ambiguity codes
     * @param forSeq - char array of forward sequence
     * @return - revcomp sequence
     */
    public static char[] revComp (char[] forSeq) {
        // Reverses and complements: "ACGN" gives "NCGT". Lowercase input comes back uppercase.
        char[] revMotif = new char[forSeq.length];
        for (int i = 0;i<forSeq.length;i++) {
            revMotif[i] = comp(forSeq[forSeq.length - 1 - i]);
        }

        return revMotif;
    }

    public static char comp (char nucFor) {
        char nucRev;
        switch (nucFor) {
            case  'a': case 'A': nucRev = 'T'; break; // a|t
            case  'c': case 'C': nucRev = 'G'; break; // c|g
            case  'g': case 'G': nucRev = 'C'; break; // g|c
            case  't': case 'T': nucRev = 'A'; break; // t|a
            case  's': case 'S': nucRev = 'S'; break; // c|g
            case  'w': case 'W': nucRev = 'W'; break; // a|t
            case  'r': case 'R': nucRev = 'Y'; break; // a|g
            case  'y': case 'Y': nucRev = 'R'; break; // c|t
            case  'k': case 'K': nucRev = 'M'; break; // g|t
            case  'm': case 'M': nucRev = 'K'; break; // a|c
            case  'b': case 'B': nucRev = 'V'; break; // c|g|t
            case  'd': case 'D': nucRev = 'H'; break; // a|g|t
            case  'h': case 'H': nucRev = 'D'; break; // a|c|t
            case  'v': case 'V': nucRev = 'B'; break; // a|c|g
            case  'n': case 'N': nucRev = 'N'; break; // a|c|g|t
            // Characters outside the table, such as '-', pass through unchanged.
            default :
                nucRev = nucFor;
        }
        return nucRev;
    }
    public int [] getMatchLocations ( String sequenceName, String speciesName) {

        // Returned locations are the signed keys, negative for reverse matches, in HashMap
        // iteration order rather than sorted.
        HashMap speciesMatches = getMatches(sequenceName, speciesName);
        Set<Integer> speciesMatchKeys = speciesMatches.keySet();
        int[] speciesMatchLocations = new int[speciesMatchKeys.size()];

        Object[] speciesMatchObjects = speciesMatchKeys.toArray();
        for (int i = 0; i < speciesMatchObjects.length; i++) {
            speciesMatchLocations[i] = (Integer) speciesMatchObjects[i];
        }

        return (speciesMatchLocations);
    }

    /**
     * wrapper that takes drift value amd conserved percentage from variables and passes them into findConservedMatches method
     * @param currentAlignedSequence
     */
    public void updateConsMatches (AlignedSequence currentAlignedSequence) {
        findConservedMatches(this.drift, conservedThreshold, currentAlignedSequence);
    }

    /**
     * This method uses the motif's previously-identified matches for this sequence and calculates conserved matches. It does not create new Match objects. It alters the booleans that already exist in Match objects.
     * It also clears matches that are no longer conserved by resetting their booleans. The key used to store these Match objects in the cons matches HashMap is the position(int) * orientation(1 or -1). This identifies the unique position
     * and orientation of the conserved motifs.
     * @param currentAlignedSequence
     * @return
     */
    public HashMap findConservedMatches (int drift, int consPercent, AlignedSequence currentAlignedSequence) {

        // Flags conserved matches for one sequence and returns them keyed by position *
        // orientation. The species at label index 0 is the reference.
        HashMap conservedMatchesHashMap = new HashMap();
        HashMap currentAlignedSequenceMatchesMap = this.alignedSequenceMatchMap.get(currentAlignedSequence.getSequenceName());

        // if conservation changes, it may be that there are no longer any conserved matches. Here, use a method to set these all to false.
        setAlignedSequenceMatchesToUnconserved(currentAlignedSequenceMatchesMap);

        // Throws NullPointerException if findMatches has not stored data for this sequence.
        HashMap refSeqMatchesMap = (HashMap) currentAlignedSequenceMatchesMap.get(currentAlignedSequence.getSpeciesLabels()[0]);

        String[] speciesLabels = currentAlignedSequence.getSpeciesLabels();
        // Ungapped match positions are converted through each species' index before drift is
        // measured, so species are compared in one coordinate.
        int[] refSeqGapsConvIndex = currentAlignedSequence.getSeqGapsConvIndex(speciesLabels[0]);

        // 0 <= consPercent <= 100
        // loop through reference sequence matches
        for (Match currentRefSeqMatch : (Collection<Match>) refSeqMatchesMap.values() ) {

            // store all ortholog matches within drift
            LinkedList<Match> matchOrthologs = new LinkedList<Match>();  // for each reference sequence match

            // always have the reference species match as first ortholog
            matchOrthologs.add(currentRefSeqMatch);

            // start with species 1 to skip reference species
            for (int speciesID = 1; speciesID < speciesLabels.length; speciesID++) {

                // get all matches for this species
                Collection<Match> currentSpeciesMatches = ((HashMap) currentAlignedSequenceMatchesMap.get(speciesLabels[speciesID])).values();
                int[] currentSpeciesGapsConvIndex = currentAlignedSequence.getSeqGapsConvIndex(speciesLabels[speciesID]);

                // check each match for drift and add it if it's within drift
                for (Match currentSpeciesMatch : currentSpeciesMatches) {
                    // Orientation is not compared. With drift 2, converted positions 120 and 123
                    // are not orthologs; with drift 3 they are.
                    if (Math.abs(refSeqGapsConvIndex[currentRefSeqMatch.getPosition()] - currentSpeciesGapsConvIndex[currentSpeciesMatch.getPosition()]) <= drift) {
                        matchOrthologs.add(currentSpeciesMatch);
                    }
                }
            }

            // matchOrthologs holds the reference species match and all other species' matches within drift of it.
            // numSpecies = total number of species, including reference species
            // numSpeciesWithMatches = number of species, including reference species, with at least one match in matchOrthologs
            HashMap speciesWithoutMatches = new HashMap();

            // put all species into this hashmap
            for (String speciesLabel : speciesLabels)
                speciesWithoutMatches.put(speciesLabel, null);

            // remove all species that have matches
            for (Match currentMatch : matchOrthologs) {
                speciesWithoutMatches.remove(currentMatch.getSpeciesName());
            }

            int numSpecies = speciesLabels.length;
            // A species with several matches near the reference match counts once.
            int numSpeciesWithMatches = speciesLabels.length - speciesWithoutMatches.size();

            // put conserved (within drift) matches in conservedMatchesHashMap
            if ( (100 * numSpeciesWithMatches / numSpecies) >= consPercent) {
                for (Match currentMatch : matchOrthologs) {
                    currentMatch.setConserved(true);
                    // Matches from different species with the same signed position share a key, so
                    // the returned map keeps only the last one. Every match still gets its flag
                    // set.
                    conservedMatchesHashMap.put(currentMatch.getPosition() * currentMatch.getOrientation(), currentMatch);
                }
            }
        }

        return conservedMatchesHashMap;
    }

    private void setAlignedSequenceMatchesToUnconserved(HashMap currentAlignedSequenceMatchesMap) {

        for (Object speciesMatchesMap : currentAlignedSequenceMatchesMap.values())
            setSpeciesMatchesToUnconserved((HashMap) speciesMatchesMap);
    }

    private void setSpeciesMatchesToUnconserved(HashMap currentSpeciesMatchesMap) {

        for (Match currentMatch : (Collection<Match>) currentSpeciesMatchesMap.values()) {
            currentMatch.setConserved(false);
        }
    }

    /**
     * Slots are indexed by each motif's position. A motif whose position is not below the map size
     * gets no slot, and unclaimed slots stay null. A negative position throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String [] getMotifNamesInOrder(HashMap motifMap) {
        String[] orderedMotifNames = new String [motifMap.size()];
        LinkedList<String> unmappedMotifNames = new LinkedList<String>();

        Iterator motifIterator = motifMap.values().iterator();
        while (motifIterator.hasNext()) {
            Motif currentMotif = (Motif) motifIterator.next();

            if (currentMotif.getPosition() < orderedMotifNames.length)
                orderedMotifNames[currentMotif.getPosition()] = currentMotif.getMotifName();
            else
                unmappedMotifNames.add(currentMotif.getMotifName());
        }

        return orderedMotifNames;
    }

    public static final int UNKNOWN_TYPE = 0, IUPAC_TYPE = 1, PWM_TYPE = 2;  // motif types
    private int motifType;
    private String motifName;
    private String oldMotifName = "";
    private java.awt.Color motifColor;
    private int motifLength;
    int motifPosition;
    private boolean isDisplayed;
    private boolean conservedMatchesOnly = false;
    /**
     * Static and shared by all motifs. The default 100 requires a match in every species.
     */
    private static int conservedThreshold = 100;    // minimum percent of species with a match needed for conserved motif. This should be the same for all motifs.
    private int drift = 0;    // maximum evolutionary drift that is conserved for conserved motif
    private HashMap<String, HashMap> alignedSequenceMatchMap; // entries get set when sequences are added in GUI
}
