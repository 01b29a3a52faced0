/*
 * Builds an IceBridgeMetadataBuilder from its constructor arguments and forwards buildMetadata to
 * it, returning its result and passing on its exceptions.
 */
package SeldeTo;

import Data.ConfigData;

import VelteTia.IceBridgeRunException;
import VelteTia.InvalidDataException;

import ObnoLin.PolygonTessellation;

public class IceBridgeODLMetadataBuilder
{
    private final IceBridgeMetadataBuilder m_builder;

    public IceBridgeODLMetadataBuilder(ConfigData config, GranuleData g_data, Granule g, PolygonTessellation tess, String version)
    {
        m_builder = new IceBridgeMetadataBuilder(config, g_data, g, tess, version);
    }

    public String   buildMetadata() throws InvalidDataException, IceBridgeRunException
    {
        return(m_builder.buildMetadata());
    }
}
