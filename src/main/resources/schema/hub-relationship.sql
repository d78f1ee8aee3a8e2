-- Relationship area. Links, attributes, their _hist tables, RelXtsk, MemQryd and the tables per entity
-- type are in hub-schema.sql, relationship types, rules and attributes in hub-dictionary.sql; here the
-- lookups of the linker and the rule that a link of a type between two entities is stored once, checked
-- at commit (a RELPUT that loses the race answers EEXISTS 8201). Every statement may run again.
CREATE INDEX IF NOT EXISTS mpi_rellink_left ON mpi_rellink (reltypeno, entrecnoleft);
CREATE INDEX IF NOT EXISTS mpi_rellink_right ON mpi_rellink (reltypeno, entrecnoright);
CREATE INDEX IF NOT EXISTS mpi_relxtsk_recno ON mpi_relxtsk (reltypeno, recno);
CREATE INDEX IF NOT EXISTS mpi_memqryd_val ON mpi_memqryd (qryval, qryrole);
DO $$ BEGIN IF NOT EXISTS (SELECT 1 FROM pg_constraint WHERE conname = 'mpi_rellink_ends' AND connamespace = current_schema()::regnamespace) THEN ALTER TABLE mpi_rellink ADD CONSTRAINT mpi_rellink_ends UNIQUE (reltypeno, entrecnoleft, entrecnoright) DEFERRABLE INITIALLY DEFERRED; END IF; END $$;
-- The queue rows a link change writes for its two entities carry the link's creating audit number, so
-- the rows of its creation, update and delete differ only by the work code: it joins the key. A row alike (two
-- links of the entity in one call, a second update of the link) is queued once.
DO $$ BEGIN IF NOT EXISTS (SELECT 1 FROM pg_constraint WHERE conname = 'mpi_entoque_id_work' AND connamespace = current_schema()::regnamespace) THEN ALTER TABLE mpi_entoque_id DROP CONSTRAINT IF EXISTS mpi_entoque_id_pkey, ADD CONSTRAINT mpi_entoque_id_work PRIMARY KEY (memrecno, audrecno, wrkcode); END IF; END $$;
