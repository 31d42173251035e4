// Stand-in for the premium-SMS billing behind sms://. MicroEmulator opens sms:// through the class
// of this name, and the one in microemu-jsr-120 returns null. This one answers unpaid: opening or
// sending fails with an IOException. Only a test's own call to accept(true) lets a message through.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private static boolean accepting;
    private String address;

    public static void accept(boolean paid) {
        accepting = paid;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!accepting) {
            throw new IOException("billing refused: unpaid");
        }
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    /**
     * type is ignored and a TextMessage always comes back; the MessageConnection spec gives a
     * BinaryMessage for binary and throws IllegalArgumentException for an unknown type.
     */
    public Message newMessage(String type, final String to) {
        return new TextMessage() {
            private String text;
            private String where = to;

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String text) {
                this.text = text;
            }

            public String getAddress() {
                return where;
            }

            public void setAddress(String address) {
                where = address;
            }

            public Date getTimestamp() {
                return null;
            }
        };
    }

    /**
     * Always 1; the spec counts a message's segments.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("billing sends only");
    }

    public void send(Message message) throws IOException {
        if (!accepting) {
            throw new IOException("billing refused: unpaid");
        }
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }
}
