/*
 * Compile-time stand-in for JDK 8's internal sun.misc.Cleaner, which 003 MemoryMappedBinaryFileList
 * casts the cleaner of a mapped byte buffer to. On JDK 8 the JDK's own class is loaded first, so
 * this file only serves compilation. On JDK 9 and later the package sun.misc belongs to the module
 * jdk.unsupported and a class path copy of this class cannot be loaded.
 */
package sun.misc;

/**
 * Releases the native resource of a direct buffer.
 */
public class Cleaner {

    private Cleaner() {
    }

    /** Releases the resource (the JDK's own class does; this copy is never run). */
    public void clean() {
    }
}
