/*
 * Joins property names into the select lists and property paths that queries take.
 */
package kd.fi.fa.common.util;

public class Fa {

    /** "a", "b" gives "a,b". */
    public static String comma(String... names) {
        return String.join(",", names);
    }

    /** "a", "b" gives "a.b". */
    public static String dot(String... names) {
        return String.join(".", names);
    }

    /** "a" gives "a.id". */
    public static String id(String name) {
        return dot(name, "id");
    }
}
