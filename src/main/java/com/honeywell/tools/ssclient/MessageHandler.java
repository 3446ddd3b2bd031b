/*
 * Parses incoming XML messages from the server connection and routes them by the first element
 * inside the DevMsg root. A ConfigDoc named Provisioner is broadcast to a provisioning receiver
 * and its bundle info is stored. KeepAlive is answered, Message goes to SendMessage, and any other
 * element is scanned for Subsystem entries whose Name picks a handler. Each handler returns a
 * reply, usually the input XML with the quoted "Set" or "Get" action rewritten to "SetResp" or
 * "GetResp", and doMsg sends it back to the message's Source. A static provisioning flag is shared
 * by all instances and is set when a provisioning document arrives.
 */
package com.honeywell.tools.ssclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.honeywell.tools.ssclient.remoteControl.IRVConstants;
import com.honeywell.tools.ssclient.remoteControl.RCActivity;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import timber.log.Timber;

public class MessageHandler implements IRVConstants {
	private static final String TAG = "MessageHandler";

	private Context gContext = null;
	private Config mCfg = null;
	/**
	 * Static, so every instance and the static accessors see the same value; this class only ever
	 * sets it to true, in doMsg, while setProvisioning can set either value.
	 */
	private static boolean bProvisioning = false;

	public MessageHandler(Context context) {
		gContext = context;
		mCfg = new Config();
	}

	public static boolean isProvisioning() {
		return bProvisioning;
	}
	public static void setProvisioning(boolean b) {
		bProvisioning = b;
	}

	/**
	 * A convenience method that converts a DOM node to an XML string.
	 *
	 * @param node the node to convert
	 * @return an XML string representing the node, or an empty string on error
	 */
	public static String ElementToString(Node node) {
		// Stays empty when the transform fails, so callers get "" rather than null and can still
		// call string methods on the result.
		String output = "";
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Without the declaration the output is bare element markup, which can be sent as a
			// reply or searched and replaced as plain text by the handlers below.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			DOMSource source = new DOMSource(node);
			StringWriter stringWriter = new StringWriter();
			StreamResult result = new StreamResult(stringWriter);

			transformer.transform(source, result);
			output = stringWriter.toString();
		}
		catch (Exception e) {
			Logger.e(TAG, "SSClient Exception"+e.toString());
		}
		return output;
	}

	public static void StartRemoteControl(String sIp, String sPort) {
		try {
			Logger.i(TAG, "StartRemoteControl");
			// The method is static and has no instance context, so the intent is built from
			// Utils.getContext(); IP and port travel as string extras next to a fixed
			// connection-medium value.
			Intent rcIntent = new Intent(Utils.getContext(), RCActivity.class).putExtra("IpAddr", sIp).putExtra("Port", sPort).putExtra("remoteconnectionmedium", "StagingHub");
			// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
			// not an Activity.
			rcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Logger.i(TAG, "intent class - " + rcIntent.getPackage() + " with extra IPAddr = " + sIp + ", and port = " + sPort);
			SSClientService.startRCActivity(rcIntent);
		}
		catch (Exception ex) {
			Logger.e(TAG, "Exception - "+ex.toString());
		}
	}

	/**
	 * Returns the first element child of node, skipping text and comment children, or null if it
	 * has none; siblings of node itself are never examined. For <A>(whitespace)<B/></A> the
	 * whitespace text node is skipped and B is returned.
	 */
	private Node GetNexElement(Node node) {
		Node nextNode = node.getFirstChild();
		while ( nextNode != null && nextNode.getNodeType() != Node.ELEMENT_NODE ) {
			nextNode = nextNode.getNextSibling();
		}
		return nextNode;
	}

	/**
	 * Searches every SSBundleInfo descendant and appends each Name and Version to the builders
	 * with no separator, so two bundles named "a" and "b" give "ab". In DOM a missing attribute
	 * reads as "", which appends nothing.
	 */
	private void getBundleNameAndVersion(Element docElm, StringBuilder sBunName, StringBuilder sBunVer) {
		try {
			NodeList nl = docElm.getElementsByTagName("SSBundleInfo");
			for (int idx=0; idx<nl.getLength(); idx++) {
				Element bundleNode = (Element) nl.item(idx);
				String sName = bundleNode.getAttribute("Name");
				String sVer = bundleNode.getAttribute("Version");
				if (sName != null)
					sBunName.append(sName);
				if (sVer != null)
					sBunVer.append(sVer);
			}
		}
		catch (Exception ex) {
			Logger.e(TAG, "getBundleNameAndVersion exception - "+ex.toString());
		}
	}

	/**
	 * takes in a String, and converts it to an XML document
	 *
	 * @param sMsg input String message to parse
	 */
	public void doMsg(String sMsg) {
		try {
			// Heartbeat messages are left out of the debug log so periodic KeepAlive traffic does
			// not drown out the other messages.
			if (sMsg.contains("<KeepAlive>") == false) {
				Logger.d(TAG, "doMsg - " + sMsg);
			}

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// reject DOCTYPE declarations so no external entities are resolved
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// A parse error or a null message throws into the outer catch; the error is logged and
			// no reply is sent.
			Document document = builder.parse(new ByteArrayInputStream(sMsg.getBytes(StandardCharsets.UTF_8)));
			Element rootElement = document.getDocumentElement();
			document.getDocumentElement().normalize();

			String sNodeName = rootElement.getNodeName();
			// Only a DevMsg root is handled; any other root is logged and dropped.
			if (!sNodeName.equals("DevMsg")) {
				Logger.w(TAG, "doMsg, bad msg received - "+sMsg);
				return;
			}

			// Source is the address that every reply below is sent to.
			String sSrc = rootElement.getAttribute("Source");
			// The first element child of DevMsg decides the branch; if DevMsg has no element
			// child, cfgElem is null and the next line throws into the outer catch.
			Element cfgElem = (Element)GetNexElement(rootElement);
			sNodeName = cfgElem.getNodeName();

			if (sNodeName.equals("ConfigDoc")) {
				StringBuilder sBundleName = new StringBuilder();
				StringBuilder sBundleVersion = new StringBuilder();
				// The search starts at the root, so SSBundleInfo elements anywhere in the message
				// count, not only those inside ConfigDoc.
				getBundleNameAndVersion(rootElement, sBundleName, sBundleVersion);
				String sXml = ElementToString(cfgElem);
				String name = cfgElem.getAttribute("name");

				// A ConfigDoc with any other name is ignored without a reply; the provisioning
				// flag is set before the document is forwarded.
				if (name.equals("Provisioner")) {
					setProvisioning(true);
					SendProvisioningXML(cfgElem, sXml, sBundleName.toString(), sBundleVersion.toString());
				}
			}
			else if (sNodeName.equals("KeepAlive")) {
				String KeepAliveRsp = "<KeepAlive></KeepAlive>";
				// The reply is a new empty KeepAlive element, not an echo of the received message.
				SSClientService.sendMsg(KeepAliveRsp, sSrc);
			}
			else if (sNodeName.equals("Message")) {
				Timber.d("Received Console Message!");
				// SendMessage receives the whole raw message text along with the application
				// context.
				SendMessage sendMsg = new SendMessage(gContext.getApplicationContext());
				sendMsg.handleSendMessage(sMsg);
			} else {
				// Every Subsystem descendant is handled in document order and may send its own
				// reply. inXml is serialized once from cfgElem, so each handler gets the whole
				// element, and their XPath queries, which start at /DevInfo, match only when that
				// element is DevInfo.
				NodeList nl = cfgElem.getElementsByTagName("Subsystem");
				String inXml = ElementToString(cfgElem);
				for (int i = 0; i < nl.getLength(); i++) {
					Node node = nl.item(i);
					String nameAttr = ((Element)node).getAttribute("Name");
					// The fallback text matches none of the handler names below, so no handler
					// runs for such a subsystem.
					if (nameAttr == null) nameAttr = "No such attribute - Name";

					if (nameAttr.equals("LicenseManager")) {
						String outMsg = handleLicenseMsg(cfgElem, inXml);
						SSClientService.sendMsg(outMsg, sSrc);
						// Only a successful Set yields "SetResp" (a Get reply holds "GetResp"), so
						// a fresh asset message follows only an applied license.
						if (outMsg.contains("SetResp")) {
							// after a Set response is sent, send a new asset msg
							SSClientService.sendMsg(InfoFields.getMessage("Connected"), "SS_ASSET_GROUP");
						}
					}
					else if (nameAttr.equals("FileTransferConfiglet")) {
						String outMsg = handleFileXferConfiglet(cfgElem, inXml);
						SSClientService.sendMsg(outMsg, sSrc);
					}
					else if (nameAttr.equals("AutoDeploy")) {
						String outMsg = handleAutoDeploy(cfgElem, inXml);
						SSClientService.sendMsg(outMsg, sSrc);
					}
					else if (nameAttr.equals("IQueue")) {
						String outMsg = handleIQueue(cfgElem, inXml);
						Logger.i(TAG, "OutMsg = !"+outMsg+"!");
						SSClientService.sendMsg(outMsg, sSrc);
					}

					// Whether or not a handler ran, the subsystem's first element child is checked
					// for standalone commands; a Subsystem with no element child logs an error and
					// the loop continues.
					Node agNode = GetNexElement(node);
					if (agNode == null) {
						Logger.e(TAG, "No Next element, invalid msg");
					}
					else if (agNode.getNodeType() == Node.ELEMENT_NODE) {
						Element agElm = (Element)agNode;
						nameAttr = agNode.getNodeName();
						if (nameAttr.equals("Field")) {
							nameAttr = agElm.getAttribute("Name");
							// The field's text is not read; its presence alone triggers a new
							// asset message.
							if (nameAttr.equals("ForceAssetMsg")) {
								Logger.d(TAG, "ForceAssetMsg - send a new asset msg");
								SSClientService.sendMsg(InfoFields.getMessage("Connected"), "SS_ASSET_GROUP");
							}
						}
						else if (nameAttr.equals("Group")) {
							String grpName = agElm.getAttribute("Name");

							// Expects the group's first element child to be <Field Name="Port">;
							// for a text of 5900 the remote control session is started against the
							// connected server IP with port "5900", kept as a string. The request
							// is then echoed back with Set turned into SetResp.
							if (grpName.equals("StartRemoteControl")) {
								Node nodePort = GetNexElement(agNode);
								Element agPort = (Element)nodePort;
								// A group with no element child gives "", so nothing is started
								// and no reply is sent.
								String sChildName = (nodePort != null) ? nodePort.getNodeName() : "";
								if (sChildName.equals("Field")) {
									String fieldName = agPort.getAttribute("Name");
									if (fieldName.equals("Port")) {
										String port = agPort.getTextContent();
										Logger.d(TAG, "StartRemoteControl");
										StartRemoteControl(SSClientService.getConnectedServerIP(), port);
										String sOutMsg = inXml.replace("\"Set\"", "\"SetResp\"");
										SSClientService.sendMsg(sOutMsg, sSrc);
									}
								}
							}
							else if (grpName.equals("Command")) {
								// The first Field picks the command: Boot, Wipe or ClearAllTasks.
								// None of these sends a reply to Source.
								Node nodeBoot = GetNexElement(agNode);
								Element agBoot = (Element)nodeBoot;
								String sChildName = (nodeBoot != null) ? nodeBoot.getNodeName() : "";
								if (sChildName.equals("Field")) {
									String bootName = agBoot.getAttribute("Name");
									if (bootName.equals("Boot")) {
										String boot = agBoot.getTextContent();
										Logger.i(TAG, "boot value = " + boot);
										Logger.d(TAG, "Rebooting");
										// The field text becomes the reboot subtype, which
										// SendEXMXml narrows to EnterpriseReset, FactoryReset or a
										// plain Reboot.
										SendEXMXml("Reboot", boot);
									}
									else if (bootName.equals("Wipe")) {
										Logger.d(TAG, "Wipe");
										SendEXMXml("FactoryReset", "FactoryReset");
									}
									else if (bootName.equals("ClearAllTasks")) {
										Logger.d(TAG, "ClearAllTasks");
										SendEXMXml("ClearAllTasks", "ClearAllTasks");
									}
								}
							}
							else if (grpName.equals("Identity")) {
								// Stores the ConsoleFolder text as the folder name through a new
								// Config instance; no reply is sent.
								Node nodeFolder = GetNexElement(agNode);
								Element agFolder = (Element)nodeFolder;
								String sChildName = (nodeFolder != null) ? nodeFolder.getNodeName() : "";
								if (sChildName.equals("Field")) {
									String folderName = agFolder.getAttribute("Name");
									if (folderName.equals("ConsoleFolder")) {
										String folder = agFolder.getTextContent();
										Logger.d(TAG, "ConsoleFolder Value = " + folder);
										Config cfg = new Config();
										if (folder == null) folder = "SSDoNotUseThisFolderNameSS";
										cfg.setSSFolderName(folder);
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			// An exception anywhere stops processing of any Subsystem entries not yet handled.
			Logger.e(TAG, "SSClient Exception"+ex.toString());
		}
		Logger.i(TAG, "doMsg exiting");
	}

	/**
	 * sends the provisioning message, which changes permission state
	 * @param provisionXml - string representation of the framework message to send
	 */
	private void sendProvisioningMsg(String provisionXml) {

		// turn setupmode on
		new SetupMode().enable(gContext.getApplicationContext());

		// Send the message
		Intent intent = new Intent("com.honeywell.tools.provisioner.intent.action.IMPORT");
		Logger.d(TAG, "SendProvisioningMsg xml = !" + provisionXml + "!");
		intent.putExtra("com.honeywell.tools.provisioner.EXTRA_XML", provisionXml);
		// Delivery goes through sendExplicitBroadcast so the intent still reaches receivers on
		// Android 8.0 and later.
		sendExplicitBroadcast(intent);
	}

	/*
	 * Send an intent broadcast message that is explicit. When targeting
	 * Android 8.0 and above, intents that are broadcasted implicitly wont be received by
	 * the receiver. So one needs to specify the target package and class name in the intent.
	 * Thus, query the system for receivers that match the intent.
	 */
	private void sendExplicitBroadcast(Intent intent) {
		// If no receiver matches, nothing is sent on this branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			PackageManager pm = gContext.getPackageManager();
			List<ResolveInfo> matches = pm.queryBroadcastReceivers(intent, 0);
			if (matches != null && (matches.size() >= 1)) {
				for (ResolveInfo resInfo : matches) {
					// Only receivers belonging to system apps or updated system apps get the
					// intent; a receiver in an ordinary installed app is skipped even if it
					// declares the same action.
					if ((resInfo.activityInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0)
						continue;
					// A copy is made for each receiver so that setting its component does not
					// change the intent used for the next match.
					Intent rcvrIntent = new Intent(intent);
					ComponentName cName = new ComponentName(resInfo.activityInfo.applicationInfo.packageName, resInfo.activityInfo.name);
					rcvrIntent.setComponent(cName);
					gContext.sendBroadcast(rcvrIntent);
				}
			}
		}
		else {
			// Before Android 8.0 the implicit broadcast reaches every matching receiver, with no
			// system-app filter.
			gContext.sendBroadcast(intent);
		}
	}

	/**
	 * sends the provisioning XML to the provisioning agent
	 * and stores values in xml
	 * @param elem - parsed XML string
	 * @param xml - raw string with xml
	 */
	private void SendProvisioningXML(Element elem, String xml, String sBundleName, String sBundleVer) {
		Logger.d(TAG, "SendProvisioningXML");
		try {
			sendProvisioningMsg(xml);
			BundleName bunName = new BundleName(sBundleName, sBundleVer);
			// The bundle name and version are stored only after the broadcast call returns; if it
			// throws, storing is skipped and the error is logged.
			bunName.store();
		}
		catch( Exception ex ) {
			Logger.e(TAG, "SendProvisioningXML - "+ex.toString());
		}
	}

	/**
	 * sends the provisioning XML to the provisioning agent to enable reboot,
	 * factory reset, or clear task
	 * @param type - String containing type of EXM xml to send: Reboot,
	 * FactoryReset or ClearAllTasks
	 * @param subType -- additional information for the exm xml
	 * for a type: 'Reboot' this may be EnterpriseReset or FactoryReset, anything else means a plain reboot
	 */
	private void SendEXMXml(String type, String subType) {
		// Any type other than Reboot, FactoryReset or ClearAllTasks does nothing.
		if (type.equals("Reboot") ) {
			// Only EnterpriseReset and FactoryReset pass through; any other value, such as "" or
			// "Soft", becomes "Reboot".
			subType = (subType.equals("EnterpriseReset") || subType.equals("FactoryReset")) ? subType : "Reboot";
			String msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			msg += "<ConfigDoc name=\"Provisioner\">";
			msg += "<Section name=\"CommandTask\">";
			// The ClearAllTasks action is listed before the reboot action within the same
			// CommandTask section.
			msg += "<Key name=\"Action\">ClearAllTasks</Key>";
			msg += "<Key name=\"Action\">"+subType+"</Key>";
			msg += "</Section>";
			msg += "</ConfigDoc>";

			// stop pulling messages from the Agent
			ServerConnector.stop();
			//Send Reboot (no need to wait)
			sendProvisioningMsg(msg);
			// The connection is stopped only after the broadcast has been sent, since the device
			// is about to restart or reset.
			SSClientService.stopConnection();
		}
		else if (type.equals("FactoryReset") ) {
			String msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			msg += "<ConfigDoc name=\"Provisioner\">";
			msg += "<Section name=\"CommandTask\">";
			msg += "<Key name=\"Action\">ClearAllTasks</Key>";
			msg += "<Key name=\"Action\">"+type+"</Key>";
			msg += "</Section>";
			msg += "</ConfigDoc>";


			// stop pulling messages from the Agent
			ServerConnector.stop();
			//Send Factory reset (no need to wait)
			sendProvisioningMsg(msg);
			// As with Reboot, message pulling stops first and the connection is closed after the
			// broadcast.
			SSClientService.stopConnection();
		}
		else if (type.equals("ClearAllTasks") ) {
			// Unlike the other two commands, this one leaves the server connection running.
			String msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			msg += "<ConfigDoc name=\"Provisioner\">";
			msg += "<Section name=\"CommandTask\">";
			msg += "<Key name=\"Action\">"+type+"</Key>";
			msg += "</Section>";
			msg += "</ConfigDoc>";

			//Send Clear All Tasks (no need to wait)
			sendProvisioningMsg(msg);
		}
	}

	/**
	 * Builds an event record for the SS_EVENT_DB subsystem and sends it to that destination; msgID
	 * fills the system field, and severity, lineNum and systemRc are fixed values.
	 */
	private void SendDeviceEvent(String sUniqueID, int msgID, int msgNum, String sExtraMsg) {
		Logger.i(TAG, "SendDeviceEvent - "+sUniqueID+", "+msgID+", "+msgNum);

		String msg = "<Subsystem Name=\"SS_EVENT_DB\">";
		msg += "<Group Name=\"errorLogMsg\">";
		// The timestamp is local time in year/month/day order down to milliseconds, formatted with
		// the English locale so the digits and layout do not depend on the device locale.
		String timeStamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.ENGLISH).format(Calendar.getInstance().getTime());
		msg += "<Field Name=\"timestampString\">"+timeStamp+"</Field>";
		msg += "<Field Name=\"system\">"+msgID+"</Field>";
		msg += "<Field Name=\"subsystem\">SS_UPGD_SRVR</Field>";
		msg += "<Field Name=\"uniqueId\">"+sUniqueID+"</Field>";
		msg += "<Field Name=\"msgNum\">"+msgNum+"</Field>";
		msg += "<Field Name=\"fcnName\">SendDeviceEvent</Field>";
		msg += "<Field Name=\"severity\">3</Field>";
		msg += "<Field Name=\"lineNum\">2</Field>";
		msg += "<Field Name=\"optArgArrayElement\">"+sExtraMsg+"</Field>";
		msg += "<Field Name=\"systemRc\">0</Field>";
		msg += "</Group>";
		msg += "</Subsystem>";

		SSClientService.sendMsg(msg, "SS_EVENT_DB");
	}

	/**
	 * Returns a reply only for Set; Get or any other action returns "", which doMsg still sends.
	 */
	private String handleFileXferConfiglet(Element cfgElem, String inXml) {
		String sOutMsg = "";
		Logger.i(TAG, "handleFileXferConfiglet");
		cfgElem.getAttribute("MessageID");
		String action = cfgElem.getAttribute("Action");
		XPathFactory xpf = XPathFactory.newInstance();
		XPath xPath = xpf.newXPath();
		// An InputSource is consumed by one evaluation, so the second query below builds a new one
		// from inXml.
		InputSource is = new InputSource(new StringReader(inXml));

		try {
			if (action.equals("Get")) {
				Logger.i(TAG, "handleFileXferConfiglet Get");
			}
			else if (action.equals("Set")) {
				Logger.i(TAG, "handleFileXferConfiglet Set");
				String expression = "/DevInfo/Subsystem/Field[@Name=\"Provisioning\"]";
				Node node = (Node) xPath.evaluate(expression, is, XPathConstants.NODE);
				if (node != null) {
					Element provisionField = (Element) node;
					String valStr = provisionField.getTextContent();
					Logger.i(TAG, "handleFileXferConfiglet send device Provisioning event");
					String uniqueId = InfoFields.getUniqueId();
					// "true" in any letter case reports provisioning started; any other text,
					// including empty, reports it complete, each with its own status code and
					// event number.
					if (valStr.equalsIgnoreCase("true")) {
						SSClientService.SendStatusAssetMsg("4", "Provisioning Started");
						SendDeviceEvent(uniqueId, 20, 205183, "");
					}
					else {
						SSClientService.SendStatusAssetMsg("3", "Provisioning Complete");
						// send provisioning complete - asset 3, event msg 20 205184
						SendDeviceEvent(uniqueId, 20, 205184, "");
					}
				}

				// Each BundleName field in the ClearSSBundles group removes that stored bundle;
				// non-element nodes are skipped.
				expression = "/DevInfo/Subsystem/Group[@Name=\"ClearSSBundles\"]/Field[@Name=\"BundleName\"]";
				NodeList bundleList = (NodeList) xPath.evaluate(expression, new InputSource(new StringReader(inXml)), XPathConstants.NODESET);
				if (bundleList != null) {
					Logger.i(TAG, "handleFileXferConfiglet - clear bundle count = "+bundleList.getLength());
					for (int cIdx = 0; cIdx < bundleList.getLength(); cIdx++) {
						Node bNode = bundleList.item(cIdx);
						if (bNode.getNodeType() == Node.ELEMENT_NODE) {
							String sClearBundle = ((Element) bNode).getTextContent();
							Logger.i(TAG, "handleFileXferConfiglet clear bundle name - "+sClearBundle);
							BundleName.clear(sClearBundle);
						}
					}
				}

				// The reply is sent even when neither the Provisioning field nor any bundle list
				// was present.
				sOutMsg = inXml.replace("\"Set\"", "\"SetResp\"");
			}
		}
		catch (Exception ex) {
			Logger.e(TAG, "handleFileXferConfiglet exception: "+ex.toString());
		}

		return sOutMsg;
	}

	// handle message like:
	// <DevInfo Action="Set" MessageID="1"><Subsystem Name="AutoDeploy"><Group Name="Connect">
	// <Field Name="Settings Installed">Yes/No</Field>
	// </Group></Subsystem></DevInfo>
	private String handleAutoDeploy(Element cfgElem, String inXml) {
		String sOutMsg = "";
		Logger.i(TAG, "handleAutoDeploy");
		cfgElem.getAttribute("MessageID");
		String action = cfgElem.getAttribute("Action");
		XPathFactory xpf = XPathFactory.newInstance();
		XPath xPath = xpf.newXPath();
		InputSource is = new InputSource(new StringReader(inXml));

		try {
			if (action.equals("Get")) {
				Logger.i(TAG, "handleAutoDeploy Get");
			}
			else if (action.equals("Set")) {
				Logger.i(TAG, "handleAutoDeploy Set");
				// The field may sit in any Group under the Subsystem; only the first match is
				// used.
				String expression = "/DevInfo/Subsystem/Group/Field[@Name=\"Settings Installed\"]";
				Node node = (Node) xPath.evaluate(expression, is, XPathConstants.NODE);
				if (node != null) {
					Element autoDeployField = (Element) node;
					String myValue = autoDeployField.getTextContent();
					// The text is stored as given, for example "Yes", in a static field shared
					// through InfoFields.
					InfoFields.sAutoDeploy = myValue;
				}

				Logger.i(TAG, "handleAutoDeploy, replace Set with SetResp");
				// SetResp is returned whether or not the field was found.
				sOutMsg = inXml.replace("\"Set\"", "\"SetResp\"");
			}
		}
		catch (Exception ex) {
			Logger.e(TAG, "handleAutoDeploy exception: "+ex.toString());
		}

		return sOutMsg;
	}

	// handle an IQueue message: a Get is answered with the associated server ip,
	// port and connected server ip, a Set stores the "Associated Server IP" field
	private String handleIQueue(Element cfgElem, String inXml) {
		String sOutMsg = "";
		Logger.i(TAG, "handleIQueue");
		cfgElem.getAttribute("MessageID");
		String action = cfgElem.getAttribute("Action");
		XPathFactory xpf = XPathFactory.newInstance();
		XPath xPath = xpf.newXPath();
		InputSource is = new InputSource(new StringReader(inXml));

		try {
			// A new Config is created on each call; reads and writes go through it rather than
			// through mCfg.
			Config pCfg = new Config();
			if (action.equals("Get")) {
				Logger.i(TAG, "handleIQueue Get");
				String sServerIP = SSClientService.getConnectedServerIP();
				String sUpgServerIP = pCfg.getServerIp();
				int servPort = pCfg.getServerPort();

				Logger.i(TAG, "handleIQueue, replace Get with GetResp");
				// The Get reply is filled in by text replacement, so only fields written exactly
				// as self-closing, such as <Field Name="Port"/>, receive values; that one becomes
				// <Field Name="Port">N</Field> with N the configured port.
				sOutMsg = inXml.replace("\"Get\"", "\"GetResp\"");
				sOutMsg = sOutMsg.replace("Associated Server IP\"/>", "Associated Server IP\">" + sUpgServerIP + "</Field>");
				// This pattern matches any self-closing field whose Name ends in Port.
				sOutMsg = sOutMsg.replace("Port\"/>", "Port\">" + servPort + "</Field>");
				sOutMsg = sOutMsg.replace("\"Server IP\"/>", "\"Server IP\">" + sServerIP + "</Field>");
			}
			else if (action.equals("Set")) {
				Logger.i(TAG, "handleIQueue Set");
				String expression = "/DevInfo/Subsystem/Field[@Name=\"Associated Server IP\"]";
				Node node = (Node) xPath.evaluate(expression, is, XPathConstants.NODE);
				if (node != null) {
					Element serverIpField = (Element) node;
					String strServIPNode = serverIpField.getTextContent();

					// A null or empty IP clears both the server IP and the certificate name; a
					// non-empty IP replaces only the IP and leaves the certificate name as it was.
					if (strServIPNode == null) {
						pCfg.setServerIp("");
						pCfg.setServerCertName("");
					}
					else if (strServIPNode.length() == 0) { // remove server ip and cert name
						pCfg.setServerIp("");
						pCfg.setServerCertName("");
					} else pCfg.setServerIp(strServIPNode);
				}

				Logger.i(TAG, "handleIQueue, replace Set with SetResp");
				sOutMsg = inXml.replace("\"Set\"", "\"SetResp\"");
			}
		}
		catch (Exception ex) {
			Logger.e(TAG, "handleAutoDeploy exception: "+ex.toString());
		}

		return sOutMsg;
	}

	//-----------------------------
	// handleLicenseMsg
	//-----------------------------
	private String handleLicenseMsg(Element cfgElem, String inXml) {
		String sOutMsg = "";
		Logger.i(TAG, "handleLicenseMsg !"+cfgElem.getNodeName()+"!");
		String messageID = cfgElem.getAttribute("MessageID");
		String action = cfgElem.getAttribute("Action");
		Logger.i(TAG, "handleLicenseMsg - !"+inXml+"!");

		// <DevInfo Action="Get" MessageID="1" TargetApp="*" />
		//<DevInfo Schema="1" Source="MVPStagingHub" Destination="SSClient" MessageID="1">
		//<Subsystem Name="LicenseManager">
		//<Group Name="About">
		//</Group>
		//</Subsystem>
		//</DevInfo>

		//<DevInfo Schema="1" Source="SSClient" Destination="MVPStagingHub" MessageID="1" Action="GetResp">
		// <Subsystem Name="LicenseManager">
		// <Group Name="About">
		// <Field Name="ModuleVersion">4.1.2.1</Field>
		// </Group>
		// </Subsystem>
		// </DevInfo>
		if (action.equals("Get")) {
			// The Get reply is built from scratch with a fixed module version and echoes only the
			// request's MessageID.
			sOutMsg = "<DevInfo Action=\"GetResp\" MessageID=\""+messageID+"\">";
			sOutMsg += "<Subsystem Name=\"LicenseManager\">";
			sOutMsg += "<Group Name=\"About\">";
			sOutMsg += "<Field Name=\"ModuleVersion\">4.1.2.1</Field>";
			sOutMsg += "</Group>";
			sOutMsg += "</Subsystem>";
			sOutMsg += "</DevInfo>";
		}
		else if (action.equals("Set")) {
			Logger.i(TAG, "handleLicenseMsg Set");
			// Two specific models use the top-level storage path instead of this default.
			File lceFile = new File("/sdcard/honeywell/license/licenseFromAgent.xml");
			String myModel = InfoFields.getModel();
			// CT50 & CN80 are different than other Honeywell devices
			if ((myModel.equals("CT50")) || (myModel.equals("CN80")))
				lceFile = new File("/sdcard/licenseFromAgent.xml");
			// The license is written only when the file does not already exist; otherwise nothing
			// is written and the reply stays "", so doMsg sends no asset message.
			if (lceFile.exists() == false) { // file does not exist, need to create it
				try {
					lceFile.createNewFile();
					lceFile.setWritable(true);
				} catch (IOException ioe) {
					Logger.e(TAG, "exception creating license file, "+lceFile.toString());
					Logger.e(TAG, "SSClient Exception"+ioe.toString());
					// A failed create returns "" at once, so no SetResp is produced.
					return "";
				}

				BufferedWriter out = null;
				try {
					out = new BufferedWriter(new FileWriter(lceFile, true));
					// Two model identifiers in the license text are rewritten to a single one
					// before the text is written.
					String licXml = inXml.replace("CK75", "CX75");
					licXml = licXml.replace("CN75", "CX75");
					out.append(licXml);
					out.newLine(); // add a new line at the end of the license
				} catch (IOException e) {
					Logger.e(TAG, "exception replacing model for phoenix");
					Logger.e(TAG, "SSClient Exception"+e.toString());
					return "";
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException ex) {
							Timber.e(ex,"Error closing output streams");
						}
					}
				}

				Logger.i(TAG, "setting Set response");
				// SetResp is produced only after the license is written, and it is what makes
				// doMsg follow up with an asset message.
				sOutMsg = inXml.replace("\"Set\"", "\"SetResp\"");
			}
		}

		Logger.i(TAG, "handleLicenseMsg returning !"+sOutMsg+"!");
		return sOutMsg;
	}
}
