/*
 * Holds the history copy of the MemHead segment as plain properties, found by the fixed segment
 * code MemHead. Property names must match those in the MemHead field definitions for HistoryBean's
 * reflective copy to fill them; a property with no matching field is never touched by conversion.
 */
package com.cyrelor.hub.history;

import madison.mpi.MemHead;

public class MemHeadHistory
extends HistoryBean
{

public static final String copyright=
	"Licensed Materials -- Property of Acme Systems\n" +
	"(c) Copyright Acme Systems 2013, 2014\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

//
// Instance-variables
//
private long memRecno;
/**
 * These fields have no initializers, so values copied in by reflection during the superclass
 * constructor are not reset afterwards; adding an initializer would overwrite them.
 */
private int memSeqno;
private String memStat;
private int memVerno;
private int srcRecno;
private String memIdnum;

///////////////////////////////////////////////////////////////////////////////
//
// Constructors
//
///////////////////////////////////////////////////////////////////////////////
public MemHeadHistory()
{
super("MemHead");
}

public MemHeadHistory(MemHead bean)
{
super(bean);
}

///////////////////////////////////////////////////////////////////////////////
//
// SegDefBean conversion
//
///////////////////////////////////////////////////////////////////////////////

@Override
public MemHead toApiBean()
{
// Builds the bean directly instead of through the SegDef, then fills it from the current
// properties.
MemHead bean = new MemHead();
this.toApiBean(bean);

return(bean);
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

public String getMemStat()
{
return(memStat);
}
public void setMemStat(String memStat)
{
this.memStat=memStat;
}

public int getMemVerno()
{
return(memVerno);
}
public void setMemVerno(int memVerno)
{
this.memVerno=memVerno;
}

public int getSrcRecno()
{
return(srcRecno);
}
public void setSrcRecno(int srcRecno)
{
this.srcRecno=srcRecno;
}

public String getMemIdnum()
{
return(memIdnum);
}
public void setMemIdnum(String memIdnum)
{
this.memIdnum=memIdnum;
}
}
