/*
 * Stand-in for the application server's user registry API (com.ibm.websphere.security), which is
 * not available here.
 */
package com.ibm.websphere.security;

import java.io.Serializable;
import java.util.List;

/**
 * A list of names returned by a {@link UserRegistry} search.
 */
public class Result implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List m_list;

    public Result(List list) {
        m_list = list;
    }

    public List getList() {
        return m_list;
    }
}
