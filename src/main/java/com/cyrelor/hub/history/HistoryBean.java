/*
 * Keeps a detached copy of one segment's field values as JavaBean properties of a subclass,
 * together with the SegDef that describes the segment's fields. Each field definition supplies a
 * property name, and MethodUtils reads or writes that property by reflection, so subclasses only
 * declare matching getters and setters. Values come in through fromApiBean from a SegDefBean, go
 * back out through toApiBean into a bean the subclass creates, and compareTo checks them against a
 * live bean. Every loop skips fields flagged NONDB, and segDef must be set before any of these
 * methods run.
 */
package com.cyrelor.hub.history;

import java.util.Date;

import madison.mpi.FldDef;
import madison.mpi.FldType;
import madison.mpi.Meta;
import madison.mpi.SegDef;
import madison.mpi.SegDefBean;
import madison.mpi.SegMeta;
import madison.util.MethodUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract base class for history segments.
 */
public abstract class HistoryBean
implements SegMeta
{

public static final String copyright=
	"Licensed Materials -- Property of Acme Systems\n" +
	"(c) Copyright Acme Systems 2013, 2014\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

//
// static-variables
//
private static Log log = LogFactory.getLog(HistoryBean.class);

//
// Instance-variables
//
private SegDef segDef;
private long daudRecno;
private long caudRecno;
private long maudRecno;

///////////////////////////////////////////////////////////////////////////////
//
// Constructors
//
///////////////////////////////////////////////////////////////////////////////

protected HistoryBean(String segCode)
{
// init runs before segDef is assigned, so an override must not use segDef.
this.init();

Meta meta = Meta.getInstance();
segDef = meta.getSegDefByCode(segCode);
}

protected HistoryBean(SegDefBean bean)
{
this.init();

segDef = bean.getSegDef();
this.fromApiBean(bean);
}

/**
 * Leaves segDef null, so the conversion, compare and toString methods, which all read segDef,
 * cannot be used on such an instance.
 */
protected HistoryBean()
{
}

protected void init()
{
}

///////////////////////////////////////////////////////////////////////////////
//
// SegDefBean conversion
//
///////////////////////////////////////////////////////////////////////////////
protected void fromApiBean(SegDefBean bean)
{
FldDef fldDef;
Object value;

for (int i=0; i<segDef.getFldDefCnt(); ++i)
	{
	fldDef = segDef.getFldDefByNo(i);
    
	if (fldDef.isNONDB() == false)
		{
		// Reads through the protected getValue hook, so a subclass can change how a field is taken
		// from the bean before it is set by reflection.
		value = this.getValue(bean,fldDef);
        this.setValue(fldDef,value);
		}
	}
}

public abstract SegDefBean toApiBean();

protected void toApiBean(SegDefBean bean)
{
FldDef fldDef;
Object value;

for (int i=0; i<segDef.getFldDefCnt(); ++i)
	{
	fldDef = segDef.getFldDefByNo(i);
    
	if (fldDef.isNONDB() == false)
		{
		value = this.getValue(fldDef);
        bean.setValue(fldDef,value);
		}
	}
}

protected Object getValue(SegDefBean bean, FldDef fldDef)
{
return(bean.getValue(fldDef));
}

protected void setValue(SegDefBean bean, FldDef fldDef, Object value)
{
bean.setValue(fldDef,value);
}

public Object getValue(FldDef fldDef)
{
Object value=null;

try
	{
	// A missing or failing property getter is logged and yields null, so the field reads as empty
	// instead of stopping the copy.
	value=MethodUtils.getValue(this,fldDef.getPropertyName());
	}
catch (Exception e)
	{
	log.error("unable to get value for field ["+fldDef.getFldName()+"]",e);
	}

return(value);
}

public void setValue(FldDef fldDef,Object value)
{
try
	{
	// The field definition's class type selects the setter signature; on failure the error is
	// logged and the property keeps its previous value.
	MethodUtils.setValue
		(this,
		fldDef.getPropertyName(),
		fldDef.getClassArrayType(),
		value);
	}
catch (Exception e)
	{
	log.error
		("unable to set value ["+value+"] for field ["+fldDef.getFldName()+"]",
		e);
	}
}

///////////////////////////////////////////////////////////////////////////////
//
// Other public methods
//
///////////////////////////////////////////////////////////////////////////////

public String getSegCode()
{
return(this.getSegDef().getSegCode());
}
public SegDef getSegDef()
{
return(segDef);
}

public long getDaudRecno()
{
return(daudRecno);
}
public void setDaudRecno(long daudRecno)
{
this.daudRecno=daudRecno;
}

public long getCaudRecno()
{
return(caudRecno);
}
public void setCaudRecno(long caudRecno)
{
this.caudRecno=caudRecno;
}

public long getMaudRecno()
{
return(maudRecno);
}
public void setMaudRecno(long maudRecno)
{
this.maudRecno = maudRecno;
}

/**
 * Returns true when this history holds the same non-NONDB field values as the given bean; it is an
 * equality test, not an ordering.
 */
public boolean compareTo(SegDefBean segDefBean)
{
SegDef apiSegDef = segDefBean.getSegDef();

if (segDef.getSegCode().equals(apiSegDef.getSegCode()) == false)
	{
	return(false);
	}

for (int i=0; i<segDef.getFldDefCnt(); ++i)
	{
	FldDef fldDef = segDef.getFldDefByNo(i);
    
	if (fldDef.isNONDB() == false)
		{
		Object value = this.getValue(fldDef);
		Object apiValue = segDefBean.getValue(fldDef);
		if (value == null)
			{
			if (apiValue != null)
				{
			// a missing history value only matches the type's empty value
			switch (fldDef.getFldType().toInt())
				{
				// For example, under case 3 an Integer 0 from the bean matches a null history
				// value, but Integer 5, or a Long 0 that Integer equality rejects, returns false;
				// case 4 never matches a non-null value, and unlisted codes match anything.
				case 1:
					if (apiValue.equals("") == false)
					{
					return(false);
					}
					break;
				case 2:
					if (apiValue.equals((short)0) == false)
					{
					return(false);
					}
					break;
				case 3:
					if (apiValue.equals(0) == false)
					{
					return(false);
					}
					break;
				case 4:
					return(false);
				case 5:
					if (apiValue.equals(0L) == false)
					{
					return(false);
					}
					break;
				default:
					break;
				}
				}
			}
		else
			{
			if (apiValue == null)
				{
				return(false);
				}
			if (fldDef.getFldType() == FldType.DATE)
				{
				// Compares millisecond values, so two Date objects for the same instant match even
				// if their classes' equals methods would disagree.
				if (((Date)value).getTime() != ((Date)apiValue).getTime())
					{
					return(false);
					}
				}
			else if (value.equals(apiValue) == false)
				{
				return(false);
				}
			}
		}
	}
return(true);
}

@Override
public String toString()
{
StringBuilder sb=new StringBuilder();

sb.append(this.getClass().getSimpleName());
// Produces, for example, ClassName[segCode] daudRecno:7 followed by name:value for each non-NONDB
// field, with null shown for unreadable values.
sb.append("[").append(segDef.getSegCode()).append("]");
sb.append(" ").append("daudRecno:").append(this.getDaudRecno());
FldDef fldDef;
Object value;
for (int i=0; i<segDef.getFldDefCnt(); ++i)
	{
	fldDef = segDef.getFldDefByNo(i);
    
	if (fldDef.isNONDB() == false)
		{
		value = this.getValue(fldDef);
		sb.append(" ").append(fldDef.getFldName()).append(":").append(value);
		}
	}

return(sb.toString());
}

}
