/*
 * Wraps fastjson and Jackson to convert objects to and from JSON text. The static block builds one
 * shared SerializeConfig and feature set, and only format uses them: Long values are written as
 * strings, and Date and Timestamp values use a fixed pattern. The parse helpers use fastjson
 * defaults, and prettyPrint uses one shared Jackson writer, so neither follows those rules.
 */
package kd.bos.nocode.restapi.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimpleDateFormatSerializer;
import com.alibaba.fastjson.serializer.ToStringSerializer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.nocode.restapi.common.exception.RestApiException;

public class JsonUtil {
	private static final SerializeConfig serializeConfig;
	private static final SerializerFeature[] features;

	private static String mDateFormat;

	static {
		serializeConfig = new SerializeConfig();
		// Both Long and long are written as JSON strings, so 123 becomes "123" and values above
		// 2^53 keep every digit when read as JavaScript numbers.
		serializeConfig.put(Long.class, ToStringSerializer.instance);
		serializeConfig.put(Long.TYPE, ToStringSerializer.instance);
		// mDateFormat has no initializer, so the pattern falls back to yyyy-MM-dd HH:mm:ss when
		// StringUtil reports it empty.
		if (StringUtil.isEmpty(mDateFormat)) {
			mDateFormat = "yyyy-MM-dd HH:mm:ss";
		}
		serializeConfig.put(Date.class, new SimpleDateFormatSerializer(mDateFormat));
		serializeConfig.put(Timestamp.class, new SimpleDateFormatSerializer(mDateFormat));
		// Output is pretty-printed, keeps null map values, writes BigDecimal without an exponent,
		// and has no $ref back-references, so an object reached twice is written out in full each
		// time.
		features = new SerializerFeature[] { SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
				SerializerFeature.WriteDateUseDateFormat, SerializerFeature.DisableCircularReferenceDetect,
				SerializerFeature.WriteBigDecimalAsPlain };
	}

	private JsonUtil() {

	}

	public static String format(Object obj) {
		return JSON.toJSONString(obj, serializeConfig, features);
	}

	public static Object parseJson(String jsonStr) {
		// OrderedField keeps object keys in the order they appear in the input.
		return JSON.parse(jsonStr, Feature.OrderedField);
	}

	public static Object toJSON(Object obj) {
		return JSON.toJSON(obj);
	}

	/**
	 * 将对象序列化为 JSON 字符串后再解析为指定类型的对象（深拷贝）。
	 * 
	 * @param obj 需要转换成解析出来的对象
	 * @param <T> 解析出来的类型
	 * @return 解析出来的对象。
	 */
	public static <T> T parseObject(Object obj, Type type, Feature... features) {
		if (obj == null) {
			return null;
		}
		// The copy is serialized with fastjson defaults, not serializeConfig, so Long values stay
		// numbers along the way.
		String json = JSON.toJSONString(obj);

		return (T) JSON.parseObject(json, type, features);
	}

	/**
	 * 解析JSON为Map
	 * 
	 * @param source JSON字符串
	 */
	public static Map<String, Object> parseJson2Map(String source) {
		if (Objects.isNull(source)) {
			// Null text gives a new empty mutable map rather than null.
			return new HashMap<String, Object>(16);
		}
		return (Map<String, Object>) JSON.parseObject(source, Map.class);

	}

	private static final ObjectWriter objectWriter = new ObjectMapper().writerWithDefaultPrettyPrinter();

	/**
	 * 获取json格式字符串
	 */
	public static String prettyPrint(Object object) {
		try {
			// Jackson's defaults apply here, so Long and date values are written differently from
			// format.
			return objectWriter.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new RestApiException(e);
		}
	}
}
