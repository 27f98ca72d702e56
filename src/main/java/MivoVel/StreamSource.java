/*
 * Exposes an InputStream as a SeekableSource that counts the bytes consumed since a mark set at
 * construction. Seeks reset to that mark and skip forward to an absolute target, so they work only
 * when the stream supports marking. Reads and skips advance the tracked position. Writes, flush
 * and unskip have empty bodies.
 */
package MivoVel;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StreamSource implements SeekableSource
{
	protected InputStream stream;
	/**
	 * Byte offset from the mark, advanced by reads and skips and set directly by seek.
	 */
	protected long position = 0;
	/**
	 * Read-ahead limit passed to InputStream.mark; constructors without one use Integer.MAX_VALUE,
	 * so the mark stays valid however far the stream is read, at the cost of buffering.
	 */
	protected int markLimit;

	public StreamSource(String filePath) throws FileNotFoundException
	{
		// BufferedInputStream supplies the mark support that FileInputStream lacks.
		this.setStream(new BufferedInputStream(new FileInputStream(filePath)),
					   Integer.MAX_VALUE);
	}


	public StreamSource(String filePath, int markLimit) throws FileNotFoundException
	{
		this.setStream(new BufferedInputStream(new FileInputStream(filePath)),
					   markLimit);
	}


	public StreamSource(InputStream stream)
	{
		this.setStream(stream, Integer.MAX_VALUE);
	}



	public StreamSource(InputStream stream, int markLimit)
	{
		this.setStream(stream, markLimit);
	}


	private void setStream(InputStream stream, int markLimit)
	{
		this.stream = stream;
		this.markLimit = markLimit;
		// Marking here pins every later reset to where the stream stood when this source was
		// built.
		this.markStream();
	}

	private void markStream()
	{
		// Streams without mark support are left unmarked, and seek then throws instead of
		// resetting.
		if (this.isMarkSupported())
		{
			this.stream.mark(this.markLimit);
		}
	}


	@Override
	public boolean isMarkSupported()
	{
		return this.stream.markSupported();
	}


	@Override
	public boolean isSeekable()
	{
		return true;
	}


	@Override
	public boolean isTextual()
	{
		return false;
	}


	@Override
	public boolean hasPosition()
	{
		return true;
	}


	@Override
	public boolean isCompressed()
	{
		return false;
	}


	@Override
	public void seek(long offset, SeekOrigin origin) throws IOException
	{
		if (this.isMarkSupported())
		{
			// Seeking restarts from the mark and skips forward, so each case turns its target into
			// an absolute position before skipping; e.g. at position 10, CURRENT with offset 5
			// resets and skips 15 bytes.
			this.stream.reset();
			switch (origin)
			{
				case CURRENT :
					this.position += offset;
					this.stream.skipNBytes(this.position);
					break;
				case BEGIN :
					this.position = offset;
					this.stream.skipNBytes(offset);
					break;
				case END :
					// available() is read after the reset, so it is measured from the mark.
					this.position = this.available() - offset;
					this.stream.skipNBytes(this.position);
					break;
				default :
			}
		}
		else
		{
			throw new IOException("Seek/reset is not supported.");
		}
	}


	@Override
	public int read(byte[] buffer) throws IOException
	{
		int result = this.stream.read(buffer);
		// End of stream (-1) leaves position unchanged.
		this.position += (result == -1) ? 0 : result;
		return result;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		int result = this.stream.read(buffer, offset, length);
		this.position += (result == -1) ? 0 : result;
		return result;
	}


	@Override
	public void write(byte[] buffer) throws IOException
	{
     // nothing to do here
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException
	{
     // nothing to do here
	}


	@Override
	public void skip(long length) throws IOException
	{
		this.position += length;
		this.stream.skipNBytes(length);
	}


	@Override
	public void unskip(long length)
	{
     // nothing to do here
	}


	@Override
	public void seekTo(int seekPoint) throws IOException
	{
		// Forward targets skip only the gap; e.g. position 10 to seekPoint 25 skips 15 bytes.
		if (seekPoint > this.position)
		{
			this.skip(seekPoint - this.position);
		}
		else
		{
			this.unskip(this.position - seekPoint);
		}
	}


	@Override
	public void rewind() throws IOException
	{
		// Returns to the mark; position goes back to the start.
		this.stream.reset();
		this.position = 0;
	}


	@Override
	public void close() throws IOException
	{
		this.stream.close();
	}


	@Override
	public void flush() throws IOException
	{
     // nothing to do here
	}


	@Override
	public long available() throws IOException
	{
		return this.stream.available();
	}

}
