/*
 * Drives the Twine window end to end through its real Swing components. Most tests start a Twine
 * that reads FASTA text written to temporary files under one or more alignment names. They then
 * add motifs, either directly or through the dialogs a user would fill in, and check both the
 * motif match maps and the pixels the views paint. The helpers find components by walking the
 * component tree, run clicks on the event thread through edt, and paint a view off-screen to look
 * for an exact colour. Dialog answers are handed to Dialogs before the click that opens the
 * dialog, and closeWindow disposes the window after each test.
 */
package twine;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TwineWindowTest {

    // TATAAA forward at 4 in every species (conserved); TTTATA (reverse) at 17 in human and
    // mouse only, mouse with a gap before it. GCGC at 10 and 12 everywhere.
    static final String FASTA = ">human\nACGTTATAAAGCGCGCGTTTATAGGG-\n>mouse\nACGTTATAAAGCGCGCG-TTTATAGGG\n"
            + ">dog\nACCTTATAAAGCGCGCGTTAAAAGGG-\n";
    /**
     * Four rows of four columns; in motifDialogRefusesEmptyOrUnparsableInputWithAMessage a
     * four-row, two-column matrix gives a motif of length 2, so rows are bases and columns are
     * positions, making this a motif of length 4. GCGC puts 0.97 in each of its four columns,
     * while GCGT, found at 14 in every species, ends on a 0.01, so it only matches under a looser
     * threshold.
     */
    static final String PWM = "0.01 0.01 0.01 0.01\n0.01 0.97 0.01 0.97\n0.97 0.01 0.97 0.01\n0.01 0.01 0.01 0.01";
    static final Color IUPAC_COLOR = Color.MAGENTA;
    static final Color PWM_COLOR = new Color(0, 200, 100);

    static {
        // MouseEvent's class initializer takes the AWT lock, which the X11 toolkit thread may hold
        // while it waits for that same class: load it before any window shows (a JDK deadlock).
        MouseEvent.getMouseModifiersText(0);
    }

    /**
     * JUnit gives each test a fresh folder, so FASTA and SVG files never carry over between tests.
     */
    @TempDir
    File dir;
    Twine twine;

    @AfterEach
    void closeWindow() {
        // Stays null when a test fails before creating a Twine, so the dispose is skipped rather
        // than throwing over the real failure.
        if (twine != null) {
            twine.window.dispose();
        }
    }

    /** Starts Twine as main() does and opens the FASTA text once under each name. */
    private void start(String fasta, String... names) throws Exception {
        twine = new Twine();
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            // The name given here becomes the alignment name: tests later look up "Al" and "Bl" as
            // keys of alignedSequenceHashMap and getMatches.
            files[i] = new File(dir, names[i] + ".fas");
            Files.writeString(files[i].toPath(), fasta);
        }
        twine.readFastaFiles(files);
    }

    private void addBothMotifs() {
        twine.addMotif(new IUPACMotif("TATA", new String[]{"TATAAA"}, IUPAC_COLOR, 0));
        twine.addMotif(new PWMMotif("GC", PWM, PWM_COLOR, PWMMotif.convertNegLogToProb(1f)));
    }

    static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        // A JMenu keeps its items in its popup menu rather than as its own children, so
        // getMenuComponents is needed to reach them; the search is depth-first and returns the
        // first match in pre-order, or null.
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            T found = find(child, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs a user action on the event thread, as a click does, so its modal dialogs can be answered. */
    private static void edt(Runnable action) {
        try {
            SwingUtilities.invokeAndWait(action);
        } catch (InvocationTargetException e) {
            // Assertion failures inside the action are Errors, so they are rethrown as they are
            // and the test reports the real failure, not a wrapper.
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            // A Runnable cannot throw a checked exception, so any other cause is a
            // RuntimeException and the cast holds.
            throw (RuntimeException) e.getCause();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private JMenuItem menuItem(String text) {
        return find(twine.window, JMenuItem.class, m -> text.equals(m.getText()));
    }

    private static JButton button(Component c, String command) {
        return find(c, JButton.class, b -> command.equals(b.getActionCommand()));
    }

    /** Whether the view, painted as it is now, holds a pixel of exactly this colour. */
    private boolean shows(JComponent view, Color colour) {
        // Only this 1200 by 900 area is searched, and an RGB image makes getRGB report full alpha,
        // matching Color.getRGB for these opaque colours. Pixels are compared exactly, so an
        // anti-aliased edge alone does not count.
        BufferedImage image = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
        edt(() -> {
            // Validating first lays the window out at its current size, so the view paints with
            // real bounds rather than zero size.
            twine.window.validate();
            Graphics2D g = image.createGraphics();
            view.paint(g);
            g.dispose();
        });
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == colour.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    private Set<Integer> keys(String motif, String species) {
        // Reads only the alignment named "Al"; the keys are start positions, negative for a
        // reverse-strand match.
        return twine.motifHashMap.get(motif).getMatches("Al", species).keySet();
    }

    /** Right-presses the view, so its popup shows, then clicks the popup's item into an SVG file. */
    private void popupSVG(Component view, String command) throws Exception {
        AtomicReference<JMenuItem> item = new AtomicReference<>();
        edt(() -> {
            // A button-3 press with the popup-trigger flag set at (2,2) makes the view show its
            // popup menu.
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, true, MouseEvent.BUTTON3));
            // Every showing window is searched, including the main one, so the item is found
            // whether the popup is drawn in its own window or inside the frame.
            for (Window w : Window.getWindows()) {
                if (item.get() == null && w.isShowing()) {
                    item.set(find(w, JMenuItem.class, m -> command.equals(m.getActionCommand())));
                }
            }
        });
        assertNotNull(item.get(), command);
        // The item's parent is the popup menu; it is hidden before the click, as a real click
        // would close it.
        edt(() -> item.get().getParent().setVisible(false));
        File out = new File(dir, command + ".svg");
        // The target file is handed to Dialogs before the click, and the assertion below reads
        // that same file.
        Dialogs.chooseFile(out);
        edt(item.get()::doClick);
        assertTrue(Files.readString(out.toPath()).contains("<svg"), command);
    }

    @Test
    void addMotifMatchesEveryAlignmentAndIsDrawn() throws Exception {
        // The same FASTA is loaded as two alignments, so every match check below must hold for
        // both Al and Bl.
        start(FASTA, "Al", "Bl");
        AtomicReference<Object> refusal = new AtomicReference<>();
        AtomicReference<Boolean> stayedOpen = new AtomicReference<>();
        // The answer is registered before the menu click that opens the dialog. Inside it, a
        // second answer dismisses the refusal message that the first Okay, with no sites, brings
        // up.
        Dialogs.answerNext(MotifDialog.class, d -> {
            d.nameField.setText("TATA");
            d.motifColor = IUPAC_COLOR;
            Dialogs.answerNext(JOptionPane.class, p -> {
                refusal.set(p.getMessage());
                p.setValue(JOptionPane.OK_OPTION);
            });
            button(d, "Okay").doClick();            // no sites: refused, the dialog stays open
            stayedOpen.set(d.isShowing());
            d.sitesTextArea.setText("TATAAA");
            button(d, "Okay").doClick();
        });
        edt(menuItem("Add Motif...")::doClick);
        Dialogs.answerNext(MotifDialog.class, d -> {
            d.nameField.setText("GC");
            d.motifColor = PWM_COLOR;
            d.typeTabbedPane.setSelectedIndex(1);
            d.matrixTextArea.setText(PWM);
            d.thresholdTextField.setText("1");
            button(d, "Okay").doClick();
        });
        // The second motif comes through the Add button rather than the menu, so both ways of
        // opening the dialog are covered.
        edt(button(twine.window, "Add")::doClick);
        assertNotNull(refusal.get());
        assertTrue(stayedOpen.get());

        assertArrayEquals(new String[]{"TATA", "GC"}, twine.window.getMotifTableModel().getMotifNames());
        for (String alignment : List.of("Al", "Bl")) {
            Motif tata = twine.motifHashMap.get("TATA");
            // Mouse's reverse TTTATA sits at alignment column 18, after its gap, yet its key is
            // -17 like human's, so positions count the species' own bases without gaps.
            assertEquals(Set.of(4, -17), tata.getMatches(alignment, "human").keySet());
            assertEquals(Set.of(4, -17), tata.getMatches(alignment, "mouse").keySet());
            // Dog has TTAAAA where the others have TTTATA, so it lacks the reverse site; that is
            // also why the -17 site is not conserved below.
            assertEquals(Set.of(4), tata.getMatches(alignment, "dog").keySet());
            for (String species : List.of("human", "mouse", "dog")) {
                assertTrue(tata.getMatches(alignment, species).get(4).isConserved(), species);
                // GCGT at 14 is left out at this threshold; the settings test shows it entering
                // once the threshold is loosened.
                assertEquals(Set.of(10, 12), twine.motifHashMap.get("GC").getMatches(alignment, species).keySet());
            }
            assertFalse(tata.getMatches(alignment, "human").get(-17).isConserved());
        }
        // The threshold typed as "1" is stored as e to the minus 1, about 0.368.
        assertEquals(Math.exp(-1), ((PWMMotif) twine.motifHashMap.get("GC")).getThreshold(), 1e-6);
        TwineWindow w = twine.window;
        for (JComponent view : List.of(w.getSequenceOverviewDrawingPanel(), w.getConsPlotPanel(),
                w.getAlignedSpeciesSuperLayeredPane(), w.getUnalignedSpeciesViewPanel())) {
            assertTrue(shows(view, IUPAC_COLOR) && shows(view, PWM_COLOR), view.getClass().getName());
        }
    }

    @Test
    void motifTableEditsRedrawTheViewsAndTheSelectedMotifShowsItsLogo() throws Exception {
        start(FASTA, "Al");
        addBothMotifs();
        MotifTableModel model = twine.window.getMotifTableModel();
        JTable table = twine.window.getMotifsTable();
        UnalignedSpeciesViewPanel view = twine.window.getUnalignedSpeciesViewPanel();
        AlignedSequence al = twine.alignedSequenceHashMap.get("Al");
        String[] name = {"motifName"};
        SequenceLogoPanel logo = (SequenceLogoPanel) twine.window.getActiveSequenceLogoPanel();

        // Columns used by these edits: 0 shows or hides the motif, 1 holds the name, 3 the colour.
        // Position 5 lies inside the TATAAA match at 4 to 9, so findMatchesAtPosition there sees
        // only this motif.
        model.setValueAt(false, 0, 0);
        assertFalse(twine.motifHashMap.get("TATA").getIsDisplayed());
        assertFalse(shows(view, IUPAC_COLOR));
        assertEquals(0, al.findMatchesAtPosition(5, "human", name).length);
        model.setValueAt(true, 0, 0);
        assertTrue(shows(view, IUPAC_COLOR));

        model.setValueAt("TBP", 0, 1);
        // Committing the current name again must neither drop the motif from motifHashMap nor add
        // a second entry.
        model.setValueAt("TBP", 0, 1);      // committed unchanged, the name stays
        assertEquals(Set.of("TBP", "GC"), twine.motifHashMap.keySet());
        assertEquals("TBP", twine.motifHashMap.get("TBP").getMotifName());
        assertArrayEquals(new String[]{"TBP"}, al.findMatchesAtPosition(5, "human", name));

        model.setValueAt(Color.CYAN, 0, 3);
        assertFalse(shows(view, IUPAC_COLOR));
        assertTrue(shows(view, Color.CYAN));

        // Row 1 is GC, whose logo spans its four matrix columns; after the moves, row 0 is TBP,
        // whose six-letter site gives a logo of length 6.
        table.setRowSelectionInterval(1, 1);
        assertEquals(4, logo.sequenceLogo.getLogoLength());
        button(twine.window, "Up").doClick();
        assertArrayEquals(new String[]{"GC", "TBP"}, model.getMotifNames());
        // Moving a row also updates the motif's own position, not just the table order.
        assertEquals(0, twine.motifHashMap.get("GC").getPosition());
        table.setRowSelectionInterval(0, 0);
        button(twine.window, "Down").doClick();
        table.setRowSelectionInterval(0, 0);
        assertEquals(6, logo.sequenceLogo.getLogoLength());
        assertNull(SequenceLogo.getSequenceLogoFromSequences(new String[0]).getSequenceLogoValues(0));
        assertArrayEquals(new String[]{"TBP", "GC"}, model.getMotifNames());
        // Row 0, TBP, is still selected, so TBP is the motif deleted.
        button(twine.window, "Delete").doClick();
        assertArrayEquals(new String[]{"GC"}, model.getMotifNames());
        assertEquals(Set.of("GC"), twine.motifHashMap.keySet());
        assertFalse(shows(view, Color.CYAN));
        assertTrue(shows(twine.window.getAlignedSpeciesSuperLayeredPane(), PWM_COLOR));
    }

    @Test
    void settingsDialogsRematchAndThePwmSliderActsLive() throws Exception {
        start(FASTA, "Al");
        addBothMotifs();
        JTable table = twine.window.getMotifsTable();

        Dialogs.answerNext(IUPACSettingsDialog.class, d -> {
            // The third argument is checked below as the mismatch count of 1, which lets dog match
            // more than its single exact site.
            d.updateSettingsPanel(new String[]{"TATAAA"}, false, 1, 0);
            button(d, "Okay").doClick();
        });
        edt(() -> {
            // Column 5's editor is a button; clicking it opens the settings dialog for that row's
            // motif.
            table.editCellAt(0, 5);
            ((JButton) table.getEditorComponent()).doClick();
        });
        assertEquals(1, ((IUPACMotif) twine.motifHashMap.get("TATA")).getMismatchesAllowed());
        assertTrue(keys("TATA", "dog").size() > 1, "one mismatch finds more sites");

        AtomicInteger live = new AtomicInteger();
        Dialogs.answerNext(PWMSettingsDialog.class, d -> {
            // The slider works in tenths: 50 stands for a -ln threshold of 5, stored as e to the
            // minus 5, about 0.0067, as checked below.
            find(d, JSlider.class, s -> true).setValue(50);     // -ln threshold 5
            // Read while the dialog is still open, before Okay, so the count of 3 shows that the
            // slider re-matches at once.
            live.set(keys("GC", "human").size());
            button(d, PWMSettingsDialog.OKAY).doClick();
        });
        edt(() -> {
            table.editCellAt(1, 5);
            ((JButton) table.getEditorComponent()).doClick();
        });
        assertEquals(3, live.get(), "GCGT at 14 is within the looser threshold");
        assertEquals(Set.of(10, 12, 14), keys("GC", "human"));
        assertEquals(Math.exp(-5), ((PWMMotif) twine.motifHashMap.get("GC")).getThreshold(), 1e-4);
    }

    @Test
    void everyViewSavesAsSvgFromTheMenuAndItsPopup() throws Exception {
        start(FASTA, "Al");
        addBothMotifs();
        // Each item of the Save SVG submenu saves one view; its action command names the output
        // file.
        for (Component item : ((JMenu) menuItem("Save SVG")).getMenuComponents()) {
            File out = new File(dir, ((JMenuItem) item).getActionCommand() + ".svg");
            Dialogs.chooseFile(out);
            edt(((JMenuItem) item)::doClick);
            assertTrue(Files.readString(out.toPath()).contains("<svg"), out.getName());
        }
        TwineWindow w = twine.window;
        popupSVG(twine.overviewGroup.getSequenceOverviewPanel("Al"), "sequenceOverviewSaveSVG");
        popupSVG(w.getConsPlotPanel(), "consPlotSaveSVG");
        popupSVG(w.getAlignedSpeciesSuperLayeredPane().getAlignedSpeciesViewPanel("mouse"), "alignedSpeciesSaveSVG");
        popupSVG(w.getUnalignedSpeciesViewPanel(), "unalignedSpeciesSaveSVG");
        popupSVG(w.getSequenceAlignmentSuperPanel().alignmentTextArea, "sequenceAlignmentSaveSVG");
        // Selecting row 1, GC, gives the sequence logo panel a motif to draw before its popup is
        // used.
        w.getMotifsTable().setRowSelectionInterval(1, 1);
        popupSVG(w.getActiveSequenceLogoPanel(), "sequenceLogoSaveSVG");
    }

    @Test
    void exportMatchesWritesChosenAlignmentsAndFields() throws Exception {
        start(FASTA, "Al", "Bl");
        twine.addMotif(new IUPACMotif("TATA", new String[]{"TATAAA"}, IUPAC_COLOR, 0));
        twine.addMotif(new IUPACMotif("Start", new String[]{"ACGTT"}, IUPAC_COLOR, 0));
        File out = new File(dir, "matches.tsv");
        Dialogs.answerNext(ExportMatchesDialog.class, d -> {
            // Unticking Length of match removes that column from the header, and unticking Bl
            // leaves only Al rows.
            find(d, JCheckBox.class, c -> c.getText().equals("Length of match")).setSelected(false);
            find(d, JCheckBox.class, c -> c.getText().equals("Bl")).setSelected(false);
            Dialogs.chooseFile(out);
            button(d, "Okay").doClick();
        });
        edt(menuItem("Export Matches...")::doClick);

        List<String> lines = Files.readAllLines(out.toPath());
        assertEquals("ALIGNED_SEQUENCE\tSPECIES\tMATCH_SEQUENCE\tPOSITION\tORIENTATION\tMOTIF_NAME"
                + "\tMOTIF_SEQUENCE_TYPE\tCONSERVATION", lines.get(0));
        // Reverse matches are written with their position made positive and a "-" orientation.
        // Start (ACGTT at 0) is not conserved because dog begins ACCTT.
        assertEquals(Set.of(
                "Al\thuman\tTATAAA\t4\t+\tTATA\tTATAAA\ttrue",
                "Al\thuman\tTATAAA\t17\t-\tTATA\tTATAAA\tfalse",
                "Al\tmouse\tTATAAA\t4\t+\tTATA\tTATAAA\ttrue",
                "Al\tmouse\tTATAAA\t17\t-\tTATA\tTATAAA\tfalse",
                "Al\tdog\tTATAAA\t4\t+\tTATA\tTATAAA\ttrue",
                "Al\thuman\tACGTT\t0\t+\tStart\tACGTT\tfalse",
                "Al\tmouse\tACGTT\t0\t+\tStart\tACGTT\tfalse"), new HashSet<>(lines.subList(1, lines.size())));
        // The header plus seven matches: this also rules out duplicate rows, which the set
        // comparison above would hide.
        assertEquals(8, lines.size());
    }

    @Test
    void exitAndCloseButtonAskWhetherToSaveLibraries() throws Exception {
        twine = new Twine();
        String name = "TwineWindowTestLibrary";
        // The library is saved under twine.motifLibrariesDir, outside the temporary folder, so the
        // finally block deletes it.
        File saved = new File(twine.motifLibrariesDir, name + ".txt");
        twine.motifLibrariesMap.put(name, new MotifLibraryLinkedList(name));
        JMenuItem exit = menuItem("Exit");
        WindowEvent closing = new WindowEvent(twine.window, WindowEvent.WINDOW_CLOSING);
        try {
            // Each answer is set before the action that asks, and exits reports whether the action
            // ended the program. CANCEL must keep the program and window alive; NO exits without
            // writing the file; YES exits after writing it.
            Dialogs.answer(JOptionPane.CANCEL_OPTION);
            assertFalse(Dialogs.exits(() -> edt(exit::doClick)));
            Dialogs.answer(JOptionPane.CANCEL_OPTION);
            assertFalse(Dialogs.exits(() -> edt(() -> twine.window.dispatchEvent(closing))));
            assertTrue(twine.window.isDisplayable());
            Dialogs.answer(JOptionPane.NO_OPTION);
            assertTrue(Dialogs.exits(() -> edt(() -> twine.window.dispatchEvent(closing))));
            assertFalse(saved.exists());
            Dialogs.answer(JOptionPane.YES_OPTION);
            assertTrue(Dialogs.exits(() -> edt(exit::doClick)));
            assertTrue(saved.exists());
        } finally {
            saved.delete();
        }
    }

    @Test
    void testMenuShowsTheAlignmentAndScrollsTheText() throws Exception {
        String row = "ACGT".repeat(500);
        start(">human\n" + row + "\n>mouse\n" + row + "\n", "Long");
        JTextArea text = twine.window.getSequenceAlignmentSuperPanel().alignmentTextArea;
        // Clearing the text first means finding the row afterwards proves the Test item wrote it.
        text.setText("");
        JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class,
                twine.window.getSequenceAlignmentSuperPanel());
        menuItem("Test").doClick();
        assertTrue(text.getText().contains(row));
        // The scroll arrives after the click returns, so this polls for up to 100 times 20 ms, two
        // seconds, before failing.
        for (int i = 0; i < 100 && viewport.getViewPosition().x == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(viewport.getViewPosition().x > 0, "scrolled to 10% of the text");
    }

    @Test
    void dialogsWithAMainOpenOnTheirOwn() throws Exception {
        // The look and feel is saved and put back, so whatever the dialogs' mains set does not
        // carry into later tests.
        LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
        try {
            JDialog pwm = opened(PWMSettingsDialog.class, () -> PWMSettingsDialog.main(new String[0]));
            assertNotNull(find(pwm, JSlider.class, s -> true));
            JDialog export = opened(ExportMatchesDialog.class, () -> ExportMatchesDialog.main(new String[0]));
            assertNotNull(button(export, "Okay"));
        } finally {
            UIManager.setLookAndFeel(lookAndFeel);
        }
    }

    private JDialog opened(Class<? extends JDialog> type, Runnable main) throws Exception {
        main.run();
        // Polls for up to 500 times 20 ms, ten seconds, for a showing dialog of that type; the
        // dialog and its owner are then disposed on the event thread. fail always throws, so the
        // return below only satisfies the compiler.
        for (int i = 0; i < 500; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    JDialog dialog = (JDialog) w;
                    assertTrue(dialog.isModal());
                    SwingUtilities.invokeAndWait(() -> {
                        dialog.dispose();
                        dialog.getOwner().dispose();
                    });
                    return dialog;
                }
            }
            Thread.sleep(20);
        }
        return fail(type.getSimpleName() + " did not open");
    }

    @Test
    void selectionRectangleSpansPressAndDragInEitherDirection() throws Exception {
        start(FASTA, "Al");
        TwineWindow w = twine.window;
        Component[] views = {w.getConsPlotPanel(),
                w.getAlignedSpeciesSuperLayeredPane().getAlignedSpeciesViewPanel("dog")};
        SelectionPanel[] layers = {w.getConsPlotSuperLayeredPane().getSelectionPanel(),
                w.getAlignedSpeciesSuperLayeredPane().getSelectionPanel()};
        for (int i = 0; i < views.length; i++) {
            // Each pair is press x then drag x: 50 to 20 drags leftwards and 10 to 40 rightwards.
            // Both give a rectangle starting at the smaller x, 30 wide, as high as the selection
            // layer.
            for (int[] drag : new int[][]{{50, 20}, {10, 40}}) {
                mouse(views[i], MouseEvent.MOUSE_PRESSED, drag[0]);
                assertEquals(0, layers[i].getSelectionRect().width, "a press starts a new selection");
                mouse(views[i], MouseEvent.MOUSE_DRAGGED, drag[1]);
                assertEquals(new Rectangle(Math.min(drag[0], drag[1]), 0, 30, layers[i].getHeight()),
                        layers[i].getSelectionRect());
            }
        }
    }

    private static void mouse(Component view, int id, int x) {
        // Button 1 is held in the modifiers, which the drag event needs to count as a drag; y is
        // fixed at 3.
        edt(() -> view.dispatchEvent(new MouseEvent(view, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, 3, 1, false,
                MouseEvent.BUTTON1)));
    }

    @Test
    void motifDialogRefusesEmptyOrUnparsableInputWithAMessage() {
        twine = new Twine();
        MotifDialog d = new MotifDialog(twine.window);
        d.nameField.setText("M");
        // An empty site list and a site with a letter outside the accepted codes are both refused.
        for (String sites : new String[]{"", "TAXA"}) {
            d.sitesTextArea.setText(sites);
            refused(d);
        }
        // Surrounding spaces are trimmed and each line becomes one site, as the assertion two
        // lines down shows.
        d.sitesTextArea.setText(" TATA\nGGNC ");
        d.mismatchesTextField.setText("x");
        refused(d);
        d.mismatchesTextField.setText("1");
        assertArrayEquals(new String[]{"TATA", "GGNC"}, ((IUPACMotif) d.buildMotif()).getMotifSequences());

        d.typeTabbedPane.setSelectedIndex(1);
        d.thresholdTextField.setText("2");
        // Refused matrices: empty, only three rows, a fourth row with one value, and a value that
        // is not a number.
        for (String matrix : new String[]{"", "1 0\n0 1\n0 0", "1 0\n0 1\n0 0\n0", "1 0\n0 x\n0 0\n0 0"}) {
            d.matrixTextArea.setText(matrix);
            refused(d);
        }
        // Blank lines are skipped, leaving four rows of two columns, so the motif length is 2.
        d.matrixTextArea.setText("\n1 0\n0 1\n\n0 0\n0 0\n");
        d.thresholdTextField.setText("much");
        refused(d);
        d.thresholdTextField.setText("2");
        PWMMotif pwm = (PWMMotif) d.buildMotif();
        assertEquals(2, pwm.getMotifLength());
        assertEquals(Math.exp(-2), pwm.getThreshold(), 1e-6);
        d.dispose();
    }

    private static void refused(MotifDialog d) {
        AtomicReference<Object> message = new AtomicReference<>();
        // The refusal message is answered with OK and recorded, so the test checks that a message
        // was shown and not only that buildMotif returned null.
        Dialogs.answerNext(JOptionPane.class, p -> {
            message.set(p.getMessage());
            p.setValue(JOptionPane.OK_OPTION);
        });
        edt(() -> assertNull(d.buildMotif()));
        assertNotNull(message.get());
    }
}
