package com.cyrelor.hub.job.process;

/**
 * IndexMembers takes a single parameter on TriggerJobs for specifying the min and (optional) 
 * max for the members to create.
 * <p>
 * <b>Accepted TriggerJob params:</b>
 * <ul>
 * <li><b>min</b> (<code>String</code>): the minimum value for members, required</li>
 * <li><b>max</b> (<code>String</code>): the maximum value for members, optional</li>
 * </ul>
 *
 */
public interface IndexMembersJob 
{
	/**
	 * TriggerJob param keys; min is required, while max may be left out.
	 */
	public static final String MEMBER_MIN = "min"; 
	public static final String MEMBER_MAX = "max"; 
    
}
