package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/**
 * The aligned species view: one AlignedSpeciesViewPanel per species stacked in a content panel,
 * with a SelectionPanel over them. Every species panel starts at x = 0, so a pixel x of any
 * species panel is the same x in the selection panel.
 *
 * Mouse listeners go on the species panels (the SelectionPanel has none, so events fall through
 * to them); a listener sees the clicked AlignedSpeciesViewPanel as the event source.
 */
public class AlignedSpeciesSuperLayeredPane extends JLayeredPane {

    //Assign depth position layers for components
    private static final Integer SPECIES_VIEW_LAYER = Integer.valueOf(0);
    private static final Integer SELECTION_LAYER = Integer.valueOf(2);

    private Color backgroundColor = Color.WHITE;
    private JPanel speciesContentPanel = new JPanel();
    private SelectionPanel selectionPanel = new SelectionPanel();
    /**
     * Species panels of the current alignment, keyed by species name.
     */
    private HashMap<String, AlignedSpeciesViewPanel> speciesPanelMap = new HashMap<String, AlignedSpeciesViewPanel>();
    /**
     * Listeners handed over so far; each goes on every species panel, also after a rebuild.
     */
    private LinkedList<MouseInputAdapter> speciesViewMouseListeners = new LinkedList<MouseInputAdapter>();
    private AlignedSequence currentAlignedSequence;

    public AlignedSpeciesSuperLayeredPane() {
        speciesContentPanel.setLayout(new BoxLayout(speciesContentPanel, BoxLayout.Y_AXIS));
        speciesContentPanel.setBackground(backgroundColor);
        add(speciesContentPanel, SPECIES_VIEW_LAYER);
        add(selectionPanel, SELECTION_LAYER);
        layoutLayers();
    }

    /**
     * Adds the listener as mouse and mouse-motion listener to every species panel, now and after
     * every rebuild.
     */
    public void addAlignedSpeciesViewMouseListener(MouseInputAdapter alignedSpeciesViewMouseListener) {
        speciesViewMouseListeners.add(alignedSpeciesViewMouseListener);
        for (AlignedSpeciesViewPanel speciesPanel : speciesPanelMap.values()) {
            speciesPanel.addMouseListener(alignedSpeciesViewMouseListener);
            speciesPanel.addMouseMotionListener(alignedSpeciesViewMouseListener);
        }
    }

    /**
     * Rebuilds the view: one species panel per species, in label order. A null alignment leaves
     * the view empty. Showing a different alignment clears the selection; rebuilding the same one
     * (e.g. after a motif change) keeps it.
     */
    public void changeAlignedSpeciesView(AlignedSequence newAlignedSequence) {
        if (newAlignedSequence != currentAlignedSequence) {
            selectionPanel.setMousePressedPoint(new Point(0, 0));
        }
        currentAlignedSequence = newAlignedSequence;
        speciesContentPanel.removeAll();
        speciesPanelMap.clear();

        if (currentAlignedSequence != null) {
            for (String speciesName : currentAlignedSequence.getSpeciesLabels()) {
                AlignedSpeciesViewPanel speciesPanel = new AlignedSpeciesViewPanel(currentAlignedSequence, speciesName);
                speciesPanel.setAlignmentX(LEFT_ALIGNMENT);
                for (MouseInputAdapter listener : speciesViewMouseListeners) {
                    speciesPanel.addMouseListener(listener);
                    speciesPanel.addMouseMotionListener(listener);
                }
                speciesPanelMap.put(speciesName, speciesPanel);
                speciesContentPanel.add(speciesPanel);
            }
        }
        updateAlignedSpeciesView();
    }

    /**
     * Re-lays out the view after a zoom, blur or threshold change (the species panels compute
     * their size from the current zoom) and repaints it.
     */
    public void updateAlignedSpeciesView() {
        for (AlignedSpeciesViewPanel speciesPanel : speciesPanelMap.values()) {
            speciesPanel.invalidate();
        }
        speciesContentPanel.invalidate();
        layoutLayers();
        revalidate();
        repaint();
    }

    /**
     * Returns null for a species not in the current alignment.
     */
    public AlignedSpeciesViewPanel getAlignedSpeciesViewPanel(String species) {
        return speciesPanelMap.get(species);
    }

    public SelectionPanel getSelectionPanel() {
        return selectionPanel;
    }

    /**
     * JLayeredPane has no layout manager, so both layers are placed at (0, 0) with the content
     * panel's preferred size.
     */
    private void layoutLayers() {
        Dimension contentSize = speciesContentPanel.getPreferredSize();
        speciesContentPanel.setBounds(0, 0, contentSize.width, contentSize.height);
        selectionPanel.setBounds(0, 0, contentSize.width, contentSize.height);
    }

    @Override
    public void doLayout() {
        layoutLayers();
    }

    /**
     * Follows the stacked species panels, so an enclosing scroll pane can scroll over all of
     * them.
     */
    @Override
    public Dimension getPreferredSize() {
        return speciesContentPanel.getPreferredSize();
    }
}
