/*
 * Runtime annotation on a bean class naming the database table it maps to.
 */
package com.velronor.tour.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 注解，使用到 bean 类中
 * 
 * 
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	public String name();// 数据库表名称
}
