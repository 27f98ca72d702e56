/*
 * Serves bytes to callers from a ByteWindow and refills that window from a source stream, reading
 * up to one chunk at a time. Each array read loops between draining the window and pulling more
 * source bytes. It stops when it has data, when the window is finished, or when the source ends in
 * tolerant mode. An optional Crc32Checksum is fed every byte handed to the caller and compared at
 * close. The position counter totals source bytes taken, both by refills and by the protected
 * header and footer helpers that read the source directly. Close also calls an empty finish hook
 * once the window is finished.
 */
package MivoVel;

import java.io.IOException;
import java.io.InputStream;

public class DecodingInputStream extends InputStream implements PositionAware {
      protected boolean closed;
      /**
       * Holds source bytes between a refill and the reads that drain them; the two longer
       * constructors take it from the caller instead of creating one.
       */
      protected ByteWindow window;
      /**
       * Scratch array for each source read; its length caps one refill, 4096 bytes with the
       * one-argument constructor.
       */
      protected byte[] chunk;
      /**
       * Count from the last source read in fillBuffer, -1 once the source has ended.
       */
      protected int bytesRead;
      /**
       * Counts source bytes consumed by refills and by the header and footer helpers, not bytes
       * returned to the caller.
       */
      protected long position = 0L;
      protected Checksum checksum = null;
      /**
       * Zero switches the close-time comparison off even while a checksum is being computed.
       */
      int expectedChecksum = 0;
      /**
       * Reused by read() so single-byte reads do not allocate.
       */
      private byte[] singleByte = new byte[1];
      /**
       * False by default, so close leaves the source stream open.
       */
      protected boolean closeUnderlying = false;
      protected InputStream source;
      private boolean returnEmptyOnZero = false;
      private boolean eofTolerant = false;

      public void setCloseUnderlying(boolean closeUnderlying) {
         this.closeUnderlying = closeUnderlying;
      }

      public DecodingInputStream(InputStream source) {
         this.source = source;
         this.window = new ByteWindow();
         this.bytesRead = 0;
         this.chunk = new byte[4096];
         this.closed = false;
      }

      public DecodingInputStream(InputStream source, ByteWindow buffer, int chunkSize) {
         this.source = source;
         this.window = buffer;
         this.bytesRead = 0;
         this.chunk = new byte[chunkSize];
         this.expectedChecksum = 0;
         this.closed = false;
      }

      public DecodingInputStream(InputStream source, ByteWindow buffer, int chunkSize, int expectedChecksum, boolean readSum) {
         this.source = source;
         this.window = buffer;
         this.bytesRead = 0;
         this.chunk = new byte[chunkSize];
         // A checksum is created only when readSum is true; otherwise expectedChecksum is ignored
         // and stays 0, so close does no comparison.
         if (readSum) {
            this.checksum = new Crc32Checksum();
            this.expectedChecksum = expectedChecksum;
         }

         this.closed = false;
      }

      public boolean isClosed() {
         return this.closed;
      }

      @Override
      public int available() throws IOException {
         if (this.closed) {
            throw new IOException("Input stream was already closed.");
         } else {
            // Returns 1 as a hint while the window is not finished, even if nothing is buffered
            // yet, so a following read may still block on the source.
            return this.window.isFinished() ? 0 : 1;
         }
      }

      @Override
      public void close() throws IOException {
         if (!this.closed) {
            // The sum covers only bytes read so far, so closing early compares a partial sum. On a
            // mismatch the exception leaves closed false and the source open, and another close
            // throws again.
            if (this.expectedChecksum != 0 && this.checksum != null && this.expectedChecksum != this.checksum.getValue()) {
               throw new StreamException(127, "The CRC checksum is incorrect.");
            } else {
               if (this.window.isFinished()) {
                  this.finish();
               }

               if (this.closeUnderlying) {
                  this.source.close();
               }

               this.closed = true;
            }
         }
      }

      public void setEofTolerant(boolean eofTolerant) {
         this.eofTolerant = eofTolerant;
      }

      protected int fillBuffer() throws IOException {
         this.bytesRead = this.source.read(this.chunk, 0, this.chunk.length);
         if (this.bytesRead > 0) {
            this.position += (long)this.bytesRead;
         }
         // In tolerant mode the end of the source returns -1 without marking the window's end of
         // input, so a cut-short stream ends instead of failing.
         if (this.eofTolerant && this.bytesRead <= 0) {
            return this.bytesRead;
         } else {
            // Outside tolerant mode -1 marks the window's end of input, and a zero-byte read
            // appends nothing.
            if (this.bytesRead < 0) {
               this.window.setEndOfInput();
            } else if (this.bytesRead > -1) {
               this.window.append(this.chunk, 0, this.bytesRead);
            }

            return this.bytesRead;
         }
      }

      @Override
      public int read() throws IOException {
         // Masks to 0..255 so a 0xFF byte is not confused with -1; a 0 from the array read,
         // possible with returnEmptyOnZero, also comes back as -1.
         return this.read(this.singleByte, 0, 1) > 0 ? this.singleByte[0] & 255 : -1;
      }

      @Override
      public int read(byte[] b, int offset, int length) throws IOException {
         if (this.closed) {
            throw new IOException("Input stream was already closed.");
         } else if (offset >= 0 && offset + length <= b.length) {
            // Each pass takes what the window holds; asked for no bytes, it returns 0. If that is
            // nothing, it stops at the end of data. If the window gives nothing yet wants no input,
            // it fails with 199. Otherwise it refills from the source and tries again.
            while(true) {
               int gotBytes = this.window.read(b, offset, length);
               // Updated before any return, so every byte handed to the caller, and only those,
               // enters the sum.
               if (this.checksum != null) {
                  this.checksum.update(b, offset, gotBytes);
               }

               if (gotBytes > 0 || length == 0) {
                  return gotBytes;
               }

               if (this.window.isFinished()) {
                  return -1;
               }

               if (!this.window.needsInput()) {
                  throw new StreamException(199, "Internal error.");
               }

               try {
                  int bytesRead = this.fillBuffer();
                  // A zero-byte refill normally loops again; with returnEmptyOnZero it returns 0
                  // to the caller instead. In tolerant mode the source's end ends the data.
                  if (bytesRead < 0 && this.eofTolerant) {
                     return -1;
                  }

                  if (bytesRead != 0 || !this.returnEmptyOnZero) {
                     continue;
                  }

                  return 0;
               } catch (StreamException e) {
                  if (gotBytes > 0) {
                     return gotBytes;
                  }

                  throw e;
               }
            }
         } else {
            throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
         }
      }

      @Override
      public long skip(long toSkip) throws IOException {
         // Skipped bytes pass through read, so they also enter the checksum. For 2500 it reads
         // 1000, 1000, then 500 and returns 2500; if data ends after 1800 the read gives -1 and
         // the result is 1800. A request of 0 makes a zero-length read that returns 0, so 0 is
         // returned.
         byte[] buffer = new byte[1000];
         long orgToSkip = toSkip;

         int readBytes;
         while ((readBytes = this.read(buffer, 0, toSkip > 1000L ? 1000 : (int)toSkip)) > 0) {
            toSkip -= (long)readBytes;
            if (toSkip == 0L) {
               return orgToSkip;
            }
         }

         return orgToSkip - toSkip;
      }

      @Override
      public long getPosition() {
         return this.position;
      }

      public void setReturnEmptyOnZero(boolean returnEmptyOnZero) {
         this.returnEmptyOnZero = returnEmptyOnZero;
      }

      protected int readHeaderInt() throws IOException {
         byte[] buffer = new byte[4];

         for(int i = 0; i < 4; ++i) {
            // Reads the source directly, not the window, so bytes a refill already moved into the
            // window are not seen here.
            int b = this.source.read();
            ++this.position;
            if (b == -1) {
               throw new IOException("Could not read from underlying input stream.");
            }

            buffer[i] = (byte)b;
         }

         // Bytes 0x34 0x12 0x00 0x00 give 0x1234, which is 4660.
         return this.decodeLittleEndian(buffer, 0, 4);
      }

      protected int decodeLittleEndian(byte[] data, int offset, int length) throws IOException {
         int byteNumber = 0;

         // Walks from the last byte to the first, shifting the sum left 8 bits each step, so
         // data[offset] ends as the low byte. With four bytes a last byte of 0x80 or more gives a
         // negative int; with more than four the bytes taken first are shifted out.
         for(int i = length - 1; i >= 0; --i) {
            int b = data[offset + i] & 255;
            byteNumber = (byteNumber << 8) + b;
         }

         return byteNumber;
      }

      /**
       * Empty hook that close calls when the window is finished; an overriding method can add
       * end-of-stream work there.
       */
      protected void finish() throws IOException {
      }

      protected void skipHeader() throws IOException {
         // The byte's value is discarded; only its presence is checked.
         int type = this.source.read();
         if (type == -1) {
            throw new StreamException(102, "The header is invalid.");
         } else {
            ++this.position;
         }
      }

      protected byte[] readFooter(int size) throws StreamException {
         int bytesRead = 0;
         byte[] footer = new byte[size];
         // take what is still buffered, then read the rest from the source
         byte[] inWindow = this.window.takeRemaining(size);
         // The copy targets a size-length array, so takeRemaining has to return at most size
         // bytes.
         System.arraycopy(inWindow, 0, footer, 0, inWindow.length);
         if (inWindow.length < size) {
            try {
               // Window bytes are not added to position again, since refills counted them when
               // they came from the source; each byte read here is counted.
               for(bytesRead = inWindow.length; bytesRead < size; ++bytesRead) {
                  int b = this.source.read();
                  ++this.position;
                  if (b == -1) {
                     throw new StreamException(127, "The footer is truncated or absent.");
                  }

                  footer[bytesRead] = (byte)b;
               }
            } catch (IOException e) {
               // An IOException from the source is reported with the same code and text as a short
               // footer.
               throw new StreamException(127, "The footer is truncated or absent.");
            }
         }

         return footer;
      }
   }
