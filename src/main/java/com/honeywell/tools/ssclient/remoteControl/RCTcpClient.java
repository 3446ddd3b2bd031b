package com.honeywell.tools.ssclient.remoteControl;

import com.honeywell.tools.ssclient.InfoFields;
import com.honeywell.tools.ssclient.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;

public class RCTcpClient  extends SSLTcpClient
{
	private final String TAG	= "RCTcpClient";

	public RCTcpClient(String ipAddr, String port, MessageCallback listener)
	{
		super(ipAddr, port, listener);
	}

	/**
	 * Reads exactly length bytes, looping because read may return fewer. The 8 KB chunk cap keeps
	 * a large declared length from being allocated all at once; a stream that ends early throws
	 * EOFException.
	 */
	private static byte[] readBytes(DataInputStream input, int length) throws IOException
	{
		// Rejecting 0 also keeps the last-byte check in run within bounds.
		if (length <= 0)
			throw new IOException("Invalid key board string length - " + length);
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0)
		{
			int n = input.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0)
				throw new EOFException();
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}

	public void run()
	{
		mRun = true;
		try  
		{
			while (mRun)
			{
				Logger.d(TAG, "SSLTCPClient.run - mRun = "+mRun);
				// On failure, retry every five seconds until mRun is cleared.
				if(!connect())
				{
					Thread.sleep(5000);
					continue;
				}
				
				try  
				{
					out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
					in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
					
					Logger.d(TAG, "In/Out created");
					listener.callbackMessageConnectedReceiver();   
	
					while (mRun)
					{
						// A read timeout only restarts this loop; the connection stays open.
						try  
						{
							Logger.i(TAG, "read client data");
							// Each packet starts with 0x01 and then a type byte; any other first
							// byte drops both bytes silently, and the next two are read as a new
							// header.
							byte version = in.readByte();
							byte packetType = in.readByte();
							if (version == 0x01)
							{
								Logger.i(TAG, "Packet type = " + packetType);
								if (packetType == RCHeader.KEYBOARD_INPUT) // key code
								{
									// keyCodeBytes is the key code width in bytes: 1, 2 or 4. Any other
									// width is only logged.
									byte keyCodeBytes = in.readByte();
									Logger.i(TAG, "keystroke, bytes = " + keyCodeBytes);
									if (keyCodeBytes == 0x01)
										RemoteAssistDeviceInput.HandleKeyBoardEvent(in.readByte());
									else if (keyCodeBytes == 0x02)
										RemoteAssistDeviceInput.HandleKeyBoardEvent(in.readShort());
									else if (keyCodeBytes == 0x04)
									{
										RemoteAssistDeviceInput.HandleKeyBoardEvent(in.readInt());
									}
									else
									{
										Logger.e(TAG, "Illegal keycodeBytes - " + keyCodeBytes);
									}
								}
								else if (packetType == RCHeader.KEYBOARD_STRING_INPUT)
								{
									// The length is a big-endian int and must be positive.
									int multiCharLength = in.readInt();
									Logger.i(TAG, "key board string input , length = " + multiCharLength);
									byte[] multiChar = readBytes(in, multiCharLength);
									int res = multiChar.length;
									boolean bRemoveLast = false;
									Logger.d(TAG, "key board string read len = " + res + ", last byte = " + multiChar[multiCharLength - 1]);
									// A trailing newline is cut from the string and sent 500 ms
									// later as a separate key event. Example: "abc\n" with length
									// 4 sends "abc", then byte 0x0A.
									if (multiChar[multiCharLength - 1] == 0x0A)
									{
										bRemoveLast = true;
										multiCharLength--;
									}
									Logger.i(TAG, "key board string read it - " + bRemoveLast);
									
									String keyboardString = new String(multiChar);
									if (bRemoveLast)
									{
										keyboardString = keyboardString.substring(0,multiCharLength);
									}
									Logger.d(TAG, "sending key string len = - " + keyboardString.length() + ", !" + keyboardString + "!");
									RemoteAssistDeviceInput.HandleKeyBoardString(keyboardString);
									if (bRemoveLast)
									{
										Thread.sleep(500);
										RemoteAssistDeviceInput.HandleKeyBoardEvent(multiChar[multiCharLength]);
									}
								}
								else if (packetType == RCHeader.MOUSE_COORDS) // mouse coordinates
								{
									byte state = in.readByte();
									// x and y are signed big-endian shorts.
									short x = in.readShort();
									short y = in.readShort();
									Logger.i(TAG, "mouse event -  state = " + state + ", x=" + x + ", y=" + y);
									
									RemoteAssistDeviceInput.HandleMouseEvent(state, x, y);
								}
								else if (packetType == RCHeader.COMMAND_TYPE) // command
								{
									short commandValue = in.readShort();
									RemoteAssistDeviceInput.HandleCommand(commandValue);
								}
								else
								{
									Logger.e(TAG, "Bad packet, not mouse or keyboard event - " + packetType);
								}
							}
						}
						catch (SocketTimeoutException e)
						{
							Logger.i(TAG, "Socket read timeout");
						}
		
		
					}
				}
				catch (Exception e)
				{
					Logger.d(TAG, "Error!!!!!!!!!!!!! we should close socket now" + e.toString());
					// Any other error ends this connection; the outer loop then reconnects.
					listener.callbackMessageDisConnectedReceiver();
				}
				finally
				{
					bConnected = false;
					try
					{
						out.flush();
						out.close();
					}
					catch (Exception e)
					{
						Logger.d(TAG, e.toString());
					}
					in.close();
					socket.close();
					Logger.d(TAG, "Socket Closed");
				}
			}
		}
		catch (Exception e)
		{
			Logger.d(TAG, e.toString());
		}
	}
	
	public void sendInfo()
	{
		Logger.i(TAG, "sendInfo");
		StringBuffer sb;

		try
		{
			sb = new StringBuffer("{\"model\":\"" + RCHeader.getModel() + "\",");
			sb.append("\"deviceName\":\"" + InfoFields.getUniqueId() + "\",");
			sb.append("\"SKU\":\"" + InfoFields.getHardwareCfgString() + "\"");
			sb.append("}");
			byte[] bOut = sb.toString().getBytes();
			Logger.i(TAG, "sendInfo send payload of - " + sb);
			RCHeader rcHeader = new RCHeader(RCHeader.INFO_TYPE);
			int iheaderlen = rcHeader.length();
			// Example: a 60-byte payload gives a 64-byte buffer starting 01 05 00 3C.
			rcHeader.infoLength = (short) bOut.length;
			Logger.i(TAG, "sending image header length = " + iheaderlen);
			Logger.i(TAG, "sending image data length = " + rcHeader.infoLength);

			byte[] bheaderbuffer = new byte[iheaderlen + rcHeader.infoLength];

			System.arraycopy(rcHeader.getBytes(), 0, bheaderbuffer, 0, iheaderlen);
			System.arraycopy(bOut, 0, bheaderbuffer, iheaderlen, rcHeader.infoLength);

			Logger.i(TAG, "sending total data len = " + (iheaderlen+ rcHeader.infoLength));
			sendData(bheaderbuffer);

		} catch (Exception ex)
		{
			Logger.e(TAG, ex.toString());
		}
		Logger.i(TAG, "sendInfo - exiting");
	}

}
