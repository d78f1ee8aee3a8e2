-- Dictionary tables the metadata cache (MetadataCacheImpl) reads besides those of hub-schema.sql, and the
-- rows a started server needs in them (column names as in hub-schema.sql: the row property names in lower case).
-- Runs after hub-schema.sql, before or after hub-seed.sql; every statement may run again.

-- relationship types (flags "Y"/"N"; multiplicity S = 1:1, 1 = 1:n, M = n:m), their attributes and linking rules
CREATE TABLE IF NOT EXISTS mpi_reltype (reltypeno integer PRIMARY KEY, reltype varchar(32) NOT NULL UNIQUE, hashistory varchar(1) DEFAULT 'N',
  enttypenoleft integer, enttypenoright integer, relusrflag varchar(1), relengflag varchar(1), isdirected varchar(1) DEFAULT 'Y',
  isrequiredhierarchy varchar(1) DEFAULT 'N', isrequiredleft varchar(1) DEFAULT 'N', isrequiredright varchar(1) DEFAULT 'N',
  isimplicit varchar(1) DEFAULT 'N', multiplicity varchar(1) DEFAULT 'M', enabletasks varchar(1) DEFAULT 'N',
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_relsegattr (relattrrecno integer PRIMARY KEY, reltypeno integer, attrcode varchar(32) NOT NULL,
  segcode varchar(32), recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_relrule (reltypeno integer, ruleno integer,
  srcrecnoleft integer, attrrecnoleft integer, fldleft varchar(32), isrefleft varchar(1) DEFAULT 'N',
  srcrecnoright integer, attrrecnoright integer, fldright varchar(32), isrefright varchar(1) DEFAULT 'N', PRIMARY KEY (reltypeno, ruleno));
-- the standardization roles of the member types' derivation strategies (the model's dvdxstd load file): a rule on
-- attribute attrcode, field fldargs searches query values of role stdrole1 (10000 + n)
CREATE TABLE IF NOT EXISTS mpi_dvdxstd (dvdcode varchar(16), dvdseqno integer, attrcode varchar(16), fldargs varchar(64), stdrole1 integer,
  PRIMARY KEY (dvdcode, dvdseqno));

-- composite views (cvw_kind E/M, rs_filter a comma list of record statuses) and their attribute functions
CREATE TABLE IF NOT EXISTS mpi_cvwhead (cvwrecno integer PRIMARY KEY, cvwname varchar(32) NOT NULL UNIQUE, cvwkind varchar(1) DEFAULT 'M',
  rsfilter varchar(16) DEFAULT 'A', cvwfunccode varchar(32), cvwfuncargs varchar(254), memtypeno integer,
  mcalevel integer DEFAULT 0, audlevel integer DEFAULT 0, recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_cvwxseg (cvwrecno integer, attrrecno integer, srcrecno integer DEFAULT 0, cvwfunccode varchar(32),
  cvwfuncargs varchar(254), recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0,
  PRIMARY KEY (cvwrecno, attrrecno, srcrecno));

-- events: types, destinations and which events of an entity type go where
CREATE TABLE IF NOT EXISTS mpi_evttype (evttypeno integer PRIMARY KEY, evttype varchar(32) NOT NULL UNIQUE, evttypelabel varchar(64),
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_evtdest (evtdestno integer PRIMARY KEY, evtdestname varchar(64), pubname varchar(64), pubargs varchar(254),
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_evtlist (evttypeno integer, enttypeno integer, evtdestno integer, cvwrecno integer DEFAULT 0,
  hasmemlist varchar(1) DEFAULT 'N', onlychanged varchar(1) DEFAULT 'N', hasrelationship varchar(1) DEFAULT 'N',
  hasrootnode varchar(1) DEFAULT 'N', ischanged varchar(1) DEFAULT 'N', msgformat varchar(16), reltypes varchar(254),
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0, PRIMARY KEY (evttypeno, enttypeno, evtdestno));

-- tasks: types (tsk_kind M member, E entity, I identity, S member relationship, R entity relationship) and statuses
CREATE TABLE IF NOT EXISTS mpi_tsktype (tsktypeno integer PRIMARY KEY, tsktype varchar(64) NOT NULL UNIQUE, tskkind varchar(1),
  expdays integer DEFAULT 0, recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_tskstat (tskstatno integer PRIMARY KEY, tskstat varchar(64) NOT NULL UNIQUE, isresolved varchar(1) DEFAULT 'N');

-- tag types and their rulesets (rule_type e.g. t.type, function_type e.g. n.eq; arguments by name)
CREATE TABLE IF NOT EXISTS mpi_tagtype (tagtypeno integer PRIMARY KEY, tagtype varchar(64) NOT NULL UNIQUE, enttype varchar(32),
  userelated varchar(1) DEFAULT 'N', rulesetrecno integer DEFAULT 0, recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_ruleset (rulesetrecno integer PRIMARY KEY, rulesetoperator varchar(3) DEFAULT 'AND',
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_rulesetarg (rulesetrecno integer, argname varchar(64), argvalue varchar(254),
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_rule (rulerecno integer PRIMARY KEY, rulesetrecno integer, ruletype varchar(32), functiontype varchar(32),
  invert varchar(1) DEFAULT 'N', recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);
CREATE TABLE IF NOT EXISTS mpi_rulearg (rulerecno integer, argname varchar(64), argvalue varchar(254),
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);

-- cluster configurations (node_typeno as madison.mpi.NodeType)
CREATE TABLE IF NOT EXISTS mpi_clustercfg (clustercfgno integer PRIMARY KEY, clustercfgname varchar(64) NOT NULL UNIQUE, nodetypeno integer DEFAULT 0,
  recstat varchar(1) DEFAULT 'A', caudrecno bigint DEFAULT 0, maudrecno bigint DEFAULT 0);

-- callback handlers registered for an interaction (cbk_type as madison.handler.CallbackType, e.g. ENTMNG / RELLINKER)
CREATE TABLE IF NOT EXISTS mpi_ixnxcbk (cbktype varchar(16), ixncode varchar(32), PRIMARY KEY (cbktype, ixncode));

-- fields of a segment beyond those of its row class (attribute segments: beyond MemAttrRow / RelAttrBean);
-- fld_type as madison.mpi.FldType (STRING, SHORT, INT, LONG, DATE)
CREATE TABLE IF NOT EXISTS mpi_segxfld (segcode varchar(32), fldno integer, fldname varchar(32), fldtype varchar(8) DEFAULT 'STRING',
  fldsize integer DEFAULT 64, isnullok varchar(1) DEFAULT 'Y', PRIMARY KEY (segcode, fldname));

-- segment heads of these tables (recnos above those of hub-seed.sql, which may run after this file), and the
-- segment sequence past them
INSERT INTO mpi_seghead (segrecno, segcode, hashistory, caudrecno, maudrecno) VALUES
  (1001, 'RELTYPE', 'N', 1, 1), (1002, 'RELSEGATTR', 'N', 1, 1), (1003, 'CVWHEAD', 'N', 1, 1), (1004, 'CVWXSEG', 'N', 1, 1),
  (1005, 'EVTTYPE', 'N', 1, 1), (1006, 'EVTDEST', 'N', 1, 1), (1007, 'EVTLIST', 'N', 1, 1), (1008, 'TSKTYPE', 'N', 1, 1),
  (1009, 'TAGTYPE', 'N', 1, 1), (1010, 'RULESET', 'N', 1, 1), (1011, 'RULESETARG', 'N', 1, 1), (1012, 'RULE', 'N', 1, 1),
  (1013, 'RULEARG', 'N', 1, 1), (1014, 'CLUSTERCFG', 'N', 1, 1) ON CONFLICT DO NOTHING;
UPDATE mpi_seqgen SET seq_num = 1015 WHERE seq_name = 'segrecno' AND seq_num < 1015;

-- the columns of the attribute segments of hub-schema.sql that MemAttrRow / RelAttrBean have no property for
INSERT INTO mpi_segxfld (segcode, fldno, fldname, fldtype, fldsize) VALUES
  ('MEMATTR', 1, 'srcrecno', 'INT', 11), ('MEMATTR', 2, 'attrval', 'STRING', 254), ('RELATTR', 1, 'attrval', 'STRING', 254) ON CONFLICT DO NOTHING;

-- task statuses and the task types the relationship linker raises
INSERT INTO mpi_tskstat (tskstatno, tskstat, isresolved) VALUES (1, 'Unexamined', 'N'), (2, 'Resolved', 'Y') ON CONFLICT DO NOTHING;
INSERT INTO mpi_tsktype (tsktypeno, tsktype, tskkind, caudrecno, maudrecno) VALUES
  (9, 'Relationship Creation', 'R', 1, 1), (10, 'Multiplicity Relationship', 'R', 1, 1), (11, 'Missing Relationship', 'R', 1, 1),
  (12, 'Invalid Reference', 'S', 1, 1) ON CONFLICT DO NOTHING;
