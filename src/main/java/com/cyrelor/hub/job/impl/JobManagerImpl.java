/*
 * Keeps job sets per context in memory and drives each through its statuses. createJobSet builds a
 * JobSetRun from the spec, and submitJobSet queues it and starts a daemon thread that runs its
 * jobs in list order through runJob. Every status change goes through JobSetRun.change, which
 * stamps dates and emits a notification numbered from one shared sequence. Cancellation is state
 * shared between callers and the run thread: a volatile flag read before each job, and the running
 * tool process, which cancel destroys. Results are kept per job id and read back by id.
 */
package com.cyrelor.hub.job.impl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanNotificationInfo;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import com.cyrelor.hub.engine.EngineManager;
import com.cyrelor.hub.jmx.ObjectNameHelper;
import com.cyrelor.hub.job.JobInfo;
import com.cyrelor.hub.job.JobInfoBase;
import com.cyrelor.hub.job.JobManager;
import com.cyrelor.hub.job.JobResult;
import com.cyrelor.hub.job.JobSetInfo;
import com.cyrelor.hub.job.JobSetSpec;
import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.JobStatus;
import com.cyrelor.hub.job.jmx.JobNotificationAdapter;
import com.cyrelor.hub.job.process.AntJob;
import com.cyrelor.hub.job.process.CmdLineJob;
import com.cyrelor.hub.job.process.ResumeEngineJob;
import com.cyrelor.hub.job.process.SuspendEngineJob;

/**
 * The server's job manager. Job sets are created from specs in a job context and, once submitted,
 * run on their own thread, one job after the other; a failed job ends the set. A job runs by its
 * type: a command-line job runs its tool &lt;madRootDir&gt;/bin/&lt;tool&gt; (the type's name
 * without "Job", in lower case) with the spec's args as "-key value" in madWorkDir, its output
 * being the result; an Ant job runs its target (the type's *_ANT_TARGET constant, else its name)
 * in &lt;madRootDir&gt;/ant/build.xml with the args as properties, the Ant log being the result;
 * SuspendEngineJob stops the engine manager and ResumeEngineJob starts it, after a refresh when
 * its REFRESH arg is "true". Each status change of a set or job is sent as a job notification.
 */
public class JobManagerImpl extends NotificationBroadcasterSupport implements JobManager
{
    private static final Log log = LogFactory.getLog( JobManagerImpl.class );

    private final EngineManager m_engineManager;
    private final String m_madRootDir;
    private final String m_madWorkDir;
    /**
     * Only stored and returned here; volatile so a value set on one thread is seen on others.
     */
    private volatile int m_prepareThreshold = 0;
    /** Job sets by id, per context. */
    private final ConcurrentMap<String, Map<Integer, JobSetRun>> m_contexts =
            new ConcurrentHashMap<String, Map<Integer, JobSetRun>>();
    /**
     * Set ids are unique across all contexts and start at 1; they are not counted per context.
     */
    private final AtomicInteger m_nextJobSetId = new AtomicInteger( 1 );
    /**
     * Notification sequence numbers, shared by every set and job, so listeners can order all
     * events of this manager.
     */
    private final AtomicLong m_sequence = new AtomicLong( 1 );
    /** The MBean name, the source of the notifications. */
    private final ObjectName m_source;

    /**
     * The object name comes from the job root name, so a malformed root fails construction.
     */
    public JobManagerImpl( EngineManager engineManager, String madRootDir, String madWorkDir )
            throws MalformedObjectNameException
    {
        m_engineManager = engineManager;
        m_madRootDir = madRootDir;
        m_madWorkDir = madWorkDir;
        m_source = new ObjectName( ObjectNameHelper.getJobRoot() );
    }

    public boolean ping()
    {
        return true;
    }

    public boolean createJobContext( String contextId )
    {
        // putIfAbsent makes creation atomic: an existing context is kept untouched and false
        // returned. The skip-list map keeps sets sorted by id, and since ids only grow,
        // getJobSetInfo lists them in creation order.
        return m_contexts.putIfAbsent( contextId, new ConcurrentSkipListMap<Integer, JobSetRun>() ) == null;
    }

    /** Cancels the context's unfinished job sets and drops them. */
    public boolean destroyJobContext( String contextId )
    {
        // The context is removed before its sets are canceled, so from here on they can no longer
        // be found by id; a running set still finishes its current job.
        Map<Integer, JobSetRun> sets = m_contexts.remove( contextId );
        if ( sets == null )
        {
            return false;
        }
        for ( JobSetRun run : sets.values() )
        {
            // The result is ignored: a set already done or cancel-pending just stays as it is.
            run.cancel();
        }
        return true;
    }

    public String[] getJobContexts()
    {
        return m_contexts.keySet().toArray( new String[0] );
    }

    /** Null when the spec's context does not exist. */
    public JobSetInfo createJobSet( JobSetSpec spec )
    {
        // A null spec and an unknown context take the same path and both return null.
        Map<Integer, JobSetRun> sets = spec == null ? null : m_contexts.get( spec.getContextId() );
        if ( sets == null )
        {
            log.warn( "createJobSet: no job context " + ( spec == null ? null : spec.getContextId() ) );
            return null;
        }
        // getAndIncrement gives each set its own id under concurrent calls; the set is put only
        // once fully built, so find never sees it half made.
        JobSetRun run = new JobSetRun( spec, m_nextJobSetId.getAndIncrement() );
        sets.put( run.m_info.getId(), run );
        // The live info object is returned, so later status changes show in it.
        return run.m_info;
    }

    /** Starts a set that was not submitted before on its own thread. */
    public boolean submitJobSet( String contextId, int jobSetId )
    {
        JobSetRun run = find( contextId, jobSetId );
        // submit refuses any set not in NOT_STARTED, so a set runs at most once.
        return run != null && run.submit();
    }

    public boolean cancelJobSet( String contextId, int jobSetId )
    {
        JobSetRun run = find( contextId, jobSetId );
        return run != null && run.cancel();
    }

    /** Removes a set that is not submitted or is done. */
    public boolean removeJobSet( String contextId, int jobSetId )
    {
        JobSetRun run = find( contextId, jobSetId );
        if ( run == null )
        {
            return false;
        }
        // Locking the run, as submit and cancel do, keeps its status from changing between the
        // check and the removal.
        synchronized ( run )
        {
            JobStatus status = run.m_info.getJobStatus();
            // Sets that are queued, started or cancel-pending are kept.
            return ( status == JobStatus.NOT_STARTED || status.isDone() )
                    && m_contexts.get( contextId ).remove( jobSetId ) != null;
        }
    }

    /** Null for an unknown context. */
    public JobSetInfo[] getJobSetInfo( String contextId )
    {
        Map<Integer, JobSetRun> sets = m_contexts.get( contextId );
        if ( sets == null )
        {
            return null;
        }
        // The infos are the live objects, in ascending id order.
        List<JobSetInfo> infos = new ArrayList<JobSetInfo>();
        for ( JobSetRun run : sets.values() )
        {
            infos.add( run.m_info );
        }
        return infos.toArray( new JobSetInfo[infos.size()] );
    }

    public JobSetInfo getJobSetInfo( String contextId, int jobSetId )
    {
        JobSetRun run = find( contextId, jobSetId );
        return run == null ? null : run.m_info;
    }

    public JobInfo getJobInfo( String contextId, int jobSetId, int jobId )
    {
        JobSetRun run = find( contextId, jobSetId );
        // Job ids are 1-based list positions, given in the JobSetRun constructor.
        return run == null ? null : run.m_info.getJobInfo( jobId );
    }

    /** Null until the job has run. */
    public JobResult getJobResult( String contextId, int jobSetId, int jobId )
    {
        JobSetRun run = find( contextId, jobSetId );
        // The result object is put when the job starts, before runJob fills it, so a running job
        // already has an empty result here.
        return run == null ? null : run.m_results.get( jobId );
    }

    public String getMadRootDir()
    {
        return m_madRootDir;
    }

    public String getMadWorkDir()
    {
        return m_madWorkDir;
    }

    public int getPrepareThreshold()
    {
        return m_prepareThreshold;
    }

    public void setPrepareThreshold( int threshold )
    {
        m_prepareThreshold = threshold;
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo()
    {
        // Declares the two notification types that change emits, one for sets and one for jobs.
        return new MBeanNotificationInfo[] { new MBeanNotificationInfo(
                new String[] { JobNotificationAdapter.TYPE_JOBSET, JobNotificationAdapter.TYPE_JOB },
                Notification.class.getName(), "status changes of job sets and jobs" ) };
    }

    private JobSetRun find( String contextId, int jobSetId )
    {
        Map<Integer, JobSetRun> sets = m_contexts.get( contextId );
        return sets == null ? null : sets.get( jobSetId );
    }

    /** Runs one job by its type, filling its result; throws when the job fails. */
    private void runJob( JobSetRun run, JobSpec spec, JobResult result ) throws Exception
    {
        // An unknown class name throws here, and run counts that as a failed job.
        Class<?> type = Class.forName( spec.getJobType() );
        Map<String, String> args = spec.getArgs();
        // Checked in this order, so a type that is both a command-line and an Ant job runs as a
        // tool; the suspend and resume types are matched exactly, not by subtype.
        if ( CmdLineJob.class.isAssignableFrom( type ) )
        {
            // For example a type LoadDataJob runs tool loaddata: the trailing Job is cut once and
            // the rest lower-cased.
            runTool( run, type.getSimpleName().replaceFirst( "Job$", "" ).toLowerCase(), args, result );
        }
        else if ( AntJob.class.isAssignableFrom( type ) )
        {
            runAnt( antTarget( type ), args, result );
        }
        else if ( type == SuspendEngineJob.class )
        {
            m_engineManager.stop();
            result.setResult( "engine suspended" );
        }
        else if ( type == ResumeEngineJob.class )
        {
            // Any value other than "true" in any case, a missing arg included, means no refresh.
            boolean refresh = "true".equalsIgnoreCase( args.get( ResumeEngineJob.REFRESH ) );
            if ( refresh )
            {
                m_engineManager.refresh();
            }
            m_engineManager.start();
            result.setResult( refresh ? "engine refreshed and resumed" : "engine resumed" );
        }
        else
        {
            // The message becomes the job's ERROR result in run.
            throw new IllegalArgumentException( "no runner for job type " + type.getName() );
        }
    }

    private void runTool( JobSetRun run, String tool, Map<String, String> args, JobResult result )
            throws Exception
    {
        List<String> command = new ArrayList<String>();
        command.add( new File( new File( m_madRootDir, "bin" ), tool ).getAbsolutePath() );
        for ( Map.Entry<String, String> arg : args.entrySet() )
        {
            // An arg with a null value is skipped whole, key included; the others follow the
            // spec's insertion order, so "file" = "a.txt" becomes -file a.txt.
            if ( arg.getValue() != null )
            {
                command.add( "-" + arg.getKey() );
                command.add( arg.getValue() );
            }
        }
        File workDir = new File( m_madWorkDir );
        // The result of mkdirs is not checked; a directory that cannot be made fails at start
        // instead.
        workDir.mkdirs();
        // Merging stderr into stdout lets one read drain both, so the tool cannot block on a full
        // error pipe, and the result holds both streams.
        Process process = new ProcessBuilder( command ).directory( workDir ).redirectErrorStream( true ).start();
        // The process is published before the cancel flag is read, and cancel sets the flag before
        // reading the process, so a cancel racing with start either finds the process or is seen
        // by this check.
        run.m_process = process;
        if ( run.m_cancel )
        {
            process.destroy();
        }
        try
        {
            // Output is read to its end before waitFor, so a tool that writes a lot never stalls
            // on a full pipe.
            result.setResult( read( process.getInputStream() ) );
            int exit = process.waitFor();
            if ( exit != 0 )
            {
                // A non-zero exit fails the job, though its result already holds the output.
                throw new IOException( tool + " exited with " + exit );
            }
        }
        finally
        {
            // Cleared so a later cancel does not destroy a process that has already ended.
            run.m_process = null;
        }
    }

    private static String read( InputStream in ) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for ( int n; ( n = in.read( buffer ) ) != -1; )
        {
            out.write( buffer, 0, n );
        }
        in.close();
        // Bytes are decoded with the platform default charset.
        return out.toString();
    }

    /** The type's *_ANT_TARGET constant, else the type's name without "Job". */
    private static String antTarget( Class<?> type ) throws IllegalAccessException
    {
        // getFields sees public fields, inherited ones included; when several names end in
        // _ANT_TARGET the reflection API defines no order, and the field is read with a null
        // target, so it must be static.
        for ( Field field : type.getFields() )
        {
            if ( field.getName().endsWith( "_ANT_TARGET" ) )
            {
                return (String)field.get( null );
            }
        }
        // For example ReindexJob gives the target Reindex, keeping its case, unlike tool names.
        return type.getSimpleName().replaceFirst( "Job$", "" );
    }

    private void runAnt( String target, Map<String, String> args, JobResult result )
    {
        File buildFile = new File( new File( m_madRootDir, "ant" ), "build.xml" );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream print = new PrintStream( out, true );
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream( print );
        logger.setErrorPrintStream( print );
        // At MSG_INFO, verbose and debug messages stay out of the result.
        logger.setMessageOutputLevel( Project.MSG_INFO );
        Project project = new Project();
        project.addBuildListener( logger );
        // init loads Ant's built-in tasks and types, which the build file needs before it is
        // parsed.
        project.init();
        for ( Map.Entry<String, String> arg : args.entrySet() )
        {
            if ( arg.getValue() != null )
            {
                // User properties cannot be overridden by property tasks in the build file, so the
                // args take precedence over its defaults.
                project.setUserProperty( arg.getKey(), arg.getValue() );
            }
        }
        // Gives the build file its own path, as Ant's launcher would.
        project.setUserProperty( "ant.file", buildFile.getAbsolutePath() );
        BuildException failure = null;
        try
        {
            project.fireBuildStarted();
            ProjectHelper.configureProject( project, buildFile );
            project.executeTarget( target );
        }
        catch ( BuildException e )
        {
            // Caught rather than let through, so that fireBuildFinished runs and the log is
            // captured on failure too.
            failure = e;
        }
        project.fireBuildFinished( failure );
        // Set before the rethrow, so a failed Ant job still keeps its log as its result.
        result.setResult( out.toString() );
        if ( failure != null )
        {
            throw failure;
        }
    }

    /** A job set with its specs, results and run state. */
    private final class JobSetRun implements Runnable
    {
        private final String m_contextId;
        private final JobSetInfo m_info;
        private final List<JobSpec> m_specs;
        /**
         * Concurrent because the run thread puts results while callers read them.
         */
        private final Map<Integer, JobResult> m_results = new ConcurrentHashMap<Integer, JobResult>();
        private volatile boolean m_cancel = false;
        private volatile Process m_process = null;

        JobSetRun( JobSetSpec spec, int id )
        {
            m_contextId = spec.getContextId();
            // The job list and metadata maps are copied, but the JobSpec objects are shared, so
            // later changes to their args still reach runJob.
            m_info = new JobSetInfo( id, spec.getName(), new HashMap<String, String>( spec.getMetadata() ) );
            m_specs = new ArrayList<JobSpec>( spec.getJobSpecs() );
            for ( int i = 0; i < m_specs.size(); i++ )
            {
                JobSpec job = m_specs.get( i );
                m_info.addJobInfo( new JobInfo( i + 1, job.getName(), job.getJobType(),
                        new HashMap<String, String>( job.getMetadata() ) ) );
            }
        }

        synchronized boolean submit()
        {
            // This also turns away a set canceled before it started.
            if ( m_info.getJobStatus() != JobStatus.NOT_STARTED )
            {
                return false;
            }
            change( m_info, JobStatus.QUEUED );
            Thread thread = new Thread( this, "JobSet-" + m_contextId + "-" + m_info.getId() );
            // Daemon, so an unfinished set does not keep the JVM alive.
            thread.setDaemon( true );
            thread.start();
            return true;
        }

        /** A set not yet started is canceled at once; a running one ends after its current job. */
        synchronized boolean cancel()
        {
            JobStatus status = m_info.getJobStatus();
            // A done or cancel-pending set has nothing more to cancel.
            if ( status.isDone() || status == JobStatus.CANCEL_PENDING )
            {
                return false;
            }
            // The flag is set before the status and process steps, so the run thread stops at its
            // next check even if it has not yet seen CANCEL_PENDING.
            m_cancel = true;
            if ( status == JobStatus.NOT_STARTED )
            {
                // A set that was never submitted has no thread to finish it, so its jobs and the
                // set are marked canceled here.
                for ( JobInfo job : m_info.getJobInfos() )
                {
                    change( job, JobStatus.CANCELED );
                }
                change( m_info, JobStatus.CANCELED );
                return true;
            }
            // For example, a queued set becomes CANCEL_PENDING; its thread then skips STARTED,
            // marks every job CANCELED and ends the set CANCELED.
            change( m_info, JobStatus.CANCEL_PENDING );
            Process process = m_process;
            if ( process != null )
            {
                // Only a running tool can be cut short; Ant and engine jobs run on until they
                // return.
                process.destroy();
            }
            return true;
        }

        public void run()
        {
            // The lock keeps a cancel from landing between the check and the change, where STARTED
            // would overwrite CANCEL_PENDING.
            synchronized ( this )
            {
                if ( !m_cancel )
                {
                    change( m_info, JobStatus.STARTED );
                }
            }
            JobStatus end = JobStatus.SUCCESS;
            // The loop stops on FAILED: with three jobs and job 2 failing, job 3 gets no status
            // change and no notification. After CANCELED it goes on, to mark each remaining job.
            for ( int i = 0; i < m_specs.size() && end != JobStatus.FAILED; i++ )
            {
                JobInfo job = m_info.getJobInfos().get( i );
                if ( m_cancel )
                {
                    end = JobStatus.CANCELED;
                    change( job, end );
                    continue;
                }
                change( job, JobStatus.STARTED );
                JobResult result = new JobResult();
                // Put before the job runs, so callers can fetch the result object while the job is
                // still running.
                m_results.put( job.getId(), result );
                JobStatus status = JobStatus.SUCCESS;
                try
                {
                    runJob( this, m_specs.get( i ), result );
                }
                catch ( Throwable t )
                {
                    log.warn( "job " + job.getName() + " of job set " + m_info.getId() + " failed", t );
                    // A failure while canceling, such as a destroyed tool, counts as canceled, not
                    // failed.
                    status = m_cancel ? JobStatus.CANCELED : JobStatus.FAILED;
                    result.addResult( JobResult.ERROR, String.valueOf( t ) );
                }
                change( job, status );
                if ( status != JobStatus.SUCCESS )
                {
                    end = status;
                }
            }
            // If a cancel arrives after the last job began, this end status replaces
            // CANCEL_PENDING; a cancel that comes later sees a done status and returns false.
            synchronized ( this )
            {
                change( m_info, end );
            }
        }

        /** Sets the status and its date and sends the notification. */
        private void change( JobInfoBase info, JobStatus status )
        {
            // STARTED stamps the start date and done statuses the end date; QUEUED and
            // CANCEL_PENDING stamp neither.
            info.setJobStatus( status );
            if ( status == JobStatus.STARTED )
            {
                info.setStartDate( new java.util.Date() );
            }
            else if ( status.isDone() )
            {
                info.setEndDate( new java.util.Date() );
            }
            // Set notifications carry -1 as their job id.
            boolean isJob = info instanceof JobInfo;
            // With NotificationBroadcasterSupport's default constructor, listeners run on the
            // calling thread, here often while the run's lock is held.
            sendNotification( new JobNotificationAdapter(
                    isJob ? JobNotificationAdapter.TYPE_JOB : JobNotificationAdapter.TYPE_JOBSET,
                    m_source, m_sequence.getAndIncrement(), info,
                    ( isJob ? "job " : "job set " ) + info.getName() + " " + status,
                    m_contextId, m_info.getId(), isJob ? info.getId() : -1 ).getNotification() );
        }
    }
}
