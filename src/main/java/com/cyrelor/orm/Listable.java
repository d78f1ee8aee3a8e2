package com.cyrelor.orm;

import java.util.List;

/**
 * An executor that lists rows of type T selected by criteria of type C.
 */
public interface Listable<T, C>
{
    List<T> list(C criteria);

    List<T> listAll();
}
