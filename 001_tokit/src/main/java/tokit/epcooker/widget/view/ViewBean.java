package tokit.epcooker.widget.view;

import android.graphics.PointF;

/**
 * One moving circle of a BaseView animation: where it is, how it moves and how it looks.
 */
public class ViewBean {
    /**
     * When the run starts, in ms (may lie ahead, to stagger the circles).
     */
    public long startTime;
    /**
     * Length of one run in ms; a float so that elapsed / duration is a fraction.
     */
    public float duration;
    public boolean isShow;
    public PointF mPoint = new PointF();
    public float startX;
    /**
     * Paint alpha, 0 to 255.
     */
    public float alpha;
    public int radius;
    /**
     * Distance travelled over one run, in px.
     */
    public int translocation;
}
