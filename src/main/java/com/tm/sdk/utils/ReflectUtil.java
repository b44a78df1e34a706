/*
 * Reflection helpers. getMethod searches a class's declared methods, then its public ones, then
 * recurses up the superclasses; invoke builds on it to call possibly private instance methods and
 * wraps any failure in a RuntimeException. Also reads a field from the SDK's BuildConfig by name
 * and, on API 28+, sets ActivityThread's hidden-API warning flag.
 */
package com.tm.sdk.utils;

import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

	/**
	 * Returns null rather than throwing once the superclass chain is exhausted. The public
	 * getMethod step also finds inherited public methods, such as those from interfaces.
	 */
	public static Method getMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes) throws Exception {
		Method result = null;

		try {
			result = clazz.getDeclaredMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
			try {
				result = clazz.getMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e1) {
				if (clazz.getSuperclass() != null) {
					result = getMethod(clazz.getSuperclass(), methodName, parameterTypes);
				}
			}
		}

		return result;
	}

	/**
	 * 反射调用一个实例的方法
	 *
	 * @param methodName     实例的方法名称
	 * @param parameterTypes 实例方法的参数类型
	 * @param parameters     –用于方法调用的参数。
	 */
	public static Object invoke(Object instance, String methodName, Class<?>[] parameterTypes, Object[] parameters) {
		// When no method is found, the next call fails and is wrapped like any other error. An
		// exception thrown by the invoked method arrives as an InvocationTargetException inside
		// the RuntimeException.
		try {
			Method method = getMethod(instance.getClass(), methodName, parameterTypes);
			method.setAccessible(true);
			return method.invoke(instance, parameters);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Passes no arguments, so the call succeeds only when parameterTypes is empty.
	 */
	public static Object invoke(Object instance, String methodName, Class<?>[] parameterTypes) {
		return invoke(instance, methodName, parameterTypes, new Object[0]);
	}

	public static Object invoke(Object instance, String methodName) {
		Class<?>[] classes = new Class[0];
		Object[] parameters = new Object[0];
		return invoke(instance, methodName, classes, parameters);
	}

	/**
	 * Reads a public static field by name. A missing class or field gives "" rather than null.
	 */
	public static Object getBuildConfigValue(String fieldName) {
		try {
			Class<?> localClass = Class.forName("com.tm.sdk.BuildConfig");
			return localClass.getField(fieldName).get(null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * The two try blocks fail independently and only print stack traces. The first only looks up a
	 * constructor and makes it accessible. The second fetches the current ActivityThread through
	 * its static accessor and sets its mHiddenApiWarningShown field to true.
	 */
	public static void invokeAndroidPWarning() {
		// android p弹窗提示
		if (Build.VERSION.SDK_INT >= 28) {
			try {
				Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
				Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
				declaredConstructor.setAccessible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// 主线程
				Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
				Method activityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
				activityThreadMethod.setAccessible(true);
				Object activityThread = activityThreadMethod.invoke(null);
				Field mHiddenApiWarningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
				mHiddenApiWarningShown.setAccessible(true);
				mHiddenApiWarningShown.setBoolean(activityThread, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
