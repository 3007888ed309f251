// Stand-in for the host platform's data set cache settings; the in-memory cache needs none.
package kd.bos.algo;

public class CacheHint {
    public static CacheHint getDefault() {
        return new CacheHint();
    }
}
