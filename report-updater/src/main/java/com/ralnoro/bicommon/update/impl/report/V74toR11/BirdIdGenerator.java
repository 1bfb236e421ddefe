package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.SASReport;

/**
 * Hands out increasing unique name indexes and stores the next one in the report.
 */
public class BirdIdGenerator
{
    private SASReport report = null;
    private long nextUniqueNameIndex = 0;
    
    public BirdIdGenerator(SASReport report)
    {
        this.report = report;
        this.nextUniqueNameIndex = report.getNextUniqueNameIndex();
        if (nextUniqueNameIndex == 0)
        {
        }
    }

    /**
     * Returns the current index and stores the next one in the report. For example, a report at 5
     * gives 5 and then holds 6.
     */
    public long getNextUniqueNameIndex()
    {
        long retval = nextUniqueNameIndex;
        nextUniqueNameIndex++;
        report.setNextUniqueNameIndex(nextUniqueNameIndex);
        return retval;
    }

}
