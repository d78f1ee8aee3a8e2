package madison.mpi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Field attributes of a row property read by SegDef: not a table column (FldDef.isNONDB()), display size. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Fld
{
    boolean nonDb() default false;

    /** Display size; 0 takes the size of the field type. */
    int size() default 0;
}
