/*
 * Holds one event subscription row: which event type of which entity type goes to which
 * destination, optionally through a composite view, with Y/N flags and a message format. relTypes
 * is stored as one string, and getRelTypesList parses it into numbers on each call.
 */
package madison.mpi;

import java.util.ArrayList;
import java.util.List;

/** Event subscription: which events of an entity type go to a destination. Flags are "Y"/"N"; relTypes is a comma list of relTypenos. */
public class EvtList extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int evtTypeno;
    private int entTypeno;
    private int evtDestno;
    private int cvwRecno;
    /**
     * Fld size 1 marks each flag as a single-character field. The flags stay strings and are not
     * turned into booleans here.
     */
    @Fld(size = 1) private String hasMemList;
    @Fld(size = 1) private String onlyChanged;
    @Fld(size = 1) private String hasRelationship;
    @Fld(size = 1) private String hasRootNode;
    @Fld(size = 1) private String isChanged;
    private String msgFormat;
    private String relTypes;

    public int getEvtTypeno() { return evtTypeno; } public void setEvtTypeno(int v) { evtTypeno = v; }
    public int getEntTypeno() { return entTypeno; } public void setEntTypeno(int v) { entTypeno = v; }
    public int getEvtDestno() { return evtDestno; } public void setEvtDestno(int v) { evtDestno = v; }
    public int getCvwRecno() { return cvwRecno; } public void setCvwRecno(int v) { cvwRecno = v; }
    public String getHasMemList() { return hasMemList; } public void setHasMemList(String v) { hasMemList = v; }
    public String getOnlyChanged() { return onlyChanged; } public void setOnlyChanged(String v) { onlyChanged = v; }
    public String getHasRelationship() { return hasRelationship; } public void setHasRelationship(String v) { hasRelationship = v; }
    public String getHasRootNode() { return hasRootNode; } public void setHasRootNode(String v) { hasRootNode = v; }
    public String getIsChanged() { return isChanged; } public void setIsChanged(String v) { isChanged = v; }
    public String getMsgFormat() { return msgFormat; } public void setMsgFormat(String v) { msgFormat = v; }
    public String getRelTypes() { return relTypes; } public void setRelTypes(String v) { relTypes = v; }

    /** The relTypenos of relTypes. */
    public List<Integer> getRelTypesList()
    {
        List<Integer> list = new ArrayList<Integer>();
        // A null relTypes gives an empty list, not null. The pattern splits on any run of commas
        // and whitespace, so "1, 2 ,3" gives [1, 2, 3]. A leading separator makes an empty first
        // piece, which the length test skips. A piece that is not a number makes Integer.valueOf
        // throw NumberFormatException.
        if (relTypes != null)
            for (String s : relTypes.split("[,\\s]+"))
                if (s.length() > 0)
                    list.add(Integer.valueOf(s));
        // A new list is built on each call, so changing it leaves relTypes untouched.
        return list;
    }
}
