/*
 * One hub test server is started for the class, and its job manager is reached over JMX on the
 * configured port. Every test works inside the job context "test", which setup creates and
 * teardown destroys. The run helper builds a set from handler-made specs, registers a latch-backed
 * notification listener for that set, submits it, waits, and rereads the set. The tests check set
 * and job statuses, per-job results, the engines' MBeans after a suspend and resume, and the
 * cancel and remove path of a set that is never submitted.
 */
package com.cyrelor.hub.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cyrelor.hub.job.jmx.JobManagerResolverImpl;
import com.cyrelor.hub.job.jmx.JobNotificationAdapter;
import com.cyrelor.hub.job.jmx.JobNotificationFilter;
import com.cyrelor.hub.job.jmx.JobNotificationListener;
import com.cyrelor.hub.job.process.MpxxtskJob;
import com.cyrelor.hub.server.HubTestServer;

/** Job sets made from handler specs, run by the started server's job manager and read over JMX. */
public class JobManagerTest
{
    private static HubTestServer s_server;
    private static JobManager s_jobManager;

    @BeforeAll
    static void start() throws Exception
    {
        s_server = HubTestServer.start();
        // The JMX port is the free port HubTestServer.start chose and stored under "jmx.port";
        // parseInt throws if that key is absent.
        s_jobManager = new JobManagerResolverImpl( null, null, "localhost",
                Integer.parseInt( s_server.config.getProperty( "jmx.port" ) ), false, null, null, null, null )
                .getJobManager();
        assertTrue( s_jobManager.ping() );
        assertTrue( s_jobManager.createJobContext( "test" ) );
        // A second create with the same id returns false, so duplicate contexts are refused and
        // the context exists once per class.
        assertFalse( s_jobManager.createJobContext( "test" ) );
    }

    @AfterAll
    static void stop() throws Exception
    {
        // The context is destroyed while the server, which hosts the job manager, is still
        // running; stopping first would leave nothing to answer.
        assertTrue( s_jobManager.destroyJobContext( "test" ) );
        s_server.stop();
    }

    /** Creates, submits and waits for the done notification of a set of the given jobs. */
    private static JobSetInfo run( JobSpec... jobs ) throws Exception
    {
        JobSetSpec spec = new JobSetSpec();
        spec.setContextId( "test" );
        for ( JobSpec job : jobs )
        {
            spec.addJobSpec( job );
        }
        JobSetInfo set = s_jobManager.createJobSet( spec );
        assertEquals( JobStatus.NOT_STARTED, set.getJobStatus() );
        CountDownLatch done = new CountDownLatch( 1 );
        // The filter is built from the set type, the "test" context and this set's id, so
        // notifications of other sets do not count down the latch.
        JobNotificationFilter filter = new JobNotificationFilter( JobNotificationAdapter.TYPE_JOBSET, null, true,
                "test", set.getId(), -1 );
        // The listener must be added before submitJobSet, or a set that finishes quickly could
        // notify before anyone listens and the await would time out.
        s_jobManager.addNotificationListener( new JobNotificationListener( filter, done ), filter, null );
        assertTrue( s_jobManager.submitJobSet( "test", set.getId() ) );
        // await returns false after 30 seconds, so a set that never finishes fails the test
        // instead of hanging it.
        assertTrue( done.await( 30, TimeUnit.SECONDS ) );
        // A set that has already run cannot be submitted again.
        assertFalse( s_jobManager.submitJobSet( "test", set.getId() ) );
        // The set is fetched again because `set` is the snapshot taken at creation, still
        // NOT_STARTED and without an end date.
        return s_jobManager.getJobSetInfo( "test", set.getId() );
    }

    @Test
    void commandLineAndEngineJobsRunInOrder() throws Exception
    {
        JobSetInfo set = run(
                HubTestServer.jobSpec( "mpxcomp", "<j entityType='person' inputDir='in' outputDir='out' encoding='UTF-8' writeLinkage='true'"
                        + " writeRI='false' writeTasks='true' onlyDifferent='false' onlySame='false' dense='false'"
                        + " noExec='false' bucketSetSize='500' minBucketTag='0' maxBucketTag='0' cmpMode='1'"
                        + " minBucketPartitions='0' maxBucketPartitions='0' inputPartitions='4'"
                        + " memberPartitions='2' outputPartitions='2' numThreads='2'/>" ),
                HubTestServer.jobSpec( "Suspend_Hub", "<j/>" ), HubTestServer.jobSpec( "Resume_Hub", "<j refresh='true'/>" ) );
        assertEquals( JobStatus.SUCCESS, set.getJobStatus() );
        assertNotNull( set.getEndDate() );
        assertEquals( 3, set.getJobInfos().size() );
        // Jobs are numbered from 1 in the order they were added, so 1 is mpxcomp, 2 Suspend_Hub
        // and 3 Resume_Hub.
        JobInfo first = s_jobManager.getJobInfo( "test", set.getId(), 1 );
        assertEquals( "mpxcomp", first.getName() );
        assertFalse( first.getStartDate().after( first.getEndDate() ) );
        // The command-line job's result is its command line, with each attribute turned into a
        // flag: entityType='person' becomes -entType person. With both bucket partition bounds at
        // 0, inputPartitions='4' appears as -nBktParts 4, and neither -minBktPart nor -maxBktPart
        // is present. trim ignores surrounding whitespace.
        assertEquals( "mpxcomp -entType person -bxmInpDir in -bxmOutDir out -encoding UTF-8 -bxmLink true -bxmRvid false"
                + " -bxmTask true -diffSrcOnly false -sameSrcOnly false -dense false -noexec false -maxBktSize 500"
                + " -minBktTag 0 -maxBktTag 0 -cmpMode 1 -nBktParts 4 -nMemParts 2 -nMxmParts 2 -nThreads 2",
                s_jobManager.getJobResult( "test", set.getId(), 1 ).getResult().trim() );
        assertEquals( "engine suspended", s_jobManager.getJobResult( "test", set.getId(), 2 ).getResult() );
        assertEquals( "engine refreshed and resumed", s_jobManager.getJobResult( "test", set.getId(), 3 ).getResult() );
        // the engines are running again
        assertFalse( ManagementFactory.getPlatformMBeanServer()
                .queryNames( new ObjectName( "com.cyrelor.hub:category=Engine,*" ), null ).isEmpty() );
    }

    @Test
    void antJobRunsItsTarget() throws Exception
    {
        JobSetInfo set = run( HubTestServer.jobSpec( "Validate_Weights", "<j entityType='person' basedir='wgt' inputOption='db'"
                + " resultsFileName='r' outputFormat='txt' encoding='UTF-8' MAD_TIMER='true' MAD_DEBUG='false'"
                + " MAD_TRACE='false' MAD_DBSQL='false'/>" ) );
        assertEquals( JobStatus.SUCCESS, set.getJobStatus() );
        String log = s_jobManager.getJobResult( "test", set.getId(), 1 ).getResult();
        // The log is passed as the failure message so a missing line shows the whole output;
        // MAD_TIMER='true' is expected as timer=1.
        assertTrue( log.contains( "validate_weights" ), log );
        assertTrue( log.contains( "mad.wgtqa.entity.type=person" ), log );
        assertTrue( log.contains( "mad.wgtqa.timer=1" ), log );
    }

    @Test
    void failedJobEndsTheSetAndUnstartedSetsCancel() throws Exception
    {
        // The spec names the MpxxtskJob type and sets nothing else, which is enough to make the
        // job fail.
        JobSpec noTool = new JobSpec();
        noTool.setJobType( MpxxtskJob.class.getName() );
        JobSetInfo set = run( noTool, HubTestServer.jobSpec( "Suspend_Hub", "<j/>" ) );
        assertEquals( JobStatus.FAILED, set.getJobStatus() );
        assertEquals( JobStatus.FAILED, set.getJobInfo( 1 ).getJobStatus() );
        assertNotNull( s_jobManager.getJobResult( "test", set.getId(), 1 ).getResult( JobResult.ERROR ) );
        // After job 1 fails, job 2 is never started and has no result at all, not even an empty
        // one.
        assertEquals( JobStatus.NOT_STARTED, set.getJobInfo( 2 ).getJobStatus() );
        assertNull( s_jobManager.getJobResult( "test", set.getId(), 2 ) );

        // The second set is created and never submitted, which is the only state in which cancel
        // is tried here.
        JobSetSpec spec = new JobSetSpec();
        spec.setContextId( "test" );
        spec.addJobSpec( noTool );
        int id = s_jobManager.createJobSet( spec ).getId();
        assertTrue( s_jobManager.cancelJobSet( "test", id ) );
        // Cancel succeeds once; a second cancel of the same set returns false.
        assertFalse( s_jobManager.cancelJobSet( "test", id ) );
        assertEquals( JobStatus.CANCELED, s_jobManager.getJobInfo( "test", id, 1 ).getJobStatus() );
        // A canceled set cannot be submitted, but it can still be removed, after which its info is
        // null.
        assertFalse( s_jobManager.submitJobSet( "test", id ) );
        assertTrue( s_jobManager.removeJobSet( "test", id ) );
        assertNull( s_jobManager.getJobSetInfo( "test", id ) );

        // The same spec with an unknown context yields null from createJobSet rather than an
        // exception.
        spec.setContextId( "none" );
        assertNull( s_jobManager.createJobSet( spec ) );
    }
}
