/*
 * Shows a modal dialog where the user ticks which aligned sequences and which of nine match fields
 * to export, and reports whether Okay or Cancel closed it. A caller passes sequence names to
 * showExportMatchesDialog. It rebuilds one pre-ticked check box per name, then blocks in
 * setVisible(true) until a button hides the dialog. ButtonListener records the pressed button in
 * buttonSelection, which is then returned. Afterwards getSelectedAlignedSequenceNames and
 * getSelectedFields read the check boxes' current state, and the static getSelectedFields turns
 * that field map into an ordered array of FieldKeys. main runs the dialog on its own without
 * filling the sequence list.
 */
package twine;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;

import javax.swing.JCheckBox;

public class ExportMatchesDialog extends javax.swing.JDialog {

    // Button Strings
    private static final String OKAY_COMMAND = "Okay";
    /**
     * These strings must equal the button texts set in initComponents. A JButton with no explicit
     * action command reports its text, and ButtonListener compares against these values.
     */
    private static final String CANCEL_COMMAND = "Cancel";
         
    // Buttons
    public static final int OKAY_BUTTON = 1;
    /**
     * Values returned by showExportMatchesDialog and getButtonSelection. The constructor starts
     * buttonSelection at CANCEL_BUTTON, so until a button is pressed the dialog reports Cancel.
     */
    public static final int CANCEL_BUTTON = 0;
    
    // Keys to Fields in Map
    public enum FieldKeys { 
        /**
         * Declaration order here fixes the order of the array built by the static
         * getSelectedFields, so reordering these constants reorders that output.
         */
        ALIGNED_SEQUENCE,
        SPECIES,
        MATCH_SEQUENCE, 
        POSITION, 
        ORIENTATION, 
        LENGTH, 
        MOTIF_NAME, 
        MOTIF_SEQUENCE_TYPE, 
        CONSERVATION
    };
      
    /* Initialize Default Dialog Status */
    private int buttonSelection;  
    
    /**
     * initComponents must run before addButtonListeners, because the latter attaches to okayButton
     * and cancelButton, which are null until initComponents creates them.
     */
    public ExportMatchesDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        buttonSelection = CANCEL_BUTTON;
        initComponents();
        addButtonListeners();
    }
    
    /**
     * Creates the Action Listener for the buttons and puts on the relevant buttons.
     */
    public void addButtonListeners(){
        // One shared listener serves both buttons and tells them apart only by their action
        // command strings.
        ButtonListener buttonListener = new ButtonListener();
        okayButton.addActionListener(buttonListener);
        cancelButton.addActionListener(buttonListener);
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every widget is created first, then configured and placed on a three-row GridBagLayout.
        // Row 0 holds the two labels, row 1 the scrolling sequence list and the field check boxes,
        // and row 2 the buttons spanning both columns.
        alignedSequencesLabel = new javax.swing.JLabel();
        fieldsLabel = new javax.swing.JLabel();
        selectedAlignedSequencesScrollPane = new javax.swing.JScrollPane();
        selectedAlignedSequencesPanel = new javax.swing.JPanel();
        selectedVariablesPanel = new javax.swing.JPanel();
        alignedSequenceFieldCheckBox = new javax.swing.JCheckBox();
        speciesFieldCheckBox = new javax.swing.JCheckBox();
        matchSequenceFieldCheckBox = new javax.swing.JCheckBox();
        positionCheckBox = new javax.swing.JCheckBox();
        orientationCheckBox = new javax.swing.JCheckBox();
        lengthCheckBox = new javax.swing.JCheckBox();
        conservationCheckBox = new javax.swing.JCheckBox();
        motifNameCheckBox = new javax.swing.JCheckBox();
        motifSequenceTypeCheckBox = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        okayButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // With DO_NOTHING_ON_CLOSE the window's close control does not hide the dialog. Unless a
        // window listener is added, as main does, only Okay or Cancel can end the blocking
        // setVisible(true) of a modal dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        alignedSequencesLabel.setText("Choose Aligned Sequences");
        getContentPane().add(alignedSequencesLabel, new java.awt.GridBagConstraints());

        fieldsLabel.setText("Choose Fields to Export");
        getContentPane().add(fieldsLabel, new java.awt.GridBagConstraints());

        // The sequence list has a fixed preferred size of 250 by 400 and scrolls when more check
        // boxes are added than fit. Its inner panel stacks them vertically.
        selectedAlignedSequencesScrollPane.setPreferredSize(new java.awt.Dimension(250, 400));

        selectedAlignedSequencesPanel.setLayout(new javax.swing.BoxLayout(selectedAlignedSequencesPanel, javax.swing.BoxLayout.PAGE_AXIS));
        selectedAlignedSequencesScrollPane.setViewportView(selectedAlignedSequencesPanel);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        getContentPane().add(selectedAlignedSequencesScrollPane, gridBagConstraints);

        selectedVariablesPanel.setLayout(new javax.swing.BoxLayout(selectedVariablesPanel, javax.swing.BoxLayout.PAGE_AXIS));

        // All nine field boxes start ticked, and each one feeds exactly one FieldKeys entry in the
        // instance getSelectedFields.
        alignedSequenceFieldCheckBox.setSelected(true);
        alignedSequenceFieldCheckBox.setText("Aligned Sequence Name");
        selectedVariablesPanel.add(alignedSequenceFieldCheckBox);

        speciesFieldCheckBox.setSelected(true);
        speciesFieldCheckBox.setText("Species Name");
        speciesFieldCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                speciesFieldCheckBoxActionPerformed(evt);
            }
        });
        selectedVariablesPanel.add(speciesFieldCheckBox);

        matchSequenceFieldCheckBox.setSelected(true);
        matchSequenceFieldCheckBox.setText("Match sequence");
        matchSequenceFieldCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                matchSequenceFieldCheckBoxActionPerformed(evt);
            }
        });
        selectedVariablesPanel.add(matchSequenceFieldCheckBox);

        positionCheckBox.setSelected(true);
        positionCheckBox.setText("Nucleotide Position");
        selectedVariablesPanel.add(positionCheckBox);

        orientationCheckBox.setSelected(true);
        orientationCheckBox.setText("Orientation");
        selectedVariablesPanel.add(orientationCheckBox);

        lengthCheckBox.setSelected(true);
        lengthCheckBox.setText("Length of match");
        selectedVariablesPanel.add(lengthCheckBox);

        conservationCheckBox.setSelected(true);
        conservationCheckBox.setText("Conserved match (boolean)");
        selectedVariablesPanel.add(conservationCheckBox);

        motifNameCheckBox.setSelected(true);
        motifNameCheckBox.setText("Motif Name");
        selectedVariablesPanel.add(motifNameCheckBox);

        motifSequenceTypeCheckBox.setSelected(true);
        motifSequenceTypeCheckBox.setText("Motif Sequence/Type (IUPAC/PWM)");
        selectedVariablesPanel.add(motifSequenceTypeCheckBox);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // The field panel fills its cell, gets 100 pixels of internal padding each way, and has
        // outer insets of 100 pixels top and bottom and 150 pixels left and right.
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.ipady = 100;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new java.awt.Insets(100, 150, 100, 150);
        getContentPane().add(selectedVariablesPanel, gridBagConstraints);

        buttonPanel.setLayout(new javax.swing.BoxLayout(buttonPanel, javax.swing.BoxLayout.LINE_AXIS));

        okayButton.setText("Okay");
        buttonPanel.add(okayButton);

        cancelButton.setText("Cancel");
        buttonPanel.add(cancelButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Spanning two columns with the default center anchor puts the button row centered beneath
        // both the sequence list and the field panel.
        gridBagConstraints.gridwidth = 2;
        getContentPane().add(buttonPanel, gridBagConstraints);

        // pack sizes the dialog to the preferred sizes of this layout; sequence check boxes added
        // later do not change the scroll pane's fixed preferred size.
        pack();
    }

    private void speciesFieldCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void matchSequenceFieldCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Nimbus is chosen by name if it is installed; otherwise the loop ends without change
            // and the default look and feel stays. Each exception setLookAndFeel can throw is
            // logged and otherwise ignored.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(ExportMatchesDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(ExportMatchesDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(ExportMatchesDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(ExportMatchesDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Runs on the event dispatch thread with a fresh frame as owner. Closing the
                // window ends the process, which is needed because the dialog itself ignores close
                // requests.
                ExportMatchesDialog dialog = new ExportMatchesDialog(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    
    /**
     * Creates and displays the ExportMatches dialog box.
     * @return The status of the dialog box
     */
    public int showExportMatchesDialog(String[] alignedSequenceNames){
        // The panel must be filled before setVisible. For a modal dialog, setVisible(true) blocks
        // until ButtonListener hides it, and only then is buttonSelection read, so it reflects the
        // button just pressed.
        updateExportMatchesPanel(alignedSequenceNames);
        setVisible(true);
        return buttonSelection;   
    }
    
    public void updateExportMatchesPanel(String[] alignedSequenceNames){
        // Old check boxes are cleared first, so repeated calls replace the list rather than append
        // to it. Each name gets a box that starts ticked, in array order. A null array throws
        // NullPointerException, and an empty one leaves the list empty.
        selectedAlignedSequencesPanel.removeAll();
        for(int i = 0; i < alignedSequenceNames.length; i++){
            selectedAlignedSequencesPanel.add(new JCheckBox(alignedSequenceNames[i], true));
        }
    }
    
    /**
     * Every FieldKeys constant must be present in the map: for a missing key, get returns null and
     * unboxing throws NullPointerException. Keys are taken in enum declaration order. For example,
     * a map with only SPECIES and LENGTH set to true gives {SPECIES, LENGTH}, and an all-false map
     * gives an empty array.
     */
    public static FieldKeys[] getSelectedFields(EnumMap<FieldKeys, Boolean> fieldSelectionEnumMap) {
        ArrayList<FieldKeys> columnTitleArrayList = new ArrayList<FieldKeys>();
        FieldKeys[] fieldKeyArray = FieldKeys.values();
        for (FieldKeys currentFieldKey : fieldKeyArray){
            if (fieldSelectionEnumMap.get(currentFieldKey).booleanValue()){
                // Add to return ArrayList
                columnTitleArrayList.add(currentFieldKey);
            }          
        }
        FieldKeys[] returnArray = new FieldKeys[columnTitleArrayList.size()];
        return columnTitleArrayList.toArray(returnArray);
    }
    
    public String[] getSelectedAlignedSequenceNames(){
        ArrayList<String> alignedSequenceNamesArrayList = new ArrayList<String>();
        // The exact class test counts only plain JCheckBox instances; any other component,
        // including a JCheckBox subclass, is skipped with a console message. Names come back in
        // panel order, which is the order given to updateExportMatchesPanel, and are the check box
        // texts, so duplicate input names reappear as duplicates.
        for (Component possibleCheckBox : selectedAlignedSequencesPanel.getComponents()){
            if(possibleCheckBox.getClass() == JCheckBox.class){
                if(((JCheckBox)possibleCheckBox).isSelected()){
                    alignedSequenceNamesArrayList.add(
                        ((JCheckBox)possibleCheckBox).getText());
                }
            } else {
                System.out.println("Unknown class type in JPanel "
                        + "selectedAlignedSequencesPanel.");
            }
        }
        String[] returnArray = new String[alignedSequenceNamesArrayList.size()];
        return alignedSequenceNamesArrayList.toArray(returnArray);
    }
    
    
    /**
     * Reports the last button recorded by ButtonListener, or CANCEL_BUTTON if none was pressed
     * since construction.
     */
    public int getButtonSelection(){
        return buttonSelection;
    }
    
    /**
     * Fills all nine keys, so the returned map always meets the precondition of the static
     * getSelectedFields. The put order here has no effect, because EnumMap iterates in enum order.
     */
    public EnumMap<FieldKeys, Boolean> getSelectedFields(){
        EnumMap<FieldKeys, Boolean> fieldSelectionEnumMap = 
                new EnumMap<FieldKeys, Boolean>(FieldKeys.class);
        fieldSelectionEnumMap.put(FieldKeys.ALIGNED_SEQUENCE, 
                alignedSequenceFieldCheckBox.isSelected());
        fieldSelectionEnumMap.put(FieldKeys.SPECIES, 
                speciesFieldCheckBox.isSelected());      
        fieldSelectionEnumMap.put(FieldKeys.POSITION, 
                positionCheckBox.isSelected());
        fieldSelectionEnumMap.put(FieldKeys.MATCH_SEQUENCE, 
                matchSequenceFieldCheckBox.isSelected());
        fieldSelectionEnumMap.put(FieldKeys.ORIENTATION,
                orientationCheckBox.isSelected());
        fieldSelectionEnumMap.put(FieldKeys.LENGTH, 
                lengthCheckBox.isSelected());
        fieldSelectionEnumMap.put(FieldKeys.MOTIF_NAME,
                motifNameCheckBox.isSelected());
        fieldSelectionEnumMap.put(FieldKeys.MOTIF_SEQUENCE_TYPE, 
                motifSequenceTypeCheckBox.isSelected());
        fieldSelectionEnumMap.put(FieldKeys.CONSERVATION, 
                conservationCheckBox.isSelected());
        return fieldSelectionEnumMap;
    }
    
    /**
     * Both branches record the choice before setVisible(false), because hiding the modal dialog is
     * what returns control to showExportMatchesDialog, which then reads buttonSelection. Any other
     * action command is ignored.
     */
    private class ButtonListener implements ActionListener{

        @Override
        public void actionPerformed(ActionEvent e) {
            if(e.getActionCommand().equals(OKAY_COMMAND)) {
                buttonSelection = OKAY_BUTTON;
                setVisible(false);
            } else if (e.getActionCommand().equals(CANCEL_COMMAND)) {
                buttonSelection = CANCEL_BUTTON;
                setVisible(false);
            }
        }
    }
    
    // Variables declaration
    private javax.swing.JCheckBox alignedSequenceFieldCheckBox;
    private javax.swing.JLabel alignedSequencesLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JCheckBox conservationCheckBox;
    private javax.swing.JLabel fieldsLabel;
    private javax.swing.JCheckBox lengthCheckBox;
    private javax.swing.JCheckBox matchSequenceFieldCheckBox;
    private javax.swing.JCheckBox motifNameCheckBox;
    private javax.swing.JCheckBox motifSequenceTypeCheckBox;
    private javax.swing.JButton okayButton;
    private javax.swing.JCheckBox orientationCheckBox;
    private javax.swing.JCheckBox positionCheckBox;
    private javax.swing.JScrollPane selectedAlignedSequencesScrollPane;
    private javax.swing.JPanel selectedAlignedSequencesPanel;
    private javax.swing.JPanel selectedVariablesPanel;
    private javax.swing.JCheckBox speciesFieldCheckBox;
    // End of variables declaration
}
