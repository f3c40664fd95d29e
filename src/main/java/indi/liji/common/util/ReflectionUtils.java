/*
 * Reads fields and calls methods by reflection, forcing access past private modifiers and turning
 * failures into a null result instead of an exception. Both field readers end in the private
 * getFieldValue: one walks up from the object's runtime class, the other first loads a class by
 * name.
 */
package indi.liji.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具, 失败时返回null, 不抛出异常
 */
public class ReflectionUtils {

	private ReflectionUtils() {
	}

	/**
	 * 读取obj的类或其父类中名为fieldName的字段
	 */
	public static Object getFieldValueNoThrows(String fieldName, Object obj) {
		if (obj == null) {
			return null;
		}
		// Only NoSuchFieldException moves the search to the superclass, so a field declared in a
		// subclass hides one of the same name above it; any other error stops the search with
		// null.
		for (Class<?> clz = obj.getClass(); clz != null; clz = clz.getSuperclass()) {
			try {
				return getFieldValue(clz, fieldName, obj);
			} catch (NoSuchFieldException e) {
				// 继续在父类中查找
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 读取名为className的类中名为fieldName的字段
	 */
	public static Object getFieldValueNoThrows(String className, String fieldName, Object obj) {
		try {
			// For a static field obj may be null, since Field.get ignores its argument then.
			return getFieldValue(Class.forName(className), fieldName, obj);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Object invokeMethodNoThrows(Class<?> clazz, Object obj, String methodName,
			Class<?>[] parameterTypes, Object[] args) {
		try {
			// getDeclaredMethod finds only methods declared on clazz itself, not inherited ones.
			Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true);
			return method.invoke(obj, args);
		} catch (Throwable e) {
			return null;
		}
	}

	private static Object getFieldValue(Class<?> clz, String fieldName, Object obj)
			throws NoSuchFieldException, IllegalAccessException {
		Field field = clz.getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(obj);
	}
}
