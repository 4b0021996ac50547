/*
 * Groups ConstraintWidgets into a chain with an orientation and an id taken from a static counter,
 * merges chains into a master chain, and measures a chain's span. measure builds a fresh linear
 * system from the first widget's container and all widgets, applies chain constraints, minimizes,
 * snapshots each widget's anchors into WidgetMeasure entries and returns the container's end minus
 * start. linkToMaster moves widgets into the chain whose id equals masterId and drops empty chains
 * from the shared list.
 */
package app.layout;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.Chain;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WidgetChain {
    /**
     * Counter shared by all instances; each constructor takes the current value and increments it.
     */
    static int nextId;
    int       id;
    int                     orientation;
    /**
     * -1 means no master chain; assignMasterPosition sets it to the target chain's id.
     */
    private int masterId;
    ArrayList<ConstraintWidget> widgets;
    /**
     * Per-widget results of the last measureChain, replaced on each run; null until then.
     */
    ArrayList<WidgetMeasure> measures;
    boolean                  visited;

    public WidgetChain(final int orientation) {
        this.widgets = new ArrayList<ConstraintWidget>();
        this.visited = false;
        this.measures = null;
        this.masterId = -1;
        this.id = WidgetChain.nextId++;
        this.orientation = orientation;
    }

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

    private int measureChain(final LinearSystem linearSystem, final ArrayList<ConstraintWidget> list, final int orientation) {
        // The first widget's parent is cast to ConstraintWidgetContainer. The list must be
        // non-empty, which measure checks.
        final ConstraintWidgetContainer container = (ConstraintWidgetContainer) list.get(0).getParent();
        linearSystem.reset();
        container.addToSolver(linearSystem, false);
        for (int i = 0; i < list.size(); ++i) {
            list.get(i).addToSolver(linearSystem, false);
        }
        // Chain constraints are added only when the container has chains in the matching
        // direction; orientation 2 gets none here.
        if (orientation == 0 && container.mHorizontalChainsSize > 0) {
            Chain.applyChainConstraints(container, linearSystem, list, 0);
        }
        if (orientation == 1 && container.mVerticalChainsSize > 0) {
            Chain.applyChainConstraints(container, linearSystem, list, 1);
        }
        try {
            linearSystem.minimize();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.measures = new ArrayList<WidgetMeasure>();
        for (int j = 0; j < list.size(); ++j) {
            final ConstraintWidget widget = list.get(j);
            final WidgetMeasure widgetMeasure = new WidgetMeasure(widget, linearSystem, orientation);
            this.measures.add(widgetMeasure);
        }
        int start;
        ConstraintAnchor endAnchor;
        // Orientation 0 measures left to right and every other value top to bottom; for example
        // left 0 and right 720 return 720.
        if (orientation == 0) {
            start = linearSystem.getObjectVariableValue(container.mLeft);
            endAnchor = container.mRight;
        }
        else {
            start = linearSystem.getObjectVariableValue(container.mTop);
            endAnchor = container.mBottom;
        }
        final int y = linearSystem.getObjectVariableValue(endAnchor);
        // reset() runs before the widgets are added and again after all values are read, so every
        // read must stay between the two calls.
        linearSystem.reset();
        return y - start;
    }

    public boolean addWidget(final ConstraintWidget widget) {
        // Keeps the list free of duplicates by equals; false tells the caller nothing was added.
        if (this.widgets.contains(widget)) {
            return false;
        }
        this.widgets.add(widget);
        return true;
    }

    public void linkToMaster(final ArrayList<WidgetChain> list) {
        final int size = this.widgets.size();
        // Only a chain with a master and at least one widget merges, and each chain in the list
        // with the master id receives the widgets.
        if (this.masterId != -1 && size > 0) {
            for (int i = 0; i < list.size(); ++i) {
                final WidgetChain widgetChain = list.get(i);
                if (this.masterId == widgetChain.id) {
                    this.assignMasterPosition(this.orientation, widgetChain);
                }
            }
        }
        // An empty chain removes itself from the caller's list, so a caller looping over that list
        // by index must allow for it shrinking.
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

    public int measure(final LinearSystem linearSystem, final int orientation) {
        // An empty chain measures 0 without touching the solver, which also keeps measureChain's
        // list.get(0) in range.
        if (this.widgets.size() == 0) {
            return 0;
        }
        return this.measureChain(linearSystem, this.widgets, orientation);
    }

    /**
     * Copies every widget into the target chain, where duplicates are skipped. It writes the
     * target id to horizontalGroup for orientation 0 and to verticalGroup otherwise, then records the target as master.
     */
    public void assignMasterPosition(final int orientation, final WidgetChain widgetChain) {
        final Iterator<ConstraintWidget> iterator = this.widgets.iterator();
        while (iterator.hasNext()) {
            final ConstraintWidget widget = iterator.next();
            // Skipped duplicates still get their group id rewritten below.
            widgetChain.addWidget(widget);
            final int id = widgetChain.getId();
            if (orientation == 0) {
                widget.horizontalGroup = id;
            }
            else {
                widget.verticalGroup = id;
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
        final Iterator<ConstraintWidget> iterator = this.widgets.iterator();
        while (iterator.hasNext()) {
            // For example a horizontal chain with id 3 and widgets a and b prints "Horizontal [3]
            // < a b >".
            s = s + " " + iterator.next().getDebugName();
        }
        return s + " >";
    }

    /**
     * Snapshot of one widget's solved anchor values; the weak reference lets the widget be
     * collected while measures still holds the entry.
     */
    class WidgetMeasure
    {
        WeakReference<ConstraintWidget> widgetRef;
        int  left;
        int  right;
        int  top;
        int  bottom;
        int  baseline;
        int orientation;

        /**
         * mLeft, mRight, mTop, mBottom and mBaseline are read into left, right, top, bottom and baseline, in that order.
         */
        public WidgetMeasure(final ConstraintWidget widgetContainer, final LinearSystem linearSystem, final int orientation) {
            this.widgetRef = new WeakReference<ConstraintWidget>(widgetContainer);
            this.left = linearSystem.getObjectVariableValue(widgetContainer.mLeft);
            this.right = linearSystem.getObjectVariableValue(widgetContainer.mRight);
            this.top = linearSystem.getObjectVariableValue(widgetContainer.mTop);
            this.bottom = linearSystem.getObjectVariableValue(widgetContainer.mBottom);
            this.baseline = linearSystem.getObjectVariableValue(widgetContainer.mBaseline);
            this.orientation = orientation;
        }
    }
}
