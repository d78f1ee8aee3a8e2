package com.cyrelor.orm.criteria;

/**
 * Sort direction of an order criteria.
 */
public enum Order
{
    ASCENDING, DESCENDING
}
