-- Hub tables (PostgreSQL). Created by DatabaseUtils.createSchema in the schema of the connection;
-- every statement may run again. Column names are the row properties in snake case.

-- dictionary: users, groups and their rights
CREATE TABLE IF NOT EXISTS mpi_usrhead (usr_recno integer PRIMARY KEY, usr_login varchar(64) NOT NULL UNIQUE,
  usr_pass varchar(128), is_external varchar(1) DEFAULT 'N', last_login timestamp,
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_grphead (grp_recno integer PRIMARY KEY, grp_name varchar(64) NOT NULL UNIQUE,
  grp_desc varchar(128), read_all varchar(1) DEFAULT 'N', write_all varchar(1) DEFAULT 'N',
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_grpxapp (grp_recno integer, app_recno integer,
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0, PRIMARY KEY (grp_recno, app_recno));
CREATE TABLE IF NOT EXISTS mpi_grpxcvw (grp_recno integer, cvw_recno integer,
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0, PRIMARY KEY (grp_recno, cvw_recno));
CREATE TABLE IF NOT EXISTS mpi_grpxixn (grp_recno integer, ixn_recno integer,
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0, PRIMARY KEY (grp_recno, ixn_recno));
CREATE TABLE IF NOT EXISTS mpi_grpxseg (grp_recno integer, seg_recno integer, attr_recno integer DEFAULT 0, seg_perm varchar(1),
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0, PRIMARY KEY (grp_recno, seg_recno, attr_recno));

-- dictionary: interactions, segments, member/entity types, sources, sequences, properties
CREATE TABLE IF NOT EXISTS mpi_ixnhead (ixn_recno integer PRIMARY KEY, ixn_code varchar(32) NOT NULL UNIQUE, aud_level integer DEFAULT 0,
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_seghead (seg_recno integer PRIMARY KEY, seg_code varchar(32) NOT NULL UNIQUE, seg_verno integer DEFAULT 0,
  has_history varchar(1) DEFAULT 'N', rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_segattr (attr_recno integer PRIMARY KEY, mem_typeno integer, attr_code varchar(32) NOT NULL,
  attr_label varchar(64), seg_code varchar(32), ns_active integer DEFAULT 0,
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_memtype (mem_typeno integer PRIMARY KEY, mem_type varchar(32) NOT NULL UNIQUE, has_history varchar(1) DEFAULT 'N',
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_enttype (ent_typeno integer PRIMARY KEY, ent_type varchar(32) NOT NULL UNIQUE, mem_typeno integer,
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_srchead (src_recno integer PRIMARY KEY, src_code varchar(32) NOT NULL UNIQUE, mem_typeno integer,
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_srcxent (src_recno integer, ent_typeno integer, src_prior integer DEFAULT 0,
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0, PRIMARY KEY (src_recno, ent_typeno));
-- seq_num is the next number to hand out
CREATE TABLE IF NOT EXISTS mpi_seqgen (seq_name varchar(32) PRIMARY KEY, seq_num bigint NOT NULL);
CREATE TABLE IF NOT EXISTS mpi_sysprop (prop_name varchar(64), seg_recno integer DEFAULT 0, the_recno integer DEFAULT 0, prop_val varchar(254),
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0, PRIMARY KEY (prop_name, seg_recno, the_recno));
CREATE TABLE IF NOT EXISTS mpi_strfreq (str_code varchar(32), str_val varchar(128), str_freq integer DEFAULT 0,
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0, PRIMARY KEY (str_code, str_val));

-- audit
CREATE TABLE IF NOT EXISTS mpi_audhead (aud_recno bigint, aud_seqno integer DEFAULT 0, usr_recno integer, ixn_recno integer,
  aud_ctime timestamp, evt_ctime timestamp, evt_typeno integer DEFAULT 0, evt_initiator varchar(64), evt_location varchar(64),
  PRIMARY KEY (aud_recno, aud_seqno));
CREATE TABLE IF NOT EXISTS mpi_audxmem (aud_recno bigint, mem_recno bigint, ent_recno bigint DEFAULT 0, PRIMARY KEY (aud_recno, mem_recno));

-- members
CREATE TABLE IF NOT EXISTS mpi_memhead (mem_recno bigint PRIMARY KEY, mem_seqno integer DEFAULT 0, src_recno integer, mem_idnum varchar(64),
  mem_stat varchar(1) DEFAULT 'A', mem_verno integer DEFAULT 0, caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0,
  rec_ctime timestamp, rec_mtime timestamp, src_ftime timestamp, src_ltime timestamp);
CREATE UNIQUE INDEX IF NOT EXISTS mpi_memhead_src ON mpi_memhead (src_recno, mem_idnum);
CREATE TABLE IF NOT EXISTS mpi_memhead_hist (mem_recno bigint, mem_seqno integer, src_recno integer, mem_idnum varchar(64),
  mem_stat varchar(1), mem_verno integer, caud_recno bigint, maud_recno bigint, rec_ctime timestamp, rec_mtime timestamp,
  src_ftime timestamp, src_ltime timestamp, daud_recno bigint, hst_action varchar(1));
CREATE TABLE IF NOT EXISTS mpi_memattr (mem_recno bigint, mem_seqno integer, attr_recno integer, asa_idxno integer DEFAULT 0,
  src_recno integer, attr_val varchar(254), rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0,
  rec_ctime timestamp, rec_mtime timestamp, PRIMARY KEY (mem_recno, mem_seqno));
CREATE TABLE IF NOT EXISTS mpi_memattr_hist (mem_recno bigint, mem_seqno integer, attr_recno integer, asa_idxno integer,
  src_recno integer, attr_val varchar(254), rec_stat varchar(1), caud_recno bigint, maud_recno bigint,
  rec_ctime timestamp, rec_mtime timestamp, daud_recno bigint, hst_action varchar(1));
CREATE TABLE IF NOT EXISTS mpi_membktd (bkt_hash bigint, mem_recno bigint, PRIMARY KEY (bkt_hash, mem_recno));
CREATE TABLE IF NOT EXISTS mpi_memqryd (mem_recno bigint, qry_role integer, qry_val varchar(128), src_recno integer,
  PRIMARY KEY (mem_recno, qry_role, qry_val));

-- relationships
CREATE TABLE IF NOT EXISTS mpi_rellink (rel_linkno bigint PRIMARY KEY, rel_typeno integer, ent_recno_left bigint, ent_recno_right bigint,
  rule_recno integer DEFAULT 0, rel_flag varchar(1), caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0,
  rec_ctime timestamp, rec_mtime timestamp);
CREATE TABLE IF NOT EXISTS mpi_rellink_hist (rel_linkno bigint, rel_typeno integer, ent_recno_left bigint, ent_recno_right bigint,
  rule_recno integer, rel_flag varchar(1), caud_recno bigint, maud_recno bigint, rec_ctime timestamp, rec_mtime timestamp,
  daud_recno bigint, hst_action varchar(1));
CREATE TABLE IF NOT EXISTS mpi_relattr (rel_linkno bigint, rel_seqno integer, rel_attr_recno integer, attr_val varchar(254),
  rec_stat varchar(1) DEFAULT 'A', caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0, PRIMARY KEY (rel_linkno, rel_seqno));
CREATE TABLE IF NOT EXISTS mpi_relattr_hist (rel_linkno bigint, rel_seqno integer, rel_attr_recno integer, attr_val varchar(254),
  rec_stat varchar(1), caud_recno bigint, maud_recno bigint, daud_recno bigint, hst_action varchar(1));
CREATE TABLE IF NOT EXISTS mpi_relxtsk (tsk_recno bigint PRIMARY KEY, tsk_typeno integer, tsk_statno integer, usr_recno integer,
  rel_typeno integer, side varchar(1), recno bigint, caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0,
  rec_ctime timestamp, rec_mtime timestamp);

-- tasks and tags
CREATE TABLE IF NOT EXISTS mpi_memxtsk (tsk_recno bigint PRIMARY KEY, mem_recno bigint, tsk_typeno integer, tsk_statno integer,
  src_recno integer, owner_type varchar(1), owner_recno integer DEFAULT 0, prev_owner_type varchar(1), prev_owner_recno integer DEFAULT 0,
  max_score smallint DEFAULT 0, caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0, rec_ctime timestamp, rec_mtime timestamp);
CREATE TABLE IF NOT EXISTS mpi_idtxtsk (tsk_recno bigint, mem_recno bigint, tsk_typeno integer, tsk_statno integer,
  src_recno integer, owner_type varchar(1), owner_recno integer DEFAULT 0, prev_owner_type varchar(1), prev_owner_recno integer DEFAULT 0,
  max_score smallint DEFAULT 0, caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0, rec_ctime timestamp, rec_mtime timestamp,
  PRIMARY KEY (tsk_recno, mem_recno));
CREATE TABLE IF NOT EXISTS mpi_tag (tag_recno bigint PRIMARY KEY, mem_recno bigint DEFAULT 0, ent_typeno integer DEFAULT 0,
  tag_typeno integer, tag_stat varchar(1), tsk_typeno integer DEFAULT 0, tsk_recno bigint DEFAULT 0,
  caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0, rec_ctime timestamp, rec_mtime timestamp);
CREATE TABLE IF NOT EXISTS mpi_tagmon (tag_typeno integer PRIMARY KEY, caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0,
  mem_tsk_maud_recno bigint DEFAULT 0, mem_tsk_mem_recno bigint DEFAULT 0, mem_mem_maud_recno bigint DEFAULT 0, mem_mem_mem_recno bigint DEFAULT 0,
  ent_tsk_maud_recno bigint DEFAULT 0, ent_tsk_mem_recno bigint DEFAULT 0, ent_mem_maud_recno bigint DEFAULT 0, ent_mem_mem_recno bigint DEFAULT 0,
  idt_tsk_maud_recno bigint DEFAULT 0, idt_tsk_tsk_recno bigint DEFAULT 0, idt_mem_maud_recno bigint DEFAULT 0, idt_mem_tsk_recno bigint DEFAULT 0);

-- tables per entity type (PersistenceUtils.getEntitySegmentTableName), here for the seeded entity type "id"
CREATE TABLE IF NOT EXISTS mpi_entlink_id (mem_recno bigint PRIMARY KEY, src_recno integer, cur_ent_recno bigint, prev_ent_recno bigint DEFAULT 0,
  caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0, rec_ctime timestamp, rec_mtime timestamp);
CREATE INDEX IF NOT EXISTS mpi_entlink_id_ent ON mpi_entlink_id (cur_ent_recno);
CREATE TABLE IF NOT EXISTS mpi_entxeia_id (mem_recno bigint, caud_recno bigint, ent_recno bigint, eia_typeno integer, sup_ent_recno bigint DEFAULT 0,
  prev_ent_recno bigint DEFAULT 0, mem_idnum varchar(64), maud_recno bigint DEFAULT 0, rec_ctime timestamp, PRIMARY KEY (mem_recno, caud_recno));
CREATE TABLE IF NOT EXISTS mpi_entique_id (mem_recno bigint, aud_recno bigint, ent_recno bigint DEFAULT 0, src_recno integer, ent_typeno integer,
  usr_recno integer, wrk_code varchar(8), wrk_owner varchar(64), wrk_prior smallint DEFAULT 0, PRIMARY KEY (mem_recno, aud_recno));
CREATE TABLE IF NOT EXISTS mpi_entoque_id (mem_recno bigint, aud_recno bigint, ent_recno bigint DEFAULT 0, src_recno integer, ent_typeno integer,
  usr_recno integer, wrk_code varchar(8), wrk_owner varchar(64), wrk_prior smallint DEFAULT 0, PRIMARY KEY (mem_recno, aud_recno));
-- lock tables of the queue claimers (LOCK TABLE only)
CREATE TABLE IF NOT EXISTS mpi_entlkiq_id (lock_id integer);
CREATE TABLE IF NOT EXISTS mpi_entlkoq_id (lock_id integer);
CREATE TABLE IF NOT EXISTS mpi_evtxmsg_id (mem_recno bigint, caud_recno bigint, evt_typeno integer, evt_destno integer, ent_recno bigint DEFAULT 0,
  src_recno integer, usr_recno integer, checksum bigint DEFAULT 0, wrk_code varchar(8), maud_recno bigint DEFAULT 0,
  rec_ctime timestamp, rec_mtime timestamp, PRIMARY KEY (mem_recno, caud_recno, evt_typeno, evt_destno));
CREATE TABLE IF NOT EXISTS mpi_entxtsk_id (tsk_recno bigint PRIMARY KEY, mem_recno bigint, ent_recno bigint DEFAULT 0, cur_ent_recno bigint DEFAULT 0,
  ent_typeno integer, tsk_typeno integer, tsk_statno integer, src_recno integer, owner_type varchar(1), owner_recno integer DEFAULT 0,
  prev_owner_type varchar(1), prev_owner_recno integer DEFAULT 0, max_score smallint DEFAULT 0,
  caud_recno bigint DEFAULT 0, maud_recno bigint DEFAULT 0, rec_ctime timestamp, rec_mtime timestamp);
