package twine;

import javax.swing.JSlider;

/**
 * A slider for a zoom factor in bases per pixel. The slider's int value counts tenths of a base
 * per pixel, so the default value 10 is a zoom of 1.0 and the maximum 10000 is 1000 bases per
 * pixel.
 */
public class JZoomSlider extends JSlider {

    /**
     * Slider values per base: a value of 25 is a zoom of 2.5 bases per pixel.
     */
    private static final float VALUES_PER_BASE = 10f;
    private static final int ZOOM_MIN_VALUE = 1;
    private static final int ZOOM_MAX_VALUE = 10000;
    private static final int ZOOM_START_VALUE = 10;

    public JZoomSlider() {
        super(JSlider.HORIZONTAL, ZOOM_MIN_VALUE, ZOOM_MAX_VALUE, ZOOM_START_VALUE);
    }

    /**
     * Returns the zoom in bases per pixel, e.g. 1.0 for the start value 10.
     */
    public float getZoom() {
        return getValue() / VALUES_PER_BASE;
    }

    /**
     * Moves the slider to the value nearest the given zoom (2.54 bases per pixel gives 25); the
     * slider keeps the value inside its range.
     */
    public void setZoom(float basesPerPixel) {
        setValue(Math.round(basesPerPixel * VALUES_PER_BASE));
    }
}
