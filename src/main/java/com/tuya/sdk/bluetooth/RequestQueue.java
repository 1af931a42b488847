package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.ble.connect.request.XRequest;

import java.util.ArrayDeque;

/**
 * Writes requests to the device one at a time, each in pieces of {@link #PIECE} bytes, the next
 * piece after the transport reported the last one written. A request is done when its last piece
 * is written; a failed write fails it and the queue goes on with the next.
 */
public class RequestQueue {
    public static final int PIECE = 20;
    private final DataChannelTransport transport;
    private final ArrayDeque<XRequest> queue = new ArrayDeque<>();
    private XRequest current;
    private int offset;
    private boolean started;

    public RequestQueue(DataChannelTransport transport) {
        this.transport = transport;
    }

    public synchronized void start() {
        started = true;
        next();
    }

    public synchronized void enqueue(XRequest request) {
        queue.add(request);
        if (current == null) {
            next();
        }
    }

    /** Drops what is queued (after a new connection), failing each request. */
    public synchronized void reset() {
        if (current != null) {
            current.deliverError(new IllegalStateException("connection reset"));
            current = null;
        }
        while (!queue.isEmpty()) {
            queue.poll().deliverError(new IllegalStateException("connection reset"));
        }
    }

    public synchronized void onWriteResult(boolean ok) {
        if (current == null) {
            return;
        }
        if (!ok) {
            current.deliverError(new IllegalStateException("write failed"));
            current = null;
        } else if (offset >= current.getData().length) {
            current.deliverSuccess();
            current = null;
        } else {
            writePiece();
            return;
        }
        next();
    }

    private void next() {
        if (!started || current != null || queue.isEmpty()) {
            return;
        }
        current = queue.poll();
        offset = 0;
        writePiece();
    }

    private void writePiece() {
        byte[] data = current.getData();
        int len = Math.min(PIECE, data.length - offset);
        byte[] piece = new byte[len];
        System.arraycopy(data, offset, piece, 0, len);
        offset += len;
        boolean sent = current.isWriteNoRsp()
                ? transport.sendFrame(current.getServiceUuid(), current.getCharacterUuid(), piece)
                : transport.writeFrame(current.getServiceUuid(), current.getCharacterUuid(), piece);
        if (!sent) {
            current.deliverError(new IllegalStateException("not connected"));
            current = null;
            next();
        }
    }
}
