package com.honeywell.tools.ssclient.remoteControl;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.honeywell.tools.ssclient.Logger;

/**
 * Replays the remote viewer's input on the device: remote key codes (mapped by KeyMapper), key
 * board strings, touches at frame coordinates and the RCHeader commands, injected through the
 * input manager of the running ScreenshotService.
 */
class RemoteAssistDeviceInput
{
	private static final String TAG = "RemoteAssistDeviceInput";

	static void HandleKeyBoardEvent(int remoteKey)
	{
		int keyCode = KeyMapper.getKeyCode(remoteKey);
		Logger.i(TAG, "HandleKeyBoardEvent - " + remoteKey + " -> " + keyCode);
		if (keyCode != 0)
			sendKey(keyCode);
	}

	static void HandleKeyBoardString(String text)
	{
		KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
		if (events == null)
		{
			Logger.e(TAG, "HandleKeyBoardString - no key events for the string");
			return;
		}
		for (KeyEvent event : events)
			inject(event);
	}

	/**
	 * x and y are in the sent frame; frames are sent at half size while ScreenProcesser scales.
	 */
	static void HandleMouseEvent(byte state, short x, short y)
	{
		int action;
		if (state == RCHeader.MOUSE_STATE_DOWN)
			action = MotionEvent.ACTION_DOWN;
		else if (state == RCHeader.MOUSE_MOVE)
			action = MotionEvent.ACTION_MOVE;
		else if (state == RCHeader.MOUSE_STATE_UP)
			action = MotionEvent.ACTION_UP;
		else
		{
			Logger.e(TAG, "HandleMouseEvent - unknown state " + state);
			return;
		}
		int scale = ScreenProcesser.getScaling() ? 2 : 1;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * scale, y * scale, 0);
		event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		inject(event);
	}

	static void HandleCommand(short command)
	{
		Logger.i(TAG, "HandleCommand - " + command);
		switch (command)
		{
			case RCHeader.APP_SWITCH_COMMAND: sendKey(KeyEvent.KEYCODE_APP_SWITCH); break;
			case RCHeader.BROWSER_COMMAND: sendKey(KeyEvent.KEYCODE_EXPLORER); break;
			case RCHeader.BACK_COMMAND: sendKey(KeyEvent.KEYCODE_BACK); break;
			case RCHeader.CALL_COMMAND: sendKey(KeyEvent.KEYCODE_CALL); break;
			case RCHeader.CAMERA_COMMAND: sendKey(KeyEvent.KEYCODE_CAMERA); break;
			case RCHeader.CONTACTS_COMMAND: sendKey(KeyEvent.KEYCODE_CONTACTS); break;
			case RCHeader.EMAIL_COMMAND: sendKey(KeyEvent.KEYCODE_ENVELOPE); break;
			case RCHeader.HOME_COMMAND: sendKey(KeyEvent.KEYCODE_HOME); break;
			case RCHeader.MENU_COMMAND: sendKey(KeyEvent.KEYCODE_MENU); break;
			case RCHeader.PAGE_UP_COMMAND: sendKey(KeyEvent.KEYCODE_PAGE_UP); break;
			case RCHeader.PAGE_DOWN_COMMAND: sendKey(KeyEvent.KEYCODE_PAGE_DOWN); break;
			case RCHeader.POWER_COMMAND: sendKey(KeyEvent.KEYCODE_POWER); break;
			case RCHeader.SEARCH_COMMAND: sendKey(KeyEvent.KEYCODE_SEARCH); break;
			case RCHeader.ZOOM_IN_COMMAND: sendKey(KeyEvent.KEYCODE_ZOOM_IN); break;
			case RCHeader.ZOOM_OUT_COMMAND: sendKey(KeyEvent.KEYCODE_ZOOM_OUT); break;
			case RCHeader.UNLOCK_COMMAND: sendKey(KeyEvent.KEYCODE_WAKEUP); break;
			case RCHeader.SERVER_SUSPEND_COMMAND: ScreenProcesser.setSuspendingData(true); break;
			case RCHeader.SERVER_RESUME_COMMAND:
				ScreenProcesser.setSuspendingData(false);
				ScreenProcesser.setFullScreen();
				break;
			case RCHeader.SHUTDOWN_COMMAND: ScreenshotService.shutdown(false); break;
			case RCHeader.REBOOT_COMMAND:
			{
				Context context = ScreenshotService.gmyService;
				if (context != null)
					((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot("Remote viewer");
				break;
			}
			default:
				Logger.e(TAG, "HandleCommand - unknown command " + command);
		}
	}

	private static void sendKey(int keyCode)
	{
		long now = SystemClock.uptimeMillis();
		inject(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		inject(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
	}

	private static void inject(InputEvent event)
	{
		Context context = ScreenshotService.gmyService;
		if (context == null)
		{
			Logger.e(TAG, "inject - remote view is not running");
			return;
		}
		InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
		if (!inputManager.injectInputEvent(event, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC))
			Logger.e(TAG, "inject - refused " + event);
	}
}
