-- Hub tables (PostgreSQL). Created by DatabaseUtils.createSchema in the schema of the connection;
-- every statement may run again. Column names are the row property names in lower case (curEntRecno ->
-- curentrecno), so criteria field names can stand in SQL as they are; mpi_seqgen keeps the names the
-- native stand-in MPIJNI uses.

-- dictionary: users, groups and their rights
CREATE TABLE IF NOT EXISTS mpi_usrhead (usrrecno integer PRIMARY KEY, usrlogin varchar(64) NOT NULL UNIQUE,
  usrpass varchar(128), isexternal varchar(1) DEFAULT 'N', lastlogin timestamp,
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_grphead (grprecno integer PRIMARY KEY, grpname varchar(64) NOT NULL UNIQUE,
  grpdesc varchar(128), readall varchar(1) DEFAULT 'N', writeall varchar(1) DEFAULT 'N',
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_grpxapp (grprecno integer, apprecno integer,
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0, PRIMARY KEY (grprecno, apprecno));
CREATE TABLE IF NOT EXISTS mpi_grpxcvw (grprecno integer, cvwrecno integer,
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0, PRIMARY KEY (grprecno, cvwrecno));
CREATE TABLE IF NOT EXISTS mpi_grpxixn (grprecno integer, ixnrecno integer,
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0, PRIMARY KEY (grprecno, ixnrecno));
CREATE TABLE IF NOT EXISTS mpi_grpxseg (grprecno integer, segrecno integer, srcrecno integer DEFAULT 0, attrrecno integer DEFAULT 0,
  segperm varchar(1), recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0,
  PRIMARY KEY (grprecno, segrecno, srcrecno, attrrecno));

-- dictionary: interactions, segments, member/entity types, sources, sequences, properties
CREATE TABLE IF NOT EXISTS mpi_ixnhead (ixnrecno integer PRIMARY KEY, ixncode varchar(32) NOT NULL UNIQUE, audlevel integer DEFAULT 0,
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_seghead (segrecno integer PRIMARY KEY, segcode varchar(32) NOT NULL UNIQUE, segverno integer DEFAULT 0,
  hashistory varchar(1) DEFAULT 'N', recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_segattr (attrrecno integer PRIMARY KEY, memtypeno integer, attrcode varchar(32) NOT NULL,
  attrlabel varchar(64), segcode varchar(32), nsactive integer DEFAULT 0,
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_memtype (memtypeno integer PRIMARY KEY, memtype varchar(32) NOT NULL UNIQUE, hashistory varchar(1) DEFAULT 'N',
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_enttype (enttypeno integer PRIMARY KEY, enttype varchar(32) NOT NULL UNIQUE, memtypeno integer,
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_srchead (srcrecno integer PRIMARY KEY, srccode varchar(32) NOT NULL UNIQUE, memtypeno integer,
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_srcxent (srcrecno integer, enttypeno integer, srcprior integer DEFAULT 0,
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0, PRIMARY KEY (srcrecno, enttypeno));
-- seq_num is the next number to hand out
CREATE TABLE IF NOT EXISTS mpi_seqgen (seq_name varchar(32) PRIMARY KEY, seq_num bigint NOT NULL);
CREATE TABLE IF NOT EXISTS mpi_sysprop (propname varchar(64), segrecno integer DEFAULT 0, therecno integer DEFAULT 0, propval varchar(254),
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0, PRIMARY KEY (propname, segrecno, therecno));
CREATE TABLE IF NOT EXISTS mpi_strfreq (strcode varchar(32), strval varchar(128), strfreq integer DEFAULT 0,
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0, PRIMARY KEY (strcode, strval));

-- audit
CREATE TABLE IF NOT EXISTS mpi_audhead (audrecno bigint, audseqno integer DEFAULT 0, usrrecno integer, ixnrecno integer,
  audctime timestamp, evtctime timestamp, evttypeno integer DEFAULT 0, evtinitiator varchar(64), evtlocation varchar(64),
  PRIMARY KEY (audrecno, audseqno));
CREATE TABLE IF NOT EXISTS mpi_audxmem (audrecno bigint, memrecno bigint, entrecno bigint DEFAULT 0, PRIMARY KEY (audrecno, memrecno));

-- members
CREATE TABLE IF NOT EXISTS mpi_memhead (memrecno bigint PRIMARY KEY, memseqno integer DEFAULT 0, srcrecno integer, memidnum varchar(64),
  memstat varchar(1) DEFAULT 'A', memverno integer DEFAULT 0, caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0,
  recctime timestamp, recmtime timestamp, srcftime timestamp, srcltime timestamp);
CREATE UNIQUE INDEX IF NOT EXISTS mpi_memhead_src ON mpi_memhead (srcrecno, memidnum);
CREATE TABLE IF NOT EXISTS mpi_memhead_hist (memrecno bigint, memseqno integer, srcrecno integer, memidnum varchar(64),
  memstat varchar(1), memverno integer, caudrecno bigint, maudrecno bigint, recctime timestamp, recmtime timestamp,
  srcftime timestamp, srcltime timestamp, daudrecno bigint, hstaction varchar(1));
CREATE TABLE IF NOT EXISTS mpi_memattr (memrecno bigint, memseqno integer, attrrecno integer, asaidxno integer DEFAULT 0,
  srcrecno integer, attrval varchar(254), recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0,
  recctime timestamp, recmtime timestamp, PRIMARY KEY (memrecno, memseqno));
CREATE TABLE IF NOT EXISTS mpi_memattr_hist (memrecno bigint, memseqno integer, attrrecno integer, asaidxno integer,
  srcrecno integer, attrval varchar(254), recstat varchar(1), caudrecno bigint, maudrecno bigint,
  recctime timestamp, recmtime timestamp, daudrecno bigint, hstaction varchar(1));
CREATE TABLE IF NOT EXISTS mpi_membktd (bkthash bigint, memrecno bigint, PRIMARY KEY (bkthash, memrecno));
CREATE TABLE IF NOT EXISTS mpi_memqryd (memrecno bigint, qryrole integer, qryval varchar(128), srcrecno integer,
  PRIMARY KEY (memrecno, qryrole, qryval));

-- relationships
CREATE TABLE IF NOT EXISTS mpi_rellink (rellinkno bigint PRIMARY KEY, reltypeno integer, entrecnoleft bigint, entrecnoright bigint,
  rulerecno integer DEFAULT 0, relflag varchar(1), caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0,
  recctime timestamp, recmtime timestamp);
CREATE TABLE IF NOT EXISTS mpi_rellink_hist (rellinkno bigint, reltypeno integer, entrecnoleft bigint, entrecnoright bigint,
  rulerecno integer, relflag varchar(1), caudrecno bigint, maudrecno bigint, recctime timestamp, recmtime timestamp,
  daudrecno bigint, hstaction varchar(1));
CREATE TABLE IF NOT EXISTS mpi_relattr (rellinkno bigint, relseqno integer, relattrrecno integer, attrval varchar(254),
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0, PRIMARY KEY (rellinkno, relseqno));
CREATE TABLE IF NOT EXISTS mpi_relattr_hist (rellinkno bigint, relseqno integer, relattrrecno integer, attrval varchar(254),
  recstat varchar(1), caudrecno bigint, maudrecno bigint, daudrecno bigint, hstaction varchar(1));
CREATE TABLE IF NOT EXISTS mpi_relxtsk (tskrecno bigint PRIMARY KEY, tsktypeno integer, tskstatno integer, usrrecno integer,
  reltypeno integer, side varchar(1), recno bigint, caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0,
  recctime timestamp, recmtime timestamp);

-- tasks and tags
CREATE TABLE IF NOT EXISTS mpi_memxtsk (tskrecno bigint PRIMARY KEY, memrecno bigint, tsktypeno integer, tskstatno integer,
  srcrecno integer, ownertype varchar(1), ownerrecno integer DEFAULT 0, prevownertype varchar(1), prevownerrecno integer DEFAULT 0,
  maxscore smallint DEFAULT 0, caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0, recctime timestamp, recmtime timestamp);
CREATE TABLE IF NOT EXISTS mpi_idtxtsk (tskrecno bigint, memrecno bigint, tsktypeno integer, tskstatno integer,
  srcrecno integer, ownertype varchar(1), ownerrecno integer DEFAULT 0, prevownertype varchar(1), prevownerrecno integer DEFAULT 0,
  maxscore smallint DEFAULT 0, caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0, recctime timestamp, recmtime timestamp,
  PRIMARY KEY (tskrecno, memrecno));
CREATE TABLE IF NOT EXISTS mpi_tag (tagrecno bigint PRIMARY KEY, memrecno bigint DEFAULT 0, enttypeno integer DEFAULT 0,
  tagtypeno integer, tagstat varchar(1), tsktypeno integer DEFAULT 0, tskrecno bigint DEFAULT 0,
  caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0, recctime timestamp, recmtime timestamp);
CREATE TABLE IF NOT EXISTS mpi_tagmon (tagtypeno integer PRIMARY KEY, caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0,
  memtskmaudrecno bigint DEFAULT 0, memtskmemrecno bigint DEFAULT 0, memmemmaudrecno bigint DEFAULT 0, memmemmemrecno bigint DEFAULT 0,
  enttskmaudrecno bigint DEFAULT 0, enttskmemrecno bigint DEFAULT 0, entmemmaudrecno bigint DEFAULT 0, entmemmemrecno bigint DEFAULT 0,
  idttskmaudrecno bigint DEFAULT 0, idttsktskrecno bigint DEFAULT 0, idtmemmaudrecno bigint DEFAULT 0, idtmemtskrecno bigint DEFAULT 0);

-- tables per entity type (PersistenceUtils.getEntitySegmentTableName), here for the seeded entity type "id"
CREATE TABLE IF NOT EXISTS mpi_entlink_id (memrecno bigint PRIMARY KEY, srcrecno integer, curentrecno bigint, preventrecno bigint DEFAULT 0,
  caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0, recctime timestamp, recmtime timestamp);
CREATE INDEX IF NOT EXISTS mpi_entlink_id_ent ON mpi_entlink_id (curentrecno);
CREATE TABLE IF NOT EXISTS mpi_entxeia_id (memrecno bigint, caudrecno bigint, entrecno bigint, eiatypeno integer, supentrecno bigint DEFAULT 0,
  preventrecno bigint DEFAULT 0, memidnum varchar(64), maudrecno bigint DEFAULT 0, recctime timestamp, PRIMARY KEY (memrecno, caudrecno));
CREATE TABLE IF NOT EXISTS mpi_entique_id (memrecno bigint, audrecno bigint, entrecno bigint DEFAULT 0, srcrecno integer, enttypeno integer,
  usrrecno integer, wrkcode varchar(8), wrkowner varchar(64), wrkprior smallint DEFAULT 0, PRIMARY KEY (memrecno, audrecno));
CREATE TABLE IF NOT EXISTS mpi_entoque_id (memrecno bigint, audrecno bigint, entrecno bigint DEFAULT 0, srcrecno integer, enttypeno integer,
  usrrecno integer, wrkcode varchar(8), wrkowner varchar(64), wrkprior smallint DEFAULT 0, PRIMARY KEY (memrecno, audrecno));
-- lock tables of the queue claimers (LOCK TABLE only)
CREATE TABLE IF NOT EXISTS mpi_entlkiq_id (lockid integer);
CREATE TABLE IF NOT EXISTS mpi_entlkoq_id (lockid integer);
CREATE TABLE IF NOT EXISTS mpi_evtxmsg_id (memrecno bigint, caudrecno bigint, evttypeno integer, evtdestno integer, entrecno bigint DEFAULT 0,
  srcrecno integer, usrrecno integer, checksum bigint DEFAULT 0, wrkcode varchar(8), maudrecno bigint DEFAULT 0,
  recctime timestamp, recmtime timestamp, PRIMARY KEY (memrecno, caudrecno, evttypeno, evtdestno));
CREATE TABLE IF NOT EXISTS mpi_entxtsk_id (tskrecno bigint PRIMARY KEY, memrecno bigint, entrecno bigint DEFAULT 0, curentrecno bigint DEFAULT 0,
  enttypeno integer, tsktypeno integer, tskstatno integer, srcrecno integer, ownertype varchar(1), ownerrecno integer DEFAULT 0,
  prevownertype varchar(1), prevownerrecno integer DEFAULT 0, maxscore smallint DEFAULT 0,
  caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0, recctime timestamp, recmtime timestamp);
