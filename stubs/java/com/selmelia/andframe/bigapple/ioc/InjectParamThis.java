/* Stand-in for the bigapple Android helper library: marks an Activity field that AnActivity.setContentView
 * fills with a new value() built through its (Context) constructor, the activity itself as the argument. */
package com.selmelia.andframe.bigapple.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectParamThis {

	Class<?> value();

}
