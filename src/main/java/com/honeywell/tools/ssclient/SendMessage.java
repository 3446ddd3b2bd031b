/*
 * Handles XML push messages: parses the payload, shows any Base64-encoded text in a system alert
 * dialog and, when a Beep element names beep.wav, copies that asset to the Downloads folder and
 * plays it once. Parsing rejects DOCTYPE declarations. checkForText and checkForAudio walk the DOM
 * through first child elements starting at the root, so the expected nesting is fixed. The dialog
 * is posted to the main looper, and the copied audio file is deleted when playback completes.
 */
package com.honeywell.tools.ssclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import timber.log.Timber;

class SendMessage {

	private static final String TAG = "SSSendMessage";
	private static final boolean DBG = false;

	private Context mContext;

	/**
	 * Seconds the screen wake lock is held when a message arrives while the screen is off.
	 */
	private static final int INTERVAL = 3;

	private static final String AUDIO_FILE_NAME = "beep.wav";

	/**
	 * Computed once when the class loads.
	 */
	private static final String mFilesFolderPath = new File(
			Environment.getExternalStorageDirectory(),
			Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
	private static final String audioFilePath = mFilesFolderPath + "/"
			+ AUDIO_FILE_NAME;



	SendMessage(Context context){

		mContext = context;
	}

	/**
	 * Dialogs must be built and shown on a Looper thread, so the work is posted to the main thread
	 * whatever thread handleSendMessage runs on.
	 */
	private void showAlertDialog(final String message) {

		try {
			Handler mainHandler = new Handler(mContext.getMainLooper());
			//Process Text if text content comes in Push message
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
					if(!pm.isInteractive()) {
						// wake the screen briefly so the message is seen
						PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "sendMsg:notificationLock");
						lock.acquire(TimeUnit.SECONDS.toMillis(INTERVAL));
					}
					AlertDialog alertDialog = new AlertDialog.Builder(mContext
							, R.style.AlertDialogCustom)
							.setTitle(R.string.sh_dialog_title)
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).create();
					// A system alert window type lets the dialog show without an Activity window
					// token.
					alertDialog.getWindow()
							.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					alertDialog.show();
				}
			};
			mainHandler.post(myRunnable);
		}
		catch(IllegalStateException e){
			Timber.e("Exception -%s ",e.getMessage());
		}
	}

	/**
	 * Text and audio are handled independently, so a message may carry either, both or neither;
	 * parse errors are logged and nothing is shown or played.
	 */
	public void handleSendMessage(final String data) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// reject DOCTYPE declarations so no external entities are resolved
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
			//parse using builder to get DOM representation of the XML file
			Document doc = db.parse(is);

			String strDisplayText = checkForText(doc);

			if (!TextUtils.isEmpty(strDisplayText)) {
				showAlertDialog(strDisplayText);
			}

			String strBeepAudio = checkForAudio(doc);

			if (!TextUtils.isEmpty(strBeepAudio)){
				// Only the bundled beep.wav is ever played: Audio="sounds/beep.wav" passes this
				// check, while Audio="alarm.wav" is ignored.
				if (strBeepAudio.contains(AUDIO_FILE_NAME)) {
					if (copyAudioFile()) {
						final MediaPlayer mp = new MediaPlayer();

						// STREAM_RING plays at the ringer volume.
						mp.setAudioStreamType(AudioManager.STREAM_RING);
						mp.setDataSource(audioFilePath);
						mp.setLooping(false);
						// The listener releases the player and deletes the copied file once
						// playback ends.
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp1) {
								mp.release();
								File audioFile = new File(audioFilePath);
								if (audioFile.exists()) {
									audioFile.delete();
								}
							}
						});
						// prepare is synchronous and blocks until the local file is ready to play.
						mp.prepare();
						mp.start();
					}
				}
			}
		} catch (IOException | SAXException | ParserConfigurationException e) {
			Timber.e("Exception - %s", e.getMessage());
		}
	}

	/**
	 * Skips text, comment and other non-element nodes such as whitespace between tags, and returns
	 * the first element child or null when there is none.
	 */
	private static Element firstChildElement(Node parent) {
		Node child = parent.getFirstChild();
		while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
			child = child.getNextSibling();
		}
		return (Element) child;
	}

	/**
	 * Returns an empty string when the path does not match. Example: for
	 * <Notify><Channel><TextData><Data>SGVsbG8=</Data></TextData></Channel></Notify> the third
	 * element's name contains "Data", so the text of its first child decodes to "Hello".
	 */
	private String checkForText(Document doc){

		String strText = "";

		try {
			Element docElement = firstChildElement(doc);
			Element channelElement = firstChildElement(docElement);
			Element notificationElement = firstChildElement(channelElement);
			if (notificationElement.getNodeName().contains("Data")) {
				Element dataElement = firstChildElement(notificationElement);
				dataElement.getAttribute("Encoding");

				byte[] bytesEncoded = Base64.decode(dataElement.getTextContent(), Base64.DEFAULT);

				// The decoded bytes are read as UTF-8, so the sender must encode the text as UTF-8
				// before Base64.
				strText = new String(bytesEncoded, "UTF-8");

			}
		}catch (DOMException | UnsupportedEncodingException e) {
			Timber.e("Exception - %s", e.getMessage());
		}

		return strText;
	}

	/**
	 * Returns the Audio attribute of the chosen Beep element, which is an empty string when the
	 * attribute is absent, or null when no Beep is found; if the root's first child itself has a
	 * name containing Beep and no descendant does, that element is used.
	 */
	private String checkForAudio(Document doc){

		String strAudio = null;
		try {

			Element docElement = firstChildElement(doc);
			Element notifElement = firstChildElement(docElement);
			Element subNotifElement = notifElement;


			NodeList nodeList = notifElement.getElementsByTagName("Beep");

			// getElementsByTagName searches all descendants, and each match overwrites
			// subNotifElement, so with several Beep elements the last one in document order wins.
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node beepNode = nodeList.item(j);
				if (beepNode.getNodeName().contains("Beep"))
					subNotifElement = (Element) nodeList.item(j);
			}
			if (subNotifElement.getNodeName().contains("Beep")) {

				subNotifElement.getAttribute("Duration");

				strAudio = subNotifElement.getAttribute("Audio");

			}
		} catch (DOMException e){
			Timber.e("Exception - %s", e.getMessage());
		}
			return strAudio;
	}

	/**
	 * Copies the bundled asset to audioFilePath, overwriting any earlier copy; returns false only
	 * if opening or copying throws IOException, and playback is then skipped.
	 */
	private boolean copyAudioFile(){
		File outFile = new File(audioFilePath);
		InputStream myInput = null;
		OutputStream myOutput = null;

		try{
			myInput = mContext.getAssets().open(AUDIO_FILE_NAME);
			myOutput = new FileOutputStream(outFile);

			FileHelpers.copyFile(myInput, myOutput);
		}
		catch(IOException ex){
			Timber.e("Exception - %s", ex.toString());
			return false;
		} finally {
			// A failure while closing is only logged and leaves the result true.
			try {
				if (myInput != null){
					myInput.close();
				}
				if (myOutput != null) {
					myOutput.close();
				}
			} catch (IOException e) {
				Timber.e(e,"Error closing output streams");
			}
		}

		return  true;
	}
}
