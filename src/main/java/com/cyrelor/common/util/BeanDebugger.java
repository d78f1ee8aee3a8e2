/*
 * Renders an object graph as indented text, one CRLF-terminated line per value, by walking arrays,
 * collections, maps and the parameterless public methods of other objects. A Builder collects the
 * root object, an optional depth limit, an optional set of classes to expand and an optional set
 * of method names to skip. The private recursive debug method consults these while passing a
 * StringBuilder, the current indent, the depth and a map of expanded objects through every call.
 * Expanded objects get sequential reference ids, so revisiting one, including through a cycle,
 * prints a back-reference instead of recursing again.
 */
package com.cyrelor.common.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class BeanDebugger {

    public static final String copyright = "Licensed Materials -- Property of IBM\n(c) Copyright IBM Corp. 2013, 2014\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    // Windows line terminator
    private static final String CRLF = "\r\n";

    private static final String INDENT = "   ";

    private final Object object;

    /**
     * -1 means no limit; otherwise anything reached at this depth or deeper is printed with
     * toString instead of being expanded, the root being depth 0.
     */
    private final int maxDepth;

    /**
     * When null, every object that isn't a simple value, array, collection or map is expanded;
     * when set, only objects assignable to a listed class are, and the rest print via toString.
     */
    private final Set<Class<?>> classes;

    /**
     * Exact method names, such as getParent, whose results are left out of the dump.
     */
    private final Set<String> ignoreList;

    public static class Builder {

        private final Object object;

        private int maxDepth = -1;

        private Set<Class<?>> classes = null;

        private Set<String> ignoreList = null;

        public Builder(Object object) {
            this.object = object;
        }

        public Builder setMaxDepth(int maxDepth) {
            this.maxDepth = maxDepth;
            return this;
        }

        public Builder setClasses(Set<Class<?>> classes) {
            this.classes = classes;
            return this;
        }

        /**
         * Creates the set lazily so addClass works without setClasses; a later setClasses call
         * replaces everything added here.
         */
        public Builder addClass(Class<?> clazz) {
            if (classes == null) {
                classes = new HashSet<Class<?>>();
            }
            classes.add(clazz);
            return this;
        }

        public Builder setIgnoreList(Set<String> ignoreList) {
            this.ignoreList = ignoreList;
            return this;
        }

        public BeanDebugger build() {
            return new BeanDebugger(this);
        }

    }

    private BeanDebugger(Builder builder) {
        object = builder.object;
        maxDepth = builder.maxDepth;
        classes = builder.classes;
        ignoreList = builder.ignoreList;
    }

    /**
     * Returns the contents of the object's properties, if present.
     * <p>
     * 
     * The debug contents also follows embedded Objects, Arrays, Collections and Maps
     * 
     * @param bean the bean object to debug
     * @return the contents of the object's properties, if present.
     */
    public static String debug(Object bean) {
        return new BeanDebugger.Builder(bean).build().debug();
    }

    /**
     * Returns the contents of the object's properties, if present.
     * <p>
     * 
     * The debug contents also follows embedded Objects, Arrays, Collections and Maps
     * 
     * @return the contents of the object's properties, if present.
     */
    public String debug() {
        // Each call starts a fresh visited map, so reference ids restart at 1 for every dump.
        return debug(new StringBuilder(), object, StringUtils.EMPTY, 0, new HashMap<Object, Integer>()).toString();
    }

    /**
     * Recursive method to print bean objects
     * 
     * @param sb a <code>StringBuilder</code> instance to append bean properties to
     * @param bean the bean object to debug (this method is recursively called as each level of bean is dumped)
     * @param indent an indentation string used for both formatting child objects and making the debug information human
     *            readable
     * @param depth the current call depth
     * @param alreadyVisited map of objects dumped previously to their reference ids, to prevent suffering from circular
     *            dependencies
     * @return the <code>sb</code> instance
     */
    private StringBuilder debug(StringBuilder sb, Object bean, String indent, int depth,
            Map<Object, Integer> alreadyVisited) {
        // A null at any level prints a <null> marker instead of failing.
        if (bean == null) {
            sb.append(indent).append("<null>").append(CRLF);
            return sb;
        }

        Class<?> cls = bean.getClass();
        int index = 0;
        // Boxed numbers of any Number subclass, such as BigDecimal, plus strings, characters and
        // booleans, are leaves: printed with their simple class name and toString, and never
        // recorded as visited.
        if (Number.class.isAssignableFrom(cls) ||
                String.class.equals(cls) ||
                Character.class.equals(cls) ||
                Boolean.class.equals(cls)) {
            sb.append(indent).append("[").append(cls.getSimpleName()).append("]: ").append(bean.toString()).append(CRLF);
        } else
            if (alreadyVisited.containsKey(bean)) {
                sb.append(indent).append(" [REF-ID=").append(alreadyVisited.get(bean)).append("]: ").append("[").append(cls.getName())
                        .append("]").append(CRLF);
            } else
                if (maxDepth != -1 && depth >= maxDepth) {
                    sb.append(indent).append("[").append(cls.getName()).append("]: ").append(bean.toString()).append(CRLF);
                } else {
                    // Arrays, collections and maps are walked but not recorded as visited; each
                    // element is dumped one indent deeper at depth plus one.
                    if (cls.isArray()) {
                        for (; index < Array.getLength(bean); index++) {
                            sb.append(indent).append("Array[").append(index).append("]:").append(CRLF);
                            debug(sb, Array.get(bean, index), indent + INDENT, depth + 1, alreadyVisited);
                        }
                    } else
                        if (Collection.class.isAssignableFrom(cls)) {
                            for (final Object next : (Collection<?>) bean) {
                                sb.append(indent).append("Collection[").append(index++).append("]:").append(CRLF);
                                debug(sb, next, indent + INDENT, depth + 1, alreadyVisited);
                            }
                        } else
                            if (Map.class.isAssignableFrom(cls)) {
                                // Keys and values are each dumped two indents deeper, under Key:
                                // and Value: labels.
                                for (final Map.Entry<?, ?> e : ((Map<?, ?>) bean).entrySet()) {
                                    sb.append(indent).append("Map[").append(index++).append("]:").append(CRLF);
                                    sb.append(indent).append(INDENT).append("Key:").append(CRLF);
                                    debug(sb, e.getKey(), indent + INDENT + INDENT, depth + 1, alreadyVisited);
                                    sb.append(indent).append(INDENT).append("Value:").append(CRLF);
                                    debug(sb, e.getValue(), indent + INDENT + INDENT, depth + 1, alreadyVisited);
                                }
                            } else
                                if (classes == null || isAssignableFrom(cls)) {
                                    // Ids follow the map size, so the first expanded bean is 1,
                                    // the next 2, and so on; recording the bean before reading its
                                    // properties lets a getter that leads back to it print a
                                    // REF-ID line.
                                    final int refId = alreadyVisited.size() + 1;
                                    alreadyVisited.put(bean, new Integer(refId));
                                    sb.append(indent).append("Object [ID=").append(refId).append("]: ").append("[").append(cls.getName())
                                            .append("]:").append(CRLF);

                                    final Method[] methods = cls.getMethods();
                                    Comparator<Object> c = new Comparator<Object>() {

                                        @Override
                                        public int compare(Object o1, Object o2) {
                                            return ((Method) o1).getName().compareTo(((Method) o2).getName());
                                        }

                                    };

                                    // getMethods returns methods in no particular order, so
                                    // sorting by name keeps the output stable between runs.
                                    Arrays.sort(methods, c);
                                    for (int i = 0; i < methods.length; i++) {
                                        String methodName = methods[i].getName();
                                        // Only parameterless methods can be invoked here; getClass
                                        // is excluded so the Class object isn't expanded, and
                                        // names in ignoreList are skipped.
                                        if ((methodName.startsWith("get") || methodName.startsWith("")) && !methodName.equals("getClass") &&
                                                (ignoreList == null || !ignoreList.contains(methodName)) &&
                                                methods[i].getParameterTypes().length == 0) {
                                            // The label drops a three-letter get prefix, otherwise
                                            // the first two characters, then lower-cases the first
                                            // letter, so getUserName is shown as userName.
                                            sb.append(indent).append(INDENT)
                                                    .append(StringUtils
                                                            .uncapitalize(methodName.substring(methodName.startsWith("get") ? 3 : 2,
                                                                    methodName.length())))
                                                    .append("=").append(CRLF);
                                            Object object = null;
                                            // Any exception from reflection or thrown by the
                                            // getter itself aborts the whole dump as a
                                            // RuntimeException.
                                            try {
                                                object = methods[i].invoke(bean);
                                            } catch (Exception e) {
                                                throw new RuntimeException("error debugging bean", e);
                                            }
                                            debug(sb, object, indent + INDENT + INDENT, depth + 1, alreadyVisited);
                                        }
                                    }
                                } else {
                                    // Objects outside the class filter are printed by toString
                                    // alone, without a type label.
                                    sb.append(indent).append(bean.toString()).append(CRLF);
                                }
                }

        return sb;
    }

    /**
     * True when cls equals, extends or implements any listed class.
     */
    private boolean isAssignableFrom(Class<?> cls) {
        if (classes == null || cls == null) {
            return false;
        }
        for (Class<?> loop : classes) {
            if (loop.isAssignableFrom(cls)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Produces the full dump, so printing a BeanDebugger invokes every getter it reaches.
        return debug();
    }

}
