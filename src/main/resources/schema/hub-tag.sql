-- Tag area (tables mpi_tag, mpi_tagmon and the task tables are in hub-schema.sql, tag types and rulesets in
-- hub-dictionary.sql). A task or member carries at most one tag of a tag type; the check is deferred to the
-- commit, where a second tag fails it (TAGPUT answers EEXISTS 8403).
DO $$ BEGIN ALTER TABLE mpi_tag ADD CONSTRAINT mpi_tag_key UNIQUE (tagtypeno, enttypeno, memrecno, tskrecno) DEFERRABLE INITIALLY DEFERRED; EXCEPTION WHEN duplicate_table OR duplicate_object THEN NULL; END $$;
