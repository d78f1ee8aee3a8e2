/*
 * Supplies persistence helpers over MyBatis sessions: listing every row through a dictionary
 * executor, handing out sequence numbers, and creating audit header rows. makeAudHead depends on
 * getNext to draw its record number from the "audrecno" sequence before the header is passed to
 * the executor's create. getNext reads the named sequence row through getWithLock, advances it by
 * the increment, writes it back and returns the value held before the change.
 */
package com.cyrelor.hub.relationship.service.impl;

import com.cyrelor.hub.relationship.service.BulkRelLinkDB;
import com.cyrelor.orm.BasePersistenceLogic;
import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.AudHeadExecutor;
import com.cyrelor.orm.executor.SeqGenExecutor;

import java.util.Date;
import java.util.List;

import madison.mpi.AudHead;
import madison.mpi.SeqGen;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

public class BulkRelLinkDBImpl extends BasePersistenceLogic<SqlSessionFactory, SqlSession> implements BulkRelLinkDB {

	public <T> List<T> getDictionaryRows(Class<? extends Listable<T, SegmentValueCriteria>> executorClass){
		Listable<T, ?> executor = getPersistenceExecutor(executorClass);
		return executor.listAll();
	}

	public AudHead makeAudHead(){
        AudHead audHead = new AudHead();
        // Each header consumes one number from the audrecno sequence.
        audHead.setAudRecno(getNext("audrecno",1));
        audHead.setAudSeqno(0);
        audHead.setUsrRecno(1);
        Date now = new Date();
        audHead.setAudCtime(now);
        audHead.setEvtCtime(now);
        audHead.setEvtInitiator(null);
        audHead.setEvtLocation(null);
        audHead.setEvtTypeno(0);
        AudHeadExecutor auditHeadExecutor = getPersistenceExecutor(AudHeadExecutor.class);
        auditHeadExecutor.create(audHead);

        return audHead;
	}

    /**
     * Returns the pre-increment value: a sequence holding 100 with increment 1 returns 100 and is
     * stored as 101.
     */
    public long getNext(String sequenceName, long increment) {
        SeqGen key = new SeqGen();
        key.setSeqName(sequenceName);
        SeqGenExecutor seqGenExecutor = getPersistenceExecutor(SeqGenExecutor.class,true);
        SeqGen seq = seqGenExecutor.getWithLock(key);
        long current = seq.getSeqNum();
        seq.setSeqNum(current + increment);
        seqGenExecutor.update(seq);
        return current;

    }

}
