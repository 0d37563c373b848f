/*
 * Tests reading and writing motif library entries, library files, the add-from-library dialog and
 * its table, and saved analyses, all through a real Twine window. Each test builds Twine instances
 * through start, which writes the shared FASTA text to one file per alignment name and reads it;
 * tearDown disposes every window started and deletes the two library files a test may write. A
 * modal dialog is answered by queuing a Dialogs call before the call that shows it, because that
 * call blocks until the dialog closes. Library lines come from line, and matches reduces a motif's
 * matches to position-to-conserved maps so that results can be compared by value.
 */
package twine;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Motif library entries, library files, the library table and saved analyses (.twi). */
class MotifLibraryTest {

    /**
     * Library names whose files under motif_libraries are deleted after each test, so that a later
     * Twine start does not read them again.
     */
    static final String LIB = "MotifLibraryTestLib", NEW_LIB = "MotifLibraryTestNew";
    /**
     * Human and mouse carry TATAAA at index 2; rat has TATTAA there, one base off, so the TATA
     * motif matches rat only through its allowed mismatch.
     */
    static final String FASTA = ">human\nCCTATAAAGGCGATCC\n>mouse\nCCTATAAAGGCGATCC\n>rat\nCCTATTAAGGC-ATCC\n";

    /**
     * A fresh folder per test for FASTA, library and analysis files.
     */
    @TempDir
    File tmp;
    /**
     * Every Twine made by start, kept so that tearDown can close its window.
     */
    final List<Twine> twines = new ArrayList<>();

    @AfterEach
    void tearDown() {
        twines.forEach(t -> t.window.dispose());
        // File.delete just returns false when the file is missing, so tests that write no library
        // need no check here.
        new File("motif_libraries", LIB + ".txt").delete();
        new File("motif_libraries", NEW_LIB + ".txt").delete();
    }

    /** Sites with commas, a colour, 1 mismatch, drift 2, conserved only. */
    static IUPACMotif tata() {
        // Two sites make a consensus that is written as "TATAAA,GGGCCC", which
        // entryLineReadsBackEqual checks survives the comma-separated line format.
        IUPACMotif motif = new IUPACMotif("TATA", new String[] {"TATAAA", "GGGCCC"}, new Color(0, 128, 255), 1);
        motif.setDriftAllowed(2);
        motif.setConsOnly(true);
        return motif;
    }

    static PWMMotif gc() {
        float[][] matrix = {{.1f, .1f}, {.1f, .7f}, {.7f, .1f}, {.1f, .1f}};
        return new PWMMotif("GC", matrix, Color.GREEN, 0.4f);
    }

    /**
     * Serialises a motif as one library line, so that tests can write library and analysis files
     * by hand.
     */
    static String line(Motif motif) {
        return new MotifLibraryEntry(motif).getEntryAsParseableString();
    }

    /**
     * The alignment takes its name from the file, so "seqA" gives seqA.fas and alignment seqA;
     * with no names the Twine starts with no alignments.
     */
    Twine start(String... alignmentNames) throws IOException {
        Twine twine = new Twine();
        twines.add(twine);
        for (String name : alignmentNames) {
            File fasta = new File(tmp, name + ".fas");
            Files.writeString(fasta.toPath(), FASTA);
            twine.readFastaFiles(new File[] {fasta});
        }
        return twine;
    }

    /**
     * Twine reads motif_libraries when it is built, so this must run before start.
     */
    static void writeLibrary(String... lines) throws IOException {
        Files.write(new File("motif_libraries", LIB + ".txt").toPath(), List.of(lines));
    }

    /** The JButton with this action command inside the container. */
    static JButton button(Container container, String command) {
        // Depth-first, so the first matching button in component order wins, and null comes back
        // if there is none; buttons are matched by action command, not by text.
        for (Component child : container.getComponents()) {
            if (child instanceof JButton && command.equals(((JButton) child).getActionCommand())) {
                return (JButton) child;
            }
            if (child instanceof Container) {
                JButton found = button((Container) child, command);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the settings (3) or delete (4) button the table's own editor gives for the row. */
    static void click(JTable table, int row, int column) {
        ((JButton) table.getColumnModel().getColumn(column).getCellEditor()
                .getTableCellEditorComponent(table, null, false, row, column)).doClick();
    }

    /** Each match position of the motif in one species, with whether it is conserved. */
    static Map<Integer, Boolean> matches(Twine twine, String motif, String alignment, String species) {
        Map<Integer, Boolean> found = new TreeMap<>();
        // Each match is reduced to its conserved flag, so that matches from two Twine instances
        // compare equal by value.
        twine.motifHashMap.get(motif).getMatches(alignment, species).forEach((pos, m) -> found.put(pos, m.isConserved()));
        return found;
    }

    // Libraries are read at start; the ticked motifs are added with their settings.
    @Test
    void addMotifsFromLibraryAddsTheTickedEntriesWithTheirSettings() throws IOException {
        // The third motif is in the file but never ticked, so it must be absent afterwards; the
        // size of 3 shows that all lines were read.
        writeLibrary(line(tata()), line(gc()), line(new IUPACMotif("Unticked", new String[] {"CC"}, Color.RED, 0)));
        Twine twine = start("seqA");
        assertEquals(3, twine.motifLibrariesMap.get(LIB).size());

        // Rows follow the file order, so ticking rows 0 and 1 in column 0 picks TATA and GC.
        Dialogs.answerNext(AddMotifsFromLibrariesDialog.class, d -> {
            Dialogs.find(d, JComboBox.class).setSelectedItem(LIB);
            d.getMotifLibraryTableModel().setValueAt(true, 0, 0);
            d.getMotifLibraryTableModel().setValueAt(true, 1, 0);
            button(d, "Okay").doClick();
        });
        twine.new AddMotifFromLibraryMenuItemListener().actionPerformed(null);

        assertEquals(Set.of("TATA", "GC"), twine.motifHashMap.keySet());
        // Comparing entries rather than motif objects checks every written setting: sites, colour,
        // mismatches, drift and conserved-only.
        assertEquals(new MotifLibraryEntry(tata()), new MotifLibraryEntry(twine.motifHashMap.get("TATA")));
        assertEquals(new MotifLibraryEntry(gc()), new MotifLibraryEntry(twine.motifHashMap.get("GC")));
        // rat's TATTAA matches only with the one allowed mismatch, conserved in all three species
        assertEquals(Map.of(2, true), matches(twine, "TATA", "seqA", "rat"));
    }

    // A new library gets the motif panel's Save, and Exit (Yes) writes it for the next start.
    @Test
    void newLibraryKeepsSavedMotifAndIsWrittenOnExit() throws IOException {
        Twine twine = start();
        // Gives the name asked for by the new-library question, as Dialogs.type would.
        Dialogs.answerNext(JOptionPane.class, pane -> {
            pane.setInputValue(NEW_LIB);
            pane.setValue(JOptionPane.OK_OPTION);
        });
        twine.new NewMotifLibraryMenuItemListener().actionPerformed(null);
        assertTrue(twine.motifLibrariesMap.get(NEW_LIB).isEmpty());

        twine.addMotif(tata());
        // Selecting the only row gives Save a motif to store.
        twine.window.getMotifsTable().setRowSelectionInterval(0, 0);
        // The save question lists the libraries in a JList; the new one is picked and then
        // confirmed.
        Dialogs.answerNext(JOptionPane.class, pane -> {
            Dialogs.find(pane, JList.class).setSelectedValue(NEW_LIB, false);
            pane.setValue(JOptionPane.OK_OPTION);
        });
        button(twine.window, "Save").doClick();
        assertEquals(List.of(new MotifLibraryEntry(tata())), twine.motifLibrariesMap.get(NEW_LIB));

        // The exit question is answered Yes; exitTwine then calls System.exit, which exits stops
        // so that the test can go on.
        Dialogs.answer(JOptionPane.YES_OPTION);
        assertTrue(Dialogs.exits(twine::exitTwine));
        assertTrue(new File(twine.motifLibrariesDir, NEW_LIB + ".txt").isFile());
        // A second Twine reads the written file at start, which shows that the library survives a
        // restart.
        Twine next = start();
        assertEquals(List.of(new MotifLibraryEntry(tata())), next.motifLibrariesMap.get(NEW_LIB));
    }

    // The table's settings button keeps changes on Okay only; delete asks first.
    @Test
    void libraryTableSettingsAndDeleteButtons() throws IOException {
        writeLibrary(line(tata()), line(gc()));
        Twine twine = start();
        MotifLibraryLinkedList library = twine.motifLibrariesMap.get(LIB);
        AddMotifsFromLibrariesDialog dialog = null;
        // The add-from-library dialog is taken from the windows the main window owns, without
        // showing it.
        for (Window owned : twine.window.getOwnedWindows()) {
            if (owned instanceof AddMotifsFromLibrariesDialog) {
                dialog = (AddMotifsFromLibrariesDialog) owned;
            }
        }
        JTable table = dialog.getMotifLibraryTable();
        dialog.getMotifLibraryTableModel().setMotifLibrary(library);
        MotifLibraryEntry entry = library.get(0);
        // A copy of the entry's key-value pairs taken before any edit, so that each pass can be
        // compared against it.
        Map<String, String> expected = new HashMap<>(entry);

        // Cancel runs first and must leave the entry untouched; only then are the new values
        // expected for the Okay pass, for example mismatches 1 becoming 3 and drift 2 becoming 5.
        for (String button : new String[] {IUPACSettingsDialog.CANCEL, IUPACSettingsDialog.OKAY}) {
            Dialogs.answerNext(IUPACSettingsDialog.class, d -> {
                // Puts the values the Okay pass expects (3, 5, false) into the dialog as if the
                // user had edited them.
                d.updateSettingsPanel(tata().getMotifSequences(), false, 3, 5);
                button(d, button).doClick();
            });
            click(table, 0, 3);
            // The button name is the failure message, so it tells which pass failed.
            assertEquals(expected, entry, button);
            expected.putAll(Map.of("MOTIF_MISMATCHES", "3", "MOTIF_DRIFT", "5", "MOTIF_CONS_ONLY", "false"));
        }

        entry.remove("MOTIF_CONSENSUS");    // unreadable: a message, and the entry stays as it is
        expected.remove("MOTIF_CONSENSUS");
        // Confirms the message that the unreadable entry brings up.
        Dialogs.answer(JOptionPane.OK_OPTION);
        click(table, 0, 3);
        assertEquals(expected, entry);

        // Cancel on the delete question keeps both entries; OK then removes row 0 (TATA), and the
        // table shifts GC up to row 0.
        Dialogs.answer(JOptionPane.CANCEL_OPTION);
        click(table, 0, 4);
        assertEquals(2, library.size());
        Dialogs.answer(JOptionPane.OK_OPTION);
        click(table, 0, 4);
        assertEquals(List.of(new MotifLibraryEntry(gc())), library);
        assertEquals("GC", table.getModel().getValueAt(0, 1));
    }

    // A saved analysis opens again with the same alignments, motifs and matches.
    @Test
    void savedAnalysisOpensWithSameAlignmentsMotifsAndMatches() throws IOException {
        // Two alignments, so the analysis file must hold and restore more than one.
        Twine twine = start("seqA", "seqB");
        twine.addMotif(tata());
        twine.addMotif(gc());
        File analysis = new File(tmp, "a.twi");
        // Queued before the listener shows the save chooser, which picks a.twi in the temporary
        // folder.
        Dialogs.chooseFile(analysis);
        twine.new SaveAnalysisMenuItemListener().actionPerformed(null);

        // A fresh Twine with no alignments or motifs, so whatever is present afterwards came from
        // the file.
        Twine again = start();
        Dialogs.chooseFile(analysis);
        again.new OpenAnalysisMenuItemListener().actionPerformed(null);

        // Compared as sets, so the order of the names is not checked.
        assertEquals(Set.of("seqA", "seqB"), Set.copyOf(again.alignedSequenceNames));
        assertEquals(Set.of("TATA", "GC"), again.motifHashMap.keySet());
        for (String name : twine.alignedSequenceHashMap.keySet()) {
            AlignedSequence saved = twine.alignedSequenceHashMap.get(name), opened = again.alignedSequenceHashMap.get(name);
            assertArrayEquals(saved.getSpeciesLabels(), opened.getSpeciesLabels());
            assertArrayEquals(saved.getSequenceDataAsArray(), opened.getSequenceDataAsArray());
            for (String motif : twine.motifHashMap.keySet()) {
                assertEquals(new MotifLibraryEntry(twine.motifHashMap.get(motif)), new MotifLibraryEntry(again.motifHashMap.get(motif)));
                for (String species : saved.getSpeciesLabels()) {
                    // Every motif must match in every species, so that the equality below compares
                    // real matches rather than two empty maps.
                    assertFalse(matches(twine, motif, name, species).isEmpty());
                    assertEquals(matches(twine, motif, name, species), matches(again, motif, name, species));
                }
            }
        }
    }

    // An entry line reads back equal for IUPAC and PWM motifs, values holding commas and '='.
    @Test
    void entryLineReadsBackEqual() {
        IUPACMotif iupac = tata();
        // A name holding a comma and '=', which the line format must keep intact.
        iupac.setMotifName("Oct4,Sox2=site");
        for (Motif motif : new Motif[] {iupac, gc()}) {
            MotifLibraryEntry written = new MotifLibraryEntry(motif);
            String line = written.getEntryAsParseableString();
            // One entry must stay on one line, since library files hold one entry per line.
            assertFalse(line.contains("\n"), line);
            MotifLibraryEntry read = new MotifLibraryEntry(line);
            assertEquals(written, read);
            assertEquals(motif.getMotifName(), read.getMotifName());
        }
        // The consensus is stored as comma-joined sites and the colour as its red, green and blue
        // values.
        assertEquals("TATAAA,GGGCCC", new MotifLibraryEntry(line(iupac)).get("MOTIF_CONSENSUS"));
        assertEquals("0,128,255", new MotifLibraryEntry(line(iupac)).get("MOTIF_COLOR"));
    }

    // An empty library is written and read back empty; lines that do not parse are skipped.
    @Test
    void emptyLibraryAndUnparseableLines() throws IOException {
        // Saving writes Empty.txt into tmp, and reading it back takes the library name from the
        // file name.
        new MotifLibraryLinkedList("Empty").saveMotifLibrary(tmp);
        MotifLibraryLinkedList empty = new MotifLibraryLinkedList(new File(tmp, "Empty.txt"));
        assertEquals("Empty", empty.getLibraryName());
        assertTrue(empty.isEmpty());

        // A string that does not parse gives an empty entry rather than an exception.
        assertTrue(new MotifLibraryEntry("not an entry").isEmpty());
        File mixed = new File(tmp, "Mixed.txt");
        // A junk line and a blank line sit between two valid ones; only the valid ones are kept,
        // in order.
        Files.write(mixed.toPath(), List.of(line(tata()), "not an entry", "", line(gc())));
        assertEquals(List.of(new MotifLibraryEntry(tata()), new MotifLibraryEntry(gc())), new MotifLibraryLinkedList(mixed));
    }

    // An analysis holding a motif line that does not parse still opens its other motifs.
    @Test
    void analysisWithUnparseableMotifLineStillOpens() throws IOException {
        File analysis = new File(tmp, "bad.twi");
        // A hand-made analysis with a motifs section holding one bad line and then a FASTA section
        // naming alignment seqA; trim drops the trailing newline.
        Files.write(analysis.toPath(), List.of(TwineAnalysis.MOTIFS_START_TAG, "not an entry", line(tata()),
                TwineAnalysis.MOTIFS_END_TAG, TwineAnalysis.FASTA_START_TAG,
                TwineAnalysis.ALIGNMENT_NAME_TAG + "seqA", FASTA.trim(), TwineAnalysis.FASTA_END_TAG));
        Twine twine = start();
        Dialogs.chooseFile(analysis);
        twine.new OpenAnalysisMenuItemListener().actionPerformed(null);
        assertEquals(Set.of("TATA"), twine.motifHashMap.keySet());
        // The skipped line does not stop matching: TATA still finds rat's one-mismatch site at
        // index 2.
        assertEquals(Map.of(2, true), matches(twine, "TATA", "seqA", "rat"));
    }
}
