package com.lanmeren.ac;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@code ACV} annotation define the version of credential that is used for
 * verification.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface ACV {
    /**
     * Defaults to 0 when not set. It is kept at runtime and inherited by subclasses of the
     * annotated type.
     */
    long version() default 0;
}
