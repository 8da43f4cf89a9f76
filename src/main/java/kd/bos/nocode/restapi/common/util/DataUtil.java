/*
 * Static helpers that coerce loosely typed values (null, numbers, booleans, dates, text) into
 * long, int, byte, String, boolean, BigDecimal, Timestamp and java.time values, and that turn
 * throwables into runtime exceptions and readable messages. Date parsing runs through t, which
 * picks a SimpleDateFormat pattern with getDateFormat and pads fractional seconds with
 * adjustDateString. localDate and localDateTime build on t in the JVM default time zone. The
 * message helpers form a chain: toString uses getCascadeMessage, which calls getMessage on each
 * cause, which relies on s to treat blank messages as missing.
 */
package kd.bos.nocode.restapi.common.util;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.HashSet;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.nocode.restapi.common.exception.RestApiException;

/**
 * 提供常见数据类型的转换工具方法
 */
public class DataUtil {

	private DataUtil() {
	}

	public static final Charset UTF_8 = StandardCharsets.UTF_8;

	/**
	 * Null gives 0, a Boolean gives 1 or 0, and a Date gives its epoch milliseconds; any other
	 * non-Number value goes through its trimmed toString to the String overload.
	 */
	public static long l(Object o) {
		if (o == null) {
			return 0L;
		} else if (o instanceof Long) {
			return (Long) o;
		} else if (o instanceof Number) {
			return ((Number) o).longValue();
		} else if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue() ? 1L : 0L;
		} else if (o instanceof Date) {
			return ((Date) o).getTime();
		}
		return l(o.toString().trim());
	}

	/**
	 * Blank text gives 0; anything else must parse as a decimal long, so "1.5" throws
	 * NumberFormatException.
	 */
	private static long l(String s) {
		if (s.length() == 0)
			return 0L;
		return Long.parseLong(s);
	}

	/**
	 * Same rules as l but without the Date case; Number values are narrowed with intValue, so a
	 * long outside int range wraps.
	 */
	public static int i(Object o) {
		if (o == null) {
			return 0;
		} else if (o instanceof Number) {
			return ((Number) o).intValue();
		} else if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue() ? 1 : 0;
		}
		return i(o.toString().trim());
	}

	private static int i(String s) {
		if (s.length() == 0)
			return 0;
		return Integer.parseInt(s);
	}

	/**
	 * Number values are narrowed with byteValue, so the Integer 200 becomes -56, while the text
	 * "200" makes Byte.parseByte throw.
	 */
	public static byte b(Object o) {
		if (o == null) {
			return 0;
		} else if (o instanceof Number) {
			return ((Number) o).byteValue();
		} else if (o instanceof Boolean) {
			return (byte) (((Boolean) o).booleanValue() ? 1 : 0);
		}
		return b(o.toString().trim());
	}

	private static byte b(String s) {
		if (s.length() == 0)
			return 0;
		return Byte.parseByte(s);
	}

	/**
	 * 将任意类型的对象强制转换为字符串
	 */
	public static String s(Object o) {
		if (o == null) {
			return null;
		} else if (o instanceof BigDecimal) {
			// toPlainString avoids exponent form, so new BigDecimal("1E+3") gives "1000" rather
			// than "1E+3".
			return ((BigDecimal) o).toPlainString();
		}
		String s = o.toString();
		if (s == null)
			return null;
		s = s.trim();
		// Whitespace-only text comes back as null, so callers see null for both missing and blank
		// values.
		return s.length() == 0 ? null : s;
	}

	/**
	 * 将字符串当作布尔值(true或false)理解并转换为布尔类型的值。<br>
	 * 空字符串将转为false<br>
	 */
	public static boolean x(Object o) {
		if (o == null) {
			return false;
		} else if (o instanceof Number) {
			// The test uses intValue, so 0.5 truncates to 0 and reads as false.
			return ((Number) o).intValue() != 0;
		}
		// Other objects, Boolean included, are matched by their trimmed text. The English words
		// compare case-insensitively except undefined, disable and enable, and the localized words
		// must equal their loaded resource text exactly.
		String s = o.toString().trim();
		if (s.length() == 0) {
			return false;
		} else if ("false".equalsIgnoreCase(s) || "0".equalsIgnoreCase(s) || "no".equalsIgnoreCase(s)
				|| "off".equalsIgnoreCase(s) || "n".equalsIgnoreCase(s) || "f".equalsIgnoreCase(s)
				|| "failed".equalsIgnoreCase(s)
				|| ResManager.loadKDString("不同意", "DataUtil_0", "bos-nocode-common", new Object[0]).equals(s)
				|| ResManager.loadKDString("拒绝", "DataUtil_1", "bos-nocode-common", new Object[0]).equals(s)
				|| ResManager.loadKDString("驳回", "DataUtil_2", "bos-nocode-common", new Object[0]).equals(s)
				|| ResManager.loadKDString("否", "DataUtil_3", "bos-nocode-common", new Object[0]).equals(s)
				|| "undefined".equals(s) || "disable".equals(s)) {
			return false;
		} else if ("true".equalsIgnoreCase(s) || "1".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)
				|| "on".equalsIgnoreCase(s) || "y".equalsIgnoreCase(s) || "t".equalsIgnoreCase(s)
				|| "ok".equalsIgnoreCase(s) || "success".equalsIgnoreCase(s)
				|| ResManager.loadKDString("同意", "DataUtil_4", "bos-nocode-common", new Object[0]).equals(s)
				|| ResManager.loadKDString("通过", "DataUtil_5", "bos-nocode-common", new Object[0]).equals(s)
				|| ResManager.loadKDString("是", "DataUtil_6", "bos-nocode-common", new Object[0]).equals(s)
				|| "enable".equals(s)) {
			return true;
		} else {
			// Text on neither list is rejected rather than defaulted to false.
			throw new RestApiException("invalid boolean string '" + s + "'.");
		}
	}

	/**
	 * Base point for Double input to t, where a Double counts days, fractions included, from this
	 * date parsed as yyyy-MM-dd in the default zone; building it through t is possible because the
	 * string path never reads ZERO.
	 */
	private static final java.util.Date ZERO = t("1899-12-30");

	/**
	 * Takes midnight at the start of the day in the JVM default zone, so the same LocalDate gives
	 * different instants on hosts set to different zones.
	 */
	public static Timestamp toTimestamp(LocalDate localDate) {
		if (localDate == null) {
			return null;
		}

		ZoneId zoneId = ZoneId.systemDefault();
		ZonedDateTime zonedDateTime = localDate.atStartOfDay(zoneId);
		Date date = Date.from(zonedDateTime.toInstant());

		return new Timestamp(date.getTime());
	}

	public static Timestamp toTimestamp(LocalDateTime localDateTime) {
		if (localDateTime == null) {
			return null;
		}

		ZoneId zoneId = ZoneId.systemDefault();
		// The value is read as wall-clock time in the default zone; Date.from keeps only
		// milliseconds.
		ZonedDateTime zonedDateTime = localDateTime.atZone(zoneId);
		Date date = Date.from(zonedDateTime.toInstant());

		return new Timestamp(date.getTime());

	}

	/**
	 * Accepts every form t accepts and returns null only for null or blank text; unparseable text
	 * throws from t.
	 */
	public static LocalDate localDate(String value) {
		if (value == null)
			return null;
		LocalDateTime ldt = localDateTime(value);
		if (ldt == null)
			return null;
		return ldt.toLocalDate();
	}

	public static LocalDateTime localDateTime(String value) {
		if (value == null)
			return null;
		java.sql.Timestamp ts = t(value);
		if (ts == null)
			return null;
		// Converts back to wall-clock time in the same default zone that SimpleDateFormat used for
		// parsing.
		Instant instant = ts.toInstant();
		ZoneId zone = ZoneId.systemDefault(); // 使用默认时区
		LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, zone);
		return localDateTime;
	}

	/**
	 * Timestamp is tested before Date because it is a Date subclass. Only Long and Double are
	 * handled among numbers, so an Integer takes the string path and is read as epoch
	 * milliseconds.
	 */
	public static java.sql.Timestamp t(Object o) {
		if (o == null) {
			return null;
		} else if (o instanceof java.sql.Timestamp) {
			return (java.sql.Timestamp) o;
		} else if (o instanceof java.util.Date) {
			java.util.Date d = (java.util.Date) o;
			return new java.sql.Timestamp(d.getTime());
		} else if (o instanceof Long) {
			return new java.sql.Timestamp(((Long) o).longValue());
		} else if (o instanceof Double) {
			// Days to milliseconds: 1.5 gives 1.5 × 86,400,000 = 129,600,000 ms after ZERO.
			double time = ((Double) o) * 24 * 60 * 60 * 1000;
			return new java.sql.Timestamp((long) time + ZERO.getTime());
		}
		String s0 = o.toString();
		if (s0 == null)
			return null;
		String s = s0.trim();
		if (s.length() == 0)
			return null;
		// Digit-only text is taken as epoch milliseconds; a sign or decimal point sends it on to
		// date parsing.
		if (isLong(s)) {
			return new java.sql.Timestamp(Long.parseLong(s));
		}
		String format = getDateFormat(s);
		// A fresh SimpleDateFormat on each call, since instances of that class are not
		// thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			s = adjustDateString(s, format);
			return new java.sql.Timestamp(sdf.parse(s).getTime());
		} catch (ParseException e) {
			throw new RestApiException(e);
		}
	}

	/**
	 * SimpleDateFormat reads SSS as a count of milliseconds, so a fraction shorter than three
	 * digits is right-padded first: "10:00:00.5" has one digit after the last dot, so it gets "00"
	 * and parses as 500 ms rather than 5 ms.
	 */
	private static String adjustDateString(String s, String format) {
		if (format.endsWith(".SSS")) // yyyy-MM-dd HH:mm:ss.SSS
		{
			int i = s.length() - s.lastIndexOf('.') - 1;
			if (i < 3) {
				s += "000".substring(i); // 补0
			}
		}
		return s;
	}

	public static String getDateFormat(String s) {
		String format = null;
		// Checks run in this order and only count a separator found after position 0. A T wins
		// first. Next, a space needs a dash or a slash. Then come slash-only, dash-only and
		// colon-only forms. A space with neither dash nor slash leaves format null and throws.
		if (s.indexOf('T') > 0) {
			if (s.indexOf('.') > 0) {
				format = "yyyy-MM-dd'T'HH:mm:ss.SSS";
			} else {
				format = "yyyy-MM-dd'T'HH:mm:ss";
			}
		} else if (s.indexOf(' ') > 0) {
			if (s.indexOf('-') > 0) {
				if (s.indexOf('.') > 0) {
					format = "yyyy-MM-dd HH:mm:ss.SSS";
				} else {
					format = "yyyy-MM-dd HH:mm:ss";
				}
			} else if (s.indexOf('/') > 0) {
				if (s.indexOf('.') > 0) {
					format = "yyyy/MM/dd HH:mm:ss.SSS";
				} else {
					format = "yyyy/MM/dd HH:mm:ss";
				}
			}
		} else if (s.indexOf('/') > 0) {
			format = "yyyy/MM/dd";
		} else if (s.indexOf('-') > 0) {
			format = "yyyy-MM-dd";
		} else if (s.indexOf(':') > 0) {
			if (s.indexOf('.') > 0) {
				format = "HH:mm:ss.SSS";
			} else {
				format = "HH:mm:ss";
			}
		}
		if (format != null)
			return format;
		throw new RestApiException("illegal datetime format, s='" + s + "'.");
	}

	/**
	 * True when every char is an ASCII digit; empty text also returns true, which t never passes
	 * because it checks length first.
	 */
	public static boolean isLong(String d) {
		final int j = d.length();
		for (int i = 0; i < j; i++) {
			char c = d.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}

	/**
	 * Null, blank text and a lone dash give zero, and commas are stripped as grouping marks, so
	 * "1,234.50" becomes 1234.50. Other numbers go through toString, and text that BigDecimal
	 * cannot parse throws NumberFormatException.
	 */
	public static BigDecimal n(Object o) {
		if (o == null) {
			return BigDecimal.ZERO;
		} else if (o instanceof BigDecimal) {
			return (BigDecimal) o;
		} else if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		} else {
			String s = o.toString().trim();
			if (s.length() == 0) {
				return BigDecimal.ZERO;
			} else {
				if (s.indexOf(',') >= 0)
					s = s.replace(",", "");
				if ("-".equals(s)) {
					return BigDecimal.ZERO;
				}
				return new BigDecimal(s);
			}
		}
	}

	/**
	 * Returns rather than throws, so callers can write throw e(ex). An Error is rethrown here, and
	 * a checked exception is wrapped with its message.
	 */
	public static RuntimeException e(Throwable e) {
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		} else if (e instanceof Error) {
			throw (Error) e;
		} else {
			return new RestApiException(e.getMessage(), e);
		}
	}

	/**
	 * Checked exceptions pass through unchanged; only a Throwable that is neither Exception nor
	 * Error reaches e and is wrapped.
	 */
	public static Exception e2(Throwable e) {
		if (e instanceof Exception) {
			return (Exception) e;
		} else if (e instanceof Error) {
			throw (Error) e;
		} else {
			return e(e);
		}
	}

	/** 获取最合适的异常信息 */
	public static String getMessage(Throwable e) {
		// Going through s makes a blank message count as missing, so the exception's class name is
		// used instead.
		String s = DataUtil.s(e.getMessage());
		if (s == null) {
			s = e.getClass().getName();
		} else if (e instanceof java.net.UnknownHostException) {
			s = ResManager.loadKDString("无法确定主机（", "DataUtil_7", "bos-nocode-common", new Object[0]) + s
					+ ResManager.loadKDString("）的IP地址", "DataUtil_8", "bos-nocode-common", new Object[0]);
		}
		return s;
	}

	public static String toString(Throwable e) {
		if (e == null)
			return null;
		// The trace is written to an in-memory buffer in UTF-8 and read back with the same
		// charset, so non-ASCII messages survive.
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		try {
			java.io.PrintStream ps = new java.io.PrintStream(baos, true, "UTF-8");
			// 尝试获取错误码
			if (e instanceof RestApiException) {
				String code = ((RestApiException) e).getCode();
				if (code != null) {
					ps.append("\r\n")
							.append(ResManager.loadKDString("错误码：", "DataUtil_9", "bos-nocode-common", new Object[0]))
							.append(code);
				}
			}
			ps.append("\r\n\r\n");
			e.printStackTrace(ps);
			ps.flush();
			String s = baos.toString("utf-8");
			// The cause chain goes in front, and every occurrence of the top-level message is
			// removed from the trace text so it is not shown twice.
			return getCascadeMessage(e) + s.replace(getMessage(e), "");// 去除第一个错误
		} catch (java.io.UnsupportedEncodingException err) {
			throw e(err);
		}
	}

	/**
	 * 读取所有层次的错误信息，显示<br>
	 * "1级错误//2级错误//最末级错误"
	 */
	public static String getCascadeMessage(Throwable e) {
		StringBuilder s = new StringBuilder();
		String message = getMessage(e);
		s.append(message);
		String priorMessage = message;
		// 如果当前错误中显示了原因，就不重复显示了
		// Loop control
		HashSet<Throwable> visited = new HashSet<>();
		// visited ends the loop if a cause chain cycles back to an earlier throwable, because add
		// returns false on a second visit.
		while (visited.add(e) && (e = e.getCause()) != null) {
			message = getMessage(e);
			// A cause is skipped when its text already appears in the last shown message, as with
			// a wrapper whose message ends with its cause's; priorMessage only moves on when
			// something is appended.
			if (!priorMessage.contains(message)) {
				s.append("　// 原因：").append(message);
				priorMessage = message;
			}
		}
		return s.toString();
	}

	public static String datetimeToString(Date date) {
		// This pattern matches the slash-and-space form in getDateFormat, so t can parse the
		// result back.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return sdf.format(date);
	}

}
