// Stand-in for the host platform's database: entity rows loaded from a JSON data file and
// filtered and projected in memory. Not part of the platform's API; the other stand-ins use it.
package kd.bos.orm;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.orm.query.QFilter;

@SuppressWarnings("unchecked")
public class InMemoryStore {
    private static Map<String, Object> data = new HashMap<>();

    /** Loads the data file; strings shaped "yyyy-MM-dd" become dates, whole numbers longs. */
    public static void load(String path) throws IOException {
        ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS,
                DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
        data = (Map<String, Object>) toDates(mapper.readValue(new File(path), Map.class));
    }

    private static Object toDates(Object v) {
        if (v instanceof Map) {
            ((Map<String, Object>) v).replaceAll((k, x) -> toDates(x));
        } else if (v instanceof List) {
            ((List<Object>) v).replaceAll(InMemoryStore::toDates);
        } else if (v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse((String) v);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return v;
    }

    /** A top-level section of the data file, such as "request" or "datarules". */
    public static <T> T section(String name) {
        return (T) data.get(name);
    }

    private static Map<String, Object> entity(String entity) {
        Map<String, Map<String, Object>> entities = section("entities");
        return entities.getOrDefault(entity, Collections.emptyMap());
    }

    public static List<Map<String, Object>> rows(String entity) {
        return (List<Map<String, Object>>) entity(entity).getOrDefault("rows", new ArrayList<>());
    }

    /** Field name (of the head or of an entry) to the entity it references by id. */
    public static Map<String, String> refs(String entity) {
        return (Map<String, String>) entity(entity).getOrDefault("refs", Collections.emptyMap());
    }

    /** Combo property name to its items, value to name. */
    public static Map<String, Map<String, String>> combos(String entity) {
        return (Map<String, Map<String, String>>) entity(entity).getOrDefault("combos", Collections.emptyMap());
    }

    public static Map<String, Object> row(String entity, Object id) {
        for (Map<String, Object> row : rows(entity)) {
            if (same(row.get("id"), id)) {
                return row;
            }
        }
        return null;
    }

    /** Follows a dotted path through entry elements and references; a reference gives its id. */
    public static Object value(String entity, Map<String, Object> row, String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object v = row.get(head);
        if (dot < 0 || v == null) {
            return v;
        }
        String rest = path.substring(dot + 1);
        if (v instanceof Map) {
            return value(entity, (Map<String, Object>) v, rest);
        }
        String ref = refs(entity).get(head);
        Map<String, Object> target = ref == null ? null : row(ref, v);
        return target == null ? null : value(ref, target, rest);
    }

    /** The rows that pass every filter, without expanding entries. */
    public static List<Map<String, Object>> find(String entity, QFilter... filters) {
        return scopes(entity, Collections.emptySet(), filters);
    }

    /**
     * Rows projected to the selected fields ("a.b", "a.b as c", "a.b c"). A field or filter on an
     * entry gives one row per entry element.
     */
    public static List<Map<String, Object>> select(String entity, String fields, QFilter... filters) {
        Map<String, String> columns = columns(fields);
        Set<String> heads = new LinkedHashSet<>();
        columns.values().forEach(p -> heads.add(p.split("\\.")[0]));
        if (filters != null) {
            for (QFilter filter : filters) {
                collectHeads(filter, heads);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> scope : scopes(entity, heads, filters)) {
            Map<String, Object> out = new LinkedHashMap<>();
            columns.forEach((alias, path) -> out.put(alias, value(entity, scope, path)));
            result.add(out);
        }
        return result;
    }

    /** Alias to path of each selected field, in order. */
    public static Map<String, String> columns(String fields) {
        Map<String, String> columns = new LinkedHashMap<>();
        for (String field : fields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                columns.put(parts[parts.length - 1], parts[0]);
            }
        }
        return columns;
    }

    private static void collectHeads(QFilter filter, Set<String> heads) {
        heads.add(filter.getProperty().split("\\.")[0]);
        filter.getNests(true).forEach(n -> collectHeads(n.getFilter(), heads));
    }

    private static List<Map<String, Object>> scopes(String entity, Set<String> heads, QFilter... filters) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : rows(entity)) {
            List<Map<String, Object>> scopes = Collections.singletonList(row);
            for (String head : heads) {
                if (row.get(head) instanceof List) {
                    scopes = new ArrayList<>();
                    for (Object element : (List<Object>) row.get(head)) {
                        Map<String, Object> scope = new HashMap<>(row);
                        scope.put(head, element);
                        scopes.add(scope);
                    }
                    break;
                }
            }
            for (Map<String, Object> scope : scopes) {
                if (matches(entity, scope, filters)) {
                    result.add(scope);
                }
            }
        }
        return result;
    }

    private static boolean matches(String entity, Map<String, Object> row, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !matches(entity, row, filter)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean matches(String entity, Map<String, Object> row, QFilter filter) {
        boolean result = test(value(entity, row, filter.getProperty()), filter.getCP(), filter.getValue());
        for (QFilter.QFilterNest nest : filter.getNests(true)) {
            boolean next = matches(entity, row, nest.getFilter());
            result = "OR".equals(nest.getOp()) ? result || next : result && next;
        }
        return result;
    }

    private static boolean test(Object v, String cp, Object x) {
        if ("in".equalsIgnoreCase(cp)) {
            Collection<Object> values = x instanceof Collection ? (Collection<Object>) x
                    : x instanceof Object[] ? java.util.Arrays.asList((Object[]) x) : Collections.singleton(x);
            return values.stream().anyMatch(o -> same(v, o));
        }
        Integer c = compare(v, x);
        // When either side is null, only != and <> match, so a row that lacks the field passes
        // those filters. A SQL database treats any comparison with NULL as unknown and leaves such
        // a row out.
        if (c == null) {
            return "!=".equals(cp) || "<>".equals(cp);
        }
        switch (cp) {
            case "=": return c == 0;
            case "!=": case "<>": return c != 0;
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            case ">=": return c >= 0;
            // Any operator other than in and the six listed, such as like or not in, throws here,
            // though the platform's filters accept them. If either side is null, the method has
            // already returned false, so no exception is raised for that row.
            default: throw new IllegalArgumentException("Unsupported compare: " + cp);
        }
    }

    public static boolean same(Object a, Object b) {
        Integer c = compare(a, b);
        return c != null && c == 0;
    }

    /** Numbers compare by value, dates by time, anything else by text; null when either is null. */
    public static Integer compare(Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }
}
