/*
 * Queues an asset-upload command for a file so that it is picked up later from the command queue.
 * The one method builds the command arguments, wraps them in a version-1 JSON command and hands a
 * one-element list to the queueing service. If either builder throws a runtime exception, it is
 * logged and nothing is queued.
 */
package com.honeywell.tools.ssclient.dropbox.modules.assetsync;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.models.AbstractCommandArgs;
import com.honeywell.tools.ssclient.dropbox.models.CommandArgsBuilder;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.models.CommandModules;
import com.honeywell.tools.ssclient.dropbox.service.DropboxService;
import com.honeywell.tools.ssclient.opintel.helpers.HashFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class AssetSync {
    
    /**
     * gzipped is only read here, to compute the SHA-256 verification code. component and filename
     * travel inside the command. An empty or null requestId becomes "Unknown".
     */
    public static void queueFileUploadCommand(File gzipped, String component, String filename, String requestId) {
        
        CommandModules commandModules = CommandModules.ASSETSYNC;
        CommandCommandIds commandId = CommandCommandIds.ASSETUPLOAD;
        
        // UNKNOWN VALUES
        if (TextUtils.isEmpty(requestId)) requestId = "Unknown";
        String executionSeq = "Unknown";
        String assetVersion = "Unknown";
        String priority = "Unknown";
        
        // UNKNOWN LISTS
        String[] deviceIds = {};
        
        // The filename is wrapped in parentheses after the module name, so module name M and
        // filename a/b.txt give "M(a/b.txt)". The upload processor later takes the text between
        // the first '(' and the last ')', so a '(' in the module name would corrupt the recovered
        // path.
        String assetType = String.format(Locale.ENGLISH, "%s(%s)", commandModules.getName(), filename);
        String verificationCode = HashFunction.computeSHA256(gzipped);
        
        // PREPARE COMMON ARG'S
        CommandArgsBuilder argsBuilder = new CommandArgsBuilder()
                .setAssetType(assetType)
                .setAssetVersion(assetVersion)
                .setAssetComponent(component)
                .setVerificationCode(verificationCode)
                .setPriority(priority);
        
        AbstractCommandArgs commandArgs = null;
        
        try {
            commandArgs = argsBuilder.build(commandModules);
            
        } catch (RuntimeException e) {
            Timber.e(e);
        }
        
        // A null here means the build threw, so the command is dropped instead of being queued
        // half-built.
        if (commandArgs == null) return;
        
        CommandAsJson cmdAsJson = null;
        
        try {
            CommandAsJsonV1.Builder builder = new CommandAsJsonV1.Builder();
            builder.setModule(commandModules)
                    .setCommandId(commandId)
                    .setRequestId(requestId)
                    .seteExecutionSequence(executionSeq)
                    .setDeviceIds(deviceIds)
                    .setAbstractCommandArgs(commandArgs)
                    .setFileName(filename);
            
            cmdAsJson = builder.build();
            
        } catch (RuntimeException e) {
            Timber.e(e);
        }
        
        if (cmdAsJson == null) return;
        
        cmdAsJson.setCommandModule(commandModules);
        
        List<CommandAsJson> commands = new ArrayList<>();
        commands.add(cmdAsJson);
        
        DropboxService.queueCommand(commands);
    }
}
