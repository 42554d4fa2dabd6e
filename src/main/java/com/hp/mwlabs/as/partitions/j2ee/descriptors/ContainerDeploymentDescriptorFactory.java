/*
 * Maps a service type string to the matching ContainerDeploymentDescriptor implementation and
 * returns a fresh instance on every call.
 */
package com.hp.mwlabs.as.partitions.j2ee.descriptors;

import com.hp.mw.common.lang.LocalizedIllegalArgumentException;
import com.hp.mwlabs.as.services.J2EEServiceTypes;

public abstract class ContainerDeploymentDescriptorFactory
{
    private static final String CLASS = ContainerDeploymentDescriptorFactory.class.getName();
    public static final String UNSUPPORTED_CONTAINER_TYPE = "14";

    /**
     * The comparisons call equals on the constants, so a null type is never dereferenced here and
     * ends up in the else branch.
     */
    public static ContainerDeploymentDescriptor createContainerDescriptor(String type)
    {
        ContainerDeploymentDescriptor descriptor = null;

        if (J2EEServiceTypes.SERVLET.equals(type))
        {
            descriptor = new ServletContainerDeploymentDescriptor();
        }
        else if (J2EEServiceTypes.EJB.equals(type))
        {
            descriptor = new EjbContainerDeploymentDescriptor();
        }
        else if (J2EEServiceTypes.CONNECTOR.equals(type))
        {
            descriptor = new ConnectorContainerDeploymentDescriptor();
        }
        else
        {
            // Any unrecognized type fails, with the type passed as the message argument and code
            // 14 parsed from its string constant.
            throw new LocalizedIllegalArgumentException(CLASS, Integer.parseInt(UNSUPPORTED_CONTAINER_TYPE), type);
        }
        return descriptor;
    }
}
