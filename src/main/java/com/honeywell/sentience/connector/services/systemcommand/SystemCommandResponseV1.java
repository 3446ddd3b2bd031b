package com.honeywell.sentience.connector.services.systemcommand;

import com.honeywell.sentience.common.CustomAnnotation;

import java.util.Map;
import java.util.UUID;

/**
 * Class to respond in the Reply event
 *
 */
@CustomAnnotation(MessageType = "SystemCommandResponse", MessageVersion = 1)
public class SystemCommandResponseV1
{

	/**
	 * Unique identifier for this command request, as passed by IoT Hub
	 */
	protected UUID CorrelationId ;

	/**
	 * Description of the System Command response status. 0 = Unknown, 1 = Success 2 = Error
	 */
	protected int Status ;

	/**
	 * Optional Error Message for unsuccessful command
	 */
	protected String ErrorMessage ;

	/**
	 * Optional Error Code for unsuccessful command
	 */
	protected int ErrorCode ;

	/**
	 * Optional Command specific response values
	 */
	protected Map<String, String> ResponseParameters ;

	public UUID getCorrelationId() {
		return CorrelationId;
	}

	public void setCorrelationId(UUID correlationId) {
		CorrelationId = correlationId;
	}

	/**
	 * Raw int rather than SystemCommandStatus. An unset response reads 0, which is UNKNOWN. Other
	 * ints are stored unchecked.
	 */
	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	/**
	 * Reads 0 when never set, so 0 cannot tell a missing code from a code of 0.
	 */
	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	public Map<String, String> getResponseParameters() {
		return ResponseParameters;
	}

	public void setResponseParameters(Map<String, String> responseParameters) {
		ResponseParameters = responseParameters;
	}


}
