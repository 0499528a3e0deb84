/*
 * Defines config codes, the Bundle keys for a config's code and data, and getString, which turns a
 * code back into its constant name through a static map filled once at class load.
 */
package com.lge.ia.common.type;

import java.util.HashMap;

public class ConfigType {

    public static final String TYPE_KEY = "ConfigType";

    public static final String DATA_KEY = "ConfigData";

    public static final int CONFIG_TYPE_NONE = 0;
    public static final int CONFIG_TYPE_ENABLE = 1;

    public static final int CONFIG_TASK_DEFINED = 1000;


    private static final HashMap<Integer, String> CONFIGTYPE_MAPPINGS;

    static
    {
        CONFIGTYPE_MAPPINGS = new HashMap<Integer, String>();

        CONFIGTYPE_MAPPINGS.put(ConfigType.CONFIG_TYPE_NONE, "CONFIG_TYPE_NONE");
        CONFIGTYPE_MAPPINGS.put(ConfigType.CONFIG_TYPE_ENABLE, "CONFIG_TYPE_ENABLE");
    }

    /**
     * Codes never put in the map, such as CONFIG_TASK_DEFINED (1000), return null, as does any
     * unknown int.
     */
    public static String getString(int index)
    {
        return CONFIGTYPE_MAPPINGS.get(index);
    }
}
