/*
 * Writes a member file of ten rows through BinaryFilesExample and reads it through a memory-mapped
 * list and a channel-backed list, both built with 4 as the last argument. It then reads head rows
 * written in parts through a multi-part memory-mapped reader. Keys from key() set only a member
 * record number, so searches find rows by that number alone.
 */
package com.cyrelor.hub.engine.bin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cyrelor.examples.BinaryFilesExample;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rows written to files read back by index and by binary search across chunks and parts. */
class BinaryFileListTest {

    private static BxmMemBinaryRow key(long memRecno) {
        BxmMemBinaryRow k = new BxmMemBinaryRow();
        k.setMemRecno(memRecno);
        return k;
    }

    @Test
    void rowsReadBackByIndexAndSearch(@TempDir File dir) throws Exception {
        File memFile = BinaryFilesExample.writeMemFile(dir, 10);
        MemoryMappedBinaryFileList<BxmMemBinaryRow> mapped =
            new MemoryMappedBinaryFileList<BxmMemBinaryRow>(memFile, new BxmMemBinaryRowFactory(), 4);
        assertEquals(10, mapped.size());
        // Row i holds memRecno 10*(i+1) and entRecno i+1, so index 3 gives 40, and the row with
        // memRecno 90 sits at index 8 with entRecno 9.
        assertEquals(40, mapped.get(3).getMemRecno());
        assertEquals(9, mapped.binarySearch(key(90)).getEntRecno());
        assertEquals(8, mapped.binarySearchIndexOf(key(90)));
        // 95 falls between two rows and 500 lies past the last, so both searches return null
        // rather than a neighbouring row.
        assertNull(mapped.binarySearch(key(95)));
        assertNull(mapped.binarySearch(key(500)));

        ChannelBinaryFileList<BxmMemBinaryRow> channel =
            new ChannelBinaryFileList<BxmMemBinaryRow>(memFile, new BxmMemBinaryRowFactory(), 4);
        // Index 9 is the last of the ten rows, memRecno 100; index 1 has entRecno 2.
        assertEquals(100, channel.get(9).getMemRecno());
        assertEquals(2, channel.get(1).getEntRecno());
        channel.close();
        // After close, get returns null instead of throwing.
        assertNull(channel.get(1));

        MultiPartMemoryMappedBinaryFile<BxmHeadBinaryRow> multi = new MultiPartMemoryMappedBinaryFile<BxmHeadBinaryRow>(
            BinaryFilesExample.writeHeadParts(dir, 9, 3), new BxmHeadBinaryRowFactory());
        BxmHeadBinaryRow k = new BxmHeadBinaryRow();
        k.setMemRecno(8);
        assertEquals(9, multi.size());
        // Searching the parts for memRecno 8 yields the row that writeHeadParts gave entRecno 108
        // and maxScore 24.
        assertEquals(108, multi.binarySearch(k).getEntRecno());
        assertEquals(24, multi.binarySearch(k).getMaxScore());
    }
}
