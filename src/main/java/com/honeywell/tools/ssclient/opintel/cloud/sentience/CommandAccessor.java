/*
 * Handles a system command request from the cloud connector: it turns the parameters into command
 * objects, validates them, and replies with a SystemCommandResponseV1. When all commands pass,
 * they are queued on DropboxService. Alongside that synchronous reply, each V1 command gets a
 * SINAPS response, either an acknowledgement or a failure. Response texts are descriptions looked
 * up through the Context, so they depend on its resources. The CommandsDao from the application
 * component is used to detect a request id already in the queue.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import android.content.Context;

import com.honeywell.sentience.connector.services.systemcommand.SendCommandRequestDtoV1;
import com.honeywell.sentience.connector.services.systemcommand.SystemCommandResponseV1;
import com.honeywell.sentience.connector.services.systemcommand.SystemCommandStatus;
import com.honeywell.sentience.connectorplugins.ICommandAccessor;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.commands.CommandInstanceFactory;
import com.honeywell.tools.ssclient.dropbox.data.CommandsDao;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;
import com.honeywell.tools.ssclient.dropbox.modules.universal.Validator;
import com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandChecker;
import com.honeywell.tools.ssclient.dropbox.service.DropboxService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

class CommandAccessor extends SentienceContainerForDropbox implements ICommandAccessor {

    private final Context mContext;
    private final CommandsDao mCommandsDao;

    /**
     * The application context must be SSClientApp; the constructor casts it to reach the
     * CommandsDao.
     */
    CommandAccessor(Context mContext) {
        this.mContext = mContext;
        final SSClientApp app = (SSClientApp) mContext.getApplicationContext();
        this.mCommandsDao = app.getApplicationComponent().provideCommandsDao();
    }

    /**
     * Interface method implementation for Reading the system command.
     */
    @Override
    public SystemCommandResponseV1 ReadSystemCommand(SendCommandRequestDtoV1 commandRequest, UUID correlationId) {
        // Every path returns this object with the correlation id echoed and a response map holding
        // the command-executed flag.
        SystemCommandResponseV1 systemCommandResponse = new SystemCommandResponseV1();
        systemCommandResponse.setCorrelationId(correlationId);
        systemCommandResponse.setResponseParameters(new HashMap<String, String>());

        // Making descriptions
        String INVALID_PARAMETERS = SinapsCommandResponsesDescs.INVALID_PARAMETER.getDescription(mContext);
        String COMMAND_EXECUTED_FIELD = SinapsCommandResponsesDescs.COMMAND_EXECUTED.getDescription(mContext);
        String NO = SinapsCommandResponsesDescs.NO.getDescription(mContext);
        String YES = SinapsCommandResponsesDescs.YES.getDescription(mContext);
        String NONE = SinapsCommandResponsesDescs.NONE.getDescription(mContext);

        // A null request or a null parameter map gets EINVAL and no SINAPS response, since there
        // are no commands to answer.
        if (commandRequest != null && commandRequest.getCommandParameters() != null) {
            Timber.d("Command received %s", commandRequest.toString());
            CommandInstanceFactory commandInstanceFactory = new CommandInstanceFactory();
            List<CommandAsJson> newCommands = commandInstanceFactory.makeCommandInstances(commandRequest.getCommandParameters().values());
            // Parameters that map to no known command yield an empty list, answered with EINVAL
            // before any validation.
            if (newCommands.size() == 0) {
                Timber.e("Unknown command");
                systemCommandResponse.setErrorCode(SystemCommandResponseErrorCodes.EINVAL.getValue());
                systemCommandResponse.setErrorMessage(INVALID_PARAMETERS);
                systemCommandResponse.setStatus(SystemCommandStatus.ERROR.getValue());
                systemCommandResponse.getResponseParameters().put(COMMAND_EXECUTED_FIELD, NO);
                return systemCommandResponse;
            }

            // Each command is validated on its own; with three commands where the second fails,
            // the array is {true, false, true} and the whole request is rejected.
            boolean validationResults[] = new boolean[newCommands.size()];
            int commandCounter = 0;
            for (CommandAsJson newCommand : newCommands) {
                validationResults[commandCounter] = Validator.validate(newCommand);
                ++commandCounter;
            }

            if (areAllTrue(validationResults)) {
                CommandChecker commandChecker = new CommandChecker();
                // Only the first command's request id is checked against the stored queue.
                Boolean isPresent = commandChecker.checkCommand(mCommandsDao, newCommands.get(0));
                // On a match, a FAILED SINAPS response naming the duplicate request id is sent.
                // The cast to CommandAsJsonV1 throws for other formats, and that exception is
                // caught and printed.
                if (isPresent) {
                    try {
                        CommandAsJsonV1 newCommand = (CommandAsJsonV1) newCommands.get(0);
                        System.out.println("DropboxEventHandler: Command with same requestId is already present in the queue so ignoring");
                        sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.COMMAND_WITH_SAME_REQUEST_ID_IS_PROCESSING.name(), newCommand.getRequestId(), newCommand.getScheduledVersion());
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                systemCommandResponse.setErrorCode(0);
                systemCommandResponse.setErrorMessage(NONE);
                systemCommandResponse.setStatus(SystemCommandStatus.SUCCESS.getValue());
                systemCommandResponse.getResponseParameters().put(COMMAND_EXECUTED_FIELD, YES);
                // Acknowledgements go out before DropboxService.queueCommand is called.
                sendSinapsResponse(newCommands, true);
                DropboxService.queueCommand(newCommands);
            } else {
                Timber.e("Unsupported command");
                systemCommandResponse.setErrorCode(SystemCommandResponseErrorCodes.EINVAL.getValue());
                systemCommandResponse.setErrorMessage(INVALID_PARAMETERS);
                systemCommandResponse.setStatus(SystemCommandStatus.ERROR.getValue());
                systemCommandResponse.getResponseParameters().put(COMMAND_EXECUTED_FIELD, NO);
                // Rejects the whole batch: every V1 command in it, valid or not, gets a FAILED
                // response.
                sendSinapsResponse(newCommands, false);
            }
        } else {
            systemCommandResponse.setErrorCode(SystemCommandResponseErrorCodes.EINVAL.getValue());
            systemCommandResponse.setErrorMessage(INVALID_PARAMETERS);
            systemCommandResponse.setStatus(SystemCommandStatus.ERROR.getValue());
            systemCommandResponse.getResponseParameters().put(COMMAND_EXECUTED_FIELD, NO);
        }
        return systemCommandResponse;
    }

    /**
     * This is to verify if list of boolean values contains all true or not.
     *
     * @return true if all elements true otherwise false.
     */
    private boolean areAllTrue(boolean... booleans) {
        for (boolean value : booleans) {
            if (!value) return false;
        }
        return true;
    }

    /**
     * This is to send sinaps response as per result.
     *
     * @param isSuccess contains true if successful otherwise false.
     */
    private void sendSinapsResponse(final List<CommandAsJson> newCommands, final boolean isSuccess) {
        // Only V1-format commands are answered here; commands of any other format version are
        // skipped without a response.
        for (CommandAsJson newCommand : newCommands) {
            CommandAsJsonV1 newCommandV1 = null;
            switch (newCommand.getCommandFormatVersion()) {
                case V1:
                    newCommandV1 = (CommandAsJsonV1) newCommand;
                    break;
            }
            if (newCommandV1 == null) {
                continue;
            }
            SinapsCommandResponses commandResponse = SinapsCommandResponses.COMMAND_ACK;
            String message = "";
            // On failure, COMMAND_ACK becomes FAILED, and the message is the enum name of the
            // description, not its localized text.
            if (!isSuccess) {
                commandResponse = SinapsCommandResponses.FAILED;
                message = SinapsCommandResponsesDescs.UNSUPPORTED_COMMAND_OR_INVALID_PARAMETER.name();
            }
            // Calls the inherited five-argument overload that takes the context, response,
            // message, request id and scheduled version.
            sendSinapsResponse(mContext, commandResponse, message, newCommandV1.getRequestId(), newCommandV1.getScheduledVersion());
        }
    }
}
