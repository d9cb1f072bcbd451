/**
 * Exception class representing errors at the script level.
 */
public final class ScriptException extends RuntimeException {
	/**
	 * Construct a script exception with a formatted message.
	 * 
	 * @param msg
	 *            message describing the exception
	 * @param line
	 *            code line where the exception was thrown or 0 if unknown
	 * @param character
	 *            code line character where the exception was thrown or 0 if
	 *            unknown
	 * @param cause
	 *            not kept
	 */
	public ScriptException(String msg, int line, int character, Throwable cause) {
		// The cause is dropped; only the formatted message reaches the superclass. ("x", 12, 5)
		// gives "x [12:5]", ("x", 12, 0) gives "x [line 12]", and line and character both 0 leave
		// msg unchanged.
		super(ScriptException.formatMessage(msg, line, character));
	}

	/**
	 * Construct a script exception with a formatted message
	 * 
	 * @param msg
	 *            message describing the exception
	 */
	public ScriptException(String msg, int line, int character) {
		this(msg, line, character, null);
	}

	/**
	 * Construct a script exception with a formatted message where the line
	 * number comes from a <code>GameObject</code>
	 * 
	 * @param msg
	 *            message describing the exception
	 */
	public ScriptException(String msg, GameObject o) {
		// The line comes from o, which must not be null; character 0 gives the "[line N]" form.
		this(msg, o.line, 0, null);
	}

	/**
	 * Construct a script exception with a formatted message with unknown line
	 * number
	 * 
	 * @param msg
	 *            message describing the exception
	 */
	public ScriptException(String msg) {
		this(msg, 0, 0);
	}

	/**
	 * Construct a script exception with an empty message
	 */
	public ScriptException() {
		// With line and character both 0, the message stays the empty string.
		this("", 0, 0);
	}

	/**
	 * Formats the message with the optional additional info.
	 * 
	 * @param msg
	 *            base message describing the exception
	 * @param line
	 *            code line where the exception was thrown or 0 if unknown
	 * @param character
	 *            code line character where the exception was thrown or 0 if
	 *            unknown
	 * @return full message
	 */
	public static final String formatMessage(String msg, int line, int character) {
		// If we don't know the line and character don't display them
		if ((line == 0) && (character == 0))
			return msg;
		else if (character == 0)
			return msg + " [line " + line + ']';
		else
			return msg + " [" + line + ':' + character + ']';
	}
}
