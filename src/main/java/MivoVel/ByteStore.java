package MivoVel;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps an Engine. Each checked StreamException becomes an unchecked WrappedException, and engine
 * messages and progress go to an optional listener.
 */
public class ByteStore implements ByteStoreEvents {

	private Engine engine = null;
	private Listener listener = null;

	/**
	 * Constructs an object without a listener.
	 */
	public ByteStore() {
		this(null);
	}

	/**
	 * Constructs an object using the specified <code>Listener</code>.
	 * 
	 * @param listener Receives the forwarded messages and progress events.
	 */
	public ByteStore(Listener listener) {
		this(listener, null);
	}

	/**
	 * Constructs an object using the specified <code>Listener</code> and sender object.
	 * 
	 * @param listener Receives the forwarded messages and progress events.
	 * @param sender Object handed to the engine as sender; this object is used when null.
	 */
	public ByteStore(Listener listener, Object sender) {
		this.listener = listener;
		try {
			// The engine sends its events back to this object. The sender it receives is this
			// object unless another one is given.
			engine = new Engine(this, sender == null ? this : sender);
			// The initializing flag stays set while defaults are applied: empty arrays and
			// strings, and all flags false.
			engine.initializing = true;
			engine.setMode(false);
			engine.setData(new byte[0]);
			engine.setRaw(new byte[0]);
			engine.setName("");
			engine.setHeader(new byte[0]);
			engine.setTag(new byte[0]);
			engine.setFooter(new byte[0]);
			engine.setComment("");
			engine.setLabel("");
			engine.setActive(false);
			engine.setVisible(false);
			// Exceptions raised while applying defaults are dropped, so construction goes on with
			// whatever was set.
			engine.setStrict(false);
		} catch (StreamException ex) {
		}
		// The flag is cleared even when a default setter threw, because the catch is empty.
		engine.initializing = false;
	}

	/**
	 * Assigns the <code>Listener</code> that receives forwarded messages and progress events.
	 * 
	 * @param value The new listener.
	 */
	public void setListener(Listener value) {
		// The listener can be replaced at any time. Null stops forwarding.
		listener = value;
	}

	/**
	 * @return The data bytes held by the engine.
	 */
	public byte[] getData() {
		return engine.getData();
	}

	/**
	 * Sets a copy of the given array as the data bytes.
	 * 
	 * @param value The new data bytes, or null.
	 */
	public void setData(byte[] value) {
		try {
			// The array is cloned so the caller's later writes to it do not change the stored
			// data. Null passes through as null. Raw, header, tag and footer follow the same rule.
			engine.setData(value == null ? null : (byte[]) value.clone());
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Sets a range of the given array as the data bytes.
	 * 
	 * @param bytes The array containing the range.
	 * @param offset The zero-based start position of the range.
	 * @param length The length of the range.
	 */
	public void setDataRange(byte[] bytes, int offset, int length) {
		try {
			// Only the part of bytes starting at offset with the given length is handed to the
			// engine.
			engine.setData(ByteUtil.copyRange(bytes, offset, length));
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Sets the data bytes from text, converted with the engine's charset.
	 * 
	 * @param value The text to convert.
	 */
	public void setDataText(String value) {
		try {
			// The text is converted with the charset the engine reports at the time of this call.
			engine.setData(ByteUtil.toBytes(value, engine.getCharset()));
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * @return The raw bytes held by the engine.
	 */
	public byte[] getRaw() {
		return engine.getRaw();
	}

	/**
	 * @param value The new raw bytes, copied before being stored, or null.
	 */
	public void setRaw(byte[] value) {
		try {
			engine.setRaw(value == null ? null : (byte[]) value.clone());
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Sets a range of the given array as the raw bytes.
	 * 
	 * @param bytes The array containing the range.
	 * @param offset The zero-based start position of the range.
	 * @param length The length of the range.
	 */
	public void setRawRange(byte[] bytes, int offset, int length) {
		try {
			engine.setRaw(ByteUtil.copyRange(bytes, offset, length));
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Sets the raw bytes from text, converted with the engine's charset.
	 * 
	 * @param value The text to convert.
	 */
	public void setRawText(String value) {
		try {
			engine.setRaw(ByteUtil.toBytes(value, engine.getCharset()));
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * @return The name held by the engine.
	 */
	public String getName() {
		return engine.getName();
	}

	/**
	 * @param value The new name.
	 */
	public void setName(String value) {
		try {
			engine.setName(value);
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * @return The header bytes held by the engine.
	 */
	public byte[] getHeader() {
		return engine.getHeader();
	}

	/**
	 * @param value The new header bytes, copied before being stored, or null.
	 */
	public void setHeader(byte[] value) {
		try {
			engine.setHeader(value == null ? null : (byte[]) value.clone());
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Sets a range of the given array as the header bytes.
	 * 
	 * @param bytes The array containing the range.
	 * @param offset The zero-based start position of the range.
	 * @param length The length of the range.
	 */
	public void setHeaderRange(byte[] bytes, int offset, int length) {
		try {
			engine.setHeader(ByteUtil.copyRange(bytes, offset, length));
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Sets the header bytes from text, converted with the engine's charset.
	 * 
	 * @param value The text to convert.
	 */
	public void setHeaderText(String value) {
		try {
			engine.setHeader(ByteUtil.toBytes(value, engine.getCharset()));
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * @return The tag bytes held by the engine.
	 */
	public byte[] getTag() {
		return engine.getTag();
	}

	/**
	 * @param value The new tag bytes, copied before being stored, or null.
	 */
	public void setTag(byte[] value) {
		try {
			engine.setTag(value == null ? null : (byte[]) value.clone());
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Sets a range of the given array as the tag bytes.
	 * 
	 * @param bytes The array containing the range.
	 * @param offset The zero-based start position of the range.
	 * @param length The length of the range.
	 */
	public void setTagRange(byte[] bytes, int offset, int length) {
		try {
			engine.setTag(ByteUtil.copyRange(bytes, offset, length));
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Sets the tag bytes from text, converted with the engine's charset.
	 * 
	 * @param value The text to convert.
	 */
	public void setTagText(String value) {
		try {
			engine.setTag(ByteUtil.toBytes(value, engine.getCharset()));
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * @return The footer bytes held by the engine.
	 */
	public byte[] getFooter() {
		return engine.getFooter();
	}

	/**
	 * @param value The new footer bytes, copied before being stored, or null.
	 */
	public void setFooter(byte[] value) {
		try {
			engine.setFooter(value == null ? null : (byte[]) value.clone());
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Sets a range of the given array as the footer bytes.
	 * 
	 * @param bytes The array containing the range.
	 * @param offset The zero-based start position of the range.
	 * @param length The length of the range.
	 */
	public void setFooterRange(byte[] bytes, int offset, int length) {
		try {
			engine.setFooter(ByteUtil.copyRange(bytes, offset, length));
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Sets the footer bytes from text, converted with the engine's charset.
	 * 
	 * @param value The text to convert.
	 */
	public void setFooterText(String value) {
		try {
			engine.setFooter(ByteUtil.toBytes(value, engine.getCharset()));
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * @return The comment held by the engine.
	 */
	public String getComment() {
		return engine.getComment();
	}

	/**
	 * @param value The new comment.
	 */
	public void setComment(String value) {
		try {
			engine.setComment(value);
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * @return The label held by the engine.
	 */
	public String getLabel() {
		return engine.getLabel();
	}

	/**
	 * @param value The new label.
	 */
	public void setLabel(String value) {
		try {
			engine.setLabel(value);
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * @return The payload bytes held by the engine.
	 */
	public byte[] getPayload() {
		return engine.getPayload();
	}

	public boolean isEnabled() {
		return engine.isEnabled();
	}

	public void setActive(boolean value) {
		try {
			engine.setActive(value);
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	public boolean isReady() {
		return engine.isReady();
	}

	public void setVisible(boolean value) {
		try {
			engine.setVisible(value);
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	public boolean isClosed() {
		return engine.isClosed();
	}

	public void setStrict(boolean value) {
		try {
			engine.setStrict(value);
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	public String process(String resourceIds) {
		try {
			return engine.process(resourceIds);
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	public void reset() {
		try {
			engine.reset();
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * The complete flag goes straight to the engine. Its result is returned as given.
	 */
	public byte[] transformData(byte[] input, boolean complete) {
		try {
			return engine.transformData(input, complete);
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	public void finish() {
		try {
			engine.finish();
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * This mirrors transformData with the same complete flag.
	 */
	public byte[] reverseTransformData(byte[] input, boolean complete) {
		try {
			return engine.reverseTransformData(input, complete);
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	public void flush() {
		try {
			engine.flush();
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * @param inputStream The stream handed to the engine for reading.
	 */
	public void readFrom(InputStream inputStream) {
		try {
			engine.readFrom(inputStream);
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * @param outputStream The stream handed to the engine for writing.
	 */
	public void writeTo(OutputStream outputStream) {
		try {
			engine.writeTo(outputStream);
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Disposes the engine, if one was created.
	 */
	public void dispose() {
		// Engine failures during disposal are rethrown wrapped, like the other calls.
		try {
			if (engine != null)
				engine.dispose();
		} catch (StreamException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Forwards a message to the listener, if one is set.
	 * 
	 * @param code The message code.
	 * @param message The message text.
	 */
	@Override
	public void onMessage(int code, String message) {
		// Without a listener, messages are dropped without notice. This is the case after the
		// no-argument constructor.
		if (listener != null)
			listener.onMessage(code, message);
	}

	/**
	 * Forwards a progress event to the listener, if one is set.
	 * 
	 * @param total The total amount.
	 * @param percent The current progress value.
	 */
	@Override
	public void onProgress(long total, int percent) {
		// Progress events are dropped the same way when no listener is set.
		if (listener != null)
			listener.onProgress(total, percent);
	}
}
