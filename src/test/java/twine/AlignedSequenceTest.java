/*
 * Tests AlignedSequence's reading of FASTA text, column and base coordinates, conservation
 * percentages and subsequences directly, and drives a Twine window through its menu, popup
 * listener, sliders and mouse events to check how opened alignments are shown. Window tests write
 * FASTA text into a temporary directory and queue dialog answers in Dialogs before the action that
 * asks for them. Each window is kept in the twine field so dispose can close it. The conserved
 * threshold is a static in Motif, so it is reset after every test.
 */
package twine;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AlignedSequence: reading alignments, coordinates and conservation, and what the window does with them. */
class AlignedSequenceTest {

    /**
     * JUnit gives each test its own temporary directory, so tests can reuse file names such as
     * short.fas.
     */
    @TempDir
    File dir;
    /**
     * Set only by open; tests that build an AlignedSequence alone leave it null, which dispose
     * checks.
     */
    Twine twine;

    /** 1606 bases, wider than the views; the TATAAA at base 800 is in the reference only. */
    static final String LONG = ">human\n" + "ACGT".repeat(200) + "TATAAA" + "ACGT".repeat(200)
            + "\n>mouse\n" + "ACGT".repeat(200) + "CCCCCC" + "ACGT".repeat(200) + "\n";
    /**
     * Seven columns: human has 6 bases with a gap in column 2, mouse has a gap in column 5, so
     * base and column numbers part after column 1.
     */
    static final String SHORT = ">human\nAC-GTAC\n>mouse\nACTGT-C\n";

    @AfterEach
    void dispose() {
        // slidersSetThresholdBlurAndZoom moves the shared threshold to 50, and this puts it back
        // to 100 before the next test.
        Motif.setConservedThreshold(100);
        if (twine != null) {
            twine.window.dispose();
        }
    }

    /**
     * The file name without its last extension becomes the alignment's name, as the tests show
     * with Phox2b.v1.fas opening as Phox2b.v1.
     */
    private File fasta(String fileName, String text) throws Exception {
        File file = new File(dir, fileName);
        Files.writeString(file.toPath(), text);
        return file;
    }

    /** Starts Twine and opens the files through File > Open FASTA. */
    private void open(File... files) throws Exception {
        twine = new Twine();
        // Queued before the click because the menu action asks Dialogs for the files it opens.
        Dialogs.chooseFiles(files);
        for (Component item : twine.window.getJMenuBar().getMenu(0).getMenuComponents()) {
            if (item instanceof JMenuItem && ((JMenuItem) item).getText().startsWith("Open FASTA")) {
                ((JMenuItem) item).doClick();
            }
        }
        // An empty task run with invokeAndWait returns only after the events queued before it have
        // run, so work the open posted to the event thread is done before any assertion.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Depth-first walk that adds matches from nested containers too, filling and returning the
     * list it is given.
     */
    private static <T> List<T> find(Container container, Class<T> type, List<T> found) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    /** The window's slider that Twine gave a listener of this class. */
    private JSlider slider(Class<?> listenerClass) {
        // The slider is picked by the class of its change listener, not by its place in the
        // layout.
        for (JSlider slider : find(twine.window.getContentPane(), JSlider.class, new ArrayList<>())) {
            if (Arrays.stream(slider.getChangeListeners()).anyMatch(listenerClass::isInstance)) {
                return slider;
            }
        }
        throw new AssertionError("no slider for " + listenerClass);
    }

    private void popup(String command) {
        // Calls the popup listener directly with the command string, as a menu item would, without
        // showing a menu.
        twine.new PopupMenuItemListener().actionPerformed(new ActionEvent(this, 0, command));
    }

    /**
     * The file name carries the command and both x values, so each call in a test writes its own
     * file. The drag may run right to left, as with 28 to 26.
     */
    private String saveSelection(SelectionPanel selection, int fromX, int toX, String command) throws Exception {
        File out = new File(dir, command + fromX + "_" + toX + ".fas");
        selection.setMousePressedPoint(new Point(fromX, 5));
        selection.setMouseDraggedPoint(new Point(toX, 5));
        Dialogs.chooseFile(out);
        popup(command);
        return Files.readString(out.toPath());
    }

    @Test
    void openFastaShowsEveryFileInTheOverviewAndTheLastInTheViews() throws Exception {
        // Both files open, and the second one, opened last, becomes the current alignment.
        open(fasta("first.fas", ">cow\nACGTACGTAC\n>pig\nACGTACGTAC\n"), fasta("Phox2b.v1.fas", SHORT));

        List<String> rows = new ArrayList<>();
        for (SequenceOverviewPanel panel : find(twine.window.getSequenceOverviewDrawingPanel(),
                SequenceOverviewPanel.class, new ArrayList<>())) {
            rows.add(panel.getAlignedSequenceName());
        }
        assertEquals(List.of("first", "Phox2b.v1"), rows);
        assertSame(twine.alignedSequenceHashMap.get("Phox2b.v1"), twine.currentAlignedSequence);
        // 6 reference bases at zoom 1, between the plot's two buffers of 25
        assertEquals(56, twine.window.getConsPlotPanel().getPreferredSize().width);
        // The species views show only the current alignment, so mouse from the second file has a
        // panel and cow from the first does not.
        assertNotNull(twine.window.getAlignedSpeciesSuperLayeredPane().getAlignedSpeciesViewPanel("mouse"));
        assertNull(twine.window.getAlignedSpeciesSuperLayeredPane().getAlignedSpeciesViewPanel("cow"));
        // The text area holds the gapped rows, one per line, without their labels.
        assertEquals("AC-GTAC\nACTGT-C\n", twine.window.getSequenceAlignmentSuperPanel().alignmentTextArea.getText());
    }

    @Test
    void clickInOverviewMovesTheViewsAndTooltipNamesTheMotif() throws Exception {
        open(fasta("long.fas", LONG));
        twine.addMotif(new IUPACMotif("TATA", new String[]{"TATAAA"}, Color.RED, 0));
        // Flushes the event queue so the match is in place before any tooltip is read.
        SwingUtilities.invokeAndWait(() -> { });
        SequenceOverviewPanel overview = twine.overviewGroup.getSequenceOverviewPanel("long");

        int matchX = -1;
        // Scans x from 0 and stops at the first pixel whose tooltip names the motif, which must
        // give its name, base 800 and a plus sign.
        for (int x = 0; x < overview.getPreferredSize().width && matchX < 0; x++) {
            String tip = overview.getToolTipText(new MouseEvent(overview, MouseEvent.MOUSE_MOVED, 0, 0, x, 5, 0, false));
            if (tip.contains("TATA")) {
                matchX = x;
                assertTrue(tip.contains("TATA 800 +"), tip);
            }
        }
        assertTrue(matchX > 0, "no tooltip names the motif");
        // Pixel 6 lies near the start of 1606 bases, far from base 800, so its tooltip must not
        // name the motif.
        assertFalse(overview.getToolTipText(new MouseEvent(overview, MouseEvent.MOUSE_MOVED, 0, 0, 6, 5, 0, false))
                .contains("TATA"));

        int x = matchX;
        // The click is sent on the event thread. Afterwards each of the three views must be
        // scrolled right of 0 towards the match.
        SwingUtilities.invokeAndWait(() -> overview.dispatchEvent(new MouseEvent(overview,
                MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1)));
        for (Component view : new Component[]{twine.window.getAlignedSpeciesSuperLayeredPane(),
                twine.window.getConsPlotSuperLayeredPane(), twine.window.getUnalignedSpeciesViewPanel()}) {
            assertTrue(((JViewport) view.getParent()).getViewPosition().x > 0, view.getClass().getName());
        }
    }

    @Test
    void savedSelectionHoldsTheSelectedColumnsOfEverySpecies() throws Exception {
        open(fasta("short.fas", SHORT));
        // conservation plot: x = 25 + reference base; x 26 to 28 (bases 1 and 2) are columns 1 to 3
        SelectionPanel consSelection = twine.window.getConsPlotSuperLayeredPane().getSelectionPanel();
        // Dragged right to left, the selection still holds columns 1 to 3: human C, gap, G gives
        // C-G, and mouse C, T, G gives CTG.
        assertEquals(">human\nC-G\n>mouse\nCTG\n", saveSelection(consSelection, 28, 26, "consPlotSaveSelectionFasta"));

        AlignedSpeciesViewPanel human = twine.window.getAlignedSpeciesSuperLayeredPane().getAlignedSpeciesViewPanel("human");
        int lineStart = 0;
        // Moves x until the panel maps x+1 to a column other than 0. x+1 is then the first pixel
        // of column 1, whatever margin the panel has.
        while (human.getGappedPosition(lineStart + 1) == 0) {
            lineStart++;
        }
        SelectionPanel alignedSelection = twine.window.getAlignedSpeciesSuperLayeredPane().getSelectionPanel();
        assertEquals(">human\nC-G\n>mouse\nCTG\n",
                saveSelection(alignedSelection, lineStart + 1, lineStart + 4, "alignedSpeciesSaveSelectionFasta"));
        // lineStart+2 is column 2, and x+500 lies past column 6, which ends the selection. Human
        // gives columns 2 to 6 as -GTAC and mouse as TGT-C.
        assertEquals(">human\n-GTAC\n>mouse\nTGT-C\n",
                saveSelection(alignedSelection, lineStart + 2, lineStart + 500, "alignedSpeciesSaveSelectionFasta"));
    }

    @Test
    void consPlotSelectionDraggedPastTheEndKeepsTheLastColumn() throws Exception {
        open(fasta("short.fas", SHORT));
        SelectionPanel consSelection = twine.window.getConsPlotSuperLayeredPane().getSelectionPanel();
        // x 28 is reference base 3, the T in column 4. The end at x 400 lies past the last base,
        // and the selection keeps columns 4 to 6 instead of going empty.
        assertEquals(">human\nTAC\n>mouse\nT-C\n", saveSelection(consSelection, 28, 400, "consPlotSaveSelectionFasta"));
    }

    @Test
    void slidersSetThresholdBlurAndZoom() throws Exception {
        open(fasta("long.fas", LONG));
        IUPACMotif tata = new IUPACMotif("TATA", new String[]{"TATAAA"}, Color.RED, 0);
        twine.addMotif(tata);
        // LONG has TATAAA only in human, so the match is in 1 of 2 species, 50 percent, below the
        // threshold of 100.
        Match match = tata.getMatches("long", "human").values().iterator().next();
        assertFalse(match.isConserved());

        // Moving the overview slider changes the static threshold, and the existing match is
        // judged against it at once.
        slider(Twine.SequenceOverviewSliderListener.class).setValue(50);
        assertEquals(50, Motif.getConservedThreshold());
        assertTrue(match.isConserved(), "a match in 1 of 2 species is conserved at 50%");

        slider(Twine.BlurSliderListener.class).setValue(4);
        assertEquals(4, twine.currentAlignedSequence.getBlurFactor());

        AlignedSpeciesViewPanel human = twine.window.getAlignedSpeciesSuperLayeredPane().getAlignedSpeciesViewPanel("human");
        int alignedWidth = human.getPreferredSize().width;
        // Slider value 20 gives zoom factor 2.
        slider(Twine.ZoomSliderListener.class).setValue(20);
        assertEquals(2f, twine.currentAlignedSequence.getZoomFactor());
        // 1606 bases at zoom 2 take 803 pixels, between the buffers of 25 on each side.
        assertEquals(25 + 803 + 25, twine.window.getConsPlotSuperLayeredPane().getPreferredSize().width);
        // LONG has no gaps, so the aligned view also loses 803 of its 1606 columns' pixels.
        assertEquals(alignedWidth - 803, human.getPreferredSize().width);
    }

    @Test
    void closeRemovesTheAlignmentAndShowsTheOther() throws Exception {
        File shortFasta = fasta("short.fas", SHORT);
        open(fasta("first.fas", ">cow\nACGTACGTAC\n>pig\nACGTACGTAC\n"), shortFasta);
        // short is still listed once after the second read, as the later asserts show when one
        // close removes it.
        twine.readFastaFiles(new File[]{shortFasta});   // opened again, it replaces the open one
        IUPACMotif motif = new IUPACMotif("GT", new String[]{"GT"}, Color.RED, 0);
        twine.addMotif(motif);
        // The close command acts on the alignment named here, as if its overview row had been
        // right-clicked.
        twine.overviewGroup.setPopupClickedAlignmentName("short");
        popup("sequenceOverviewCloseSequence");

        assertFalse(twine.alignedSequenceHashMap.containsKey("short"));
        assertFalse(twine.alignedSequenceNames.contains("short"));
        // Closing also drops the motif's matches for that alignment.
        assertNull(motif.getMatches("short"));
        assertEquals(1, find(twine.window.getSequenceOverviewDrawingPanel(), SequenceOverviewPanel.class,
                new ArrayList<>()).size());
        // With short gone, the remaining alignment becomes current and fills the text area.
        assertEquals("first", twine.currentAlignedSequence.getSequenceName());
        assertEquals("ACGTACGTAC\nACGTACGTAC\n", twine.window.getSequenceAlignmentSuperPanel().alignmentTextArea.getText());
    }

    @Test
    void fastaParsing() throws Exception {
        // The label keeps its text after the first space. Blank lines and spaces around the row
        // text are dropped, rows spread over several lines are joined, and CRLF line ends are read
        // like LF.
        String text = "\n>human chr1\nAC-G \n  TT\n\n>mouse\r\nA--G\r\nTT\r\n";
        AlignedSequence fromText = new AlignedSequence("Phox2b", text, new java.util.HashMap<>());
        assertArrayEquals(new String[]{"human chr1", "mouse"}, fromText.getSpeciesLabels());
        assertArrayEquals(new String[]{"AC-GTT", "A--GTT"}, fromText.getSequenceDataAsArray());
        assertEquals("ACGTT", fromText.getSequenceDataNoGaps("human chr1"));
        // Base counts without gaps: human ACGTT is 5 and mouse AGTT is 4. The longest row is 6
        // with gaps and 5 without.
        assertArrayEquals(new int[]{5, 4}, fromText.getSeqLengthArray());
        assertEquals(6, fromText.getLongestSpeciesLength(true));
        assertEquals(5, fromText.getLongestSpeciesLength(false));

        // The same text with CRLF endings, read from a file, must give the same FASTA output as
        // the text version.
        AlignedSequence fromFile = new AlignedSequence(fasta("Phox2b.v1.fas", text.replace("\n", "\r\n")), null);
        assertEquals("Phox2b.v1", fromFile.getSequenceName());
        assertEquals(fromText.getAlignedSequenceAsFasta(), fromFile.getAlignedSequenceAsFasta());
    }

    @Test
    void gappedAndUngappedPositionsAtGapsAndRowEnds() {
        // getSeqGapsConvIndex lists the column of each base: ref --AC-G-- has bases at columns 2,
        // 3 and 5, and b A-CG at 0, 2 and 3.
        AlignedSequence seq = new AlignedSequence("s", ">ref\n--AC-G--\n>b\nA-CG\n", null);
        assertArrayEquals(new int[]{2, 3, 5}, seq.getSeqGapsConvIndex("ref"));
        assertArrayEquals(new int[]{0, 2, 3}, seq.getSeqGapsConvIndex("b"));
        // ungapped -> gapped, clamped to the bases
        assertEquals(2, seq.getGappedPosition("ref", 0));
        assertEquals(5, seq.getGappedPosition("ref", 2));
        // Base index 9 is past the 3 bases and clamps to the last base's column 5. Index -1 clamps
        // to the first base's column 2.
        assertEquals(5, seq.getGappedPosition("ref", 9));
        assertEquals(2, seq.getGappedPosition("ref", -1));
        // gapped -> ungapped: bases before the column, kept inside the ungapped row
        assertEquals(0, seq.getUngappedPosition("ref", 0));
        assertEquals(0, seq.getUngappedPosition("ref", 2));
        assertEquals(2, seq.getUngappedPosition("ref", 4));
        // Column 7 has 3 bases before it, but the result is kept at 2, the last base index.
        assertEquals(2, seq.getUngappedPosition("ref", 7));
        assertEquals(2, seq.getUngappedPosition("ref", 50));
        assertEquals(0, seq.getUngappedPosition("ref", -3));
        // Column 1 of b is a gap with one base, the A, before it.
        assertEquals(1, seq.getUngappedPosition("b", 1));
        // percent of the gapped row, kept inside it
        assertEquals(0, seq.getGappedPosition("ref", 0f));
        // Percent of the 8-column row: 50 percent gives column 4, and 100 gives 7, the last
        // column, not 8.
        assertEquals(4, seq.getGappedPosition("ref", 50f));
        assertEquals(7, seq.getGappedPosition("ref", 100f));
        assertEquals(7, seq.getGappedPosition("ref", 130f));
        assertEquals(0, seq.getGappedPosition("ref", -10f));
    }

    /** Reference bases A C G T (its gap column skipped); 100, 50, 75 and 25 percent of 4 species. */
    static final String CONS = ">ref\nAC-GT\n>b\nAcTGA\n>c\naA-gC\n>d\nA--TG\n";

    @Test
    void fullConservationIsCaseInsensitiveAndCountsTheReference() {
        assertArrayEquals(new int[]{100, 50, 75, 25}, new AlignedSequence("c", CONS, null).getFullConsPercentArray());
        // Column 1 matches the reference in 2 of 3 species, 66 percent truncated rather than
        // rounded to 67. Column 2 is 1 of 3, 33 percent.
        assertArrayEquals(new int[]{100, 66, 33},
                new AlignedSequence("c", ">ref\nACG\n>b\nACT\n>c\naTT\n", null).getFullConsPercentArray());
    }

    @Test
    void conservationWithBlurAndZoom() {
        AlignedSequence seq = new AlignedSequence("c", CONS, null);
        assertArrayEquals(new int[]{100, 50, 75, 25}, seq.getConsPercentArray(0, 1f));
        // Blur 1 averages each value with its neighbours and fewer at the ends: (100+50)/2 is 75,
        // (100+50+75)/3 is 75, (50+75+25)/3 is 50, and (75+25)/2 is 50.
        assertArrayEquals(new int[]{75, 75, 50, 50}, seq.getConsPercentArray(1, 1f));
        // Zoom 2 averages pairs of bases: (100+50)/2 is 75 and (75+25)/2 is 50.
        assertArrayEquals(new int[]{75, 50}, seq.getConsPercentArray(0, 2f));
        assertArrayEquals(new int[]{75, 50}, seq.getConsPercentArray(1, 2f));
        // Zoom 3 averages 100, 50 and 75 to 75. The one base left over, 25, stands alone.
        assertArrayEquals(new int[]{75, 25}, seq.getConsPercentArray(0, 3f));
        // Zoom 0.5 repeats each base's value twice.
        assertArrayEquals(new int[]{100, 100, 50, 50, 75, 75, 25, 25}, seq.getConsPercentArray(0, 0.5f));
        seq.setBlurFactor(1);
        // The no-argument form uses the stored blur factor and gives the same array as blur 1 at
        // zoom 1.
        assertArrayEquals(new int[]{75, 75, 50, 50}, seq.getConsPercentArray());
    }

    @Test
    void subsequencesForwardReverseGappedAndCutAtTheEnd() {
        // The reference has one gap at column 2, and its last base is lowercase.
        AlignedSequence seq = new AlignedSequence("s", ">ref\nAC-GTa\n", null);
        int fwd = Match.FORWARD_ORIENTATION;
        int rev = Match.REVERSE_ORIENTATION;
        assertEquals("CGT", seq.getSubsequence("ref", 1, 3, false, fwd));
        assertEquals("ACG", seq.getSubsequence("ref", 1, 3, false, rev));
        assertEquals("C-G", seq.getSubsequence("ref", 1, 3, true, fwd));
        assertEquals("AC-", seq.getSubsequence("ref", 2, 3, true, rev));
        // A range running past the last base is cut there, and the lowercase a is returned as
        // written.
        assertEquals("Ta", seq.getSubsequence("ref", 3, 10, false, fwd));
        // A start past the row's end gives an empty string, not an exception.
        assertEquals("", seq.getSubsequence("ref", 9, 2, true, fwd));
    }
}
