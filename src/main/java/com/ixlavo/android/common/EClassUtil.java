package com.ixlavo.android.common;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers that map field names to JavaBean accessor names and read or write field
 * values.
 */
public class EClassUtil {

	/**
	 * 取得類別的方法名稱
	 * 
	 * @param s
	 * @param type
	 * @return
	 */
	public static String getMethodName(String s,int type){
		String ch = "";
		StringBuffer sb = new StringBuffer("");
		
		// A type of 0 gives a setter prefix; any other value gives a getter prefix.
		if(type == 0){
			sb.append("set");
		} else{
			sb.append("get");
		}
		
		s = s.replaceAll(" ", "");
		s = s.replaceAll("\\(", "");
		s = s.replaceAll("\\)", "");
		s = s.replaceAll("\\.", "");
		
		// The underscore index is taken after spaces, brackets and dots are stripped, so it
		// refers to the name that is built.
		int idx = s.indexOf("_");
		
		// An empty name, or one made only of stripped characters, throws
		// StringIndexOutOfBoundsException here.
		ch = s.charAt(0)+"";
		sb.append(ch.toUpperCase());
		
		// Only the first underscore is handled. For example, "user_name" with type 1 gives
		// "getUserName". A leading or trailing underscore is copied through unchanged.
		if(idx > 0 && idx < (s.length()-1)){
			sb.append(s.substring(1,idx));
			ch = s.charAt(idx+1)+"";
			sb.append(ch.toUpperCase());
			if((idx+2) < s.length()){
				sb.append(s.substring(idx+2));
			}			
		} else{
			sb.append(s.substring(1));	
		}
		
		return sb.toString();		
	}
	
	/**
	 * 取得設置類別屬性方法名稱
	 * 
	 * @param s
	 * @return
	 */
	public static String getSetterMethodName(String s){
		return getMethodName(s,0);
	}
	
	/**
	 * 取得取得類別屬性方法名稱
	 * 
	 * @param s
	 * @return
	 */
	public static String getGetterMethodName(String s){
		return getMethodName(s,1);
	}

	/**
	 * Get Getter Method
	 * @param cls
	 * @param fieldName
	 * @return
	 */
	public static  Method getGetterMethod(Class<?> cls,String fieldName){
		Method method = null;
		String getterMethodName = getGetterMethodName(fieldName);
		
		//find class method
		Class<?> c = cls;
		// Walks up the superclasses until a no-argument getter is found. This lets inherited
		// accessors resolve, and the result is null if none exists.
		while(method == null && c != null){
			try {
				method = c.getDeclaredMethod(getterMethodName); 
			} catch (Exception e) {			
			}		
			c = c.getSuperclass();		
		}	
		
	    return method ;
	}

	/**
	 * Set value to class property
	 * @param o object
	 * @param f field
	 * @param value value
	 */
	public static  void setValue(Object o,Field f,Object value){
		// A null value is skipped rather than written, so this method cannot clear a field.
		if(o == null || f == null || value == null){
			return;
		}
		
		f.setAccessible(true); 		
		try {
			f.set(o, value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();				
		} catch (IllegalArgumentException e) {
			e.printStackTrace();				
		} 
	}	
	
	/**
	 * Get object value 
	 * @param o object
	 * @param f field
	 * @return value object
	 */
	public static  Object getValue(Object o,Field f){
		Object value = null;
		// Reads through the getter, not the field, so fields without a matching getter yield null.
		// Invocation failures also yield null, and o must not be null.
		Class<?> cls = o.getClass();

		Method method = getGetterMethod(cls,f.getName());

		if(method != null){
			try {
				//invoke method
				value = method.invoke(o);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		return value;
	}

	/**
	 * Get declared fields of class and its superclasses
	 * @param cls class
	 * @return fields
	 */
	public static  Field[] getFields(Class<?> cls){
		List<Field> fields = new ArrayList<Field>();

		//find class fields
		Class<?> c = cls;
		// Subclass fields come before superclass fields. Same-named fields from different levels
		// all appear.
		while(c != null){
			Field[] flist = c.getDeclaredFields();
			for(Field f:flist){
				fields.add(f);
			}
			c = c.getSuperclass();	
		}		

		return fields.toArray(new Field[fields.size()]);
	}
	
	/**
	 * 取得類別欄位註釋
	 * @param f field
	 * @param cls class
	 * @param type class annotation
	 * @return value object
	 */
	public static Annotation getAnnotation(Field f,Class<?> cls,Class<? extends Annotation> type ){
		Annotation annotation = f.getAnnotation(type);
		// Falls back to the getter's annotation when the field itself has none.
		if(annotation == null){			
			Method method = getGetterMethod(cls,f.getName());

			if(method != null){
				annotation = method.getAnnotation(type);
			}
		}
		
		return annotation;
	}
}
