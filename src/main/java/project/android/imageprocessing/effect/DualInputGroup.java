/*
 * Wires two bitmap inputs into one DualInputFilter at locations 0 and 1 and sends the filter's
 * output to the group. It registers the inputs as initial filters and the filter as terminal, and
 * the class exposes only its constructor.
 */
package project.android.imageprocessing.effect;

import project.android.imageprocessing.b.FilterGroup;

public class DualInputGroup extends FilterGroup {
    private BitmapInput firstInput = new BitmapInput();
    private BitmapInput secondInput = new BitmapInput();
    private DualInputFilter filter = new DualInputFilter();

    public DualInputGroup(){
        super();
        firstInput.addTarget(filter);
        secondInput.addTarget(filter);
        filter.registerFilterLocation(firstInput, 0);
        filter.registerFilterLocation(secondInput, 1);
        filter.addTarget(this);
        registerInitialFilter(firstInput);
        registerInitialFilter(secondInput);
        registerTerminalFilter(filter);
        filter.setNeedsUpdate(true);
    }


}
