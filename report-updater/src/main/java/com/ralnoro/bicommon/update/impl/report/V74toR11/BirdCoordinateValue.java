/*
 * Holds an x,y pair of doubles as a converter value and generates a CoordinateValue with the same
 * pair. Both constructors set the type to TYPE_COORDINATE, and the no-argument form leaves x and y
 * at 0.0.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.data.live.query.CoordinateValue;

import java.util.HashMap;
import java.util.Map;

/**
 * An argument type designed to hold XY pair values.
 */
public class BirdCoordinateValue extends BirdValue
{
    private double xValue, yValue;
    
    public BirdCoordinateValue(double x, double y)
    {
        this.type = EnumArgumentType.TYPE_COORDINATE;
        this.xValue = x;
        this.yValue = y;
    }
    
    public BirdCoordinateValue()
    {
        this.type = EnumArgumentType.TYPE_COORDINATE;
    }

    public double getX()
    {
        return this.xValue;
    }

    public void setX(double x)
    {
        this.xValue = x;
    }

    public double getY()
    {
        return this.yValue;
    }

    public void setY(double y)
    {
        this.yValue = y;
    }

    @Override
    public Object getValue()
    {
        // Each call builds a fresh map keyed "x" and "y", so edits to the returned map do not
        // change this object.
        Map<String, Double> valueMap = new HashMap<String, Double>();
        valueMap.put("x", this.xValue);
        valueMap.put("y", this.yValue);
        return valueMap;
    }

    @Override
    public void setValue(Object value)
    {
        // Expects a Map holding both "x" and "y". A missing key makes doubleValue throw a
        // NullPointerException, and an argument that is not a Map fails with a ClassCastException.
        Map<String, Double> valueMap = (Map<String, Double>)value;
        this.xValue = valueMap.get("x").doubleValue();
        this.yValue = valueMap.get("y").doubleValue();
    }

    @Override
    public EnumArgumentType getType()
    {
        return this.type;
    }

    @Override
    public ArgumentValueInterface generate()
    {
        CoordinateValue retval = new CoordinateValue();
        retval.setX(this.xValue);
        retval.setY(this.yValue);
        return retval;
    }
}
