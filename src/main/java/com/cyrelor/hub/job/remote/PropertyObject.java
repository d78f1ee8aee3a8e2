package com.cyrelor.hub.job.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * Property object base class.
 */
public class PropertyObject {
    public static final String copyright =
        "Licensed Materials -- Property of Acme Software\n" +
        "(c) Copyright Acme Software 2013, 2014\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

    /** Properties map */
    protected Map properties = new ListOrderedMap();

    /** Default constructor */
    public PropertyObject() {
    }

    /**
     * Retrieves properties map
     * @return
     */
    public Map getProperties() {
        // Returns the live map, so changes made through it are seen by this object.
        return properties;
    }

    /**
     * Sets properties map
     * @param p
     */
    public void setProperties(Map p) {
        // Replaces the map as given. Whether iteration keeps insertion order then depends on the
        // map passed in.
        properties = p;
    }

    /**
     * Retrieves property value for the given property name.
     * @param propName
     * @return
     */
    public Object getPropertyValue(Object propName) {
        return properties.get(propName);
    }

    /**
     * Retrieves property value for the given property name and casts it to string.
     * @param propName
     * @return
     */
    public String getStringPropertyValue(Object propName) {
        // A value that is not a String throws ClassCastException. An absent key gives null.
        return (String) getPropertyValue(propName);
    }

    /**
     * Retrieves property value for the given property name and converts it to int.
     * @param propName
     * @return
     */
    public int getIntPropertyValue(Object propName) {
        // Any Number is accepted and narrowed. For example, a Long of 3000000000 gives
        // -1294967296. An absent key throws NullPointerException.
        return ((Number) getPropertyValue(propName)).intValue();
    }

    /**
     * Retrieves property value for the given property name and converts it to long.
     * @param propName
     * @return
     */
    public long getLongPropertyValue(Object propName) {
        return ((Number) getPropertyValue(propName)).longValue();
    }

    /**
     * Retrieves property value for the given property name and converts it to float.
     * @param propName
     * @return
     */
    public float getFloatPropertyValue(Object propName) {
        return ((Number) getPropertyValue(propName)).floatValue();
    }

    /**
     * Retrieves property value for the given property name and converts it to double.
     * @param propName
     * @return
     */
    public double getDoublePropertyValue(Object propName) {
        return ((Number) getPropertyValue(propName)).doubleValue();
    }

    /**
     * Retrieves property value for the given property name and converts it to short.
     * @param propName
     * @return
     */
    public short getShortPropertyValue(Object propName) {
        return ((Number) getPropertyValue(propName)).shortValue();
    }

    /**
     * Retrieves property value for the given property name and converts it to boolean.
     * @param propName
     * @return
     */
    public boolean getBooleanPropertyValue(Object propName) {
        // Only a Boolean works here. The string "true" throws ClassCastException, and an absent
        // key throws NullPointerException.
        return ((Boolean) getPropertyValue(propName)).booleanValue();
    }

    /**
     * Sets the given value for the given property name.
     * @param propName
     * @param value
     */
    public void setPropertyValue(Object propName, Object value) {
        properties.put(propName, value);
    }

    /**
     * Adds child to list correspondent to propertyName.
     * @param propertyName
     * @param child
     */
    public void addPropertyChild(String propertyName, Object child) {
        // An index of -1 means append to the end of the list.
        addPropertyChild(propertyName, child, -1);
    }

    /**
     * Adds child to list correspondent to propertyName at the given index.
     * @param propertyName
     * @param child
     * @param index
     */
    public void addPropertyChild(String propertyName, Object child, int index) {
        List children = getPropertyChildren(propertyName);
        // Any negative index appends. An index greater than the list size throws
        // IndexOutOfBoundsException.
        if (index < 0) {
            children.add(child);
        } else {
            children.add(index, child);
        }
    }

    /**
     * Removes child from list correspondent to propertyName.
     * @param propertyName
     * @param child
     */
    public void removePropertyChild(String propertyName, Object child) {
        // Removes only the first equal element. For an unknown name, an empty list is created and
        // stored as a side effect.
        List children = getPropertyChildren(propertyName);
        children.remove(child);
    }

    /**
     * Clears all children of the given property.
     * @param propertyName
     */
    public void clearPropertyChildren(String propertyName) {
        List children = getPropertyChildren(propertyName);
        children.clear();
    }

    /**
     * Retrieves index of the given child.
     * @param propertyName
     * @param child
     * @return
     */
    public int indexOfPropertyChild(String propertyName, Object child) {
        List children = getPropertyChildren(propertyName);
        return children.indexOf(child);
    }

    /**
     * Finds property name which contains the given child.
     * @param child
     * @return
     */
    public String findPropertyNameContainingChild(Object child) {
        String propertyName;
        Object propertyValue;
        List l;
        Iterator iter;
       
        // With the default map, keys are visited in first-insertion order, so the first list
        // holding the child wins. Every key must be a String, or the cast throws.
        iter = properties.keySet().iterator();
        while (iter.hasNext()) {
            propertyName = (String) iter.next();                
            propertyValue = properties.get(propertyName);
            if (propertyValue instanceof List) {
                l = (List) propertyValue;
                if (l.contains(child)) {
                    return propertyName;
                }
            }
        }
        
        return null;
    }

    /**
     * Retrieves list of children correspondent to property name, creating an empty one if absent.
     * @param propertyName
     * @return
     */
    public List getPropertyChildren(String propertyName) {
        // Even a plain lookup stores an empty list for a new name. A non-List value under the name
        // throws ClassCastException.
        List retList = (List) properties.get(propertyName);
        if (retList == null) {
            retList = new ArrayList();
            properties.put(propertyName, retList);
        }
        return retList;
    }

    /**
     * Finds first child object which satisfies the given constraint.
     * @param childPropertyName
     * @param constraint
     * @param constraintValue
     * @return
     */
    public PropertyObject findObject(String childPropertyName, String constraint, Object constraintValue) {
        // The search stops at the first match, so the result is the first in depth-first order.
        List matches = findObjects(childPropertyName, constraint, constraintValue, true);
        if (matches.size() > 0) {
            return (PropertyObject) matches.get(0);
        } else {
            return null;
        }
    }

    /**
     * Finds first child object which satisfies constraints provided by HashMap.
     * @param childPropertyName
     * @param constraintMap
     * @return
     */
    public PropertyObject findObject(String childPropertyName, HashMap constraintMap) {
        List matches = findObjects(childPropertyName, constraintMap, true);
        if (matches.size() > 0) {
            return (PropertyObject) matches.get(0);
        } else {
            return null;
        }
    }

    /**
     * Finds first child object which satisfies the given constraint.
     * @param childPropertyNames
     * @param constraint
     * @param constraintValue
     * @return
     */
    public PropertyObject findObject(String[] childPropertyNames, String constraint, Object constraintValue) {
        List matches = findObjects(childPropertyNames, constraint, constraintValue, true);
        if (matches.size() > 0) {
            return (PropertyObject) matches.get(0);
        } else {
            return null;
        }
    }

    /**
     * Finds child objects which satisfy the given constraint.
     * @param childPropertyName
     * @param constraint
     * @param constraintValue
     * @param stopOnFirstFoundObject
     * @return
     */
    public List findObjects(String childPropertyName, String constraint, Object constraintValue, boolean stopOnFirstFoundObject) {
        // A constraint is dropped when either its name or its value is null, and then every child
        // matches. To match a null property, use a map with a null value.
        HashMap constraintMap = new HashMap();
        if ((constraint != null) && (constraintValue != null)) {
            constraintMap.put(constraint, constraintValue);
        }

        return findObjects(new String[] {childPropertyName}, constraintMap, stopOnFirstFoundObject);
    }

    /**
     * Finds child objects which satisfy the given constraint.
     * @param childPropertyName
     * @param constraintMap
     * @param stopOnFirstFoundObject
     * @return
     */
    public List findObjects(String childPropertyName, HashMap constraintMap, boolean stopOnFirstFoundObject) {
        return findObjects(new String[] {childPropertyName}, constraintMap, stopOnFirstFoundObject);
    }

    /**
     * Finds child objects which satisfy the given constraint.
     * @param childPropertyNames
     * @param constraint
     * @param constraintValue
     * @param stopOnFirstFoundObject
     * @return
     */
    public List findObjects(String[] childPropertyNames, String constraint, 
        Object constraintValue, boolean stopOnFirstFoundObject) 
    {
        HashMap constraintMap = new HashMap();
        if ((constraint != null) && (constraintValue != null)) {
            constraintMap.put(constraint, constraintValue);
        }
        return findObjects(childPropertyNames, constraintMap, stopOnFirstFoundObject);
    }

    /**
     * Finds child objects which satisfy the given constraint.
     * @param childPropertyNames
     * @param constraintMap
     * @param stopOnFirstFoundObject
     * @return
     */
    public List findObjects(String[] childPropertyNames, HashMap constraintMap, boolean stopOnFirstFoundObject) {
        ArrayList retList = new ArrayList();
        // childPropertyNames is a path. The first name selects a list on this object, and the
        // remaining names are searched inside each child. An empty array throws
        // ArrayIndexOutOfBoundsException.
        String childPropertyName = childPropertyNames[0];
        PropertyObject child;
        Iterator iter;
        Iterator constraints;
        String constraint;
        Object constraintValue;
        boolean match;
        List matches;
        String[] subNames;

        iter = getPropertyChildren(childPropertyName).iterator();
        while (iter.hasNext()) {
            // Every element of each list on the path must be a PropertyObject.
            child = (PropertyObject) iter.next();
                
            // Constraints are tested only at the last step of the path. Objects at earlier steps
            // are not filtered.
            if (childPropertyNames.length == 1) {
                match = true;
                constraints = constraintMap.keySet().iterator();
                while (constraints.hasNext()) {
                    constraint = (String) constraints.next(); 
                    constraintValue = constraintMap.get(constraint);

                    if (!child.matchesConstraint(constraint, constraintValue)) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    retList.add(child);
                    if (stopOnFirstFoundObject) {
                        return retList;
                    }
                }
            } else {
                // For example, {"a","b","c"} becomes {"b","c"} for the child.
                subNames = new String[childPropertyNames.length-1];
                System.arraycopy(childPropertyNames, 1, subNames, 0, childPropertyNames.length-1);
                    
                matches = child.findObjects(subNames, constraintMap, stopOnFirstFoundObject);
                if (matches.size() > 0) {
                    retList.addAll(matches);
                    if (stopOnFirstFoundObject) {
                        return retList;
                    }
                }
            }
        }
            
        return retList;
    }

    /**
     * Tests whether property satisfies a given constraint
     * @param constraint
     * @param constraintValue
     * @return
     */
    private boolean matchesConstraint(String constraint, Object constraintValue) {
        // A null constraint name matches every object.
        if (constraint == null) {
            return true;
        }
            
        Object value = getPropertyValue(constraint);
        // The comparison uses equals, so an Integer 1 does not match a Long 1. A null constraint
        // value matches only a property that is absent or null.
        if ((value != null) && (constraintValue != null)) {
            if (value.equals(constraintValue)) {
                return true;
            }
        } else if ((value == null) && (constraintValue == null)) {
            return true;
        }
            
        return false;
    }
}
