/*
 * Chooses the processor object that will carry out one parsed version-1 command.
 * makeCommandProcessor first builds a fallback CommandAsJsonDefaultProcessor flagged as error and
 * invalid. It then switches on the command's module and hands off to a per-module builder, which
 * switches on the command id and, for APPOTA and FOTA, on the upper-cased asset type. Each builder
 * returns a concrete processor or null, and a null or an unlisted module leaves the flagged
 * fallback as the result. The context, stored command, status and one download directory are
 * passed straight through to the chosen processor's constructor.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal.v1;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.models.AbstractCommandArgs;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandAssetTypes;
import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.models.CommandModules;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.modules.appota.v1.AppOtaV1ProcessorSentience;
import com.honeywell.tools.ssclient.dropbox.modules.appota.v1.AppOtaV1ProcessorSinaps;
import com.honeywell.tools.ssclient.dropbox.modules.assetsync.v1.AssetSyncV1UploadProcessorSinaps;
import com.honeywell.tools.ssclient.dropbox.modules.devcommand.v1.DevCommandV1Processor;
import com.honeywell.tools.ssclient.dropbox.modules.devconfig.v1.DevConfigV1ProcessorSinaps;
import com.honeywell.tools.ssclient.dropbox.modules.extcommand.v1.ExtCommandV1Processor;
import com.honeywell.tools.ssclient.dropbox.modules.fota.v1.FotaV1ProcessorCommon;
import com.honeywell.tools.ssclient.dropbox.modules.fota.v1.FotaV1ProcessorSentience;
import com.honeywell.tools.ssclient.dropbox.modules.fota.v1.FotaV1ProcessorSentienceCommonES;
import com.honeywell.tools.ssclient.dropbox.modules.fota.v1.FotaV1ProcessorSinaps;
import com.honeywell.tools.ssclient.dropbox.modules.fota.v1.FotaV1ProcessorSinapsCommonES;
import com.honeywell.tools.ssclient.dropbox.modules.universal.CommandAsJsonDefaultProcessor;
import com.honeywell.tools.ssclient.dropbox.modules.universal.ICommandProcessor;
import com.honeywell.tools.ssclient.dropbox.modules.universal.ICommandProcessorFactory;

import java.io.File;
import java.util.Locale;

import timber.log.Timber;

public class CommandProcessorFactory implements ICommandProcessorFactory
{
  @Override
  public ICommandProcessor makeCommandProcessor(final Context context, final Commands command, final CommandStatus commandStatus,
                                                final CommandAsJson commandAsJson, final String downloadDirPath,
                                                final String sdcardDownloadDirPath)
  {
    // The incoming command must be a CommandAsJsonV1; any other subtype makes this cast throw
    // ClassCastException.
    CommandAsJsonV1 commandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
    // The version given to the fallback comes from the first non-null argument group, checked in
    // the order plain, device-command, external-command; with none present it stays the literal
    // "Unknown".
    String expectedVersion = "Unknown";
    AbstractCommandArgs commandArgs = commandAsJsonV1.getCommandArgs();
    if (commandArgs == null)
    {
      commandArgs = commandAsJsonV1.getDevCommandArgs();
    }
    if (commandArgs == null)
    {
      commandArgs = commandAsJsonV1.getExtCommandArgs();
    }
    if (commandArgs != null)
    {
      expectedVersion = commandArgs.getScheduledVersion();
    }
    // The fallback is built before the module is known so that every path through the switch has
    // an object to return; it carries the request id and expected version.
    ICommandProcessor ret = new CommandAsJsonDefaultProcessor(
        context,
        command,
        commandAsJsonV1.getRequestId(),
        expectedVersion);
    // Because a matched module replaces this object, these flags only reach callers on the
    // fallback path, where any command this factory cannot route is reported as an invalid error.
    ret.setIsError(); // set the default case to error
    ret.setIsInvalid(); // set the default case to invalid
    CommandModules module = commandAsJsonV1.getModule();

    switch (module)
    {
      case APPOTA:
        // Each case delegates to a module-specific builder; a null from it means the command id or
        // asset type was not matched, and the flagged fallback is returned at once.
        ICommandProcessor temp = makeAppOtaCommandProcessor(context, command, commandStatus, commandAsJsonV1,
            downloadDirPath);
        if (temp == null)
        {
          return ret;
        }
        ret = temp;
        break;
      case ASSETSYNC:
        // Asset sync ignores both passed download directories and works in an "assetsync" folder
        // under the app's private files directory from Context.getFilesDir.
        temp = makeAssetSyncCommandProcessor(context, command, commandStatus, commandAsJsonV1,
            new File(context.getFilesDir(), "assetsync").getAbsolutePath());
        if (temp == null)
        {
          return ret;
        }
        ret = temp;
        break;
      case DEVCOMMAND:
        temp = makeDevCommandCommandProcessor(context, command, commandStatus, commandAsJsonV1,
            downloadDirPath);
        if (temp == null)
        {
          return ret;
        }
        ret = temp;
        break;
      case DEVCONFIG:
        temp = makeDevConfigCommandProcessor(context, command, commandStatus, commandAsJsonV1,
            downloadDirPath);
        if (temp == null)
        {
          return ret;
        }
        ret = temp;
        break;
      case FOTA:
        // FOTA is the only module that also receives the SD-card download path.
        temp = makeFotaCommandProcessor(context, command, commandStatus, commandAsJsonV1,
            downloadDirPath, sdcardDownloadDirPath);
        if (temp == null)
        {
          return ret;
        }
        ret = temp;
        break;
      case EXTCOMMAND:
        temp = makeExtCommandCommandProcessor(context, command, commandStatus, commandAsJsonV1,
            downloadDirPath);
        if (temp == null)
        {
          return ret;
        }
        ret = temp;
        break;
      // Modules without a case fall through with ret still the flagged fallback.
      default:
        break;
    }
    return ret;
  }


  /**
   * Builds an app-OTA processor for INSTALLAPP only; any other command id, or a null or empty
   * asset type, returns null.
   */
  private ICommandProcessor makeAppOtaCommandProcessor(final Context context, final Commands command, final CommandStatus commandStatus,
                                                       final CommandAsJsonV1 commandAsJsonV1, final String downloadDirPath)
  {
    CommandAsJsonV1Processor commandAsJsonV1Processor = null;
    CommandCommandIds commandId = commandAsJsonV1.getCommandId();
    switch (commandId)
    {
      case INSTALLAPP:
        // Upper-casing with Locale.ENGLISH keeps the enum lookup independent of the device locale,
        // so "sinaps_apk" becomes "SINAPS_APK" even on a Turkish-locale device.
        String assetType = commandAsJsonV1.getCommandArgs().getAssetType();
        assetType = assetType == null ? null : assetType.toUpperCase(Locale.ENGLISH);
        if (!TextUtils.isEmpty(assetType))
        {
          CommandAssetTypes.AppOta appOta;
          try
          {
            appOta = CommandAssetTypes.AppOta.valueOfOverride(assetType);
          }
          catch (IllegalArgumentException e)
          {
            // An asset type the lookup rejects is logged and treated as SENTIENCE_APK rather than
            // rejected, unlike the FOTA builder below, which returns null in that case.
            Timber.e(e);
            appOta = CommandAssetTypes.AppOta.SENTIENCE_APK;
          }
          // Both asset types of each family map to the same processor class, so only the Sentience
          // or Sinaps family decides which class is built.
          switch (appOta)
          {
            case SENTIENCE_APK:
            case SENTIENCE_SSCLIENT:
              commandAsJsonV1Processor = new AppOtaV1ProcessorSentience(context, command, commandStatus, downloadDirPath);
              break;
            case SINAPS_APK:
            case SINAPSS_SCLIENT:
              commandAsJsonV1Processor = new AppOtaV1ProcessorSinaps(context, command, commandStatus, downloadDirPath);
              break;
          }
        }
        break;
      default:
        break;
    }
    return commandAsJsonV1Processor;
  }

  /**
   * Returns an upload processor only for ASSETUPLOAD; here downloadDirPath is the assetsync folder
   * chosen by the caller, and any other command id returns null.
   */
  private ICommandProcessor makeAssetSyncCommandProcessor(final Context context, final Commands command, final CommandStatus commandStatus,
                                                          final CommandAsJsonV1 commandAsJsonV1, final String downloadDirPath)
  {
    AssetSyncV1UploadProcessorSinaps assetSyncV1UploadProcessor = null;
    CommandCommandIds commandId = commandAsJsonV1.getCommandId();
    switch (commandId)
    {
      case ASSETUPLOAD:
        assetSyncV1UploadProcessor = new AssetSyncV1UploadProcessorSinaps(context, command, commandStatus, downloadDirPath);
        break;
    }
    return assetSyncV1UploadProcessor;
  }

  /**
   * Only RUNCOMMAND yields a processor; other command ids return null.
   */
  private ICommandProcessor makeDevCommandCommandProcessor(final Context context, final Commands command, final CommandStatus commandStatus,
                                                           final CommandAsJsonV1 commandAsJsonV1, final String downloadDirPath)
  {
    DevCommandV1Processor devCommandV1Processor = null;
    CommandCommandIds commandId = commandAsJsonV1.getCommandId();
    switch (commandId)
    {
      case RUNCOMMAND:
        devCommandV1Processor = new DevCommandV1Processor(context, command, commandStatus, downloadDirPath);
        break;
    }
    return devCommandV1Processor;
  }

  /**
   * Only SETRAWCONFIG yields a processor; other command ids return null.
   */
  private ICommandProcessor makeDevConfigCommandProcessor(final Context context, final Commands command, final CommandStatus commandStatus,
                                                          final CommandAsJsonV1 commandAsJsonV1, final String downloadDirPath)
  {
    DevConfigV1ProcessorSinaps devConfigV1Processor = null;
    CommandCommandIds commandId = commandAsJsonV1.getCommandId();
    switch (commandId)
    {
      case SETRAWCONFIG:
        devConfigV1Processor = new DevConfigV1ProcessorSinaps(context, command, commandStatus, downloadDirPath);
        break;
    }
    return devConfigV1Processor;
  }

  /*
    This function handles versions of FOTA processing that are common across
    Sentience and Sinaps.
   */
  private ICommandProcessor makeFotaCommandProcessor(final Context context, final Commands command, final CommandStatus commandStatus,
                                                     final CommandAsJsonV1 commandAsJsonV1, final String downloadDirPath, String
                                                         sdcardDownloadDirPath)
  {
    // Returns null for any command id other than INSTALLOTA and for a null or empty asset type.
    String assetType;
    FotaV1ProcessorCommon fotaV1ProcessorCommon = null;
    CommandCommandIds commandId = commandAsJsonV1.getCommandId();
    switch (commandId)
    {
      case INSTALLOTA:
        assetType = commandAsJsonV1.getCommandArgs().getAssetType();
        assetType = assetType == null ? null : assetType.toUpperCase(Locale.ENGLISH);
        if (!TextUtils.isEmpty(assetType))
        {
          CommandAssetTypes.Fota fota;
          try
          {
            fota = CommandAssetTypes.Fota.valueOfOverride(assetType);
          }
          catch (IllegalArgumentException e)
          {
            // This break leaves the INSTALLOTA case, so an unrecognised asset type returns null
            // and the caller keeps the flagged fallback.
            Timber.e(e);
            break;
          }
          // All FOTA variants download to sdcardDownloadDirPath except SINAPS_COMMONES, which uses
          // downloadDirPath.
          switch (fota)
          {
            case SENTIENCE_OTA:
              fotaV1ProcessorCommon = new FotaV1ProcessorSentience(context, command, commandStatus, sdcardDownloadDirPath);
              break;
            // Full and incremental Sentience OTA build the same processor class with identical
            // arguments.
            case SENTIENCE_OTA_INCR:
              fotaV1ProcessorCommon = new FotaV1ProcessorSentience(context, command, commandStatus, sdcardDownloadDirPath);
              break;
            case SENTIENCE_COMMONES:
            case SENTIENCE_COMMONES_LONG:
              fotaV1ProcessorCommon = new FotaV1ProcessorSentienceCommonES(context, command, commandStatus, sdcardDownloadDirPath);
              break;
            case SINAPS_OTA:
              // The final boolean is false here and true for SINAPS_OTA_INCR; for example, asset
              // type "sinaps_ota_incr" is upper-cased, matched as SINAPS_OTA_INCR and built with
              // true.
              fotaV1ProcessorCommon = new FotaV1ProcessorSinaps(context, command, commandStatus, sdcardDownloadDirPath, false);
              break;
            case SINAPS_OTA_INCR:
              fotaV1ProcessorCommon = new FotaV1ProcessorSinaps(context, command, commandStatus, sdcardDownloadDirPath, true);
              break;
            case SINAPS_COMMONES:
              fotaV1ProcessorCommon = new FotaV1ProcessorSinapsCommonES(context, command, commandStatus, downloadDirPath);
              break;
            // Enum values without a case leave the result null.
            default:
              break;
          }}
        break;
      default:
        break;
    }
    return fotaV1ProcessorCommon;
  }

  /**
   * Only FWDCOMMAND yields a processor; other command ids return null.
   */
  private ICommandProcessor makeExtCommandCommandProcessor(final Context context, final Commands command, final CommandStatus commandStatus,
                                                           final CommandAsJsonV1 commandAsJsonV1, final String downloadDirPath)
  {
    ExtCommandV1Processor extCommandV1Processor = null;
    CommandCommandIds commandId = commandAsJsonV1.getCommandId();
    switch (commandId)
    {
      case FWDCOMMAND:
        extCommandV1Processor = new ExtCommandV1Processor(context, command, commandStatus, downloadDirPath);
        break;
    }
    return extCommandV1Processor;
  }
}
