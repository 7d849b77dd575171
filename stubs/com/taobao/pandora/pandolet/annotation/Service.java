// Stand-in for the pandolet host's annotation.
package com.taobao.pandora.pandolet.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Service {
    String description();
    String returnValue() default "";
}
