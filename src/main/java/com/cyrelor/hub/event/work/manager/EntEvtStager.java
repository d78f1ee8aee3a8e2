package com.cyrelor.hub.event.work.manager;

import com.cyrelor.hub.metadata.MetadataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The entity event stager of EvtWrkMgr.broadcastMsg. Each call checks in the entity events of its
 * message (each entity of the message for the destination) as one worker, numbered in check-in order,
 * in an in-memory staging repository. A worker is staged once no earlier worker still holds one of
 * its entity events checked in, so events of an entity reach a destination in check-in order; it
 * waits for that at most the staging wait time, and is held back (not published) when it runs out.
 * Check-out removes the worker's entity events and wakes the waiting workers.
 */
public class EntEvtStager implements IEntEvtStager {

    private final static Log log = LogFactory.getLog(EntEvtStager.class);

    /**
     * One ObjHeader of the message, also within a BPM message, whose CDATA holds the XML as is.
     * Entity, member and task headers name their entity in the fields entType and entRecno.
     */
    private static final Pattern OBJ_HEADER = Pattern.compile("<ObjHeader>(.*?)</ObjHeader>", Pattern.DOTALL);
    private static final Pattern ENT_TYPE = Pattern.compile("<Field Name=\"entType\">([^<]*)</Field>");
    private static final Pattern ENT_RECNO = Pattern.compile("<Field Name=\"entRecno\">([^<]*)</Field>");

    /**
     * The staging repository: the entity events (entTypeno, entRecno, evtDestno) each worker has
     * checked in, keyed by worker id.
     */
    private final Map<Long, List<Map>> m_checkedIn = new HashMap<Long, List<Map>>();

    private long m_lastWorkerId = 0;

    private MetadataCache m_metadataCache;

    /**
     * The entities the message text names, once each, in message order: the entity type number
     * (from the metadata cache) and the entity recno of every header with entType and entRecno.
     */
    public List<Map> getEntityEvtList(String wrkId) {
        List<Map> entities = new ArrayList<Map>();
        Matcher header = OBJ_HEADER.matcher(wrkId);
        while (header.find()) {
            Matcher entType = ENT_TYPE.matcher(header.group(1));
            Matcher entRecno = ENT_RECNO.matcher(header.group(1));
            if (entType.find() && entRecno.find()) {
                Map entity = new HashMap();
                entity.put("entTypeno", m_metadataCache.getEntType(entType.group(1)).getEntTypeno());
                entity.put("entRecno", Long.valueOf(entRecno.group(1)));
                if (!entities.contains(entity)) {
                    entities.add(entity);
                }
            }
        }
        return entities;
    }

    /**
     * Checks in the entities for the destination broadcastMsg passes as wrkmgrRunno, as a new
     * worker; returns the worker id with its entity events.
     */
    public synchronized Map checkIn(List entities, int wrkmgrRunno, String wrkId) throws Exception {
        List<Map> entityEvts = new ArrayList<Map>();
        for (Object entity : entities) {
            Map entityEvt = new HashMap((Map) entity);
            entityEvt.put("evtDestno", wrkmgrRunno);
            entityEvts.add(entityEvt);
        }
        Long workerId = ++m_lastWorkerId;
        m_checkedIn.put(workerId, entityEvts);
        if (log.isDebugEnabled()) {
            log.debug("checkIn: worker " + workerId + " " + entityEvts);
        }
        Map monitor = new HashMap();
        monitor.put(workerId, entityEvts);
        return monitor;
    }

    /**
     * Waits until no worker checked in before those of the monitor holds one of their entity
     * events, at most processingRatio seconds (broadcastMsg passes the staging wait time). Returns
     * the monitor's workers once staged, an empty map when the wait ran out.
     */
    public synchronized Map stage(Map monitor, float processingRatio, String wrkId) throws Exception {
        long waitUntil = System.currentTimeMillis() + (long) (processingRatio * 1000);
        while (heldByEarlierWorker(monitor)) {
            long wait = waitUntil - System.currentTimeMillis();
            if (wait <= 0) {
                log.info("stage: staging wait time ran out, event held back for " + monitor.keySet());
                return new HashMap();
            }
            wait(wait);
        }
        return new HashMap(monitor);
    }

    /**
     * Removes the monitor's workers and their entity events from the staging repository.
     */
    public synchronized void checkout(Map monitor) throws Exception {
        m_checkedIn.keySet().removeAll(monitor.keySet());
        notifyAll();
    }

    public void setMetadataCache(MetadataCache metadataCache) {
        m_metadataCache = metadataCache;
    }

    private boolean heldByEarlierWorker(Map monitor) {
        for (Object worker : monitor.entrySet()) {
            Map.Entry<Long, List<Map>> staging = (Map.Entry<Long, List<Map>>) worker;
            for (Map.Entry<Long, List<Map>> checkedIn : m_checkedIn.entrySet()) {
                if (checkedIn.getKey() < staging.getKey()) {
                    for (Map entityEvt : staging.getValue()) {
                        if (checkedIn.getValue().contains(entityEvt)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
