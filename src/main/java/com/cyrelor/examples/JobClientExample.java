/*
 * Connects over JMX to a running hub's job manager, builds one job set from the job elements of
 * the examples/jobs.xml resource, submits it, and waits up to a minute for its completion
 * notification. It then prints the set's status and each job's status and result. All of this runs
 * inside a job context created for this run and destroyed at the end. The listener is registered
 * before the set is submitted, so a set that finishes quickly still counts the latch down.
 */
package com.cyrelor.examples;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.cyrelor.hub.job.JobInfo;
import com.cyrelor.hub.job.JobManager;
import com.cyrelor.hub.job.JobSetInfo;
import com.cyrelor.hub.job.JobSetSpec;
import com.cyrelor.hub.job.jmx.JobManagerResolverImpl;
import com.cyrelor.hub.job.jmx.JobNotificationAdapter;
import com.cyrelor.hub.job.jmx.JobNotificationFilter;
import com.cyrelor.hub.job.jmx.JobNotificationListener;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.JobHandlerFactory;

/**
 * Example of the job manager of a started hub server, reached over JMX: the jobs of
 * examples/jobs.xml become specs through their handlers, one job set is created, submitted and
 * waited for, and each job's status and result are printed. Usage: JobClientExample [host [jmxPort]]
 */
public class JobClientExample
{
    public static void main( String[] args ) throws Exception
    {
        // With no arguments the host is localhost; a second argument that is not a number makes
        // parseInt throw before anything connects.
        String host = args.length > 0 ? args[0] : "localhost";
        int port = args.length > 1 ? Integer.parseInt( args[1] ) : 9099;
        // Only host and port are set here; every other argument is passed as null or false.
        JobManager jobManager = new JobManagerResolverImpl( null, null, host, port, false, null, null, null, null )
                .getJobManager();
        // The millisecond suffix gives runs started at different times separate contexts.
        String contextId = "example-" + System.currentTimeMillis();
        jobManager.createJobContext( contextId );

        JobSetSpec spec = new JobSetSpec();
        spec.setContextId( contextId );
        spec.setName( "example" );
        InputStream in = JobClientExample.class.getClassLoader().getResourceAsStream( "examples/jobs.xml" );
        Element jobs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in ).getDocumentElement();
        // Walks the direct children only; whitespace text nodes between elements are skipped by
        // the instanceof check below.
        for ( Node n = jobs.getFirstChild(); n != null; n = n.getNextSibling() )
        {
            if ( n instanceof Element )
            {
                // The element's tag name selects the handler, and the same name and element are
                // then passed to init before the spec is read.
                IJobHandler handler = JobHandlerFactory.getInstance().getJobHandler( n.getNodeName() );
                handler.init( n.getNodeName(), (Element)n, "." );
                spec.addJobSpec( handler.getJobSpec() );
            }
        }
        // The server assigns the set id that the filter, submit and later lookups use.
        JobSetInfo set = jobManager.createJobSet( spec );

        CountDownLatch done = new CountDownLatch( 1 );
        // Limits the notifications to job-set events of this context and this set; the latch
        // counts down at most once.
        JobNotificationFilter filter = new JobNotificationFilter(
                JobNotificationAdapter.TYPE_JOBSET, null, true, contextId, set.getId(), -1 );
        jobManager.addNotificationListener( new JobNotificationListener( filter, done ), filter, null );
        jobManager.submitJobSet( contextId, set.getId() );
        // On timeout only a message is printed; the status is still fetched below and may show an
        // unfinished set.
        if ( !done.await( 60, TimeUnit.SECONDS ) )
        {
            System.out.println( "job set not done after 60 s" );
        }

        // The info returned by createJobSet was read before submission, so it is fetched again for
        // the final status and dates.
        set = jobManager.getJobSetInfo( contextId, set.getId() );
        System.out.println( "job set " + set.getId() + " " + set.getJobStatus() + " (" + set.getStartDate()
                + " - " + set.getEndDate() + ")" );
        for ( JobInfo job : set.getJobInfos() )
        {
            // Each job's result is a separate remote call, trimmed so the output stays on one
            // line.
            System.out.println( "  job " + job.getId() + " " + job.getName() + " " + job.getJobStatus() + ": "
                    + jobManager.getJobResult( contextId, set.getId(), job.getId() ).getResult().trim() );
        }
        jobManager.destroyJobContext( contextId );
        // Ends the JVM even if threads opened for the remote connection are still running.
        System.exit( 0 );
    }
}
