/*
 * Builds and drives a Swing program that shows sequence alignments and the matches of motifs
 * within them. The constructor creates the shared maps, opens the window with its listeners,
 * creates working folders in the working directory, loads motif libraries from text files and adds
 * one menu item per plugin found. Alignments opened from FASTA files, saved analyses or plugins
 * all go through initializeNewAlignedSequence, which registers them by name, matches every open
 * motif against them and adds an overview row. Motifs added from dialogs, libraries or analyses
 * all go through addMotif, which makes the name unique and matches the motif against every open
 * alignment. The inner listener classes turn menu, slider, table and mouse events into changes to
 * these shared maps and calls on the window, then redraw the displayed alignment.
 */
package twine;

import AlignedSequencePlugin.AlignedSequencePlugin_2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.impl.PluginManagerFactory;
import net.xeoh.plugins.base.options.getplugin.OptionCapabilities;
import net.xeoh.plugins.base.util.PluginManagerUtil;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds all program state in package-private fields that the inner listener classes read and
 * change directly. The window is built before the folders and libraries exist, so it receives the
 * map objects themselves, which initializeLibraries fills only afterwards.
 */
public class Twine {

    //object declarations
    TwineWindow window;
    /**
     * Keeps the order in which alignments were opened. updateAlignedSequenceOverviews walks it,
     * and removeSequence reselects its first entry, so each name here must also be a key of
     * alignedSequenceHashMap and have an overview panel.
     */
    LinkedList<String> alignedSequenceNames; //a List of the AlignedSequences' names currently open
    /**
     * Keyed by sequence name; opening another alignment with the same name replaces the earlier
     * object here.
     */
    HashMap<String, AlignedSequence> alignedSequenceHashMap;   //a hashmap of all aligned sequences
    /**
     * Null until the first alignment is displayed. The redraw handlers check for null, but
     * moveSequenceViews and the click handlers that feed it use it directly, so they assume an
     * alignment is showing.
     */
    AlignedSequence currentAlignedSequence; //the aligned sequence currently being displayed
    /**
     * Tracks the overview panel and label of each open alignment and which one is selected; the
     * group reaches back into this object's maps and window.
     */
    SequenceOverviewPanelGroup overviewGroup;
    /**
     * Every motif added so far, keyed by its current name; addMotif keeps the keys unique by
     * renaming. The same map object is handed to the window and to each AlignedSequence when it is
     * built.
     */
    HashMap<String, Motif> motifHashMap; //list of motifs in the current selection
    /**
     * Created in initializePlugins and used again by PluginMenuItemListener to look a plugin up by
     * its name.
     */
    PluginManager pluginManager;
    /**
     * Each File field below names the folder given by the constant after it, resolved against the
     * working directory by makeDirectories.
     */
    File pluginsDir;
    final String PLUGINS_DIR_NAME = "plugins";
    File motifLibrariesDir;
    final String MOTIF_LIBRARIES_DIR_NAME = "motif_libraries";
    File alignmentsDir;
    final String ALIGNMENTS_DIR_NAME = "fasta_alignments";
    File twineAnalysesDir;
    final String TWINE_ANALYSES_DIR_NAME = "twine_analyses";
    File svgDir;
    final String SVG_DIR_NAME = "svg_files";
    /**
     * Libraries keyed by name: those read from the library folder at start-up plus any created
     * from the menu. saveMotifLibraries writes all of them back when the user exits with Yes.
     */
    HashMap<String, MotifLibraryLinkedList> motifLibrariesMap;

    /**
     * Constructing Twine builds and shows the whole program; the visible Swing window keeps the
     * process alive after main returns.
     */
    public static void main(String[] args) {

        new Twine();

    }

    /**
     * The order matters: the maps must exist before the window is given them, the window must
     * exist before folder defaults and plugin menu items are set on it, and the folder fields must
     * be assigned before libraries and plugins are read from them.
     */
    public Twine() {
        initializeObjects();
        initializeWindow();
        initializeFolders();
        initializeLibraries();
        initializePlugins();
    }

    /**
     * Uses the JVM working directory, so the folders are created wherever the program was started
     * from.
     */
    private void initializeFolders() {
        String currentDir = System.getProperty("user.dir");
        makeDirectories(currentDir);
        // The window is told the default folders only after makeDirectories has assigned the File
        // fields.
        window.setDefaultDirectories(alignmentsDir, svgDir, twineAnalysesDir);
    }

    /**
     * Each folder is created only when missing. mkdir creates just the last path element, so
     * currentDir itself must already exist, and the File field is set whether or not the folder
     * could be made.
     */
    private void makeDirectories(String currentDir) {
        //create the directory for plugins if it doesn't already exist
        pluginsDir = new File(currentDir + "/" + PLUGINS_DIR_NAME + "/");
        if (!pluginsDir.exists()) {
            pluginsDir.mkdir();
        }

        motifLibrariesDir = new File(currentDir + "/" + MOTIF_LIBRARIES_DIR_NAME + "/");
        if (!motifLibrariesDir.exists()) {
            motifLibrariesDir.mkdir();
        }

        alignmentsDir = new File(currentDir + "/" + ALIGNMENTS_DIR_NAME + "/");
        if (!alignmentsDir.exists()) {
            alignmentsDir.mkdir();
        }

        twineAnalysesDir = new File(currentDir + "/" + TWINE_ANALYSES_DIR_NAME + "/");
        if (!twineAnalysesDir.exists()) {
            twineAnalysesDir.mkdir();
        }

        svgDir = new File(currentDir + "/" + SVG_DIR_NAME + "/");
        if (!svgDir.exists()) {
            svgDir.mkdir();
        }
    }

    private void initializeWindow() {
        // The window receives motifHashMap and motifLibrariesMap before initializeLibraries runs,
        // so the library map is still empty at this point.
        window = new TwineWindow(motifHashMap, motifLibrariesMap);
        initializeWindowListeners();


        // Shown only after every listener is attached.
        window.setVisible(true);
    }

    /**
     * Wires one new listener instance per widget. All are inner classes, so each acts on this
     * object's fields. Two separate AddMotifMenuItemListener instances serve the menu and the
     * motif panel button; they hold no state, so both behave alike.
     */
    private void initializeWindowListeners() {
        //set up menu item listeners
        window.addPluginMenuItemListener(new PluginMenuItemListener());
        window.addTestMenuItemListener(new TestMenuItemListener());
        window.addOpenFastaMenuItemListener(new OpenFastaMenuItemListener());
        window.addOpenAnalysisMenuItemListener(new OpenAnalysisMenuItemListener());
        window.addSaveAnalysisMenuItemListener(new SaveAnalysisMenuItemListener());
        window.addSaveSVGMenuItemListener(new SaveSVGMenuItemListener());
        window.addExportMatchesMenuItemListener(new ExportMatchesMenuItemListener());

        //motif menu item listeners
        window.addMotifMenuItemListener(new AddMotifMenuItemListener());
        window.addMotifFromLibraryMenuItemListener(new AddMotifFromLibraryMenuItemListener());
        window.addNewMotifLibraryMenuItemListener(new NewMotifLibraryMenuItemListener());

        //exit listeners
        window.addExitListeners(new ExitMenuItemListener(), new TwineWindowAdapter());


        //sliders listeners
        window.addBlurSliderListener(new BlurSliderListener());
        window.addZoomSliderListener(new ZoomSliderListener());

        //mouse listeners
        window.addAlignedSpeciesViewMouseListener(new AlignedSpeciesViewMouseListener());
        window.addUnalignedSpeciesViewMouseListener(new UnalignedSpeciesViewMouseListener());
        window.addSequenceLogoPanelMouseListener(new SequenceLogoPanelMouseListener());
        window.addConsDrawingPanelMouseListener(new ConsDrawingPanelMouseListener());
        window.addSequenceAlignmentMouseListener(new SequenceAlignmentMouseListener());

        //jtable motif table listeners
        window.addMotifTableColorEditor(new MotifTableColorEditor());
        window.addMotifTableSettingsEditor(new MotifTableSettingsEditor());
        // Redraws when the Show, Color or Settings column of the motif table changes.
        window.addMotifTableModelListener(new MotifTableModelListener());

        //jtable motif library table listeners
        window.addMotifLibraryTableButtonsEditor(new MotifLibraryTableButtonsEditor());

        //sequence overview listeners
        window.addSequenceOverviewSliderListener(new SequenceOverviewSliderListener());

        //popup menu listeners
        window.addPopupMenuItemListeners(new PopupMenuItemListener());

        //click buttons listeners
        window.initMotifButtonListeners(new AddMotifMenuItemListener(), new MotifButtonListener());
    }

    /**
     * Reads every file in the library folder whose name ends in txt, compared case-insensitively,
     * as one library and stores it under the name the library reports.
     */
    private void initializeLibraries() {
        //look for motif libraries in the library folder, and set those up in ListModels
        FileFilter filter = new FileFilter() {

            public boolean accept(File file) {
                String name = file.getName();
                // For "motifs.TXT", pos is 6 and the extension is "TXT", which is accepted. For a
                // name with no dot, pos is -1, substring(0) gives the whole name, and so a file
                // named exactly "txt" is also accepted.
                int pos = name.lastIndexOf('.');
                String extension = name.substring(pos + 1);
                if (extension.equalsIgnoreCase("txt")) {
                    return true;
                }
                return false;
            }
        };

        // listFiles gives null when the path is not a readable directory, and the loop needs an
        // array, so the folder must exist by now, as makeDirectories ensures.
        File[] motifLibraryFiles = motifLibrariesDir.listFiles(filter);
        for (File currentMotifLibraryFile : motifLibraryFiles) {
            MotifLibraryLinkedList newLibrary = new MotifLibraryLinkedList(currentMotifLibraryFile);
            // Keyed by the library's own name, not the file name; two files reporting the same
            // name leave only the one read later, and listFiles order is not fixed.
            motifLibrariesMap.put(newLibrary.getLibraryName(), newLibrary);
        }
    }

    /**
     * Loads plugins from the plugins folder and then from the class path, and adds one menu item
     * per AlignedSequencePlugin_2, labelled with getPluginName. PluginMenuItemListener looks the
     * plugin up again from the clicked item's action command, so that text and the plugin name
     * must agree.
     */
    private void initializePlugins() {

        pluginManager = PluginManagerFactory.createPluginManager();

        pluginManager.addPluginsFrom(pluginsDir.toURI());
        try {
            // A malformed URI only logs, so class path plugins are skipped while those already
            // loaded from the folder stay available.
            pluginManager.addPluginsFrom(new URI("classpath://*"));
        } catch (URISyntaxException ex) {
            Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
        }

        PluginManagerUtil pmUtil = new PluginManagerUtil(pluginManager);
        Collection<AlignedSequencePlugin_2> plugins = pmUtil.getPlugins(AlignedSequencePlugin_2.class);
        // Progress and the plugin names go to standard output only.
        System.out.println("I found " + plugins.size() + " plugins");
        for (AlignedSequencePlugin_2 currentPlugin : plugins) {
            System.out.println(currentPlugin.toString());
            String pluginName = currentPlugin.getPluginName();
            System.out.println(pluginName);
            window.addPluginMenuItem(pluginName);
        }
    }

    /**
     * Runs first in the constructor because the window constructor receives motifHashMap and
     * motifLibrariesMap, and the listeners read the other fields.
     */
    private void initializeObjects() {
        alignedSequenceNames = new LinkedList<String>();
        alignedSequenceHashMap = new HashMap<String, AlignedSequence>();
        overviewGroup = new SequenceOverviewPanelGroup();
        motifHashMap = new HashMap<String, Motif>();
        motifLibrariesMap = new HashMap<String, MotifLibraryLinkedList>();
    }

    /**
     * A null array does nothing. Each file becomes an AlignedSequence that shares the motif map
     * and goes through the same path as plugin and analysis results, so the last file read is the
     * one left displayed.
     */
    public void readFastaFiles(File[] newFastaFiles) {
        if (newFastaFiles == null) {
            return;
        }

        for (File newFile : newFastaFiles) {
            AlignedSequence newAlignedSequence = new AlignedSequence(newFile, motifHashMap);
            initializeNewAlignedSequence(newAlignedSequence);
        }
    }

    /**
     * An unknown name only prints an error. Otherwise the window builds the overview row for the
     * alignment, given the group that tracks overview panels.
     */
    public void addSequenceToOverview(String alignmentName) {
        if (!alignedSequenceHashMap.containsKey(alignmentName)) {
            System.err.println("The requested sequence does not exist!");
        } else {
            AlignedSequence tempAlignedSequence = alignedSequenceHashMap.get(alignmentName);
            window.addSequenceOverview(tempAlignedSequence, overviewGroup);
        }
    }

    /**
     * Redraws every overview panel without matching any motif again.
     */
    public void updateAlignedSequenceOverviews() {
        updateAlignedSequenceOverviews(null);
    }

    /**
     * Walks the alignments in opening order. With a motif, it first registers and matches the
     * motif on each alignment, then redraws that alignment's overview panel. Each name in the list
     * needs a panel in overviewGroup, because getSequenceOverviewPanel returns null for an unknown
     * name.
     */
    public void updateAlignedSequenceOverviews(Motif newMotif) {
        ListIterator<String> alignmentSequenceIterator = alignedSequenceNames.listIterator();
        AlignedSequence currentSequence;
        while (alignmentSequenceIterator.hasNext()) {
            currentSequence = alignedSequenceHashMap.get(alignmentSequenceIterator.next());
            if (newMotif != null) {
                addMotifToAlignedSequence(newMotif, currentSequence);
            } 
            SequenceOverviewPanel currentPanel = overviewGroup.getSequenceOverviewPanel(currentSequence.getSequenceName());
            currentPanel.drawSequenceOverviewPanel();
        }
    }

    /**
     * Shows an alignment by name; an unknown name only prints an error. Sameness is tested by
     * object identity, so an alignment reopened under the same name is a new object and is
     * displayed in full.
     */
    public void displayAlignedSequence(String alignmentName) {
        if (!alignedSequenceHashMap.containsKey(alignmentName)) {
            System.err.println("The requested sequence does not exist!");
        } else {
            AlignedSequence tempAlignedSequence = alignedSequenceHashMap.get(alignmentName);
            // When the alignment is already current, only the text alignment's motif marks are
            // redrawn instead of rebuilding the whole alignment view.
            if (currentAlignedSequence == tempAlignedSequence) {
                //the currently displayed alignment is the same alignment as is being requested to be sent to display again.
                //just redraw the individual panels
                window.redrawTextAlignmentViewMotifs();
            } else {
                //this is a new alignment to display
                currentAlignedSequence = tempAlignedSequence;
                window.displayAlignment(currentAlignedSequence);
            }
            // The title, conservation plot, unaligned view and aligned species view are redrawn in
            // both cases, so motif, setting and slider changes become visible.
            window.setConsViewTitle(currentAlignedSequence.getSequenceName());
            window.drawConsPlot(currentAlignedSequence);
            window.drawUnalignedSpeciesView(currentAlignedSequence);
            window.changeAlignedSpeciesView(currentAlignedSequence);
        }
    }

    /**
     * The motif is registered with the sequence before its matches are searched. Types other than
     * IUPAC_TYPE and PWM_TYPE are ignored.
     */
    private void addMotifToAlignedSequence(Motif newMotif, AlignedSequence newAlignedSequence) {
        if (newMotif.getMotifType() == Motif.IUPAC_TYPE || newMotif.getMotifType() == Motif.PWM_TYPE) {
            newAlignedSequence.addMotif(newMotif);
            // findMatches is run on the whole alignment, so after a settings change the matches
            // are refreshed by calling this again, as updateAlignedSequenceOverviews does.
            newMotif.findMatches(newAlignedSequence);
        }
    }

    /**
     * Prints each node's name, value and number of children to standard output.
     */
    public void printNodes(NodeList elements) {
        for (int attributeID = 0; attributeID < elements.getLength(); attributeID++) {
            Node attribute = elements.item(attributeID);
            System.out.println("Attribute " + attribute.getNodeName() + "=" + attribute.getNodeValue() + ",has " + attribute.getChildNodes().getLength() + " children");
        }
    }



    /**
     * Paints the component into a Batik SVGGraphics2D built on an empty SVG document, then asks
     * the window for a target file, passing the component's class name. Painting happens before
     * the dialog, so the file shows the component as it was when the command ran.
     */
    public void saveSVG(JComponent componentToSave) {
        // Get a DOMImplementation.
        DOMImplementation domImpl =
                GenericDOMImplementation.getDOMImplementation();

        // Create an instance of org.w3c.dom.Document.
        String svgNS = "http://www.w3.org/2000/svg";
        Document document = domImpl.createDocument(svgNS, "svg", null);

        // Create an instance of the SVG Generator.
        SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

        // Render the component into the SVG Graphics2D implementation.
        componentToSave.paint(svgGenerator);


        // Finally, stream out SVG to the file the user chose.
        try {
            // A null file writes nothing.
            File outputFile = window.saveSVGFile(componentToSave.getClass().getName());
            if (outputFile != null) {
                // Writes the SVG text to the chosen path; write failures arrive as
                // SVGGraphics2DIOException and are only logged.
                svgGenerator.stream(outputFile.getAbsolutePath());
            }
        } catch (SVGGraphics2DIOException ex) {
            Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Cuts the gapped column range from start inclusive to end exclusive out of every species of
     * the current alignment and hands it to saveFasta. Positions may come in either order and are
     * swapped; equal positions save nothing. Example: start 120 and end 40 on rows of length 100
     * are swapped to 40 and 120, end is clamped to 100, and each species gives 60 columns.
     */
    public void saveSelectionFasta(int gappedStartPos, int gappedEndPos) {
        if (currentAlignedSequence == null) {
            System.out.println("no aligned sequence currently set.");
            return;
        }

        if (gappedStartPos > gappedEndPos) {
            //switch around the points if start pos wasn't lower than endlower
            int tempPos = gappedStartPos;
            gappedStartPos = gappedEndPos;
            gappedEndPos = tempPos;
        } else if (gappedStartPos == gappedEndPos) {
            System.out.println("gappedStartPos=gappedEndPos, dummy.");
            return;
        }

        String[] sequenceData =
                currentAlignedSequence.getSequenceDataAsArray();
        String[] speciesLabels =
                currentAlignedSequence.getSpeciesLabels();

        // Sized by the number of rows while the loop below runs over the labels, so both arrays
        // must have the same length.
        String[] subsequence = new String[sequenceData.length];

        //make sure the positions are within range of the sequence data
        if (gappedStartPos < 0) {
            gappedStartPos = 0;
        }
        // Checked after the swap and after clamping, so start can only pass the length when both
        // positions lie past the end. A start equal to the length passes and gives empty rows.
        if (gappedStartPos > sequenceData[0].length()) {
            System.out.printf("gapped start pos %d is larger "
                    + "than sequence data length %d.%n",
                    gappedStartPos, sequenceData[0].length());
            return;
        }


        // After the swap, end is the larger position, so a negative end means the whole range lies
        // before the alignment.
        if (gappedEndPos < 0) {
            System.out.printf("gapped end pos %d is less than 0.%n",
                    gappedEndPos);
            return;
        }
        if (gappedEndPos > sequenceData[0].length()) {
            gappedEndPos = sequenceData[0].length();
        }




        // Bounds were checked only against the first row, so every row is taken to have the same
        // gapped length, as in an alignment.
        for (int speciesID = 0; speciesID < speciesLabels.length; speciesID++) {
            subsequence[speciesID] =
                    sequenceData[speciesID].substring(gappedStartPos, gappedEndPos);
        }

        // The alignment's name is used as the suggested file name.
        saveFasta(speciesLabels, subsequence, currentAlignedSequence.getSequenceName());

    }

    /**
     * Writes one record per species: a header line of ">" plus the label, then the whole sequence
     * on one line with no wrapping. The window's dialog is given alignmentName plus ".fas" as a
     * suggestion; a null file writes nothing. Any IOException, while opening or writing, ends in
     * the same error message, and try-with-resources closes the writer in both cases.
     */
    public void saveFasta(String[] speciesLabels, String[] sequence, String alignmentName) {
        try {
            File saveFastaFile = window.saveFastaFile(alignmentName + ".fas");
            if (saveFastaFile == null) {
                return;
            }
            try (FileWriter writer = new FileWriter(saveFastaFile)) {
                for (int speciesID = 0; speciesID < speciesLabels.length; speciesID++) {
                    writer.write(">" + speciesLabels[speciesID] + "\n");
                    writer.write(sequence[speciesID] + "\n");
                }
            }
        } catch (IOException ex) {
            System.err.println("Couldn't save Fasta File.");
        }
    }

    /**
     * Takes the same SVG steps as saveSVG, but always for the sequence overview drawing panel and
     * with a fixed name passed to the file dialog.
     */
    public void saveSeqOverviewSVG() {
        // Get a DOMImplementation.
        DOMImplementation domImpl =
                GenericDOMImplementation.getDOMImplementation();

        // Create an instance of org.w3c.dom.Document.
        String svgNS = "http://www.w3.org/2000/svg";
        Document document = domImpl.createDocument(svgNS, "svg", null);

        // Create an instance of the SVG Generator.
        SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

        // Render the sequence overview into the SVG Graphics2D implementation.
        window.getSequenceOverviewDrawingPanel().paint(svgGenerator);


        // Finally, stream out SVG to the file the user chose.
        try {
            File outputFile = window.saveSVGFile("Old: SequenceOverviewPanel");
            if (outputFile != null) {
                svgGenerator.stream(outputFile.getAbsolutePath());
            }
        } catch (SVGGraphics2DIOException ex) {
            Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Turns a click position into both the gapped and ungapped position in the clicked species and
     * moves every view there. The overview, plot and unaligned views report ungapped positions,
     * and the aligned and text views report gapped ones; the other is derived through the current
     * alignment, so one must be displayed.
     */
    public void moveSequenceViews(int position, String speciesName, TwineWindow.PanelType panelType) {
        int gappedPos = 0;
        int ungappedPos = 0;

        switch (panelType) {
            case SEQUENCE_OVERVIEW:
            case CONS_PLOT:
            case UNALIGNED_VIEW:
                ungappedPos = position;
                gappedPos =
                        currentAlignedSequence.getGappedPosition(speciesName, ungappedPos);
                break;

            case ALIGNED_VIEW:
            case TEXT_ALIGNMENT:
                gappedPos = position;
                ungappedPos =
                        currentAlignedSequence.getUngappedPosition(speciesName, gappedPos);
                break;
            default:
                // An unknown panel type leaves both positions at 0, so the views move to the
                // start.
                System.out.println("In moveSequenceViews, unknown panel passed.");
                break;
        }

        //find the length of the species being modified where the click occurred
        int gappedLength =
                currentAlignedSequence.getSequenceData(speciesName).length();

        //get the length of the longest sequence species (the most times a line could be clicked
        //without throwing an out of range exception)
        int maxGappedLength =
                currentAlignedSequence.getLongestSpeciesLength(true);

        //find the length of the species being modified where the click occurred
        int ungappedLength =
                currentAlignedSequence.getSequenceDataNoGaps(speciesName).length();

        //get the length of the longest sequence species (the most times a line could be clicked
        //without throwing an out of range exception)
        int maxUngappedLength =
                currentAlignedSequence.getLongestSpeciesLength(false);

        //change all the views
        window.moveSequenceViews(ungappedPos, gappedPos, ungappedLength, gappedLength, panelType);
        //resync the ConsDrawingPanel to the longest sequence, or else they might not always line up
        window.moveSequenceViews(ungappedPos, gappedPos, maxUngappedLength, maxGappedLength, panelType);
    }

    /**
     * Name and object are registered first, because the overview and display steps look the
     * sequence up by name. Motifs already open are matched before the overview is added, so it is
     * drawn with their matches. A repeated name replaces the map entry and the overview row of the
     * alignment open under it, and keeps its place in the list.
     */
    private void initializeNewAlignedSequence(AlignedSequence newAlignedSequence) {

        // On a repeated name the old overview label and panel are taken out of the window, while
        // the overview group's maps are not changed here, and the name keeps its place in
        // alignedSequenceNames.
        if (alignedSequenceNames.contains(newAlignedSequence.getSequenceName())) {
            window.removeSequenceOverview(
                    overviewGroup.sequenceOverviewLabelsMap.get(newAlignedSequence.getSequenceName()),
                    overviewGroup.sequenceOverviewPanelsMap.get(newAlignedSequence.getSequenceName()));
        } else {
            alignedSequenceNames.addLast(newAlignedSequence.getSequenceName());      //add the sequence to the Collection of all sequences loaded
        }
        alignedSequenceHashMap.put(newAlignedSequence.getSequenceName(), newAlignedSequence);

        //add all motifs on the motifList to the new sequence
        for (Motif currentMotif : motifHashMap.values()) {

            // Each motif is registered and matched only when it is an IUPAC or PWM motif.
            addMotifToAlignedSequence(currentMotif, newAlignedSequence);
        }

        //add the sequence overview to the display
        addSequenceToOverview(newAlignedSequence.getSequenceName());

        //display the newly opened alignment
        displayAlignedSequence(newAlignedSequence.getSequenceName());
    }

    /**
     * Builds a motif from keyed strings. IUPAC_TYPE reads MOTIF_CONSENSUS and MOTIF_MISMATCHES,
     * PWM_TYPE reads MOTIF_MATRIX and MOTIF_THRESHOLD. Any other type leaves the motif null, which
     * the next addMotif ignores.
     */
    public void addMotif(MotifLibraryEntry newEntry) {
        //parse all the data in the Strings in the MotifLibraryEntry

        String name = Motif.parseMotifNameString(newEntry.get("MOTIF_NAME"));
        // These fields are parsed for every entry, whatever its type; what a missing or malformed
        // string gives is decided by Motif's parse methods.
        int type = Motif.parseMotifTypeString(newEntry.get("MOTIF_TYPE"));
        Color color = Motif.parseMotifColorString(newEntry.get("MOTIF_COLOR"));
        int drift = Motif.parseMotifDriftString(newEntry.get("MOTIF_DRIFT"));
        boolean consOnly = Motif.parseMotifConsOnlyString(newEntry.get("MOTIF_CONS_ONLY"));

        Motif newMotif = null;

        //create a motif based on the motif type
        if (type == Motif.IUPAC_TYPE) {
            String[] sequences =
                    IUPACMotif.parseMotifSequencesString(newEntry.get("MOTIF_CONSENSUS"));
            int mismatches =
                    IUPACMotif.parseMotifMismatchesString(newEntry.get("MOTIF_MISMATCHES"));
            newMotif = new IUPACMotif(name, sequences, color, mismatches);
            // Drift and the conserved-only flag are set after construction because neither
            // constructor takes them.
            newMotif.setDriftAllowed(drift);
            newMotif.setConsOnly(consOnly);
        } else if (type == Motif.PWM_TYPE) {
            float[][] pwm =
                    PWMMotif.parseMotifMatrixString(newEntry.get("MOTIF_MATRIX"));
            float threshold =
                    PWMMotif.parseMotifThresholdString(newEntry.get("MOTIF_THRESHOLD"));
            newMotif = new PWMMotif(name, pwm, color, threshold);
            newMotif.setDriftAllowed(drift);
            newMotif.setConsOnly(consOnly);
        }
        addMotif(newMotif);
    }

    /**
     * Makes the name unique by appending "_1" on each pass: a second "TATA" becomes "TATA_1", a
     * third becomes "TATA_1_1". Then the window lists the motif, the map stores it, every open
     * alignment is matched and its overview redrawn, and finally the displayed alignment is
     * redrawn so its marks appear. A null motif adds nothing.
     */
    public void addMotif(Motif newMotif) {
        if (newMotif == null) {
            return;
        }

        while (motifHashMap.containsKey(newMotif.getMotifName())) {
            System.out.println("There is already a motif with key "
                    + newMotif.getMotifName());
            System.out.println("This motif's name is "
                    + motifHashMap.get(newMotif.getMotifName()).getMotifName());

            // The motif object's own name is changed, so every holder of this object sees the new
            // name.
            newMotif.setMotifName(newMotif.getMotifName() + "_1");

        }   // end while

        // The window is given the motif only after its final name is set.
        window.addMotif(newMotif);

        String motifName = newMotif.getMotifName();
        if (motifHashMap.containsKey(motifName)) {
            System.out.println("There's still a motif with that name!");
        }
        motifHashMap.put(motifName, newMotif);

        // Only IUPAC and PWM motifs are matched against the open alignments. A motif of any other
        // type is still stored and listed but gets no matches.
        if (newMotif.getMotifType() == Motif.IUPAC_TYPE) {
            updateAlignedSequenceOverviews(newMotif);
        } else if (newMotif.getMotifType() == Motif.PWM_TYPE) {
            updateAlignedSequenceOverviews(newMotif);
        }

        if (currentAlignedSequence != null) {
            displayAlignedSequence(currentAlignedSequence.getSequenceName());
        }
    }

    /**
     * Yes saves every library and exits, No exits without saving, and Cancel or closing the dialog
     * returns with the program still running. Both the Exit menu item and the frame's close event
     * lead here.
     */
    public void exitTwine() {

        int option = JOptionPane.showConfirmDialog(window,
                "Save motif library changes before exit?",
                "Save and Exit?",
                JOptionPane.YES_NO_CANCEL_OPTION);
        switch (option) {
            case JOptionPane.YES_OPTION:
                saveMotifLibraries();
                System.exit(0);
                break;

            case JOptionPane.NO_OPTION:
                System.exit(0);
                break;

            case JOptionPane.CANCEL_OPTION:
                return;
            default:

        }
    }

    /**
     * Each library writes itself into the library folder; the empty check only skips the loop.
     */
    public void saveMotifLibraries() {
        if (motifLibrariesMap.isEmpty()) {
            return;
        }

        for (MotifLibraryLinkedList currentLibrary : motifLibrariesMap.values()) {
            currentLibrary.saveMotifLibrary(motifLibrariesDir);
        }

    }





    /*
     * ****************************************************************
     * INNER CLASSES FOR TABLE CELL EDITOR
     * ****************************************************************
     */
    public class MotifTableColorEditor extends AbstractCellEditor
            implements TableCellEditor, ActionListener {

        /**
         * Holds the color being edited between getTableCellEditorComponent, the chooser's OK
         * button and getCellEditorValue.
         */
        Color currentColor;
        JButton button;
        JColorChooser colorChooser;
        JDialog dialog;
        protected static final String EDIT = "edit";

        /**
         * The chooser dialog is built once and reused. This editor is its OK listener, so OK
         * reaches actionPerformed with a command other than edit; Cancel has no handler and leaves
         * currentColor unchanged.
         */
        public MotifTableColorEditor() {
            button = new JButton();
            button.setActionCommand(EDIT);
            button.addActionListener(this);
            button.setBorderPainted(false);

            //Set up the dialog that the button brings up.
            colorChooser = new JColorChooser();
            dialog = JColorChooser.createDialog(button,
                    "Pick a Color",
                    true, //modal
                    colorChooser,
                    this, //OK button handler
                    null); //no CANCEL button handler
        }

        /**
         * Handles events from the editor button and from the dialog's
         * OK button.
         */
        public void actionPerformed(ActionEvent e) {
            if (EDIT.equals(e.getActionCommand())) {
                //The user has clicked the cell, so
                //bring up the dialog.
                button.setBackground(currentColor);
                colorChooser.setColor(currentColor);
                // The dialog was created modal, so this call blocks until OK or Cancel, and by the
                // time fireEditingStopped runs currentColor already holds the choice.
                dialog.setVisible(true);

                //Make the renderer reappear.
                fireEditingStopped();

            } else { //User pressed dialog's "OK" button.
                currentColor = colorChooser.getColor();
            }
        }

        //Implement the one CellEditor method that AbstractCellEditor doesn't.
        public Object getCellEditorValue() {

            return currentColor;
        }

        //Implement the one method defined by TableCellEditor.
        public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean isSelected,
                int row,
                int column) {
            // The cell value must be a Color. It seeds the dialog, so Cancel hands the same color
            // back.
            currentColor = (Color) value;
            return button;
        }
    }

    /**
     * Settings cell editor for the motif table: clicking opens the IUPAC or PWM settings dialog
     * for the row's motif. consOnly, drift, maxMismatches and threshold are copied from the motif
     * when editing starts, while the value handed back to the table is read from the dialogs.
     */
    public class MotifTableSettingsEditor extends AbstractCellEditor
            implements TableCellEditor, ActionListener, ChangeListener {

        JButton button;
        IUPACSettingsDialog iupacDialog;
        PWMSettingsDialog pwmDialog;
        protected static final String EDIT = "edit";
        boolean consOnly = false;
        int maxMismatches = 0;
        float threshold = 1.0f;
        int drift = 0;
        String motifName = "";
        Motif currentMotif;
        String sequenceString;

        /**
         * Both dialogs are built once, hidden rather than disposed on close, and send their button
         * events to this editor; the PWM dialog also sends change events to stateChanged.
         */
        public MotifTableSettingsEditor() {
            button = new JButton();
            button.setActionCommand(EDIT);
            button.addActionListener(this);
            button.setBorderPainted(false);

            //Set up the dialog that the button brings up.
            iupacDialog = new IUPACSettingsDialog(window, true);
            // The PWM dialog gets a SequenceLogoPanelMouseListener, which opens the window's
            // sequence logo popup on a popup trigger.
            pwmDialog = new PWMSettingsDialog(window, true, new SequenceLogoPanelMouseListener());


            //set up the close operation for the dialogs
            iupacDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pwmDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);


            //initialize button listeners for the dialogs
            iupacDialog.addButtonListeners(this);
            pwmDialog.addButtonListeners(this);
            pwmDialog.addChangeListeners(this);


        }

        /**
         * Handles events from the editor button and from the dialogs'
         * buttons.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // The edit command comes from the cell button; the other commands come from the
            // dialogs' buttons and are told apart by their action command strings.
            if (EDIT.equals(e.getActionCommand())) {
                //The user has clicked the cell, so
                //bring up the dialog.
                button.setBackground(Color.CYAN);
                button.setIcon(MotifTableModel.getSettingsIcon());

                //find the motif from the name
                currentMotif = motifHashMap.get(motifName);

                if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                    iupacDialog.updateSettingsPanel(((IUPACMotif) currentMotif).getMotifSequences(),
                            currentMotif.getConsOnly(),
                            ((IUPACMotif) currentMotif).getMismatchesAllowed(),
                            currentMotif.getDriftAllowed());
                    iupacDialog.setVisible(true);



                } else if (currentMotif.getMotifType()
                        == Motif.PWM_TYPE) {
                    pwmDialog.updateSettingsPanel(((PWMMotif) currentMotif));
                    pwmDialog.setVisible(true);
                }


                //Make the renderer reappear.
                fireEditingStopped();

            } else if ("Okay".equals(e.getActionCommand())) {
                // Okay only hides the dialog; the edited fields stay in it for getCellEditorValue
                // to read.
                iupacDialog.setVisible(false);
            } else if ("Cancel".equals(e.getActionCommand())) {
                //reset the dialog
                iupacDialog.updateSettingsPanel(
                        ((IUPACMotif) currentMotif).getMotifSequences(),
                        currentMotif.getConsOnly(),
                        ((IUPACMotif) currentMotif).getMismatchesAllowed(),
                        currentMotif.getDriftAllowed());
                iupacDialog.setVisible(false);
            } else if ("PWM_Okay".equals(e.getActionCommand())) {
                pwmDialog.setVisible(false);
            } else if ("PWM_Cancel".equals(e.getActionCommand())) {
                // Restores the dialog from the motif, except the threshold, which comes from the
                // dialog's stored original value because slider moves change the motif's threshold
                // at once.
                pwmDialog.updateSettingsPanel(currentMotif.getConsOnly(),
                        ((PWMMotif) currentMotif).getPWM(),
                        pwmDialog.getOriginalThreshold(),
                        currentMotif.getDriftAllowed());
                pwmDialog.setVisible(false);
            }
        }



        //Implement the one CellEditor method that AbstractCellEditor doesn't.
        @Override
        public Object getCellEditorValue() {
            // getValues reads the dialog's current fields. Okay leaves the edited fields in place,
            // while Cancel has first reset them to the motif's stored settings. Motif types other
            // than IUPAC_TYPE and PWM_TYPE give null.
            if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                return iupacDialog.getValues();
            } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                return pwmDialog.getValues();
            }

            return null;
        }

        //Implement the one method defined by TableCellEditor.
        @Override
        public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean isSelected,
                int row,
                int column) {

            // The row's motif name comes from the table model; the motif must be stored in
            // motifHashMap under that name.
            motifName = ((MotifTableModel) table.getModel()).getMotifNameAt(row);

            currentMotif = motifHashMap.get(motifName);
            consOnly = currentMotif.getConsOnly();
            drift = currentMotif.getDriftAllowed();
            if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                maxMismatches =
                        ((IUPACMotif) currentMotif).getMismatchesAllowed();
            } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                threshold = ((PWMMotif) currentMotif).getThreshold();
            }

            return button;
        }

        /**
         * Only events whose source class is exactly JSlider are handled. The slider's integer
         * value divided by the dialog's sensitivity factor is a negative log threshold, converted
         * to a probability and stored on the motif at once, so matches and views update while
         * dragging rather than on Okay. Example: with a factor of 10, slider value 30 gives 3.0
         * before conversion.
         */
        public void stateChanged(ChangeEvent e) {
            if (e.getSource().getClass().equals(JSlider.class)) {
                //PWM motif dialog threshold slider changed
                JSlider pwmMotifThresholdSlider = (JSlider) e.getSource();

                //get the value from the slider
                float negLogThresholdValue = ((float) pwmMotifThresholdSlider.getValue())
                        / pwmDialog.getThresholdSliderSensitivityFactor();

                //convert the slider threshold value from a Negative Log value to a probability
                float thresholdValue = PWMMotif.convertNegLogToProb(negLogThresholdValue);

                //modify the PWMMotif based on the slider
                PWMMotif pwmMotif = (PWMMotif) currentMotif;
                pwmMotif.setThreshold(thresholdValue);

                //update the slider threshold text field
                pwmDialog.changeThresholdTextField(
                        PWMMotif.convertProbToNegLog(pwmMotif.getThreshold()));

                //update the sequences
                updateAlignedSequenceOverviews(pwmMotif);
                if (currentAlignedSequence != null) {
                    displayAlignedSequence(currentAlignedSequence.getSequenceName());
                }

            }
        }
    }

    /**
     * Editor for the settings and delete columns of the motif library table.
     * getTableCellEditorComponent remembers the row, its library and its entry, and
     * actionPerformed acts on them when a button is pressed; the same two buttons serve every row.
     */
    public class MotifLibraryTableButtonsEditor extends AbstractCellEditor
            implements TableCellEditor, ActionListener, ChangeListener {

        JButton settingsButton;
        JButton deleteButton;
        final JOptionPane deleteWarningPane = new JOptionPane(
                "Are you sure you want to delete this motif from the library?",
                JOptionPane.WARNING_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        protected static final String SETTINGS = "SETTINGS";
        protected static final String DELETE = "DELETE";
        boolean consOnly = false;
        int maxMismatches = 0;
        float threshold = 1.0f;
        int drift = 0;
        int motifEntryPosition;
        MotifLibraryEntry currentMotifEntry;
        MotifLibraryLinkedList currentMotifLibrary;

        /**
         * Each button carries its own action command, so one actionPerformed tells them apart.
         */
        public MotifLibraryTableButtonsEditor() {
            settingsButton = new JButton();
            deleteButton = new JButton();

            settingsButton.setActionCommand(SETTINGS);
            deleteButton.setActionCommand(DELETE);

            settingsButton.addActionListener(this);
            settingsButton.setBorderPainted(false);

            deleteButton.addActionListener(this);
            deleteButton.setBorderPainted(false);

        }

        /**
         * Handles events from the settings and delete buttons.
         */
        public void actionPerformed(ActionEvent e) {
            if (SETTINGS.equals(e.getActionCommand())) {
                //The user has clicked the cell, so
                //bring up the dialog.
                settingsButton.setBackground(Color.CYAN);
                settingsButton.setIcon(MotifLibraryTableModel.getSettingsIcon());

                Motif.parseMotifTypeString(
                        currentMotifEntry.get("MOTIF_TYPE"));

                // Opens the window's library settings dialog for the remembered entry before the
                // edit is stopped.
                window.showMotifLibrarySettingsDialog(currentMotifEntry);

                //Make the renderer reappear.
                fireEditingStopped();

            } else if (DELETE.equals(e.getActionCommand())) {
                deleteButton.setBackground(Color.CYAN);
                deleteButton.setIcon(MotifLibraryTableModel.getDeleteIcon());


                // With a null parent the confirmation is not placed over the main window.
                int deleteResponse = javax.swing.JOptionPane.showConfirmDialog(
                        null,
                        "Are you sure you want to delete this motif from the library?",
                        "Delete motif from library?",
                        javax.swing.JOptionPane.OK_CANCEL_OPTION,
                        javax.swing.JOptionPane.WARNING_MESSAGE);

                // Only OK deletes; Cancel or closing the dialog leaves the library as it is, and
                // the edit is stopped either way.
                switch (deleteResponse) {
                    case javax.swing.JOptionPane.OK_OPTION:
                        //OK clicked, so delete the motif
                        if (currentMotifLibrary != null) {
                            //delete the motif entry if possible
                            currentMotifLibrary.remove(motifEntryPosition);
                        }
                        break;

                    case javax.swing.JOptionPane.CANCEL_OPTION:
                    default:
                }
                //Make the renderer reappear.
                fireEditingStopped();

            }

        }

        //Implement the one CellEditor method that AbstractCellEditor doesn't.
        public Object getCellEditorValue() {


            int motifType = Motif.parseMotifTypeString(
                    currentMotifEntry.get("MOTIF_TYPE"));

            if (motifType == Motif.IUPAC_TYPE) {
                return null;
            } else if (motifType == Motif.PWM_TYPE) {
                return null;
            }

            return null;

        }

        //Implement the one method defined by TableCellEditor.
        public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean isSelected,
                int row,
                int column) {

            // Remembers the row, its library and its entry for the button handlers. The delete
            // handler removes by this row index, so table rows must be in the same order as the
            // library list. Columns other than the settings and delete columns get no editor
            // component.
            motifEntryPosition = row;
            currentMotifLibrary =
                    ((MotifLibraryTableModel) table.getModel()).getMotifLibrary();
            //here is the current clicked on motif
            currentMotifEntry = currentMotifLibrary.get(motifEntryPosition);

            if (column
                    == MotifLibraryTableModel.SETTINGS_COLUMN) {
                return settingsButton;
            } else if (column
                    == MotifLibraryTableModel.DELETE_COLUMN) {
                return deleteButton;
            }

            return null;

        }

        public void stateChanged(ChangeEvent e) {
        }
    }

    /*
     * ****************************************************************
     * INNER CLASSES FOR BUTTONS AND MENUS
     * ****************************************************************
     */
    /**
     * This button listener is for the buttons in the motifs panel.
     */
    public class MotifButtonListener implements ActionListener {

        /**
         * Finds the lowest and highest selected row, then acts on the button's command: Up and
         * Down shift that span, Save copies the motif at the lowest row into a chosen library, and
         * Delete removes the selected rows. Afterwards the table is refreshed, all overviews are
         * redrawn and the displayed alignment is shown again.
         */
        public void actionPerformed(ActionEvent e) {
            MotifTableModel mtModel = window.getMotifTableModel();
            JTable motifsTable = window.getMotifsTable();
            int[] selectedRows = motifsTable.getSelectedRows();
            int firstRow;
            int lastRow;
            // An empty selection returns before any change or redraw.
            if(selectedRows.length > 0){
                firstRow = selectedRows[0];
            }
            else{return;}
            lastRow = selectedRows[0];

            // The span is taken from the extremes, not the order of selection: rows 5, 2 and 3
            // give first row 2 and last row 5.
            for (int i = 1; i < selectedRows.length; i++) {
                firstRow = (firstRow > selectedRows[i]) ? selectedRows[i] : firstRow;
                lastRow = (lastRow < selectedRows[i]) ? selectedRows[i] : lastRow;
            } // end for

            if (e.getActionCommand().equals("Up")) {
                // Rows 2 to 5 moved up give moveRow(2, 5, 1); at the top row this asks for -1, and
                // what happens then is left to the model.
                mtModel.moveRow(firstRow, lastRow, firstRow - 1);
            } else if (e.getActionCommand().equals("Down")) {
                mtModel.moveRow(firstRow, lastRow, firstRow + 1);
            } else if (e.getActionCommand().equals("Save")) {
                Motif currentMotif = mtModel.getMotif(mtModel.getMotifNameAt(firstRow));

                //ask the user which library the motif should be saved to
                //first, get the library names from the hashmap keys
                String[] libraryNames = motifLibrariesMap.keySet().toArray(new String[motifLibrariesMap.keySet().size()]);

                JList librariesJList = new JList(libraryNames);
                librariesJList.setVisibleRowCount(5);
                librariesJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                int response = JOptionPane.showConfirmDialog(window,
                        new JScrollPane(librariesJList),
                        "Select a Library",
                        JOptionPane.OK_CANCEL_OPTION);
                switch (response) {
                    case JOptionPane.OK_OPTION:
                        //copy the motif to the selected library, if possible
                        if (librariesJList.getSelectedIndex() >= 0
                                && librariesJList.getSelectedIndex() < (libraryNames.length)) {
                            MotifLibraryLinkedList selectedMotifLibrary = motifLibrariesMap.get(libraryNames[librariesJList.getSelectedIndex()]);
                            // The motif is added to the library in memory only; it is written to
                            // disk when libraries are saved on exit.
                            selectedMotifLibrary.add(new MotifLibraryEntry(currentMotif));
                        }
                        break;

                    case JOptionPane.CANCEL_OPTION:
                    default:
                        break;
                }

            } else if (e.getActionCommand().equals("Delete")) {
                // Removes every selected row, not only the span between the first and last.
                mtModel.removeRows(selectedRows);
            }

            window.refreshMotifsTable();

            updateAlignedSequenceOverviews();
            if (currentAlignedSequence != null) {
                displayAlignedSequence(currentAlignedSequence.getSequenceName());
            }
        }
    }

    /**
     * Listens for clicks on the popup menu items
     */
    public class PopupMenuItemListener implements ActionListener {

        /**
         * Dispatches on the popup item's action command, ignoring case. The save-SVG commands each
         * pick a panel, the two save-selection commands turn the selection rectangle into a range
         * of gapped columns for saveSelectionFasta, and the close command removes one alignment
         * from every map and motif.
         */
        public void actionPerformed(ActionEvent e) {
            String actionCommand = e.getActionCommand();
            if (actionCommand.equalsIgnoreCase(
                    "alignedSpeciesSaveSVG")) {
                saveSVG(window.getAlignedSpeciesSuperLayeredPane());

            } else if (actionCommand.equalsIgnoreCase(
                    "sequenceOverviewSaveSVG")) {
                saveSVG(window.getSequenceOverviewDrawingPanel());

            } else if (actionCommand.equalsIgnoreCase(
                    "consPlotSaveSVG")) {
                saveSVG(window.getConsPlotPanel());
            } else if (actionCommand.equalsIgnoreCase(
                    "sequenceLogoSaveSVG")) {
                saveSVG(window.getActiveSequenceLogoPanel());
            } else if (actionCommand.equalsIgnoreCase(
                    "consPlotSaveSelectionFasta")) {
                SelectionPanel selectionPanel =
                        window.getConsPlotSuperLayeredPane().getSelectionPanel();
                ConsPlotPanel consPlotPanel =
                        window.getConsPlotSuperLayeredPane().getConsPlotPanel();
                Rectangle selectionRect = selectionPanel.getSelectionRect();
                int startClickPointX = selectionRect.x;
                // A rectangle at x 40 with width 60 spans x 40 to 100; the plot panel maps each of
                // these x values to a gapped column.
                int endClickPointX = selectionRect.width + startClickPointX;
                int startPosGapped =
                        consPlotPanel.getGappedPos(startClickPointX);
                int endPosGapped =
                        consPlotPanel.getGappedPos(endClickPointX);
                saveSelectionFasta(startPosGapped, endPosGapped);
            } else if (actionCommand.equalsIgnoreCase(
                    "unalignedSpeciesSaveSVG")) {
                saveSVG(window.getUnalignedSpeciesViewPanel());
            } else if (actionCommand.equalsIgnoreCase(
                    "sequenceAlignmentSaveSVG")) {
                saveSVG(window.getSequenceAlignmentSuperPanel());
            } else if (actionCommand.equalsIgnoreCase(
                    "alignedSpeciesSaveSelectionFasta")) {
                SelectionPanel selectionPanel =
                        window.getAlignedSpeciesSuperLayeredPane().getSelectionPanel();

                Rectangle selectionRect =
                        selectionPanel.getSelectionRect();
                int startXCoord = selectionRect.x;
                int endXCoord = selectionRect.width + startXCoord;

                AlignedSpeciesViewPanel refSeqAlignedPanel =
                        window.getAlignedSpeciesSuperLayeredPane().getAlignedSpeciesViewPanel(
                        currentAlignedSequence.getSpeciesLabels()[0]);
                int startPos = refSeqAlignedPanel.getGappedPosition(startXCoord);
                int endPos = refSeqAlignedPanel.getGappedPosition(endXCoord);
                saveSelectionFasta(startPos, endPos);
            } else if (actionCommand.equalsIgnoreCase(
                    "sequenceOverviewCloseSequence")) {
                // The name is set only when a popup opens on an overview panel and only to a name
                // the group knows; it is empty until then.
                String sequenceNameToRemove = overviewGroup.getPopupClickedAlignmentName();
                if (!sequenceNameToRemove.isEmpty()) {    //there's actually a selected sequence name
                    //remove this sequence from all the internal lists, maps, and hashmaps
                    alignedSequenceNames.remove(sequenceNameToRemove);
                    alignedSequenceHashMap.remove(sequenceNameToRemove);
                    for (Motif currentMotif : motifHashMap.values()) {
                        // Each motif drops its stored matches for the closed alignment, so no
                        // motif keeps matches for an alignment that is no longer open.
                        currentMotif.removeAlignedSequenceMatches(sequenceNameToRemove);
                    }
                    //remove the appropriate sequence overview from both the Map in the SequenceOverview class and the 
                    //corresponding display objects from the SeqOverviewScrollPaneList
                    overviewGroup.removeSequence(sequenceNameToRemove);
                    window.revalidateSequenceOverview();

                }

            } else {
                System.err.println("Unknown button press on a popup menu.");
            }

        }
    }

    /**
     * Listens for changes in the blur slider
     */
    public class BlurSliderListener implements ChangeListener {

        /**
         * The label follows the slider even with no alignment open. Otherwise the blur factor is
         * stored on the displayed alignment only and its plot, unaligned and aligned views are
         * redrawn, while other open alignments keep their own factor.
         */
        public void stateChanged(ChangeEvent e) {

            int blurValue = window.getBlurValue();
            window.setBlurLabel(blurValue);

            if (currentAlignedSequence == null) {
                return;
            }

            currentAlignedSequence.setBlurFactor(blurValue);
            window.drawConsPlot(currentAlignedSequence);
            window.drawUnalignedSpeciesView(currentAlignedSequence);
            window.updateAlignedSpeciesView();

        }
    }

    /**
     * Listens for changes in the zoom slider
     */
    public class ZoomSliderListener implements ChangeListener {

        /**
         * Works like the blur slider: the label always updates, but the zoom factor is stored only
         * on the displayed alignment before its views are redrawn.
         */
        public void stateChanged(ChangeEvent e) {

            float zoomValue = window.getZoomValue();
            window.setZoomLabel(zoomValue);

            if (currentAlignedSequence == null) {
                return;
            }

            currentAlignedSequence.setZoomFactor(zoomValue);
            window.drawConsPlot(currentAlignedSequence);
            window.drawUnalignedSpeciesView(currentAlignedSequence);
            window.updateAlignedSpeciesView();
        }
    }

    public class SequenceOverviewSliderListener implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
            JSlider thresholdSlider = (JSlider) e.getSource();
            // A static setting, so it changes the conserved threshold used by every motif at once;
            // the integer slider value is passed unchanged.
            Motif.setConservedThreshold(thresholdSlider.getValue());

            //update all of the motif matches sequences for this aligned sequence
            // Conserved matches are recomputed for every open alignment, not only the displayed
            // one, before the overviews redraw. The local currentAlignedSequence hides the field
            // of the same name, and the field is not changed here.
            for (AlignedSequence currentAlignedSequence : alignedSequenceHashMap.values()) {
                for (Motif currentMotif : motifHashMap.values()) {
                    currentMotif.updateConsMatches(currentAlignedSequence);
                }
            }

            updateAlignedSequenceOverviews();
            window.updateAlignedSpeciesView();

        }
    }

    /**
     * Listens for mouse events on the alignedSpeciesViewPanel
     */
    public class AlignedSpeciesViewMouseListener extends MouseInputAdapter {

        /**
         * A plain click is turned into a percent along the clicked species' line, which the
         * alignment converts into a gapped column before every view moves there. The event source
         * must be an AlignedSpeciesViewPanel.
         */
        @Override
        public void mouseClicked(MouseEvent e) {

            super.mouseClicked(e);
            if (e.isPopupTrigger()) {
                return;
            }

            AlignedSpeciesViewPanel clickedPanel = (AlignedSpeciesViewPanel) e.getSource();
            Point clickPoint = e.getPoint();
            float lineClickPercent = clickedPanel.getLineClickPercent(clickPoint);

            int gappedPos =
                    currentAlignedSequence.getGappedPosition(clickedPanel.getSpeciesName(),
                    lineClickPercent);

            moveSequenceViews(gappedPos, clickedPanel.getSpeciesName(),
                    TwineWindow.PanelType.ALIGNED_VIEW);

        }

        @Override
        public void mousePressed(MouseEvent e) {
            // The popup trigger is tested on both press and release because platforms differ in
            // which event reports it. A left press starts the selection rectangle, and dragging
            // extends it.
            if (e.isPopupTrigger()) {
                maybeShowPopup(e);
            } else {
                //left mouse button only
                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }

                SelectionPanel selectionPanel =
                        window.getAlignedSpeciesSuperLayeredPane().getSelectionPanel();
                selectionPanel.setMousePressedPoint(e.getPoint());
            }

        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                maybeShowPopup(e);
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            super.mouseDragged(e);
            if (e.isPopupTrigger()) {
                return;
            }
            SelectionPanel selectionPanel =
                    window.getAlignedSpeciesSuperLayeredPane().getSelectionPanel();
            // The rectangle drawn here is what the save-selection popup command later converts
            // into columns.
            selectionPanel.setMouseDraggedPoint(e.getPoint());
        }

        public void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                window.showAlignedSpeciesViewPopupMenu(
                        e.getComponent(), e.getX(),
                        e.getY());
            }
        }
    }

    /**
     * Listens for mouse events on the unalignedSpeciesViewPanel
     */
    public class UnalignedSpeciesViewMouseListener implements MouseListener {

        /**
         * Only popups are handled on this view; plain clicks do nothing.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseClicked(MouseEvent e) {
            if (e.isPopupTrigger()) {
                return;
            }
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                window.showUnalignedSpeciesViewPopupMenu(
                        e.getComponent(), e.getX(),
                        e.getY());
            }
        }
    }

    /**
     * Listens for mouse events on the sequenceLogoPanel
     */
    public class SequenceLogoPanelMouseListener implements MouseListener {

        /**
         * Only popups are handled; this listener is also attached to the PWM settings dialog's
         * logo.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseClicked(MouseEvent e) {
            if (e.isPopupTrigger()) {
                return;
            }
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                window.showSequenceLogoPopupMenu(
                        e.getComponent(), e.getX(),
                        e.getY());
            }
        }
    }

    /**
     * Listens for mouse events to the sequenceAlignmentPanel
     */
    public class SequenceAlignmentMouseListener extends MouseInputAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {

            super.mouseClicked(e);
            if (e.isPopupTrigger()) {
                return;
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Only popups are handled on this panel; other presses, clicks and drags change
            // nothing.
            if (e.isPopupTrigger()) {
                maybeShowPopup(e);
            } //left mouse button
            else if (e.getButton() != MouseEvent.BUTTON1) {
                return;
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                maybeShowPopup(e);
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            super.mouseDragged(e);
            if (e.isPopupTrigger()) {
                return;
            }
        }

        public void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                window.showSequenceAlignmentPopupMenu(
                        e.getComponent(), e.getX(),
                        e.getY());
            }
        }
    }

    /**
     * Listens for mouse events on the consDrawingPanel
     */
    public class ConsDrawingPanelMouseListener extends MouseInputAdapter {

        /**
         * A plain click moves the text alignment view to the clicked percent along the plot, while
         * press and drag draw the selection used by the save-selection popup command.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.isPopupTrigger()) {
                return;
            }
            ConsPlotPanel consPanel = (ConsPlotPanel) e.getSource();
            Point clickPoint = e.getPoint();
            float lineClickPercent = consPanel.getLineClickPercent(clickPoint);
            window.moveTextAlignmentView(lineClickPercent);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                maybeShowPopup(e);
            } else {
                //left mouse button only
                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }

                SelectionPanel selectionPanel =
                        window.getConsPlotSuperLayeredPane().getSelectionPanel();
                selectionPanel.setMousePressedPoint(e.getPoint());
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Release only checks for a popup; the selection stays where the last drag left it.
            maybeShowPopup(e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            super.mouseDragged(e);
            if (e.isPopupTrigger()) {
                return;
            }
            SelectionPanel selectionPanel =
                    window.getConsPlotSuperLayeredPane().getSelectionPanel();
            selectionPanel.setMouseDraggedPoint(e.getPoint());
        }

        public void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                window.showConsPlotPopupMenu(
                        e.getComponent(), e.getX(),
                        e.getY());
            }
        }
    }

    /**
     * Finds the plugin belonging to the clicked menu item, runs it on all
     * open aligned sequences and opens the aligned sequences it returns.
     */
    public class PluginMenuItemListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String pluginName = e.getActionCommand();

            // Looks the plugin up by a pluginName capability holding the clicked item's action
            // command, which must match the name given by getPluginName when the menu was built.
            AlignedSequencePlugin_2 activePlugin = pluginManager.getPlugin(AlignedSequencePlugin_2.class,
                    new OptionCapabilities("pluginName:" + pluginName));

            // Every open alignment is passed, in hash map order, and the plugin returns an array
            // of alignments to open.
            AlignedSequence[] returnedAlignedSequences =
                    activePlugin.manipAlignedSequence(alignedSequenceHashMap.values().toArray(
                    new AlignedSequence[alignedSequenceHashMap.size()]));


            for (AlignedSequence currentAlignedSequence : returnedAlignedSequences) {
                if (currentAlignedSequence != null) {
                    // Each returned alignment is opened like a file, replacing any open alignment
                    // with the same name; null entries are skipped.
                    initializeNewAlignedSequence(currentAlignedSequence);
                }
            }
        }
    }

    /**
     * Saves the component named by the clicked menu item's action command
     * as an SVG file.
     */
    public class SaveSVGMenuItemListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String actionCommand = e.getActionCommand();
            saveSVG(window.getComponentForSVG(actionCommand));
        }
    }

    public class TestMenuItemListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Displays the current alignment again and moves the text view with two fixed
            // arguments; with no alignment displayed the window is given null.
            window.displayAlignment(currentAlignedSequence);
            window.moveTextAlignmentView(50, 500);
        }
    }

    public class OpenFastaMenuItemListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // The dialog may return several files or null, and readFastaFiles handles both.
            File[] newAlignmentFiles = window.openFastaFile();
            readFastaFiles(newAlignmentFiles);
        }
    }

    public class SaveAnalysisMenuItemListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            File twineAnalysisFile = window.getSaveAnalysisFile();
            // The analysis is built from both maps and written to the file returned by the window.
            TwineAnalysis newAnalysis = new TwineAnalysis(alignedSequenceHashMap, motifHashMap);
            newAnalysis.saveTwineAnalysis(twineAnalysisFile);
        }
    }

    public class OpenAnalysisMenuItemListener implements ActionListener {

        /**
         * Alignments are opened before motifs so that addMotif matches each motif against all of
         * them. Motifs whose names are already taken are renamed with the "_1" suffix like any
         * other.
         */
        public void actionPerformed(ActionEvent e) {
            File twineAnalysisFile = window.getOpenAnalysisFile();
            TwineAnalysis newAnalysis = new TwineAnalysis(twineAnalysisFile);

            //open every alignment stored in the analysis
            for (String alignmentName : newAnalysis.getAlignmentNames()) {
                String fastaAlignment = newAnalysis.getFastaAlignment(alignmentName);
                AlignedSequence newAlignedSequence = new AlignedSequence(alignmentName, fastaAlignment,
                        motifHashMap);
                initializeNewAlignedSequence(newAlignedSequence);
            }

            //then add every motif stored in the analysis
            for (String motifName : newAnalysis.getMotifNames()) {
                MotifLibraryEntry newEntry = newAnalysis.getMotifLibraryEntry(motifName);
                addMotif(newEntry);
            }
        }
    }

    /**
     * Exports the motif matches of the selected aligned sequences as a
     * tab separated file.
     */
    public class ExportMatchesMenuItemListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            Set<String> alignedSequenceKeySet = alignedSequenceHashMap.keySet();
            String[] alignedSequenceNames = new String[alignedSequenceKeySet.size()];
            alignedSequenceNames = alignedSequenceKeySet.toArray(alignedSequenceNames);

            // The dialog lists every open alignment name in key set order; the chosen names and
            // fields are then read back from the window.
            int buttonPressed = window.showExportMatchesDialog(alignedSequenceNames);
            // Only Okay leads to an export.
            if (buttonPressed == ExportMatchesDialog.OKAY_BUTTON) {
                String[] selectedAlignedSequenceNames =
                        window.getExportMatchesDialogSelectedAlignedSequenceNames();
                EnumMap<ExportMatchesDialog.FieldKeys, Boolean> fieldSelectionEnumMap =
                        window.getExportMatchesDialogSelectedFields();
                ExportMatchesDialog.FieldKeys[] selectedFields =
                        ExportMatchesDialog.getSelectedFields(fieldSelectionEnumMap);
                saveMatches(selectedAlignedSequenceNames, selectedFields);
            }
        }

        /**
         * A null file from the dialog writes nothing. The header and all rows go through one
         * buffered writer closed by try-with-resources, and write errors inside the helpers are
         * logged per line without stopping the export.
         */
        private void saveMatches(String[] selectedAlignedSequenceNames,
                ExportMatchesDialog.FieldKeys[] selectedFieldsArray) {
            File saveFile = getFileName();
            if (saveFile == null) {
                return;
            }

            try (BufferedWriter outputWriter = new BufferedWriter(new FileWriter(saveFile))) {
                writeColumnTitles(outputWriter, selectedFieldsArray);
                exportFields(outputWriter, selectedAlignedSequenceNames, selectedFieldsArray);
                outputWriter.flush();
            } catch (FileNotFoundException ex) {
                Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
                System.err.println(ex);
            } catch (IOException iox) {
                System.err.println(iox);
            }
        }

        /**
         * Joins the field names with tabs in the chosen order and ends the line; for fields A and
         * B it writes A's text, a tab, B's text and a newline. No fields give an empty header
         * line.
         */
        private void writeColumnTitles(BufferedWriter outputWriter,
                ExportMatchesDialog.FieldKeys[] selectedFieldsArray) {
            String columnTitles = new String();
            if (selectedFieldsArray.length > 0) {
                columnTitles = columnTitles.concat(selectedFieldsArray[0].toString());
            }
            for (int i = 1; i < selectedFieldsArray.length; i++) {
                columnTitles = columnTitles.concat("\t").concat(selectedFieldsArray[i].toString());
            }
            columnTitles = columnTitles.concat("\n");

            try {
                outputWriter.write(columnTitles);
            } catch (IOException ex) {
                Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        /**
         * Writes one line per match: for each motif, each selected alignment, each species and
         * each match location, the chosen fields in order, each followed by a tab. Row order
         * follows the hash maps, not the positions.
         */
        private void exportFields(BufferedWriter outputWriter, String[] selectedAlignedSequenceNames,
                ExportMatchesDialog.FieldKeys[] selectedFieldsArray) {
            for (Motif currentMotif : motifHashMap.values()) {
                for (String alignedSequenceName : selectedAlignedSequenceNames) {
                    // getMatches must return a map for every selected name; it maps species to
                    // maps from location to Match.
                    HashMap<String, HashMap> currentAlignedSequenceMatchesMap =
                            currentMotif.getMatches(alignedSequenceName);
                    for (String currentSpecies : currentAlignedSequenceMatchesMap.keySet()) {
                        HashMap<Integer, Match> currentSpeciesMatchesMap =
                                currentAlignedSequenceMatchesMap.get(currentSpecies);
                        //the match location is negative for matches on the reverse strand
                        for (Integer currentMatchLocation : currentSpeciesMatchesMap.keySet()) {
                            String outputLine = "";
                            Match currentMatch = currentSpeciesMatchesMap.get(currentMatchLocation);
                            for (ExportMatchesDialog.FieldKeys currentFieldKey : selectedFieldsArray) {
                                String concatString = "";
                                switch (currentFieldKey) {
                                    case ALIGNED_SEQUENCE:
                                        concatString = alignedSequenceName + "\t";
                                        break;
                                    case SPECIES:
                                        concatString = currentSpecies + "\t";
                                        break;
                                    case POSITION:
                                        // Reverse strand locations are stored negative, so the
                                        // absolute value is written: location -250 is exported as
                                        // 250.
                                        concatString = Integer.toString(Math.abs(currentMatchLocation.intValue()))
                                                + "\t";
                                        break;
                                    // The match text is taken from the alignment: length is the
                                    // matched consensus length for IUPAC or the matrix length for
                                    // PWM, read from the match position in the match orientation;
                                    // other types use length 0.
                                    case MATCH_SEQUENCE: {
                                        int length = 0;
                                        if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                                            length = currentMatch.getMatchingMotifSequence().length();
                                        } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                                            length = ((PWMMotif) currentMotif).getMotifLength();
                                        }
                                        AlignedSequence currentAlignedSequence =
                                                alignedSequenceHashMap.get(alignedSequenceName);
                                        concatString = currentAlignedSequence.getSubsequence(currentSpecies,
                                                currentMatch.getPosition(), length, false,
                                                currentMatch.getOrientation()) + "\t";
                                        break;
                                    }
                                    case ORIENTATION: {
                                        String orientationString = "";
                                        // Any positive orientation is written as "+", zero or
                                        // negative as "-".
                                        if (currentMatch.getOrientation() > 0) {
                                            orientationString = "+";
                                        } else {
                                            orientationString = "-";
                                        }
                                        concatString = orientationString + "\t";
                                        break;
                                    }
                                    case LENGTH:
                                        if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                                            concatString = Integer.toString(
                                                    currentMatch.getMatchingMotifSequence().length()) + "\t";
                                        } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                                            concatString = Integer.toString(
                                                    ((PWMMotif) currentMotif).getMotifLength()) + "\t";
                                        } else {
                                            concatString = "unknown\t";
                                        }
                                        break;
                                    case MOTIF_NAME:
                                        concatString = currentMotif.getMotifName() + "\t";
                                        break;
                                    case MOTIF_SEQUENCE_TYPE:
                                        if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                                            concatString = currentMatch.getMatchingMotifSequence() + "\t";
                                        } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                                            concatString = "PWM\t";
                                        } else {
                                            concatString = "Unknown\t";
                                        }
                                        break;
                                    case CONSERVATION:
                                        concatString = currentMatch.isConserved() + "\t";
                                        break;
                                    default:
                                        break;
                                }
                                outputLine = outputLine.concat(concatString);
                            }
                            // trim removes the tab after the last field, and also any leading or
                            // trailing whitespace of the first and last fields.
                            outputLine = outputLine.trim().concat("\n");

                            try {
                                outputWriter.write(outputLine);
                            } catch (IOException ex) {
                                Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            }
        }

        private File getFileName() {
            return window.showExportMatchesSaveDialog();
        }
    }

    public class ExitMenuItemListener implements ActionListener {

        /**
         * The Exit menu item and the frame's close event both go through exitTwine, so each asks
         * about saving first.
         */
        public void actionPerformed(ActionEvent e) {
            exitTwine();
        }
    }

    public class TwineWindowAdapter extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent e) {
            exitTwine();
        }
    }

    public class AddMotifFromLibraryMenuItemListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // A null list adds nothing; each chosen entry is parsed and added like any other
            // motif, so a repeated name is renamed.
            LinkedList<MotifLibraryEntry> selectedMotifEntries = window.showMotifLibraryDialog();
            if (selectedMotifEntries != null) {
                for (MotifLibraryEntry newEntry : selectedMotifEntries) {
                    addMotif(newEntry);
                }
            }
        }
    }

    public class NewMotifLibraryMenuItemListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String newLibraryName = JOptionPane.showInputDialog("Name the new library:");
            //the dialog returns null when it was cancelled
            if (newLibraryName == null) {
                return;
            }
            // An empty name is accepted, and an existing name replaces that library with a new
            // empty one; the library lives in memory until saved on exit.
            motifLibrariesMap.put(newLibraryName, new MotifLibraryLinkedList(newLibraryName));
        }
    }

    public class AddMotifMenuItemListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // A null from the dialog adds nothing.
            Motif newMotif = window.showMotifDialog();
            if (newMotif != null) {
                addMotif(newMotif);
            }
        }
    }

    public class MotifTableModelListener implements TableModelListener {

        /**
         * Reacts to single-cell edits by column name: Show and Color only redraw, while Settings
         * first matches the row's motif again on every alignment because its search settings may
         * have changed.
         */
        public void tableChanged(TableModelEvent e) {
            MotifTableModel mtModel = (MotifTableModel) e.getSource();
            // A different source only prints a warning, and the event is still handled with that
            // model.
            if (mtModel != window.getMotifTableModel()) {
                System.err.println("TableChanged called from unknown TableModel");
            }

            int row = e.getFirstRow();
            int column = e.getColumn();
            // Rows added, moved or deleted name no column; the code that changes them redraws.
            if (column == TableModelEvent.ALL_COLUMNS) {
                return;
            }
            String columnName = mtModel.getColumnName(column);

            if (columnName.equalsIgnoreCase("Show")) {
                updateAlignedSequenceOverviews();
                if (currentAlignedSequence != null) {
                    displayAlignedSequence(currentAlignedSequence.getSequenceName());
                }
            } else if (columnName.equalsIgnoreCase("Color")) {
                System.out.println(e.toString());
                updateAlignedSequenceOverviews();
                if (currentAlignedSequence != null) {
                    displayAlignedSequence(currentAlignedSequence.getSequenceName());
                }
            } else if (columnName.equalsIgnoreCase("Settings")) {
                //the motif settings changed, so look for its matches again
                updateAlignedSequenceOverviews(motifHashMap.get(mtModel.getMotifNameAt(row)));
                if (currentAlignedSequence != null) {
                    displayAlignedSequence(currentAlignedSequence.getSequenceName());
                }
            }
        }
    }

    /**
     * Keeps, per alignment name, the overview panel and its label, plus the name currently
     * highlighted and the name last right-clicked. Selecting a panel also displays its alignment,
     * so the selection and the main views stay in step.
     */
    public class SequenceOverviewPanelGroup {

        HashMap<String, SequenceOverviewPanel> sequenceOverviewPanelsMap = new HashMap<String, SequenceOverviewPanel>();
        HashMap<String, JLabel> sequenceOverviewLabelsMap = new HashMap<String, JLabel>();
        /**
         * Empty until the first selectPanel call.
         */
        String selectedAlignmentName = "";
        String popupClickedAlignmentName = "";

        public SequenceOverviewPanel getSequenceOverviewPanel(String sequenceName) {
            if (sequenceOverviewPanelsMap.containsKey(sequenceName)) {
                return sequenceOverviewPanelsMap.get(sequenceName);
            } else {
                System.err.println("This SequenceOverviewPanel " + sequenceName + " doesn't exist.");
                return null;
            }
        }

        /**
         * Names the group does not know are ignored, so the close command only ever sees a known
         * name or the empty string.
         */
        public void setPopupClickedAlignmentName(String clickedName) {
            if (sequenceOverviewPanelsMap.containsKey(clickedName)) {
                popupClickedAlignmentName = clickedName;
            }
        }

        public String getPopupClickedAlignmentName() {
            return popupClickedAlignmentName;
        }

        /**
         * Returns the length of the longest full conservation array among the panels, or 0 when
         * the group is empty; every overview is scaled to this length.
         */
        public int findLongestSequence() {
            int longestSequence = 0;
            for (SequenceOverviewPanel currentPanel : sequenceOverviewPanelsMap.values()) {
                longestSequence = Math.max(longestSequence, currentPanel.getAlignedSequence().getFullConsPercentArray().length);
            }
            return longestSequence;
        }

        /**
         * Takes the panel and label out of both maps and the window, rescales the rest to the
         * longest remaining sequence, then selects the first alignment still in
         * alignedSequenceNames, which the caller must already have updated.
         */
        public void removeSequence(String sequenceName) {
            SequenceOverviewPanel deletedPanel = sequenceOverviewPanelsMap.remove(sequenceName);
            JLabel deletedLabel = sequenceOverviewLabelsMap.remove(sequenceName);

            window.removeSequenceOverview(deletedLabel, deletedPanel);
            //now change the length of all the SequenceOverviewPanels
            window.changeSequenceOverviewScaleLength(findLongestSequence());
            if (alignedSequenceNames.size() > 0) {
                //rehighlight the first label
                selectPanel(alignedSequenceNames.getFirst());
            }
        }

        /**
         * Add a new specified JLabel and SequenceOverviewPanel. Also, give the
         * label the appropriate listener.
         */
        public void add(JLabel newLabel, SequenceOverviewPanel newPanel) {

            String newSequenceName = newPanel.getAlignedSequenceName();

            // A second add under an existing name overwrites both map entries with the new label
            // and panel.
            sequenceOverviewLabelsMap.put(newSequenceName, newLabel);
            // Each listener is bound to this name, so clicks always refer to the alignment the row
            // was built for.
            newLabel.addMouseListener(new SequenceOverviewLabelListener(newSequenceName));

            sequenceOverviewPanelsMap.put(newSequenceName, newPanel);
            newPanel.addMouseListener(new SequenceOverviewPanelListener(newSequenceName));

            //highlight the new panel for the new sequence
            selectPanel(newSequenceName);

            //now change the length of all the SequenceOverviewPanels
            window.changeSequenceOverviewScaleLength(findLongestSequence());
        }

        /**
         * Unhighlights the previous label, panel and alignment, then highlights the new ones, sets
         * the overview title and displays the alignment. The new name must have a panel, a label
         * and an alignment, or the calls on them fail with null.
         */
        public void selectPanel(String newSelectedAlignmentName) {
            //deselect the old panel and label, if not ""
            if (selectedAlignmentName != "") {
                SequenceOverviewPanel oldSelectedPanel = sequenceOverviewPanelsMap.get(selectedAlignmentName);
                JLabel oldSelectedLabel = sequenceOverviewLabelsMap.get(selectedAlignmentName);
                // After removeSequence the old label is gone, so the unhighlighting is skipped for
                // a removed alignment.
                if (oldSelectedLabel != null) //if the label is null, it wasn't selected, so ignore
                {
                    oldSelectedLabel.setForeground(Color.BLACK);
                    AlignedSequence oldAlignedSequence = alignedSequenceHashMap.get(selectedAlignmentName);
                    oldAlignedSequence.setSelected(false);
                    oldSelectedPanel.setSelected(false);
                }
            }

            //find the new panel and label, set the title bar, and set up class member strings
            SequenceOverviewPanel newSelectedPanel = sequenceOverviewPanelsMap.get(newSelectedAlignmentName);
            JLabel newSelectedLabel = sequenceOverviewLabelsMap.get(newSelectedAlignmentName);
            window.setSequenceOverviewTitle(newSelectedAlignmentName);
            selectedAlignmentName = newSelectedAlignmentName;

            newSelectedLabel.setForeground(Color.BLUE);
            newSelectedPanel.setSelected(true);       //redraw this panel and the selected label
            AlignedSequence newAlignedSequence = alignedSequenceHashMap.get(selectedAlignmentName);
            newAlignedSequence.setSelected(true);
            // Goes through displayAlignedSequence, which only redraws the motif marks when this
            // alignment is already current.
            displayAlignedSequence(selectedAlignmentName);
        }

        /**
         * Listens for mouse events on a SequenceOverviewPanel
         */
        private class SequenceOverviewPanelListener extends MouseInputAdapter {

            String panelSequenceName = "unnamed";

            public SequenceOverviewPanelListener(String alignmentName) {
                panelSequenceName = new String(alignmentName);
            }

            @Override
            public void mouseClicked(MouseEvent e) {

                if (e.isPopupTrigger()) {
                    return;
                }

                // Selecting first makes this alignment current, so the click position is then
                // converted against it.
                selectPanel(panelSequenceName);
                SequenceOverviewPanel newSelectedPanel = sequenceOverviewPanelsMap.get(panelSequenceName);
                Point clickPoint = e.getPoint();
                int ungappedPos = newSelectedPanel.getUngappedPosition(clickPoint);

                //the click was outside of the sequence
                if (ungappedPos == Integer.MIN_VALUE || ungappedPos == Integer.MAX_VALUE) {
                    return;
                }

                // The position is passed as an ungapped position in the first species' row.
                String refSeqName = currentAlignedSequence.getSpeciesLabels()[0];

                moveSequenceViews(ungappedPos, refSeqName, TwineWindow.PanelType.SEQUENCE_OVERVIEW);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            public void maybeShowPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // Records which alignment the popup belongs to before showing it, so the close
                    // item knows what to remove.
                    setPopupClickedAlignmentName(panelSequenceName);
                    window.showSequenceOverviewPopupMenu(
                            e.getComponent(), e.getX(), e.getY());
                }
            }
        }

        private class SequenceOverviewLabelListener implements MouseListener {

            String labelSequenceName = "unnamed";

            public SequenceOverviewLabelListener(String alignmentName) {
                labelSequenceName = new String(alignmentName);
            }

            public void mouseClicked(MouseEvent e) {
                // A click on the label selects and displays its alignment without moving the
                // views.
                selectPanel(labelSequenceName);
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }
        }
    }
}
