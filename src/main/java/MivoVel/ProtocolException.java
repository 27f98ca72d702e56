package MivoVel;

/**
 * Protocol exception carrying an error code.
 */
class ProtocolException extends StreamException {

	/**
	 * Constructor.
	 * 
	 * @param code exception ordinal.
	 * @param message exception message.
	 */
	ProtocolException(final int code, final String message) {
		// Code and message go unchanged to StreamException.
		super(code, message);
	}

	/**
	 * Constructor.
	 * 
	 * @param cause cause of the exception.
	 * @param code exception ordinal.
	 * @param message exception message.
	 */
	ProtocolException(final Throwable cause, final int code,
			final String message) {
		// The cause is passed along with the code and message, so the original failure is kept.
		super(cause, code, message);
	}

}
