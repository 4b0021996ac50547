package app.layout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WidgetChain {
    /**
     * Each new chain takes the next id from this static counter, which is never reset here.
     */
    static int nextId;
    int       id;
    int                     orientation;
    /**
     * -1 means the chain has not been merged into another chain.
     */
    private int masterId;
    ArrayList<t.e_2> widgets;
    ArrayList<WidgetMeasure> measures;
    boolean                  visited;

    public WidgetChain(final int orientation) {
        this.widgets = new ArrayList<t.e_2>();
        this.visited = false;
        this.measures = null;
        this.masterId = -1;
        this.id = WidgetChain.nextId++;
        this.orientation = orientation;
    }

    /**
     * Orientation 0 is Horizontal, 1 is Vertical, 2 is Both; any other value gives Unknown.
     */
    private String describeOrientation() {
        final int orientation = this.orientation;
        String s = "Unknown";
        if (orientation == 0) {
            s = "Horizontal";
        }
        else if (orientation == 1) {
            s = "Vertical";
        }
        else if (orientation == 2) {
            s = "Both";
        }
        return s;
    }

    /**
     * Adds the container and every widget to the solver, solves, and records a WidgetMeasure per
     * widget. It returns end minus start of the container along the orientation: start 10 and end
     * 250 give 240.
     */
    private int measureChain(final q.d_2 linearSystem, final ArrayList<t.e_2> list, final int orientation) {
        // The first widget's I() result is cast to t.f_2. The list must be non-empty, which
        // measure checks.
        final t.f_2 container = (t.f_2) list.get(0).I();
        linearSystem.E();
        container.g(linearSystem, false);
        for (int i = 0; i < list.size(); ++i) {
            list.get(i).g(linearSystem, false);
        }
        if (orientation == 0 && container.W0 > 0) {
            t.b_2.b(container, linearSystem, list, 0);
        }
        if (orientation == 1 && container.X0 > 0) {
            t.b_2.b(container, linearSystem, list, 1);
        }
        // A solver failure is only printed. The measurements below are still read from the solver.
        try {
            linearSystem.A();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.measures = new ArrayList<WidgetMeasure>();
        for (int j = 0; j < list.size(); ++j) {
            final t.e_2 widget = list.get(j);
            final WidgetMeasure widgetMeasure = new WidgetMeasure(widget, linearSystem, orientation);
            this.measures.add(widgetMeasure);
        }
        int start;
        t.d_2 endAnchor;
        if (orientation == 0) {
            start = linearSystem.y(container.O);
            endAnchor = container.Q;
        }
        else {
            start = linearSystem.y(container.P);
            endAnchor = container.R;
        }
        final int y = linearSystem.y(endAnchor);
        // E() runs before the widgets are added and again after all values are read, so every read
        // must stay between the two calls.
        linearSystem.E();
        return y - start;
    }

    /**
     * Duplicates are rejected with a linear contains, so a widget appears at most once per chain.
     */
    public boolean addWidget(final t.e_2 widget) {
        if (this.widgets.contains(widget)) {
            return false;
        }
        this.widgets.add(widget);
        return true;
    }

    /**
     * Merges widgets into the chain whose id equals masterId. An empty chain removes itself from
     * the list, so callers walking the list by index must allow for that removal.
     */
    public void linkToMaster(final ArrayList<WidgetChain> list) {
        final int size = this.widgets.size();
        if (this.masterId != -1 && size > 0) {
            for (int i = 0; i < list.size(); ++i) {
                final WidgetChain widgetChain = list.get(i);
                if (this.masterId == widgetChain.id) {
                    this.assignMasterPosition(this.orientation, widgetChain);
                }
            }
        }
        if (size == 0) {
            list.remove(this);
        }
    }

    public int getId() {
        return this.id;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int measure(final q.d_2 linearSystem, final int orientation) {
        if (this.widgets.size() == 0) {
            return 0;
        }
        return this.measureChain(linearSystem, this.widgets, orientation);
    }

    /**
     * Copies every widget into the target chain, where duplicates are skipped. It writes the
     * target id to I0 for orientation 0 and to J0 otherwise, then records the target as master.
     */
    public void assignMasterPosition(final int orientation, final WidgetChain widgetChain) {
        final Iterator<t.e_2> iterator = this.widgets.iterator();
        while (iterator.hasNext()) {
            final t.e_2 widget = iterator.next();
            widgetChain.addWidget(widget);
            final int id = widgetChain.getId();
            if (orientation == 0) {
                widget.I0 = id;
            }
            else {
                widget.J0 = id;
            }
        }
        this.masterId = widgetChain.id;
    }

    public void setVisited(final boolean visited) {
        this.visited = visited;
    }

    public void setOrientation(final int orientation) {
        this.orientation = orientation;
    }

    @Override
    public String toString() {
        String s = this.describeOrientation() + " [" + this.id + "] <";
        final Iterator<t.e_2> iterator = this.widgets.iterator();
        while (iterator.hasNext()) {
            s = s + " " + iterator.next().r();
        }
        return s + " >";
    }

    class WidgetMeasure
    {
        /**
         * A weak reference, so a stored measure does not keep a widget reachable by itself.
         */
        WeakReference<t.e_2> widgetRef;
        int  left;
        int  right;
        int  top;
        int  bottom;
        int  baseline;
        int orientation;

        /**
         * O, P, Q, R and S are read into left, right, top, bottom and baseline, in that order.
         */
        public WidgetMeasure(final t.e_2 widgetContainer, final q.d_2 linearSystem, final int orientation) {
            this.widgetRef = new WeakReference<t.e_2>(widgetContainer);
            this.left = linearSystem.y(widgetContainer.O);
            this.right = linearSystem.y(widgetContainer.P);
            this.top = linearSystem.y(widgetContainer.Q);
            this.bottom = linearSystem.y(widgetContainer.R);
            this.baseline = linearSystem.y(widgetContainer.S);
            this.orientation = orientation;
        }
    }
}
