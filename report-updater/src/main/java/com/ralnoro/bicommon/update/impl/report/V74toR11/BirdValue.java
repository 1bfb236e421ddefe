/*
 * Base for typed argument values, exposing the raw value and its EnumArgumentType.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

public abstract class BirdValue implements BirdValueInterface {
    
    protected EnumArgumentType type;
    
    public abstract Object getValue();
    public abstract void setValue(Object value);
    public abstract EnumArgumentType getType();
}
