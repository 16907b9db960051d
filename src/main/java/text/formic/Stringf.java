/*
 * Static wrapper passing printf-style formatting straight to String.format.
 */
package text.formic;

public final class Stringf {

	private Stringf() {}
	
	public static String format(String fmtstr, Object... args) {
		// Bad patterns or missing arguments throw IllegalFormatException here.
		return String.format(fmtstr, args);
	}

}
