/*
 * Holds two permission name strings as constants in a nested permission class for lookup
 * elsewhere.
 */
package com.lanveria.engineddz.main;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
        public static final String permission="com.alipay.mobile.command.trigger.permission";
    }
}
