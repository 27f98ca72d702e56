/*
 * Writes bytes straight to a RandomAccessFile and lets callers record named file positions, jump
 * back to one to overwrite earlier output, then return to where they were. On close the file is
 * cut off at the current position, and it is closed only when setCloseOnEnd(true) was called.
 */
package MivoVel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

class RandomAccessWriter implements MarkableOutput
{
   private RandomAccessFile file;
   private boolean closeOnEnd = false;
   /**
    * File position saved by the latest seekToMark, used by restoreMark.
    */
   long markPosition = 0;
   /**
    * Parallel to markOffsets: entry i here names the position held at entry i there.
    */
   Vector markNames = new Vector();
   Vector markOffsets = new Vector();

   @Override
   public void setCloseOnEnd(boolean closeOnEnd)
   {
      this.closeOnEnd = closeOnEnd;
   }

   public RandomAccessWriter(RandomAccessFile file)
   {
      this.file = file;
   }

   @Override
   public void write(byte[] buf, int offset, int len) throws IOException
   {
      file.write(buf, offset, len);
   }

   @Override
   public void write(int oneByte) throws IOException
   {
      file.write(oneByte);
   }

   @Override
   public void flush() throws IOException {}

   @Override
   public void close() throws IOException
   {
      try {
         //  Remove stale data if the end of the file lies before where
         //  the old version ended.
         file.setLength(file.getFilePointer());
      } finally {
         if (closeOnEnd) file.close();
      }
   }

   @Override
   public void mark(String name) throws IOException
   {
      markNames.add(name);
      markOffsets.add(new Long(file.getFilePointer()));
   }

   @Override
   public boolean seekToMark(String name) throws IOException
   {
      markPosition = file.getFilePointer();
      // Searches newest first, so a name marked twice resolves to its latest position;
      // markPosition is saved even when no mark matches.
      for (int i = markNames.size() - 1; i >= 0; --i) {
         String pos = (String)markNames.get(i);
         if (pos.equals(name)) {
            file.seek(((Long)markOffsets.get(i)).longValue());
            return true;
         }
      }
      return false;
   }

   public void truncate() throws IOException
   {
      file.setLength(file.getFilePointer());
   }

   @Override
   public void restoreMark() throws IOException
   {
      file.seek(markPosition);
   }

   @Override
   public boolean isReadOnly()
   {
      return false;
   }
}
