/*
 * Holds one dictionary row that names a cluster configuration and the node type it uses, kept as a
 * number and turned into a NodeType only when asked.
 */
package madison.mpi;

/** Cluster node configuration row. */
public class ClusterCfg extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int clusterCfgno;
    private String clusterCfgName;
    private int nodeTypeno;

    public int getClusterCfgno() { return clusterCfgno; } public void setClusterCfgno(int v) { clusterCfgno = v; }
    public String getClusterCfgName() { return clusterCfgName; } public void setClusterCfgName(String v) { clusterCfgName = v; }
    public int getNodeTypeno() { return nodeTypeno; } public void setNodeTypeno(int v) { nodeTypeno = v; }

    /**
     * Converts nodeTypeno through NodeType.fromInt on every call, so a value set through
     * setNodeTypeno shows at once.
     */
    public NodeType getNodeType() { return NodeType.fromInt(nodeTypeno); }
}
