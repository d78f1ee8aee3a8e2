package com.cyrelor.common.database;

/**
 * The database products the hub tells apart.
 */
public enum Database
{
    INFORMIX, POSTGRESQL;

    /**
     * The product of a JDBC database product name, or null when it is none of these.
     * @param productName DatabaseMetaData product name
     * @return Database
     */
    public static Database fromProductName(String productName)
    {
        String name = productName == null ? "" : productName.toLowerCase();
        return name.contains("informix") ? INFORMIX : name.contains("postgresql") ? POSTGRESQL : null;
    }
}
