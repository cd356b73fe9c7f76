// Stand-in for the Gmail v1 server, for the one call the app makes, users.messages.send:
// POST /gmail/v1/users/{userId}/messages/send {"raw": <base64url RFC 822 message>}. It reads the
// message with JavaMail and keeps it in an outbox that tests read, and answers with the sent
// message's id, as Gmail does.
package com.apps.ips.teacheraidepro3.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public final class GmailServer {
    /** A sent message: its sender, recipients, subject, text and attachments by file name. */
    public static final class Mail {
        public String from, to, subject, text;
        public final Map<String, byte[]> attachments = new LinkedHashMap<>();
    }

    public final List<Mail> outbox = Collections.synchronizedList(new ArrayList<Mail>());

    void serve(CloudServers.Call call) throws Exception {
        // No Authorization header is looked at, while Gmail answers 401 to a request without a
        // valid OAuth token.
        if (!"POST".equals(call.method) || !call.path.matches("/gmail/v1/users/[^/]+/messages/send")) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        byte[] raw = Base64.getUrlDecoder().decode(call.json().getString("raw"));
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw));
        Mail mail = new Mail();
        mail.from = InternetAddress.toString(message.getFrom());
        mail.to = InternetAddress.toString(message.getRecipients(Message.RecipientType.TO));
        mail.subject = message.getSubject();
        read(message, mail);
        outbox.add(mail);
        // Any threadId in the request is ignored and the answer's threadId always repeats the new
        // id, so every message starts a thread of its own.
        String id = Long.toHexString(System.nanoTime());
        call.send(200, new JSONObject().put("id", id).put("threadId", id).put("labelIds", new JSONArray().put("SENT")));
    }

    private static void read(Part part, Mail mail) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart parts = (Multipart) part.getContent();
            for (int i = 0; i < parts.getCount(); i++) {
                read(parts.getBodyPart(i), mail);
            }
        } else if (part.getFileName() != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = part.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            mail.attachments.put(part.getFileName(), bytes.toByteArray());
        } else if (part.isMimeType("text/plain")) {
            mail.text = (String) part.getContent();
        }
    }
}
