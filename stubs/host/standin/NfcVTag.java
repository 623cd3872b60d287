/*
 * Stand-in for an NfcV (ISO 15693) tag with EAS, as the phone's NFC service reaches it. tap()
 * gives the intent the service delivers for it: a Tag made with Tag's own constructor, behind an
 * android.nfc.INfcTag of the stand-in's own (a proxy answering only the calls NfcV makes) that
 * answers connect, isPresent and transceive (the NXP SET EAS / RESET EAS commands) while the tag
 * is near, and finds it lost while setNear(false) has taken it away.
 */
package standin;

import android.content.Intent;
import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NfcVTag implements InvocationHandler {

    private static final byte SET_EAS = (byte) 0xa2;
    private static final byte RESET_EAS = (byte) 0xa3;
    private static final byte NXP = 0x04;

    private final byte[] uid;
    private boolean eas;
    private boolean near;

    public NfcVTag(byte[] uid, boolean eas) {
        this.uid = uid;
        this.eas = eas;
    }

    /** Brings the tag to the phone: the ACTION_TAG_DISCOVERED intent the NFC service gives. */
    public synchronized Intent tap() {
        near = true;
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[]{INfcTag.class}, this);
        // service handle and cookie 1; NfcV's extras (response flags, DSFID) are left at 0
        Tag tag = new Tag(uid, new int[]{TagTechnology.NFC_V}, new Bundle[]{new Bundle()}, 1, 1L, service);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, uid);
    }

    public synchronized void setNear(boolean near) {
        this.near = near;
    }

    public synchronized boolean isEasSet() {
        return eas;
    }

    // The INfcTag calls NfcV makes; there is one tag, so its handle and cookie are always current
    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("isTagUpToDate")) {
            return true;
        } else if (name.equals("resetTimeouts")) {
            return null;
        } else if (name.equals("isPresent")) {
            return near;
        } else if (name.equals("connect") || name.equals("reconnect")) {
            return near ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_DISCONNECT;
        } else if (name.equals("transceive")) {
            return near ? new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer((byte[]) args[1]))
                    : new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        throw new UnsupportedOperationException(name);
    }

    // An ISO 15693 request is flags, command code and, for custom commands, the IC maker's code;
    // the answer's first byte is its flags: 0 for done, 1 for an error with its code after it
    private byte[] answer(byte[] request) {
        // Only the 3-byte unaddressed request is matched, and its flags byte is ignored; a real
        // tag also takes the addressed form, with its 8-byte UID after the maker's code.
        if (request.length == 3 && request[2] == NXP && request[1] == SET_EAS) {
            eas = true;
        } else if (request.length == 3 && request[2] == NXP && request[1] == RESET_EAS) {
            eas = false;
        } else {
            // 0x01: command not supported
            return new byte[]{0x01, 0x01};
        }
        return new byte[]{0x00};
    }
}
