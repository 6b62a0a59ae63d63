// Stand-in for the IntelliJ Platform: stores a collection property as elements.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface XCollection {
    String propertyElementName() default "";

    String elementName() default "";

    String valueAttributeName() default "";
}
