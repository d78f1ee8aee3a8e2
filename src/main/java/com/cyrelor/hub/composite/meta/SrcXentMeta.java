/*
 * Holds source priorities for one entity type as a map from srcRecno to srcPrior, filled once by
 * the constructor from SrcXent rows and only read afterwards.
 */
package com.cyrelor.hub.composite.meta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import madison.mpi.Row;
import madison.mpi.SrcXent;

public class SrcXentMeta
{
	public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	// srcRecno to srcPrior
	private Map<Integer, Integer> _srcRecno2srcPrior = new HashMap<Integer, Integer>();

	public SrcXentMeta(List<Row> rows)
	{
		// Each row is cast to SrcXent, so any other row type throws ClassCastException; a repeated
		// srcRecno keeps the priority of the last such row.
		for (Row row : rows) {
			SrcXent srcXent = (SrcXent) row;
			_srcRecno2srcPrior.put(srcXent.getSrcRecno(), srcXent.getSrcPrior());
		}
	}

	public boolean hasSrc(int srcRecno)
	{
		return _srcRecno2srcPrior.containsKey(srcRecno);
	}

	public int getSrcPrior(int srcRecno)
	{
		// The check comes first because unboxing the null from a missing key would throw
		// NullPointerException instead.
		if (!hasSrc(srcRecno)) {
			throw new IllegalArgumentException("srcRecno " + srcRecno);
		}
		
		return _srcRecno2srcPrior.get(srcRecno);
	}

	public List<Integer> getSrcRecnos()
	{
		// A fresh list in HashMap key order, so callers cannot alter the map through it.
		return new ArrayList<Integer>(_srcRecno2srcPrior.keySet());
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getSimpleName()).append(": ");
		sb.append(_srcRecno2srcPrior.size()).append(" srcRecno->srcPrior pairs: ");
		sb.append(_srcRecno2srcPrior);
		return sb.toString();
	}
}
