/*
 * Backs a Swing table of motifs: each row is a HashMap keyed by column title, kept in motifsList
 * in display order, while the Motif objects live in motifHashMap keyed by motif name. getValueAt
 * turns a column index into its title and reads that key from the row map. setValueAt writes an
 * edit both to the row map and to the Motif found through the row's name cell. Rows enter through
 * addMotifRow and change through moveRow and removeRows, after which updateMotifOrder writes each
 * row index back into its Motif's position. Because the name cell is the only link from a row to
 * its Motif, renames go through setMotifNameAt, which also rekeys the map.
 */
package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

public class MotifTableModel extends AbstractTableModel {

	/**
	 * Equals the number of titles in columnTitlesArray, though getColumnCount counts the array
	 * itself.
	 */
	public static final int NUM_COLUMNS = 6;

    public static final int IS_DISPLAYED_COLUMN       = 0;
    public static final String IS_DISPLAYED_COLUMN_TITLE = "Show";
	public static final Class<Boolean> IS_DISPLAYED_COLUMN_CLASS  = Boolean.class;
	public static final boolean IS_DISPLAYED_COLUMN_IS_EDITABLE  = true;
	public static final int IS_DISPLAYED_COLUMN_WIDTH  = 70;

	public static final int NAME_COLUMN       = 1;
	public static final String NAME_COLUMN_TITLE = "Name";
	public static final Class<String> NAME_COLUMN_CLASS  = String.class;
	public static final boolean NAME_COLUMN_IS_EDITABLE  = true;
	public static final int NAME_COLUMN_WIDTH  = 100;

	public static final int MOTIF_TYPE_COLUMN       = 2;
	public static final String MOTIF_TYPE_COLUMN_TITLE = "Type";
	public static final Class<String> MOTIF_TYPE_COLUMN_CLASS  = String.class;
	public static final boolean MOTIF_TYPE_COLUMN_IS_EDITABLE  = false;
	public static final int MOTIF_TYPE_COLUMN_WIDTH  = 50;

    public static final int MOTIF_COLOR_COLUMN       = 3;
    public static final String MOTIF_COLOR_COLUMN_TITLE = "Color";
	public static final Class<Color> MOTIF_COLOR_COLUMN_CLASS  = Color.class;
	public static final boolean MOTIF_COLOR_COLUMN_IS_EDITABLE  = true;
	public static final int MOTIF_COLOR_COLUMN_WIDTH  = 50;

	public static final int MOTIF_SEQUENCE_COLUMN       = 4;
	public static final String MOTIF_SEQUENCE_COLUMN_TITLE = "Sequence";
	public static final Class<String> MOTIF_SEQUENCE_COLUMN_CLASS  = String.class;
	public static final boolean MOTIF_SEQUENCE_COLUMN_IS_EDITABLE  = true;
	public static final int MOTIF_SEQUENCE_COLUMN_WIDTH  = 100;

	public static final int MOTIF_SETTINGS_COLUMN       = 5;
	public static final String MOTIF_SETTINGS_COLUMN_TITLE = "Settings";
	public static final Class<ImageIcon> MOTIF_SETTINGS_COLUMN_CLASS  = javax.swing.ImageIcon.class;
	public static final boolean MOTIF_SETTINGS_COLUMN_IS_EDITABLE  = true;
	public static final int MOTIF_SETTINGS_COLUMN_WIDTH  = 80;


    /**
     * Order must match the column index constants, because getValueAt and setValueAt use a column
     * index to pick the row-map key from this array.
     */
    private static String[] columnTitlesArray = {
        IS_DISPLAYED_COLUMN_TITLE,
        NAME_COLUMN_TITLE,
        MOTIF_TYPE_COLUMN_TITLE,
        MOTIF_COLOR_COLUMN_TITLE,
        MOTIF_SEQUENCE_COLUMN_TITLE,
        MOTIF_SETTINGS_COLUMN_TITLE
    };

    private static int numRows = 24;
    /**
     * Reloaded from the resource on every addMotifRow call and shared by the rows added after it;
     * may be null if the image is not found.
     */
    private ImageIcon settingsIcon;

	/**
	 * One map per row, keyed by the column titles; list order is the on-screen order and the
	 * source of each Motif's position.
	 */
	LinkedList<HashMap> motifsList = new LinkedList<HashMap>();
	LinkedList motifNamesList = new LinkedList();
	/**
	 * Replaced by the constructor's map, so this initial empty map is only seen if that argument
	 * is null.
	 */
	HashMap<String, Motif> motifHashMap = new HashMap<String, Motif>();


	// set up the button dimensions ...
    private Dimension buttonDimension = new Dimension(20, 20);

    private class IUPACSettingsListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            System.out.println("Haven't implemented IUPACSettingsListener yet.");
        }

    }

    private class PWMSettingsListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            System.out.println("Haven't implemented PWMSettingsListener yet.");
        }
    }



	/**
	 * Keeps the caller's map itself, so removals in removeRows and rekeying in setMotifNameAt
	 * change the caller's map too.
	 */
	public MotifTableModel(HashMap mainMotifsMap) {
		this.motifHashMap = mainMotifsMap;
	}

	// This function should return TRUE if cell is editable and FALSE if not.
	public boolean isCellEditable(int row, int col) {
		// Only the type column is read-only.
		if (col == IS_DISPLAYED_COLUMN) {
			return IS_DISPLAYED_COLUMN_IS_EDITABLE;
        } else if (col == NAME_COLUMN) {
			return NAME_COLUMN_IS_EDITABLE;
		} else if (col == MOTIF_TYPE_COLUMN) {
			return MOTIF_TYPE_COLUMN_IS_EDITABLE;
		} else if (col == MOTIF_COLOR_COLUMN) {
			return MOTIF_COLOR_COLUMN_IS_EDITABLE;
        } else if (col == MOTIF_SEQUENCE_COLUMN) {
			return MOTIF_SEQUENCE_COLUMN_IS_EDITABLE;
        } else if (col == MOTIF_SETTINGS_COLUMN) {
            return MOTIF_SETTINGS_COLUMN_IS_EDITABLE;
		} else
			return false;
	}

    // Stores an edited cell value and updates the underlying motif.
	public void setValueAt(Object value, int row, int col) {

        // The row's name cell is the key into motifHashMap, so the Motif found here is the one
        // every setter below changes.
        String motifName = getMotifNameAt(row);
        Motif selectedMotif = motifHashMap.get(motifName);

        if (col == IS_DISPLAYED_COLUMN) {

            selectedMotif.setIsDisplayed((Boolean) value);
            // Keeps the row map in step with the Motif so getValueAt shows the new value.
            motifsList.get(row).put(MotifTableModel.columnTitlesArray[col], value);


        } else if (col == MOTIF_COLOR_COLUMN) {
            selectedMotif.setMotifColor((Color) value);
            motifsList.get(row).put(MotifTableModel.columnTitlesArray[col], value);
        }
        else if (col == MOTIF_SETTINGS_COLUMN) {
            // The settings value must be a HashMap with "Conservation" and "Drift", plus
            // "Mismatches" and "Sequences" for an IUPAC motif or "Threshold" for a PWM motif.
            HashMap valuesMap = (HashMap) value;
            selectedMotif.setConsOnly((Boolean) valuesMap.get("Conservation"));
            selectedMotif.setDriftAllowed((Integer) valuesMap.get("Drift"));

            if (selectedMotif.getMotifType() == Motif.IUPAC_TYPE) {

                ((IUPACMotif) selectedMotif).setMismatchesAllowed((Integer) valuesMap.get("Mismatches"));
                ((IUPACMotif) selectedMotif).setMotifSequences((String[]) valuesMap.get("Sequences"));

                // here, I have also gotta set the MOTIF SEQUENCE COLUMN
                String[] motifSequences = ((IUPACMotif) selectedMotif).getMotifSequences();
                String motifSequenceLabel = "";
                // Same label rule as addMotifRow, e.g. {"TATAAA"} shows "TATAAA", three sequences
                // show "3 sequences", none shows "0 sequences".
                if (motifSequences.length == 1) {
                    motifSequenceLabel = motifSequences[0];
                } else {
                    motifSequenceLabel = motifSequences.length + " sequences";
                }

                setMotifSequenceNameAt(row, motifSequenceLabel);
            } else if (selectedMotif.getMotifType() == Motif.PWM_TYPE) {
                ((PWMMotif) selectedMotif).setThreshold((Float) valuesMap.get("Threshold"));
            }

        }
        else if (col == NAME_COLUMN) {

            String newMotifName = (String)value;
            // An empty name returns before the update event, so the cell keeps its old name.
            if ("".equals(newMotifName))
            	return;
            // The stored name can differ from the typed one, since setMotifNameAt appends "-1" on
            // a clash.
            this.setMotifNameAt(row, newMotifName);
        }

    fireTableCellUpdated(row, col);
	}


    // This function returns the count of rows.
	public int getRowCount() {
		if (motifsList == null) {
			return 0;
		}
		else
			return motifsList.size();
	}

    // This function returns the count of columns.
	public int getColumnCount() {
		return columnTitlesArray.length;
	}

    // This function returns a column name that follows the strings in our columnTitlesArray.
	public String getColumnName(int column) {
		return columnTitlesArray[column];
	}

	/**
	 * Names come back in row order, which updateMotifOrder relies on; the local list is separate
	 * from the motifNamesList field.
	 */
	public String[] getMotifNames () {
		ArrayList<String> motifNamesList = new ArrayList<String>();
		for (int row = 0; row < getRowCount(); row++) {
			motifNamesList.add((String) getValueAt(row, MotifTableModel.NAME_COLUMN));
		}
		String[] returnArray = new String[motifNamesList.size()];
		return motifNamesList.toArray(returnArray);
	}

    // The column types are identified through the static column constants.
	public Class getColumnClass(int columnIndex) {

        // JTable picks renderers and editors by these classes, e.g. Boolean gives a check box; an
        // index outside 0 to 5 returns null.
        switch(columnIndex){

            case IS_DISPLAYED_COLUMN:
                return IS_DISPLAYED_COLUMN_CLASS;
            case NAME_COLUMN:
                return NAME_COLUMN_CLASS;
            case MOTIF_TYPE_COLUMN:
                return MOTIF_TYPE_COLUMN_CLASS;
            case MOTIF_COLOR_COLUMN:
                return MOTIF_COLOR_COLUMN_CLASS;
            case MOTIF_SEQUENCE_COLUMN:
                return MOTIF_SEQUENCE_COLUMN_CLASS;
            case MOTIF_SETTINGS_COLUMN:
                return MOTIF_SETTINGS_COLUMN_CLASS;
            default:
                return null;
        }
    }


    /** Returns an ImageIcon, or null if the path was invalid. */
    public static ImageIcon getSettingsIcon() {
        // The bare name is resolved by createImageIcon next to this class in the twine package.
        return createImageIcon("Settings.png", "A gear icon for Settings.");
    }

	public void addMotifRow(Motif newMotif) {
		// A name clash only prints a notice; the row is still built and added.
		if (motifHashMap != null && motifHashMap.containsKey(newMotif.getMotifName())) {
			System.out.println("In MotifTableModel, there is already a motif with that name in motifsMap!");
		}
		// Holds the motif's values as they are at this call; this method does not put the motif
		// into motifHashMap.
		HashMap motifRowMap = new HashMap();
        motifRowMap.put(IS_DISPLAYED_COLUMN_TITLE, newMotif.getIsDisplayed());
		motifRowMap.put(NAME_COLUMN_TITLE, newMotif.getMotifName());
		settingsIcon = getSettingsIcon();
		motifRowMap.put(MOTIF_COLOR_COLUMN_TITLE, newMotif.getMotifColor());

		// IUPAC_TYPE is built as an IUPAC motif and PWM_TYPE as a PWM motif. Any other type returns
		// before a row is added.
		if (newMotif.getMotifType() == Motif.IUPAC_TYPE) {

			// The cast relies on IUPAC_TYPE motifs being IUPACMotif instances.
			IUPACMotif newIUPACMotif = (IUPACMotif) newMotif;

            motifRowMap.put(MOTIF_TYPE_COLUMN_TITLE, "IUPAC");
            String[] motifSequences = newIUPACMotif.getMotifSequences();
            String motifSequenceLabel = "";
            if (motifSequences.length == 1) {
                motifSequenceLabel = motifSequences[0];
            }
            else {
                motifSequenceLabel = motifSequences.length + " sequences";
            }
			motifRowMap.put(MOTIF_SEQUENCE_COLUMN_TITLE, motifSequenceLabel);
            motifRowMap.put(MOTIF_SETTINGS_COLUMN_TITLE, settingsIcon);

        } else if (newMotif.getMotifType() == Motif.PWM_TYPE) {

            motifRowMap.put(MOTIF_TYPE_COLUMN_TITLE, "PWM");
            motifRowMap.put(MOTIF_SEQUENCE_COLUMN_TITLE, "PWM Logo");
            motifRowMap.put(MOTIF_SETTINGS_COLUMN_TITLE, settingsIcon);
        } else {
            System.out.println("In MotifTableModel, unknown motif type.");
            return;
        }

		motifsList.add(motifRowMap);
		// The new row is last, so its position is size minus one, e.g. the third row gets 2.
		newMotif.setPosition(motifsList.size() - 1);
		motifNamesList.add(newMotif.getMotifName());
		return;
	}

	public void moveRow(int rowStart, int rowStop, int newRowStart) {

		LinkedList<HashMap> motifRowsToMove = new LinkedList<HashMap>();
		// this while loop takes the rows to be moved out of motifsList
		int rowsMoved = 0;
		// Removes |rowStop - rowStart| + 1 rows, always at index rowStart, because each removal
		// shifts later rows up; e.g. (2, 4) takes rows 2, 3 and 4 in order, and (4, 2) takes rows
		// 4, 5 and 6.
		while (rowsMoved <= Math.abs(rowStop - rowStart)) {
			if (motifsList.size() > rowStart) {
				motifRowsToMove.add(motifsList.remove(rowStart));
				System.out.println("rowsMoved=" + rowsMoved);
			}
			else {
				System.err.println("trying to move row outside of motifsList size.");
			}
			rowsMoved++;
		}


		if (newRowStart < 0)
			newRowStart = 0;
		// newRowStart is an index into the list without the moved rows, e.g. rows A–F, moving 1 to
		// 2 to 3 gives A D E B C F; it is clamped to 0..size.
		if (newRowStart > motifsList.size()) {
			newRowStart = motifsList.size();
		}

		boolean success = motifsList.addAll(newRowStart, motifRowsToMove);
		if (!success) {
			System.err.println("Couldn't add rows back.");
		}

		// Positions are rewritten only after the list is whole again, so each Motif gets its final
		// index.
		updateMotifOrder();
	}

	public void removeRows(int[] rowsToDelete) {
		
		// Sorts the caller's array in place, then deletes from the highest index down so earlier
		// deletions don't shift rows still to delete, e.g. {3, 1} removes 3 then 1.
		Arrays.sort(rowsToDelete);
		for (int i = rowsToDelete.length - 1; i > -1; i--) {
			// A repeated index removes two different rows, since the second pass finds the row
			// that shifted into that index.
			String motifName = getMotifNameAt(rowsToDelete[i]);
			motifHashMap.remove(motifName);
			motifsList.remove(rowsToDelete[i]);
		}
		
		updateMotifOrder();
	}
	
	public void updateMotifOrder() {
		// Every row name must be a key in motifHashMap, otherwise setPosition is called on null.
		String[] motifNames = getMotifNames();
		for (int i = 0; i < motifNames.length; i++) {
			String motifName = motifNames[i];
			System.out.println("motif at position " + i + " is " + motifName);
			Motif currentMotif = motifHashMap.get(motifName);
			currentMotif.setPosition(i);
		}
	}
	
	public void printMotifNames(LinkedList<String> motifNames) {
		
		Iterator<String> motifNamesIterator = motifNames.iterator();
		while (motifNamesIterator.hasNext()) {
			// Each name must be a key in motifHashMap; prints the name with its stored position.
			Motif currentMotif = motifHashMap.get(motifNamesIterator.next());
			System.out.println("motif: " + currentMotif.getMotifName() + ", position: " + currentMotif.getPosition());
		}
		
	}

    /** Returns an ImageIcon, or null if the path was invalid. */
    protected static ImageIcon createImageIcon(String path, String description) {
        // A relative path is resolved against this class's package; on a miss a notice goes to
        // stderr and null is returned.
        URL imgURL = MotifTableModel.class.getResource(path);
        if (imgURL != null) {
            System.out.println("Displaying icon.");
            return (new ImageIcon(imgURL, description));

        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }
            

	public Object getValueAt(int rowIndex, int columnIndex) {
		// A row index out of range throws from LinkedList.get; a title absent from the row map
		// yields null.
		return getMotifRow(rowIndex).get(columnTitlesArray[columnIndex]);
	}

	public HashMap getMotifRow(int rowIndex) {
		return motifsList.get(rowIndex);
	}

	public String getMotifNameAt(int rowIndex) {
		// Unlike getValueAt, an out-of-range row returns null instead of throwing.
		if (rowIndex >= 0 && rowIndex < getRowCount()) {
			return (String) getValueAt(rowIndex,NAME_COLUMN);
		}
		return null;
	}

	public Motif getMotif(String motifName) {
		if (motifHashMap.containsKey(motifName)) {
			return motifHashMap.get(motifName);
		} else {
			return null;
		}
	}


    // Renames the motif at the row; the underlying motif and its map key change too.
	public void setMotifNameAt(int rowIndex, String newMotifName) {

		// Appends "-1" until the key is free, e.g. with "TATA" and "TATA-1" taken, "TATA" becomes
		// "TATA-1-1". The row's own name, committed unchanged, is kept.
		while (motifHashMap.containsKey(newMotifName) && !newMotifName.equals(getMotifNameAt(rowIndex))) { // add -1 on to the end of the motif name.
			newMotifName = newMotifName + "-1";
		}


		// Out of range, the name loop above still runs but nothing changes.
		if (rowIndex >= 0 && rowIndex < getRowCount()) {
			HashMap motifRow = getMotifRow(rowIndex);
			String oldMotifName = (String) motifRow.get(columnTitlesArray[NAME_COLUMN]);

            Motif changingMotif = motifHashMap.get(oldMotifName);
            changingMotif.setMotifName(newMotifName);

            // Removing before putting matters when the name is unchanged: the put restores the
            // entry, whereas the reverse order would delete it.
            motifHashMap.remove(oldMotifName);
            motifHashMap.put(newMotifName, changingMotif);

            // Row map is updated last, after the Motif and map key, keeping all three names equal.
            motifRow.put(NAME_COLUMN_TITLE, newMotifName);
		}
	}

	// A variant of setMotifNameAt that changes the value in the motif sequence column at a particular row
	public void setMotifSequenceNameAt(int rowIndex, String newMotifName) {
        
        // Changes only the row's displayed sequence label; the Motif is not touched and no table
        // event is fired here.
        System.out.println("Trying to change motif sequence name at row " + rowIndex);

		if (rowIndex >= 0 && rowIndex < getRowCount()) {
			HashMap motifRow = getMotifRow(rowIndex);
			motifRow.put(MOTIF_SEQUENCE_COLUMN_TITLE, newMotifName);
		}
	}


    /**
     * Equal minimum, preferred and maximum sizes hold the button at 20 by 20 under layout managers
     * that honor them; its background shows the motif color.
     */
    private JButton createColorButton(Color motifColor) {
        JButton newButton = new JButton();
        newButton.setMinimumSize(buttonDimension);
        newButton.setPreferredSize(buttonDimension);
        newButton.setMaximumSize(buttonDimension);
        newButton.setBackground(motifColor);
        return newButton;
    }

}
