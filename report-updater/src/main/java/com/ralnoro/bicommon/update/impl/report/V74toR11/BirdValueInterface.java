/*
 * Declares how a value becomes a query ArgumentValueInterface.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;

public interface BirdValueInterface {
    public ArgumentValueInterface generate();
}
