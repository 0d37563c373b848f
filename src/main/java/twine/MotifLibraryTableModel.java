package twine;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * The table of AddMotifsFromLibrariesDialog: one row per entry of the shown motif library, in the
 * library's order, with an "Add" check box, the motif's name and type, and a settings and a
 * delete button (columns 3 and 4, edited by Twine.MotifLibraryTableButtonsEditor, which takes the
 * row as the entry's position in the library). With no library set the table has no rows.
 */
public class MotifLibraryTableModel extends AbstractTableModel {

    private static final int ADD_COLUMN = 0;
    private static final int NAME_COLUMN = 1;
    private static final int MOTIF_TYPE_COLUMN = 2;
    static final int SETTINGS_COLUMN = 3;
    static final int DELETE_COLUMN = 4;

    /** Each title's index equals its column constant. */
    private static final String[] columnTitlesArray = {
        "Add",
        "Name",
        "Type",
        "Settings",
        "Delete"
    };

    /** Each class's index equals its column constant. */
    private static final Class<?>[] columnClassesArray = {
        Boolean.class,
        String.class,
        String.class,
        ImageIcon.class,
        ImageIcon.class
    };

    private MotifLibraryLinkedList motifLibrary;

    /**
     * The entries whose "Add" box is ticked. Entries are HashMaps, so two motifs with the same
     * settings are equal; the set compares by identity so ticking one ticks only that row.
     */
    private final Set<MotifLibraryEntry> entriesToAdd =
            Collections.newSetFromMap(new IdentityHashMap<MotifLibraryEntry, Boolean>());

    // Loaded once per model rather than on every getValueAt
    private final ImageIcon settingsIcon = getSettingsIcon();
    private final ImageIcon deleteIcon = getDeleteIcon();

    public MotifLibraryTableModel() {
    }

    /**
     * Shows another library and clears every "Add" tick. It fires no event, since a structure
     * change would make the JTable rebuild its columns and lose the button editors of columns 3
     * and 4; the caller fires fireTableDataChanged.
     */
    public void setMotifLibrary(MotifLibraryLinkedList library) {
        motifLibrary = library;
        entriesToAdd.clear();
    }

    public MotifLibraryLinkedList getMotifLibrary() {
        return motifLibrary;
    }

    /**
     * Returns a new list of the ticked entries, in library order.
     */
    public LinkedList<MotifLibraryEntry> getMotifsToAdd() {
        LinkedList<MotifLibraryEntry> motifsToAdd = new LinkedList<MotifLibraryEntry>();
        for (MotifLibraryEntry entry : motifLibrary) {
            if (entriesToAdd.contains(entry)) {
                motifsToAdd.add(entry);
            }
        }
        return motifsToAdd;
    }

    /** Returns an ImageIcon, or null if the image was not found. */
    public static ImageIcon getSettingsIcon() {
        return MotifTableModel.getSettingsIcon();
    }

    /** Returns an ImageIcon, or null if the image was not found. */
    public static ImageIcon getDeleteIcon() {
        return MotifTableModel.createImageIcon("Delete.png", "A cross icon for Delete.");
    }

    public int getRowCount() {
        if (motifLibrary == null) {
            return 0;
        }
        return motifLibrary.size();
    }

    public int getColumnCount() {
        return columnTitlesArray.length;
    }

    public String getColumnName(int column) {
        return columnTitlesArray[column];
    }

    public Class<?> getColumnClass(int columnIndex) {
        return columnClassesArray[columnIndex];
    }

    /**
     * The "Add" box and the two buttons are editable; name and type are not.
     */
    public boolean isCellEditable(int row, int col) {
        return col == ADD_COLUMN || col == SETTINGS_COLUMN || col == DELETE_COLUMN;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        MotifLibraryEntry entry = motifLibrary.get(rowIndex);
        switch (columnIndex) {
            case ADD_COLUMN:
                return Boolean.valueOf(entriesToAdd.contains(entry));
            case NAME_COLUMN:
                return entry.getMotifName();
            case MOTIF_TYPE_COLUMN:
                return entry.get("MOTIF_TYPE");
            case SETTINGS_COLUMN:
                return settingsIcon;
            case DELETE_COLUMN:
                return deleteIcon;
            default:
                return null;
        }
    }

    /**
     * A Boolean in the "Add" column ticks or unticks that row's entry. The button columns get the
     * editor's value (null) after a button has already changed the library itself, edited or
     * deleted an entry, so they only refresh the whole table so the change shows at once.
     */
    public void setValueAt(Object value, int row, int col) {
        if (col == SETTINGS_COLUMN || col == DELETE_COLUMN) {
            fireTableDataChanged();
            return;
        }
        MotifLibraryEntry entry = motifLibrary.get(row);
        if ((Boolean) value) {
            entriesToAdd.add(entry);
        } else {
            entriesToAdd.remove(entry);
        }
        fireTableCellUpdated(row, col);
    }
}
