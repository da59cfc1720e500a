// Stand-in for the TuSDK video SDK (a filter/beauty engine on the GPU, a device here): only the members the app calls.
package org.lasque.tusdk.core.seles;

public class SelesParameters {
    /** One adjustable argument of an effect: a value in 0..1 scaled to its maximum factor. */
    public static class FilterArg {
        private final String key;
        private float maxValueFactor = 1f;
        private float precentValue;

        public FilterArg(String key) {
            this.key = key;
        }

        public String getKey() { return key; }

        public void setMaxValueFactor(float factor) { maxValueFactor = factor; }

        public void setPrecentValue(float value) { precentValue = Math.max(0f, Math.min(1f, value)); }

        public float getValue() { return precentValue * maxValueFactor; }
    }
}
