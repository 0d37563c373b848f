/*
 * Tests what constructing Twine does in the working folder: it makes the five working folders,
 * reads motif libraries and finds plug-ins both on the class path and through jars in plugins/; it
 * also tests that a Plugins menu item opens the alignments the plug-in returns. The plug-ins are
 * ReversePlugin and its FromFolder subclass, and pluginItems collects the Plugins menu items by
 * menu text.
 */
package twine;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start (working folders, libraries, plug-ins) and the Plugins menu. */
class TwineStartTest {

    /**
     * Stays null if the constructor failed, which dispose checks.
     */
    Twine twine;

    @AfterEach
    void dispose() {
        if (twine != null) {
            twine.window.dispose();
        }
    }

    /** The items of the Plugins menu. */
    private List<JMenuItem> pluginItems() {
        List<JMenuItem> items = new ArrayList<>();
        // The menu is found by its text, not by its position; with no menu named Plugins the list
        // is empty.
        for (int i = 0; i < twine.window.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = twine.window.getJMenuBar().getMenu(i);
            if ("Plugins".equals(menu.getText())) {
                for (int j = 0; j < menu.getItemCount(); j++) {
                    items.add(menu.getItem(j));
                }
            }
        }
        return items;
    }

    @Test
    void startMakesFoldersReadsLibrariesAndListsPlugins() throws Exception {
        // twine_analyses is removed first, so that the test shows start creating it.
        File analyses = new File("twine_analyses");
        if (analyses.exists()) {
            try (Stream<Path> walk = Files.walk(analyses.toPath())) {
                // Reverse order deletes each path's contents before the folder holding them.
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        assertFalse(analyses.exists());
        new File("plugins").mkdirs();
        new File("motif_libraries").mkdirs();
        // The jar holds only a service list naming FromFolder, whose class comes from the test
        // class path, so "Reverse from folder" appears only if jars in plugins/ are read.
        File jar = new File("plugins", "TwineStartTest.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("META-INF/services/net.xeoh.plugins.base.Plugin"));
            out.write("twine.ReversePlugin$FromFolder\n".getBytes(StandardCharsets.UTF_8));
        }
        File library = new File("motif_libraries", "TwineStartTestLib.txt");
        String line = new MotifLibraryEntry(
                new IUPACMotif("Ebox", new String[]{"CACGTG"}, Color.RED)).getEntryAsParseableString();
        Files.writeString(library.toPath(), line + "\n");
        // The finally block removes the jar and the library even when an assertion fails, so later
        // starts do not pick them up.
        try {
            twine = new Twine();

            for (String folder : new String[]{"plugins", "motif_libraries", "fasta_alignments",
                    "twine_analyses", "svg_files"}) {
                assertTrue(new File(folder).isDirectory(), folder);
            }
            MotifLibraryLinkedList read = twine.motifLibrariesMap.get("TwineStartTestLib");
            assertNotNull(read);
            assertEquals(1, read.size());
            assertEquals("Ebox", read.getFirst().getMotifName());
            List<String> names = new ArrayList<>();
            pluginItems().forEach(item -> names.add(item.getText()));
            assertTrue(names.contains("Reverse"), names.toString());
            assertTrue(names.contains("Reverse from folder"), names.toString());
        } finally {
            jar.delete();
            library.delete();
        }
    }

    @Test
    void pluginMenuItemOpensReturnedAlignments(@TempDir Path dir) throws Exception {
        File a = dir.resolve("a.fas").toFile();
        File b = dir.resolve("b.fas").toFile();
        // The reverse complement of mouse's AACACG-GTT is AAC-CGTGTT, with the gap moved to index
        // 3; dog's GGCACGTGCA gives TGCACGTGCC.
        Files.writeString(a.toPath(), ">human\nAACACGTGTT\n>mouse\nAACACG-GTT\n");
        Files.writeString(b.toPath(), ">human\nGGCACGTGCC\n>dog\nGGCACGTGCA\n");
        twine = new Twine();
        twine.readFastaFiles(new File[]{a, b});
        IUPACMotif motif = new IUPACMotif("Ebox", new String[]{"CACGTG"}, Color.RED);
        twine.addMotif(motif);

        JMenuItem reverse = pluginItems().stream()
                .filter(item -> "Reverse".equals(item.getText())).findFirst().orElseThrow();
        // The plug-in gets both open alignments, so both a_rev and b_rev must appear.
        reverse.doClick();

        assertEquals("AAC-CGTGTT", twine.alignedSequenceHashMap.get("a_rev").getSequenceData("mouse"));
        assertEquals("TGCACGTGCC", twine.alignedSequenceHashMap.get("b_rev").getSequenceData("dog"));
        for (String name : new String[]{"a_rev", "b_rev"}) {
            assertTrue(twine.alignedSequenceNames.contains(name), name);
            assertNotNull(twine.overviewGroup.getSequenceOverviewPanel(name), name);
            // The new alignments are matched against the motifs that are already added.
            assertNotNull(motif.getMatches(name), name);
        }
        // The two originals plus the two reversed copies.
        assertEquals(4, twine.alignedSequenceNames.size());
        String last = (String) twine.alignedSequenceNames.getLast();
        assertTrue(last.endsWith("_rev"));
        // The last alignment opened becomes the current one.
        assertSame(twine.alignedSequenceHashMap.get(last), twine.currentAlignedSequence);
    }
}
