/*
 * Builds a Swing dialog for editing a motif's scoring settings: a match threshold, a conserved
 * drift count and a conserved-matches-only flag, shown above the motif's matrix as text and as a
 * sequence logo. Callers fill it through updateSettingsPanel, which shows the stored threshold as
 * its negative natural log and sizes the slider from the matrix's best and worst scores. Edits are
 * read back through getThreshold, getDrift, consMatchesOnly or getValues. Listeners come from
 * outside: a slider ChangeListener and one ActionListener for both buttons, told apart by the OKAY
 * and CANCEL action commands. A main method shows the dialog on its own.
 */
package twine;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeListener;

/**
 * The slider and the threshold text field are not linked inside the class. A ChangeListener added
 * through addChangeListeners has to call changeThresholdTextField to carry slider moves into the
 * text, because the text is what getThreshold reads.
 */
public class PWMSettingsDialog extends javax.swing.JDialog
    {

    // The mouse listener is attached to the sequence logo panel.
    public PWMSettingsDialog(java.awt.Frame parent, boolean modal, Twine.SequenceLogoPanelMouseListener sequenceLogoPanelListener)
        {
        // A modal dialog blocks input to other windows while visible, so setVisible(true) on it
        // does not return until it is hidden.
        super(parent, modal);
        // Must run before the listener is added, since sequenceLogoPanel stays null until
        // initComponents creates it.
        initComponents();
        sequenceLogoPanel.addMouseListener(sequenceLogoPanelListener);
        
        }

    /**
     * Stacks the content top to bottom with a page-axis BoxLayout: the matrix text above the
     * sequence logo in a vertical split pane, then the threshold panel, the drift panel, the check
     * box and the button row, with a 10-pixel filler between each pair of blocks.
     */
    private void initComponents()
        {

        matrixLogoPanel = new JPanel();
        matrixLogoSplitPane = new JSplitPane();
        sequenceLogoScrollPane = new JScrollPane();
        sequenceLogoPanel = new SequenceLogoPanel();
        matrixScrollPane = new JScrollPane();
        matrixTextArea = new JTextArea();
        // Fillers are 10 pixels high at every size but may stretch to full width, so they add
        // vertical space only.
        filler4 = new Box.Filler(new Dimension(0, 10), new Dimension(0, 10), new Dimension(32767, 10));
        thresholdPanel = new JPanel();
        thresholdLabel = new JLabel();
        thresholdSliderPanel = new JPanel();
        thresholdSlider = new JSlider();
        thresholdTextField = new JTextField();
        minMaxScoreLabelsPanel = new JPanel();
        minScoreLabel = new JLabel();
        maxScoreLabel = new JLabel();
        negLogHintLabel = new JLabel();
        filler1 = new Box.Filler(new Dimension(0, 10), new Dimension(0, 10), new Dimension(32767, 10));
        consDriftPanel = new JPanel();
        consDriftLabel = new JLabel();
        consDriftTextField = new JTextField();
        filler2 = new Box.Filler(new Dimension(0, 10), new Dimension(0, 10), new Dimension(32767, 10));
        consMatchesCheckBox = new JCheckBox();
        filler3 = new Box.Filler(new Dimension(0, 10), new Dimension(0, 10), new Dimension(32767, 10));
        buttonPanel = new JPanel();
        okayButton = new JButton();
        cancelButton = new JButton();

        setTitle("Position Frequency Matrix settings");
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

        matrixLogoPanel.setPreferredSize(new Dimension(102, 200));
        matrixLogoPanel.setLayout(new BoxLayout(matrixLogoPanel, BoxLayout.LINE_AXIS));

        // The divider starts 80 pixels down, and a resize weight of 0.5 splits any later extra
        // height evenly between the matrix and the logo.
        matrixLogoSplitPane.setDividerLocation(80);
        matrixLogoSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        matrixLogoSplitPane.setResizeWeight(0.5);
        matrixLogoSplitPane.setPreferredSize(new Dimension(180, 80));

        sequenceLogoScrollPane.setMinimumSize(new Dimension(102, 50));
        sequenceLogoScrollPane.setPreferredSize(new Dimension(102, 50));

        sequenceLogoPanel.setMinimumSize(new Dimension(1, 1));
        sequenceLogoScrollPane.setViewportView(sequenceLogoPanel);

        matrixLogoSplitPane.setBottomComponent(sequenceLogoScrollPane);

        matrixScrollPane.setPreferredSize(new Dimension(166, 50));

        // Read-only; the matrix text is set by updateSettingsPanel, and nothing here reads it
        // back.
        matrixTextArea.setEditable(false);
        matrixTextArea.setTabSize(2);
        matrixScrollPane.setViewportView(matrixTextArea);

        matrixLogoSplitPane.setTopComponent(matrixScrollPane);

        matrixLogoPanel.add(matrixLogoSplitPane);

        getContentPane().add(matrixLogoPanel);
        getContentPane().add(filler4);

        thresholdPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        thresholdPanel.setMaximumSize(new Dimension(250, 80));
        thresholdPanel.setMinimumSize(new Dimension(300, 80));
        thresholdPanel.setPreferredSize(new Dimension(300, 80));
        thresholdPanel.setLayout(new GridBagLayout());

        thresholdLabel.setHorizontalAlignment(SwingConstants.CENTER);
        thresholdLabel.setText("Threshold");
        thresholdLabel.setAlignmentX(0.5F);
        thresholdLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        thresholdLabel.setMaximumSize(new Dimension(300, 14));
        thresholdLabel.setMinimumSize(new Dimension(200, 14));
        thresholdLabel.setPreferredSize(new Dimension(200, 14));
        // Each component gets a fresh GridBagConstraints, so settings from one cell do not carry
        // into the next. All sit in column 0, and gridy, not the order of the add calls, sets the
        // rows: label 0, hint 1, slider and text field 2, min/max labels 3.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        thresholdPanel.add(thresholdLabel, gridBagConstraints);

        thresholdSliderPanel.setAlignmentX(1.0F);
        thresholdSliderPanel.setLayout(new BoxLayout(thresholdSliderPanel, BoxLayout.LINE_AXIS));

        thresholdSlider.setAlignmentX(1.0F);
        thresholdSlider.setMaximumSize(new Dimension(175, 23));
        thresholdSlider.setName("ThresholdSlider"); // NOI18N
        thresholdSlider.setPreferredSize(new Dimension(175, 23));
        thresholdSliderPanel.add(thresholdSlider);

        thresholdTextField.setHorizontalAlignment(JTextField.TRAILING);
        // Placeholder text that updateSettingsPanel overwrites with the current threshold's -ln
        // value.
        thresholdTextField.setText("0.9");
        thresholdTextField.setAlignmentX(1.0F);
        thresholdTextField.setMaximumSize(new Dimension(40, 20));
        thresholdTextField.setMinimumSize(new Dimension(40, 20));
        thresholdTextField.setPreferredSize(new Dimension(40, 20));
        thresholdSliderPanel.add(thresholdTextField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        thresholdPanel.add(thresholdSliderPanel, gridBagConstraints);

        minMaxScoreLabelsPanel.setAlignmentX(1.0F);
        minMaxScoreLabelsPanel.setLayout(new BoxLayout(minMaxScoreLabelsPanel, BoxLayout.X_AXIS));

        // The labels hold only their prefixes until updateSettingsPanel appends the scores.
        minScoreLabel.setText(MIN_SCORE_LABEL_TEXT);
        minMaxScoreLabelsPanel.add(minScoreLabel);

        maxScoreLabel.setText(MAX_SCORE_LABEL_TEXT);
        minMaxScoreLabelsPanel.add(maxScoreLabel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        thresholdPanel.add(minMaxScoreLabelsPanel, gridBagConstraints);

        negLogHintLabel.setText(" (-ln, lower is more stringent)  ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        thresholdPanel.add(negLogHintLabel, gridBagConstraints);

        getContentPane().add(thresholdPanel);
        getContentPane().add(filler1);

        consDriftPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        consDriftPanel.setMaximumSize(new Dimension(250, 24));
        consDriftPanel.setMinimumSize(new Dimension(150, 24));
        consDriftPanel.setPreferredSize(new Dimension(150, 24));
        consDriftPanel.setLayout(new BoxLayout(consDriftPanel, BoxLayout.X_AXIS));

        consDriftLabel.setText("Conserved \"drift\"  ");
        consDriftLabel.setAlignmentX(0.5F);
        consDriftPanel.add(consDriftLabel);

        consDriftTextField.setHorizontalAlignment(JTextField.TRAILING);
        consDriftTextField.setText("0");
        consDriftTextField.setMaximumSize(new Dimension(30, 20));
        consDriftTextField.setPreferredSize(new Dimension(30, 20));
        consDriftPanel.add(consDriftTextField);

        getContentPane().add(consDriftPanel);
        getContentPane().add(filler2);

        consMatchesCheckBox.setText("Conserved Matches Only");
        consMatchesCheckBox.setAlignmentX(0.5F);
        consMatchesCheckBox.setBorderPainted(true);
        // LEADING puts the text before the box.
        consMatchesCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
        consMatchesCheckBox.setMaximumSize(new Dimension(250, 23));
        getContentPane().add(consMatchesCheckBox);
        getContentPane().add(filler3);

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));

        okayButton.setText("Okay");
        // Both buttons share one ActionListener through addButtonListeners, so the action command
        // is what tells them apart.
        okayButton.setActionCommand(PWMSettingsDialog.OKAY);
        buttonPanel.add(okayButton);

        cancelButton.setText("Cancel");
        cancelButton.setActionCommand(PWMSettingsDialog.CANCEL);
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel);

        // Sizes the dialog to the preferred sizes set above, so it has to come after every
        // component is added.
        pack();
        } // styling

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
        {
        /* Set the Nimbus look and feel */
        /* If Nimbus is not available, stay with the default look and feel. */
        try
            {
            // Uses Nimbus if it is installed; if the loop finds none, the default look and feel
            // stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels())
                {
                if ("Nimbus".equals(info.getName()))
                    {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                    }
                }
            } 
        
        catch (ClassNotFoundException ex)
            {
            // Each failure is logged, and the dialog still opens with whatever look and feel is
            // active.
            Logger.getLogger(PWMSettingsDialog.class
                    .getName()).log(Level.SEVERE, null, ex);
            }
        
        catch (InstantiationException ex)
            {
            Logger.getLogger(PWMSettingsDialog.class
                    .getName()).log(Level.SEVERE, null, ex);
            }
        
        catch (IllegalAccessException ex)
            {
            Logger.getLogger(PWMSettingsDialog.class
                    .getName()).log(Level.SEVERE, null, ex);
            }
        
        catch (javax.swing.UnsupportedLookAndFeelException ex)
            {
            Logger.getLogger(PWMSettingsDialog.class
                    .getName()).log(Level.SEVERE, null, ex);
            }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable()
            {

            @Override
            public void run()
                {

                // Created inside invokeLater so the Swing components are built on the event
                // dispatch thread. The null listener is accepted because addMouseListener ignores
                // null.
                PWMSettingsDialog dialog = new PWMSettingsDialog(
                        new javax.swing.JFrame(), true, null);
                dialog.addWindowListener(new java.awt.event.WindowAdapter()
                    {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e)
                        {
                        // A JDialog's default close only hides it and its owner JFrame stays
                        // alive, so without exit the standalone program would keep running.
                        System.exit(0);
                        }
                    });
                dialog.setVisible(true);
                }
            });
        } // main()

    // Variables declaration - do not modify
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JCheckBox consMatchesCheckBox;
    private javax.swing.JLabel consDriftLabel;
    private javax.swing.JPanel consDriftPanel;
    private javax.swing.JTextField consDriftTextField;
    private javax.swing.Box.Filler filler1;
    private javax.swing.Box.Filler filler2;
    private javax.swing.Box.Filler filler3;
    private javax.swing.Box.Filler filler4;
    private javax.swing.JLabel negLogHintLabel;
    private javax.swing.JPanel thresholdSliderPanel;
    private javax.swing.JSplitPane matrixLogoSplitPane;
    private javax.swing.JPanel matrixLogoPanel;
    private javax.swing.JScrollPane matrixScrollPane;
    private javax.swing.JTextArea matrixTextArea;
    private javax.swing.JLabel maxScoreLabel;
    private javax.swing.JPanel minMaxScoreLabelsPanel;
    private javax.swing.JLabel minScoreLabel;
    private javax.swing.JButton okayButton;
    /**
     * Gets the constructor's mouse listener once; each updateSettingsPanel call replaces the logo
     * it draws, not the panel itself.
     */
    private SequenceLogoPanel sequenceLogoPanel;
    private javax.swing.JScrollPane sequenceLogoScrollPane;
    private javax.swing.JLabel thresholdLabel;
    private javax.swing.JPanel thresholdPanel;
    private javax.swing.JSlider thresholdSlider;
    private javax.swing.JTextField thresholdTextField;
    // End of variables declaration

    // Static Definitions
    public static final String OKAY = "PWM_Okay";
    public static final String CANCEL = "PWM_Cancel";

    /**
     * Keys of the map built by getValues.
     */
    public static final String CONSERVATION_HASHKEY = "Conservation";
    public static final String THRESHOLD_HASHKEY = "Threshold";
    public static final String DRIFT_HASHKEY = "Drift";
    public static final String MIN_SCORE_LABEL_TEXT = "Min(-ln): ";
    public static final String MAX_SCORE_LABEL_TEXT = "Max(-ln): ";
    // Behavioral definitions
    private int thresholdSliderSensitivityFactor = 10;
    // Behavior-shaping variables
    private float originalThreshold;

    /**
     * Unpacks the motif's conserved-only flag, matrix, threshold and drift into the four-argument
     * overload; currentMotif must not be null.
     */
    public void updateSettingsPanel(PWMMotif currentMotif)
        {
        // Pass through method, Motif as input for convenience
        updateSettingsPanel(currentMotif.getConsOnly(),
                currentMotif.getPWM(),
                currentMotif.getThreshold(),
                currentMotif.getDriftAllowed());
        }

    /**
     * Returns the threshold passed to the last updateSettingsPanel call, as given and not as -ln,
     * and unaffected by later edits. It is 0 before any update.
     */
    public float getOriginalThreshold()
        {
        return originalThreshold;
        }

    /**
     * The threshold arrives as stored on the motif and is shown as its negative natural log; for
     * example, 0.9 shows as 0.11.
     */
    public void updateSettingsPanel(boolean consMatchesOnly, float[][] pwm, float thresholdFloat, int consDrift)
        {
        consMatchesCheckBox.setSelected(consMatchesOnly);
        
        // A threshold of 0 makes this +Infinity, shown as "Infinity". Math.round then yields
        // Integer.MAX_VALUE, which the slider clamps to its maximum.
        float negLogThreshold = (float) (-1 * Math.log(thresholdFloat));
        float bestScore = PWMMotif.calcBestScore(pwm);
        float worstScore = PWMMotif.calcWorstScore(pwm);
        // Min and max values
        maxScoreLabel.setText(MAX_SCORE_LABEL_TEXT + String.format("%.2f", (-1 * Math.log(bestScore))));
        // The Max label shows -ln of the best score and the Min label shows -ln of the worst. For
        // example, best 0.5 and worst 0.01 give Max 0.69 and Min 4.61.
        minScoreLabel.setText(MIN_SCORE_LABEL_TEXT + String.format("%.2f", (-1 * Math.log(worstScore))));
        
        // Slider - negative natural logarithm of the scores, scaled by the sensitivity factor
        
        thresholdSlider.setMinimum(thresholdSliderSensitivityFactor * (int) Math.floor(-1 * Math.log(bestScore)));
        // Both bounds are rounded outward in whole -ln units before scaling, so the slider covers
        // both extremes in steps of 0.1. For example, -ln values of 0.69 and 4.61 give a minimum
        // of 0 and a maximum of 50.
        thresholdSlider.setMaximum(thresholdSliderSensitivityFactor * (int) Math.ceil(-1 * Math.log(worstScore)));
        // The knob lands on the nearest step of the slider. For example, -ln 0.105 puts it at 1.
        // The text field below keeps the exact value.
        thresholdSlider.setValue(Math.round(thresholdSliderSensitivityFactor * negLogThreshold));
        
        // Threshold TextField
        thresholdTextField.setText(String.format("%.2f", negLogThreshold));
        // Stored as given, not as -ln.
        originalThreshold = thresholdFloat;

        // Conserved drift
        consDriftTextField.setText(Integer.toString(consDrift));

        // Position frequency matrix
        matrixTextArea.setText(PWMMotif.getPWMAsString(pwm, 3));
        // numSeqs 0 makes SequenceLogo skip its small-sample correction. The constructor reads the
        // rows of pwm as A, C, G and T frequencies.
        sequenceLogoPanel.setSequenceLogo(new SequenceLogo(pwm, 0));
        } // updateSettingsPanel(boolean, float[][], float, int)

    /**
     * Takes a value already in -ln units, so a slider position must first be divided by
     * getThresholdSliderSensitivityFactor. For example, slider 23 gives 2.3, shown as 2.30.
     */
    public void changeThresholdTextField(float negLogThreshold)
        {
        thresholdTextField.setText(String.format("%.2f", negLogThreshold));
        }

    public boolean consMatchesOnly()
        {
        return consMatchesCheckBox.isSelected();

        }

    /**
     * Reads only the text field, never the slider, and converts its -ln text with
     * PWMMotif.convertNegLogToProb. Returns -1 for empty or unparsable text, so callers must treat
     * -1 as no usable value.
     */
    public float getThreshold()
        {
        float threshold = -1;
        if ("".equals(thresholdTextField.getText()))
            {
            return -1;
            }
        try
            {
            // Float.parseFloat trims surrounding whitespace and accepts forms such as "1e-2"; text
            // such as "abc" lands in the catch.
            threshold = PWMMotif.convertNegLogToProb(Float.parseFloat(thresholdTextField.getText()));
            }
        catch (NumberFormatException nfe)
            {
            System.err.println("No parsable float: " + nfe.toString());
            threshold = -1;
            }

        return threshold;
        }

    /**
     * Slider positions are -ln values times this factor of 10, so one slider step is 0.1.
     */
    public int getThresholdSliderSensitivityFactor()
        {
        return thresholdSliderSensitivityFactor;
        }

    /**
     * Empty text also fails Integer.parseInt and so returns -1, as does decimal text such as
     * "1.5".
     */
    public int getDrift()
        {
        int drift = -1;
        try
            {
            drift = Integer.parseInt(consDriftTextField.getText());
            }
        catch (NumberFormatException nfe)
            {
            System.err.println("No parsable int: " + nfe.toString());
            drift = -1;
            }
        return drift;
        }

    public void addChangeListeners(ChangeListener cl)
        {
        // Only the slider reports changes; typing in the threshold text field notifies no listener
        // here.
        thresholdSlider.addChangeListener(cl);
        }

    public void addButtonListeners(ActionListener al)
        {
        // The same listener receives events from both buttons.
        okayButton.addActionListener(al);
        cancelButton.addActionListener(al);
        }

    /**
     * Builds a new raw map on every call from the current widgets: a Boolean under
     * CONSERVATION_HASHKEY, a Float under THRESHOLD_HASHKEY and an Integer under DRIFT_HASHKEY,
     * with -1 for unparsable threshold or drift text. Values are autoboxed, so readers must cast
     * them.
     */
    public HashMap getValues()
        {
        HashMap valuesMap = new HashMap();
        valuesMap.put(CONSERVATION_HASHKEY, consMatchesOnly());
        valuesMap.put(THRESHOLD_HASHKEY, getThreshold());
        valuesMap.put(DRIFT_HASHKEY, getDrift());
        return valuesMap;
        } // getValues()
    }
