/*
 * Job elements are turned into specs through HubTestServer.jobSpec, which uses the handler
 * JobHandlerFactory returns for a name, and the resulting job type, name and argument map are
 * compared. Expected maps are built with the args helper. A last test covers names the factory
 * cannot resolve: some throw with a ClassNotFoundException cause, and one returns null.
 */
package com.cyrelor.hub.job.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MpxcompJob;
import com.cyrelor.hub.server.HubTestServer;

/** Job elements through JobHandlerFactory handlers into job specs. */
public class JobHandlerTest
{
    /**
     * Builds an insertion-ordered map from key, value pairs; an odd number of strings indexes past
     * the end and throws.
     */
    private static Map<String, String> args( String... keyValues )
    {
        Map<String, String> args = new LinkedHashMap<String, String>();
        for ( int i = 0; i < keyValues.length; i += 2 )
        {
            args.put( keyValues[i], keyValues[i + 1] );
        }
        return args;
    }

    @Test
    void mpxcompOptionsBecomeArgs() throws Exception
    {
        // options as attributes and as child elements; both partition bounds set, so no nBktParts
        JobSpec spec = HubTestServer.jobSpec( "mpxcomp", "<job entityType='person' inputDir='in' outputDir='out' encoding='UTF-8'"
                + " writeLinkage='true' writeRI='false' writeTasks='TRUE' onlyDifferent='false' onlySame='true'"
                + " dense='false' noExec='false' bucketSetSize='300' minBucketTag='1' maxBucketTag='9' cmpMode='2'"
                + " inputPartitions='4' memberPartitions='2' outputPartitions='3'><minBucketPartitions>2</minBucketPartitions>"
                + "<maxBucketPartitions> 5 </maxBucketPartitions><numThreads>8</numThreads></job>" );
        // The handler for "mpxcomp" makes a spec whose type is the MpxcompJob class name and whose
        // name is the handler name.
        assertEquals( MpxcompJob.class.getName(), spec.getJobType() );
        assertEquals( "mpxcomp", spec.getName() );
        // Map equality ignores order. writeTasks='TRUE' arrives lowercased as "true", and the
        // child element " 5 " arrives trimmed as "5". inputPartitions gives no nBktParts key, and
        // minBktPart and maxBktPart are present instead.
        assertEquals( args( "entType", "person", "bxmInpDir", "in", "bxmOutDir", "out", "encoding", "UTF-8",
                "bxmLink", "true", "bxmRvid", "false", "bxmTask", "true", "diffSrcOnly", "false", "sameSrcOnly", "true",
                "dense", "false", "noexec", "false", "maxBktSize", "300", "minBktTag", "1", "maxBktTag", "9",
                "cmpMode", "2", "minBktPart", "2", "maxBktPart", "5", "nMemParts", "2", "nMxmParts", "3",
                "nThreads", "8" ), spec.getArgs() );
    }

    @Test
    void mpxprepReadsTheBufferSize() throws Exception
    {
        JobSpec spec = HubTestServer.jobSpec( "mpxprep", "<job memType='ALL' outputDir='bxm' minBucketTag='0' maxBucketTag='9'"
                + " minMemrecno='1' maxMemrecno='100' bucketPartitions='4' memberPartitions='2' blockSize='1000'"
                + " bufferSize='65536' writeTasks='true' genBxmQryd='true' minQryRole='10000' queryPartitions='3'/>" );
        // memType, writeTasks and genBxmQryd have no key of their own names; bxmQryd and an
        // ixmMode of "false" appear instead, and bufferSize becomes buffSize.
        assertEquals( args( "bxmOutDir", "bxm", "ixmMode", "false", "minBktTag", "0", "maxBktTag", "9",
                "minMemRecno", "1", "maxMemRecno", "100", "nBktParts", "4", "nMemParts", "2", "blkSize", "1000",
                "buffSize", "65536", "bxmQryd", "true", "minQryRole", "10000", "nQryParts", "3" ), spec.getArgs() );
    }

    @Test
    void namesWithoutHandlerClassStayUnresolved()
    {
        for ( String name : new String[] { "Bucket_Analysis_Preparation", "Deploy_Configuration_Project",
                "Remote_Graph_Execution", "Index_Members", "Index_UNLs", "Cluster_Config", "Bulk_Relationship_Link",
                "Index_Entities" } )
        {
            // For each of these names the factory throws a RuntimeException that wraps a
            // ClassNotFoundException.
            RuntimeException e = assertThrows( RuntimeException.class,
                    () -> JobHandlerFactory.getInstance().getJobHandler( name ) );
            assertInstanceOf( ClassNotFoundException.class, e.getCause() );
        }
        // An unknown mpx-prefixed name takes a different path: null, not an exception.
        assertNull( JobHandlerFactory.getInstance().getJobHandler( "mpxunknown" ) );
    }
}
