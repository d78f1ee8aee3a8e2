/*
 * Holds the history copy of a member attribute row whose segment code the caller supplies, so one
 * class serves every segment of that kind. toApiBean asks the SegDef for a fresh bean and casts it
 * to MemAttrRow, so the code must name a segment whose beans are MemAttrRow instances. The history
 * key combines memRecno and memSeqno.
 */
package com.cyrelor.hub.history;

import madison.mpi.MemAttrRow;

public class MemAttrRowHistory
extends DynamicHistoryBean
{

public static final String copyright=
	"Licensed Materials -- Property of Acme Systems\n" +
	"(c) Copyright Acme Systems 2013, 2014\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

//
// Instance-variables
//
private long memRecno;
private int memSeqno;
private String recStat;
private int attrRecno;
private int asaIdxno;

///////////////////////////////////////////////////////////////////////////////
//
// Constructors
//
///////////////////////////////////////////////////////////////////////////////
public MemAttrRowHistory(String segCode)
{
super(segCode);
}

public MemAttrRowHistory(MemAttrRow bean)
{
super(bean);
}

protected MemAttrRowHistory()
{
}

///////////////////////////////////////////////////////////////////////////////
//
// SegDefBean conversion
//
///////////////////////////////////////////////////////////////////////////////

@Override
public MemAttrRow toApiBean()
{
// The cast throws ClassCastException if the SegDef creates a bean of another class.
MemAttrRow bean = (MemAttrRow)this.getSegDef().newInstance(false);
// Copies every non-NONDB field from this object's properties into the new bean.
this.toApiBean(bean);

return(bean);
}

@Override
public RecnoSeqnoKey getRecnoSeqnoKey()
{
return(new RecnoSeqnoKey(memRecno,memSeqno));
}

///////////////////////////////////////////////////////////////////////////////
//
// Other public methods
//
///////////////////////////////////////////////////////////////////////////////

public long getMemRecno()
{
return(memRecno);
}
public void setMemRecno(long memRecno)
{
this.memRecno=memRecno;
}

public int getMemSeqno()
{
return(memSeqno);
}
public void setMemSeqno(int memSeqno)
{
this.memSeqno=memSeqno;
}

public String getRecStat()
{
return(recStat);
}
public void setRecStat(String recStat)
{
this.recStat=recStat;
}

public int getAttrRecno()
{
return(attrRecno);
}
public void setAttrRecno(int attrRecno)
{
this.attrRecno=attrRecno;
}

public int getAsaIdxno()
{
return(asaIdxno);
}
public void setAsaIdxno(int asaIdxno)
{
this.asaIdxno=asaIdxno;
}
}
