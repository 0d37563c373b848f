/*
 * Shows a dialog that lets the user pick motif entries from one of several named libraries. The
 * caller passes a map from library name to library. showDialog fills the combo box with the map's
 * names, loads the selected library into the table model and shows the window, and changing the
 * combo selection reloads the table. Okay replaces selectedMotifEntries with the table model's
 * chosen entries, Cancel empties that list, and both hide the dialog, after which showDialog
 * returns the list.
 */
package twine;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class AddMotifsFromLibrariesDialog extends JDialog {
	
	/**
	 * Supplied by the caller and only read here: keys fill the combo box and values feed the table
	 * model.
	 */
	private HashMap<String, MotifLibraryLinkedList> motifLibrariesMap;
	/**
	 * Result handed back by showDialog. It is replaced on Okay and emptied on Cancel, so it stays
	 * empty until Okay is pressed.
	 */
	private LinkedList<MotifLibraryEntry> selectedMotifEntries = new LinkedList<MotifLibraryEntry>();
    private ComboBoxListener comboBoxListener; 
    private JButton cancelButton;
    private JComboBox libraryComboBox;
    private JScrollPane motifSelectorScrollPane;
    private JTable motifTable;
    private JButton okayButton;

    /** Creates new form AddMotifsFromLibrariesDialog */
    public AddMotifsFromLibrariesDialog(Frame parent, boolean modal, HashMap<String, MotifLibraryLinkedList> motifLibraries) {
        super(parent, modal);
        // Must run first, since the listeners below attach to the components it creates.
        initComponents();
        motifLibrariesMap = motifLibraries;
        comboBoxListener = new ComboBoxListener();
        libraryComboBox.addActionListener(comboBoxListener);
        okayButton.addActionListener(new MotifLibraryButtonListener());
        // Both buttons share one listener class, which tells them apart by action command.
        cancelButton.addActionListener(new MotifLibraryButtonListener());
    }
    
    // ============================================================================================================================================= 
    // Public Getters/Setters
    
    public MotifLibraryTableModel getMotifLibraryTableModel() {
    	// The cast holds because initComponents installs a MotifLibraryTableModel and nothing here
    	// replaces it.
    	return (MotifLibraryTableModel)motifTable.getModel();
    }
    
    public JTable getMotifLibraryTable() {
    	return motifTable;
    }
    
    // ============================================================================================================================================= 
    // Public | General Methods
    
    public LinkedList<MotifLibraryEntry> showDialog() {
    	// Rebuilt on every call so the combo box reflects the map's current keys.
    	updateLibraryComboBox();
    	updateTableModel();
		refreshTable();
    	// For a modal dialog this blocks until a button listener hides the window, so the returned
    	// list reflects the button pressed. A non-modal dialog returns the list at once, before
    	// any choice.
    	setVisible(true);	
    	return selectedMotifEntries;
    }
    
    // ============================================================================================================================================= 
    // Private Helper Methods
    
    private void updateLibraryComboBox() {
    	// Names come in the HashMap's iteration order, not sorted.
    	String[] motifLibraryNames = motifLibrariesMap.keySet().toArray(new String[motifLibrariesMap.keySet().size()]); 								
		DefaultComboBoxModel<String> comboBoxModel = (DefaultComboBoxModel)libraryComboBox.getModel(); 
		// Clearing first keeps names from earlier calls from piling up.
		comboBoxModel.removeAllElements();
	    
		if (motifLibraryNames.length > 0) {
			for (String libraryName : motifLibraryNames) {
				comboBoxModel.addElement(libraryName);
			}
			// Selecting the first name gives updateTableModel a library to load. With an empty map
			// nothing is selected.
			libraryComboBox.setSelectedIndex(0);  	
		}
    }
    
    private void updateTableModel() {
    	String selectedLibraryName = (String)libraryComboBox.getSelectedItem();
    	// A null selection (empty map) or a name missing from the map leaves the table showing
    	// whatever library it held before.
    	if (selectedLibraryName != null) {
	    	MotifLibraryLinkedList selectedLibrary = motifLibrariesMap.get(selectedLibraryName);
	    	if (selectedLibrary != null) {
		    	MotifLibraryTableModel tableModel = (MotifLibraryTableModel)motifTable.getModel(); 
				tableModel.setMotifLibrary(selectedLibrary);
				// Tells the JTable the whole row set changed, so it re-reads the row count and
				// cells.
				tableModel.fireTableDataChanged(); 
	    	}
    	}
    }
    
    private void refreshTable() {
		motifTable.validate();
		motifTable.repaint();	
    }
    
    private LinkedList<MotifLibraryEntry> updateSelectedMotifEntries() {    
	    // The table model is the only record of what the user chose; this returns its list as is.
	    LinkedList<MotifLibraryEntry> newMotifEntries = ((MotifLibraryTableModel)motifTable.getModel()).getMotifsToAdd();
	    return newMotifEntries;
    }
    
    
    
    // ============================================================================================================================================= 
    // Component Initialization and Inner Classes
   
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        motifSelectorScrollPane = new JScrollPane();
        motifTable = new JTable();
        libraryComboBox = new JComboBox<>();
        okayButton = new JButton();
        cancelButton = new JButton();

        // The window's close box does nothing, so only the two buttons can hide the dialog and end
        // showDialog's wait.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        getContentPane().setLayout(new GridBagLayout());

        motifTable.setModel(new MotifLibraryTableModel());
        motifSelectorScrollPane.setViewportView(motifTable);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Row 1 spans both columns and takes all spare space, so the table grows with the window
        // while the combo box (row 0) and the buttons (row 2) keep their size.
        getContentPane().add(motifSelectorScrollPane, gridBagConstraints);

        libraryComboBox.setModel(new DefaultComboBoxModel<>());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        getContentPane().add(libraryComboBox, gridBagConstraints);

        okayButton.setText("Okay!");
        // The button listener matches Okay on this command string.
        okayButton.setActionCommand("Okay");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.5;
        getContentPane().add(okayButton, gridBagConstraints);

        // No command is set here, so Swing uses the button text "Cancel" as the action command,
        // which the listener matches.
        cancelButton.setText("Cancel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        getContentPane().add(cancelButton, gridBagConstraints);

        pack();
    }
  
    private class ComboBoxListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		// Only events from the combo box are acted on.
    		if(e.getSource() == libraryComboBox) {
    			updateTableModel();
    			refreshTable();
    		}
    		return;
    	}
    }

    private class MotifLibraryButtonListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		
    		// Okay swaps in the table model's list. Cancel empties the current list, so the caller
    		// gets an empty list.
    		if(e.getActionCommand() == "Okay") selectedMotifEntries = updateSelectedMotifEntries();	
    		else if(e.getActionCommand() == "Cancel") selectedMotifEntries.clear();
    		
    		// Runs for either button. Hiding the window releases a modal showDialog, which then
    		// returns selectedMotifEntries.
    		setVisible(false);
    	}
    }

}
