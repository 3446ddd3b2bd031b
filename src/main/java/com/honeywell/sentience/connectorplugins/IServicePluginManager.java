package com.honeywell.sentience.connectorplugins;

import java.util.Set;

/**
 * The plugins registered with the cloud connector.
 */
public interface IServicePluginManager
{
	void registerServicePlugin(IServicePlugin servicePlugin);

	void unRegisterServicePlugin(IServicePlugin servicePlugin);

	Set<IServicePlugin> getServicePlugins();
}
