/*
 * Contract for converter objects whose generate builds one query argument child.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.query.ArgumentsChildInterface;

public interface BirdArgumentInterface
{
    public ArgumentsChildInterface generate();
}
