/*
 * Reads the identifier of an NFC-V tag from a tap intent and sends raw three-byte commands to it.
 * doInBackground takes the tag from the intent given to the two-argument constructor, opens a
 * connection, starts a thread that reports when the tag disconnects, and reports a read when the
 * tag id differs from the one this instance last reported. The intent, the tag and its NfcV handle
 * are static, so every instance shares them. connect, isConnected, setEAS and resetEAS use that
 * handle, so doInBackground must have run first.
 */
package cyrivan.itdivision.binusmobile.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;

import cyrivan.itdivision.binusmobile.module.BaseModule;
import cyrivan.itdivision.binusmobile.module.ModuleWorker;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.util.ByteArrayBuffer;

public class NfcV1Engine extends BaseModule implements Serializable {

	/**
	 * Static even though the constructor sets it, so each new two-argument construction replaces
	 * the intent that every instance reads.
	 */
	private static Intent tap_intent;
	private Callback callback;
	private static Tag tag = null;
	private static NfcV nfcV = null;
	/**
	 * Set by doInBackground to the tag's raw id; tempId keeps the last reported id so a repeat tap
	 * of the same tag is not reported twice.
	 */
	public byte[] id;
	public byte[] tempId;

	public NfcV1Engine(Intent intent, Callback callback) {
		super(true, true);
		this.tap_intent = intent;
		this.callback = callback;
	}

	public NfcV1Engine() {
		super(true, true);
	}

	/**
	 * Returns "NfcV" when the tag in the intent lists android.nfc.tech.NfcV among its
	 * technologies, and the empty string otherwise or for a null intent.
	 */
	public static String detectTapIntent(Intent pTapIntent) {
		if (pTapIntent != null) {
			Tag tag = pTapIntent
					.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			String[] arrtag = tag.getTechList();
			ArrayList<String> listTag = new ArrayList<String>();
			for (String techName : arrtag) {
				listTag.add(techName);
			}
			if (listTag.contains(NfcV.class.getName()))
				return "NfcV";
		}
		return "";
	}

	/**
	 * Opens the shared handle only if it is not already open; an I/O failure is printed and leaves
	 * it closed, which isConnected then shows.
	 */
	public void connect() {
		if (!nfcV.isConnected()) {
			try {
				nfcV.connect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isConnected() {
		return nfcV.isConnected();
	}

	/**
	 * Returns false only when the handle cannot be opened; once it is open the result is true even
	 * if transceive fails. The handle is closed at the end, so the next call opens it again.
	 */
	public boolean setEAS() {
		boolean result = true;
		if (!nfcV.isConnected())
			try {
				nfcV.connect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (nfcV.isConnected()) {
			byte[] arrByte = { 0x02, (byte) 0xa2, 0x04 };
			byte[] response = null;
			try {
				response = nfcV.transceive(arrByte);
			} catch (IOException e) {
				e.printStackTrace();
				// A lost tag is only logged; any other I/O failure is rethrown into its own catch
				// and printed, so no exception leaves the method.
				if (e.getMessage().equals("Tag was lost."))
					System.out.println("Tag was lost");
				else
					try {
						throw e;
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			}
			if (response != null)
				System.out.println("Response : " + byte2HexString(response));
			else
				System.out.println("Response :  null");
			try {
				nfcV.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			result = false;
		return result;
	}

	/**
	 * Unlike setEAS it neither opens nor closes the handle: it returns false when the handle is
	 * closed, and true when it is still open after the transceive, whether or not a response came
	 * back.
	 */
	public boolean resetEAS() {

		boolean result = false;
		if (nfcV.isConnected()) {

			// Builds a three-byte frame in a buffer that starts at capacity zero and grows; only
			// its middle byte differs from setEAS's frame.
			ByteArrayBuffer bab = new ByteArrayBuffer(0);
			bab.append((byte) 0x02);
			bab.append((byte) 0xa3);
			bab.append((byte) 0x04);
			byte[] arrByte = bab.toByteArray();

			byte[] response = null;
			try {
				response = nfcV.transceive(arrByte);
				System.out.println("done");
			} catch (IOException e) {
				e.printStackTrace();
				if (e.getMessage().equals("Tag was lost."))
					System.out.println("Tag was lost");
				else
					try {
						throw e;
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			}
			if (nfcV.isConnected()) {
				if (response != null)
					System.out
							.println("Response : " + byte2HexString(response));
				else
					System.out.println("Response :  null");
				result = true;
			}
		}

		return result;
	}

	/**
	 * Uppercase hex of id, two digits per byte in tag order, e.g. {0x0A, 0xFF} gives "0AFF";
	 * before any read id is null and the result is empty.
	 */
	public String getUID() {
		return byte2HexString(id);
	}

	/**
	 * Lowercase hex with the last byte first, e.g. {0x0A, 0xFF} gives "ff0a".
	 */
	private static String byte2HexStringReverse(byte[] bytes) {
		String ret = "";
		for (int i = bytes.length - 1; i >= 0; i--) {
			ret += String.format("%02x", bytes[i]);
		}
		return ret;
	}

	private static String byte2HexString(byte[] bytes) {
		String ret = "";
		if (bytes != null) {
			for (Byte b : bytes) {
				// The mask maps a negative byte into 0..255, e.g. -1 becomes 255 and prints as FF.
				ret += String.format("%02X", b & 0xff);
			}
		}
		return ret;
	}


	@Override
	public void finish() {

	}

	@Override
	public void doInBackground(ModuleWorker mw) {
		// Skips all work when the shared intent is null, as after only the no-argument
		// constructor.
		if (tap_intent != null) {
			tag = tap_intent
					.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// NfcV.get returns null for a tag without NfcV technology, so the intent should be one
			// detectTapIntent reports as "NfcV".
			nfcV = NfcV.get(tag);
			connect();
			// Polls every 10 ms until this tap's tag disconnects, then reports it; this thread
			// outlives the worker.
			final NfcV watched = nfcV;
			new Thread() {
				public void run() {
					while (watched.isConnected()) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Runs on the polling thread, not on the thread that ran doInBackground.
					callback.onDisconnect();
				}
			}.start();

			// A second run on the same instance reports a read only for another tag.
			if (tempId == null || !Arrays.equals(tempId, tag.getId())) {
				id = tag.getId();
				tempId = id;
				callback.onReadComplete();
			}
		}
	}

	/**
	 * onReadComplete is called on the thread running doInBackground, onDisconnect on the polling
	 * thread.
	 */
	public static interface Callback {

		public void onReadComplete();

		public void onDisconnect();
	}

	public void getIsConnected() {

	}

}
