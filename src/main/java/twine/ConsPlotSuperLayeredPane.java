package twine;

import java.awt.Dimension;

import javax.swing.JLayeredPane;

/**
 * The conservation plot with a selection layer over it. The window adds its mouse listener to
 * the ConsPlotPanel itself (getConsPlotPanel()); the SelectionPanel has no listeners, so events
 * reach the plot, and the listener feeds the selection panel.
 */
public class ConsPlotSuperLayeredPane extends JLayeredPane {

    //Assign depth position layers for components
    private static final Integer CONS_PLOT_LAYER = Integer.valueOf(0);
    private static final Integer SELECTION_LAYER = Integer.valueOf(2);

    private ConsPlotPanel consPlotPanel = new ConsPlotPanel();
    private SelectionPanel selectionPanel = new SelectionPanel();

    public ConsPlotSuperLayeredPane() {
        add(consPlotPanel, CONS_PLOT_LAYER);
        add(selectionPanel, SELECTION_LAYER);
        layoutLayers();
    }

    public ConsPlotPanel getConsPlotPanel() {
        return consPlotPanel;
    }

    public SelectionPanel getSelectionPanel() {
        return selectionPanel;
    }

    /**
     * Draws the plot of the given alignment and sizes both layers to the plot's new size.
     */
    public void drawConsPlot(AlignedSequence newAlignedSequence) {
        consPlotPanel.drawConsPlot(newAlignedSequence);
        layoutLayers();
        revalidate();
        repaint();
    }

    /**
     * JLayeredPane has no layout manager, so both layers are placed at (0, 0) with the plot's
     * preferred size.
     */
    private void layoutLayers() {
        Dimension plotSize = consPlotPanel.getPreferredSize();
        consPlotPanel.setBounds(0, 0, plotSize.width, plotSize.height);
        selectionPanel.setBounds(0, 0, plotSize.width, plotSize.height);
    }

    @Override
    public void doLayout() {
        layoutLayers();
    }

    /**
     * Follows the plot, so an enclosing scroll pane can scroll over the whole plot.
     */
    @Override
    public Dimension getPreferredSize() {
        return consPlotPanel.getPreferredSize();
    }
}
