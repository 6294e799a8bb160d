package com.oppo.safe.block;

/**
 * Projections of the blacklist provider's config and blacklist tables.
 */
public class ConstDefine {

    /**
     * Config rows: the name of a setting and its value.
     */
    public static final String[] CONFIG_PROJECTION = new String[] {
            "name", "value" };

    /**
     * Indexes into CONFIG_PROJECTION: 0 the name, 1 the value.
     */
    public static final int[] CONFIG_INDEX = new int[] {
            0, 1 };

    /**
     * Same order as BlacklistMarkListActivity's column indexes.
     */
    public static final String[] BLACKLIST_PROJECTION = new String[] {
            "_id", "name", "number", "reverse_number", "type" };
}
