/*
 * Holds a boolean argument for the V74toR11 conversion, setting the type inherited from BirdValue
 * to TYPE_BOOLEAN in both constructors. generate turns it into a new BooleanValue.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.data.live.query.BooleanValue;

/**
 * An argument type designed to hold a boolean value.
 */
public class BirdBooleanValue extends BirdValue
{
    /**
     * Stays false when the no-argument constructor is used and setValue is never called.
     */
    private boolean value;

    public BirdBooleanValue(boolean value)
    {
        this.type = EnumArgumentType.TYPE_BOOLEAN;
        this.value = value;
    }

    public BirdBooleanValue()
    {
        this.type = EnumArgumentType.TYPE_BOOLEAN;
    }

    @Override
    public Object getValue()
    {
        // The value is boxed to a Boolean on each call.
        return this.value;
    }

    /**
     * A null argument throws NullPointerException when the cast Boolean is unboxed.
     */
    @Override
    public void setValue(Object value)
    {
        // The value must be a Boolean; anything else throws ClassCastException.
        this.value = (Boolean)value;
    }

    @Override
    public EnumArgumentType getType()
    {
        return this.type;
    }

    @Override
    public ArgumentValueInterface generate()
    {
        // A new BooleanValue is built on each call, so later setValue calls do not change values
        // already generated.
        BooleanValue retval = new BooleanValue();
        retval.setValue(this.value);
        return retval;
    }
}
