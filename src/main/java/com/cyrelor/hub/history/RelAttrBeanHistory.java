/*
 * Holds the history copy of a relationship attribute segment chosen by the caller's segment code,
 * exposing its values as properties filled by reflection. The history key is built from relLinkno
 * and relSeqno.
 */
package com.cyrelor.hub.history;

import madison.mpi.RelAttrBean;

public class RelAttrBeanHistory
extends DynamicHistoryBean
{

public static final String copyright=
	"Licensed Materials -- Property of Acme Systems\n" +
	"(c) Copyright Acme Systems 2013, 2014\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

//
// Instance-variables
//
private long relLinkno;
private int relSeqno;
private int relAttrRecno;

///////////////////////////////////////////////////////////////////////////////
//
// Constructors
//
///////////////////////////////////////////////////////////////////////////////

public RelAttrBeanHistory(String segCode)
{
super(segCode);
}

public RelAttrBeanHistory(RelAttrBean bean)
{
super(bean);
}

protected RelAttrBeanHistory()
{
}

///////////////////////////////////////////////////////////////////////////////
//
// SegDefBean conversion
//
///////////////////////////////////////////////////////////////////////////////
@Override
public RelAttrBean toApiBean()
{
// The SegDef creates the bean, and the cast requires the segment code to describe a RelAttrBean
// segment, otherwise a ClassCastException is thrown.
RelAttrBean bean = (RelAttrBean)this.getSegDef().newInstance(false);
this.toApiBean(bean);

return(bean);
}

@Override
public RecnoSeqnoKey getRecnoSeqnoKey()
{
return(new RecnoSeqnoKey(relLinkno,relSeqno));
}

///////////////////////////////////////////////////////////////////////////////
//
// Other public methods
//
///////////////////////////////////////////////////////////////////////////////

public long getRelLinkno()
{
return(relLinkno);
}
public void setRelLinkno(long relLinkno)
{
this.relLinkno=relLinkno;
}

public int getRelSeqno()
{
return(relSeqno);
}
public void setRelSeqno(int relSeqno)
{
this.relSeqno=relSeqno;
}

public int getRelAttrRecno()
{
return(relAttrRecno);
}
public void setRelAttrRecno(int relAttrRecno)
{
this.relAttrRecno=relAttrRecno;
}
}
