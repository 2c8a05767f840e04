/*
 * Holds the type names used for service nodes as string constants in the nested Type class;
 * neither class can be instantiated.
 */
package com.norritec.shared.tags;

public final class ServiceNodeTags
{
    private ServiceNodeTags()
    {
    }

    public static final class Type
    {
        /**
         * Values are lowerCamelCase words compared as exact text; CURRENCY and MONEY, and DATE,
         * TIME and DATE_TIME, are each distinct values.
         */
        public static final String STRING = "string";
        public static final String BIG_INTEGER = "bigInteger";
        public static final String LOOKUP = "lookup";
        public static final String BOOLEAN = "boolean";
        public static final String DATE = "date";
        public static final String CURRENCY = "currency";
        public static final String MONEY = "money";
        public static final String DATE_TIME = "dateTime";
        public static final String DAY_IN_MONTH = "dayInMonth";
        public static final String BIG_DECIMAL = "bigDecimal";
        public static final String TIME = "time";
        public static final String MONTH_IN_YEAR = "monthInYear";

        private Type()
        {
        }
    }
}
