/*
 * Swing dialog that shows and collects the settings of an IUPAC motif: a text area of motif
 * sequences, a mismatch count, a conserved drift value and a conserved-only check box. Callers
 * fill it with one of the updateSettingsPanel overloads and register one listener for both buttons
 * with addButtonListeners. On Okay they read the fields back, either one at a time or through
 * getValues, which bundles them under the public hash-key constants. Every widget field is created
 * in initComponents, which the constructor runs before any other method can be called.
 */
package twine;

import java.util.HashMap;

/**
 * GUI for editing defined IUPAC motifs
 */
public class IUPACSettingsDialog extends javax.swing.JDialog {

    /**
     * Creates new form
     */
    public IUPACSettingsDialog(java.awt.Frame parent, boolean modal) {
        // The owner frame and modal flag go to JDialog; when modal, setVisible(true) blocks the
        // caller until the dialog is hidden or disposed.
        super(parent, modal);
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mismatchesPanel = new javax.swing.JPanel();
        mismatchesLabel = new javax.swing.JLabel();
        mismatchesTextField = new javax.swing.JTextField();
        consMatchesCheckBox = new javax.swing.JCheckBox();
        buttonsPanel = new javax.swing.JPanel();
        okayButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        consDriftPanel = new javax.swing.JPanel();
        driftLabel = new javax.swing.JLabel();
        driftTextField = new javax.swing.JTextField();
        sequenceScrollPane = new javax.swing.JScrollPane();
        sequenceTextArea = new javax.swing.JTextArea();

        // Closing the window disposes the dialog without firing either button's action, so a
        // listener waiting for Okay or Cancel gets no event in that case.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Components form a single column at gridx 0, with gridy choosing the row: mismatches at
        // 1, drift at 2, check box at 3 and buttons at 4.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // The panel is held near 20 pixels tall so the label and the narrow field sit side by side
        // on one line under the horizontal BoxLayout.
        mismatchesPanel.setMaximumSize(new java.awt.Dimension(250, 20));
        mismatchesPanel.setMinimumSize(new java.awt.Dimension(150, 20));
        mismatchesPanel.setPreferredSize(new java.awt.Dimension(200, 20));
        mismatchesPanel.setLayout(new javax.swing.BoxLayout(mismatchesPanel, javax.swing.BoxLayout.LINE_AXIS));

        mismatchesLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        mismatchesLabel.setText("Mismatches Allowed");
        mismatchesLabel.setMaximumSize(new java.awt.Dimension(120, 20));
        mismatchesLabel.setMinimumSize(new java.awt.Dimension(120, 20));
        mismatchesLabel.setPreferredSize(new java.awt.Dimension(120, 20));
        mismatchesPanel.add(mismatchesLabel);

        mismatchesTextField.setColumns(4);
        mismatchesTextField.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        // Defaulting to "0" lets getMismatches parse a value even if updateSettingsPanel was never
        // called; the drift field does the same.
        mismatchesTextField.setText("0");
        mismatchesTextField.setMaximumSize(new java.awt.Dimension(20, 20));
        mismatchesTextField.setMinimumSize(new java.awt.Dimension(20, 20));
        mismatchesTextField.setName(""); // NOI18N
        mismatchesTextField.setPreferredSize(new java.awt.Dimension(20, 20));
        mismatchesTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mismatchesTextFieldActionPerformed(evt);
            }
        });
        mismatchesPanel.add(mismatchesTextField);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // ipadx and ipady add 10 pixels to each component's minimum size, and every row repeats
        // the same padding.
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 10;
        getContentPane().add(mismatchesPanel, gridBagConstraints);

        consMatchesCheckBox.setText("Conserved Matches Only");
        consMatchesCheckBox.setAlignmentX(0.5F);
        consMatchesCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 10;
        getContentPane().add(consMatchesCheckBox, gridBagConstraints);

        buttonsPanel.setLayout(new javax.swing.BoxLayout(buttonsPanel, javax.swing.BoxLayout.LINE_AXIS));

        // The button text comes from OKAY and CANCEL, and a JButton without an explicit action
        // command reports its text, so a listener can compare the event's action command against
        // these constants.
        okayButton.setText(OKAY);
        buttonsPanel.add(okayButton);

        cancelButton.setText(CANCEL);
        buttonsPanel.add(cancelButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 10;
        getContentPane().add(buttonsPanel, gridBagConstraints);

        consDriftPanel.setMaximumSize(new java.awt.Dimension(250, 20));
        consDriftPanel.setMinimumSize(new java.awt.Dimension(150, 20));
        consDriftPanel.setPreferredSize(new java.awt.Dimension(150, 20));
        consDriftPanel.setLayout(new javax.swing.BoxLayout(consDriftPanel, javax.swing.BoxLayout.LINE_AXIS));

        driftLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        driftLabel.setText("Conserved \"drift\"  ");
        driftLabel.setMaximumSize(new java.awt.Dimension(120, 20));
        driftLabel.setMinimumSize(new java.awt.Dimension(120, 20));
        driftLabel.setPreferredSize(new java.awt.Dimension(120, 20));
        consDriftPanel.add(driftLabel);

        driftTextField.setColumns(4);
        driftTextField.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        driftTextField.setText("0");
        driftTextField.setMaximumSize(new java.awt.Dimension(20, 20));
        driftTextField.setMinimumSize(new java.awt.Dimension(20, 20));
        driftTextField.setPreferredSize(new java.awt.Dimension(20, 20));
        consDriftPanel.add(driftTextField);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 10;
        getContentPane().add(consDriftPanel, gridBagConstraints);

        sequenceScrollPane.setMinimumSize(new java.awt.Dimension(530, 200));

        sequenceTextArea.setColumns(50);
        sequenceTextArea.setRows(10);
        // A tab in the sequence text is drawn three columns wide.
        sequenceTextArea.setTabSize(3);
        sequenceScrollPane.setViewportView(sequenceTextArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // With fill BOTH the scroll pane stretches across its whole grid cell, and it never
        // shrinks below the 530 by 200 minimum set above.
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        getContentPane().add(sequenceScrollPane, gridBagConstraints);

        // pack sizes the dialog from its components' preferred sizes, so it has to come after
        // every add.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void mismatchesTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mismatchesTextFieldActionPerformed
    }//GEN-LAST:event_mismatchesTextFieldActionPerformed

    /**
     * Joins the array into one multi-line string with IUPACMotif.sequenceArrayToMultiLineString,
     * then delegates to the String overload, so both entry points fill the widgets the same way.
     */
    public void updateSettingsPanel(String[] sequenceStringArray, boolean consMatches, int mismatches, int drift) {
        for (int i = 0; i < sequenceStringArray.length; i++) {
        }
        String sequenceString = IUPACMotif.sequenceArrayToMultiLineString(sequenceStringArray);
        updateSettingsPanel(sequenceString, consMatches, mismatches, drift);
    }

    /**
     * Overwrites all four widgets at once; mismatches and drift are shown as decimal text, so a
     * stored -1 would appear as "-1".
     */
    public void updateSettingsPanel(String sequenceString, boolean consMatches, int mismatches, int drift) {
        sequenceTextArea.setText(sequenceString);
        consMatchesCheckBox.setSelected(consMatches);
        mismatchesTextField.setText(Integer.toString(mismatches));
        driftTextField.setText(Integer.toString(drift));
    }

    /**
     * Returns the raw text area contents, unparsed; getValues is where the text becomes a site
     * list.
     */
    public String getSequenceString() {
        return sequenceTextArea.getText();
    }

    public boolean consMatchesOnly() {
        return consMatchesCheckBox.isSelected();
    }

    /**
     * Returns -1 when the field is not a whole int, after printing the exception to standard
     * error, so callers must treat -1 as invalid input. For example, "3" yields 3, but " 3",
     * "2.5", blank text or a number beyond int range all yield -1, since parseInt does not trim.
     */
    public int getMismatches() {
        int mismatches = -1;
        try {
            mismatches = Integer.parseInt(mismatchesTextField.getText());
        } catch (NumberFormatException nfe) {
            System.err.println("No parsable int: " + nfe.toString());
            mismatches = -1;
        }
        return mismatches;
    }

    /**
     * Same rule as getMismatches: unparsable drift text becomes -1, unlike
     * Motif.parseMotifDriftString, which falls back to 0.
     */
    public int getDrift() {
        int drift = -1;
        try {
            drift = Integer.parseInt(driftTextField.getText());
        } catch (NumberFormatException nfe) {
            System.err.println("No parsable int: " + nfe.toString());
            drift = -1;
        }
        return drift;
    }

    /**
     * Both buttons share one listener, which must tell them apart by action command or source;
     * each call adds another listener rather than replacing the earlier one.
     */
    public void addButtonListeners(java.awt.event.ActionListener al) {
        okayButton.addActionListener(al);
        cancelButton.addActionListener(al);
    }

    /**
     * The map is a raw HashMap, so readers must cast each value by its key. Conservation is a
     * Boolean, mismatches and drift are autoboxed Integers that may be -1, and sequences hold
     * whatever IUPACMotif.parseStringToSiteListArray returns for the text area.
     */
    public HashMap getValues() {
        HashMap valuesMap = new HashMap();
        valuesMap.put(CONSERVATION_HASHKEY, consMatchesOnly());
        valuesMap.put(MISMATCHES_HASHKEY, getMismatches());
        valuesMap.put(DRIFT_HASHKEY, getDrift());
        valuesMap.put(SEQUENCES_HASHKEY, IUPACMotif.parseStringToSiteListArray(getSequenceString()));
        return valuesMap;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel consDriftPanel;
    private javax.swing.JCheckBox consMatchesCheckBox;
    private javax.swing.JLabel driftLabel;
    private javax.swing.JTextField driftTextField;
    private javax.swing.JLabel mismatchesLabel;
    private javax.swing.JPanel mismatchesPanel;
    private javax.swing.JTextField mismatchesTextField;
    private javax.swing.JButton okayButton;
    private javax.swing.JScrollPane sequenceScrollPane;
    private javax.swing.JTextArea sequenceTextArea;
    // End of variables declaration//GEN-END:variables
    // button identifiers for use in callback
    public static final String OKAY = "Okay";
    public static final String CANCEL = "Cancel";
    /**
     * getValues stores each setting under one of these keys, and code reading the map must use the
     * same constants.
     */
    public static final String SEQUENCES_HASHKEY = "Sequences";
    public static final String CONSERVATION_HASHKEY = "Conservation";
    public static final String MISMATCHES_HASHKEY = "Mismatches";
    public static final String DRIFT_HASHKEY = "Drift";
}
