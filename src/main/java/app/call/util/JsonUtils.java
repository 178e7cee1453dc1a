/*
 * Thin static wrappers over fastjson that turn JSON text into beans or lists and objects into JSON
 * text; the three parse methods print the stack trace and return null on any exception, so callers
 * must treat null as failed input.
 */
package app.call.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * Json转为Java对象，Java对象转为json，Json转为JsonArray等
 */
public class JsonUtils {

    /**
     * Json转Bean
     */
    public static <T> T jsonToModel(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Json转Bean 解决泛型擦除问题
     */
    public static <T> T jsonToModel(String json, TypeReference<T> typeReference) {
        try {
            return JSON.parseObject(json, typeReference);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Json转List<Bean>
     */
    public static <T> List<T> jsonToArray(String json, Class<T> clazz) {
        try {
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Java对象转为Json字符串
     */
    public static String toJSON(Object object) {
        // Unlike the parsers, serialization errors are not caught and reach the caller.
        return JSON.toJSONString(object);
    }

}
