/*
 * Holds the history copy of the RelLink segment, found by the fixed code RelLink, as properties
 * that HistoryBean reads and writes by reflection through the field definitions' property names.
 * Construction from a RelLink copies its non-NONDB fields in; toApiBean builds a new RelLink and
 * copies them back out.
 */
package com.cyrelor.hub.history;

import madison.mpi.RelLink;

public class RelLinkHistory
extends HistoryBean
{

public static final String copyright=
	"Licensed Materials -- Property of Acme Systems\n" +
	"(c) Copyright Acme Systems 2013, 2014\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

//
// Instance-variables
//
private String recStat;
/**
 * These fields have no initializers, so values copied in by reflection during the superclass
 * constructor survive; adding an initializer would reset them after the copy.
 */
private long relLinkno;
private int relTypeno;
private int relSeqno;
private long entRecnoLeft;
private long entRecnoRight;
private int ruleRecno;
private String relFlag;

///////////////////////////////////////////////////////////////////////////////
//
// Constructors
//
///////////////////////////////////////////////////////////////////////////////
public RelLinkHistory()
{
// No values are copied here, so every property starts at its Java default of 0 or null until set.
super("RelLink");
}

public RelLinkHistory(RelLink bean)
{
super(bean);
}

///////////////////////////////////////////////////////////////////////////////
//
// SegDefBean conversion
//
///////////////////////////////////////////////////////////////////////////////
@Override
public RelLink toApiBean()
{
RelLink bean = new RelLink();
this.toApiBean(bean);

return(bean);
}

///////////////////////////////////////////////////////////////////////////////
//
// Other public methods
//
///////////////////////////////////////////////////////////////////////////////

public String getRecStat()
{
return(recStat);
}
public void setRecStat(String recStat)
{
this.recStat=recStat;
}

public long getRelLinkno()
{
return(relLinkno);
}
public void setRelLinkno(long relLinkno)
{
this.relLinkno=relLinkno;
}

public int getRelTypeno()
{
return(relTypeno);
}
public void setRelTypeno(int relTypeno)
{
this.relTypeno=relTypeno;
}

public int getRelSeqno()
{
return(relSeqno);
}
public void setRelSeqno(int relSeqno)
{
this.relSeqno=relSeqno;
}

public long getEntRecnoLeft()
{
return(entRecnoLeft);
}
public void setEntRecnoLeft(long entRecnoLeft)
{
this.entRecnoLeft=entRecnoLeft;
}

public long getEntRecnoRight()
{
return(entRecnoRight);
}
public void setEntRecnoRight(long entRecnoRight)
{
this.entRecnoRight=entRecnoRight;
}

public int getRuleRecno()
{
return(ruleRecno);
}
public void setRuleRecno(int ruleRecno)
{
this.ruleRecno=ruleRecno;
}

public String getRelFlag()
{
return(relFlag);
}
public void setRelFlag(String relFlag)
{
this.relFlag=relFlag;
}
}
