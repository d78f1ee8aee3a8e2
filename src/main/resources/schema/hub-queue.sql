-- Queue area. The entity queues (mpi_entique_<type>, mpi_entoque_<type>), their lock tables (mpi_entlkiq_<type>,
-- mpi_entlkoq_<type>), the sent-event log mpi_evtxmsg_<type> and mpi_sysprop are in hub-schema.sql, event types,
-- destinations and lists in hub-dictionary.sql. Here: the index of the queue claims (owner, then the claim
-- order) and the event types, one per queue work code (EntQueRow.WRKCODE_*) an event can be raised for:
-- 1000 member create, 1010 / 1011 / 1012 entity create / update / delete. Every statement may run again.
CREATE INDEX IF NOT EXISTS mpi_entique_id_owner ON mpi_entique_id (wrkowner, wrkprior, audrecno, memrecno);
CREATE INDEX IF NOT EXISTS mpi_entoque_id_owner ON mpi_entoque_id (wrkowner, wrkprior, audrecno, memrecno);
INSERT INTO mpi_evttype (evttypeno, evttype, evttypelabel, caudrecno, maudrecno) VALUES
  (1000, 'MEMCRE', 'Member create', 1, 1), (1001, 'MEMUPD', 'Member update', 1, 1), (1002, 'MEMDEL', 'Member delete', 1, 1),
  (1003, 'MEMUND', 'Member undelete', 1, 1), (1004, 'MEMLNK', 'Member link', 1, 1), (1005, 'MEMUNL', 'Member unlink', 1, 1),
  (1006, 'MEMMRG', 'Member merge', 1, 1), (1007, 'MEMUNM', 'Member unmerge', 1, 1), (1008, 'REPROC', 'Member reprocess', 1, 1),
  (1010, 'ENTCRE', 'Entity create', 1, 1), (1011, 'ENTUPD', 'Entity update', 1, 1), (1012, 'ENTDEL', 'Entity delete', 1, 1),
  (1020, 'TSKCRE', 'Task create', 1, 1), (1021, 'TSKUPD', 'Task update', 1, 1), (1022, 'TSKRES', 'Task resolve', 1, 1),
  (1023, 'TSKDEL', 'Task delete', 1, 1) ON CONFLICT DO NOTHING;
