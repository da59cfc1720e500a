// Stand-in for the TuSDK video SDK (a filter/beauty engine on the GPU, a device here): only the members the app calls.
package org.lasque.tusdk.core.seles.tusdk;

public class FilterWrap {
    /** The GPU filter a wrap holds. */
    public static class Filter {
        public void destroy() {
        }
    }

    private final Filter filter = new Filter();

    public Filter getFilter() { return filter; }

    public void destroy() {
    }
}
