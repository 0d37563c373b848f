package twine;

import java.util.HashMap;

/**
 * One motif of a motif library, kept as keyed strings so it can be written to and read from a
 * single line of text: MOTIF_NAME, MOTIF_TYPE, MOTIF_COLOR, MOTIF_DRIFT and MOTIF_CONS_ONLY, plus
 * MOTIF_CONSENSUS and MOTIF_MISMATCHES for an IUPAC motif or MOTIF_MATRIX and MOTIF_THRESHOLD for
 * a PWM motif, each in the form the matching parse...String method reads.
 */
public class MotifLibraryEntry extends HashMap<String, String> {

    /**
     * Separates the key=value pairs of a line; a tab, since colors, consensus lists and matrices
     * hold commas.
     */
    private static final String PAIR_SEPARATOR = "\t";

    /**
     * Fills the entry from the motif's get...AsParseableString methods.
     */
    public MotifLibraryEntry(Motif motif) {
        put("MOTIF_NAME", motif.getMotifName());
        put("MOTIF_TYPE", motif.getMotifTypeAsParseableString());
        put("MOTIF_COLOR", motif.getMotifColorAsParseableString());
        put("MOTIF_DRIFT", motif.getMotifDriftAsParseableString());
        put("MOTIF_CONS_ONLY", motif.getMotifConsOnlyAsParseableString());
        if (motif.getMotifType() == Motif.IUPAC_TYPE) {
            put("MOTIF_CONSENSUS", ((IUPACMotif) motif).getMotifSequencesAsParseableString());
            put("MOTIF_MISMATCHES", ((IUPACMotif) motif).getMotifMismatchesAsParseableString());
        } else if (motif.getMotifType() == Motif.PWM_TYPE) {
            put("MOTIF_MATRIX", ((PWMMotif) motif).getMotifMatrixAsParseableString());
            put("MOTIF_THRESHOLD", ((PWMMotif) motif).getMotifThresholdAsParseableString());
        }
    }

    /**
     * Reads an entry back from a line made by getEntryAsParseableString. Each pair is split at its
     * first '=', so a value may hold '='. A pair without a key is skipped, so a line that does not
     * parse gives an empty entry.
     */
    public MotifLibraryEntry(String line) {
        for (String pair : line.split(PAIR_SEPARATOR)) {
            int separatorIndex = pair.indexOf('=');
            if (separatorIndex > 0) {
                put(pair.substring(0, separatorIndex), pair.substring(separatorIndex + 1));
            }
        }
    }

    /**
     * The entry as one line of key=value pairs separated by tabs.
     */
    public String getEntryAsParseableString() {
        StringBuilder lineSB = new StringBuilder();
        for (String key : keySet()) {
            if (lineSB.length() > 0) {
                lineSB.append(PAIR_SEPARATOR);
            }
            lineSB.append(key).append('=').append(get(key));
        }
        return lineSB.toString();
    }

    public String getMotifName() {
        return get("MOTIF_NAME");
    }
}
