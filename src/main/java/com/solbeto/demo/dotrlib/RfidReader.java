/*
 * Drives an RFID reader over a classic Bluetooth RFCOMM socket. connect hands the device and UUID
 * to a new ConnectThread, which opens the socket off the caller's thread. On success it starts a
 * ConnectedThread that reads incoming bytes into the shared PacketBuffer and calls onDataReceived.
 * Each command method builds a text frame with CommandBuilder and passes it to sendBytes, which
 * writes through the ConnectedThread. The threads, listener and buffer are static, so all
 * instances share one connection and one callback, and init must run before connecting or sending.
 */
package com.solbeto.demo.dotrlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class RfidReader {
    /**
     * Static, so connecting through any instance replaces the link that every other instance's
     * commands use.
     */
    private static ConnectedThread connectedThread = null;
    private static ConnectThread connectThread = null;
    private static ReaderCallback listener;
    private static PacketBuffer packetBuffer = new PacketBuffer();
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private UUID uuid;

    protected boolean enabledFlag = true;
    protected boolean filterEnabled = false;
    protected int mode = 0;
    protected boolean continuous = true;

    private static void sendBytes(byte[] bytes) {
        // With no live connection the frame is dropped and onNotConnected fires; this needs init
        // to have set a listener, or it throws NullPointerException.
        if (RfidReader.connectedThread != null) {
            RfidReader.connectedThread.write(bytes);
        } else {
            RfidReader.listener.onNotConnected();
        }
    }

    public BluetoothDevice findDevice(String mac) {
        // Null until init has fetched the default adapter. getRemoteDevice throws
        // IllegalArgumentException for a malformed address, which connectByAddress catches.
        return this.adapter != null ? adapter.getRemoteDevice(mac) : null;
    }

    public void disconnect() {
        try {
            // ConnectThread.cancel has an empty body, so this step only drops the reference to a
            // pending connect.
            if (RfidReader.connectThread != null) {
                RfidReader.connectThread.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RfidReader.connectThread = null;

        try {
            // Closing the socket makes a blocked read in ConnectedThread.run throw, which ends its
            // loop.
            if (RfidReader.connectedThread != null) {
                RfidReader.connectedThread.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RfidReader.connectedThread = null;
    }

    public void setTxPower(int power) {
        // The build overloads turn -1 into an empty field, so build("Txp", {-1}) would send
        // "Txp,"; the literal string keeps -1 in the frame.
        RfidReader.sendBytes((power == -1) ? CommandBuilder.build("Txp,-1") : CommandBuilder.build("Txp", new int[]{power}));
    }

    public void setTxConfig(int txTime, int rxTime) {
        RfidReader.sendBytes(CommandBuilder.build("Txc", new int[]{txTime, rxTime}));
    }

    public void setInventoryParams(int rounds, int matchMode, int timeout) {
        RfidReader.sendBytes(CommandBuilder.build("I", new int[]{rounds, matchMode, timeout}));
    }

    public void setMatchMode(int _t, int maskBits, int bank, int maskOff, String mask,
                                   int invBuf, int singTag) {
        // Sends "M,_t,maskBits,bank,maskOff,mask,invBuf,singTag"; a null mask leaves that field
        // empty.
        RfidReader.sendBytes(CommandBuilder.build("M", new int[]{_t, maskBits, bank, maskOff}, mask, new int[]{invBuf, singTag}));
    }

    public void readTag(int words, int bank, int offset, String password) {
        // The last three fields come from configure: 1 or 0 for enabledFlag; then 0 when filtering
        // is off, else 3 if continuous and 2 if not; then mode. For example, enabledFlag true,
        // filterEnabled true and continuous false give ",1,2,<mode>".
        RfidReader.sendBytes(CommandBuilder.build("R", new int[]{words, bank, offset}, password, new int[]{enabledFlag ? 1 : 0, filterEnabled ? (continuous ? 3 : 2) : 0, mode}));
    }

    public void writeTag(int words, int bank, int offset, String password, String data) {
        // The strings are sent data first and password second, the reverse of the parameter order.
        RfidReader.sendBytes(
                CommandBuilder.build("W", new int[]{words, bank, offset}, new String[]{data, password}, new int[]{enabledFlag ? 1 : 0, filterEnabled ? (continuous ? 3 : 2) : 0, mode}));
    }


    public void setSsl(int index, int length, String epc) {
        RfidReader.sendBytes(CommandBuilder.build("Rf.ssl", new int[]{index, length}, epc));
    }

    public void setWs(int length, String pattern) {
        RfidReader.sendBytes(CommandBuilder.build("Rf.ws", new int[]{length}, pattern));
    }

    /**
     * The target is stored before anything else because the ConnectThread constructor reads device
     * and uuid to create its socket.
     */
    public void connect(BluetoothDevice device, UUID uuid) {
        this.device = device;
        this.uuid = uuid;
        disconnect();

        RfidReader.connectThread = this.new ConnectThread();
        RfidReader.connectThread.start();
    }

    public void init(ReaderCallback listener) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        RfidReader.listener = listener;
    }

    public void setScanParam(String paramName, int paramValue) {
        // Produces "sc.param,<name>,<value>"; a value of -1 becomes an empty field.
        RfidReader.sendBytes(CommandBuilder.build("sc.param", paramName, new int[]{paramValue}));
    }

    public void sendCustom(String key, String value) {
        RfidReader.sendBytes(CommandBuilder.build("g", new String[]{key, value}));

    }

    public void connectByAddress(String mac, UUID uuid) {
        try {
            final BluetoothDevice device = findDevice(mac);
            if (device != null) {
                connect(device, uuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These settings only change the trailing fields of later readTag and writeTag frames; they
     * send nothing themselves.
     */
    public void configure(boolean enabledFlag, boolean filterEnabled, int mode, boolean continuous) {
        this.enabledFlag = enabledFlag;
        this.filterEnabled = filterEnabled;
        this.mode = mode;
        this.continuous = continuous;
    }

    public final PacketBuffer getPacketBuffer() {
        // This single static buffer is filled by every ConnectedThread; callers pull whole replies
        // from it with nextPacket after onDataReceived.
        return packetBuffer;
    }

    public void queryBattery(int enabled) {
        RfidReader.sendBytes(CommandBuilder.build("Br.batt", new int[]{enabled}));
    }

    public void setInventoryReport(int timeReport, int rssiReport) {
        RfidReader.sendBytes(CommandBuilder.build("Ireport", new int[]{timeReport, rssiReport}));
    }

    public void setInventoryParam(int session, int q, int target) {
        RfidReader.sendBytes(CommandBuilder.build("Iparam", new int[]{session, q, target}));
    }

    public void sendRawCommand(String command) {
        RfidReader.sendBytes(CommandBuilder.build(command));
    }

    public void sendBye() {
        // Fixed byte arrays skip toBytes, so this frame keeps its own CR LF whatever protocolMode
        // is.
        RfidReader.sendBytes(CommandBuilder.BYE_CRLF);
    }

    public void setInvLcdOff(int timeSec) {
        RfidReader.sendBytes(CommandBuilder.build("rf.invlcdoff", new int[]{timeSec}));
    }

    public void setBatchUploadParams(int batchTag, int beepEnabled) {
        RfidReader.sendBytes(CommandBuilder.build("Br.upl", new int[]{batchTag, beepEnabled}));
    }

    public void sendTerminator() {
        // Sends four CR LF pairs regardless of protocolMode.
        RfidReader.sendBytes(CommandBuilder.CRLF_X4);
    }

    public void setTagFocus(int value) {
        RfidReader.sendBytes(CommandBuilder.build("Rf.tagfocus", new int[]{value}));
    }

    public void setBuzzerVolume(int volume, int val2) {
        RfidReader.sendBytes(CommandBuilder.build("Br.vol", new int[]{volume, val2}));
    }

    public void requestStatus() {
        // The cast picks the int[] overload, because a bare null would match both build(String,
        // int[]) and build(String, String[]) and not compile. The frame is just "s".
        RfidReader.sendBytes(CommandBuilder.build("s", (int[]) null));
    }

    public void setFastId(int value) {
        RfidReader.sendBytes(CommandBuilder.build("Rf.fastid", new int[]{value}));
    }

    public void setVibrate(int isVibrate, int isLong) {
        RfidReader.sendBytes(CommandBuilder.build("Br.vib", new int[]{isVibrate, isLong}));
    }

    public void getVersion() {
        sendBytes(CommandBuilder.build("ver"));
    }

    public void setLinkProfile(int profile) {
        sendBytes(CommandBuilder.build("linkp", new int[]{profile}));
    }

    public void clearSearchList(int index, int count) {
        sendBytes(CommandBuilder.build("Rf.csl", new int[]{index, count}));
    }

    public void setDefault() {
        sendBytes(CommandBuilder.build("Default"));
    }

    public void setRfData(int format) {
        sendBytes(CommandBuilder.build("Rf.data", new int[]{format}));
    }

    public void getMaxPower() {
        sendBytes(CommandBuilder.build("Maxp"));
    }

    public void setFixData(int useFixData) {
        sendBytes(CommandBuilder.build("Rf.fixdata", new int[]{useFixData}));
    }

    public void uploadBatch() {
        sendBytes(CommandBuilder.build("Br.upl"));
    }

    public void setPrefix(int prefix) {
        sendBytes(CommandBuilder.build("Rf.prefix", new int[]{prefix}));
    }

    public void clearTagList() {
        sendBytes(CommandBuilder.build("Br.clrlist"));
    }

    public void setSuffix1(int suffix1) {
        sendBytes(CommandBuilder.build("Rf.suffix1", new int[]{suffix1}));
    }

    public void getTagList() {
        sendBytes(CommandBuilder.build("Br.taglist"));
    }

    public void setSuffix2(int suffix2) {
        sendBytes(CommandBuilder.build("Rf.suffix2", new int[]{suffix2}));
    }

    public void readMsConfig() {
        sendBytes(CommandBuilder.build("Rf.ms"));
    }

    public void readGsl() {
        sendBytes(CommandBuilder.build("Rf.gsl"));
    }

    public void resetSearchList() {
        sendBytes(CommandBuilder.build("Rf.csl", new int[]{0, 50}));
    }

    public void getScanType() {
        sendBytes(CommandBuilder.build("sc.type"));
    }

    public void getScanVersion() {
        sendBytes(CommandBuilder.build("sc.ver"));
    }

    public void startScan() {
        sendBytes(CommandBuilder.build("sc.start"));
    }

    public void stopScan() {
        sendBytes(CommandBuilder.build("sc.stop"));
    }

    public void setScanDefault() {
        sendBytes(CommandBuilder.build("sc.default"));
    }

    /**
     * Keeps the socket passed in from ConnectThread.run in its own field, apart from
     * RfidReader.socket.
     */
    private class ConnectedThread extends ConnectThread {

        private BluetoothSocket socket;
        private InputStream inputStream;
        private OutputStream outputStream;
        private boolean running;

        public ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            // Clearing here drops bytes left over from a previous link before this one starts
            // appending.
            RfidReader.packetBuffer.clear();
            this.running = false;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = this.socket.getInputStream();
                tmpOut = this.socket.getOutputStream();
                // running becomes true only when both streams were obtained; ConnectThread.run
                // checks isRunning before starting this thread and reporting onConnected.
                this.running = true;
            } catch (IOException e) {
            }
            this.inputStream = tmpIn;
            this.outputStream = tmpOut;
        }

        @Override
        public void cancel() {
            try {
                // running is cleared before the close so that the read loop, woken by the close,
                // does not go round again.
                this.running = false;
                this.socket.close();
            } catch (IOException e) {
            }
        }

        public void write(byte[] buffer) {
            try {
                // Write failures are ignored here, and the caller gets no signal of them.
                this.outputStream.write(buffer);
            } catch (IOException e) {
            }
        }

        public boolean isRunning() {
            return this.running;
        }

        @Override
        public void run() {
            // Each read delivers at most 1024 bytes; PacketBuffer joins the chunks, so a reply
            // split across reads still comes out whole.
            byte[] buffer = new byte[1024];
            while (this.running) {
                try {
                    int bytes = this.inputStream.read(buffer);
                    // -1 means the far end closed the stream, which ends the loop as a read error
                    // does.
                    if (bytes < 0) {
                        break;
                    }
                    RfidReader.packetBuffer.append(buffer, bytes);
                    if (RfidReader.listener != null) {
                        // Called on this reader thread, not the main thread, once per chunk rather
                        // than once per packet.
                        RfidReader.listener.onDataReceived();
                    }
                } catch (IOException e) {
                    break;
                }
            }
        }
    }

    private class ConnectThread extends Thread {
        public ConnectThread() {
            // This runs on the thread that called connect. If the device is missing or the socket
            // cannot be created, onConnectFailed fires at once, and no earlier socket is left for
            // run to connect.
            RfidReader.this.socket = null;
            if (RfidReader.this.device != null) {
                try {
                    RfidReader.this.socket = RfidReader.this.device
                            .createRfcommSocketToServiceRecord(RfidReader.this.uuid);
                } catch (IOException e) {
                    listener.onConnectFailed();
                }
            } else {
                listener.onConnectFailed();
            }
        }

        @Override
        public void run() {
            if (RfidReader.this.adapter != null) {
                RfidReader.this.adapter.cancelDiscovery();
            }
            BluetoothSocket socket = RfidReader.this.socket;
            if (socket != null) {
                try {
                    socket.connect();
                } catch (IOException connectException) {
                    try {
                        // The listener is told before the socket is closed, and a failure to close
                        // is ignored.
                        listener.onConnectFailed();
                        socket.close();
                    } catch (IOException e) {
                    }
                    RfidReader.connectThread = null;
                    return;
                }
                RfidReader.connectedThread = new ConnectedThread(RfidReader.this.socket);
                if (RfidReader.connectedThread.isRunning()) {
                    RfidReader.connectedThread.start();
                    // onConnected fires on the connect thread after the reader thread has started,
                    // so onDataReceived may arrive before it.
                    RfidReader.listener.onConnected();
                }
            }
            RfidReader.connectThread = null;
        }

        public void cancel() {
        }
    }
}
