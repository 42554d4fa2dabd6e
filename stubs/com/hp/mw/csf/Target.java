/*
 * Stand-in for the service framework's deployment Target (com.hp.mw.csf), which is not in this
 * project: a service that archives can be deployed to, each given as {url, mime type}.
 */
package com.hp.mw.csf;

public interface Target {

    String[] getDeployableMimeTypes();

    void deploy(String deploymentDescriptor, String[][] urls);

    void undeploy(String deploymentDescriptor);
}
