/*
 * Wraps an Azure IoT Hub DeviceClient as one shared transport that sends gzip-compressed JSON
 * events and passes incoming system commands to Receiver. Connection details must be set through
 * UpdateConnectionDetails before Open. Open builds and opens the client, derives an expiry time
 * from the token, and schedules a timer that raises the refresh action at that time. Sends are
 * serialized by a shared lock, and each send carries a MessageContext that EventCallback later
 * uses to turn the hub result into a MessageStatus for the caller's callback. Heartbeat
 * acknowledgements and incoming commands both go through the Receiver routing table.
 */
package com.honeywell.sentience.messagingapi;

import com.google.gson.Gson;
import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.CustomAnnotation;
import com.honeywell.sentience.common.EventArgs;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.ICloudIds;
import com.honeywell.sentience.common.LockFactory;
import com.honeywell.sentience.common.TuplePair;
import com.honeywell.sentience.connector.services.systemcommand.SendCommandRequestDtoV1;
import com.microsoft.azure.sdk.iot.device.ClientOptions;
import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;
import com.microsoft.azure.sdk.iot.device.IotHubMessageResult;
import com.microsoft.azure.sdk.iot.device.IotHubStatusCode;
import com.microsoft.azure.sdk.iot.device.Message;
import com.microsoft.azure.sdk.iot.device.MessageSentCallback;
import com.microsoft.azure.sdk.iot.device.exceptions.IotHubClientException;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.net.ssl.SSLContext;

public class IoTHubTransportEx implements ITransport {

  /**
   * Single shared instance, created by the first getInstance call; later calls return it and
   * ignore their logger argument.
   */
  private static IoTHubTransportEx mInstance;
  /**
   * Envelope for incoming SystemCommand messages that lack a CallingIdentity; the one %s receives
   * the original body encoded as a JSON string.
   */
  private static final String OUTER_JSON_TEMPLATE = "{\"CommandId\": \"db6f8634-b844-4f71-8baa-bd8489fd40f6\"," +
      "\"Command\": \"FW_UPGRADE\"," +
      "\"CommandParameters\": {" +
      "\"DEVCONFIG-FW_UPGRADE\": %s," +
      "\"IsResponseExpected\": \"True\"" +
      "}," +

      "\"CallingIdentity\": \"c8a025c3-e28b-4fd0-ad71-57e9391f34e8\"}";
  private final boolean connectionTest = false;
  /**
   * Set only after a successful open, cleared by Close, and read by isDeviceClientOpen.
   */
  private boolean isDeviceClientOpened;
  private final ICcLogger logger;
  private final Receiver receiver;
  /**
   * Created by each Open and fires once at expiryDate; Close cancels it and sets it to null.
   */
  private Timer refreshTimer;
  /**
   * Raised by the refresh timer, so it must be set through SetRefreshAction before the timer
   * fires.
   */
  private ActionHandler<EventArgs> _errorAction;
  private boolean disposed;
  /**
   * Replaced by each UpdateConnectionDetails call and read by CreateDeviceClient, the connection
   * string builders and createCompressedMessage.
   */
  private DeviceBase deviceBase;
  /**
   * Time at which the refresh action fires: ten minutes before the token's se value, or twenty
   * minutes after client creation when that value cannot be parsed.
   */
  private Date expiryDate;
  /**
   * One instance serves every send; per-message state travels in the MessageContext passed as the
   * callback context.
   */
  private final MessageSentCallback eventCallback;
  private static final String HEARTBEAT_REQUEST = "HeartbeatRequest";
  private IotHubClientProtocol iotHubClientProtocol;
  private DeviceClient deviceClient;

  private IoTHubTransportEx(final ICcLogger logger) {
    this.receiver = Receiver.getInstance();
    this.eventCallback = new EventCallback();
    this.logger = logger;
  }

  public static IoTHubTransportEx getInstance(final ICcLogger logger) {
    if (mInstance == null)
      mInstance = new IoTHubTransportEx(logger);

    return mInstance;
  }

  /**
   * Builds deviceClient from deviceBase. Any cloud id other than the MQTT one gets a SAS
   * connection string. The MQTT cloud id needs a non-empty auth token and an SSL context built
   * from the MQTT public key; without both, deviceClient stays null and the later open throws. The
   * expiry date and the cloud-to-device message callback are then set from whatever was built.
   */
  protected void CreateDeviceClient()
      throws Exception {
    String connectionString = "";

    if (this.deviceBase.getCloudId() != ICloudIds.MQTT_CLOUD_ID) {
      connectionString = this.getConnectionString();
      this.deviceClient = new DeviceClient(connectionString, this.iotHubClientProtocol);
    } else {

      // No token means no client; connectionString stays empty, so the expiry parse below fails
      // and the twenty-minute fallback applies.
      if (this.deviceBase.getAuthToken() == null || this.deviceBase.getAuthToken().length() == 0) {
        this.deviceClient = null;
      } else {
        connectionString = this.getConnectionStringForMqtt();
        // The resulting TLS context trusts only the certificate from getMqttPublicKey; null means
        // that certificate could not be loaded.
        SSLContext mqttSSLContextForFTA = new SSLContextFactoryForFTA(logger).getSSLContext(this.deviceBase.getMqttPublicKey());
        if (mqttSSLContextForFTA == null) {
          this.deviceClient = null;
          this.logger.LogDebug(String.format(Locale.ENGLISH, "sslContext == null"));
        } else {
          this.deviceClient = new DeviceClient(connectionString, this.iotHubClientProtocol,
              ClientOptions.builder().sslContext(mqttSSLContextForFTA).build());
        }

      }
    }

    this.logger.LogDebug(String.format("connString: HostName=%s;DeviceId=%s", this.deviceBase.getHostName(),
        this.deviceBase.getDeviceId()));

    // Any parse failure falls back to now plus 20 * 60 * 1000 = 1,200,000 ms.
    try {
      this.expiryDate = this.getExpirationDate(connectionString);
    } catch (ParseException | NumberFormatException | IndexOutOfBoundsException ex) {
      final Date d = new Date();
      this.expiryDate = new Date(d.getTime() + 20 * 60 * 1000);
    }

    final MessageCallback callback = new MessageCallback();
    // The callback is attached only when a client was built.
    if (this.deviceClient != null) {
      this.deviceClient.setMessageCallback(callback, null);
    }

    this.logger.LogDebug("CreateDeviceClient() - created ");

  }

  /**
   * Opens the client built by CreateDeviceClient, so it must run after it; with no client it
   * throws IllegalStateException and isDeviceClientOpened stays false.
   */
  protected void OpenDeviceClientAsync()
      throws Exception {
    if (this.deviceClient == null) {
      throw new IllegalStateException("Failed to open Device Client-no device client created.");
    }
    this.deviceClient.open(true);
    this.isDeviceClientOpened = true;

    this.logger.LogDebug("OpenDeviceClientAsync() - opened ");
  }

  /**
   * Creates, then opens, the client, and only then schedules the refresh at expiryDate. An
   * exception from either step propagates before the Timer is created, so a failed open schedules
   * no refresh.
   */
  @Override

  public void Open() throws Exception {
    this.CreateDeviceClient();
    this.OpenDeviceClientAsync();
    this.refreshTimer = new Timer();
    final OnRefreshDetails t = new OnRefreshDetails<>();

    this.logger.LogDebug(String.format(Locale.ENGLISH, "SAS Token will expire on %s", this.expiryDate.toString()));
    // schedule(TimerTask, Date) runs the task once; if the date is already past, it runs at once.
    this.refreshTimer.schedule(t, this.expiryDate);

    this.logger.LogDebug("Open() - IotHubTransportEx");

  }

  /**
   * Returns the text after the first "&se=" (matched case-insensitively) up to the next '&', or
   * the next ';' when no '&' follows, or the end of the string. Example:
   * "sr=h&sig=x&se=1700000600&skn=k" yields "1700000600", and a token ending in "&se=1700000600"
   * yields the same value.
   */
  private String getSignatureExpiredString(final String authToken) {
    this.logger.LogDebug(String.format(Locale.ENGLISH, "getSignatureExpiredString: authToken length %d", authToken.length()));

    String signatureExpiredStr;
    // Adding 4 skips the four characters of "&se=" itself.
    final int dateStartIdx = authToken.toLowerCase(Locale.ENGLISH).indexOf(
        "&se=".toLowerCase(Locale.ENGLISH)) + 4;
    int dateEndIdx = authToken.indexOf('&', dateStartIdx);

    // The ';' search is used only when no '&' follows the start index.
    if (dateEndIdx == -1) {
      dateEndIdx = authToken.indexOf(';', dateStartIdx);
      if (dateEndIdx == -1) {
        signatureExpiredStr = authToken.substring(dateStartIdx);
        this.logger.LogDebug(String.format(Locale.ENGLISH, "getSignatureExpiredString: authToken 1 %s", signatureExpiredStr));

        return signatureExpiredStr;
      }
    }

    signatureExpiredStr = authToken.substring(dateStartIdx, dateEndIdx);

    this.logger.LogDebug(String.format(Locale.ENGLISH, "getSignatureExpiredString: authToken 2 %s", signatureExpiredStr));

    return signatureExpiredStr;
  }

  /**
   * Turns the se value, in seconds since the epoch, into a Date ten minutes earlier, so the
   * refresh action fires before the token's stated expiry. Example: se=1700000600 becomes
   * 1700000000 seconds, which is new Date(1700000000000L). A malformed value throws
   * NumberFormatException or IndexOutOfBoundsException, and CreateDeviceClient catches both.
   */
  private Date getExpirationDate(final String authToken)
      throws ParseException {
    final String sigExpirationSecondsStr = this.getSignatureExpiredString(authToken);
    Long epoch = Long.parseLong(sigExpirationSecondsStr);
    this.logger.LogDebug(String.format("getExpirationDate() epoch before %d", epoch));

    epoch -= TimeUnit.MINUTES.toSeconds(10); // subtract 10 minutes
    this.logger.LogDebug(String.format("getExpirationDate() epoch after %d", epoch));

    Date d = new Date(epoch * 1000L);
    this.logger.LogDebug(String.format("getExpirationDate() %s", d.toString()));

    return d;
  }

  /**
   * Sends one event while holding the shared message lock from LockFactory, so senders using that
   * lock are serialized. createCompressedMessage compresses and tags the body, and the client's
   * sendEventAsync call is wrapped in a Callable handed to AzureRetryHelper. A client built by
   * Open is required. The lock is released in the finally block even when building or sending
   * throws.
   */
  @Override
  public <T> void SendEventAsync(final UUID id, final T o, final CommandHeader commandHeader,
      final ISendMessageCallback iSendMessageCallback)
      throws Exception {
    final Lock msgLock = LockFactory.getInstance().msgLock;
    msgLock.lock();
    try {
      // Compress and create the message
      final TuplePair<Message, MessageContext> messageTuplePair = this
          .createCompressedMessage(id, o, commandHeader, iSendMessageCallback);
      final MessageContext messageContextCallback = messageTuplePair.getRight();
      final Message message = messageTuplePair.getLeft();
      Callable<Void> operation = new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          return operationToBeDone();
        }

        Void operationToBeDone() {
          // The result is reported later through eventCallback, with messageContextCallback as its
          // context.
          IoTHubTransportEx.this.deviceClient
              .sendEventAsync(message, IoTHubTransportEx.this.eventCallback, messageContextCallback);
          return null;
        }
      };
      AzureRetryHelper.OperationWithBasicRetryAsync(operation);

    } catch (Exception ex) {
      throw ex;
    } finally {
      msgLock.unlock();
    }
  }

  /**
   * Overload that generates a random event id for the send.
   */
  @Override
  public <T> void SendEventAsync(final T body, final CommandHeader header,
      final ISendMessageCallback iSendMessageCallback)
      throws Exception {

    this.SendEventAsync(UUID.randomUUID(), body, header, iSendMessageCallback);

  }

  /**
   * Closes the client, marks it closed and cancels any pending refresh; with no client it returns
   * early and skips LogInfoExit.
   */
  @Override
  public void Close() throws IOException {
    this.logger.LogInfoEnter();
    if (null == this.deviceClient) {
      this.logger.LogDebug("DeviceClient is Null - IotHubTransportEx");
      return;
    } else {
      this.deviceClient.close();
      this.isDeviceClientOpened = false;
      if (null != this.refreshTimer) {
        this.refreshTimer.cancel();
        this.refreshTimer = null;
      }
      this.logger.LogDebug("Close() - IotHubTransportEx");
    }
    this.logger.LogInfoExit();
  }

  @Override
  public boolean isDeviceClientOpen() {
    this.logger.LogInfoEnter();
    this.logger.LogInfoExit();
    return this.isDeviceClientOpened;
  }

  /**
   * Stores SAS-style connection details and the protocol; they are used only by the next Open.
   */
  public void UpdateConnectionDetails(final String hostName, final String deviceId, final String authToken,
      ConnectivityMode connectivityMode) {
    this.deviceBase = new DeviceBase(hostName, deviceId, authToken);
    this.iotHubClientProtocol = this.getIotHubClientProtocol(connectivityMode);
    this.logger.LogDebug(String.format(Locale.ENGLISH, "Protocol Used %s", this.iotHubClientProtocol));
  }

  /**
   * Map-based variant; DeviceBase reads the properties, and only the keys are logged here.
   */
  public void UpdateConnectionDetails(Map<String, String> mapMqttProperties, ConnectivityMode connectivityMode) {
    this.logger.LogDebug(String.format("UpdateConnectionDetails"));
    for (Map.Entry entry : mapMqttProperties.entrySet()) {
      this.logger
          .LogDebug(String.format(Locale.ENGLISH, "Key: %s", entry.getKey()));
    }

    this.deviceBase = new DeviceBase(mapMqttProperties, this.logger);
    this.iotHubClientProtocol = this.getIotHubClientProtocol(connectivityMode);
    this.logger.LogDebug(String.format(Locale.ENGLISH, "Protocol Used %s", this.iotHubClientProtocol));
  }

  /**
   * The stored handler is raised by the refresh timer when the token's expiry time, less ten
   * minutes, is reached.
   */
  @Override
  public void SetRefreshAction(ActionHandler<EventArgs> errorAction) {
    this._errorAction = errorAction;
  }

  /**
   * Serializes the body to JSON with Gson, gzips it, and builds an IoT Hub Message from the bytes.
   * Header properties are copied as strings, then the correlation id, message id and fixed
   * properties are set. The body's class must carry CustomAnnotation, which supplies ObjectType
   * and ObjectVersion. The returned MessageContext keeps the body, type, callback and message id
   * for EventCallback.
   */
  private TuplePair<Message, MessageContext> createCompressedMessage(final UUID eventId,
      final Object messageBody,
      final CommandHeader commandHeaders, final ISendMessageCallback iSendMessageCallback)
      throws IOException {
    this.logger.LogInfoEnter();
    //Encode as uncompressed JSON
    final Gson gson = new Gson();
    final String json = gson.toJson(messageBody);
    // Compress the bytes
    final byte[] bytes = GZIPCompression.compress(json);
    // Create message with the compressed body
    final Message result = new Message(bytes);

    this.logger.LogInfo(String.format(Locale.ENGLISH, "Message Token : %s", json));

    //Pass through any properties that had been set.
    for (final Object key : Collections.list(commandHeaders.getProperties().keys())) {
      result.setProperty(String.valueOf(key), String.valueOf(commandHeaders.getProperties().get(key)));
    }

    // Now add the custom headers, including the CorrelationId.
    final CustomAnnotation annotation = messageBody.getClass().getAnnotation(CustomAnnotation.class);
    result.setCorrelationId(commandHeaders.getCorrelationId());
    result.setMessageId(commandHeaders.getMessageId());

    result.setProperty("EventID", String.valueOf(eventId));
    result.setProperty("ObjectType", annotation.MessageType());
    result.setProperty("ObjectVersion", String.valueOf(annotation.MessageVersion()));
    result.setProperty("SystemGuid", this.deviceBase.getDeviceId());
    result.setProperty("MessageContentType", MimeTypes.ApplicationJsonPlusGzip);

    // Only MQTT_WS also gets the content encoding and content type system properties.
    if (this.iotHubClientProtocol == IotHubClientProtocol.MQTT_WS) {
      result.setContentEncoding("utf-8");
      result.setContentType(MimeTypes.ApplicationJson);
    }

    final MessageContext messageCallbackHandler = new MessageContext();
    messageCallbackHandler.setMessageData(messageBody);
    messageCallbackHandler.setMessageType(annotation.MessageType());
    messageCallbackHandler.setSendMessageCallback(iSendMessageCallback);
    // Taken from result, so the context carries the same id as the sent message.
    messageCallbackHandler.setMessageId(result.getMessageId());

    return new TuplePair<>(result, messageCallbackHandler);
  }

  /**
   * Maps the configured mode to the SDK protocol; null or any unlisted mode gives AMQPS_WS.
   */
  private IotHubClientProtocol getIotHubClientProtocol(final ConnectivityMode connectivityMode) {
    IotHubClientProtocol clientProtocol = IotHubClientProtocol.AMQPS_WS;

    if (ConnectivityMode.HTTPS == connectivityMode) {
      clientProtocol = IotHubClientProtocol.HTTPS;
    } else if (ConnectivityMode.AMQPS_WS == connectivityMode) {
      clientProtocol = IotHubClientProtocol.AMQPS_WS;
    } else if (ConnectivityMode.AMQPS == connectivityMode) {
      clientProtocol = IotHubClientProtocol.AMQPS;
    } else if (ConnectivityMode.MQTT_WS == connectivityMode) {
      clientProtocol = IotHubClientProtocol.MQTT_WS;
    } else if (ConnectivityMode.MQTT == connectivityMode) {
      clientProtocol = IotHubClientProtocol.MQTT;
    }

    return clientProtocol;
  }

  /**
   * SAS form; the se value inside the token is what getExpirationDate parses from this string.
   */
  private String getConnectionString() {
    return "HostName=" + this.deviceBase.getHostName() + ";DeviceId=" + this.deviceBase.getDeviceId()
        + ";SharedAccessSignature=" + this.deviceBase.getAuthToken();
  }


  /**
   * JWT form, with the MQTT publish topic, queue port and jwt=true appended.
   */
  private String getConnectionStringForMqtt() {
    return "HostName=" + this.deviceBase.getHostName() + ";DeviceId=" + this.deviceBase.getDeviceId()
        + ";JWToken=" + this.deviceBase.getAuthToken() + ";MqttPublishTopic=" + this.deviceBase.getMqttPublishTopic()
        + ";MqttQueuePort=" + this.deviceBase.getMqttQueuePort() + ";jwt=true";
  }


  private void dispose(final boolean disposing) throws IOException {
    if (!this.disposed && disposing) {
      if (this.deviceClient != null) {
        this.deviceClient.close();
      }

      this.disposed = true;
    }
  }

  /**
   * Turns a failed send's status code into a MessageStatus; SERVER_BUSY and INTERNAL_SERVER_ERROR
   * both become SERVER_ERROR, and any unlisted code becomes GENERIC_ERROR.
   */
  private MessageStatus getMessageStatus(IotHubStatusCode iotHubStatusCode) {
    switch (iotHubStatusCode) {
      case OK:
        return MessageStatus.SUCCESS;
      case BAD_FORMAT:
        return MessageStatus.BAD_FORMAT;
      case MESSAGE_CANCELLED_ONCLOSE:
        return MessageStatus.MESSAGE_CANCELLED_ONCLOSE;
      case SERVER_BUSY:
      case INTERNAL_SERVER_ERROR:
        return MessageStatus.SERVER_ERROR;
      case UNAUTHORIZED:
        return MessageStatus.UNAUTHORIZED;
      default:
        return MessageStatus.GENERIC_ERROR;
    }
  }

  /**
   * One-shot task that raises _errorAction with itself as sender and empty EventArgs; it runs on
   * the Timer's own thread.
   */
  private final class OnRefreshDetails<T> extends TimerTask {

    @Override
    public void run() {
      IoTHubTransportEx.this._errorAction.raiseEvent(this, new EventArgs());
    }
  }

  /**
   * Handles cloud-to-device messages. Only those whose ObjectType property equals "SystemCommand"
   * are parsed, and a body without "CallingIdentity" is first wrapped in OUTER_JSON_TEMPLATE. The
   * result is deserialized to SendCommandRequestDtoV1 and routed through Receiver with the hub
   * message id, which must be a UUID string.
   */
  private class MessageCallback implements com.microsoft.azure.sdk.iot.device.MessageCallback {
    @Override
    public IotHubMessageResult onCloudToDeviceMessageReceived(final Message message, final Object callbackContext) {

      IoTHubTransportEx.this.logger.LogInfo(
          "Received message with content: " + new String(message.getBytes(), Message.DEFAULT_IOTHUB_MESSAGE_CHARSET));

      final String messageProperty = message.getProperty("ObjectType");

      IoTHubTransportEx.this.logger.LogDebug(
          String.format(Locale.ENGLISH, "Received message with content: messageProperty %s", messageProperty));

      // Objects.equals treats a missing (null) property as no match.
      if (Objects.equals(messageProperty, "SystemCommand")) {
        try {
          final Gson gson = new Gson();
          String iotHubMsg = new String(message.getBytes(), Message.DEFAULT_IOTHUB_MESSAGE_CHARSET);

          // Wrap a bare payload into a full firmware upgrade command
          if (!iotHubMsg.contains("CallingIdentity")) {
            // gson.toJson on a String gives a quoted, escaped JSON string, so a body {"a":1}
            // becomes the value "{\"a\":1}" inside the envelope.
            iotHubMsg = String.format(Locale.ENGLISH, OUTER_JSON_TEMPLATE, gson.toJson(iotHubMsg).toString());
          }

          final SendCommandRequestDtoV1 sendCommandRequestDtoV1 = gson
              .fromJson(iotHubMsg, SendCommandRequestDtoV1.class);
          Receiver.getInstance().processWithMessage("SendCommandRequestDtoV1", sendCommandRequestDtoV1, message.getMessageId());
        } catch (final Exception ex) {
          IoTHubTransportEx.this.logger.LogError("Error in MessageCallback for SystemCommand", ex);
        }
      }

      // Every message is completed, including ignored ones and those whose handling failed.
      return IotHubMessageResult.COMPLETE;
    }
  }

  /**
   * Runs when the hub acknowledges or rejects a send; the callback context is the MessageContext
   * built in createCompressedMessage.
   */
  private class EventCallback implements MessageSentCallback {
    @Override
    public void onMessageSent(final Message message, final IotHubClientException e, final Object callbackContext) {
      final MessageContext callbackHandler = (MessageContext) callbackContext;

      IoTHubTransportEx.this.logger.LogDebug(
          String.format(Locale.ENGLISH, "IoT Hub responded to message : %s with status %s", message.getMessageId(),
              message.getMessageType()));
      // Any message type containing "HeartbeatRequest" triggers the HeartbeatResponseV1 listeners,
      // whether or not the send succeeded.
      if (callbackHandler.getMessageType().contains(HEARTBEAT_REQUEST)) {
        IoTHubTransportEx.this.receiver.processMessage("HeartbeatResponseV1");
      }

      MessageStatus messageStatus;
      // A null exception means success; otherwise getMessageStatus maps the status code.
      if (e != null) {
        messageStatus = IoTHubTransportEx.this.getMessageStatus(e.getStatusCode());
      } else {
        messageStatus = MessageStatus.SUCCESS;
      }

      // The caller's callback receives the status together with the original, unserialized body
      // and its type.
      callbackHandler.getSendMessageCallback().execute(messageStatus, callbackHandler.getMessageData(),
          callbackHandler.getMessageType());
    }
  }
}
