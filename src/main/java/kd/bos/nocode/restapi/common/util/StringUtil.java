/*
 * Static string helpers: an emptiness test and escaping of characters that form markup.
 */
package kd.bos.nocode.restapi.common.util;

/**
 * 字符串工具
 */
public class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		// Only null and length zero count as empty; "  " does not.
		return s == null || s.length() == 0;
	}

	/**
	 * 转义参数中可构成脚本的字符：&lt; &gt; " '
	 */
	public static String cleanXSSParam(String value) {
		if (value == null) {
			return null;
		}
		// None of the inserted entities contain <, >, " or ', so the chained replacements cannot
		// rewrite each other's output; for example a<b becomes a&lt;b.
		return value.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
