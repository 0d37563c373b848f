package twine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.io.File;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The main window. The views of the displayed alignment are stacked on the left, each in its own
 * scroll pane and all shown at once: the sequence overview of every open alignment, the
 * conservation plot, the aligned species view, the unaligned species view and the text
 * alignment. The motif table, its buttons and the logo of the selected motif are on the right.
 *
 * Twine builds the window, hands it its listeners through the add...Listener members and drives
 * the views; the window keeps no analysis state of its own.
 */
public class TwineWindow extends JFrame {

    /**
     * The view a click came from (see moveSequenceViews).
     */
    public enum PanelType {
        SEQUENCE_OVERVIEW, CONS_PLOT, UNALIGNED_VIEW, ALIGNED_VIEW, TEXT_ALIGNMENT
    }

    private static final int WINDOW_WIDTH = 1200;
    private static final int WINDOW_HEIGHT = 900;
    /**
     * Viewport width the overview is fitted to while the window has no size yet.
     */
    private static final int DEFAULT_OVERVIEW_WIDTH = 800;
    private static final int MOTIF_PANEL_WIDTH = 480;
    private static final int BLUR_MAX = 50;
    private static final Insets OVERVIEW_LABEL_INSETS = new Insets(2, 5, 2, 5);
    private static final Insets OVERVIEW_PANEL_INSETS = new Insets(2, 0, 2, 5);

    // Action commands of the Save SVG menu items; getComponentForSVG maps them back to the views.
    private static final String SVG_SEQUENCE_OVERVIEW = "SequenceOverview";
    private static final String SVG_CONS_PLOT = "ConsPlot";
    private static final String SVG_ALIGNED_SPECIES = "AlignedSpecies";
    private static final String SVG_UNALIGNED_SPECIES = "UnalignedSpecies";
    private static final String SVG_TEXT_ALIGNMENT = "TextAlignment";

    // Folders the file choosers start in; null until setDefaultDirectories
    private File alignmentsDir;
    private File svgDir;
    private File analysesDir;

    // Menus
    private JMenuItem openFastaMenuItem = new JMenuItem("Open FASTA...");
    private JMenuItem openAnalysisMenuItem = new JMenuItem("Open Analysis...");
    private JMenuItem saveAnalysisMenuItem = new JMenuItem("Save Analysis...");
    private JMenu saveSVGMenu = new JMenu("Save SVG");
    private JMenuItem exportMatchesMenuItem = new JMenuItem("Export Matches...");
    private JMenuItem testMenuItem = new JMenuItem("Test");
    private JMenuItem exitMenuItem = new JMenuItem("Exit");
    private JMenuItem addMotifMenuItem = new JMenuItem("Add Motif...");
    private JMenuItem addMotifFromLibraryMenuItem = new JMenuItem("Add Motifs from Library...");
    private JMenuItem newMotifLibraryMenuItem = new JMenuItem("New Motif Library...");
    private JMenu pluginsMenu = new JMenu("Plugins");
    /**
     * Given to every plug-in menu item added after it is set.
     */
    private ActionListener pluginMenuItemListener;
    private HashMap<String, JComponent> svgComponentMap = new HashMap<String, JComponent>();

    // Sliders and their labels
    private JSlider blurSlider = new JSlider(0, BLUR_MAX, 0);
    private JLabel blurLabel = new JLabel();
    private JZoomSlider zoomSlider = new JZoomSlider();
    private JLabel zoomLabel = new JLabel();
    private JSlider thresholdSlider = new JSlider(0, 100, 100);
    private JLabel thresholdLabel = new JLabel();
    private JZoomSlider overviewZoomSlider = new JZoomSlider();
    private JLabel overviewZoomLabel = new JLabel();
    /**
     * The overview panels' BlurSliderListeners. They are called by one relay on the blur slider
     * rather than added to it, see OverviewBlurRelay.
     */
    private LinkedList<ChangeListener> overviewBlurListeners = new LinkedList<ChangeListener>();

    // Sequence overview: one row (label, panel) per open alignment
    private JPanel sequenceOverviewDrawingPanel = new JPanel(new GridBagLayout());
    private JScrollPane sequenceOverviewScrollPane;
    private TitledBorder sequenceOverviewBorder = BorderFactory.createTitledBorder("Sequence Overview");
    /**
     * Next free grid row of the drawing panel. Rows of closed alignments are not reused; an empty
     * GridBagLayout row takes no space.
     */
    private int sequenceOverviewRowCount = 0;

    // Views of the displayed alignment
    private ConsPlotSuperLayeredPane consPlotSuperLayeredPane = new ConsPlotSuperLayeredPane();
    private JScrollPane consPlotScrollPane;
    private TitledBorder consPlotBorder = BorderFactory.createTitledBorder("Conservation Plot");
    private AlignedSpeciesSuperLayeredPane alignedSpeciesSuperLayeredPane = new AlignedSpeciesSuperLayeredPane();
    private JScrollPane alignedSpeciesScrollPane;
    private UnalignedSpeciesViewPanel unalignedSpeciesViewPanel = new UnalignedSpeciesViewPanel();
    private JScrollPane unalignedSpeciesScrollPane;
    private AlignmentTextSuperPanel sequenceAlignmentSuperPanel = new AlignmentTextSuperPanel();
    private JScrollPane sequenceAlignmentScrollPane;

    // Motif panel
    private MotifTableModel motifTableModel;
    private JTable motifsTable;
    private SequenceLogoPanel sequenceLogoPanel = new SequenceLogoPanel();
    private JButton addMotifButton = new JButton("Add");
    private JButton upMotifButton = new JButton("Up");
    private JButton downMotifButton = new JButton("Down");
    private JButton saveMotifButton = new JButton("Save");
    private JButton deleteMotifButton = new JButton("Delete");
    /**
     * Twine's logo listener, also given to the PWMSettingsDialogs of motif library entries.
     */
    private Twine.SequenceLogoPanelMouseListener sequenceLogoPanelMouseListener;

    // Popup menus, one per view; every item goes to the one listener of addPopupMenuItemListeners
    private JPopupMenu sequenceOverviewPopupMenu = new JPopupMenu();
    private JPopupMenu consPlotPopupMenu = new JPopupMenu();
    private JPopupMenu alignedSpeciesViewPopupMenu = new JPopupMenu();
    private JPopupMenu unalignedSpeciesViewPopupMenu = new JPopupMenu();
    private JPopupMenu sequenceAlignmentPopupMenu = new JPopupMenu();
    private JPopupMenu sequenceLogoPopupMenu = new JPopupMenu();
    private LinkedList<JMenuItem> popupMenuItems = new LinkedList<JMenuItem>();
    /**
     * The logo panel the logo popup was last shown on: the motif panel's, or one inside a
     * PWMSettingsDialog.
     */
    private JComponent activeSequenceLogoPanel = sequenceLogoPanel;

    // Dialogs kept by the window
    private AddMotifsFromLibrariesDialog motifLibraryDialog;
    private ExportMatchesDialog exportMatchesDialog;

    /**
     * Builds the whole window. Both maps are Twine's own and are kept by reference: the motif
     * table edits the motif map and the library dialog reads the current libraries.
     */
    public TwineWindow(HashMap<String, Motif> motifHashMap,
            HashMap<String, MotifLibraryLinkedList> motifLibrariesMap) {
        super("Twine");
        motifTableModel = new MotifTableModel(motifHashMap);
        motifLibraryDialog = new AddMotifsFromLibrariesDialog(this, true, motifLibrariesMap);
        exportMatchesDialog = new ExportMatchesDialog(this, true);

        // Exit and the close button both go to Twine.exitTwine (addExitListeners), which may
        // decline to close.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        initMenus();
        initSliders();
        initPopupMenus();

        JSplitPane mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                makeViewsPanel(), makeMotifPanel());
        // The motif panel starts at its own width and keeps it as the window is resized; extra
        // width goes to the views.
        mainSplitPane.setResizeWeight(1.0);
        mainSplitPane.setDividerLocation(WINDOW_WIDTH - MOTIF_PANEL_WIDTH);
        mainSplitPane.setOneTouchExpandable(true);
        getContentPane().add(mainSplitPane, BorderLayout.CENTER);

        initSVGComponentMap();

        setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
        setLocationRelativeTo(null);
    }

    /*
     * ****************************************************************
     * BUILDING THE WINDOW
     * ****************************************************************
     */
    private void initMenus() {
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        fileMenu.add(openFastaMenuItem);
        fileMenu.add(openAnalysisMenuItem);
        fileMenu.add(saveAnalysisMenuItem);
        saveSVGMenu.add(makeSVGMenuItem("Sequence Overview", SVG_SEQUENCE_OVERVIEW));
        saveSVGMenu.add(makeSVGMenuItem("Conservation Plot", SVG_CONS_PLOT));
        saveSVGMenu.add(makeSVGMenuItem("Aligned Species", SVG_ALIGNED_SPECIES));
        saveSVGMenu.add(makeSVGMenuItem("Unaligned Species", SVG_UNALIGNED_SPECIES));
        saveSVGMenu.add(makeSVGMenuItem("Text Alignment", SVG_TEXT_ALIGNMENT));
        fileMenu.add(saveSVGMenu);
        fileMenu.add(exportMatchesMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(testMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(exitMenuItem);
        menuBar.add(fileMenu);

        JMenu motifMenu = new JMenu("Motif");
        motifMenu.add(addMotifMenuItem);
        motifMenu.add(addMotifFromLibraryMenuItem);
        motifMenu.add(newMotifLibraryMenuItem);
        menuBar.add(motifMenu);

        // Filled by addPluginMenuItem, one item per plug-in found
        menuBar.add(pluginsMenu);

        setJMenuBar(menuBar);
    }

    private JMenuItem makeSVGMenuItem(String text, String actionCommand) {
        JMenuItem svgMenuItem = new JMenuItem(text);
        svgMenuItem.setActionCommand(actionCommand);
        return svgMenuItem;
    }

    private void initSVGComponentMap() {
        svgComponentMap.put(SVG_SEQUENCE_OVERVIEW, sequenceOverviewDrawingPanel);
        svgComponentMap.put(SVG_CONS_PLOT, consPlotSuperLayeredPane);
        svgComponentMap.put(SVG_ALIGNED_SPECIES, alignedSpeciesSuperLayeredPane);
        svgComponentMap.put(SVG_UNALIGNED_SPECIES, unalignedSpeciesViewPanel);
        svgComponentMap.put(SVG_TEXT_ALIGNMENT, sequenceAlignmentSuperPanel);
    }

    private void initSliders() {
        // The labels are sized for their widest text, so the sliders beside them do not move as
        // the values change.
        fixLabelWidth(blurLabel, "Blur: 50");
        fixLabelWidth(zoomLabel, "Zoom: 1000.0 bp/px");
        fixLabelWidth(thresholdLabel, "Conservation threshold: 100%");
        fixLabelWidth(overviewZoomLabel, "Overview zoom: 1000.0 bp/px");
        setBlurLabel(blurSlider.getValue());
        setZoomLabel(zoomSlider.getZoom());
        setThresholdLabel(thresholdSlider.getValue());
        setOverviewZoomLabel(overviewZoomSlider.getZoom());

        // Registered before Twine's listener, so it is told after it (see OverviewBlurRelay).
        blurSlider.addChangeListener(new OverviewBlurRelay());
        thresholdSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                setThresholdLabel(thresholdSlider.getValue());
            }
        });
        overviewZoomSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                setOverviewZoomLabel(overviewZoomSlider.getZoom());
            }
        });
    }

    private void fixLabelWidth(JLabel label, String widestText) {
        label.setText(widestText);
        label.setPreferredSize(label.getPreferredSize());
    }

    private void initPopupMenus() {
        addPopupMenuItem(sequenceOverviewPopupMenu, "Save as SVG", "sequenceOverviewSaveSVG");
        addPopupMenuItem(sequenceOverviewPopupMenu, "Close Alignment", "sequenceOverviewCloseSequence");
        addPopupMenuItem(consPlotPopupMenu, "Save as SVG", "consPlotSaveSVG");
        addPopupMenuItem(consPlotPopupMenu, "Save Selection as FASTA", "consPlotSaveSelectionFasta");
        addPopupMenuItem(alignedSpeciesViewPopupMenu, "Save as SVG", "alignedSpeciesSaveSVG");
        addPopupMenuItem(alignedSpeciesViewPopupMenu, "Save Selection as FASTA", "alignedSpeciesSaveSelectionFasta");
        addPopupMenuItem(unalignedSpeciesViewPopupMenu, "Save as SVG", "unalignedSpeciesSaveSVG");
        addPopupMenuItem(sequenceAlignmentPopupMenu, "Save as SVG", "sequenceAlignmentSaveSVG");
        addPopupMenuItem(sequenceLogoPopupMenu, "Save as SVG", "sequenceLogoSaveSVG");
    }

    private void addPopupMenuItem(JPopupMenu popupMenu, String text, String actionCommand) {
        JMenuItem popupMenuItem = new JMenuItem(text);
        popupMenuItem.setActionCommand(actionCommand);
        popupMenu.add(popupMenuItem);
        popupMenuItems.add(popupMenuItem);
    }

    /**
     * The views stacked top to bottom: overview (with its threshold and zoom sliders), the main
     * blur and zoom sliders, conservation plot, aligned species, unaligned species and text
     * alignment. Every scroll pane gets a share of the height, so all views stay visible.
     */
    private JPanel makeViewsPanel() {
        JPanel viewsPanel = new JPanel(new GridBagLayout());

        // Sequence overview. The drawing panel sits at the top of a holder, so its rows start at
        // the top left however large the viewport is.
        JPanel overviewHolderPanel = new JPanel(new BorderLayout());
        overviewHolderPanel.setBackground(Color.WHITE);
        sequenceOverviewDrawingPanel.setBackground(Color.WHITE);
        overviewHolderPanel.add(sequenceOverviewDrawingPanel, BorderLayout.NORTH);
        sequenceOverviewScrollPane = makeViewScrollPane(overviewHolderPanel);
        // A fixed vertical scroll bar keeps the visible width the same as alignments are added,
        // so the width the overview was fitted to stays right.
        sequenceOverviewScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        JPanel overviewControlsPanel = makeControlsRow(thresholdLabel, thresholdSlider,
                overviewZoomLabel, overviewZoomSlider);

        JPanel overviewSectionPanel = new JPanel(new BorderLayout());
        overviewSectionPanel.setBorder(sequenceOverviewBorder);
        overviewSectionPanel.add(sequenceOverviewScrollPane, BorderLayout.CENTER);
        overviewSectionPanel.add(overviewControlsPanel, BorderLayout.SOUTH);
        addViewRow(viewsPanel, overviewSectionPanel, 0, 0.2);

        // Blur and zoom of the displayed alignment's views
        addViewRow(viewsPanel, makeControlsRow(blurLabel, blurSlider, zoomLabel, zoomSlider), 1, 0.0);

        consPlotScrollPane = makeViewScrollPane(consPlotSuperLayeredPane);
        addViewRow(viewsPanel, makeViewSection(consPlotScrollPane, consPlotBorder), 2, 0.25);

        alignedSpeciesScrollPane = makeViewScrollPane(alignedSpeciesSuperLayeredPane);
        addViewRow(viewsPanel, makeViewSection(alignedSpeciesScrollPane,
                BorderFactory.createTitledBorder("Aligned Species")), 3, 0.2);

        unalignedSpeciesScrollPane = makeViewScrollPane(unalignedSpeciesViewPanel);
        addViewRow(viewsPanel, makeViewSection(unalignedSpeciesScrollPane,
                BorderFactory.createTitledBorder("Unaligned Species")), 4, 0.15);

        sequenceAlignmentScrollPane = makeViewScrollPane(sequenceAlignmentSuperPanel);
        addViewRow(viewsPanel, makeViewSection(sequenceAlignmentScrollPane,
                BorderFactory.createTitledBorder("Text Alignment")), 5, 0.2);

        return viewsPanel;
    }

    /**
     * Two labelled sliders in one row. The sliders share the width left by the labels and shrink
     * rather than wrap out of sight when the window is narrow.
     */
    private JPanel makeControlsRow(JLabel firstLabel, JSlider firstSlider, JLabel secondLabel,
            JSlider secondSlider) {
        JPanel controlsPanel = new JPanel(new GridBagLayout());
        JComponent[] controls = {firstLabel, firstSlider, secondLabel, secondSlider};
        for (int column = 0; column < controls.length; column++) {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = column;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new Insets(0, 5, 0, 5);
            if (controls[column] instanceof JSlider) {
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints.weightx = 0.5;
            }
            controlsPanel.add(controls[column], gridBagConstraints);
        }
        return controlsPanel;
    }

    /**
     * A small preferred size lets the layout share the height out by weight instead of by the
     * size of what the views hold.
     */
    private JScrollPane makeViewScrollPane(Component view) {
        JScrollPane viewScrollPane = new JScrollPane(view);
        viewScrollPane.setPreferredSize(new Dimension(600, 100));
        viewScrollPane.setMinimumSize(new Dimension(100, 50));
        viewScrollPane.getHorizontalScrollBar().setUnitIncrement(16);
        viewScrollPane.getVerticalScrollBar().setUnitIncrement(16);
        return viewScrollPane;
    }

    private JPanel makeViewSection(JScrollPane viewScrollPane, TitledBorder border) {
        JPanel viewSectionPanel = new JPanel(new BorderLayout());
        viewSectionPanel.setBorder(border);
        viewSectionPanel.add(viewScrollPane, BorderLayout.CENTER);
        return viewSectionPanel;
    }

    private void addViewRow(JPanel viewsPanel, JComponent row, int gridy, double weighty) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = gridy;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = weighty;
        viewsPanel.add(row, gridBagConstraints);
    }

    /**
     * The motif table with its buttons, and the logo of the selected motif below.
     */
    private JPanel makeMotifPanel() {
        motifsTable = new JTable(motifTableModel);
        motifsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        motifsTable.setRowHeight(22);
        setColumnWidth(MotifTableModel.IS_DISPLAYED_COLUMN, MotifTableModel.IS_DISPLAYED_COLUMN_WIDTH);
        setColumnWidth(MotifTableModel.NAME_COLUMN, MotifTableModel.NAME_COLUMN_WIDTH);
        setColumnWidth(MotifTableModel.MOTIF_TYPE_COLUMN, MotifTableModel.MOTIF_TYPE_COLUMN_WIDTH);
        setColumnWidth(MotifTableModel.MOTIF_COLOR_COLUMN, MotifTableModel.MOTIF_COLOR_COLUMN_WIDTH);
        setColumnWidth(MotifTableModel.MOTIF_SEQUENCE_COLUMN, MotifTableModel.MOTIF_SEQUENCE_COLUMN_WIDTH);
        setColumnWidth(MotifTableModel.MOTIF_SETTINGS_COLUMN, MotifTableModel.MOTIF_SETTINGS_COLUMN_WIDTH);
        motifsTable.getColumnModel().getColumn(MotifTableModel.MOTIF_COLOR_COLUMN)
                .setCellRenderer(new ColorCellRenderer());
        // The settings icon is a blank placeholder, so the cell is drawn as a labelled button.
        // Twine's settings editor is added later by addMotifTableSettingsEditor.
        setButtonColumn(motifsTable, MotifTableModel.MOTIF_SETTINGS_COLUMN, null,
                new ButtonCellRenderer("Settings", MotifTableModel.getSettingsIcon()));

        // The logo follows the selected motif, and is rebuilt when the table changes, since a
        // motif's sites may have been edited.
        motifsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    updateSequenceLogo();
                }
            }
        });
        motifTableModel.addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                updateSequenceLogo();
            }
        });

        JScrollPane motifsTableScrollPane = new JScrollPane(motifsTable);
        motifsTableScrollPane.setPreferredSize(new Dimension(MOTIF_PANEL_WIDTH - 20, 300));

        // Twine's MotifButtonListener tells the buttons apart by these commands.
        addMotifButton.setActionCommand("Add");
        upMotifButton.setActionCommand("Up");
        downMotifButton.setActionCommand("Down");
        saveMotifButton.setActionCommand("Save");
        deleteMotifButton.setActionCommand("Delete");
        JPanel motifButtonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
        motifButtonsPanel.add(addMotifButton);
        motifButtonsPanel.add(upMotifButton);
        motifButtonsPanel.add(downMotifButton);
        motifButtonsPanel.add(saveMotifButton);
        motifButtonsPanel.add(deleteMotifButton);

        JScrollPane sequenceLogoScrollPane = new JScrollPane(sequenceLogoPanel);
        sequenceLogoScrollPane.setPreferredSize(new Dimension(MOTIF_PANEL_WIDTH - 20, 120));
        sequenceLogoScrollPane.setBorder(BorderFactory.createTitledBorder("Sequence Logo"));

        JPanel motifSouthPanel = new JPanel(new BorderLayout());
        motifSouthPanel.add(motifButtonsPanel, BorderLayout.NORTH);
        motifSouthPanel.add(sequenceLogoScrollPane, BorderLayout.CENTER);

        JPanel motifPanel = new JPanel(new BorderLayout());
        motifPanel.setBorder(BorderFactory.createTitledBorder("Motifs"));
        motifPanel.add(motifsTableScrollPane, BorderLayout.CENTER);
        motifPanel.add(motifSouthPanel, BorderLayout.SOUTH);
        return motifPanel;
    }

    private void setColumnWidth(int column, int width) {
        motifsTable.getColumnModel().getColumn(column).setPreferredWidth(width);
    }

    /**
     * Shows the logo of the first selected motif, or none. IUPAC logos come from the sites, PWM
     * logos from the matrix.
     */
    private void updateSequenceLogo() {
        int selectedRow = motifsTable.getSelectedRow();
        Motif selectedMotif = null;
        if (selectedRow >= 0) {
            int modelRow = motifsTable.convertRowIndexToModel(selectedRow);
            selectedMotif = motifTableModel.getMotif(motifTableModel.getMotifNameAt(modelRow));
        }

        SequenceLogo sequenceLogo = null;
        if (selectedMotif != null) {
            if (selectedMotif.getMotifType() == Motif.IUPAC_TYPE) {
                sequenceLogo = SequenceLogo.getSequenceLogoFromSequences(
                        ((IUPACMotif) selectedMotif).getMotifSequences());
            } else if (selectedMotif.getMotifType() == Motif.PWM_TYPE) {
                sequenceLogo = new SequenceLogo(((PWMMotif) selectedMotif).getPWM(), 0);
            }
        }
        sequenceLogoPanel.setSequenceLogo(sequenceLogo);
        sequenceLogoPanel.revalidate();
    }

    /*
     * ****************************************************************
     * MENU AND WINDOW LISTENERS
     * ****************************************************************
     */
    public void addOpenFastaMenuItemListener(ActionListener listener) {
        openFastaMenuItem.addActionListener(listener);
    }

    public void addOpenAnalysisMenuItemListener(ActionListener listener) {
        openAnalysisMenuItem.addActionListener(listener);
    }

    public void addSaveAnalysisMenuItemListener(ActionListener listener) {
        saveAnalysisMenuItem.addActionListener(listener);
    }

    /**
     * Goes on every item of the Save SVG menu; the item's action command names its view (see
     * getComponentForSVG).
     */
    public void addSaveSVGMenuItemListener(ActionListener listener) {
        for (Component menuComponent : saveSVGMenu.getMenuComponents()) {
            if (menuComponent instanceof JMenuItem) {
                ((JMenuItem) menuComponent).addActionListener(listener);
            }
        }
    }

    public void addExportMatchesMenuItemListener(ActionListener listener) {
        exportMatchesMenuItem.addActionListener(listener);
    }

    public void addTestMenuItemListener(ActionListener listener) {
        testMenuItem.addActionListener(listener);
    }

    public void addMotifMenuItemListener(ActionListener listener) {
        addMotifMenuItem.addActionListener(listener);
    }

    public void addMotifFromLibraryMenuItemListener(ActionListener listener) {
        addMotifFromLibraryMenuItem.addActionListener(listener);
    }

    public void addNewMotifLibraryMenuItemListener(ActionListener listener) {
        newMotifLibraryMenuItem.addActionListener(listener);
    }

    /**
     * The Exit item and the window's close button both go to Twine, which asks before it exits.
     */
    public void addExitListeners(ActionListener exitMenuItemListener, WindowAdapter windowAdapter) {
        exitMenuItem.addActionListener(exitMenuItemListener);
        addWindowListener(windowAdapter);
    }

    /**
     * Kept for the plug-in items added afterwards by addPluginMenuItem.
     */
    public void addPluginMenuItemListener(ActionListener listener) {
        pluginMenuItemListener = listener;
    }

    /**
     * The item's action command is the plug-in name, which is how Twine finds the plug-in again.
     */
    public void addPluginMenuItem(String pluginName) {
        JMenuItem pluginMenuItem = new JMenuItem(pluginName);
        pluginMenuItem.setActionCommand(pluginName);
        if (pluginMenuItemListener != null) {
            pluginMenuItem.addActionListener(pluginMenuItemListener);
        }
        pluginsMenu.add(pluginMenuItem);
    }

    /**
     * Maps a Save SVG menu item's action command to the view it saves, or null for an unknown
     * command.
     */
    public JComponent getComponentForSVG(String actionCommand) {
        return svgComponentMap.get(actionCommand);
    }

    /*
     * ****************************************************************
     * FILE CHOOSERS
     * ****************************************************************
     */
    public void setDefaultDirectories(File alignmentsDir, File svgDir, File analysesDir) {
        this.alignmentsDir = alignmentsDir;
        this.svgDir = svgDir;
        this.analysesDir = analysesDir;
    }

    /**
     * @return the chosen FASTA files, or null on cancel
     */
    public File[] openFastaFile() {
        JFileChooser fileChooser = makeFileChooser(alignmentsDir, "Open FASTA Alignments");
        fileChooser.setMultiSelectionEnabled(true);
        if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File[] selectedFiles = fileChooser.getSelectedFiles();
        // A file typed into the name field may be reported only as the single selected file.
        if (selectedFiles.length == 0 && fileChooser.getSelectedFile() != null) {
            selectedFiles = new File[]{fileChooser.getSelectedFile()};
        }
        return (selectedFiles.length > 0) ? selectedFiles : null;
    }

    /**
     * @return the analysis file to open, or null on cancel
     */
    public File getOpenAnalysisFile() {
        JFileChooser fileChooser = makeFileChooser(analysesDir, "Open Twine Analysis");
        fileChooser.setFileFilter(TwineAnalysis.TWINE_ANALYSIS_FILE_FILTER);
        if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return fileChooser.getSelectedFile();
    }

    /**
     * @return the file to save the analysis to, or null on cancel
     */
    public File getSaveAnalysisFile() {
        JFileChooser fileChooser = makeFileChooser(analysesDir, "Save Twine Analysis");
        fileChooser.setFileFilter(TwineAnalysis.TWINE_ANALYSIS_FILE_FILTER);
        return showSaveDialog(fileChooser);
    }

    /**
     * @param fileName suggested file name, without the extension
     * @return the SVG file to write, or null on cancel
     */
    public File saveSVGFile(String fileName) {
        JFileChooser fileChooser = makeFileChooser(svgDir, "Save SVG");
        fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), fileName + ".svg"));
        return showSaveDialog(fileChooser);
    }

    /**
     * @param fileName suggested file name, as it is
     * @return the FASTA file to write, or null on cancel
     */
    public File saveFastaFile(String fileName) {
        JFileChooser fileChooser = makeFileChooser(alignmentsDir, "Save FASTA Alignment");
        fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), fileName));
        return showSaveDialog(fileChooser);
    }

    /**
     * @return the file to export the matches to, or null on cancel
     */
    public File showExportMatchesSaveDialog() {
        JFileChooser fileChooser = makeFileChooser(analysesDir, "Export Matches");
        return showSaveDialog(fileChooser);
    }

    /**
     * A null folder leaves the chooser in its default folder.
     */
    private JFileChooser makeFileChooser(File startDirectory, String title) {
        JFileChooser fileChooser = new JFileChooser(startDirectory);
        fileChooser.setDialogTitle(title);
        return fileChooser;
    }

    private File showSaveDialog(JFileChooser fileChooser) {
        if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return fileChooser.getSelectedFile();
    }

    /*
     * ****************************************************************
     * SEQUENCE OVERVIEW
     * ****************************************************************
     */
    public JPanel getSequenceOverviewDrawingPanel() {
        return sequenceOverviewDrawingPanel;
    }

    /**
     * Adds a row for the alignment: its name in column 0, its SequenceOverviewPanel in column 1.
     * The panel follows the threshold, overview zoom and blur sliders from now on and is brought
     * to their current values at once, since a slider only fires when its value changes. The
     * group then selects the alignment and rescales every overview to the longest one.
     */
    public void addSequenceOverview(AlignedSequence alignedSequence, Twine.SequenceOverviewPanelGroup overviewGroup) {
        JLabel sequenceLabel = new JLabel(alignedSequence.getSequenceName());
        SequenceOverviewPanel overviewPanel = new SequenceOverviewPanel(alignedSequence);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = sequenceOverviewRowCount;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = OVERVIEW_LABEL_INSETS;
        sequenceOverviewDrawingPanel.add(sequenceLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = sequenceOverviewRowCount;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // The panel column takes the spare width, so the rows stay at the left.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = OVERVIEW_PANEL_INSETS;
        sequenceOverviewDrawingPanel.add(overviewPanel, gridBagConstraints);
        sequenceOverviewRowCount++;

        thresholdSlider.addChangeListener(overviewPanel.getThresholdSliderListener());
        overviewZoomSlider.addChangeListener(overviewPanel.getZoomSliderListener());
        overviewBlurListeners.add(overviewPanel.getBlurSliderListener());

        overviewPanel.getThresholdSliderListener().stateChanged(new ChangeEvent(thresholdSlider));
        overviewPanel.getZoomSliderListener().stateChanged(new ChangeEvent(overviewZoomSlider));
        overviewPanel.getBlurSliderListener().stateChanged(new ChangeEvent(blurSlider));

        overviewGroup.add(sequenceLabel, overviewPanel);

        revalidateSequenceOverview();
    }

    /**
     * Removes the row and unhooks the panel from the sliders. Null arguments are skipped.
     */
    public void removeSequenceOverview(JLabel sequenceLabel, SequenceOverviewPanel overviewPanel) {
        if (sequenceLabel != null) {
            sequenceOverviewDrawingPanel.remove(sequenceLabel);
        }
        if (overviewPanel != null) {
            sequenceOverviewDrawingPanel.remove(overviewPanel);
            thresholdSlider.removeChangeListener(overviewPanel.getThresholdSliderListener());
            overviewZoomSlider.removeChangeListener(overviewPanel.getZoomSliderListener());
            overviewBlurListeners.remove(overviewPanel.getBlurSliderListener());
        }
        revalidateSequenceOverview();
    }

    public void revalidateSequenceOverview() {
        sequenceOverviewDrawingPanel.revalidate();
        sequenceOverviewDrawingPanel.repaint();
    }

    /**
     * Sets the overview zoom so that the longest alignment, in bases, fits the visible width
     * less the name column and the panels' buffers. The zoom is rounded up to the slider's step
     * of a tenth of a base, so the line never ends past the edge. Setting the slider redraws
     * every overview panel through its ZoomSliderListener.
     */
    public void changeSequenceOverviewScaleLength(int longestSequenceLength) {
        if (longestSequenceLength <= 0) {
            return;
        }

        int visibleWidth = sequenceOverviewScrollPane.getViewport().getExtentSize().width;
        if (visibleWidth <= 0) {
            // The window has not been laid out yet.
            visibleWidth = DEFAULT_OVERVIEW_WIDTH;
        }

        int labelColumnWidth = 0;
        for (Component rowComponent : sequenceOverviewDrawingPanel.getComponents()) {
            if (rowComponent instanceof JLabel) {
                labelColumnWidth = Math.max(labelColumnWidth, rowComponent.getPreferredSize().width);
            }
        }
        labelColumnWidth += OVERVIEW_LABEL_INSETS.left + OVERVIEW_LABEL_INSETS.right;

        int lineWidth = visibleWidth - labelColumnWidth
                - OVERVIEW_PANEL_INSETS.left - OVERVIEW_PANEL_INSETS.right
                - 2 * SequenceOverviewPanel.SEQUENCE_OVERVIEW_BUFFER;
        lineWidth = Math.max(lineWidth, 1);

        float zoom = (float) Math.ceil(10.0 * longestSequenceLength / lineWidth) / 10f;
        overviewZoomSlider.setZoom(zoom);
    }

    /**
     * Twine's listener, on the conservation threshold slider.
     */
    public void addSequenceOverviewSliderListener(ChangeListener listener) {
        thresholdSlider.addChangeListener(listener);
    }

    public void setSequenceOverviewTitle(String alignmentName) {
        sequenceOverviewBorder.setTitle("Sequence Overview: " + alignmentName);
        repaint();
    }

    public void showSequenceOverviewPopupMenu(Component component, int x, int y) {
        sequenceOverviewPopupMenu.show(component, x, y);
    }

    /*
     * ****************************************************************
     * CONSERVATION PLOT
     * ****************************************************************
     */
    public ConsPlotSuperLayeredPane getConsPlotSuperLayeredPane() {
        return consPlotSuperLayeredPane;
    }

    public ConsPlotPanel getConsPlotPanel() {
        return consPlotSuperLayeredPane.getConsPlotPanel();
    }

    public void drawConsPlot(AlignedSequence alignedSequence) {
        consPlotSuperLayeredPane.drawConsPlot(alignedSequence);
    }

    public void setConsViewTitle(String alignmentName) {
        consPlotBorder.setTitle("Conservation Plot: " + alignmentName);
        repaint();
    }

    /**
     * Clicks and drags on the plot itself; the selection layer over it has no listeners, so the
     * events reach the plot.
     */
    public void addConsDrawingPanelMouseListener(MouseInputAdapter listener) {
        ConsPlotPanel consPlotPanel = consPlotSuperLayeredPane.getConsPlotPanel();
        consPlotPanel.addMouseListener(listener);
        consPlotPanel.addMouseMotionListener(listener);
    }

    public void showConsPlotPopupMenu(Component component, int x, int y) {
        consPlotPopupMenu.show(component, x, y);
    }

    /*
     * ****************************************************************
     * ALIGNED AND UNALIGNED SPECIES VIEWS
     * ****************************************************************
     */
    public AlignedSpeciesSuperLayeredPane getAlignedSpeciesSuperLayeredPane() {
        return alignedSpeciesSuperLayeredPane;
    }

    public void changeAlignedSpeciesView(AlignedSequence alignedSequence) {
        alignedSpeciesSuperLayeredPane.changeAlignedSpeciesView(alignedSequence);
    }

    public void updateAlignedSpeciesView() {
        alignedSpeciesSuperLayeredPane.updateAlignedSpeciesView();
    }

    public void addAlignedSpeciesViewMouseListener(MouseInputAdapter listener) {
        alignedSpeciesSuperLayeredPane.addAlignedSpeciesViewMouseListener(listener);
    }

    public void showAlignedSpeciesViewPopupMenu(Component component, int x, int y) {
        alignedSpeciesViewPopupMenu.show(component, x, y);
    }

    public UnalignedSpeciesViewPanel getUnalignedSpeciesViewPanel() {
        return unalignedSpeciesViewPanel;
    }

    public void drawUnalignedSpeciesView(AlignedSequence alignedSequence) {
        unalignedSpeciesViewPanel.drawUnalignedSpeciesView(alignedSequence);
        // The panel has set its new preferred size; the scroll pane picks it up on layout.
        unalignedSpeciesViewPanel.revalidate();
    }

    public void addUnalignedSpeciesViewMouseListener(MouseListener listener) {
        unalignedSpeciesViewPanel.addMouseListener(listener);
    }

    public void showUnalignedSpeciesViewPopupMenu(Component component, int x, int y) {
        unalignedSpeciesViewPopupMenu.show(component, x, y);
    }

    /*
     * ****************************************************************
     * TEXT ALIGNMENT
     * ****************************************************************
     */
    public AlignmentTextSuperPanel getSequenceAlignmentSuperPanel() {
        return sequenceAlignmentSuperPanel;
    }

    /**
     * Loads the alignment's text; a null alignment leaves the view as it was.
     */
    public void displayAlignment(AlignedSequence alignedSequence) {
        sequenceAlignmentSuperPanel.drawAlignment(alignedSequence);
        sequenceAlignmentSuperPanel.revalidate();
    }

    /**
     * The motif boxes are painted with the text, so a repaint redraws them.
     */
    public void redrawTextAlignmentViewMotifs() {
        sequenceAlignmentSuperPanel.repaint();
    }

    public void addSequenceAlignmentMouseListener(Twine.SequenceAlignmentMouseListener listener) {
        sequenceAlignmentSuperPanel.setSequenceAlignmentMouseListener(listener);
    }

    public void showSequenceAlignmentPopupMenu(Component component, int x, int y) {
        sequenceAlignmentPopupMenu.show(component, x, y);
    }

    /**
     * @param percent 0 to 100 of the text's width
     */
    public void moveTextAlignmentView(float percent) {
        sequenceAlignmentSuperPanel.scroll(percent);
    }

    /**
     * Scrolls the text to the column gappedPos of gappedLength columns. A length of 0 or less
     * does nothing.
     */
    public void moveTextAlignmentView(int gappedPos, int gappedLength) {
        if (gappedLength <= 0) {
            return;
        }
        moveTextAlignmentView(100f * gappedPos / gappedLength);
    }

    /*
     * ****************************************************************
     * LINKED SCROLLING, BLUR AND ZOOM
     * ****************************************************************
     */
    /**
     * Moves the views to a clicked place. The views drawn from gapped rows (aligned species and
     * text alignment) go to gappedPos of gappedLength of their width, those drawn from ungapped
     * rows (conservation plot and unaligned species) to ungappedPos of ungappedLength. The
     * position is put at the left edge of the view, as AlignmentTextSuperPanel.scroll does. The
     * view that was clicked stays where it is, so the clicked place does not jump away from the
     * mouse.
     */
    public void moveSequenceViews(int ungappedPos, int gappedPos, int ungappedLength, int gappedLength,
            PanelType clickedPanelType) {
        if (clickedPanelType != PanelType.ALIGNED_VIEW) {
            scrollViewTo(alignedSpeciesScrollPane, gappedPos, gappedLength);
        }
        if (clickedPanelType != PanelType.TEXT_ALIGNMENT) {
            moveTextAlignmentView(gappedPos, gappedLength);
        }
        if (clickedPanelType != PanelType.CONS_PLOT) {
            scrollViewTo(consPlotScrollPane, ungappedPos, ungappedLength);
        }
        if (clickedPanelType != PanelType.UNALIGNED_VIEW) {
            scrollViewTo(unalignedSpeciesScrollPane, ungappedPos, ungappedLength);
        }
    }

    /**
     * Puts x = position / length of the view's width at the left edge of the viewport, kept so
     * the viewport stays inside the view. A length of 0 or less does nothing.
     */
    private void scrollViewTo(JScrollPane viewScrollPane, int position, int length) {
        if (length <= 0) {
            return;
        }
        JViewport viewport = viewScrollPane.getViewport();
        Component view = viewport.getView();
        if (view == null) {
            return;
        }
        // A view that was just redrawn may not have been laid out to its new size yet.
        int viewWidth = Math.max(view.getWidth(), view.getPreferredSize().width);
        int x = Math.round((float) viewWidth * position / length);
        int maxX = Math.max(0, viewWidth - viewport.getExtentSize().width);
        x = Math.max(0, Math.min(x, maxX));
        viewport.setViewPosition(new Point(x, viewport.getViewPosition().y));
    }

    public int getBlurValue() {
        return blurSlider.getValue();
    }

    public void setBlurLabel(int blurValue) {
        blurLabel.setText("Blur: " + blurValue);
    }

    /**
     * @return the main zoom in bases per pixel
     */
    public float getZoomValue() {
        return zoomSlider.getZoom();
    }

    public void setZoomLabel(float zoomValue) {
        zoomLabel.setText(String.format("Zoom: %.1f bp/px", zoomValue));
    }

    /**
     * Twine's listener, on the main blur slider. The overview panels follow the same slider
     * through OverviewBlurRelay.
     */
    public void addBlurSliderListener(ChangeListener listener) {
        blurSlider.addChangeListener(listener);
    }

    public void addZoomSliderListener(ChangeListener listener) {
        zoomSlider.addChangeListener(listener);
    }

    private void setThresholdLabel(int threshold) {
        thresholdLabel.setText("Conservation threshold: " + threshold + "%");
    }

    private void setOverviewZoomLabel(float zoomValue) {
        overviewZoomLabel.setText(String.format("Overview zoom: %.1f bp/px", zoomValue));
    }

    /*
     * ****************************************************************
     * POPUP MENUS AND SEQUENCE LOGO
     * ****************************************************************
     */
    /**
     * One listener for the items of every popup menu; it tells them apart by action command.
     */
    public void addPopupMenuItemListeners(ActionListener listener) {
        for (JMenuItem popupMenuItem : popupMenuItems) {
            popupMenuItem.addActionListener(listener);
        }
    }

    /**
     * Also remembers the component, which is the logo that "Save as SVG" then saves.
     */
    public void showSequenceLogoPopupMenu(Component component, int x, int y) {
        if (component instanceof JComponent) {
            activeSequenceLogoPanel = (JComponent) component;
        }
        sequenceLogoPopupMenu.show(component, x, y);
    }

    /**
     * @return the logo panel the logo popup was last shown on, at first the motif panel's
     */
    public JComponent getActiveSequenceLogoPanel() {
        return activeSequenceLogoPanel;
    }

    /**
     * Goes on the motif panel's logo, and Twine's own logo listener is also given to the
     * PWMSettingsDialogs of library entries.
     */
    public void addSequenceLogoPanelMouseListener(MouseListener listener) {
        sequenceLogoPanel.addMouseListener(listener);
        if (listener instanceof Twine.SequenceLogoPanelMouseListener) {
            sequenceLogoPanelMouseListener = (Twine.SequenceLogoPanelMouseListener) listener;
        }
    }

    /*
     * ****************************************************************
     * MOTIF TABLE
     * ****************************************************************
     */
    public JTable getMotifsTable() {
        return motifsTable;
    }

    public MotifTableModel getMotifTableModel() {
        return motifTableModel;
    }

    /**
     * Adds the motif's row; it is not put into the motif map here (Twine does that).
     */
    public void addMotif(Motif newMotif) {
        motifTableModel.addMotifRow(newMotif);
        motifTableModel.fireTableDataChanged();
    }

    public void refreshMotifsTable() {
        motifTableModel.fireTableDataChanged();
        motifsTable.repaint();
    }

    public void addMotifTableColorEditor(TableCellEditor colorEditor) {
        motifsTable.getColumnModel().getColumn(MotifTableModel.MOTIF_COLOR_COLUMN).setCellEditor(colorEditor);
    }

    public void addMotifTableSettingsEditor(TableCellEditor settingsEditor) {
        motifsTable.getColumnModel().getColumn(MotifTableModel.MOTIF_SETTINGS_COLUMN).setCellEditor(settingsEditor);
    }

    public void addMotifTableModelListener(TableModelListener listener) {
        motifTableModel.addTableModelListener(listener);
    }

    /**
     * Add gets the add-motif listener, Up, Down, Save and Delete the motif button listener.
     */
    public void initMotifButtonListeners(ActionListener addMotifListener, ActionListener motifButtonListener) {
        addMotifButton.addActionListener(addMotifListener);
        upMotifButton.addActionListener(motifButtonListener);
        downMotifButton.addActionListener(motifButtonListener);
        saveMotifButton.addActionListener(motifButtonListener);
        deleteMotifButton.addActionListener(motifButtonListener);
    }

    /*
     * ****************************************************************
     * DIALOGS
     * ****************************************************************
     */
    /**
     * @return the new motif, or null on Cancel
     */
    public Motif showMotifDialog() {
        MotifDialog motifDialog = new MotifDialog(this);
        Motif newMotif = motifDialog.showDialog();
        motifDialog.dispose();
        return newMotif;
    }

    /**
     * @return the library entries ticked in the dialog (empty after Cancel)
     */
    public LinkedList<MotifLibraryEntry> showMotifLibraryDialog() {
        motifLibraryDialog.setLocationRelativeTo(this);
        return motifLibraryDialog.showDialog();
    }

    /**
     * Puts the editor on the library table's settings (3) and delete (4) columns, each drawn as
     * a labelled button, since the icons may be blank.
     */
    public void addMotifLibraryTableButtonsEditor(TableCellEditor buttonsEditor) {
        JTable motifLibraryTable = motifLibraryDialog.getMotifLibraryTable();
        setButtonColumn(motifLibraryTable, MotifLibraryTableModel.SETTINGS_COLUMN, buttonsEditor,
                new ButtonCellRenderer("Settings", MotifLibraryTableModel.getSettingsIcon()));
        setButtonColumn(motifLibraryTable, MotifLibraryTableModel.DELETE_COLUMN, buttonsEditor,
                new ButtonCellRenderer("Delete", MotifLibraryTableModel.getDeleteIcon()));
    }

    /**
     * The column and the rows are made large enough for the button to be read.
     */
    private void setButtonColumn(JTable table, int column, TableCellEditor editor, ButtonCellRenderer renderer) {
        TableColumn buttonColumn = table.getColumnModel().getColumn(column);
        buttonColumn.setCellEditor(editor);
        buttonColumn.setCellRenderer(renderer);
        Dimension buttonSize = renderer.getPreferredSize();
        buttonColumn.setMinWidth(buttonSize.width + table.getIntercellSpacing().width + 4);
        table.setRowHeight(Math.max(table.getRowHeight(), buttonSize.height));
    }

    /**
     * Shows a library entry's settings in an IUPACSettingsDialog or PWMSettingsDialog, modal. On
     * Okay the edited settings are put into a motif built from the entry, and the motif is
     * written back into the entry; on Cancel the entry is left alone.
     */
    public void showMotifLibrarySettingsDialog(MotifLibraryEntry motifEntry) {
        if (motifEntry == null) {
            return;
        }

        int motifType = Motif.getMotifType(motifEntry);
        if (motifType == Motif.IUPAC_TYPE) {
            IUPACMotif iupacMotif = IUPACMotif.makeIUPACMotifFromStringHashMap(motifEntry);
            if (iupacMotif == null) {
                showUnreadableEntryMessage(motifEntry);
                return;
            }
            IUPACSettingsDialog iupacDialog = new IUPACSettingsDialog(this, true);
            iupacDialog.updateSettingsPanel(iupacMotif.getMotifSequences(), iupacMotif.getConsOnly(),
                    iupacMotif.getMismatchesAllowed(), iupacMotif.getDriftAllowed());
            SettingsDialogButtonListener buttonListener =
                    new SettingsDialogButtonListener(iupacDialog, IUPACSettingsDialog.OKAY);
            iupacDialog.addButtonListeners(buttonListener);
            iupacDialog.setTitle("Settings: " + iupacMotif.getMotifName());
            iupacDialog.setLocationRelativeTo(this);
            iupacDialog.setVisible(true);

            if (buttonListener.isOkayPressed()) {
                applyIUPACSettings(iupacMotif, iupacDialog.getValues());
                motifEntry.putAll(new MotifLibraryEntry(iupacMotif));
            }
            iupacDialog.dispose();

        } else if (motifType == Motif.PWM_TYPE) {
            PWMMotif pwmMotif = PWMMotif.makePWMMotifFromStringHashMap(motifEntry);
            if (pwmMotif == null) {
                showUnreadableEntryMessage(motifEntry);
                return;
            }
            final PWMSettingsDialog pwmDialog =
                    new PWMSettingsDialog(this, true, sequenceLogoPanelMouseListener);
            pwmDialog.updateSettingsPanel(pwmMotif);
            // Added after updateSettingsPanel, which moves the slider itself and would otherwise
            // overwrite the exact threshold text with the slider's rounded value.
            pwmDialog.addChangeListeners(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    JSlider thresholdSlider = (JSlider) e.getSource();
                    pwmDialog.changeThresholdTextField(
                            (float) thresholdSlider.getValue() / pwmDialog.getThresholdSliderSensitivityFactor());
                }
            });
            SettingsDialogButtonListener buttonListener =
                    new SettingsDialogButtonListener(pwmDialog, PWMSettingsDialog.OKAY);
            pwmDialog.addButtonListeners(buttonListener);
            pwmDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pwmDialog.setLocationRelativeTo(this);
            pwmDialog.setVisible(true);

            if (buttonListener.isOkayPressed()) {
                applyPWMSettings(pwmMotif, pwmDialog.getValues());
                motifEntry.putAll(new MotifLibraryEntry(pwmMotif));
            }
            pwmDialog.dispose();

        } else {
            showUnreadableEntryMessage(motifEntry);
        }
    }

    private void showUnreadableEntryMessage(MotifLibraryEntry motifEntry) {
        JOptionPane.showMessageDialog(this,
                "The motif " + motifEntry.getMotifName() + " could not be read from its library.",
                "Motif Settings", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The same keys as MotifTableModel's Settings column. A value the dialog could not parse
     * (-1 or null) is skipped, and so are empty sites.
     */
    private void applyIUPACSettings(IUPACMotif iupacMotif, HashMap settingsValues) {
        Object consOnly = settingsValues.get(IUPACSettingsDialog.CONSERVATION_HASHKEY);
        if (consOnly instanceof Boolean) {
            iupacMotif.setConsOnly((Boolean) consOnly);
        }
        Object drift = settingsValues.get(IUPACSettingsDialog.DRIFT_HASHKEY);
        if (drift instanceof Integer && (Integer) drift != -1) {
            iupacMotif.setDriftAllowed((Integer) drift);
        }
        Object mismatches = settingsValues.get(IUPACSettingsDialog.MISMATCHES_HASHKEY);
        if (mismatches instanceof Integer && (Integer) mismatches != -1) {
            iupacMotif.setMismatchesAllowed((Integer) mismatches);
        }
        Object sequences = settingsValues.get(IUPACSettingsDialog.SEQUENCES_HASHKEY);
        if (sequences instanceof String[]) {
            // Text starting with white space gives an empty first site, which is dropped.
            LinkedList<String> sites = new LinkedList<String>();
            for (String site : (String[]) sequences) {
                if (!site.isEmpty()) {
                    sites.add(site);
                }
            }
            if (!sites.isEmpty()) {
                iupacMotif.setMotifSequences(sites.toArray(new String[sites.size()]));
            }
        }
    }

    private void applyPWMSettings(PWMMotif pwmMotif, HashMap settingsValues) {
        Object consOnly = settingsValues.get(PWMSettingsDialog.CONSERVATION_HASHKEY);
        if (consOnly instanceof Boolean) {
            pwmMotif.setConsOnly((Boolean) consOnly);
        }
        Object drift = settingsValues.get(PWMSettingsDialog.DRIFT_HASHKEY);
        if (drift instanceof Integer && (Integer) drift != -1) {
            pwmMotif.setDriftAllowed((Integer) drift);
        }
        Object threshold = settingsValues.get(PWMSettingsDialog.THRESHOLD_HASHKEY);
        if (threshold instanceof Float && (Float) threshold != -1f) {
            pwmMotif.setThreshold((Float) threshold);
        }
    }

    /**
     * @return 1 (ExportMatchesDialog.OKAY_BUTTON) when Okay was pressed
     */
    public int showExportMatchesDialog(String[] alignedSequenceNames) {
        exportMatchesDialog.setLocationRelativeTo(this);
        return exportMatchesDialog.showExportMatchesDialog(alignedSequenceNames);
    }

    public String[] getExportMatchesDialogSelectedAlignedSequenceNames() {
        return exportMatchesDialog.getSelectedAlignedSequenceNames();
    }

    public EnumMap<ExportMatchesDialog.FieldKeys, Boolean> getExportMatchesDialogSelectedFields() {
        return exportMatchesDialog.getSelectedFields();
    }

    /*
     * ****************************************************************
     * INNER CLASSES
     * ****************************************************************
     */
    /**
     * Passes the blur slider's events on to the overview panels' BlurSliderListeners. A slider
     * tells its listeners in the reverse order they were added, and this relay is added in the
     * constructor, before Twine's BlurSliderListener. So Twine first stores the new blur in the
     * displayed alignment and the overviews then redraw with it; added straight to the slider,
     * a panel added later would redraw before the blur changed.
     */
    private class OverviewBlurRelay implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
            for (ChangeListener overviewBlurListener : overviewBlurListeners) {
                overviewBlurListener.stateChanged(e);
            }
        }
    }

    /**
     * Hides a settings dialog on either button and remembers whether it was Okay.
     */
    private static class SettingsDialogButtonListener implements ActionListener {

        private JDialog settingsDialog;
        private String okayCommand;
        private boolean okayPressed = false;

        SettingsDialogButtonListener(JDialog settingsDialog, String okayCommand) {
            this.settingsDialog = settingsDialog;
            this.okayCommand = okayCommand;
        }

        public void actionPerformed(ActionEvent e) {
            okayPressed = okayCommand.equals(e.getActionCommand());
            settingsDialog.setVisible(false);
        }

        boolean isOkayPressed() {
            return okayPressed;
        }
    }

    /**
     * Paints the cell in the motif's colour.
     */
    private static class ColorCellRenderer extends JLabel implements TableCellRenderer {

        ColorCellRenderer() {
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            setBackground((value instanceof Color) ? (Color) value : table.getBackground());
            // A selected row shows as a frame, so the colour itself stays visible.
            setBorder(isSelected
                    ? BorderFactory.createMatteBorder(2, 2, 2, 2, table.getSelectionBackground())
                    : null);
            return this;
        }
    }

    /**
     * Draws a cell as a button with an icon and a label. The real button is the column's editor,
     * which a click on the cell brings up.
     */
    private static class ButtonCellRenderer extends JButton implements TableCellRenderer {

        ButtonCellRenderer(String text, Icon icon) {
            super(text, icon);
            setMargin(new Insets(0, 2, 0, 2));
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            return this;
        }
    }
}
