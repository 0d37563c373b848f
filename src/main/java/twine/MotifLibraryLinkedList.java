package twine;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedList;

/**
 * A named motif library: its entries in the order they were read or added. On disk a library is
 * the text file motif_libraries/&lt;name&gt;.txt with one MotifLibraryEntry line per motif.
 */
public class MotifLibraryLinkedList extends LinkedList<MotifLibraryEntry> {

    private final String libraryName;

    /**
     * Reads a library file, named after the file without its ".txt" ending in any case (Twine
     * lists "*.TXT" files too). Lines that give an empty entry, blank ones among them, are
     * skipped. A read error is printed and leaves the library empty.
     */
    public MotifLibraryLinkedList(File libraryFile) {
        libraryName = libraryFile.getName().replaceFirst("(?i)\\.txt$", "");
        try {
            for (String line : Files.readAllLines(libraryFile.toPath())) {
                MotifLibraryEntry newEntry = new MotifLibraryEntry(line);
                if (!newEntry.isEmpty()) {
                    add(newEntry);
                }
            }
        } catch (IOException ex) {
            System.err.println("Couldn't read motif library " + libraryFile + ": " + ex);
        }
    }

    /**
     * An empty library; nothing is written until saveMotifLibrary.
     */
    public MotifLibraryLinkedList(String libraryName) {
        this.libraryName = libraryName;
    }

    public String getLibraryName() {
        return libraryName;
    }

    /**
     * Writes the library to folder/&lt;name&gt;.txt, one entry a line, replacing any file of that
     * name. Errors are printed.
     */
    public void saveMotifLibrary(File folder) {
        File libraryFile = new File(folder, libraryName + ".txt");
        try (FileWriter writer = new FileWriter(libraryFile)) {
            for (MotifLibraryEntry entry : this) {
                writer.write(entry.getEntryAsParseableString() + "\n");
            }
        } catch (IOException ex) {
            System.err.println("Couldn't save motif library " + libraryFile + ": " + ex);
        }
    }
}
