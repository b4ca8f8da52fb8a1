/*
 * Builds a lookup from an enum type's constant names to its constants, keyed by the lower-cased
 * name when ignoreCase is set, and remembers the first declared constant. The constructor fills
 * the map once; getValue lower-cases its input the same way and returns null when no name matches.
 */
package com.yunos.tv.lib;

import java.util.HashMap;

final class EnumTypeParser {

    private Object firstValue;
    private boolean ignoreCase;
    private HashMap<String, Object> enumValues;

    public EnumTypeParser(Class<?> enumType, boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
        enumValues = new HashMap<String, Object>();
        Object[] values = enumType.getEnumConstants();
        // An enum with no constants leaves firstValue null.
        if (values.length > 0) {
            firstValue = values[0];
        }

        for(Object obj : values) {
            Enum<?> enumValue = (Enum<?>)obj;
            String name = enumValue.name();
            // With ignoreCase, names that differ only in case share one key, so the constant
            // declared later wins.
            if(ignoreCase) {
                name = name.toLowerCase();
            }
            enumValues.put(name, obj);
        }
    }

    public final Object getFirstValue() {
        return firstValue;
    }

    public final Object getValue(String value) {
        String s = ignoreCase ? value.toLowerCase() : value;
        return enumValues.get(s);
    }
}
