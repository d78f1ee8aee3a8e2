package madison.mpi;

/** Something whose fields are described by a segment definition. */
public interface SegMeta
{
    SegDef getSegDef();

    Object getValue(FldDef fldDef);

    void setValue(FldDef fldDef, Object value);
}
