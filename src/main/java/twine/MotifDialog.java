package twine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal dialog for a new motif. The IUPAC tab takes sites separated by white space and the number
 * of mismatches allowed; the PWM tab takes four lines of frequencies (A, C, G, T) and a threshold
 * typed as its negative natural log, as in PWMSettingsDialog. Both need a name and have a colour.
 * The selected tab decides the motif type.
 */
public class MotifDialog extends JDialog {

    /**
     * The IUPAC nucleotide codes a site may hold, in either case.
     */
    private static final String IUPAC_CODES = "ACGTRYSWKMBDHVNacgtryswkmbdhvn";
    private static final int IUPAC_TAB = 0;
    private static final int PWM_TAB = 1;
    private static final Color DEFAULT_MOTIF_COLOR = Color.RED;

    // The input fields are package-private so the check-and-build step can be driven without
    // showing the dialog.
    JTextField nameField = new JTextField(20);
    JTabbedPane typeTabbedPane = new JTabbedPane();
    JTextArea sitesTextArea = new JTextArea(6, 30);
    JTextField mismatchesTextField = new JTextField("0", 4);
    JTextArea matrixTextArea = new JTextArea(6, 30);
    JTextField thresholdTextField = new JTextField(6);
    Color motifColor = DEFAULT_MOTIF_COLOR;

    private JLabel colorSwatchLabel = new JLabel();
    private JButton colorButton = new JButton("Choose...");
    private JButton okayButton = new JButton("Okay");
    private JButton cancelButton = new JButton("Cancel");
    /**
     * The motif built by Okay; stays null on Cancel or when the window is closed.
     */
    private Motif newMotif;

    public MotifDialog(Frame parent) {
        super(parent, "New Motif", true);
        initComponents();
    }

    /**
     * Shows the dialog and waits, since it is modal, until Okay built a motif or the dialog was
     * cancelled or closed.
     *
     * @return the new motif, or null on Cancel
     */
    public Motif showDialog() {
        newMotif = null;
        setLocationRelativeTo(getParent());
        setVisible(true);
        return newMotif;
    }

    /**
     * Checks the input of the selected tab and builds its motif. Input that cannot be used is
     * reported by showInputError and gives null, so the dialog can stay open.
     */
    Motif buildMotif() {
        String name = nameField.getText().trim();
        if (name.isEmpty()) {
            showInputError("Please give the motif a name.");
            return null;
        }

        if (typeTabbedPane.getSelectedIndex() == PWM_TAB) {
            return buildPWMMotif(name);
        }
        return buildIUPACMotif(name);
    }

    /**
     * Tells the user why the input was refused.
     */
    void showInputError(String message) {
        JOptionPane.showMessageDialog(this, message, "Invalid motif", JOptionPane.ERROR_MESSAGE);
    }

    private IUPACMotif buildIUPACMotif(String name) {
        // Trimmed first: leading white space would otherwise give an empty first site.
        String[] sites = IUPACMotif.parseStringToSiteListArray(sitesTextArea.getText().trim());
        if (sites == null) {
            showInputError("Please enter at least one site.");
            return null;
        }
        for (String site : sites) {
            if (!isIUPACSite(site)) {
                showInputError("The site \"" + site + "\" holds a letter that is not an IUPAC code "
                        + "(A C G T R Y S W K M B D H V N).");
                return null;
            }
        }

        int mismatches = parseWholeNumber(mismatchesTextField.getText().trim());
        if (mismatches < 0) {
            showInputError("Mismatches must be a whole number of 0 or more.");
            return null;
        }

        return new IUPACMotif(name, sites, motifColor, mismatches);
    }

    /**
     * Checks the matrix line by line before PWMMotif reads it, because PWMMotif does not check
     * it. Blank lines are skipped and the values are passed on one row a line, separated by
     * single spaces, which is what PWMMotif.parseFourLinePWMString expects.
     */
    private PWMMotif buildPWMMotif(String name) {
        LinkedList<String[]> rows = new LinkedList<String[]>();
        for (String line : matrixTextArea.getText().split("\\R")) {
            String trimmedLine = line.trim();
            if (!trimmedLine.isEmpty()) {
                rows.add(trimmedLine.split("\\s+"));
            }
        }
        if (rows.isEmpty()) {
            showInputError("Please enter the frequency matrix: four lines, for A, C, G and T.");
            return null;
        }
        if (rows.size() != 4) {
            showInputError("The matrix needs exactly four lines (A, C, G and T), not "
                    + rows.size() + ".");
            return null;
        }

        int motifLength = rows.getFirst().length;
        StringBuilder matrixStringBuilder = new StringBuilder();
        for (String[] row : rows) {
            if (row.length != motifLength) {
                showInputError("All four lines of the matrix need the same number of values.");
                return null;
            }
            for (String value : row) {
                if (Float.isNaN(parseNumber(value))) {
                    showInputError("\"" + value + "\" in the matrix is not a number.");
                    return null;
                }
            }
            matrixStringBuilder.append(String.join(" ", row)).append("\n");
        }

        float negLogThreshold = parseNumber(thresholdTextField.getText().trim());
        if (Float.isNaN(negLogThreshold) || negLogThreshold < 0) {
            showInputError("The threshold must be a number of 0 or more "
                    + "(-ln of the lowest score to accept, lower is more stringent).");
            return null;
        }

        return new PWMMotif(name, matrixStringBuilder.toString().trim(), motifColor,
                PWMMotif.convertNegLogToProb(negLogThreshold));
    }

    private static boolean isIUPACSite(String site) {
        if (site.isEmpty()) {
            return false;
        }
        for (char letter : site.toCharArray()) {
            if (IUPAC_CODES.indexOf(letter) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns -1 for text that is not a whole number.
     */
    private static int parseWholeNumber(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    /**
     * Returns NaN for text that is not a finite number ("NaN" and "Infinity" included).
     */
    private static float parseNumber(String text) {
        try {
            float number = Float.parseFloat(text);
            return Float.isInfinite(number) ? Float.NaN : number;
        } catch (NumberFormatException nfe) {
            return Float.NaN;
        }
    }

    private void initComponents() {
        // Closing the window hides it with newMotif still null, which is a Cancel.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        JPanel contentPanel = new JPanel(new GridBagLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Row 0: name
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2, 2, 2, 8);
        contentPanel.add(new JLabel("Name:"), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        contentPanel.add(nameField, gridBagConstraints);

        // Row 1: colour, shown as a swatch beside the button that opens the colour chooser
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2, 2, 2, 8);
        contentPanel.add(new JLabel("Color:"), gridBagConstraints);

        colorSwatchLabel.setOpaque(true);
        colorSwatchLabel.setBackground(motifColor);
        colorSwatchLabel.setPreferredSize(new Dimension(40, 20));
        colorSwatchLabel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        colorButton.addActionListener(new ColorButtonListener());
        JPanel colorPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
        colorPanel.add(colorSwatchLabel);
        colorPanel.add(colorButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2, 0, 2, 2);
        contentPanel.add(colorPanel, gridBagConstraints);

        // Row 2: the motif type, one tab each
        typeTabbedPane.insertTab("IUPAC", null, makeTypePanel(
                "Sites, separated by spaces or new lines (IUPAC codes):", sitesTextArea,
                "Mismatches allowed:", mismatchesTextField), "Sites of IUPAC codes", IUPAC_TAB);
        typeTabbedPane.insertTab("PWM", null, makeTypePanel(
                "Frequencies, one line each for A, C, G and T, one column per position:", matrixTextArea,
                "Threshold (-ln, lower is more stringent):", thresholdTextField),
                "A position frequency matrix", PWM_TAB);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(8, 2, 8, 2);
        contentPanel.add(typeTabbedPane, gridBagConstraints);

        // Row 3: buttons
        ButtonListener buttonListener = new ButtonListener();
        okayButton.addActionListener(buttonListener);
        cancelButton.addActionListener(buttonListener);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 0));
        buttonPanel.add(okayButton);
        buttonPanel.add(cancelButton);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        contentPanel.add(buttonPanel, gridBagConstraints);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        pack();
    }

    /**
     * One tab: a text area under its title, and a labelled field below it.
     */
    private JPanel makeTypePanel(String areaTitle, JTextArea textArea, String fieldTitle, JTextField textField) {
        JPanel typePanel = new JPanel(new GridBagLayout());
        typePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        typePanel.add(new JLabel(areaTitle), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 0, 4, 0);
        typePanel.add(new JScrollPane(textArea), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 0, 8);
        typePanel.add(new JLabel(fieldTitle), gridBagConstraints);

        textField.setHorizontalAlignment(JTextField.TRAILING);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        typePanel.add(textField, gridBagConstraints);

        return typePanel;
    }

    /**
     * Okay keeps the dialog open while the input is refused; Cancel always closes it with no
     * motif.
     */
    private class ButtonListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == okayButton) {
                Motif builtMotif = buildMotif();
                if (builtMotif != null) {
                    newMotif = builtMotif;
                    setVisible(false);
                }
            } else if (e.getSource() == cancelButton) {
                newMotif = null;
                setVisible(false);
            }
        }
    }

    private class ColorButtonListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // The chooser gives null when it is cancelled, which keeps the current colour.
            Color chosenColor = JColorChooser.showDialog(MotifDialog.this, "Motif Color", motifColor);
            if (chosenColor != null) {
                motifColor = chosenColor;
                colorSwatchLabel.setBackground(chosenColor);
            }
        }
    }
}
