// Stand-in for the GL image-processing library's filter group (project.android.imageprocessing.b.l,
// the name the callers use): a group the preview renders through; b(filter) adds a filter to it.
package project.android.imageprocessing.b;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class l {
    private final List<Object> filters = new CopyOnWriteArrayList<>();

    public void b(Object filter) {
        filters.add(filter);
    }
}
