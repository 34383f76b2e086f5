/*
 * Runtime field annotation that maps a bean field to a database column by name and ColunmType.
 */
package com.velronor.tour.db.annotation;

import com.velronor.tour.db.ColunmType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解，使用到 bean 中的成员字段 Column
 * 
 * 
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	public String name();// 列名称

	public ColunmType type();/* 列类型,如果类中成员字段类型与数据库列字段类型不一致，可强行指定 */

	// Fields that omit length read back 0 at runtime.
	public int length() default 0;/* 长度,对字符串类型类用到，字符类型可以指定长度 */
}
