/*
 * Maps the lowercase type names of a JSON store schema to SQL column types; booleans are stored as
 * INTEGER.
 */
package com.ralsalor.androidgap.jsonstore.database;

public enum DatabaseSchemaType {
    BOOLEAN("boolean", "INTEGER"),
    INTEGER("integer", "INTEGER"),
    NUMBER("number", "REAL"),
    STRING("string", "TEXT");

    private String name;
    private String mappedType;

    private DatabaseSchemaType(String name, String mappedType) {
        this.name = name;
        this.mappedType = mappedType;
    }

    /**
     * Matching is exact and case-sensitive. For example, "number" gives NUMBER, whose mapped type
     * is "REAL". Unknown names return null, and a null name throws NullPointerException.
     */
    protected static DatabaseSchemaType fromString(String name) {
        return
            name.equals(BOOLEAN.name) ? BOOLEAN :
            name.equals(INTEGER.name) ? INTEGER :
            name.equals(NUMBER.name) ? NUMBER :
            name.equals(STRING.name) ? STRING :
            null
        ;
    }

    public String getMappedType() {
        return mappedType;
    }

    public String getName() {
        return name;
    }

}
