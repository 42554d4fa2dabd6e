package com.hp.mwlabs.as.partitions.j2ee.descriptors;

import com.hp.mw.common.lang.LocalizedIllegalArgumentException;

public abstract class ContainerDeploymentDescriptorFactory
{
    private static final String CLASS = ContainerDeploymentDescriptorFactory.class.getName();
    public static final String UNSUPPORTED_CONTAINER_TYPE = "14";

    /**
     * Maps a container type to a new descriptor: as.servlet, as.ejb or as.connector. Any other
     * value, including null, throws an unchecked argument exception that carries the type.
     */
    public static ContainerDeploymentDescriptor createContainerDescriptor(String type)
    {
        ContainerDeploymentDescriptor descriptor = null;

        if ("as.servlet".equals(type))
        {
            descriptor = new ServletContainerDeploymentDescriptor();
        }
        else if ("as.ejb".equals(type))
        {
            descriptor = new EjbContainerDeploymentDescriptor();
        }
        else if ("as.connector".equals(type))
        {
            descriptor = new ConnectorContainerDeploymentDescriptor();
        }
        else
        {
            throw new LocalizedIllegalArgumentException(CLASS, Integer.parseInt(UNSUPPORTED_CONTAINER_TYPE), type);
        }
        return descriptor;
    }
}
