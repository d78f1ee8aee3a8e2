-- History area (MEMGETHIST, AUDSEARCHHIST, RELGETHIST, MEMUNDO, MEMUNPUT). The member head and attribute
-- tables, audit heads, AudXmem, entity links/cross-references and relationship links/attributes with
-- their _hist tables are in hub-schema.sql; here the indexes of the as-of-audit lookups.
CREATE INDEX IF NOT EXISTS mpi_memhead_hist_mem ON mpi_memhead_hist (memrecno, maudrecno);
CREATE INDEX IF NOT EXISTS mpi_memattr_hist_mem ON mpi_memattr_hist (memrecno, attrrecno, maudrecno);
CREATE INDEX IF NOT EXISTS mpi_rellink_hist_link ON mpi_rellink_hist (rellinkno, maudrecno);
CREATE INDEX IF NOT EXISTS mpi_relattr_hist_link ON mpi_relattr_hist (rellinkno, relattrrecno, maudrecno);
CREATE INDEX IF NOT EXISTS mpi_entxeia_id_prev ON mpi_entxeia_id (preventrecno);
