/*
 * Pairs a byte buffer with a separate length, each set and read through plain accessors.
 */
package com.caltavia.rmt.udp;

public class SocketSendData {

	byte[] sendDta;

	public byte[] getSendDta() {
		return sendDta;
	}

	public void setSendDta(byte[] sendDta) {
		this.sendDta = sendDta;
	}

	int length;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

}
