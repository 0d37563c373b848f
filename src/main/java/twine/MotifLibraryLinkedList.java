package twine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * A named motif library: the entries in the order they were read or added. On disk a library is
 * the text file motif_libraries/&lt;name&gt;.txt with one MotifLibraryEntry line per motif (see
 * MotifLibraryEntry.getEntryAsParseableString). Files are read and written as UTF-8.
 */
public class MotifLibraryLinkedList extends LinkedList<MotifLibraryEntry> {

    /** The ending of a library file's name, not part of the library name. */
    private static final String LIBRARY_FILE_EXTENSION = ".txt";

    private final String libraryName;

    /**
     * Reads a library file. The library is named after the file without its ".txt" ending (in any
     * case, since Twine lists "*.TXT" files too), so "motif_libraries/Vertebrate.txt" gives
     * "Vertebrate". Blank lines and lines that give an empty entry are skipped. A file that cannot
     * be read is reported on System.err and leaves the entries read before the error (none if it
     * could not be opened).
     */
    public MotifLibraryLinkedList(File libraryFile) {
        super();
        String fileName = libraryFile.getName();
        if (fileName.length() >= LIBRARY_FILE_EXTENSION.length()
                && fileName.regionMatches(true, fileName.length() - LIBRARY_FILE_EXTENSION.length(),
                        LIBRARY_FILE_EXTENSION, 0, LIBRARY_FILE_EXTENSION.length())) {
            fileName = fileName.substring(0, fileName.length() - LIBRARY_FILE_EXTENSION.length());
        }
        libraryName = fileName;

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(libraryFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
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
     * Makes an empty library with the given name; nothing is written until saveMotifLibrary.
     */
    public MotifLibraryLinkedList(String libraryName) {
        super();
        this.libraryName = libraryName;
    }

    public String getLibraryName() {
        return libraryName;
    }

    /**
     * Writes the library to folder/&lt;name&gt;.txt, one entry line each, replacing any file of that
     * name. Lines end in "\n" and null entries are left out. The folder is made if it is missing.
     * Errors are reported on System.err.
     */
    public void saveMotifLibrary(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File libraryFile = new File(folder, libraryName + LIBRARY_FILE_EXTENSION);

        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(libraryFile), StandardCharsets.UTF_8))) {
            for (MotifLibraryEntry entry : this) {
                if (entry == null) {
                    continue;
                }
                writer.write(entry.getEntryAsParseableString());
                writer.write("\n");
            }
        } catch (IOException ex) {
            System.err.println("Couldn't save motif library " + libraryFile + ": " + ex);
        }
    }
}
