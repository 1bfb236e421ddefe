/*
 * Holds an int argument for the V74toR11 conversion, setting the type inherited from BirdValue to
 * TYPE_INT in both constructors. generate turns it into a new IntValue.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.data.live.query.IntValue;

/**
 * An argument type designed to hold an integer value.
 */
public class BirdIntValue extends BirdValue
{
    /**
     * Stays 0 when the no-argument constructor is used and setValue is never called.
     */
    private int value;

    public BirdIntValue(int value)
    {
        this.type = EnumArgumentType.TYPE_INT;
        this.value = value;
    }

    public BirdIntValue()
    {
        this.type = EnumArgumentType.TYPE_INT;
    }

    @Override
    public Object getValue()
    {
        return this.value;
    }

    /**
     * A Long or a Short fails the cast too; a null argument throws NullPointerException when it is
     * unboxed.
     */
    @Override
    public void setValue(Object value)
    {
        // The value must be an Integer; anything else throws ClassCastException.
        this.value = (Integer)value;
    }

    @Override
    public EnumArgumentType getType()
    {
        return this.type;
    }

    @Override
    public ArgumentValueInterface generate()
    {
        // A new IntValue is built on each call, independent of later changes to this object.
        IntValue retval = new IntValue();
        retval.setValue(this.value);
        return retval;
    }
}
