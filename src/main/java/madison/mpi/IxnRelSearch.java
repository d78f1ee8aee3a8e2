package madison.mpi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Gets the relationship links of entities in a direction (L, R or B) (interaction RELSEARCH). */
public class IxnRelSearch extends IxnSvc
{
    public IxnRelSearch(Context ctx)
    {
        super(ctx, IxnType.RELSEARCH);
    }

    public boolean execute(List<Long> entRecnos, String dirType, int relTypeno)
    {
        m_argsExt = new Object[] { new ArrayList<Long>(entRecnos), dirType, Integer.valueOf(relTypeno) };
        return run(null);
    }

    /** The links found, by entity number. */
    @SuppressWarnings("unchecked")
    public Map<Long, List<RelLink>> getResult()
    {
        return (Map<Long, List<RelLink>>) m_resultArgsExt;
    }
}
