package com.honeywell.sentience.connectorplugins;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the registered plugins in registration order.
 */
public class ServicePluginManager implements IServicePluginManager
{
	private final Set<IServicePlugin> servicePlugins = Collections.synchronizedSet(new LinkedHashSet<IServicePlugin>());

	@Override
	public void registerServicePlugin(IServicePlugin servicePlugin)
	{
		servicePlugins.add(servicePlugin);
	}

	@Override
	public void unRegisterServicePlugin(IServicePlugin servicePlugin)
	{
		servicePlugins.remove(servicePlugin);
	}

	@Override
	public Set<IServicePlugin> getServicePlugins()
	{
		synchronized (servicePlugins)
		{
			return new LinkedHashSet<>(servicePlugins);
		}
	}
}
