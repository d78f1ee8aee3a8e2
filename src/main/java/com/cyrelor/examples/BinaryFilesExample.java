/*
 * Writes binary files of fixed-size rows in native byte order, then reads them back through a
 * memory-mapped list, a channel-based list and a multi-part memory-mapped file. It prints sizes,
 * positional reads and binary-search results. Rows go into the files in ascending memRecno, so the
 * searches run over sorted data. Each reader is closed through close(), which prints a failure
 * rather than rethrowing it, so the later steps still run.
 */
package com.cyrelor.examples;

import com.cyrelor.hub.engine.bin.BinaryFileList;
import com.cyrelor.hub.engine.bin.BxmHeadBinaryRow;
import com.cyrelor.hub.engine.bin.BxmHeadBinaryRowFactory;
import com.cyrelor.hub.engine.bin.BxmMemBinaryRow;
import com.cyrelor.hub.engine.bin.BxmMemBinaryRowFactory;
import com.cyrelor.hub.engine.bin.ChannelBinaryFileList;
import com.cyrelor.hub.engine.bin.MemoryMappedBinaryFileList;
import com.cyrelor.hub.engine.bin.MultiPartMemoryMappedBinaryFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;

/**
 * Example of the binary file readers (003): writes files of fixed-size rows and reads them back.
 * Usage: BinaryFilesExample [dir]
 */
public class BinaryFilesExample {

    /** Writes rows (memRecno, entRecno) of 16 bytes: memRecno 10, 20, ... and entRecno memRecno/10. */
    public static File writeMemFile(File dir, int rows) throws Exception {
        // With the 10 rows main asks for, the buffer holds 160 bytes. It is filled to capacity, so
        // its limit already covers every row and no flip is needed before write.
        ByteBuffer buf = ByteBuffer.allocate(rows * 16).order(ByteOrder.nativeOrder());
        for (int i = 1; i <= rows; i++) {
            buf.putLong(i * 10L).putLong(i);
        }
        return write(new File(dir, "bxmmem.bin"), buf);
    }

    /** Writes head rows of memRecno 1..rows into parts head.0, head.1, ... by memRecno % parts. */
    public static File[] writeHeadParts(File dir, int rows, int parts) throws Exception {
        File[] files = new File[parts];
        for (int p = 0; p < parts; p++) {
            ByteBuffer buf = ByteBuffer.allocate(rows * 48).order(ByteOrder.nativeOrder());
            for (long mem = 1; mem <= rows; mem++) {
                if (mem % parts == p) {
                    // Each row is 48 bytes, 6 + 2 + 4 × 8 + 2 × 4, matching the allocation of rows
                    // × 48.
                    buf.put(new byte[6]).putShort((short) 0).putLong(0).putLong(0).putLong(mem).putLong(100 + mem)
                        .putInt((int) mem * 3).putInt(1);
                }
            }
            // flip trims the limit to the bytes written. With 9 rows and 3 parts, each part gets 3
            // rows (part 1 holds 1, 4 and 7), so 144 of the 432 allocated bytes reach the file.
            buf.flip();
            files[p] = write(new File(dir, "head." + p), buf);
        }
        return files;
    }

    private static File write(File f, ByteBuffer buf) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        // Writes from the backing array up to the buffer's limit, not its position.
        out.write(buf.array(), 0, buf.limit());
        out.close();
        return f;
    }

    private static String mem(BxmMemBinaryRow r) {
        return r == null ? "null" : "(mem " + r.getMemRecno() + ", ent " + r.getEntRecno() + ")";
    }

    private static BxmMemBinaryRow key(long memRecno) {
        BxmMemBinaryRow k = new BxmMemBinaryRow();
        k.setMemRecno(memRecno);
        return k;
    }

    /** Closes a list or file, reporting what the close threw. */
    private static void close(String what, Object closable) {
        try {
            // Anything that is not a BinaryFileList is cast to MultiPartMemoryMappedBinaryFile;
            // catching Throwable keeps a failing close from ending main.
            if (closable instanceof BinaryFileList) {
                ((BinaryFileList<?>) closable).close();
            } else {
                ((MultiPartMemoryMappedBinaryFile<?>) closable).close();
            }
            System.out.println(what + ".close(): ok");
        } catch (Throwable t) {
            System.out.println(what + ".close() threw " + t);
        }
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/example-bin");
        dir.mkdirs();
        File memFile = writeMemFile(dir, 10);
        System.out.println("wrote " + memFile + " (" + memFile.length() + " bytes), java " + System.getProperty("java.version"));

        MemoryMappedBinaryFileList<BxmMemBinaryRow> mapped =
            new MemoryMappedBinaryFileList<BxmMemBinaryRow>(memFile, new BxmMemBinaryRowFactory(), 4);
        // Key 75 lies between the written 70 and 80, so no row holds it; mem() prints null if the
        // search returns none.
        System.out.println("memory-mapped: size " + mapped.size() + ", get(3) " + mem(mapped.get(3))
            + ", binarySearch(70) " + mem(mapped.binarySearch(key(70))) + " at " + mapped.binarySearchIndexOf(key(70))
            + ", binarySearch(75) " + mem(mapped.binarySearch(key(75))));
        close("memory-mapped", mapped);

        ChannelBinaryFileList<BxmMemBinaryRow> channel =
            new ChannelBinaryFileList<BxmMemBinaryRow>(memFile, new BxmMemBinaryRowFactory(), 4);
        // Collections.binarySearch returns the index of a match, or a negative value derived from
        // the insertion point, and needs a sorted list, which the ascending write order provides.
        System.out.println("channel: size " + channel.size() + ", get(9) " + mem(channel.get(9))
            + ", Collections.binarySearch(50) at " + Collections.binarySearch(channel, key(50)));
        close("channel", channel);

        File[] parts = writeHeadParts(dir, 9, 3);
        MultiPartMemoryMappedBinaryFile<BxmHeadBinaryRow> multi =
            new MultiPartMemoryMappedBinaryFile<BxmHeadBinaryRow>(parts, new BxmHeadBinaryRowFactory());
        BxmHeadBinaryRow k = new BxmHeadBinaryRow();
        k.setMemRecno(7);
        // Only part 1 holds memRecno 7 under the memRecno % 3 split of writeHeadParts.
        BxmHeadBinaryRow hit = multi.binarySearch(k);
        BxmHeadBinaryRow first = multi.getBinaryFileList(2).get(0);
        System.out.println("multi-part: " + parts.length + " parts, size " + multi.size() + ", binarySearch(7) mem "
            + hit.getMemRecno() + " ent " + hit.getEntRecno() + " score " + hit.getMaxScore()
            + ", part of pivot 2 get(0) mem " + first.getMemRecno());
        close("multi-part", multi);
    }
}
