package com.honeywell.tools.ssclient.opintel.bus;

import com.honeywell.tools.ssclient.opintel.cloud.ICloudContainer;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventService;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventServiceCmd;
import com.honeywell.tools.ssclient.opintel.models.CloudAvailable;
import com.honeywell.tools.honeywellsinapsapi.common.rx.RxStore;
import com.honeywell.tools.ssclient.opintel.workers.StartDistributionWorker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *  Store that publishes cloud availability
 *  events
 */
public final class CloudAvailableBus extends RxStore<CloudAvailable>
{
    private static final boolean DBG = false;
    private static final Object CLOUD_AVAILABLE_BUS_LOCK = new Object();
    private static CloudAvailableBus INSTANCE;

    private boolean mNetworkAvailable = false;
    private boolean mSentienceAvailable = false;
    private final Set<Integer> mCloudsAvailable = new HashSet<>();

    // Set when no cloud container is left; cleared once read.
    private boolean mCloudRestart = true;

    // If ever the array mAvailableCloudContainers changes to ConcurrentHashMap remove  the synchronized
    // statements surrounding mAvailableCloudContainers
    private final List<ICloudContainer> mAvailableCloudContainers = new ArrayList<>();

    private CloudAvailableBus()
    {
    }

    /**
     * Guarded by the class lock, not CLOUD_AVAILABLE_BUS_LOCK; the state changes below use the
     * latter.
     */
    public static synchronized CloudAvailableBus get() {
        if (INSTANCE == null)
        {

            INSTANCE = new CloudAvailableBus();
        }
        return INSTANCE;
    }

    public boolean isNetworkAvailable()
    {
        synchronized (CLOUD_AVAILABLE_BUS_LOCK)
        {
            return mNetworkAvailable;
        }
    }

    public void setNetworkAvailable(final boolean networkStatus)
    {
        synchronized (CLOUD_AVAILABLE_BUS_LOCK)
        {
            // Publishing inside the lock keeps events in the order the state changed.
            mNetworkAvailable = networkStatus;
            // Send over any listeners
            publish(new CloudAvailable(mNetworkAvailable, mSentienceAvailable, mCloudsAvailable));
        }
    }

    // @formatter:off
    // These are getter methods that are used to determine what clouds we are available on.
    public boolean isSentienceAvailable(){synchronized (CLOUD_AVAILABLE_BUS_LOCK){return mSentienceAvailable;}}
    /**
     * Hands out the same set the bus keeps updating, not a copy.
     */
    public Set<Integer> getCloudsAvailable() {synchronized (CLOUD_AVAILABLE_BUS_LOCK){return mCloudsAvailable;}}

    // Returns whether the clouds need a restart.
    // This getter also does a side effect by changing the state of mCloudRestart to off.
    public boolean getCloudRestart()
    {
        // Read and clear happen under one lock, so only one caller sees true per restart. The flag
        // starts true, so the first call after creation returns true.
        synchronized (CLOUD_AVAILABLE_BUS_LOCK)
        {
            boolean tmpRestart = mCloudRestart;
            // Since value was read i.e. !is now false
            mCloudRestart = false;
            return tmpRestart;
        }
    }

    /**
     * Returns the first container with the ID, or null when none has it.
     */
    public ICloudContainer getCloudContainer(final int cloudID)
    {
        synchronized (CLOUD_AVAILABLE_BUS_LOCK)
        {
            ICloudContainer cloudSender = null;
            for (ICloudContainer container : mAvailableCloudContainers)
            {
                if (container.getCloudID() == cloudID)
                {
                    // We found the right container break
                    cloudSender = container;
                    break;
                }
            }
            return cloudSender;
        }
    }

    public void setCloudContainer(final ICloudContainer newCloudContainer)
    {
        if (newCloudContainer == null)
        {
            return;
        }

        synchronized (CLOUD_AVAILABLE_BUS_LOCK)
        {
            // A second container for an ID already present is ignored: nothing is published and
            // the first container stays.
            if (mCloudsAvailable.contains(newCloudContainer.getCloudID()))
            {
                return;
            }

            // We keep track of these as a means of saying this particular pipe is available.
            mCloudsAvailable.add(newCloudContainer.getCloudID());

            // This always needs to get set. Cloud ID 1 is Sentience.
            mSentienceAvailable = mSentienceAvailable || newCloudContainer.getCloudID() == 1;

            // Publish to allow others to have change info
            publish(new CloudAvailable(mNetworkAvailable, mSentienceAvailable, mCloudsAvailable));

            // Now add the value to the cloud sender
            mAvailableCloudContainers.add(newCloudContainer);
        }
    }

    // Removes the container for the given cloud.
    public void unsetCloudContainer(final int cloudID)
    {
        synchronized (CLOUD_AVAILABLE_BUS_LOCK)
        {
            // An unknown ID returns without publishing or touching the restart flag.
            if (mCloudsAvailable.contains(cloudID))
            {
                mCloudsAvailable.remove(cloudID);

                if (cloudID == 1)
                {
                    mSentienceAvailable = false;
                }
            }
            else
            {
                return;
            }

            publish(new CloudAvailable(mNetworkAvailable, mSentienceAvailable, mCloudsAvailable));

            // Remove the matching container.
            Iterator<ICloudContainer> iter = mAvailableCloudContainers.iterator();
            while (iter.hasNext())
            {
                ICloudContainer currentContainer = iter.next();
                if (currentContainer.getCloudID() == cloudID)
                {
                    // setCloudContainer keeps IDs unique, so at most one container matches.
                    iter.remove();
                    // We found it break
                    break;
                }
            }

            // Removing the last container marks a restart; getCloudRestart reports it once.
            if (mAvailableCloudContainers.size() == 0)
            {
                mCloudRestart = true;
            }
        }
    }
    // @formatter:on

    /**
     * isCloudContainerConfigured helper method which returns the status of if
     * a cloud is configured by checking the upload settings for the cloud.
     *
     * @param cloudId Cloud Id
     * @param opIntelAppSettings settings to check
     * @return true if configured
     */
    public boolean isCloudContainerConfigured(final int cloudId, final OpIntelAppSettings opIntelAppSettings)
    {
        // Only IDs 1 and 2 map to upload settings; any other ID counts as not configured.
        switch (cloudId)
        {
            case 1:
                return opIntelAppSettings.getUploadTo().isUploadToSentienceEnabled();
            case 2:
                return opIntelAppSettings.getUploadTo().isUploadToStagingHubEnabled();
            default:
                break;
        }
        return false;
    }

    public boolean isCloudContainerAvailable(final int cloudId)
    {
        synchronized (CLOUD_AVAILABLE_BUS_LOCK)
        {
            return mCloudsAvailable.contains(cloudId);
        }
    }

    /**
     * Distribution jobs are cancelled and the cloud state machine is told to stop before the
     * containers shut down.
     */
    public void shutdownClouds()
    {
        StartDistributionWorker.cancelDistributionJobs();
        DataPointEventService.getCommandChannel()
                .sendCommand(new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.StopCloudStateMachine));

        // Each container's shutdown removes it from the list (unsetCloudContainer), so a copy is
        // walked.
        final List<ICloudContainer> containers;
        synchronized (CLOUD_AVAILABLE_BUS_LOCK)
        {
            containers = new ArrayList<>(mAvailableCloudContainers);
        }
        for (ICloudContainer container : containers)
        {
            container.shutdown();
        }
    }
}
