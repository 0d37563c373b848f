package twine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * One motif of a motif library, kept as keyed strings so it can be written to and read from a
 * single line of text.
 *
 * The keys are MOTIF_NAME, MOTIF_TYPE, MOTIF_COLOR, MOTIF_DRIFT and MOTIF_CONS_ONLY, plus
 * MOTIF_CONSENSUS and MOTIF_MISMATCHES for an IUPAC motif or MOTIF_MATRIX and MOTIF_THRESHOLD
 * for a PWM motif. Every value is in the form the matching Motif.parse...String method reads.
 *
 * The line form is key=value pairs separated by a tab, e.g.
 * "MOTIF_NAME=TATA\tMOTIF_TYPE=IUPAC\tMOTIF_COLOR=255,0,0\t...". A tab is used because
 * colors, consensus lists and matrices all hold commas.
 */
public class MotifLibraryEntry extends HashMap<String, String> {

    /** Separates the key=value pairs of one line. */
    private static final String PAIR_SEPARATOR = "\t";

    /** Separates a key from its value; a value may hold more of these, a key may not. */
    private static final char KEY_VALUE_SEPARATOR = '=';

    /**
     * The order keys are written in, so a motif always gives the same line. Keys not listed here
     * (none are made by this class) are written after these, sorted.
     */
    private static final List<String> KEY_ORDER = Arrays.asList(
            "MOTIF_NAME",
            "MOTIF_TYPE",
            "MOTIF_COLOR",
            "MOTIF_DRIFT",
            "MOTIF_CONS_ONLY",
            "MOTIF_CONSENSUS",
            "MOTIF_MISMATCHES",
            "MOTIF_MATRIX",
            "MOTIF_THRESHOLD");

    /**
     * Fills the entry from the motif's get...AsParseableString methods. The consensus and
     * mismatches are added for an IUPACMotif, the matrix and threshold for a PWMMotif. A value
     * the motif gives as null (a motif without a color) is left out rather than stored as null,
     * so the entry equals the one read back from its line. A null motif gives an empty entry.
     */
    public MotifLibraryEntry(Motif motif) {
        super();
        if (motif == null) {
            return;
        }
        putIfNotNull("MOTIF_NAME", motif.getMotifName());
        putIfNotNull("MOTIF_TYPE", motif.getMotifTypeAsParseableString());
        putIfNotNull("MOTIF_COLOR", motif.getMotifColorAsParseableString());
        putIfNotNull("MOTIF_DRIFT", motif.getMotifDriftAsParseableString());
        putIfNotNull("MOTIF_CONS_ONLY", motif.getMotifConsOnlyAsParseableString());

        if (motif instanceof IUPACMotif) {
            IUPACMotif iupacMotif = (IUPACMotif) motif;
            putIfNotNull("MOTIF_CONSENSUS", iupacMotif.getMotifSequencesAsParseableString());
            putIfNotNull("MOTIF_MISMATCHES", iupacMotif.getMotifMismatchesAsParseableString());
        } else if (motif instanceof PWMMotif) {
            PWMMotif pwmMotif = (PWMMotif) motif;
            putIfNotNull("MOTIF_MATRIX", pwmMotif.getMotifMatrixAsParseableString());
            putIfNotNull("MOTIF_THRESHOLD", pwmMotif.getMotifThresholdAsParseableString());
        }
    }

    /**
     * Reads an entry back from a line made by getEntryAsParseableString. The line is split at
     * tabs and each piece at its first '=', so values may hold '=' themselves. A piece without
     * '=' (or with nothing before it) is skipped, so a line that does not parse, such as a blank
     * one, gives an empty entry. A key given twice keeps its last value. A null line gives an
     * empty entry.
     */
    public MotifLibraryEntry(String line) {
        super();
        if (line == null) {
            return;
        }
        for (String pair : line.split(PAIR_SEPARATOR)) {
            int separatorIndex = pair.indexOf(KEY_VALUE_SEPARATOR);
            if (separatorIndex <= 0) {
                continue;
            }
            put(pair.substring(0, separatorIndex), pair.substring(separatorIndex + 1));
        }
    }

    /**
     * Writes the entry as one line (no line break at its end): key=value pairs separated by a
     * tab, known keys first in a fixed order. Null values are left out. A tab, carriage return
     * or line feed inside a key or value would break the one-line form, so each is written as a
     * space; motif names, types and the parseable motif strings never hold them.
     */
    public String getEntryAsParseableString() {
        List<String> keys = new ArrayList<String>();
        for (String key : KEY_ORDER) {
            if (containsKey(key)) {
                keys.add(key);
            }
        }
        List<String> otherKeys = new ArrayList<String>();
        for (String key : keySet()) {
            if (key != null && !KEY_ORDER.contains(key)) {
                otherKeys.add(key);
            }
        }
        Collections.sort(otherKeys);
        keys.addAll(otherKeys);

        StringBuilder lineSB = new StringBuilder();
        for (String key : keys) {
            String value = get(key);
            if (value == null) {
                continue;
            }
            if (lineSB.length() > 0) {
                lineSB.append(PAIR_SEPARATOR);
            }
            lineSB.append(toOneLine(key)).append(KEY_VALUE_SEPARATOR).append(toOneLine(value));
        }
        return lineSB.toString();
    }

    /**
     * Returns the MOTIF_NAME value, or null if the entry has none.
     */
    public String getMotifName() {
        return get("MOTIF_NAME");
    }

    private void putIfNotNull(String key, String value) {
        if (value != null) {
            put(key, value);
        }
    }

    private static String toOneLine(String text) {
        return text.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
    }
}
