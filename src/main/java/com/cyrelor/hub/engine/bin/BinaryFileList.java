/*
 * Presents a binary file of fixed-size rows as a random-access List, with the row count equal to
 * the file length divided by the factory's row size. The constructor opens the file, computes that
 * count, calls the subclass's init hook, and then splits the rows into consecutive chunks built by
 * newChunkList. get maps a list index to its chunk and to the position inside that chunk, and
 * leaves the actual reading to the subclass's ChunkList. Subclasses supply the default chunk size,
 * init and the chunk implementation, and can observe where each chunk ends through
 * applyChunkLimit.
 */
package com.cyrelor.hub.engine.bin;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BinaryFileList<E extends BinaryRow<E>> extends AbstractList<E>
    implements RandomAccess {
   public static final String copyright =
        "Licensed Materials -- Property of Northwind Software\n" +
        "(c) Copyright Northwind Software 2013, 2014\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
          "GSA ADP Schedule Contract with Northwind Software.";

   private static final Log log = LogFactory.getLog(BinaryFileList.class);

   private File m_file = null;
   private FileInputStream m_fileIn = null;
   private FileChannel m_fileChannel = null;
   private long m_fileSize = 0;

   private int m_size = 0;

   private BinaryRowFactory<E> m_factory = null;

   private int m_chunkSize = 0;

   private List<ChunkList> m_chunkLists = new ArrayList<ChunkList>();

   public BinaryFileList( File file
                        , BinaryRowFactory<E> factory
                        , int chunkSize
                        , Object config )
      throws BinaryFileException
   {
      m_factory = factory;

      // A zero or negative chunk size falls back to the subclass default.
      if (chunkSize > 0) {
         m_chunkSize = chunkSize;
      } else {
         m_chunkSize = getDefaultChunkSize();
      }

      try {
         m_file = file;
         m_fileIn = new FileInputStream(m_file);
         m_fileChannel = m_fileIn.getChannel();
         m_fileSize = m_fileChannel.size();
      } catch (Exception e) {
         log.error(e.getMessage(), e);
         throw new BinaryFileException("Unable to load binary file [".concat(file.getName()).concat("]"), e);
      }

      // A List cannot be indexed past Integer.MAX_VALUE, so files holding more rows than that are
      // rejected. Bytes after the last full row are dropped by the integer division.
      if ( (m_fileSize/m_factory.getRowSize()) > java.lang.Integer.MAX_VALUE ) {
         throw new BinaryFileException("Binary file [".concat(file.getName())
                                                      .concat("] size [").concat(java.lang.Long.toString(m_fileSize))
                                                      .concat("] must be less that ")
                                                      .concat(java.lang.Long.toString((long)java.lang.Integer.MAX_VALUE*m_factory.getRowSize())));
      }

      m_size = (int)(m_fileSize/m_factory.getRowSize());

      log.debug("file ["+file.getName()+"]"
              + " fileSize ["+m_fileSize+"]"
              + " size ["+m_size+"]");

      // init runs after the file, size and chunk size are set but before any chunk exists.
      // Subclasses can use those getters inside init, but getChunkLists is still empty at that
      // point.
      init(config);

      if (m_size > 0) {
         // Multiplying by 1.0 makes the division floating point, so ceil rounds up. For example,
         // 10 rows with chunk size 4 give ceil(2.5) = 3 chunks.
         int numchunks = (int)Math.ceil(m_size/(m_chunkSize*1.0));

         for (int i = 0; i < numchunks; i++) {
            int size = 0;
            // Last row index of chunk i, clamped to the final row. With 10 rows and chunk size 4,
            // chunks 0 and 1 get size 4, while chunk 2 gets index 11 clamped to 9 and size 9 - 8 +
            // 1 = 2.
            int index = (i+1)*m_chunkSize-1;

            if (index > (m_size-1)) {
               index = m_size-1;
            }

            size = index - i*m_chunkSize + 1;

            // The second argument is the chunk number i, not a byte position, and ChunkList keeps
            // it as its offset.
            ChunkList chunkList = newChunkList(size, i);

            m_chunkLists.add(chunkList);

            applyChunkLimit(index);
         }
      }
   }

   protected abstract int getDefaultChunkSize();

   protected abstract void init(Object config)
      throws BinaryFileException;

   protected abstract ChunkList newChunkList(int size, int offset);

   // Hook for subclasses, called with the last row index of each newly created chunk.
   protected void applyChunkLimit(int index) {
   }

   @Override
   public E get(int index) {
      E binRow = null;

      // An out-of-range index returns null instead of throwing.
      if (index < size() && index >= 0) {
         // Every chunk except the last holds exactly m_chunkSize rows, so plain division finds the
         // chunk. Index 9 with chunk size 4 goes to chunk 2, local index 1.
         int offset = index / m_chunkSize;

         ChunkList chunkList = m_chunkLists.get(offset);

         binRow = chunkList.get(index - (offset * m_chunkSize));
      }

      return binRow;
   }

   @Override
   public int size() {
      return m_size;
   }

   /**
    * Throws unless a subclass overrides it.
    */
   public E binarySearch(E target) {
      throw new UnsupportedOperationException();
   }

   public int binarySearchIndexOf(E target) {
      throw new UnsupportedOperationException();
   }

   /**
    * After close, size() returns 0 and get returns null for every index.
    */
   public void close() {
      m_size = 0;
      m_chunkLists.clear();
   }

   public File getFile() {
      return m_file;
   }

   protected FileInputStream getFileIn() {
      return m_fileIn;
   }

   protected FileChannel getFileChannel() {
      return m_fileChannel;
   }

   protected long getFileSize() {
      return m_fileSize;
   }

   protected int getSize() {
      return m_size;
   }

   protected BinaryRowFactory<E> getFactory() {
      return m_factory;
   }

   protected int getChunkSize() {
      return m_chunkSize;
   }

   protected List<ChunkList> getChunkLists() {
      return m_chunkLists;
   }

   /**
    * Base for the per-chunk lists. Subclasses implement get, which receives a local index from 0
    * to size()-1.
    */
   protected abstract class ChunkList extends AbstractList<E>
       implements RandomAccess {

      private int m_chunkListSize = 0;
      private int m_offset = 0;

      public ChunkList(int size, int offset) {
         m_chunkListSize = size;
         m_offset = offset;
      }

      @Override
      public int size() {
         return m_chunkListSize;
      }

      protected int getOffset() {
         return m_offset;
      }

   }

}
