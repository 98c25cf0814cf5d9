package com.velmevia.yxtms.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavitec.bzframeworkpublic.EmptyUtils;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 */
public class JsonUtils {

	/**
	 * Switches stack traces on or off for the getter methods only. fromJson always prints.
	 */
	public static boolean printStackTraces = true;

	/**
	 * 把一个对象转换成JSON字符串，使用默认配置<br/>
	 *
	 * @param src 任何类型的对象
	 * @return 返回转换好的JSON字符串
	 */
	public static String toJson(Object src) {
		// Uses excludeFieldsWithoutExposeAnnotation, so fields of plain classes without @Expose
		// are left out. Map entries are not fields and are still written.
		return buildJson(src, null, false, null, null, true);
	}

	/**
	 * 构造JSON字符串<br/>
	 *
	 * @param src                  需要转换的对象
	 * @param typeOfSrc            原始类型。不需要则填null
	 * @param outputNulls          是否输出null
	 * @param version              指定版本号
	 * @param datePatter           日期格式
	 * @param excludeWithoutExpose 是否做了Expose修饰才被输出
	 * @return JSON字符串
	 */
	private static String buildJson(Object src, Type typeOfSrc,
	                                boolean outputNulls, Double version,
	                                String datePatter, boolean excludeWithoutExpose) {
		// Null input gives "{}", not "null".
		if (src == null) return "{}";
		GsonBuilder builder = new GsonBuilder();
		if (outputNulls) {
			builder.serializeNulls();
		}
		if (version != null) {
			builder.setVersion(version);
		}
		// A blank or whitespace-only pattern falls back to "yyyy-MM-dd HH:mm:ss".
		datePatter = isBlank(datePatter) ? "yyyy-MM-dd HH:mm:ss" : datePatter;
		builder.setDateFormat(datePatter);
		if (excludeWithoutExpose) {
			builder.excludeFieldsWithoutExposeAnnotation();
		}
		return serialize(src, typeOfSrc, builder);
	}

	/**
	 * 将源对象转换为json格式的字符串
	 * 若src为集合且转换过程中报异常，默认返回json格式的空数组"[]"；<br/>
	 * 若src为Map且转换过程中报异常，默认返回json格式的空对象"{}"；<br/>
	 * 若src为数组且转换过程中报异常，默认返回json格式的空数组"[]"；<br/>
	 * 若src转换过程中报异常，默认返回json格式的空对象"{}"
	 * @param src     要序列化为JSON格式的对象
	 * @param typeOfSrc  {@link Type}化的对象
	 * @param builder 附加一些构建条件，可为null
	 * @return 源对象的JSON字符串
	 */
	private static String serialize(Object src, Type typeOfSrc,
	                                GsonBuilder builder) {
		if (src == null) return "{}";
		// A null builder means default Gson settings.
		Gson gson = (builder == null ? new Gson() : builder.create());
		String result = "{}";
		try {
			result = typeOfSrc == null ? gson.toJson(src) : gson.toJson(src, typeOfSrc);
		} catch (Exception e) {
			// On failure the result stays "{}", except for collection, iterator, enumeration or
			// array sources, which give "[]".
			Log.w(src.getClass().getName() + " 转换 JSON 字符串时，发生异常！", e);
			// 判断传入对象是集合，若是集合，则返回"[]"
			if (src instanceof Collection || src instanceof Iterator
					|| src instanceof Enumeration
					|| src.getClass().isArray()) {
				result = "[]";
			}
		}
		return result;
	}

	private static boolean isBlank(String s) {
		// A string holding only spaces counts as blank.
		return s == null || "".equals(s.trim());
	}

	/**
	 * 把一个字符串JSON文本对象转换为Java对象.<br/>
	 * 解析出错时返回null
	 *
	 * @param json  JSON文本
	 * @param clazz 要转换的对象类型
	 * @return 转换后的Java对象
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		// Gives null when parsing fails, and also for null or empty input.
		T t = null;
		try {
			t = new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * 把JSON数据集(JSONArray)转换为List对象。<br/>
	 *
	 * @param json JSON数据集
	 * @param type 对象列表表示{@link Type}。使用方式：Type type = new TypeToken<[EntityObj]>(){}.getType();
	 * @return 转换后的对象集合
	 */
	public static <T> List<T> fromJsonList(String json, Type type) {
		// Nothing is caught here: malformed JSON throws to the caller.
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}

	/**
	 * 从JSON数据集(JSONObject)中取出key对应的int值<br/>
	 * <strong>Tip: </strong>若从JSONObject对象中取值出错，则直接返回defaultValue
	 *
	 * @param jsonObject   一个JSONObject对象
	 * @param key          从json中取出该key对应的int值
	 * @param defaultValue JSONObject取值出错的时候默认返回该int值
	 * @return 取出的int值
	 */
	public static Integer getInteger(JSONObject jsonObject, String key,
									 Integer defaultValue) {
		// A null object or an empty key returns defaultValue without any lookup.
		if (jsonObject == null || EmptyUtils.hasEmptyValue(key)) {
			return defaultValue;
		}

		try {
			// getInt coerces values: "12" and 12.9 both give 12. A non-numeric value throws and
			// ends at defaultValue.
			return jsonObject.getInt(key);
		} catch (JSONException e) {
			if (printStackTraces) {
				e.printStackTrace();
			}
		}

		return defaultValue;
	}

	/**
	 * 从JSON文本(JSONObject)中取出key对应的int值<br/>
	 * <strong>Tip: </strong>若在解析JSON文本的时候出错，则直接返回defaultValue
	 *
	 * @param json         JSON文本
	 * @param key          从json中取出该key对应的int值
	 * @param defaultValue 取值出错的时候默认返回该int值
	 * @return 取出的int值
	 */
	public static Integer getInteger(String json, String key,
									 Integer defaultValue) {
		if (EmptyUtils.hasEmptyValue(json)) {
			return defaultValue;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			return getInteger(jsonObject, key, defaultValue);
		} catch (JSONException e) {
			if (printStackTraces) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	/**
	 * 从JSONObject中取出key对应的int值.<br/>
	 * <strong>Tip: </strong>JSONString格式与getInteger(String, String, Integer)参数一致
	 *
	 * @param JSONString   应为JSONObject的String
	 * @param key          从json中取出该key对应的int值
	 * @param defaultValue 取出失败后的默认返回值
	 * @return 取出的int值
	 */
	public static int getInt(String JSONString, String key, int defaultValue) {
		// Boxed into getInteger. The int default cannot be null, so unboxing the result is fine.
		return getInteger(JSONString, key, defaultValue);
	}

	/**
	 * 从指定的JSONObject中取出key对应的字符串.<br/>
	 *
	 * @param jsonObject   一个JSONObject对象
	 * @param key          要取出的key
	 * @param defaultValue 从JSONObject中取出失败后默认返回的字符串
	 * @return 取出的字符串，失败后返回defaultValue
	 */
	public static String getString(JSONObject jsonObject, String key,
								   String defaultValue) {
		if (jsonObject == null || EmptyUtils.hasEmptyValue(key)){
			return defaultValue;
		}

		try {
			// Non-string values are stringified: 5 gives "5", and a JSON null gives the text
			// "null", not defaultValue.
			return jsonObject.getString(key);
		} catch (JSONException e) {
			if (printStackTraces) {
				e.printStackTrace();
			}
		}

		return defaultValue;
	}

	/**
	 * 从指定的JSON数据集中取出key对应的字符串
	 * <p/>
	 * <strong>Tip: </strong> 若解析出错，默认返回defaultValue
	 *
	 * @param json         JSON数据集
	 * @param jsonObjKey   要取出的key
	 * @param defaultValue 从JSONObject中取出失败后默认返回的字符串
	 * @return 取出的字符串
	 */
	public static String getString(String json, String jsonObjKey,
								   String defaultValue) {
		// Empty input returns defaultValue. Text that is not a JSON object is caught below.
		if (EmptyUtils.hasEmptyValue(json)) {
			return defaultValue;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			return getString(jsonObject, jsonObjKey, defaultValue);
		} catch (JSONException e) {
			if (printStackTraces){
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

}
