package com.cyrelor.hub.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

public class CollectionUtils
{
    public static final String copyright = "Licensed Materials -- Property of Acme Software Ltd.\n" +
            "(c) Copyright Acme Software Ltd. 2013, 2014\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software Ltd.";
    
    /**
     * Ranges shorter than this are sorted by insertion sort instead of being split further.
     */
    private static final int INSERTIONSORT_THRESHOLD = 7;
   
    /**
     * Searches a sorted list for the first element that is not less than the key.
     * 
     * @return the index of that element, or -1 if every element is less than the key
     */
    @SuppressWarnings({"rawtypes","unchecked"})
    static public <T> int binaryRangeSearch(List<? extends Comparable<? super T>> list, T key)
    {
    	// The list must be sorted ascending by compareTo, and the result is the first index whose
    	// element is not less than key. For [1, 3, 3, 5], key 3 gives 1, key 4 gives 3 and key 6
    	// gives -1; an empty list gives -1.
    	int offset = -1;
    	int low = 0;
        int high = list.size() - 1;

        while (low <= high) {
            int mid = (low + high) >> 1;
            Comparable<? super T> midVal = list.get(mid);
            int cmp = midVal.compareTo(key);

            // A midVal not less than key is the answer only if its predecessor is less. Otherwise
            // the search narrows to the left, so a run of equal elements yields its first index.
            if (cmp < 0) {
                low = mid + 1;
            } else if (mid == 0 || list.get(mid-1).compareTo(key) < 0) {
            	offset = mid;
            	break;
            } else {
            	high = mid - 1;
            }
        }
        
        return offset;
    }
    
	/**
	 * A performance-oriented version of Collections.sort to sort a List of comparables using 
	 * a MergeSort algorithm.  This returns a list of indexes indicating the sorted order.  This
	 * method does not modify the original list.
	 * 
	 * @param list the comparables to sort
	 * @return the indexes of the list elements in sorted order
	 */
	static public <T extends Comparable<T>> int[] sort(List<T> list) 
    {
    	return sort(list, null);
    }
    
	/**
	 * A performance-oriented version of Collections.sort to sort a List of comparables using 
	 * a MergeSort algorithm.  This returns a list of indexes indicating the sorted order.  This
	 * method does not modify the original list.  You can specify a list of indexes and the sort
	 * will be performed on that index list only.
	 * 
	 * @param list the comparables to sort
	 * @param indexList the indexes to sort, or null to sort all elements of the list
	 * @return the indexes in sorted order
	 */
	static public <T extends Comparable<T>> int[] sort(List<T> list, int[] indexList) 
    {
    	// A null indexList sorts every position 0..n-1. A given indexList may hold any subset of
    	// positions, each of which must be a valid index into list.
    	if (indexList == null)
    	{
    		indexList = new int[list.size()];
    		for (int i = 0; i < indexList.length; i++)
    		{
    			indexList[i] = i;
    		}
    	}
    	
    	// The clone becomes the result. The passed-in indexList serves as scratch space for the
    	// merge and can be left reordered, so a caller that needs it intact must pass a copy.
    	int[] resultList = indexList.clone();

    	// The sort is stable: indexes of equal elements keep their relative order.
    	mergeSort(list, indexList, resultList, 0, indexList.length, 0);
    	
    	return resultList;
    }
    
    /**
     * MergeSort over a list of indexes using the corresponding objects in the original list.
     * Once the sort is complete the double-indexed sort yields a sorted list of indexes
     * representing the sorted order of the original list.
     * 
     * @param list
     * @param src
     * @param dest
     * @param low
     * @param high
     * @param off
     */
    private static <T extends Comparable<T>> void mergeSort(List<T> list, int[] src, int[] dest, int low, int high, int off)
    {
    	// On entry, src and dest hold the same indexes over the range. The halves are sorted into
    	// src, then merged back into dest. off is 0 at the top call and -0 stays 0, so both ranges
    	// always line up.
    	int length = high - low;

    	// Insertion sort on smallest arrays
    	if (length < INSERTIONSORT_THRESHOLD)
    	{
    		for (int i = low; i < high; i++)
    		{
    			// A swap happens only on a strictly greater compare, which keeps equal elements in
    			// their original order.
    			for (int j = i; j > low && list.get(dest[j-1]).compareTo(list.get(dest[j])) > 0; j--)
    			{
    				int t = dest[j];
    				dest[j] = dest[j-1];
    				dest[j-1] = t;
    			}
    		}
    		return;
    	}

    	// Recursively sort halves of dest into src
    	int destLow = low;
    	int destHigh = high;
    	low += off;
    	high += off;
    	int mid = (low + high) >> 1;
    	mergeSort(list, dest, src, low, mid, -off);
    	mergeSort(list, dest, src, mid, high, -off);

    	// If list is already sorted then just copy from src to dest.  This
        // optimization results in faster sorts for nearly ordered lists.
    	if (list.get(src[mid-1]).compareTo(list.get(src[mid])) > 0)
    	{
    		// Merge sorted halves (now in src) into dest
    		for(int i = destLow, p = low, q = mid; i < destHigh; i++)
    		{
    			// q >= high means the right half is used up. Ties take from the left half, which
    			// keeps the sort stable.
    			if (q >= high || p < mid && list.get(src[p]).compareTo(list.get(src[q])) <= 0)
    			{
    				dest[i] = src[p++];
    			}
    			else
    			{
    				dest[i] = src[q++];
    			}
    		}
    	}
        else
        {
    		System.arraycopy(src, low, dest, destLow, length);
        }
    }
    
    /**
     * Given a collection of sorted lists this method iterates over the lists in an ordered fashion merging them into a single
     * sorted list.  All lists passed in MUST be in sorted order and that sort order must be the same as the Comparator passed
     * in.  Otherwise the results are unpredictable.  Passed in lists are unmodified by this method.
     * 
     * Equal elements found in several lists are added only once.  If a single list may contain the same element more than
     * once, pass intraListDistinct as false so that those duplicates are purged from the results as well.
     * 
     * @param lists Collection of lists to be merged by this method (unmodified)
     * @param c Comparator to be used for determining sort order
     * @param intraListDistinct true if no list contains duplicate elements
     * @return the merged sorted list
     */
	static public <T> List<T> mergeSortedLists(Collection<List<T>> lists, Comparator<? super T> c, boolean intraListDistinct)
	{
		// An empty collection yields a new empty list.
		if (lists.isEmpty())
		{
			return new ArrayList<T>();
		}
		else if (lists.size() == 1 && intraListDistinct)
		{
			// With one list and intraListDistinct true, that same list object is returned rather
			// than a copy, so changes to the result also change the input.
			return lists.iterator().next();
		}
		else 
		{
			List<T> result = new ArrayList<T>();
			
			// Create a list of iterators to be used for each of the ROWID lists passed in
			Iterator[] iterators = new Iterator[lists.size()];
			int i = 0;
			
			// Create a temporary list to hold the current top value in each of the lists
			ArrayList<T> loopVals = new ArrayList<T>(lists.size());
	
			for (List<T> list : lists)
			{
				iterators[i++] = list.iterator();
				// A null in loopVals marks a slot whose next element has not yet been read. This
				// is why null elements are rejected below.
				loopVals.add(null);
			}
			
			// Create a list of RowIDs that are equal in the lists
			List<Integer> curValIndexList = new ArrayList<Integer>();
	
			// If there are remaining elements in any index then keep iterating over them
			T prevVal = null;
			while (true)
			{
				boolean keepGoing = false;
				i = 0;
				
				// Loop over iterators to populate temporary variables
				for (Iterator<T> iterator : iterators)
				{
					T val = loopVals.get(i);
					
					if (val == null && iterator.hasNext())
					{
						val = iterator.next();
						
						if (val == null)
						{
							throw new RuntimeException("null values not supported");
						}
						
						loopVals.set(i, val);
					}
					
					// If any of the iterators have values left to iterate over then keep going
					if (val != null)
					{
						// The loop ends only once every iterator is drained and every slot has
						// been consumed.
						keepGoing = true;
					}
					
					i++;
				}
				
				// If there are no loop variables left over then break out of the loop
				if (!keepGoing)
				{
					break;
				}
	
				// Populate current ROWID to lowest value of iterator list
				T curVal = null;
				
				// Loop over variables again choosing the current value
				i = 0;
				curValIndexList.clear();
				for (T val : loopVals)
				{
					if (val != null)
					{
						if (curVal == null)
						{
							curVal = val;
							curValIndexList.add(i);
						}
						else
						{
							// A positive result means val sorts before curVal. Equal values
							// collect every slot holding them, so all those slots advance together
							// and the value is added once.
							int comp = c.compare(curVal, val); 
							if (comp > 0)
							{
								curVal = val;
								curValIndexList.clear();
								curValIndexList.add(i);
							}
							// When multiple lists have the same ROW_ID then add it to the list and just iterate their lists
							else if (comp == 0)
							{
								curValIndexList.add(i);
							}
						}
					}
					
					i++;
				}
				
				// Make sure there are no duplicates in the list by checking if current ROWID is equal to previous ROWID
				if (intraListDistinct || prevVal == null || c.compare(curVal,prevVal) != 0)
				{
					// For lists [1, 3, 3] and [2, 3], intraListDistinct false gives [1, 2, 3],
					// while true gives [1, 2, 3, 3] because only the cross-list match is folded.
					// Each pass scans all k slots, so the work is about n times k for n elements.
					result.add(curVal);
				}
				
				// Save current row for dup checking next time
				prevVal = curVal;
	
				// For iterators that have the same value simply iterate, ignoring the value (also handles duplicate ROWIDs that
				// existed in the list originally)
				for (int curValIndex : curValIndexList)
				{
					loopVals.set(curValIndex,null);
				}
			}
	
			return result;
		}
	}
	
	/**
	 * Given a collection, this method will create a string separated by a given character.
	 * 
	 * example:
	 * 		if the collection c contains: 170, 350, 45
	 * 		and the seperator is ',';
	 * 		then the resulting string will return: 170,350,45 
	 * 
	 * return: The string of the given collection.
	 * 
	 */
	public static String toString(Collection<?> c, char seperator)
	{
		StringBuilder builder = new StringBuilder();
		
		// A null collection gives an empty string, and null elements print as "null".
		if (c != null)
		{
			boolean first = true;
			for (Object e : c)
			{
				if (!first)
				{
					builder.append(seperator);
				}
				first = false;
				
				builder.append(e);
			}
		}
		
		return builder.toString(); 
	}
		
	
	private enum LOG_LEVEL
	{
		DEBUG_LEVEL,
		TRACE_LEVEL
	}

	/**
	 * Dumps all elements in a collection as log messages to debug log level
	 * 
	 * @param header which is printed before elements
	 * @param log the logger
	 * @param collection the collection
	 * @param maxRows how many content rows print out at most ( when 0 print all rows )
	 */
	static public void debugCollection(String header, Log log, Collection<?> collection, int maxRows)
	{
		logCollection(header, log, collection, maxRows, LOG_LEVEL.DEBUG_LEVEL);
	}

	/**
	 * Dumps all elements in a collection as log messages to trace log level
	 * 
	 * @param header which is printed before elements
	 * @param log the logger
	 * @param collection the collection
	 * @param maxRows how many content rows print out at most ( when 0 print all rows )
	 */
	static public void traceCollection(String header, Log log, Collection<?> collection, int maxRows)
	{
		logCollection(header, log, collection, maxRows, LOG_LEVEL.TRACE_LEVEL);
	}
	
	/**
	 * Dumps all elements in a collection as log messages to the given log level
	 * 
	 * @param header which is printed before elements
	 * @param log the logger
	 * @param collection the collection
	 * @param maxRows how many content rows print out at most ( when 0 print all rows )
	 * @param logLevel the log level to write to
	 */
	static private void logCollection(String header, Log log, Collection<?> collection, int maxRows, LOG_LEVEL logLevel)
	{
    	// Nothing is logged, and the collection is not iterated, unless the chosen level is
    	// enabled. A negative maxRows prints every row, just like 0.
    	String logMsg = header + (maxRows == 0 ? "" : ", up to " + maxRows + " row(s)");
    	switch ( logLevel )
    	{	
    	case DEBUG_LEVEL:
	    	if ( ! log.isDebugEnabled() )
	    		return;
	    	log.debug( logMsg );
	    	break;
    	case TRACE_LEVEL:
	    	if ( ! log.isTraceEnabled() )
	    		return;
	    	log.trace( logMsg );
	    	break;
    	default:
    		return;
    	}
    	
	    int i = 0;
		// Once the level is enabled, the collection must not be null because it is iterated
		// without a check. Rows are numbered from #0.
		for ( Object val : collection ) 
		{
			logMsg = " #" + i++ + ": " + val;
	    	switch ( logLevel )
	    	{	
	    	case DEBUG_LEVEL:
		    	log.debug( logMsg );
		    	break;
	    	case TRACE_LEVEL:
		    	log.trace( logMsg );
		    	break;
	    	default:
	    		break;
	    	}
	    	if (maxRows > 0 && i >= maxRows)
	    	{
	    		break;
	    	}
		}
	}

    /**
     * Expands a collection to a string, but limits the number of elements included
     * to easily log large collections.
     * 
     * @param collection
     * @param limit
     * @return
     */
    static public String toStringWithLimit(Collection<?> collection, int limit)
    {
    	// Both null and empty give "[]".
    	if (collection == null || collection.isEmpty())
    	{
    		return "[]";
    	}
    	
    	// If no limit or our collection is small enough then just do a default toString()
    	if (limit <= 0 || collection.size() <= limit)
    	{
    		return collection.toString();
    	}
    	
    	int i = 0;
        StringBuilder sb = new StringBuilder().append("[");

        for (Object o : collection)
        {
            if (i >= limit)
            {
                break;
            }
            
            if (i > 0)
            {
            	sb.append(", ");
            }

            sb.append(String.valueOf(o));
            i++;
        }

        // There are more records not printed, add a continuation
        if (i < collection.size())
        {
            sb.append(" ...(").append(collection.size()).append(")");
        }

        return sb.append("]").toString();
    }
}
