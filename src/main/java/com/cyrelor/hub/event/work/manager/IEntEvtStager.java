/*
 * Declares a staging contract driven by a work id. checkIn turns a list of entities into a monitor
 * map, and stage and checkout each take such a map, with stage also taking a processing ratio.
 */
package com.cyrelor.hub.event.work.manager;

import com.cyrelor.hub.metadata.MetadataCache;

import java.util.List;
import java.util.Map;

public interface IEntEvtStager {

    public Map checkIn(List entities, int wrkmgrRunno, String wrkId) throws Exception;
    public Map stage(Map monitor, float processingRatio, String wrkId) throws Exception;
    public void checkout(Map monitor) throws Exception;
    
    public List<Map> getEntityEvtList(String wrkId);
    public void setMetadataCache(MetadataCache metadataCache);
}
