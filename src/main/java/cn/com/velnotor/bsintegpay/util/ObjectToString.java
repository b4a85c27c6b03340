/*
 * Builds a one-line debug text from an object's fields by calling their getters through
 * reflection. For each field it appends " name:". For a field of type String, Integer, Short,
 * Double, Boolean or Float, it also adds " value" when the getter returns non-null. A field of any
 * other type shows only its name.
 */
package cn.com.velnotor.bsintegpay.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class ObjectToString {
	
	public static String toDebugString(Object o) throws NoSuchMethodException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {

		// Only fields declared by the object's own class are listed, not inherited ones, and a
		// class with none gives an empty string.
		Field[] fields = o.getClass().getDeclaredFields();
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < fields.length; i++) {

			String param = fields[i].getName();
			sb.append(" " + param + ":");
			// A primitive such as int prints as "int", so it matches no branch below.
			String type = fields[i].getGenericType().toString();

			// 取得首字母大写的字段名称
			String UpperParam = param.substring(0, 1).toUpperCase()
					+ param.substring(1);

			if (type.equals("class java.lang.String")) {
				String value = (String) o.getClass()
						.getMethod("get" + UpperParam).invoke(o);
				// append value to stringbuider.
				if (value != null) {
					sb.append(" " + value);

				}
			}
			
			if (type.equals("class java.lang.Integer")) {
				Integer value = (Integer) o.getClass()
						.getMethod("get" + UpperParam).invoke(o);
				// append value to stringbuider.
				if (value != null) {
					sb.append(" " + value);
				}
			}

			if (type.equals("class java.lang.Short")) {
				Short value = (Short) o.getClass()
						.getMethod("get" + UpperParam).invoke(o);
				// append value to stringbuider.
				if (value != null) {
					sb.append(" " + value);
				}
			}

			if (type.equals("class java.lang.Double")) {
				Double value = (Double) o.getClass()
						.getMethod("get" + UpperParam).invoke(o);
				// append value to stringbuider.
				if (value != null) {
					sb.append(" " + value);
				}
			}

			if (type.equals("class java.lang.Boolean")) {

				Boolean value = (Boolean) o.getClass()
						.getMethod("is" + UpperParam).invoke(o);
				// append value to stringbuider.
				if (value != null) {
					sb.append(" " + value);
				}
			}

			if (type.equals("class java.lang.Float")) {
				Float value = (Float) o.getClass().getMethod("get" + UpperParam)
						.invoke(o);
				// append value to stringbuider.
				if (value != null) {
					sb.append(" " + value);
				}
			}
		}

		return sb.toString();
	}
}
