package com.honeywell.tools.ssclient.remoteControl;

import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds the fixed headers sent before an image or an info payload; all multi-byte fields are
 * big-endian.
 */
public class RCHeader
{
	private byte	version;
	private byte	type;

	public int	imageLength;
	public short	imageHeight;
	public short	imageWidth;
	public short	imageOrientation;
	public short	infoLength	= 0;
	public static final short PAGE_UP_COMMAND		= 10;
	public static final short PAGE_DOWN_COMMAND		= 11;
	public static final short APP_SWITCH_COMMAND	= 1;
	public static final short BROWSER_COMMAND		= 2;
	public static final short REBOOT_COMMAND		= 20;
	public static final short BACK_COMMAND			= 3;
	public static final short CALL_COMMAND			= 4;
	public static final short CAMERA_COMMAND		= 5;
	public static final short CONTACTS_COMMAND		= 6;
	public static final short EMAIL_COMMAND			= 7;
	public static final short HOME_COMMAND			= 8;
	public static final short MENU_COMMAND			= 9;
	public static final short POWER_COMMAND			= 12;
	public static final short SEARCH_COMMAND		= 13;
	public static final short ZOOM_IN_COMMAND		= 14;
	public static final short ZOOM_OUT_COMMAND		= 15;
	public static final short SHUTDOWN_COMMAND		= 16;
	public static final short SERVER_SUSPEND_COMMAND	= 17;
	public static final short SERVER_RESUME_COMMAND	= 18;
	public static final short UNLOCK_COMMAND		= 19;
	
	public static final short IMAGE_DIMENSIONS	= 2;
	public static final short IMAGE_ORIENTATION	= 4;

	public static final byte INFO_TYPE = 5;
	public static final byte COMMAND_TYPE = 4;
	public static final byte KEYBOARD_INPUT = 3;
	public static final byte KEYBOARD_STRING_INPUT = 6;
	public static final byte MOUSE_COORDS = 2;
	public static final byte MOUSE_MOVE = 2;
	public static final byte MOUSE_STATE_DOWN = 1;
	public static final byte MOUSE_STATE_UP = 3;
	
	private boolean	bFullScreen	= true;

	private static final byte IMAGE_TYPE = 0x01;
	public static final byte FULL_SCREEN	= 0x01;
	public static final byte PARTIAL_SCREEN	= 0x00;

	public static final short PARTIAL_IMAGE	= 0x01;

	RCHeader(byte type)
	{
		Init(type);
	}

	RCHeader( )
	{
		Init(IMAGE_TYPE);
	}

	public static String getModel()
	{
		String getModel = "";
        try
        {
        	getModel = Build.MODEL;
        	// A model shorter than four characters makes substring throw, and the full model
        	// string is returned unchanged.
        	getModel = getModel.substring(0 ,4);
        }
        catch ( Exception e )
        {
        }

        return getModel;
	}

	void setImageWidth(int w)
	{
		// Only the low 16 bits are sent, so widths up to 65535 survive on the wire even though the
		// short turns negative above 32767.
		imageWidth = (short) w;
	}

	void setImageHeight(int h)
	{
		imageHeight = (short) h;
	}

	private void Init(byte bType)
	{
		version = 1;
		type = bType;
		imageLength = 0;
		imageWidth = 0;
		imageHeight = 0;
		imageOrientation = 0;
		bFullScreen = true;
	}

	/**
	 * Only types 0, 1 and INFO_TYPE have a layout, 11 and 4 bytes. Any other type gives 0, and
	 * getBytes cannot fill a zero-length packet.
	 */
	public int length()
	{
		int len = 0;

		if ((type == IMAGE_TYPE) || (type == 0))
		{
			// one each of: version, type, bFullScreen, 4 x imageLength, 2 x imageHeight, 2 x
			// imageWidth
			len = (1 + 1 + 1 + 4 + 2 + 2);
		}
		if (type == INFO_TYPE)
			len = 1 + 3; // version, type, infoLength
		return len;
	}

	/**
	 * Image layout: version, 1, four-byte imageLength, type, then width and height in two bytes
	 * each; bFullScreen is not written. Info layout: version, 5, two-byte infoLength. Example:
	 * length 1000 and 720 by 1280 put 03 E8 at bytes 4-5, 02 D0 at 7-8 and 05 00 at 9-10.
	 */
	public byte[] getBytes()
	{
		int len = length();
		byte[] bpacket = new byte[len];

		bpacket[0] = version;
		bpacket[1] = 1;
		
		if ((type == IMAGE_TYPE) || (type == 0))
		{
			byte[] bilength = my_int_to_bb_be(imageLength);
			bpacket[2] = bilength[0];
			bpacket[3] = bilength[1];
			bpacket[4] = bilength[2];
			bpacket[5] = bilength[3];

			bpacket[6] = type;

			byte[] biheight = my_int_to_bb_be(imageHeight);
			byte[] biwidth = my_int_to_bb_be(imageWidth);

			bpacket[7] = biwidth[2];
			bpacket[8] = biwidth[3];
			bpacket[9] = biheight[2];
			bpacket[10]= biheight[3];

		}
		if (type == INFO_TYPE)
		{
			byte[] biInfoLength = my_short_to_bb_be(infoLength);
			bpacket[1] = INFO_TYPE;
			bpacket[2] = biInfoLength[0];
			bpacket[3] = biInfoLength[1];

		}

		return bpacket;
	}

	private byte[] my_int_to_bb_le(int myInteger)
	{
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(myInteger).array();
	}

	private int my_bb_to_int_le(byte[] byteBarray)
	{
		return ByteBuffer.wrap(byteBarray).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}
	
	private byte[] my_int_to_bb_be(int myInteger)
	{
		return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(myInteger).array();
	}

	private int my_bb_to_int_be(byte[] byteBarray)
	{
		return ByteBuffer.wrap(byteBarray).order(ByteOrder.BIG_ENDIAN).getInt();
	}
	
	private byte[] my_short_to_bb_be(short myShort)
	{
		return ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort(myShort).array();
	}
}
