package com.ixlavo.android.common;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * JSON mapping data
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface EJsonMapping {
	
	/**
	 * type object
	 */
	public static final int TYPE_OBJECT = 1;
	
	/**
	 * type collection
	 */
	public static final int TYPE_COLLECTION = 2;
	
	/**
	 * get type by Json data
	 * @return
	 */
	public int type() default TYPE_OBJECT;
	
	/**
	 * tag path
	 * @return
	 */
	public String tagPath();	

	/**
	 * generic type
	 * @return
	 */
	public String genericType() default "";
	
	/**
	 * key path
	 * @return
	 */
	public String keyPath() default "";	

	/**
	 * value of true
	 * @return
	 */
	public String trueValue() default "true";	
	
	/**
	 * Date format
	 * @return
	 */
	public String dateFormat() default "yyyy/MM/dd HH:mm:ss";	
	
	/**
	 * is single
	 * @return
	 */
	public boolean isSinglePath() default false;
}
