-- Seed rows the server needs to start (loaded by DatabaseUtils.createSchema when mpi_usrhead is empty).

-- system user 1 and group 1 (all rights), created by audit 1
INSERT INTO mpi_audhead (audrecno, audseqno, usrrecno, ixnrecno, audctime, evtctime) VALUES (1, 0, 1, 6, now(), now());
INSERT INTO mpi_usrhead (usrrecno, usrlogin, isexternal, caudrecno, maudrecno) VALUES (1, 'system', 'N', 1, 1);
INSERT INTO mpi_grphead (grprecno, grpname, grpdesc, readall, writeall, caudrecno, maudrecno)
  VALUES (1, 'system', 'system group', 'Y', 'Y', 1, 1);

-- one row per interaction type (ixnrecno = IxnType code); writing interactions are audited
INSERT INTO mpi_ixnhead (ixnrecno, ixncode, audlevel, caudrecno, maudrecno) VALUES
  (1, 'NATIVE', 0, 1, 1), (2, 'AUDGET', 0, 1, 1), (3, 'AUDSEARCHHIST', 0, 1, 1), (4, 'DICGENKEY', 0, 1, 1),
  (5, 'DICGET', 0, 1, 1), (6, 'DICPUT', 1, 1, 1), (7, 'ENTMNGMEM', 1, 1, 1), (8, 'GRPGETINFO', 0, 1, 1),
  (9, 'MEMDELETE', 1, 1, 1), (10, 'MEMDROP', 1, 1, 1), (11, 'MEMGET', 0, 1, 1), (12, 'MEMGETHIST', 0, 1, 1),
  (13, 'MEMMERGE', 1, 1, 1), (14, 'MEMPUT', 1, 1, 1), (15, 'MEMPUTBULK', 1, 1, 1), (16, 'MEMPUTQUAL', 1, 1, 1),
  (17, 'MEMUNDELETE', 1, 1, 1), (18, 'MEMUNDO', 1, 1, 1), (19, 'MEMUNMERGE', 1, 1, 1), (20, 'MEMUNPUT', 1, 1, 1),
  (21, 'NETGETINFO', 0, 1, 1), (22, 'RELDELETE', 1, 1, 1), (23, 'RELGET', 0, 1, 1), (24, 'RELGETHIST', 0, 1, 1),
  (25, 'RELLINKER', 1, 1, 1), (26, 'RELMOVE', 1, 1, 1), (27, 'RELPATHTOROOT', 0, 1, 1), (28, 'RELPUT', 1, 1, 1),
  (29, 'RELSEARCH', 0, 1, 1), (30, 'RELSEARCHCOUNT', 0, 1, 1), (31, 'RELTSKDELETE', 1, 1, 1), (32, 'RELTSKGET', 0, 1, 1),
  (33, 'RELTSKRESOLVE', 1, 1, 1), (34, 'RELTSKSEARCH', 0, 1, 1), (35, 'TAGDELETE', 1, 1, 1), (36, 'TAGENGINE', 1, 1, 1),
  (37, 'TAGGET', 0, 1, 1), (38, 'TAGPUT', 1, 1, 1), (39, 'TAGRESET', 1, 1, 1), (40, 'TSKGET', 0, 1, 1),
  (41, 'TSKPUT', 1, 1, 1), (42, 'TSKPUTBYCRITERIA', 1, 1, 1), (43, 'TSKSEARCH', 0, 1, 1), (44, 'TSKSEARCHCOUNT', 0, 1, 1),
  (45, 'USRGETINFO', 0, 1, 1);

-- segment heads (segrecno in table order)
INSERT INTO mpi_seghead (segrecno, segcode, hashistory, caudrecno, maudrecno) VALUES
  (1, 'USRHEAD', 'N', 1, 1), (2, 'GRPHEAD', 'N', 1, 1), (3, 'GRPXAPP', 'N', 1, 1), (4, 'GRPXCVW', 'N', 1, 1),
  (5, 'GRPXIXN', 'N', 1, 1), (6, 'GRPXSEG', 'N', 1, 1), (7, 'IXNHEAD', 'N', 1, 1), (8, 'SEGHEAD', 'N', 1, 1),
  (9, 'SEGATTR', 'N', 1, 1), (10, 'MEMTYPE', 'N', 1, 1), (11, 'ENTTYPE', 'N', 1, 1), (12, 'SRCHEAD', 'N', 1, 1),
  (13, 'SRCXENT', 'N', 1, 1), (14, 'SEQGEN', 'N', 1, 1), (15, 'SYSPROP', 'N', 1, 1), (16, 'STRFREQ', 'N', 1, 1),
  (17, 'AUDHEAD', 'N', 1, 1), (18, 'AUDXMEM', 'N', 1, 1), (19, 'MEMHEAD', 'Y', 1, 1), (20, 'MEMATTR', 'Y', 1, 1),
  (21, 'MEMBKTD', 'N', 1, 1), (22, 'MEMQRYD', 'N', 1, 1), (23, 'RELLINK', 'Y', 1, 1), (24, 'RELATTR', 'Y', 1, 1),
  (25, 'RELXTSK', 'N', 1, 1), (26, 'MEMXTSK', 'N', 1, 1), (27, 'IDTXTSK', 'N', 1, 1), (28, 'TAG', 'N', 1, 1),
  (29, 'TAGMON', 'N', 1, 1), (30, 'ENTLINK', 'N', 1, 1), (31, 'ENTXEIA', 'N', 1, 1), (32, 'ENTIQUE', 'N', 1, 1),
  (33, 'ENTOQUE', 'N', 1, 1), (34, 'EVTXMSG', 'N', 1, 1), (35, 'ENTXTSK', 'N', 1, 1);

-- member type PERSON with entity type "id", one source and one attribute
INSERT INTO mpi_memtype (memtypeno, memtype, hashistory, caudrecno, maudrecno) VALUES (1, 'PERSON', 'Y', 1, 1);
INSERT INTO mpi_enttype (enttypeno, enttype, memtypeno, caudrecno, maudrecno) VALUES (1, 'id', 1, 1, 1);
INSERT INTO mpi_srchead (srcrecno, srccode, memtypeno, caudrecno, maudrecno) VALUES (1, 'HUB', 1, 1, 1);
INSERT INTO mpi_srcxent (srcrecno, enttypeno, srcprior, caudrecno, maudrecno) VALUES (1, 1, 1, 1, 1);
INSERT INTO mpi_segattr (attrrecno, memtypeno, attrcode, attrlabel, segcode, caudrecno, maudrecno)
  VALUES (1, 1, 'ATTR', 'Attribute', 'MEMATTR', 1, 1);

-- group 1 may run every interaction and write every segment
INSERT INTO mpi_grpxixn (grprecno, ixnrecno, caudrecno, maudrecno) SELECT 1, ixnrecno, 1, 1 FROM mpi_ixnhead;
INSERT INTO mpi_grpxseg (grprecno, segrecno, attrrecno, segperm, caudrecno, maudrecno) SELECT 1, segrecno, 0, 'W', 1, 1 FROM mpi_seghead;

-- sequences: the next number of each
INSERT INTO mpi_seqgen (seq_name, seq_num) VALUES
  ('audrecno', 2), ('usrrecno', 2), ('grprecno', 2), ('memrecno', 1), ('entrecno', 1), ('rellinkno', 1),
  ('tskrecno', 1), ('tagrecno', 1), ('tagtypeno', 1), ('rulesetrecno', 1), ('rulerecno', 1),
  ('ixnrecno', 46), ('segrecno', 36), ('attrrecno', 2), ('srcrecno', 2), ('memtypeno', 2), ('enttypeno', 2);
