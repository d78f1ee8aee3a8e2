package com.cyrelor.hub.task.logic;

import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.task.orm.executor.CommonTaskCriteria;
import com.cyrelor.hub.task.orm.executor.CommonTaskCriteria.TaskType;

import java.util.List;
import java.util.Set;

import madison.mpi.TskCriteria;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Encapsulates creating {@link CommonTaskCriteria} instances from {@link TskCriteria} instances.
 *
 * NOTE Instances of this class are stateless.
 *
 */
public class CommonTaskCriteriaBuilder
{
    public static final String copyright =
        "Licensed Materials -- Property of Examplesoft\n" +
        "(c) Copyright Examplesoft 2013, 2014\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft";

    private static final Log log = LogFactory.getLog(CommonTaskCriteriaBuilder.class);

    /**
     * Given a selection criteria and task type builds a {@link CommonTaskCriteria} for that task type.
     * Returns null if no valid entTypeno (for non-ENTITY task types) or no compatible tskTypeno remains.
     */
    public static CommonTaskCriteria build(MetadataCache cache, TaskType taskType, TskCriteria criteria)
    {
        /*
         * Create criteria and collect entTypenos and memTypenos.
         */
        CommonTaskCriteria commonCriteria = new CommonTaskCriteria(taskType, criteria);

        /*
         * If building a query from Entity, don't add memTypenos to the criteria.
         */
        if (!TaskType.ENTITY.equals(taskType))
        {
            /*
             * Populate the criteria which has been created
             */
            Set<Integer> memTypenos = commonCriteria.getMemTypenos();
            // Each entTypeno is mapped through the cache. One with no memTypeno is logged and
            // skipped, so the build does not fail on it.
            for (int entTypeno : commonCriteria.getEntTypenos())
            {
                Integer memTypeno = cache.getMemTypenoForEntTypeno(entTypeno);
                if (null == memTypeno)
                {
                    log.error("Can't find memTypeno for entTypeno " + entTypeno);
                }
                else
                {
                    memTypenos.add(memTypeno);
                }
            }

            /*
             * At least one valid entTypeno needs to be included.
             */
            if (memTypenos.isEmpty())
            {
            	// This covers both cases: no entTypenos were given, or none of them mapped. Either
            	// way the method returns null.
            	log.error("At least one valid entTypeno needs to be specified to lookup member tasks: entTypenos=" +
            			criteria.getEntTypenos());

                commonCriteria = null;
            }
        }

        if (commonCriteria != null)
        {
            /*
             * Filter out task TSK_TYPENOs not compatible with the query (Member, IDT or Entity)
             */
            List<Integer> tskTypenos = commonCriteria.getTskTypenos();
            // A null or empty tskTypeno list is left as is, and the criteria is returned without
            // this filter.
            if (tskTypenos != null && !tskTypenos.isEmpty())
            {
                List<Integer> tskTypenosForTskKind = null;
                if (TaskType.MEMBER.equals(taskType))
                {
                    tskTypenosForTskKind = cache.getTskTypenosForTskKind("M");
                }
                else if (TaskType.IDT.equals(taskType))
                {
                    tskTypenosForTskKind = cache.getTskTypenosForTskKind("I");
                }
                else
                {
                    // Every task type other than MEMBER and IDT, which here means ENTITY, takes
                    // kind "E".
                    tskTypenosForTskKind = cache.getTskTypenosForTskKind("E");
                }

                // When the cache has no list for the kind, the tskTypenos stay unfiltered.
                if (tskTypenosForTskKind != null)
                {
                    // This narrows the list returned by getTskTypenos. For example, [1, 2, 5]
                    // against a kind list of [2, 5, 7] leaves [2, 5].
                    tskTypenos.retainAll(tskTypenosForTskKind);
                }

                // All requested tskTypenos belonged to another kind, so nothing of this task type
                // can match and null is returned.
                if (tskTypenos.isEmpty())
                {
                    commonCriteria = null;
                }
            }
        }

        return commonCriteria;
    }

}
