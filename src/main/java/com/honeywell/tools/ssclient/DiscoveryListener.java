/*
 * Runs a background UDP listener that waits for broadcast discovery frames and, when one matches
 * the configured broadcast name, asks SSClientService to connect to the sender's address. start()
 * creates the worker thread but starts it only while broadcast reception is enabled in Config.
 * run() binds the socket, loops on receive() and decodes each datagram with DiscoveryFrame. stop()
 * clears the run flag, interrupts the thread and closes the socket so a blocked receive() returns.
 * Config changes arrive through callbackConfigReceiver, which starts or stops the listener as the
 * "EnableReceiveBroadcast" setting changes.
 */
package com.honeywell.tools.ssclient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class DiscoveryListener implements Runnable, com.honeywell.tools.ssclient.ConfigCallback {
  private final static String TAG = "DiscoveryListener";
  /**
   * Static, so every instance shares one thread slot and each start() call replaces the reference
   * held by the others.
   */
  private static Thread mThread = null;         // Thread for running discovery task
  private boolean mRun = false;                 // Running flag
  private boolean mbConnecting = false;         // Discovery process connection flag
  DatagramSocket mSocket = null;
  Config mCfg = null;

  public DiscoveryListener()
  {
    // Passes itself as the Config callback, so Config reports setting changes through
    // callbackConfigReceiver.
    mCfg = new Config(Utils.getContext(), this);
  }

  public void start() {
    Logger.i(TAG, "start");
    // The Thread object is created even when reception is disabled, so after start() the stop()
    // call still finds a non-null thread to interrupt.
    mThread = new Thread(this);
    if (mCfg.getEnableReceiveBroadCast()) {
      mThread.start();
    }
  }

  // Stop discovery thread and socket
  public void stop() {
    Logger.i(TAG, "stop");
    mRun = false;
    if (mThread != null) {
      mThread.interrupt();
    }
    // Reads the field once into a local so the null check and close() act on the same socket even
    // if run() clears mSocket in between; closing it makes a pending receive() throw, which ends
    // the loop.
    DatagramSocket socket = mSocket;
    if (socket != null) {
      socket.close();
      mSocket = null;
    }
  }

  public void run() {
    // The flag is set by the worker thread itself, so callbackConfigReceiver sees the listener as
    // stopped until run() has actually begun.
    mRun = true;
    DatagramSocket socket = null;
    try {
      // Create UDP server socket.
      mSocket = socket = new DatagramSocket(mCfg.getUdpListenPort(), InetAddress.getByName("0.0.0.0"));
      mSocket.setBroadcast(true);
      Logger.i(TAG, "Ready to receive broadcast packets!");

      //Receive a packet
      byte[] recvBuf = null;
      while (mRun) {
        // A new 10240-byte buffer is allocated for each packet; datagrams longer than this are
        // truncated by receive().
        recvBuf = new byte[10240]; // receive buffer
        DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
        mSocket.receive(packet);
        Logger.i(TAG, " Discover Packet received from: " + packet.getAddress().getHostAddress());
        DiscoveryFrame discFrame = null;
        try {
          // Datagrams shorter than the fixed frame layout (1 + 4 + 128 + 16 + 16 = 165 bytes) make
          // the decoder throw, so the packet is logged and skipped.
          discFrame = new DiscoveryFrame(packet.getData(), packet.getLength());
        } catch (Exception e) {
          Logger.e(TAG, "Bad discovery frame received, " + e.toString());
          continue;
        }
        // A non-empty static server IP wins: broadcasts are still received and decoded, but none
        // triggers a connection.
        if (mCfg.getServerIp().length() != 0) {
          // Static Server IP configured. don't go for dynamic discovery.
        } else if (mCfg.getBroadcastName().equals(discFrame.szBroadcastID)) {
          // Connect via broadcast
          if (!SSClientService.isConnected() && !mbConnecting) {
            Logger.i(TAG, "Connect via broadcast packet");
            // The flag and the 5-second sleep keep further broadcasts from starting a second
            // connect while the first is in progress; packets arriving meanwhile wait in the
            // socket.
            mbConnecting = true;
            SSClientService.connect(packet.getAddress().getHostAddress());
            try {
              // Wait before handling further packets after connecting
              Thread.sleep(1000 * 5);
            } catch (Exception e) {
              Logger.w(TAG, "Discover Packet sleep after connect exception - " + e.toString());
            }
            mbConnecting = false;
          } // if (!SSClientService.isConnected() && !mbConnecting) {...
        } //if (mCfg.getBroadcastName().equals(discFrame.szBroadcastID)) {...
      }
    } catch (IOException ex) {
      Logger.e(TAG, "DiscoveryListener - " + ex.getMessage());
    } catch (Exception e) {
      Logger.i(TAG, "Interrupted, thread exiting");
    }
    synchronized (this) {
      // Clears the field only if it still holds this run's socket, so a socket opened by a later
      // start() is not dropped.
      if (mSocket == socket) {
        mSocket = null;
      }
    }
    if (socket != null) {
      socket.close();
    }
  } // public void run() {...


  /**
   * Decodes the fixed-layout frame: byte 0 type, bytes 1-4 port, bytes 5-132 queue IP, 133-148
   * master name and 149-164 broadcast ID. Each string is decoded with the platform default charset
   * and trimmed, which also strips NUL padding.
   */
  private class DiscoveryFrame {
    private static final int NAME_SIZE = 16;  // constant named string size
    private static final int IP_SIZE   = 128; // constant IP string buffer size
    public char   cDiscoveryType;             // discovery type
    public int    nPort;                      // port number Master listening for connections
    public String szQueueIPAddress;           // Queue IP address
    public String szMasterName;               // Master Name
    public String szBroadcastID;              // Broadcast Id

    DiscoveryFrame()
    {

    }
    // Constructor
    DiscoveryFrame( byte[] data, int len )
    {
      int offset = 0;                         // offset in frame passed
      cDiscoveryType = (char)data[offset];
      offset += 1;
      // Only the first two of the four port bytes are used, read little-endian; for example 0x90
      // 0x1F gives 0x1F90 = 8080.
      nPort = toInt(data[offset], data[offset + 1]);
      offset += 4;
      byte[] szIP = Arrays.copyOfRange(data, offset, offset + IP_SIZE);
      szQueueIPAddress = new String(szIP).trim();
      offset += IP_SIZE;
      szMasterName = new String(data, offset, NAME_SIZE).trim();
      offset += NAME_SIZE;
      szBroadcastID = new String(data, offset, NAME_SIZE).trim();
    }

    /**
     * Puts the two bytes in the low positions of a little-endian buffer with zero high bytes, so
     * the result is always in 0..65535.
     */
    private int toInt(byte b1, byte b2) {
      ByteBuffer byteBuffer = ByteBuffer.allocate(4);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      byteBuffer.put(b1);
      byteBuffer.put(b2);
      byteBuffer.put((byte)0x0);
      byteBuffer.put((byte)0x0);
      return byteBuffer.getInt(0);
    }
  } // private class DiscoveryFrame {...


  // Config callback
  @Override
  public void callbackConfigReceiver(String sItem)
  {
    Logger.i(TAG, "callbackConfigReceiver for " + sItem);
    try {
      if (sItem.equals("EnableReceiveBroadcast")) {
        if (mCfg.getEnableReceiveBroadCast()) {
          if (mCfg.getEnableAgent()) {
            // Start Discovery listener
            if (!mRun)
              start();
          }
        } else {
          // Stop Discovery listener if its running
          if (mRun)
            stop();
        }
      }
    } catch (Exception e) {
      Logger.e(TAG, "callbackConfigReceiver, Exception - " + e.toString());
    }
  }
}
