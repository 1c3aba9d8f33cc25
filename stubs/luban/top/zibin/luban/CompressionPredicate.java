// Stand-in for Luban 1.1.8 (top.zibin.luban): real JPEG compression on a worker thread; only the members this app calls.
package top.zibin.luban;

/** Returns false for a path that must be handed back as it is, without compression. */
public interface CompressionPredicate {
    boolean apply(String path);
}
