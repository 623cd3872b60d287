package cyrivan.itdivision.binusmobile.util;

/**
 * String helpers for SQL placeholders and the hidden config values.
 */
public class StringUtil {

	/**
	 * Returns n comma-separated "?" placeholders, e.g. 3 gives "?,?,?" and 0 gives "".
	 */
	public static String getArgs(int n) {
		StringBuilder args = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Commas go only between marks. Zero or negative n gives "".
			if (i > 0)
				args.append(",");
			args.append("?");
		}
		return args.toString();
	}

	public static String hexToASCII(String hex) {
		// Intentionally does not decode: the value is returned as it is.
		return hex;
	}
}
