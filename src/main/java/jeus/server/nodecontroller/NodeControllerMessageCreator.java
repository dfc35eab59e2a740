package jeus.server.nodecontroller;

import java.io.IOException;

import jeus.io.handler.StreamContentBuffer;
import jeus.io.handler.StreamContentReader;
import jeus.server.nodecontroller.operation.Operation;
import jeus.server.nodecontroller.operation.OperationFactory;

/**
 * Creates operation messages which will be received through each session from NodeManager Client.<br>
 * The starting operation must be the login operation, and if the current Operation has nextOperation then the data will be read continuously.<br>
 * This {@link StreamContentReader} implementation continually processes the operation information received from the NodeManager client and reads {@link Operation#getNextDataLength()} data in order.
 */
public class NodeControllerMessageCreator implements StreamContentReader {
	/**
	 * bufferState tracks one fixed-size read that can span several calls. readState decides
	 * whether the next bytes are an opcode or operation data.
	 */
	private static final int RESET_BUFFER = 0;
	private static final int FILL_BUFFER = 1;
	private static final int READ_OPCODE = 10;
	private static final int READ_DATA = 11;

	private NodeControllerSession session;
	private StreamContentBuffer buffer;
	private Operation currentOperation = null;
	private int bufferState = RESET_BUFFER;
	private boolean logined = false;
	private int readState = READ_OPCODE;

	/**
	 * Simple constructor
	 * 
	 * @param session
	 *            Session from client
	 * @param buffer
	 *            content buffer
	 */
	public NodeControllerMessageCreator(NodeControllerSession session,
			StreamContentBuffer buffer) {
		this.session = session;
		this.buffer = buffer;
	}

	/**
	 * It gets Operation with the given opCode and reads the byte array for the data of the operation.
	 * 
	 * @return operation including the read data 
	 */
	@Override
	public Object readMessage() throws Exception {
		Operation nextOperation;
		if (!logined) {
			// opcode -1 is the login operation
			nextOperation = OperationFactory.getOperation(session, -1);
			if (!readData(nextOperation)) {
				return null;
			}
			logined = true;
			readState = READ_OPCODE;
			return nextOperation;
		}

		switch (readState) {
		case READ_OPCODE: {
			// The operation is returned as soon as its opcode is read, to be authorized. Its data is
			// read and the operation is returned again on later calls, to be executed. An operation
			// authorized with its data is returned only once its data is read.
			currentOperation = readOperation();
			if (currentOperation == null) {
				return null;
			}
			readState = READ_DATA;
			if (!currentOperation.needDelayedAuth()) {
				return currentOperation;
			}
		}
		case READ_DATA: {
			if (!readData(currentOperation)) {
				return null;
			}
			Operation temp = currentOperation;
			// A chained operation keeps the reader in READ_DATA, so the next operation's data
			// follows without a new opcode.
			if (currentOperation.nextOperation() != null) {
				currentOperation = currentOperation.nextOperation();
			} else {
				readState = READ_OPCODE;
			}
			return temp;
		}
		}

		return null;
	}

	private Operation readOperation() throws Exception {
		int opcode = 0;
		switch (bufferState) {
		// Falling through is intended. The buffer is sized once, then filled over as many calls as
		// needed. The opcode is a 4-byte int.
		case RESET_BUFFER:
			buffer.resetBuffer(4);
			bufferState = FILL_BUFFER;
		case FILL_BUFFER:
			boolean bufferReady = buffer.readBuffer();
			if (!bufferReady) {
				return null;
			}
			// Resetting after a complete read lets the next read, whether opcode or data, size the
			// buffer afresh.
			bufferState = RESET_BUFFER;
			opcode = buffer.readIntFromBuffer();
		}
		return OperationFactory.getOperation(session, opcode);
	}

	private boolean readData(Operation operation) throws Exception {
		// Each call to parseData consumes one piece of getNextDataLength() bytes. The loop
		// continues until the operation reports no more data.
		while (operation.hasNextData()) {
			int bufferSize = operation.getNextDataLength();
			switch (bufferState) {
			case RESET_BUFFER:
				buffer.resetBuffer(bufferSize);
				bufferState = FILL_BUFFER;
			case FILL_BUFFER:
				boolean bufferReady = buffer.readBuffer();
				if (!bufferReady) {
					return false;
				}
				break;
			default:
				continue;
			}

			operation.parseData(buffer.readByteArrayFromBuffer());
			bufferState = RESET_BUFFER;
		}
		
		return true;
	}

	@Override
	public void close() {
		buffer.close();
	}

	@Override
	public Object getPiggybackData(byte[] data) throws IOException {
		return null;
	}

	@Override
	public void eventOccurred(String event) {
	}
}
