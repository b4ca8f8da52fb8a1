/*
 * Runtime annotation for fields that declares a column's value type, TEXT by default, and whether
 * it is unique or not-null, both false by default.
 */
package fm.xiami.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

	public Type type() default Type.TEXT;

	enum Type {
		TEXT, INTEGER, LONG, BOOLEAN
	}

	public boolean unique() default false;

	public boolean notnull() default false;

}
