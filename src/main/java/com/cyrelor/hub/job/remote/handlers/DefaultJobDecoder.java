package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.remote.PropertyObject;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Decodes a job element into handler properties. Each attribute, and each child element that
 * holds only text, becomes a property under its name. A value of "true" or "false" (any case) is
 * stored as a Boolean, any other value as the String (text content trimmed).
 */
public class DefaultJobDecoder
{
    private DefaultJobDecoder()
    {
    }

    public static void decode( Element e, PropertyObject target )
    {
        NamedNodeMap attrs = e.getAttributes();
        for ( int i = 0; i < attrs.getLength(); i++ )
        {
            Attr a = (Attr)attrs.item( i );
            target.setPropertyValue( a.getName(), toValue( a.getValue() ) );
        }
        for ( Node n = e.getFirstChild(); n != null; n = n.getNextSibling() )
        {
            if ( n.getNodeType() == Node.ELEMENT_NODE && !hasChildElement( n ) )
            {
                target.setPropertyValue( n.getNodeName(), toValue( n.getTextContent().trim() ) );
            }
        }
    }

    private static boolean hasChildElement( Node n )
    {
        for ( Node c = n.getFirstChild(); c != null; c = c.getNextSibling() )
        {
            if ( c.getNodeType() == Node.ELEMENT_NODE )
            {
                return true;
            }
        }
        return false;
    }

    private static Object toValue( String s )
    {
        if ( "true".equalsIgnoreCase( s ) || "false".equalsIgnoreCase( s ) )
        {
            return Boolean.valueOf( s );
        }
        return s;
    }
}
