package PriviMex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Named values, several a name, numbered from 1; names match without regard to case. Prefixed
 * names (pfx:name) find their namespace URI by prefix.
 */
class AttributeSet {
    private final Map<String, String> names = new LinkedHashMap<>();
    private final Map<String, List<String>> values = new HashMap<>();
    private final Map<String, String> namespaces = new HashMap<>();

    public void add(String name, String value) {
        String key = name.toLowerCase();
        names.putIfAbsent(key, name);
        values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public void setNamespace(String prefix, String uri) {
        namespaces.put(prefix, uri);
    }

    public String getNamespace(String prefix) {
        return namespaces.get(prefix);
    }

    /** A copy with its own value lists; skipNamespaces leaves the namespaces out. */
    public static AttributeSet copy(AttributeSet src, boolean skipNamespaces) {
        AttributeSet copy = new AttributeSet();
        for (String key : src.names.keySet())
            for (String value : src.values.get(key))
                copy.add(src.names.get(key), value);
        if (!skipNamespaces)
            copy.namespaces.putAll(src.namespaces);
        return copy;
    }

    /** The names that match the pattern ('*' for any run of characters), in the order added. */
    public Vector getNames(String pattern) {
        Vector result = new Vector();
        for (String name : names.values())
            if (XmlUtils.matches(pattern, name))
                result.add(name);
        return result;
    }

    public int getCount(String name) {
        List<String> list = values.get(name.toLowerCase());
        return list == null ? 0 : list.size();
    }

    /** The index-th value of the name, from 1, or null. */
    public String getValue(String name, int index) {
        return index >= 1 && index <= getCount(name) ? values.get(name.toLowerCase()).get(index - 1) : null;
    }

    /** The first value of the name; a required one that is missing is an error. */
    public String getString(String name, boolean required) throws ProcessingException {
        String value = getValue(name, 1);
        if (value == null && required)
            throw new ProcessingException("Client", "Missing parameter " + name + ".");
        return value;
    }
}
