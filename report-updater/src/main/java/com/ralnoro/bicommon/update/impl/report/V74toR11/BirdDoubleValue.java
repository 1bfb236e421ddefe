/*
 * Holds a double argument for the V74toR11 conversion, setting the type inherited from BirdValue
 * to TYPE_DOUBLE in both constructors. generate turns it into a new DoubleValue.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.data.live.query.DoubleValue;

/**
 * An argument type designed to hold a double value.
 */
public class BirdDoubleValue extends BirdValue
{
    /**
     * Stays 0.0 when the no-argument constructor is used and setValue is never called.
     */
    private double value;

    public BirdDoubleValue(double value)
    {
        this.type = EnumArgumentType.TYPE_DOUBLE;
        this.value = value;
    }

    public BirdDoubleValue()
    {
        this.type = EnumArgumentType.TYPE_DOUBLE;
    }

    @Override
    public Object getValue()
    {
        return this.value;
    }

    /**
     * An Integer or a Float fails the cast too, not only non-numbers; a null argument throws
     * NullPointerException when it is unboxed.
     */
    @Override
    public void setValue(Object value)
    {
        // The value must be a Double; anything else throws ClassCastException.
        this.value = (Double)value;
    }

    @Override
    public EnumArgumentType getType()
    {
        return this.type;
    }

    @Override
    public ArgumentValueInterface generate()
    {
        // A new DoubleValue is built on each call, independent of later changes to this object.
        DoubleValue retval = new DoubleValue();
        retval.setValue(this.value);
        return retval;
    }
}
