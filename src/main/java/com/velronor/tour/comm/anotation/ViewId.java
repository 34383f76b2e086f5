/*
 * Field annotation kept at runtime that holds one int value, so reflection can read it from the
 * annotated field.
 */
package com.velronor.tour.comm.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注解类
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {

    public int value();

}
