package twine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Container class to hold the important stuff that needs to be kept from a Twine Analysis.
 * It stores information and allows it to be extracted again.
 */
public class TwineAnalysis {

    /**
     * The HashMap that links the name of a single Fasta Alignment (Eg. Phox2b) with the String that contains the whole alignment.
     */
    HashMap<String, String> alignmentMap;
    /**
     * The HashMap that links the motif name with the MotifLibraryEntry.
     */
    HashMap<String, MotifLibraryEntry> motifLibraryEntryMap;
    /**
     * The tag that signals the start of motifs.
     */
    public static final String MOTIFS_START_TAG = "MOTIFS_START";
    /**
     * The tag that signals the end of the motif library entries
     */
    public static final String MOTIFS_END_TAG = "MOTIFS_END";
    /**
     * The tag that signals the start of the FASTA alignment
     */
    public static final String FASTA_START_TAG = "FASTA_START";
    /**
     * The tag that signals the alignment name.
     */
    public static final String ALIGNMENT_NAME_TAG = "ALIGNMENT_NAME:";
    /**
     * The tag that signals the end of the fasta alignment.
     */
    public static final String FASTA_END_TAG = "FASTA_END";
    /**
     * The file extension for Twine Analyses
     */
    public static final String TWINE_ANALYSIS_EXTENSION = "twi";
    /**
     * The FileNameExtensionFilter for selecting and displaying Twine Analyses
     */
    public static final FileNameExtensionFilter TWINE_ANALYSIS_FILE_FILTER = new FileNameExtensionFilter("Twine Analysis", TWINE_ANALYSIS_EXTENSION);

    /**
     * Constructor for creating an anonymous TwineAnalysis
     */
    public TwineAnalysis(HashMap<String, AlignedSequence> alignedSequenceHashMap, HashMap<String, Motif> motifHashMap) {
        alignmentMap = new HashMap<String, String>();
        motifLibraryEntryMap = new HashMap<String, MotifLibraryEntry>();
        // For each AlignedSequence, add a line in the alignmentMap;
        for (String alignmentName : alignedSequenceHashMap.keySet()) {
            // Each alignment is stored as FASTA text under the same name used as its key in the
            // input map.
            alignmentMap.put(alignmentName, alignedSequenceHashMap.get(alignmentName).getAlignedSequenceAsFasta());
        }
        // Add a MotifLibraryEntry for each of the completed Motifs
        for (String motifName : motifHashMap.keySet()) {
            Motif currentMotif = motifHashMap.get(motifName);
            // Motifs are kept as library entries so they can be written as one parseable line
            // each.
            this.motifLibraryEntryMap.put(motifName, new MotifLibraryEntry(currentMotif));
        }
    }

    /**
     * Constructor for creating a TwineAnalysis from a Twine Analysis file.
     */
    public TwineAnalysis(File twineAnalysisFile) {
        alignmentMap = new HashMap<String, String>();
        motifLibraryEntryMap = new HashMap<String, MotifLibraryEntry>();

        try {
            Scanner twineAnalysisScanner = new Scanner(twineAnalysisFile);
            String twineAnalysisLine;
            while (twineAnalysisScanner.hasNextLine()) {
                twineAnalysisLine = twineAnalysisScanner.nextLine();
                // At top level only the two start tags are recognised. Any other line is printed
                // and skipped.
                switch (twineAnalysisLine) {
                    case MOTIFS_START_TAG:
                        // Upon parsing the Motif Library Entries, reset our scanner to the one we get as a result of this function.
                        twineAnalysisScanner = this.parseMotifLibraryEntries(twineAnalysisScanner);
                        break;
                    case FASTA_START_TAG:
                        twineAnalysisScanner = this.parseAlignmentString(twineAnalysisScanner);
                        break;
                    default:
                        System.out.println("Something went wrong in parsing, line " + twineAnalysisLine);
                }
            }
            twineAnalysisScanner.close();
        } catch (FileNotFoundException ex) {
            // A missing file leaves both maps empty rather than failing construction.
            Logger.getLogger(MotifLibraryLinkedList.class.getName()).log(Level.SEVERE, null, ex);
        }


    }

    /**
     * Parse the Motif Library Entries for this Twine Analysis, and add them as MotifLibraryEntry
     * objects to motifLibraryEntryMap. They are indexed by the motif name of each entry.
     * @param twineAnalysisMotifsScanner The Scanner that we're using to read from
     * @return The Scanner that we were using, but after having reached the MOTIFS_END tag
     */
    private Scanner parseMotifLibraryEntries(Scanner twineAnalysisMotifsScanner) {
        // First add all of the motif library entries
        while (twineAnalysisMotifsScanner.hasNextLine()) {
            String currentLine = twineAnalysisMotifsScanner.nextLine();
            switch (currentLine) {
                case MOTIFS_START_TAG:
                    // A nested start tag is ignored and reading continues.
                    System.out.println("This shouldn't have been reached.");
                    break;
                case MOTIFS_END_TAG:
                    return twineAnalysisMotifsScanner;
                // When none of the others match, it has a line for a Motif Library Entry,
                // which should be read, parsed, and added to the Motif Library Entry HashMap
                default:
                    // Every other line is one entry; a line that does not parse gives an empty
                    // entry, which is skipped. Entries are keyed by motif name, so a later entry
                    // with the same name replaces an earlier one.
                    MotifLibraryEntry newEntry = new MotifLibraryEntry(currentLine);
                    if (!newEntry.isEmpty()) {
                        this.motifLibraryEntryMap.put(newEntry.getMotifName(), newEntry);
                    }
                    break;
            }
        }
        // Reaching the end of the file without MOTIFS_END keeps the entries read so far.
        return twineAnalysisMotifsScanner;
    }

    /**
     * Parse the alignments (not necessarily FASTA, even if it was originally) and add them to alignmentMap
     * Multiple alignments can be included in a single Twine Analysis, such that they are delimited before and after each with FASTA_START_TAG/FASTA_END_TAG,
     * and contain one tag for the name of the alignment.
     * @param twineAnalysisAlignmentScanner The Scanner being used to read from the Twine Analysis currently
     * @return The Scanner that we were using, but after advancing through the FASTA lines, after reaching FASTA_END_TAG
     */
    private Scanner parseAlignmentString(Scanner twineAnalysisAlignmentScanner) {
        // Without a name line the alignment is stored as "sequence", so several unnamed alignments
        // overwrite one another.
        String alignmentName = "sequence";
        StringBuilder fastaStringBuilder = new StringBuilder();
        while (twineAnalysisAlignmentScanner.hasNextLine()) {
            String currentLine = twineAnalysisAlignmentScanner.nextLine();
            switch (currentLine) {
                case FASTA_START_TAG:
                    break;
                case FASTA_END_TAG:
                    // An alignment is stored only when its end tag is read. If the file ends
                    // first, the text collected for it is dropped.
                    this.alignmentMap.put(alignmentName, fastaStringBuilder.toString());
                    return twineAnalysisAlignmentScanner;
                default:
                    // Check to see if we have set an alignment name. If so, set it.
                    if (currentLine.startsWith(ALIGNMENT_NAME_TAG)) {
                        // The name is everything after the tag, untrimmed. For example,
                        // "ALIGNMENT_NAME:Phox2b" gives "Phox2b".
                        alignmentName = currentLine.substring(ALIGNMENT_NAME_TAG.length());
                    } else {
                        //  If we didn't run into an alignment name line, add this line to the FASTA String
                        fastaStringBuilder.append(currentLine + "\n");
                    }
                    break;
            }
        }
        return twineAnalysisAlignmentScanner;
    }

    /**
     * Get all of the alignment names that are included within this Twine Analysis.
     * There may be multiple datasets, but we should display the information for each one of them.
     * @return An array containing all the names of fasta alignments included in this Twine Analysis
     */
    public String[] getAlignmentNames() {
        // The order follows the HashMap, so it is unspecified and may differ between runs.
        return this.alignmentMap.keySet().toArray(new String[this.alignmentMap.keySet().size()]);
    }

    /**
     * Get the fasta alignment corresponding to a given alignment name
     * @param alignmentName The name of the alignment which we want to retrieve data for.
     * @return A String containing all of the Fasta Alignment for the given alignment name
     */
    public String getFastaAlignment(String alignmentName) {
        return this.alignmentMap.get(alignmentName);
    }

    /**
     * Return all of the motif names in the map indexed by motifName
     * @return An String array of the names of all of the Motifs that were included in this Twine Analysis
     */
    public String[] getMotifNames() {
        return this.motifLibraryEntryMap.keySet().toArray(new String[this.motifLibraryEntryMap.keySet().size()]);
    }

    /**
     * Get the MotifLibraryEntry associated with a given motifName
     * @param motifName The name of the motif which we want to retrieve information about.
     */
    public MotifLibraryEntry getMotifLibraryEntry(String motifName) {
        return this.motifLibraryEntryMap.get(motifName);
    }

    /**
     * Save the current configuration of the Twine Analysis to a file
     * @param saveFile The file we want to save the Twine Analysis to
     */
    public void saveTwineAnalysis(File saveFile) {

        // Make sure we can write the file. If we can't write it, say why
        try {
            // Check if the file exists. If it does, get an override. If it doesn't, create a file
            if (saveFile.exists()) {
                // Cancel or closing the dialog returns without writing; OK goes on to overwrite.
                int overwriteSelection = JOptionPane.showConfirmDialog(null, "File exists. Overwrite?",
                        "File exists. Overwrite?", JOptionPane.OK_CANCEL_OPTION);
                switch (overwriteSelection) {
                    case JOptionPane.CANCEL_OPTION:
                    case JOptionPane.CLOSED_OPTION:
                        return;
                    default:
                        break;
                }
            } else {
                saveFile.createNewFile();
            }
        } catch (IOException ex) {
            // A failure here is only printed, and writing is still attempted below.
            System.err.println("Couldn't create Twine Analysis file:" + ex);
        }



        // FileWriter truncates any existing content and uses the platform default charset.
        try (FileWriter writer = new FileWriter(saveFile)) {
            // Store the motif entries first
            writer.write(MOTIFS_START_TAG + "\n");
            for (MotifLibraryEntry motifLibraryEntry : this.motifLibraryEntryMap.values()) {
                writer.write(motifLibraryEntry.getEntryAsParseableString() + "\n");
            }
            writer.write(MOTIFS_END_TAG + "\n");
            //Add Fasta Strings, in FastaFormat, and with a line marking the end of a FASTA string and the beginning of a new one
            for (String alignmentName : this.alignmentMap.keySet()) {
                writer.write(FASTA_START_TAG + "\n");
                writer.write(ALIGNMENT_NAME_TAG + alignmentName + "\n");
                // A FASTA line that exactly equals a tag, or starts with ALIGNMENT_NAME:, would be
                // read back as a tag rather than as sequence text.
                // The FASTA text already ends in a newline.
                writer.write(alignmentMap.get(alignmentName));
                writer.write(FASTA_END_TAG + "\n");
            }
            
        } catch (IOException ex) {
            System.err.println("Couldn't save Twine Analysis:" + ex);
        }
    }
}
