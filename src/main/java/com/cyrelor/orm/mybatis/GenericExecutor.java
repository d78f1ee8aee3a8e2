/*
 * Turns calls on executor interfaces into SQL run through JDBC on one connection. create wraps an
 * interface in a proxy, and invoke routes each call by method name to select, count, insert,
 * update, delete or historize. Each of these builds SQL text plus a parameter list, which prepare
 * binds in order. Column lists and ordered primary keys per schema and table, and bean properties
 * per row class, are cached in static maps shared by every executor. Results become rows by
 * creating an empty row object and setting each column through a bean setter or a segment field,
 * converting the JDBC value to the target type.
 */
package com.cyrelor.orm.mybatis;

import com.cyrelor.hub.history.HistoryBean;
import com.cyrelor.orm.Listable;
import com.cyrelor.orm.PersistenceUtils;
import com.cyrelor.orm.criteria.Conjunction;
import com.cyrelor.orm.criteria.Operator;
import com.cyrelor.orm.criteria.Order;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.exception.DatabaseException;
import com.cyrelor.orm.exception.ExceptionFactory;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import madison.mpi.FldDef;
import madison.mpi.Meta;
import madison.mpi.SegDef;
import madison.mpi.SegDefBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The one implementation of the generic executors of <code>com.cyrelor.orm.executor</code>: a dynamic
 * proxy that runs each call as parameterised SQL on the connection of the current session. The segment
 * comes from the executor name (<code>FooExecutor</code> -&gt; Foo, <code>FooHistoryExecutor</code> -&gt;
 * history table of Foo); a leading String argument is the segment code (attribute segments) or the entity
 * type (entity segments). Columns are matched to fields and row properties ignoring case and underscores
 * (<code>cur_ent_recno</code> = curEntRecno = curentrecno); keys are the table's primary key.
 */
public class GenericExecutor implements InvocationHandler
{
    private static final Log log = LogFactory.getLog(GenericExecutor.class);

    /**
     * Suffix marking a history executor; it is stripped from the interface name before the segment
     * is taken.
     */
    private static final String HISTORY = "History";

    /** Columns of the tables, by schema and table name. */
    private static final Map<String, TableInfo> TABLES = new ConcurrentHashMap<String, TableInfo>();

    /** Row properties, by class and lower-case name. */
    private static final Map<Class<?>, Map<String, PropertyDescriptor>> PROPERTIES =
        new ConcurrentHashMap<Class<?>, Map<String, PropertyDescriptor>>();

    /**
     * The executor interface: its simple name gives the segment, and its generic super-interfaces
     * give the row type of list methods.
     */
    private final Class<?> m_type;

    /**
     * All statements are prepared on this connection and closed after each call; the connection
     * itself is left open.
     */
    private final Connection m_connection;

    /**
     * Interface name without Executor and, for history executors, without History; for example,
     * RelLinkHistoryExecutor gives RelLink.
     */
    private final String m_segment;

    /**
     * When true, table names get the _hist suffix, except in historize calls, which name both
     * tables themselves.
     */
    private final boolean m_history;

    /** true: a leading String argument is a segment code; false: an entity type. */
    private final boolean m_segCodeArg;

    private GenericExecutor(Class<?> type, Connection connection)
    {
        m_type = type;
        m_connection = connection;
        // The last eight characters are cut without checking them, so the interface name must end
        // in Executor; SysPropExecutor gives SysProp.
        String name = type.getSimpleName().substring(0, type.getSimpleName().length() - "Executor".length());
        m_history = name.endsWith(HISTORY);
        m_segment = m_history ? name.substring(0, name.length() - HISTORY.length()) : name;
        // Only segments whose name ends in Attr read the leading String as a segment code.
        m_segCodeArg = m_segment.endsWith("Attr");
    }

    /**
     * Creates the executor of the given interface over the connection.
     * @param type executor interface of com.cyrelor.orm.executor
     * @param connection connection of the current session
     * @return E
     */
    public static <E> E create(Class<E> type, Connection connection)
    {
        // The proxy implements just the given interface, so the cast cannot fail; every call on it
        // reaches invoke.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                                                new GenericExecutor(type, connection)));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String name = method.getName();
        // Object methods are answered without SQL: toString names the interface, hashCode is the
        // identity hash, and equals compares references.
        if (method.getDeclaringClass() == Object.class)
        {
            return "toString".equals(name) ? "GenericExecutor[" + m_type.getSimpleName() + "]"
                : "hashCode".equals(name) ? System.identityHashCode(proxy) : proxy == args[0];
        }
        try
        {
            // Reflection passes null for methods without arguments; an empty array lets execute
            // test args.length instead.
            return execute(method, args == null ? new Object[0] : args);
        }
        catch (SQLException e)
        {
            // Only SQL errors are translated; other exceptions from execute leave unchanged.
            throw ExceptionFactory.translate(e, false);
        }
    }

    private Object execute(Method method, Object[] args) throws SQLException
    {
        String name = method.getName();
        // Dispatch goes by method name alone, so any interface method with a known name gets the
        // same treatment whatever its signature.
        if ("lockTable".equals(name))
        {
            // Table names cannot be bound as parameters, so the name is passed through
            // Conjunction.checkName before it goes into the SQL text.
            update("LOCK TABLE " + Conjunction.checkName((String) args[0]) + " IN EXCLUSIVE MODE", new ArrayList<Object>());
            return null;
        }
        // Index of the first argument after an optional leading String.
        int a = 0;
        String segCode = m_segment;
        String table;
        // For an Attr segment the String itself names the table; otherwise the table is the
        // entity-segment table of this segment for that entity type.
        if (args.length > 0 && args[0] instanceof String)
        {
            String key = (String) args[a++];
            segCode = m_segCodeArg ? key : m_segment;
            table = m_segCodeArg ? PersistenceUtils.getSegmentTableName(key)
                : PersistenceUtils.getEntitySegmentTableName(m_segment, key);
        }
        else
        {
            table = PersistenceUtils.getSegmentTableName(m_segment);
        }
        // Checked before the _hist suffix is added, so historize receives the current table and
        // finds its history table itself; args[a] is the row and args[a + 1] the audit number.
        if (name.startsWith("historize"))
        {
            return historize(table, args[a], ((Number) args[a + 1]).longValue(), "historizeUpdate".equals(name) ? "U" : "D");
        }
        if (m_history)
        {
            table = table + "_hist";
        }
        // Runs a current-schema query on every call before it consults the cache.
        TableInfo info = tableInfo(table);
        // The criteria, key row or row; null when no argument follows, which makes list or listAll
        // select the whole table.
        Object arg = a < args.length ? args[a] : null;
        if (name.equals("list") || name.equals("listAll") || name.equals("getWithCriteria"))
        {
            // segCode is passed so that abstract row types can be created from the segment
            // definition.
            List<Object> rows = select(info, (SegmentValueCriteria) arg, rowType(method), segCode, null);
            if (name.equals("getWithCriteria"))
            {
                // No LIMIT is added unless the criteria sets max results, so every match is read
                // and only the first is kept.
                return rows.isEmpty() ? null : rows.get(0);
            }
            return rows;
        }
        if (name.equals("countWithCriteria") || name.equals("existsWithCriteria"))
        {
            List<Object> params = new ArrayList<Object>();
            long count = count(info, where(info, (SegmentValueCriteria) arg, params), params);
            // A count is narrowed from long to int for countWithCriteria.
            return name.startsWith("exists") ? Boolean.valueOf(count > 0) : Integer.valueOf((int) count);
        }
        // The argument is a row whose primary-key properties hold the key values; the result is
        // built with that row's runtime class.
        if (name.equals("get") || name.equals("getWithLock") || name.equals("exists"))
        {
            List<Object> params = new ArrayList<Object>();
            String where = keyWhere(info, arg, params);
            if (name.equals("exists"))
            {
                return Boolean.valueOf(count(info, where, params) > 0);
            }
            // The byKey array carries the where clause, its parameters and the lock flag;
            // getWithLock adds FOR UPDATE, so the row stays locked until the transaction ends.
            List<Object> rows = select(info, null, arg.getClass(), segCode,
                                       new Object[] { where, params, name.equals("getWithLock") });
            return rows.isEmpty() ? null : rows.get(0);
        }
        if (name.equals("create"))
        {
            return insert(info, arg);
        }
        if (name.equals("update"))
        {
            List<Object> params = new ArrayList<Object>();
            // The alias t is needed because keyWhere writes its columns as t.column.
            StringBuilder sql = new StringBuilder("UPDATE ").append(info.m_name).append(" t SET ");
            int n = 0;
            for (Map.Entry<String, String> column : info.m_columns.entrySet())
            {
                // Key columns are never updated, and only columns the row can supply are set; a
                // null property value is still written as NULL.
                if (!info.m_keys.contains(column.getKey()) && hasValue(arg, column.getKey()))
                {
                    sql.append(n++ > 0 ? ", " : "").append(column.getValue()).append(" = ?");
                    params.add(getValue(arg, column.getKey()));
                }
            }
            sql.append(keyWhere(info, arg, params));
            // When no column can be set, no statement runs and 0 is returned; otherwise the JDBC
            // update count is returned.
            return n == 0 ? 0 : update(sql.toString(), params);
        }
        if (name.equals("delete"))
        {
            List<Object> params = new ArrayList<Object>();
            return update("DELETE FROM " + info.m_name + " t" + keyWhere(info, arg, params), params);
        }
        if (name.equals("deleteWithCriteria"))
        {
            List<Object> params = new ArrayList<Object>();
            String where = where(info, (SegmentValueCriteria) arg, params);
            // A null criteria gives an empty where clause, so every row of the table is deleted.
            return update("DELETE FROM " + info.m_name + " t" + where, params);
        }
        // Any other method name has no SQL mapping.
        throw new UnsupportedOperationException(m_type.getSimpleName() + "." + name);
    }

    /** Element type of a list, or the returned row type, resolving Listable's T against the executor. */
    private Class<?> rowType(Method method)
    {
        Type type = method.getGenericReturnType();
        if (type instanceof ParameterizedType)
        {
            // For List<Row>, the element type is taken; any other return type is used as it
            // stands.
            type = ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        if (type instanceof TypeVariable)
        {
            // A type variable from Listable is resolved from a direct Listable<Row, Criteria>
            // super-interface; for TagExecutor that gives Tag. Indirect super-interfaces are not
            // searched.
            for (Type superType : m_type.getGenericInterfaces())
            {
                if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getRawType() == Listable.class)
                {
                    type = ((ParameterizedType) superType).getActualTypeArguments()[0];
                }
            }
        }
        if (!(type instanceof Class))
        {
            throw new DatabaseException("cannot find the row type of " + m_type.getSimpleName() + "." + method.getName(), null, false);
        }
        return (Class<?>) type;
    }

    /** Appends the WHERE clause of a criteria (may be null) and collects its parameters. */
    private static String where(TableInfo info, SegmentValueCriteria criteria, List<Object> params)
    {
        StringBuilder sql = new StringBuilder();
        if (criteria == null)
        {
            return "";
        }
        for (Conjunction c : criteria.getConjunctions())
        {
            // With isUseAlias the column is written as t.column. Every statement here names the
            // table t, so both forms resolve. An unknown field throws.
            String column = (criteria.isUseAlias() ? "t." : "") + info.column(c.getField());
            // NOT and NE only turn list and null tests into their negated forms; a plain value
            // uses the operator's own SQL.
            boolean not = c.getOperator() == Operator.NOT || c.getOperator() == Operator.NE;
            sql.append(sql.length() == 0 ? " WHERE " : " AND ");
            if (c.isList())
            {
                Collection<?> values = (Collection<?>) c.getValue();
                // An empty list cannot become IN (), so a constant is written instead: false for
                // IN and true for NOT IN.
                if (values.isEmpty())
                {
                    sql.append(not ? "1 = 1" : "1 = 0");
                    continue;
                }
                sql.append(column).append(not ? " NOT IN (" : " IN (");
                // One placeholder is written per element, and the values are added in the
                // collection's iteration order, so they line up.
                for (int i = 0; i < values.size(); i++)
                {
                    sql.append(i > 0 ? ", ?" : "?");
                }
                sql.append(')');
                params.addAll(values);
            }
            else if (c.getValue() == null)
            {
                // A null value becomes IS NULL or IS NOT NULL, because a comparison with NULL
                // never matches in SQL.
                sql.append(column).append(not ? " IS NOT NULL" : " IS NULL");
            }
            else
            {
                sql.append(column).append(' ').append(c.getOperator().getSql()).append(" ?");
                params.add(c.getValue());
            }
        }
        return sql.toString();
    }

    /** WHERE clause on the primary key of the table, with the key values of the row. */
    private static String keyWhere(TableInfo info, Object row, List<Object> params)
    {
        // Key-based calls (get, exists, update, delete, historize) fail here for tables without a
        // primary key.
        if (info.m_keys.isEmpty())
        {
            throw new DatabaseException("table " + info.m_name + " has no primary key", null, false);
        }
        StringBuilder sql = new StringBuilder();
        // Key columns follow KEY_SEQ order. Their values are appended after any parameters already
        // in the list, so in update they follow the SET values, matching the placeholders.
        for (String key : info.m_keys)
        {
            sql.append(sql.length() == 0 ? " WHERE " : " AND ").append("t.").append(info.m_columns.get(key)).append(" = ?");
            params.add(getValue(row, key));
        }
        return sql.toString();
    }

    /**
     * Selects rows; <code>byKey</code> (where, params, lock) replaces the criteria for a key lookup.
     */
    private List<Object> select(TableInfo info, SegmentValueCriteria criteria, Class<?> rowType, String segCode,
                                Object[] byKey) throws SQLException
    {
        // SELECT * lets every column be mapped by its label.
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(info.m_name).append(" t");
        List<Object> params = new ArrayList<Object>();
        // A key lookup ignores the criteria entirely.
        if (byKey != null)
        {
            sql.append(byKey[0]);
            for (Object value : (List<?>) byKey[1])
            {
                params.add(value);
            }
        }
        else if (criteria != null)
        {
            sql.append(where(info, criteria, params));
            // Every order field takes the same direction from the order criteria.
            List<String> fields = criteria.getOrderCriteria().getFields();
            for (int i = 0; i < fields.size(); i++)
            {
                sql.append(i == 0 ? " ORDER BY " : ", ").append("t.").append(info.column(fields.get(i)))
                   .append(criteria.getOrderCriteria().getOrder() == Order.DESCENDING ? " DESC" : " ASC");
            }
            // Max results of 0 or less means no limit; the limit is bound as a parameter.
            if (criteria.getMaxResults() > 0)
            {
                sql.append(" LIMIT ?");
                params.add(Integer.valueOf(criteria.getMaxResults()));
            }
        }
        // Locking applies only to key lookups.
        if (byKey != null && Boolean.TRUE.equals(byKey[2]))
        {
            sql.append(" FOR UPDATE");
        }
        List<Object> rows = new ArrayList<Object>();
        PreparedStatement ps = prepare(sql.toString(), params);
        try
        {
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next())
            {
                // One new row object per result row, so rows share no state.
                Object row = newRow(rowType, segCode);
                for (int i = 1; i <= md.getColumnCount(); i++)
                {
                    // Labels are normalized to match properties or segment fields; a column
                    // matching neither is silently dropped by setValue.
                    setValue(row, normalize(md.getColumnLabel(i)), rs.getObject(i));
                }
                rows.add(row);
            }
        }
        finally
        {
            // Closing the statement also closes its result set under JDBC, including when reading
            // fails.
            ps.close();
        }
        return rows;
    }

    private long count(TableInfo info, String where, List<Object> params) throws SQLException
    {
        PreparedStatement ps = prepare("SELECT COUNT(*) FROM " + info.m_name + " t" + where, params);
        try
        {
            ResultSet rs = ps.executeQuery();
            // COUNT(*) returns exactly one row, so the result of next is not checked.
            rs.next();
            return rs.getLong(1);
        }
        finally
        {
            ps.close();
        }
    }

    private int insert(TableInfo info, Object row) throws SQLException
    {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        for (Map.Entry<String, String> column : info.m_columns.entrySet())
        {
            // Only columns the row can supply are inserted. For example, column cur_ent_recno and
            // property curEntRecno both normalize to curentrecno and match.
            if (hasValue(row, column.getKey()))
            {
                columns.append(params.isEmpty() ? "" : ", ").append(column.getValue());
                marks.append(params.isEmpty() ? "?" : ", ?");
                params.add(getValue(row, column.getKey()));
            }
        }
        return update("INSERT INTO " + info.m_name + " (" + columns + ") VALUES (" + marks + ")", params);
    }

    /**
     * Copies the current row (by key) into the history table, stamped with the closing audit number
     * (daudrecno) and the history action (U or D).
     */
    private int historize(String table, Object row, long audRecno, String action) throws SQLException
    {
        // The history table is the current table's name plus _hist; both must exist in the current
        // schema.
        TableInfo current = tableInfo(table);
        TableInfo history = tableInfo(table + "_hist");
        StringBuilder columns = new StringBuilder();
        for (String column : current.m_columns.keySet())
        {
            // Columns found in both tables are copied in the current table's column order, under
            // the history table's spelling; the two stamped columns are left out.
            if (history.m_columns.containsKey(column) && !column.equals("daudrecno") && !column.equals("hstaction"))
            {
                // Each name ends in a comma because the stamped columns always follow.
                columns.append(history.m_columns.get(column)).append(", ");
            }
        }
        List<Object> params = new ArrayList<Object>();
        // The audit number and action go first because their placeholders come before the WHERE
        // clause in INSERT ... SELECT; the key values follow.
        params.add(Long.valueOf(audRecno));
        params.add(action);
        String where = keyWhere(current, row, params);
        // The result is the number of copied rows, 0 when no current row has the key;
        // history.column throws if the history table lacks either stamp column.
        return update("INSERT INTO " + history.m_name + " (" + columns + history.column("daudRecno") + ", "
                      + history.column("hstAction") + ") SELECT " + columns
                      + "?, ? FROM " + current.m_name + " t" + where, params);
    }

    private int update(String sql, List<Object> params) throws SQLException
    {
        PreparedStatement ps = prepare(sql, params);
        try
        {
            return ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }

    private PreparedStatement prepare(String sql, List<Object> params) throws SQLException
    {
        if (log.isDebugEnabled())
        {
            // Parameters are logged alongside the SQL, so debug output shows the bound values.
            log.debug(sql + " " + params);
        }
        PreparedStatement ps = m_connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++)
        {
            Object value = params.get(i);
            // java.util.Date values other than Timestamp are bound as Timestamp, keeping the time
            // of day; Character and enum values are bound as their toString text.
            if (value instanceof java.util.Date && !(value instanceof Timestamp))
            {
                value = new Timestamp(((java.util.Date) value).getTime());
            }
            else if (value instanceof Character || value instanceof Enum)
            {
                value = value.toString();
            }
            if (value == null)
            {
                // Nulls are bound with Types.NULL, since setObject cannot infer a type from null.
                ps.setNull(i + 1, Types.NULL);
            }
            else
            {
                ps.setObject(i + 1, value);
            }
        }
        return ps;
    }

    private TableInfo tableInfo(String table) throws SQLException
    {
        // the schema the table is found in (Connection.getSchema is JDBC 4.1, beyond the pool's wrappers)
        String schema;
        // Querying the schema on each call makes the cache key follow the session's current
        // schema, so equal table names in different schemas get separate entries.
        Statement st = m_connection.createStatement();
        try
        {
            ResultSet rs = st.executeQuery("SELECT current_schema()");
            rs.next();
            schema = rs.getString(1);
        }
        finally
        {
            st.close();
        }
        String key = schema + "." + table;
        TableInfo info = TABLES.get(key);
        if (info == null)
        {
            info = new TableInfo(table);
            DatabaseMetaData md = m_connection.getMetaData();
            ResultSet rs = md.getColumns(null, schema, table, null);
            try
            {
                while (rs.next())
                {
                    // The key is the normalized name and the value is the name as the database
                    // spells it; the LinkedHashMap keeps metadata order, which drives INSERT and
                    // UPDATE column order.
                    info.m_columns.put(normalize(rs.getString("COLUMN_NAME")), rs.getString("COLUMN_NAME"));
                }
            }
            finally
            {
                rs.close();
            }
            if (info.m_columns.isEmpty())
            {
                throw new DatabaseException("table " + table + " not found in schema " + schema, null, false);
            }
            rs = md.getPrimaryKeys(null, schema, table);
            try
            {
                // The TreeMap sorts by KEY_SEQ, so composite keys keep their declared order.
                Map<Integer, String> keys = new java.util.TreeMap<Integer, String>();
                while (rs.next())
                {
                    keys.put(rs.getInt("KEY_SEQ"), normalize(rs.getString("COLUMN_NAME")));
                }
                info.m_keys.addAll(keys.values());
            }
            finally
            {
                rs.close();
            }
            // An entry is cached only after both lookups succeed. Concurrent first calls may each
            // build and store one, with equal content.
            TABLES.put(key, info);
        }
        return info;
    }

    /** Creates an empty row: the segment's bean for abstract types, (segCode) or no-argument constructor. */
    private static Object newRow(Class<?> type, String segCode)
    {
        try
        {
            // An abstract row type is created from the segment definition of segCode.
            if (Modifier.isAbstract(type.getModifiers()))
            {
                return Meta.getInstance().getSegDefByCode(segCode).newInstance(false);
            }
            try
            {
                // A constructor taking the segment code is preferred; otherwise the no-argument
                // constructor is used, made accessible so that a private one also works.
                return type.getConstructor(String.class).newInstance(segCode);
            }
            catch (NoSuchMethodException e)
            {
                Constructor<?> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                return c.newInstance();
            }
        }
        catch (Exception e)
        {
            // Every creation failure, including a segment code without a definition, leaves as a
            // DatabaseException.
            throw new DatabaseException("cannot create a row of " + type.getName() + " for " + segCode, e, false);
        }
    }

    private static Map<String, PropertyDescriptor> properties(Class<?> type)
    {
        // The map is stored only after it is fully built; concurrent first calls may build it
        // twice.
        Map<String, PropertyDescriptor> map = PROPERTIES.get(type);
        if (map == null)
        {
            map = new HashMap<String, PropertyDescriptor>();
            try
            {
                for (PropertyDescriptor pd : Introspector.getBeanInfo(type).getPropertyDescriptors())
                {
                    // Keys are normalized like column names, so a column and a property match
                    // regardless of case or underscores.
                    map.put(normalize(pd.getName()), pd);
                }
            }
            catch (Exception e)
            {
                throw new DatabaseException("cannot introspect " + type.getName(), e, false);
            }
            PROPERTIES.put(type, map);
        }
        return map;
    }

    /** Lower case without underscores: the form in which names are compared. */
    private static String normalize(String name)
    {
        // For example, CUR_ENT_RECNO and curEntRecno both become curentrecno.
        return name.replace("_", "").toLowerCase();
    }

    /** The segment field of a dynamic row (history bean or segment bean) for a column, or null. */
    private static FldDef fldDef(Object row, String column)
    {
        // Only HistoryBean and SegDefBean rows have segment fields; any other row gives null.
        SegDef segDef = row instanceof HistoryBean ? ((HistoryBean) row).getSegDef()
            : row instanceof SegDefBean ? ((SegDefBean) row).getSegDef() : null;
        FldDef fldDef = segDef == null ? null : segDef.getFldDefByName(column);
        // NONDB fields count as absent, so they are never read or written as columns.
        return fldDef == null || fldDef.isNONDB() ? null : fldDef;
    }

    private static boolean hasValue(Object row, String column)
    {
        PropertyDescriptor pd = properties(row.getClass()).get(column);
        // A column counts as present when the row has a getter for it or a database segment field.
        return (pd != null && pd.getReadMethod() != null) || fldDef(row, column) != null;
    }

    private static Object getValue(Object row, String column)
    {
        PropertyDescriptor pd = properties(row.getClass()).get(column);
        try
        {
            // A bean getter wins over a segment field of the same normalized name.
            if (pd != null && pd.getReadMethod() != null)
            {
                return pd.getReadMethod().invoke(row);
            }
        }
        catch (Exception e)
        {
            throw new DatabaseException("cannot read " + column + " of " + row.getClass().getName(), e, false);
        }
        FldDef fldDef = fldDef(row, column);
        if (fldDef == null)
        {
            throw new DatabaseException("no property " + column + " in " + row.getClass().getName(), null, false);
        }
        // fldDef returned non-null, so the row is a HistoryBean or SegDefBean, and this cast
        // holds.
        return row instanceof HistoryBean ? ((HistoryBean) row).getValue(fldDef) : ((SegDefBean) row).getValue(fldDef);
    }

    private static void setValue(Object row, String column, Object value)
    {
        PropertyDescriptor pd = properties(row.getClass()).get(column);
        try
        {
            // A setter wins over a segment field; with a setter present, the segment field is
            // never written.
            if (pd != null && pd.getWriteMethod() != null)
            {
                Object converted = convert(value, pd.getPropertyType());
                // A null value is not passed to a primitive setter, so the field keeps its
                // default, such as 0 or false.
                if (converted != null || !pd.getPropertyType().isPrimitive())
                {
                    pd.getWriteMethod().invoke(row, converted);
                }
                return;
            }
        }
        catch (Exception e)
        {
            throw new DatabaseException("cannot set " + column + " of " + row.getClass().getName(), e, false);
        }
        // With neither a setter nor a database segment field, the value is dropped without error.
        FldDef fldDef = fldDef(row, column);
        if (fldDef != null)
        {
            Object converted = convert(value, fldDef.getFldType().getJavaType());
            if (row instanceof HistoryBean)
            {
                ((HistoryBean) row).setValue(fldDef, converted);
            }
            else
            {
                ((SegDefBean) row).setValue(fldDef, converted);
            }
        }
    }

    /** Converts a column value to a property type. */
    private static Object convert(Object value, Class<?> type)
    {
        // Dates always go through the conversions below, even when already assignable, so a
        // Timestamp read into a Date property becomes a plain java.util.Date copy.
        if (value == null || type.isInstance(value) && !(value instanceof java.util.Date))
        {
            return value;
        }
        // Narrowing truncates; for example, a BigDecimal of 12.7 read into an int property gives
        // 12.
        if (value instanceof Number)
        {
            Number n = (Number) value;
            if (type == long.class || type == Long.class) return Long.valueOf(n.longValue());
            if (type == int.class || type == Integer.class) return Integer.valueOf(n.intValue());
            if (type == short.class || type == Short.class) return Short.valueOf(n.shortValue());
            if (type == double.class || type == Double.class) return Double.valueOf(n.doubleValue());
            if (type == float.class || type == Float.class) return Float.valueOf(n.floatValue());
        }
        if (value instanceof java.util.Date && type == java.util.Date.class)
        {
            return new java.util.Date(((java.util.Date) value).getTime());
        }
        if (type == String.class)
        {
            return value.toString();
        }
        // An empty string read into a char falls through to null, which setValue then skips for a
        // primitive char.
        if ((type == char.class || type == Character.class) && value.toString().length() > 0)
        {
            return Character.valueOf(value.toString().charAt(0));
        }
        if (type == boolean.class || type == Boolean.class)
        {
            // Text is true only for Y, 1, T, TRUE or YES in any case; for example, "n" or "2"
            // gives false.
            return Boolean.valueOf(value instanceof Boolean ? (Boolean) value
                : java.util.Arrays.asList("Y", "1", "T", "TRUE", "YES").contains(value.toString().toUpperCase()));
        }
        // Any other mismatch gives null, so the value is dropped or the property is set to null.
        return type.isInstance(value) ? value : null;
    }

    /** Columns (lower case, with SQL type) and primary key of a table. */
    private static final class TableInfo
    {
        /**
         * Name as used in SQL text.
         */
        private final String m_name;

        /** Column names by normalized name. */
        private final Map<String, String> m_columns = new LinkedHashMap<String, String>();

        /**
         * Normalized primary-key columns in KEY_SEQ order; empty when the table has no primary
         * key.
         */
        private final List<String> m_keys = new ArrayList<String>();

        private TableInfo(String name)
        {
            m_name = name;
        }

        /** The column of a field name, matched ignoring case and underscores. */
        private String column(String field)
        {
            // Lookups normalize the field, so curEntRecno finds cur_ent_recno; an unknown field
            // throws rather than producing bad SQL.
            String column = m_columns.get(normalize(field));
            if (column == null)
            {
                throw new DatabaseException("no column " + field + " in table " + m_name, null, false);
            }
            return column;
        }
    }
}
