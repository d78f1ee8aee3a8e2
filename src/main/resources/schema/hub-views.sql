-- Composite views (tables mpi_cvwhead / mpi_cvwxseg in hub-dictionary.sql). cvwtype H: the view is applied by
-- the Java handler (CvwHandler), any other type by the native engine (NativeCvwHandler).
ALTER TABLE mpi_cvwhead ADD COLUMN IF NOT EXISTS cvwtype varchar(1) DEFAULT 'H';

-- sample views on member type 1 when there are none: most current (newest first), unique values, entity view
-- keeping the rows of the best source, a custom function (bound in hub-server.properties) and a native view
INSERT INTO mpi_cvwhead (cvwrecno, cvwname, cvwkind, rsfilter, cvwfunccode, memtypeno, cvwtype, caudrecno, maudrecno)
  SELECT * FROM (VALUES (1, 'MCA', 'M', 'A', 'MCA', 1, 'H', 1, 1), (2, 'UNIQUE', 'M', 'A', NULL, 1, 'H', 1, 1),
    (3, 'SRCPRIOR', 'E', 'A', 'SOURCEPRIOR', 1, 'H', 1, 1), (4, 'LATEST', 'M', 'A', 'LATEST', 1, 'H', 1, 1),
    (5, 'NATIVEMCA', 'M', 'A', 'MCA', 1, 'N', 1, 1)) v
  WHERE NOT EXISTS (SELECT 1 FROM mpi_cvwhead);
INSERT INTO mpi_cvwxseg (cvwrecno, attrrecno, srcrecno, cvwfunccode, caudrecno, maudrecno)
  SELECT 2, 1, 0, 'UNIQUE', 1, 1 WHERE NOT EXISTS (SELECT 1 FROM mpi_cvwxseg) AND EXISTS (SELECT 1 FROM mpi_cvwhead WHERE cvwname = 'UNIQUE');
