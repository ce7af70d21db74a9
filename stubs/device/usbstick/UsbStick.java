/*
 * Stand-in for a USB mass-storage stick, which this machine does not have; test code only. It is a
 * Robolectric shadow of UsbDeviceConnection that answers the bulk-only SCSI commands libaums sends
 * (INQUIRY, TEST UNIT READY, READ CAPACITY(10), READ(10), WRITE(10), REQUEST SENSE) from a disk image
 * file, since Robolectric's own shadow only writes every bulk transfer to a pipe and never answers a
 * read. Tests use it with @Config(shadows = UsbStick.class) and attach(), then play the system's
 * permission broadcast.
 */
package usbstick;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class UsbStick extends ShadowUsbDeviceConnection {

    private static final int BLOCK_SIZE = 512;
    private static RandomAccessFile image;

    /** What the stick sends next on its IN endpoint: a command's data, then, in a transfer of its own, its status. */
    private ByteBuffer data = ByteBuffer.allocate(0);
    private ByteBuffer status = ByteBuffer.allocate(0);
    private int tag;
    private long writeOffset;
    private long writeRemaining;

    /** Plugs in a stick holding this disk image; the system lists it without permission granted yet. */
    public static UsbDevice attach(Context context, File diskImage) throws IOException {
        image = new RandomAccessFile(diskImage, "rw");
        UsbInterface massStorage = new UsbInterface(0, 0, "stick", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80);
        massStorage.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, BLOCK_SIZE, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, BLOCK_SIZE, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "stick", 0, 50);
        configuration.setInterfaces(new Parcelable[]{massStorage});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Stand-in",
                "USB stick", "1.0", new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
        return device;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                ByteBuffer from = data.hasRemaining() ? data : status;
                int count = Math.min(length, from.remaining());
                from.get(buffer, offset, count);
                return count;
            }
            if (writeRemaining > 0) {
                image.seek(writeOffset);
                image.write(buffer, offset, length);
                writeOffset += length;
                writeRemaining -= length;
                if (writeRemaining <= 0) {
                    answer(new byte[0], 0);
                }
            } else {
                command(ByteBuffer.wrap(buffer, offset, length).order(ByteOrder.LITTLE_ENDIAN));
            }
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    /** A command block wrapper: "USBC", tag, data length, flags, LUN, block length, command block. */
    private void command(ByteBuffer cbw) throws IOException {
        tag = cbw.getInt(cbw.position() + 4);
        int dataLength = cbw.getInt(cbw.position() + 8);
        ByteBuffer cb = ByteBuffer.wrap(Arrays.copyOfRange(cbw.array(), cbw.position() + 15, cbw.position() + 31));
        long blocks = image.length() / BLOCK_SIZE;
        switch (cb.get(0) & 0xff) {
            case 0x00: // TEST UNIT READY
                answer(new byte[0], 0);
                break;
            case 0x03: // REQUEST SENSE: no error to report
                byte[] sense = new byte[18];
                sense[0] = 0x70;
                sense[7] = 10;
                answer(Arrays.copyOf(sense, dataLength), 0);
                break;
            case 0x12: // INQUIRY: removable direct-access device
                byte[] inquiry = new byte[36];
                inquiry[1] = (byte) 0x80;
                inquiry[2] = 4;
                inquiry[3] = 2;
                inquiry[4] = 31;
                answer(Arrays.copyOf(inquiry, dataLength), 0);
                break;
            case 0x25: // READ CAPACITY(10): last block and block size
                answer(ByteBuffer.allocate(8).putInt((int) (blocks - 1)).putInt(BLOCK_SIZE).array(), 0);
                break;
            case 0x28: // READ(10)
                byte[] data = new byte[(cb.getShort(7) & 0xffff) * BLOCK_SIZE];
                image.seek((cb.getInt(2) & 0xffffffffL) * BLOCK_SIZE);
                image.readFully(data);
                answer(data, 0);
                break;
            case 0x2a: // WRITE(10): the data follows on the OUT endpoint
                writeOffset = (cb.getInt(2) & 0xffffffffL) * BLOCK_SIZE;
                writeRemaining = (cb.getShort(7) & 0xffff) * (long) BLOCK_SIZE;
                answer(new byte[0], 0);
                status = ByteBuffer.allocate(0);
                break;
            default:
                answer(new byte[0], 1);
        }
    }

    /** The data, then the command status wrapper: "USBS", tag, residue, status. */
    private void answer(byte[] answerData, int answerStatus) {
        data = ByteBuffer.wrap(answerData);
        status = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0x53425355).putInt(tag).putInt(0).put((byte) answerStatus);
        status.flip();
    }
}
