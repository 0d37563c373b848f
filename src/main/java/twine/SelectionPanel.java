package twine;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * A transparent layer that shades a selected range of columns over a view.
 *
 * The panel deliberately registers no mouse listeners and no tooltip: Swing delivers a mouse
 * event to the deepest component under the pointer that has mouse listeners, so clicks and drags
 * fall through to the view underneath. That view's listener feeds the points in here.
 */
public class SelectionPanel extends JPanel {

    /**
     * Translucent fill of the selected range.
     */
    private Color selectionColor = new Color(0, 0, 255, 50);
    /**
     * Darker edges drawn at the left and right of the selected range.
     */
    private Color selectionEdgeColor = new Color(0, 0, 255, 140);
    /**
     * Both points are null until the first press, which means no selection.
     */
    private Point mousePressedPoint = null;
    private Point mouseDraggedPoint = null;

    public SelectionPanel() {
        setOpaque(false);
    }

    /**
     * Starts a new, empty selection at the given point.
     */
    public void setMousePressedPoint(Point pressedPoint) {
        mousePressedPoint = new Point(pressedPoint);
        mouseDraggedPoint = new Point(pressedPoint);
        repaint();
    }

    /**
     * Moves the free end of the selection.
     */
    public void setMouseDraggedPoint(Point draggedPoint) {
        mouseDraggedPoint = new Point(draggedPoint);
        repaint();
    }

    /**
     * Returns the selected columns as a rectangle over the whole panel height: x is the smaller of
     * the pressed and dragged x, width is their distance. Without a selection the rectangle is
     * (0, 0, 0, height). The rectangle is a copy.
     */
    public Rectangle getSelectionRect() {
        if (mousePressedPoint == null || mouseDraggedPoint == null) {
            return new Rectangle(0, 0, 0, getHeight());
        }
        int startX = Math.min(mousePressedPoint.x, mouseDraggedPoint.x);
        int width = Math.abs(mouseDraggedPoint.x - mousePressedPoint.x);
        return new Rectangle(startX, 0, width, getHeight());
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Rectangle selectionRect = getSelectionRect();
        if (selectionRect.width <= 0) {
            return;
        }
        g.setColor(selectionColor);
        g.fillRect(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);
        g.setColor(selectionEdgeColor);
        g.drawLine(selectionRect.x, 0, selectionRect.x, selectionRect.height - 1);
        g.drawLine(selectionRect.x + selectionRect.width, 0,
                selectionRect.x + selectionRect.width, selectionRect.height - 1);
    }
}
