/*
 * Static helpers for dictionary beans. logDicBeanCollection writes a count at debug level and one
 * line per bean at trace level. toString prints a bean with indentation and can walk its children
 * through the row mapping registered for its class. addToValidationErrors creates the error
 * container lazily. convert turns a raw value into the object type that an operand data type
 * expects.
 */
package com.cyrelor.dictionary.bean;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.dictionary.mapping.DicBeanMapper;
import com.cyrelor.dictionary.mapping.DicRowMappingType;
import com.cyrelor.dictionary.validation.DicBeanValidationError;
import com.cyrelor.dictionary.validation.DicBeanValidationErrors;
import com.cyrelor.dictionary.validation.DicBeanValidationType;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.logging.Log;

/**
 * Utility methods for DicBeans.
 */
public class DicBeanHelper
{
    public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    public static void logDicBeanCollection( Log log, String prefix, Collection<DicBean> dicBeans, boolean recursive )
    {
        if ( log.isDebugEnabled() ) {
            log.debug( prefix + ": " + dicBeans.size() + " DicBeans" );
        }

        // Per-bean lines are built only when trace is enabled, and a recursive dump is only
        // produced in that case.
        if ( log.isTraceEnabled() ) {
            int index = 0;
            for ( DicBean dicBean : dicBeans ) {
                log.trace( prefix+"["+index+"]: " + ( recursive ? dicBean.toStringFull() : dicBean.toString() ) );
                index++;
            }
        }
    }

    public static String toString( DicBean dicBean, int indentCount, boolean recursive )
    {
        StringBuilder sb = new StringBuilder();
        // Each indent level adds two spaces, so a bean at depth 2 is prefixed by four.
        for ( int i = 0; i < indentCount; i++ ) {
            sb.append( "  " );
        }
        sb.append( dicBean.getClass().getSimpleName() + ":" + dicBean.toStringInternal() );

        if ( recursive ) {
            // Children are found through the mapper registered for the bean's class. Each child is
            // printed on its own line one level deeper, and null child collections are skipped.
            DicRowMappingType mapping = DicRowMappingType.fromDicBeanClass( dicBean.getClass() );
            DicBeanMapper mapper = mapping.getDicBeanMapper();
            for ( DicRowMappingType childMapping : mapper.getChildMappingTypes() ) {
                Collection<DicBean> children = mapper.getChildDicBeans( childMapping, dicBean );
                if ( children != null ) {
                    for ( DicBean childDicBean : children ) {
                        sb.append( "\n" );
                        sb.append( toString( childDicBean, indentCount + 1, true ) );
                    }
                }
            }
        }

        return sb.toString();
    }

    public static DicBeanValidationErrors addToValidationErrors( DicBeanValidationErrors errors, DicBean dicBean, String property, DicBeanValidationType validationType )
    {
        DicBeanValidationError error = new DicBeanValidationError( dicBean, property, validationType );
        // The first error creates the container; later errors are added to the same one, which is
        // then returned.
        if ( errors == null ) {
            return new DicBeanValidationErrors( error );
        }
        else {
            errors.add( error );
        }
        return errors;
    }

    // CONVERT

    public static Object convert( Object rawValue, FunctionType.OperandDataType dataType )
    {
        Object value = null;
        // A null, empty or whitespace-only raw value yields null for every data type, because the
        // switch is never reached.
        if ( rawValue != null && String.valueOf( rawValue ).trim().length() > 0 ) {
            switch ( dataType ) {
                case ANY:
                    value = rawValue;
                    break;
                case STRING:
                    if ( rawValue instanceof Date ) {
                        // A Date becomes its millisecond value as a decimal string, the same form
                        // the DATE case parses back.
                        value = Long.toString( ( (Date)rawValue ).getTime() );
                    }
                    else {
                        value = String.valueOf( rawValue );
                    }
                    break;
                case NUMBER:
                    // Numbers keep their own type, so an Integer stays an Integer. Other values
                    // are parsed as Long: "42" gives 42, while "12.5" or " 42" throws with the
                    // parse error as cause.
                    if ( rawValue instanceof Number ) {
                        value = rawValue;
                    }
                    else {
                        try {
                            value = Long.valueOf( String.valueOf( rawValue ) );
                        }
                        catch ( NumberFormatException e ) {
                            throw new RuntimeException( "Invalid number value: " + rawValue, e );
                        }
                    }
                    break;
                case DATE:
                    if ( rawValue instanceof Date ) {
                        value = rawValue;
                    }
                    else if ( rawValue instanceof Long ) {
                        value = new Date( (Long)rawValue );
                    }
                    else {
                        // Unlike the NUMBER case, a parse failure here propagates as a plain
                        // NumberFormatException.
                        long dateAsLong = Long.valueOf( String.valueOf( rawValue ) );
                        value = new Date( dateAsLong );
                    }
                    break;
                default:
                    // Reached for any data type the cases above do not handle.
                    throw new RuntimeException( "Invalid dataType: " + dataType );
            }
        }

        return value;
    }
}
