/*
 * Defines the model identifier strings for each supported device kind, the product group type
 * codes, and one cooking function tag. Each `*_MODELS` array groups the model strings that count
 * as one device kind. The group type codes are the decimal digits "0" to "5", stored as strings
 * rather than ints.
 */
package com.fenlalia.core;

public class Constants {
    public static final String ENTRY_IH_MODEL = "tokit.ihcooker.tkv1";
    public static final String PRO_IH_MODEL = "tokit.ihcooker.tkpro1";

    public static final String K_MODEL = "tokit.cooker.tk4001";

    public static final String S_OVEN_MODEL = "tokit.oven.tk12l01";
    public static final String S_K_MODEL = "tokit.cooker.tk20l01";
    public static final String EP_MODEL = "tokit.pre_cooker.tkih1";

    public static final String OVEN_MODEL = "tokit.oven.tk32pro1";

    /**
     * Group type codes are strings, so they must be compared with equals rather than by number.
     */
    public static final String PRO_GROUP_TYPE_IH_COOKER = "0";

    public static final String PRO_GROUP_TYPE_K_COOKER = "1";

    public static final String PRO_GROUP_TYPE_O_COOKER = "2";

    public static final String PRO_GROUP_TYPE_SK_COOKER = "3";
    public static final String PRO_GROUP_TYPE_SO_COOKER = "4";
    public static final String PRO_GROUP_TYPE_EH_COOKER = "5";

    public static final String SOVEN_FUNCTION_TYPE = "sovencook";

    /**
     * Each array lists its tokit-prefixed constant first, followed by any chunmi-prefixed model
     * strings for the same kind; `EP_MODELS` has only the one tokit entry.
     */
    public static final String[] IH_MODELS = {PRO_IH_MODEL, ENTRY_IH_MODEL, "chunmi.ihcooker.tkpro1", "chunmi.ihcooker.tkv1"};
    
    public static final String[] K_MODELS = {K_MODEL, "chunmi.cooker.tk4001"};
    
    public static final String[] S_K_MODELS = {S_K_MODEL, "chunmi.cooker.tk20l01"};
    
    public static final String[] EP_MODELS = {EP_MODEL};
    
    public static final String[] OVEN_MODELS = {OVEN_MODEL, "chunmi.oven.tk32pr"};
    
    public static final String[] S_OVEN_MODELS = {S_OVEN_MODEL, "chunmi.oven.tk12l01"};
}
